/*
 * Shows authors in a sticky-header RecyclerView for the phone layout and reports a tapped author
 * to the hosting activity through OnAuthorSelectedListener. The author request starts in onCreate,
 * before any view exists, so mAuthorList holds whatever arrives and onViewCreated binds it once
 * the views are built. Cached and network responses both pass through parseAuthorResponse into
 * setRecyclerAdapter, which sorts the list and builds a fresh adapter each time. The
 * isAuthorRequestRunning flag, set from the request callbacks, decides whether an empty list means
 * still loading or nothing to show.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.adapters.AuthorListMobileAdapter;
import com.tcs.agilebiz.callbacks.OnAuthorSelectedListener;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.extras.stickyheaderlistview.LayoutManager;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.Author;
import com.tcs.agilebiz.pojo.TotalAuthors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AuthorListForMobileFragment extends BaseFragment implements OnItemClickListener {

    private RequestHelper mReqHelper;
    private Context mContext;
    private ViewHolder mViews;
    private AuthorListMobileAdapter mAdapter;
    /**
     * Null until a TotalAuthors response arrives; it is sorted in place and handed to the adapter,
     * and onItemClick indexes into it.
     */
    private ArrayList<Author> mAuthorList;
    private RelativeLayout mProgressBarLayout, mEmptyViewLayout;
    private RecyclerView mRecyclerView;

    /**
     * isAuthorRequestRunning is true from onRequestStart until the response or failure callbacks,
     * and stops setRecyclerAdapter from showing the empty view while a request is pending.
     */
    private boolean mAreMarginsFixed, isAuthorRequestRunning = false;
    private int mHeaderDisplay;
    private OnAuthorSelectedListener mCallback;

    /**
     * Keys under which onSaveInstanceState writes the header mode and the margin flag.
     */
    private static final String KEY_MARGINS_FIXED = "key_margins_fixed";
    private static final String KEY_HEADER_POSITIONING= "key_header_mode";

    public static AuthorListForMobileFragment newInstance() {
        return new AuthorListForMobileFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        try {
            // onItemClick calls mCallback without a null check, so a host that does not implement
            // the interface fails here with a message naming the activity.
            mCallback = (OnAuthorSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAuthorSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isMobile reads the activity that BaseFragment.onCreate stored, so super.onCreate must
        // run first; outside the mobile layout the instance and its loaded list are retained
        // across configuration changes.
        if(!isMobile()) {
            setRetainInstance(true);
        }
        // mContext was set in onAttach, which runs before onCreate.
        mReqHelper = new RequestHelper(mContext);
        // Callbacks may arrive before any view exists; they only store the list, and onViewCreated
        // binds it later.
        getAuthorsList();
    }

    @Override
    protected void initializeViews(View view) {
        // BaseFragment.onViewCreated calls this before this class's setRecyclerAdapter, so the
        // views found here exist by the time data is bound.
        mProgressBarLayout = (RelativeLayout) view.findViewById(R.id.rlPgbHolderLayout);
        mEmptyViewLayout = (RelativeLayout) view.findViewById(R.id.rlEmptyViewLayout);

        mHeaderDisplay = getResources().getInteger(R.integer.default_header_display);
        mAreMarginsFixed = getResources().getBoolean(R.bool.default_margins_fixed);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvAuthorList);

        mViews = new ViewHolder(view);
        mViews.initViews(new LayoutManager(mContext));

        // An empty adapter is attached until data arrives; setRecyclerAdapter replaces it and only
        // the replacement gets this fragment as click listener.
        mAdapter = new AuthorListMobileAdapter(mContext, mHeaderDisplay, new ArrayList<Author>());
        mAdapter.setMarginsFixed(mAreMarginsFixed);
        mAdapter.setHeaderDisplay(mHeaderDisplay);
        mViews.setAdapter(mAdapter);

        showAuthorProgressBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_author_list_for_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds a list that arrived before the view existed; with no list and no request running
        // it shows the empty view.
        setRecyclerAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_HEADER_POSITIONING, mHeaderDisplay);
        outState.putBoolean(KEY_MARGINS_FIXED, mAreMarginsFixed);
    }

    public void getAuthorsList() {
        mReqHelper.getAuthors(new ResponseListener() {
            @Override
            public void onRequestStart() {
                setAuthorRequestRunning(true);
                showAuthorProgressBar();
            }

            @Override
            public void onResponse(Object response) {
                setAuthorRequestRunning(false);
                parseAuthorResponse(response, false);
            }

            @Override
            public void onResponseFromDB(Object response) {
                // A null cache result is ignored, leaving the flag and the progress bar unchanged
                // until the network answers.
                if (response != null) {
                    setAuthorRequestRunning(false);
                    parseAuthorResponse(response, true);
                }
            }

            @Override
            public void onRequestFail(Object error) {
                handleRequestFail(error);
                // handleRequestFail does not read the flag, so clearing it afterwards does not
                // change what is shown.
                setAuthorRequestRunning(false);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is looked up in mAuthorList in its sorted order, the order the adapter was
        // built from.
        if (!Utils.isListEmpty(mAuthorList)) {
            Author author = mAuthorList.get(position);
            if (author != null) {
                mCallback.onAuthorSelected(String.valueOf(author.getAuthorId()), author.getAuthorName());
            }
        }
    }

    public void parseAuthorResponse(Object response, boolean isCachedData) {
        hideAuthorProgressBar();
        // Anything other than a TotalAuthors, null included, shows the empty view; a TotalAuthors
        // with an empty list reaches setRecyclerAdapter, which shows the empty view since the flag
        // was just cleared.
        if (response != null && response instanceof TotalAuthors) {
            TotalAuthors totalAuthors = (TotalAuthors) response;
            mAuthorList = totalAuthors.getAuthorsList();
            setRecyclerAdapter();
        } else {
            showEmptyView();
        }
    }

    private void setRecyclerAdapter() {
        // If the view is not built yet, mRecyclerView is null and the else branch runs; its
        // helpers skip null layouts, so only the stored list remains for onViewCreated.
        if (mRecyclerView != null && !Utils.isListEmpty(mAuthorList)) {
            hideAuthorProgressBar();
            hideEmptyView();
            if (mAuthorList != null && mAuthorList.size() > 0) {
                sortAuthorList(mAuthorList);
                mAdapter = new AuthorListMobileAdapter(mContext, mHeaderDisplay, mAuthorList);
                mAdapter.setMarginsFixed(mAreMarginsFixed);
                mAdapter.setListener(this);
                mAdapter.notifyDataSetChanged();
                mViews.setAdapter(mAdapter);
            }
        } else if (!isAuthorRequestRunning()) {
            hideAuthorProgressBar();
            showEmptyView();
        }
    }

    /**
     * Orders by upper-cased first letter, with an empty name counting as a space, which comes
     * before letters. Example: "bob" vs "Alice" gives 'B' - 'A' = 1, so Alice comes first.
     * Same-letter ties use the case-sensitive compareTo, so "Alan" comes before "adam" because 'A'
     * (65) < 'a' (97); a null name compares there as empty.
     */
    private void sortAuthorList(ArrayList<Author> authorList) {
        // Collections.sort is stable, so authors with identical names keep their response order.
        Collections.sort(authorList, new Comparator<Author>() {
            @Override
            public int compare(Author lhs, Author rhs) {
                // TextUtils.isEmpty is true for both null and "", so neither reaches charAt(0).
                char lhsFirstLetter = TextUtils.isEmpty(lhs.getAuthorName()) ? ' ' : lhs.getAuthorName().charAt(0);
                char rhsFirstLetter = TextUtils.isEmpty(rhs.getAuthorName()) ? ' ' : rhs.getAuthorName().charAt(0);

                // The chars widen to int, so the difference stays within plus or minus 65535 and
                // cannot overflow.
                int firstLetterComparison = Character.toUpperCase(lhsFirstLetter) - Character.toUpperCase(rhsFirstLetter);

                if (firstLetterComparison == 0)
                    return (lhs.getAuthorName() == null ? "" : lhs.getAuthorName())
                            .compareTo(rhs.getAuthorName() == null ? "" : rhs.getAuthorName());
                else
                    return firstLetterComparison;
            }
        });
    }

    private void handleRequestFail(Object errorObj) {
        if (errorObj != null)
            Logger.showShortToast(mContext, errorObj.toString());
        hideAuthorProgressBar();
        showEmptyView();
    }

    private void showEmptyView() {
        // Shown only when the adapter has no items, so a failure after a list is displayed leaves
        // the list visible.
        if (mEmptyViewLayout != null && (mAdapter == null || mAdapter.getItemCount() <= 0)) {
            mEmptyViewLayout.setVisibility(View.VISIBLE);
            // mRecyclerView is found in initializeViews together with mEmptyViewLayout, so the
            // null check on the latter covers both.
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView() {
        if (mEmptyViewLayout != null) {
            mEmptyViewLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showAuthorProgressBar() {
        if (mProgressBarLayout != null)
            mProgressBarLayout.setVisibility(View.VISIBLE);
    }

    private void hideAuthorProgressBar() {
        if (mProgressBarLayout != null)
            mProgressBarLayout.setVisibility(View.GONE);
    }

    private void setAuthorRequestRunning(boolean isRunning) {
        isAuthorRequestRunning = isRunning;
    }

    private boolean isAuthorRequestRunning() {
        return isAuthorRequestRunning;
    }

    /**
     * Keeps no views of its own; both methods act on the fragment's mRecyclerView, so
     * initializeViews assigns that field before using this class.
     */
    private class ViewHolder {
        ViewHolder(View v) {
        }

        public void initViews(LayoutManager lm) {
            mRecyclerView.setLayoutManager(lm);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }
    }

}
