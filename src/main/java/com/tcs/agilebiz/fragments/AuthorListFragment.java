/*
 * Shows authors in a linear RecyclerView, hides the heading on phones, and reports a tapped author
 * to the hosting activity. The request starts in onCreate before views exist; responses store
 * mAuthorList, and setRecyclerAdapter binds it immediately or later from onViewCreated. The list
 * keeps response order, and a single AuthorListAdapter is created from the first non-empty list
 * and refreshed through notify afterwards. removeAuthorSelection clears the adapter's selected
 * author on non-mobile layouts.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tcs.agilebiz.AgileBizApplication;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.adapters.AuthorListAdapter;
import com.tcs.agilebiz.callbacks.OnAuthorSelectedListener;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.Author;
import com.tcs.agilebiz.pojo.TotalAuthors;

import java.util.ArrayList;

public class AuthorListFragment extends BaseFragment implements OnItemClickListener {

    private RequestHelper mReqHelper;
    /**
     * Null until a TotalAuthors response arrives; onItemClick indexes into it in response order.
     */
    private ArrayList<Author> mAuthorList;
    private RelativeLayout mProgressBarLayout, mEmptyViewLayout;
    private RecyclerView mRecyclerView;
    private Context mContext;
    /**
     * Stays null until the first non-empty list, so showEmptyView treats the list as empty until
     * then.
     */
    private AuthorListAdapter mAdapter;

    /**
     * True from onRequestStart until the response or failure callbacks; an empty list seen
     * meanwhile leaves the progress bar up instead of showing the empty view.
     */
    private boolean isAuthorRequestRunning = false;
    /**
     * Set only for the duration of resetAuthorSelection in removeAuthorSelection.
     */
    private boolean isAuthorReset = false;
    private TextView mTvHeading;

    private OnAuthorSelectedListener mCallback;
    /**
     * Assigned from the application context; initializeViews asks it, not the activity, whether
     * the layout is mobile.
     */
    private AgileBizApplication application;

    public static AuthorListFragment newInstance() {
        return new AuthorListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        application = (AgileBizApplication) activity.getApplicationContext();
        try {
            // The cast fails here with a message naming the activity if the host does not
            // implement the interface.
            mCallback = (OnAuthorSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAuthorSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isMobile reads the activity stored by BaseFragment.onCreate, which super.onCreate sets
        // first; outside the mobile layout the instance is retained across configuration changes.
        if(!isMobile())
            setRetainInstance(true);
        mReqHelper = new RequestHelper(mContext);
        // Responses may come before initializeViews; the show and hide helpers skip null layouts,
        // so early callbacks only store the list.
        getAuthorsList();
    }

    @Override
    protected void initializeViews(View view) {
        mTvHeading = (TextView)view.findViewById(R.id.tvHeading);

        if(application.isMobile())
            mTvHeading.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rvAuthorList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mProgressBarLayout = (RelativeLayout) view.findViewById(R.id.rlPgbHolderLayout);
        mEmptyViewLayout = (RelativeLayout) view.findViewById(R.id.rlEmptyViewLayout);
        // The progress layout stays visible until a response, a failure or setRecyclerAdapter
        // hides it.
        showAuthorProgressBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_author_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds a list that arrived before the view existed, or shows the empty view when none did
        // and no request is running.
        setRecyclerAdapter();
    }

    public void getAuthorsList() {
        mReqHelper.getAuthors(
                new ResponseListener() {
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
                        // A null cache result is ignored, so the flag and the progress bar wait
                        // for the network callbacks.
                        if(response != null) {
                            setAuthorRequestRunning(false);
                            parseAuthorResponse(response, true);
                        }
                    }

                    @Override
                    public void onRequestFail(Object error) {
                        handleRequestFail(error);
                        setAuthorRequestRunning(false);
                    }
                }
        );
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!Utils.isListEmpty(mAuthorList)) {
            Author author = mAuthorList.get(position);
            // A null callback skips the report instead of throwing.
            if(author != null && mCallback != null) {
                mCallback.onAuthorSelected(String.valueOf(author.getAuthorId()), author.getAuthorName());
            }
        }
    }

    public void parseAuthorResponse(Object response, boolean isCachedData) {

        hideAuthorProgressBar();

        // Anything other than a TotalAuthors, null included, shows the empty view; an empty list
        // from a TotalAuthors does so through setRecyclerAdapter.
        if(response != null && response instanceof TotalAuthors) {
            TotalAuthors totalAuthors = (TotalAuthors) response;
            mAuthorList = totalAuthors.getAuthorsList();
            setRecyclerAdapter();
        } else {
            showEmptyView();
        }
    }

    private void setRecyclerAdapter() {
        if (mRecyclerView != null && !Utils.isListEmpty(mAuthorList)) {
            hideAuthorProgressBar();
            hideEmptyView();
            // The first non-empty list creates the adapter and sets the click listener; later
            // lists reuse that adapter through notify, so the listener stays attached.
            if (mAdapter == null) {
                mAdapter = new AuthorListAdapter(mContext, mAuthorList);
                mAdapter.setListener(this);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notify(mAuthorList);
                mRecyclerView.setAdapter(mAdapter);
            }
        } else if (!isAuthorRequestRunning()) {
            hideAuthorProgressBar();
            showEmptyView();
        }
    }

    private void handleRequestFail(Object errorObj) {
        if (errorObj != null)
            Logger.showShortToast(mContext, errorObj.toString());
        hideAuthorProgressBar();
        showEmptyView();
    }

    private void showEmptyView() {
        // Shown only when no adapter exists or it has no items, so a failure after a list is
        // displayed leaves the list visible.
        if (mEmptyViewLayout != null && (mAdapter == null || mAdapter.getItemCount() <= 0)) {
            mEmptyViewLayout.setVisibility(View.VISIBLE);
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

    @Override
    public void removeAuthorSelection() {
        if(!isMobile() && mAdapter != null) {
            isAuthorReset = true;
            mAdapter.resetAuthorSelection();
            isAuthorReset = false;
        }
    }

}
