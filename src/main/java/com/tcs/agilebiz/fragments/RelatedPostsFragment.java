/*
 * Shows a paged grid of posts related to the post id passed in the arguments, loading pages
 * through RequestHelper and appending them as the list is scrolled. onCreate starts the first
 * request with offset 0. Each result goes through parseResponse and populateViews into
 * setReyclerGridAdapter, which creates, replaces or extends the adapter's items. A cached result
 * can fill the first page before the network result replaces it. The scroll listener and the
 * response handlers share mStartIndex, mTotalPostCount and isDataLoading, which decide when the
 * next page is requested.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.adapters.PostRecyclerAdapter;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.Utils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.Post;
import com.tcs.agilebiz.pojo.TotalPosts;
import com.tcs.agilebiz.pojo.TotalRelatedPost;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedPostsFragment extends BaseFragment implements OnItemClickListener {

    /**
     * Argument key under which callers pass the id of the post whose related posts are shown.
     */
    public static String POST_ID = "postId";

    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private SmoothProgressBar mProgressBar;
    private ArrayList<Post> mPostList;
    private PostRecyclerAdapter mAdapter;
    /**
     * Offset sent with the next request: 0 for the first page, then the adapter's item count once
     * the list has been scrolled to its end.
     */
    private int mStartIndex = 0;
    /**
     * Total reported by the last response; paging stops once the adapter holds this many items.
     */
    private int mTotalPostCount;
    /**
     * Set when the scroll listener requests another page and cleared on a network response or an
     * error, so one scroll to the end sends only one request.
     */
    private boolean isDataLoading = false;
    private TextView mEmptyTextView;
    private TextView mFooterLoadingTv;
    private RequestHelper mReqHelper;
    private String postId;
    /**
     * True from onRequestStart until the network response or failure, so a view made during a
     * request shows the progress bar again.
     */
    private boolean isReqRunning = false;
    private Context mContext;
    private TextView mScreenTitleTv;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onAttach runs before onCreate, which needs a context to build the
        // RequestHelper.
        mContext = activity;
    }

    @Override
    protected void initializeViews(View view) {
        // Two spans per row; onSpanSizeLookup decides whether each item takes one span or both.
        mGridLayoutManager = new GridLayoutManager(mContext, 2);
        mGridLayoutManager.setSpanSizeLookup(onSpanSizeLookup);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.gvBlog);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setOnScrollListener(onScrollListener);
        mProgressBar = (SmoothProgressBar) view.findViewById(R.id.pgPostLoader);
        mScreenTitleTv = (TextView) view.findViewById(R.id.tvScreenTitle);
        mFooterLoadingTv = (TextView) view.findViewById(R.id.tvFooterLoading);
        mEmptyTextView = (TextView) view.findViewById(R.id.tvEmptyView);
        if (isReqRunning) {
            showProgressBar();
        }
        // A view made again (non-mobile layouts keep this fragment across rotation) takes the
        // adapter that holds every page loaded.
        if (mAdapter != null) {
            hideEmptyView();
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setActionBarTitle("Related Posts", "");
        return inflater.inflate(R.layout.fragment_bloglist, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (!isMobile()) {
            // A retained fragment does not get onCreate again when the activity is recreated, so
            // the first request is not sent a second time after rotation.
            setRetainInstance(true);
        }
        mReqHelper = new RequestHelper(mContext);
        // The request starts here, before any view exists, so a response can arrive while
        // mRecyclerView is still null; the null checks in populateViews and showEmptyView then
        // skip the UI update.
        postId = getArguments().getString(POST_ID);
        getRelatedPosts(postId);
    }

    public void getRelatedPosts(String postId) {
        // A null or empty id sends no request, so the listener never runs and the layout stays as
        // inflated.
        if (!TextUtils.isEmpty(postId)) {
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("postId", postId);
            // The scroll listener sets mStartIndex before calling again; for example, with 10
            // items shown, the second page is requested with offset "10".
            reqParams.put("offset", String.valueOf(mStartIndex));
            setActionBarTitle("Related Posts", "");
            mReqHelper.getRelatedPosts(reqParams, new ResponseListener() {
                @Override
                public void onRequestStart() {
                    isReqRunning = true;
                    showProgressBar();
                }

                @Override
                public void onResponse(Object response) {
                    isReqRunning = false;
                    hideProgressBar();
                    parseResponse(response, false);
                }

                @Override
                public void onResponseFromDB(Object response) {
                    // A null cached result is ignored, leaving the empty view to the network
                    // result; so is one for a later page, as the cache holds rows already shown.
                    if (response != null && mStartIndex == 0) {
                        parseResponse(response, true);
                    }
                }

                @Override
                public void onRequestFail(Object error) {
                    isReqRunning = false;
                    hideProgressBar();
                    handleError(error.toString());
                }
            });
        }
    }

    private void parseResponse(Object obj, boolean isCachedData) {
        // Only a network response clears isDataLoading, which lets the scroll listener request the
        // next page.
        if (!isCachedData) {
            isDataLoading = false;
        }
        // A null result or any other type shows the empty view. Both known types carry a total
        // count and a list of posts.
        if (obj == null || !(obj instanceof TotalPosts) && !(obj instanceof TotalRelatedPost)) {
            showEmptyView(isCachedData);
        }
        if (obj instanceof TotalPosts) {
            TotalPosts totalPosts = (TotalPosts) obj;
            mTotalPostCount = totalPosts.getTotalPostCount();
            // mPostList is replaced rather than extended, so it holds only the posts just
            // received.
            mPostList = totalPosts.getPostsList();
            populateViews(isCachedData);
        } else if (obj instanceof TotalRelatedPost) {
            TotalRelatedPost totalRelatedPosts = (TotalRelatedPost) obj;
            mTotalPostCount = totalRelatedPosts.getTotalPostCount();
            mPostList = totalRelatedPosts.getPostsList();
            populateViews(isCachedData);
        }
    }


    private void populateViews(boolean isCachedData) {
        if (!Utils.isListEmpty(mPostList) && mRecyclerView != null) {
            hideEmptyView();
            setReyclerGridAdapter(mPostList);
        } else {
            showEmptyView(isCachedData);
        }
    }

    private void setReyclerGridAdapter(ArrayList<Post> postList) {
        // The first result creates the adapter. Later results with mStartIndex still 0, such as
        // the network page arriving after the cached one, replace its items, and a later offset
        // appends them. For example, a cached page of 10 creates the adapter, the network page of
        // 10 swaps them, and scrolling to offset 10 adds the next page after them.
        if (mRecyclerView.getAdapter() == null) {
            mAdapter = new PostRecyclerAdapter(mContext, mPostList);
            mRecyclerView.setAdapter(mAdapter);

        } else if (mStartIndex == 0) {
            mAdapter.swapItems(mPostList);
        } else {
            mAdapter.addItems(mPostList);
        }
        mAdapter.setPostReqType("/getRelatedPosts");
        mAdapter.setListener(this);
    }

    private void hideProgressBar() {
        if (mProgressBar != null && mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView() {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyView(boolean isCachedNoDataMsg) {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyTextView.setVisibility(View.VISIBLE);
            // The cached text signals that a network result is still to come; the other text is
            // shown when the final response is empty or unusable.
            if (isCachedNoDataMsg) {
                mEmptyTextView.setText("No cached posts.Please wait");
            } else {
                mEmptyTextView.setText("No Data Available");
            }
        }
    }


    private void handleError(String errorMsg) {
        Logger.showShortToast(mContext, errorMsg);
        // Clearing the flag lets a later scroll to the end retry the page that failed.
        isDataLoading = false;
    }


    GridLayoutManager.SpanSizeLookup onSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            final int orientation = getResources().getConfiguration().orientation;
            // Position 0 always spans both columns. Other items take one column in landscape,
            // giving two per row, and both columns in portrait, giving one per row.
            return position == 0 ? 2 : (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 2;
        }
    };

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mGridLayoutManager != null) {
                int lastVisibleItemIndex = mGridLayoutManager.findLastVisibleItemPosition();
                int totalChildCount = mGridLayoutManager.getItemCount();
                // Loads more only when the last item is visible, fewer items are shown than the
                // total, and no page load is pending. For example, with 10 of 25 shown and item 9
                // visible, the offset becomes 10; once all 25 are shown, no further request is
                // made.
                if ((lastVisibleItemIndex >= totalChildCount - 1) && (totalChildCount < mTotalPostCount) && !isDataLoading) {
                    mStartIndex = totalChildCount;
                    isDataLoading = true;
                    getRelatedPosts(postId);
                }
            }

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                                         int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };


    @Override
    public void onItemClick(View view, int position) {
        // The post is taken from the adapter, which holds every page shown, while mPostList holds
        // only the last page loaded; clicks outside it are ignored.
        if (mAdapter != null && position < mAdapter.getItemCount()) {
            Post post = mAdapter.getItem(position);
            if (post != null) {
                int postId = post.getPostId();
                Bundle bundle = new Bundle();
                bundle.putString("POST_ID", String.valueOf(postId));
                removeFromStackBasedOnTag(PostDetailsFragment.class.toString());
                navigateToFragment(PostDetailsFragment.class, true, bundle);

            }
        }

    }
}
