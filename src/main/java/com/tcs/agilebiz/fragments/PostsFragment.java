/*
 * Shows blog posts in a grid and fetches them by date, category, tag, author, keyword, all posts,
 * recommendations or reading list through RequestHelper, with this fragment as the listener for
 * every answer. Each query method saves its parameters and request type and updates the titles;
 * the cached answer (onResponseFromDB) and the live answer (onResponse) both pass through
 * parseResponse, which decides whether cached rows may fill the grid while the live request runs.
 * Scrolling to the last row calls loadPosts at a larger offset, and setReyclerGridAdapter appends
 * that page instead of replacing the items. mStartIndex, isReqRunning, isDataLoading and
 * isLiveResponseShown are shared by these paths, so saveReqParams must run before each request. A
 * local login/logout broadcast reloads the reading list or falls back to the month's posts.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tcs.agilebiz.AgileBizApplication;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.activities.DetailsActivity;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.adapters.PostRecyclerAdapter;
import com.tcs.agilebiz.callbacks.OnItemClickListener;
import com.tcs.agilebiz.callbacks.PostsServiceListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.extras.Utils;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.Post;
import com.tcs.agilebiz.pojo.TotalPosts;
import com.tcs.agilebiz.pojo.TotalRelatedPost;
import com.tcs.agilebiz.services.AgileBizHttpRequestService;
import com.tcs.agilebiz.views.CustomTagCloudTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PostsFragment extends BaseFragment implements PostsServiceListener, ResponseListener, OnItemClickListener {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private TextView mEmptyTextView, mScreenTitleTv, mFooterLoadingTv;
    private GridLayoutManager mGridLayoutManager;
    /**
     * mPostList holds the page to draw next, whether live or copied from cache; mDbPostList keeps
     * the last cached answer so onRequestFail can fall back to it.
     */
    private ArrayList<Post> mPostList, mDbPostList;
    private PostRecyclerAdapter mAdapter;
    /**
     * Parameters of the latest request, read again by loadPosts to repeat the same query at a new
     * offset.
     */
    private HashMap<String, String> mReqParams = new HashMap<>();
    private RequestHelper mReqHelper;
    private AgileBizHttpRequestService agileBizService;
    private SmoothProgressBar mProgressBar;
    /**
     * Endpoint path of the current query; it decides paging, the menu, the subtitle style and how
     * loadPosts repeats the query.
     */
    private String mReqType;
    /**
     * Total reported by the server; scroll paging stops once the grid holds this many items.
     */
    private int mTotalPostCount;
    /**
     * Offset sent with the next request. When it is 0, the answer replaces the adapter's items and
     * the grid scrolls to the top; any other value appends the answer as a further page.
     */
    private int mStartIndex = 0;
    /**
     * isDataLoading blocks a second page while one is in flight and is cleared by a live parse or
     * by handleError; isReqRunning spans onRequestStart to onResponse or onRequestFail.
     */
    private boolean isDataLoading = false, isReqRunning = false;
    // Set once the live answer of the current request is drawn; a cached answer that comes later
    // is dropped, so it cannot replace or append to the live rows.
    private boolean isLiveResponseShown = false;
    /**
     * The previous titles are shown when the view is rebuilt while a request is still running,
     * because mTitle already names the query that has not answered yet.
     */
    private String mTitle = "", mPreviousTitle = "", mSubTitle = "", mPreviousSubTitle = "";
    /**
     * Styled screen subtitle kept so onViewCreated can show it again on a non-mobile layout; null
     * means no subtitle.
     */
    private SpannableStringBuilder mSubTitleBuilder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext must be set here, before onCreate hands it to RequestHelper and the service
        // checks.
        mContext = activity;

        // Registered once while attached and released in onDetach, so a fragment that resumes
        // again (back from a post) still hears each broadcast once.
        LocalBroadcastManager
                .getInstance(mContext)
                .registerReceiver(mLogInLogOutReceiver, new IntentFilter("LoginLogout"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Outside mobile layouts the instance is retained, so the lists, the adapter and the
        // request flags survive a rotation and onViewCreated redraws from them.
        if (!isMobile()) {
            setRetainInstance(true);
        }

        agileBizService = AgileBizHttpRequestService.getServiceObject();
        mReqHelper = new RequestHelper(mContext);

        // When the background service is already fetching dated posts, the fragment only
        // subscribes as its listener and presets the title, so no second request goes out; the
        // answer then arrives through onDataLoaded.
        if (agileBizService != null && Utils.isAgileBizServiceRunning(mContext) && agileBizService.isPostsInDateServiceRunning()) {
            mTitle = "Posts in";
            mSubTitle = Utils.formatDateFromString("yyyy-MM-dd", "MMM yyyy", Utils.getFromDateForPostsReq());
            agileBizService.setPostsServiceListener(this);
        } else {
            getPostsBasedOnDate(Utils.getFromDateForPostsReq(), Utils.getToDateForPostsReq());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bloglist,null);
    }

    @Override
    protected void initializeViews(View view) {
        // Two spans let onSpanSizeLookup give an item the full row (2) or half a row (1).
        mGridLayoutManager = new GridLayoutManager(mContext, 2);
        mGridLayoutManager.setSpanSizeLookup(onSpanSizeLookup);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.gvBlog);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(onScrollListener);
        mProgressBar = (SmoothProgressBar) view.findViewById(R.id.pgPostLoader);
        mScreenTitleTv = (TextView) view.findViewById(R.id.tvScreenTitle);
        mFooterLoadingTv = (TextView) view.findViewById(R.id.tvFooterLoading);
        mEmptyTextView = (TextView) view.findViewById(R.id.tvEmptyView);
        mEmptyTextView.setOnClickListener(onEmptyViewClick);

        // onRequestStart may have fired before this view existed (a retained instance), so the bar
        // is shown again for the running request.
        if (isReqRunning && mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the host is HomeActivity; the null check covers only a missing context.
        HomeActivity homeActivity = (HomeActivity) mContext;
        if (homeActivity != null) {
            homeActivity.setSearchClicked(false);
        }

        // The new title is only applied when parseResponse handles the answer, so a running
        // request keeps the earlier title on screen.
        if(isReqRunning)
            setActionBarTitle(mPreviousTitle, mPreviousSubTitle);
        else
            setActionBarTitle(mTitle, mSubTitle);

        // Restores the screen subtitle saved by the last parse; for the reading list it shows the
        // resource text with its icon instead of the saved builder.
        if (mSubTitleBuilder != null && !isMobile()) {
            showScreenSubTitle();
            if (!isReadingList()) {
                setScreenSubTitle(mSubTitleBuilder);
            } else {
                setScreenSubTitleAndIcon(getResources().getString(R.string.my_reading_list), R.drawable.ic_readinglist);
            }
        }

        // Redraws from whatever mPostList still holds; an empty or null list shows the "No Data
        // Available" text.
        populateViews(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pairs with the registration in onAttach.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLogInLogOutReceiver);
    }

    private BroadcastReceiver mLogInLogOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An "isRefresh" broadcast reloads the reading list. A broadcast with neither flag set
            // leaves a recommended or reading list for the default month's posts, since both lists
            // need a user id.
            if (intent.getBooleanExtra("isRefresh", false)) {
                getUsersReadingPostList();
            } else if (!intent.getBooleanExtra("isRefresh", false) && !intent.getBooleanExtra("logInBroadCast", false)) {

                if (isRecommendedOrReadingList()) {
                    getPostsBasedOnDate(Utils.getFromDateForPostsReq(), Utils.getToDateForPostsReq());

                    // The request date is split on dashes into year and month parts; the month is
                    // lowered by one for setDateSelection, so a month part of 03 gives 2.
                    String[] fromDate = Utils.getFromDateForPostsReq().split("-");
                    ((HomeActivity) getActivity()).clearDateSelectionForMobiles(false);
                    ((HomeActivity) getActivity()).setDateSelection(Integer.parseInt(fromDate[0]), Integer.parseInt(fromDate[1]) - 1);

                    if (isMobile())
                        invalidateOptionsMenu();
                }
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_post_fragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The timeline item is hidden for recommended and reading lists; invalidateOptionsMenu
        // calls made after setReqType make this run again with the new type.
        MenuItem timeLineMenuItem = menu.findItem(R.id.action_timeline);

        if (timeLineMenuItem != null) {
            if (isRecommendedOrReadingList()) {
                timeLineMenuItem.setVisible(false);
            } else {
                timeLineMenuItem.setVisible(true);
            }
        }
    }

    // The first item spans the full row; in landscape the rest share a row two by two.
    GridLayoutManager.SpanSizeLookup onSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            int span;
            // Orientation is read on every call, so in portrait every item spans 2 and the grid is
            // one column, while in landscape positions 1 and 2 share a row.
            int orientation = getResources().getConfiguration().orientation;

            if (position == 0) {
                span = 2;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                span = 1;
            } else {
                span = 2;
            }
            return span;
        }
    };

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mGridLayoutManager != null) {
                int lastVisibleItemIndex = mGridLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mGridLayoutManager.getItemCount();
                // Pages in only when the last row is visible, fewer items are loaded than the
                // server's total, and no page is in flight. The next offset is the loaded count:
                // 100 of 250 loaded gives offset 100. Recommended and reading lists never page.
                if (lastVisibleItemIndex >= (totalItemCount - 1) && totalItemCount < mTotalPostCount && !isDataLoading
                        && !isRecommendedOrReadingList()) {
                    // The offset is set before loadPosts because the query methods send it as
                    // "offset" and setReyclerGridAdapter reads it to choose appending over
                    // replacing.
                    mStartIndex = totalItemCount;
                    isDataLoading = true;
                    loadPosts();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    View.OnClickListener onEmptyViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // On mobile layouts, tapping the empty view while the year-month selector is open
            // closes the selector and clears the timeline flag, as onItemClick does.
            if (isMobile() && isFragmentVisible(YearMonthSelectorFragment.class.toString())) {
                ((HomeActivity) mContext).setTimeLineActive(false);
                invalidateOptionsMenu();
                removeFromStackBasedOnTag(YearMonthSelectorFragment.class.toString());
            }
        }
    };

    private int getSpan() {
        // Falls back to the grid's span count of 2 before initializeViews has made the layout
        // manager.
        return (mGridLayoutManager != null) ? mGridLayoutManager.getSpanCount() : 2;
    }

    /**
     * Answer from the background posts service subscribed in onCreate, treated as live data.
     */
    @Override
    public void onDataLoaded(Object response) {
        parseResponse(response, false);
    }

    @Override
    public void onFail(Object error) {
        // Shows the error and releases the paging lock so a later scroll can retry.
        handleError(error.toString());
    }

    @Override
    public void onRequestStart() {
        // The first page shows the top bar and later pages show the footer text; see
        // showProgressBar.
        isReqRunning = true;
        showProgressBar();
    }

    @Override
    public void onResponse(Object response) {
        isReqRunning = false;
        // A throttled request answers null here, and its cached answer is still to be drawn.
        isLiveResponseShown = response != null;
        hideProgressBar();
        parseResponse(response, false);
    }

    @Override
    public void onResponseFromDB(Object response) {
        // Once the live rows are drawn, a late cached answer is ignored.
        if (isLiveResponseShown) {
            return;
        }
        if (response != null) {
            parseResponse(response, true);
        } else {
            // A null cached answer clears the fallback, so a later failure shows the empty view.
            mDbPostList = null;
        }
    }

    @Override
    public void onRequestFail(Object error) {
        // A failed request falls back to the cached list if there is one; otherwise populateViews
        // shows the empty view.
        setActionBarTitle(mTitle, mSubTitle);
        isReqRunning = false;
        mPostList = mDbPostList;
        populateViews(false);
        hideProgressBar();
        handleError(error.toString());
    }

    @Override
    public void onItemClick(View view, int position) {
        // With the year-month selector open on a mobile layout, a tap only closes the selector and
        // does not open the post.
        if (isMobile() && isFragmentVisible(YearMonthSelectorFragment.class.toString())) {
            ((HomeActivity) getActivity()).setTimeLineActive(false);
            invalidateOptionsMenu();
            removeFromStackBasedOnTag(YearMonthSelectorFragment.class.toString());
        } else {
            // The post is taken from the adapter, which holds every page shown, while mPostList
            // holds only the last page loaded.
            if (mAdapter != null && position < mAdapter.getItemCount()) {
                Post post = mAdapter.getItem(position);
                // Cleared on leaving, so onViewCreated shows mTitle rather than the previous title
                // when the user comes back.
                isReqRunning = false;

                if (post != null) {
                    int postId = post.getPostId();

                    // Mobile layouts push PostDetailsFragment; other layouts start DetailsActivity
                    // with SINGLE_TOP and CLEAR_TOP, so an existing details activity is reused and
                    // anything above it is closed. Either way "isRefresh" is passed when the
                    // reading list is showing.
                    if (isMobile()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("POST_ID", String.valueOf(postId));
                        if (mTitle.contains("Reading")) {
                            bundle.putBoolean("isRefresh", true);
                        }
                        navigateToFragment(PostDetailsFragment.class, true, bundle);
                    } else {
                        AgileBizApplication application = (AgileBizApplication) mContext.getApplicationContext();
                        // Resets the related-post selection count stored on the application before
                        // each new details screen.
                        application.setRelPostsSelCount(0);
                        Intent intent = new Intent(mContext, DetailsActivity.class);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("POST_ID", String.valueOf(postId));
                        if (mScreenTitleTv.getText().toString().contains("reading"))
                            intent.putExtra("isRefresh", true);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    private boolean isRecommendedOrReadingList() {
        // These two request types return a whole list with no offset, so scroll paging and the
        // timeline item are disabled for them.
        return !TextUtils.isEmpty(mReqType) && (mReqType.equalsIgnoreCase("/getPostsRecommendedForUser") || mReqType.equalsIgnoreCase("/getReadingListForUser"));
    }

    private boolean isTagSelected() {
        return !TextUtils.isEmpty(mReqType) && mReqType.equalsIgnoreCase("/getPostWithTag");
    }

    @Override
    public boolean isReadingListVisible() {
        // Checks the action bar title for "Reading" and the screen title for "reading"; both
        // matches are case-sensitive.
        if (mTitle.contains("Reading") || mScreenTitleTv.getText().toString().contains("reading"))
            return true;
        else
            return false;
    }

    /**
     * Each query method follows the same order: save the parameters (which also resets
     * isLiveResponseShown), remember the shown titles as previous ones, set the new titles and
     * request type, then call RequestHelper with this fragment as listener. Pages hold 100 posts
     * at offset mStartIndex. An empty start or end date sends nothing.
     */
    public void getPostsBasedOnDate(String startDate, String endDate) {
        removeCategorySelection();
        removeAuthorSelection();

        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("fromDate", startDate);
            reqParams.put("toDate", endDate);
            reqParams.put("postcount", "100");
            reqParams.put("offset", String.valueOf(mStartIndex));

            saveReqParams(reqParams);
            mPreviousTitle = mTitle;
            mPreviousSubTitle = mSubTitle;
            mTitle = "Posts in";
            // The subtitle shows the start date as abbreviated month and year, reformatted from
            // year-month-day.
            String sTitle = Utils.formatDateFromString("yyyy-MM-dd", "MMM yyyy", startDate);
            mSubTitle = (sTitle == "") ? mSubTitle : sTitle;
            setReqType("/getPostInDate");
            mReqHelper.getPostInDate(reqParams, false, this);
        }
    }

    public void getPostsWithCategory(String category) {
        if (!TextUtils.isEmpty(category)) {
            // Unlike the other queries, this one does not call removeCategorySelection. Hyphens
            // become spaces only in the subtitle, so "cloud-computing" shows as "cloud computing"
            // while the saved parameter keeps the hyphen for paging.
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("category", category);
            reqParams.put("postcount", "100");
            reqParams.put("offset", String.valueOf(mStartIndex));

            saveReqParams(reqParams);
            mPreviousTitle = mTitle;
            mPreviousSubTitle = mSubTitle;
            mTitle = "Posts in";
            mSubTitle = (category == "") ? mSubTitle : category.replace("-", " ");
            setReqType("/getPostsWithCategory");
            mReqHelper.getPostsWithCategory(reqParams, this);
        }
    }

    public void getPostsWithTag(String tag) {
        removeCategorySelection();

        if (!TextUtils.isEmpty(tag)) {
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("tag", tag);
            reqParams.put("postcount", "100");
            reqParams.put("offset", String.valueOf(mStartIndex));

            saveReqParams(reqParams);
            mPreviousTitle = mTitle;
            mPreviousSubTitle = mSubTitle;
            mTitle = "Posts in";
            mSubTitle = (tag == "") ? mSubTitle : tag;
            setReqType("/getPostWithTag");
            new CustomTagCloudTextView(mContext);
            mReqHelper.getPostsWithTag(reqParams, this);
        }
    }

    public void getPostsByAuthor(String authorId, String authorName) {
        removeCategorySelection();
        if (!TextUtils.isEmpty(authorId)) {
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("authorId", authorId);
            reqParams.put("postcount", "100");
            reqParams.put("offset", String.valueOf(mStartIndex));

            saveReqParams(reqParams);
            mPreviousTitle = mTitle;
            mPreviousSubTitle = mSubTitle;
            // The subtitle takes the author's name, while the saved parameters keep only authorId,
            // which is what loadPosts repeats.
            mTitle = "Posts by";
            mSubTitle = (authorName == "") ? mSubTitle : authorName;
            setReqType("/getPostsByAuthor");
            mReqHelper.getPostsByAuthor(reqParams, this);
        }
    }

    public void getAllPosts() {
        removeCategorySelection();
        removeAuthorSelection();
        // No filter parameter: only page size and offset are sent, and the subtitle is cleared.
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("postcount", "100");
        reqParams.put("offset", String.valueOf(mStartIndex));

        saveReqParams(reqParams);
        mPreviousTitle = mTitle;
        mPreviousSubTitle = mSubTitle;
        mTitle = "Insights Home";
        mSubTitle = "";
        setReqType("/getAllPosts");
        mReqHelper.getAllPosts(reqParams, this);
    }

    public void getPostsByKeyword(String keyword) {
        removeCategorySelection();

        if (!TextUtils.isEmpty(keyword)) {
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("keyword", keyword);
            reqParams.put("postcount", "100");
            reqParams.put("offset", String.valueOf(mStartIndex));

            saveReqParams(reqParams);
            mPreviousTitle = mTitle;
            mPreviousSubTitle = mSubTitle;
            mTitle = "Posts in";
            mSubTitle = (keyword == "") ? mSubTitle : keyword;
            // The menu is refreshed at once so the timeline item reflects the keyword query.
            invalidateOptionsMenu();
            setReqType("/getPostsByKeyword");
            mReqHelper.getPostsByKeyword(reqParams, this);
        }
    }

    public void getRecommendedPosts() {
        removeCategorySelection();

        // Without a stored user id nothing is requested and the titles stay unchanged. No page
        // size or offset is sent; paging stays off through the request-type check in onScrolled.
        String userId = SharedPrefUtils.getStringFromPreference("USER_ID");

        if (!TextUtils.isEmpty(userId)) {
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("userId", userId);

            saveReqParams(reqParams);
            mPreviousTitle = mTitle;
            mPreviousSubTitle = mSubTitle;
            mTitle = getResources().getString(R.string.recommended_posts);
            mSubTitle = "";
            setReqType("/getPostsRecommendedForUser");
            invalidateOptionsMenu();
            removeGridScrollListener();
            mReqHelper.getRecommendedPosts(reqParams, this);
        }
    }

    public void getUsersReadingPostList() {
        removeCategorySelection();
        removeAuthorSelection();

        // Same user-id rule as getRecommendedPosts: with no stored id, nothing is requested.
        String userId = SharedPrefUtils.getStringFromPreference("USER_ID");

        if (!TextUtils.isEmpty(userId)) {
            HashMap<String, String> reqParams = new HashMap<>();
            reqParams.put("userId", userId);

            saveReqParams(reqParams);
            mPreviousTitle = mTitle;
            mPreviousSubTitle = mSubTitle;
            mTitle = getResources().getString(R.string.reading_list);
            mSubTitle = "";
            setReqType("/getReadingListForUser");
            invalidateOptionsMenu();
            removeGridScrollListener();
            mReqHelper.getReadingList(reqParams, false, this);
        }
    }

    private void parseResponse(Object obj, boolean isCachedData) {
        // Only a live answer ends the paging lock and shows the new title; a cached answer leaves
        // both until the live one comes.
        if (!isCachedData) {
            isDataLoading = false;
            setActionBarTitle(mTitle, mSubTitle);
        }

        // Null or an unknown type shows the empty view, with the "please wait" text for cached
        // data; the totals and lists stay as they were.
        if (obj == null || (!(obj instanceof TotalPosts) && !(obj instanceof TotalRelatedPost))) {
            showEmptyView(isCachedData);
        }

        if (obj instanceof TotalPosts) {
            TotalPosts totalPosts = (TotalPosts) obj;
            mTotalPostCount = totalPosts.getTotalPostCount();
            // A cached answer only fills mDbPostList here. It reaches mPostList if no request is
            // running, or if the empty view is showing, so it can stand in until the live answer.
            if (isCachedData) {
                mDbPostList = totalPosts.getPostsList();
                if(!isReqRunning)
                    setActionBarTitle(mTitle, mSubTitle);
            } else
                mPostList = totalPosts.getPostsList();

            if (isReqRunning && mEmptyTextView != null && mEmptyTextView.getVisibility() == View.VISIBLE) {
                mPostList = mDbPostList;
            } else if (!isReqRunning && isCachedData)
                mPostList = mDbPostList;

            // Cached rows never replace rows already drawn while a request runs. Three cases: a
            // cached answer with rows on screen only stores the fallback; a cached answer over the
            // empty view is drawn; a live answer (isReqRunning already false) is always drawn.
            if (!isReqRunning || (mEmptyTextView != null && mEmptyTextView.getVisibility() == View.VISIBLE) || !isCachedData) {
                populateViews(isCachedData);

                // After drawing, the subtitle matches the request type: a styled tag line
                // (non-mobile only), the recommended or reading-list line, or no subtitle at all,
                // which also refreshes the menu.
                if (isTagSelected() && !isMobile()) {
                    showTagSubtitle();
                } else if (isRecommendedPostingList()) {
                    showRecommendedSubtitle();
                } else if (isReadingList()) {
                    showReadingListSubtitle();
                } else {
                    invalidateOptionsMenu();
                    hideScreenSubTitle();
                    mSubTitleBuilder = null;
                    setScreenSubTitle(mSubTitleBuilder);
                }
            }
        } else if (obj instanceof TotalRelatedPost) {
            // Related-post answers follow the same cache rules as TotalPosts but leave the
            // subtitle untouched.
            TotalRelatedPost totalRelatedPosts = (TotalRelatedPost) obj;
            mTotalPostCount = totalRelatedPosts.getTotalPostCount();
            if (isCachedData)
                mDbPostList = totalRelatedPosts.getPostsList();
            else
                mPostList = totalRelatedPosts.getPostsList();

            if (isReqRunning && mEmptyTextView != null && mEmptyTextView.getVisibility() == View.VISIBLE) {
                mPostList = mDbPostList;
            }

            if (!isReqRunning || (mEmptyTextView != null && mEmptyTextView.getVisibility() == View.VISIBLE) || !isCachedData)
                populateViews(isCachedData);
        }
    }

    public void loadPosts() {
        // Repeats the current query with its saved parameters; onScrolled calls it after moving
        // mStartIndex forward. Recommended and reading lists send no offset and are never paged
        // from onScrolled. The author branch passes an empty name.
        if (!TextUtils.isEmpty(mReqType) && mReqParams != null) {
            if (mReqType.equalsIgnoreCase("/getAllPosts")) {
                getAllPosts();
            } else if (mReqType.equalsIgnoreCase("/getPostInDate")) {
                String startDate = mReqParams.get("fromDate");
                String endDate = mReqParams.get("toDate");
                getPostsBasedOnDate(startDate, endDate);
            } else if (mReqType.equalsIgnoreCase("/getPostWithTag")) {
                getPostsWithTag(mReqParams.get("tag"));
            } else if (mReqType.equalsIgnoreCase("/getPostsWithCategory")) {
                getPostsWithCategory(mReqParams.get("category"));
            } else if (mReqType.equalsIgnoreCase("/getPostsByKeyword")) {
                getPostsByKeyword(mReqParams.get("keyword"));
            } else if (mReqType.equalsIgnoreCase("/getPostsByAuthor")) {
                getPostsByAuthor(mReqParams.get("authorId"), "");
            } else if (mReqType.equalsIgnoreCase("/getPostsRecommendedForUser")) {
                getRecommendedPosts();
            } else if (mReqType.equalsIgnoreCase("/getReadingListForUser")) {
                getUsersReadingPostList();
            }
        }
    }

    private void saveReqParams(HashMap<String, String> params) {
        // Every request passes here before its cached and live answers come.
        isLiveResponseShown = false;
        // Null parameters keep the previous ones, so loadPosts can still repeat the last query.
        if (params != null)
            mReqParams = params;
    }

    private void showEmptyView(boolean isCachedNoDataMsg) {
        // Does nothing before initializeViews has set up the views. The cached text tells the user
        // a live answer is still coming.
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyTextView.setVisibility(View.VISIBLE);

            if (isCachedNoDataMsg)
                mEmptyTextView.setText("No cached posts.Please wait");
            else
                mEmptyTextView.setText("No Data Available");
        }
    }

    private void hideEmptyView() {
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    private void handleError(String errorMssg) {
        Logger.showShortToast(mContext, errorMssg);
        isDataLoading = false;
    }

    private void populateViews(boolean isCachedData) {
        // The grid is drawn only when Utils.isListEmpty reports posts and the view exists;
        // otherwise the empty view is shown with the text matching the data's source.
        if (!Utils.isListEmpty(mPostList) && mRecyclerView != null) {
            hideEmptyView();
            setReyclerGridAdapter(mPostList);
        } else {
            showEmptyView(isCachedData);
        }
    }

    private void setReyclerGridAdapter(ArrayList<Post> postList) {
        // The first attach after the view is made goes through this branch; later answers reuse
        // the attached adapter.
        if (mRecyclerView.getAdapter() == null) {
            // A grid view made again (back from a post) takes the adapter that holds every page;
            // a new query (offset 0) still replaces its items.
            if (mAdapter == null)
                mAdapter = new PostRecyclerAdapter(mContext, mPostList);
            else if (mStartIndex == 0)
                mAdapter.swapItems(mPostList);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // Offset 0 means a new query, which replaces the items; a later page is appended to
            // what is shown.
            if (mStartIndex == 0) {
                mAdapter.swapItems(mPostList);
            } else {
                mAdapter.addItems(mPostList);
            }
        }

        // Only a new query jumps to the top; an appended page keeps the scroll position.
        if (mRecyclerView != null && mStartIndex == 0)
            mRecyclerView.scrollToPosition(0);

        // The request type and click listener are set on every draw, so taps reach onItemClick and
        // the adapter knows the current query.
        mAdapter.setPostReqType(mReqType);
        mAdapter.setListener(this);
    }

    private void showProgressBar() {
        // The choice follows the offset: the first page uses the top bar, a further page the
        // footer text.
        if (mStartIndex == 0) {
            showPostProgressBar();
        } else {
            showFooterLoader();
        }
    }

    private void hideProgressBar() {
        // Both loaders are hidden because the caller does not track which one was shown.
        hidePostProgressBar();
        hideFooterLoader();
    }

    public void showPostProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hidePostProgressBar() {
        // Hides the bar only while it is on screen.
        if (mProgressBar != null && mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void showFooterLoader() {
        if (mFooterLoadingTv != null) {
            mFooterLoadingTv.setVisibility(View.VISIBLE);
        }
    }

    private void hideFooterLoader() {
        if (mFooterLoadingTv != null) {
            mFooterLoadingTv.setVisibility(View.GONE);
        }
    }

    private void setReqType(String reqType) {
        // An empty type keeps the current one.
        if (!TextUtils.isEmpty(reqType))
            mReqType = reqType;
    }

    private void removeGridScrollListener() {
        mRecyclerView.setOnScrollListener(null);
    }

    private void setScreenSubTitleAndIcon(String title, int icon) {
        if (mScreenTitleTv != null) {
            mScreenTitleTv.setText(title);
            // The icon goes at the start of the text; setScreenSubTitle clears it again so it does
            // not stay on other titles.
            mScreenTitleTv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    private void setScreenSubTitle(SpannableStringBuilder title) {
        if (mScreenTitleTv != null) {
            mScreenTitleTv.setText(title);
            mScreenTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void hideScreenSubTitle() {
        if (mScreenTitleTv != null) {
            mScreenTitleTv.setVisibility(View.GONE);
        }
    }

    private void showScreenSubTitle() {
        if (mScreenTitleTv != null) {
            mScreenTitleTv.setVisibility(View.VISIBLE);
        }
    }

    private boolean isReadingList() {
        return !TextUtils.isEmpty(mReqType) && mReqType.equalsIgnoreCase("/getReadingListForUser");
    }

    private boolean isRecommendedPostingList() {
        return !TextUtils.isEmpty(mReqType) && mReqType.equalsIgnoreCase("/getPostsRecommendedForUser");
    }

    public void clearStartIndex() {
        mStartIndex = 0;
    }

    /**
     * Builds "Posts in " plus the tag, both red, with the tag bold. "Posts in " is 9 characters,
     * so the first span covers 0 to 9, and a tag such as "java" spans 9 to 13. The builder is kept
     * for onViewCreated.
     */
    private void showTagSubtitle() {
        showScreenSubTitle();
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append("Posts in ");
        int start = 0;
        int end = builder.length();
        builder.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(mSubTitle);
        start = end;
        end = builder.length();
        builder.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(
                new StyleSpan(Typeface.BOLD),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mSubTitleBuilder = builder;
        setScreenSubTitle(mSubTitleBuilder);
    }

    private void showRecommendedSubtitle() {
        // Styled on non-mobile layouts only; mobile layouts hide the screen subtitle.
        if (!isMobile()) {
            showScreenSubTitle();
            SpannableStringBuilder builder = new SpannableStringBuilder("Recommended Posts");

            int start = 0;
            int end = builder.length();
            builder.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.red)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSubTitleBuilder = builder;
            setScreenSubTitle(mSubTitleBuilder);
        } else {
            hideScreenSubTitle();
        }
    }

    private void showReadingListSubtitle() {
        // Mobile layouts show the reading list in the action bar. Other layouts store a non-null
        // builder, which onViewCreated checks before restoring the subtitle, and show the
        // my_reading_list text with its icon.
        if (isMobile()) {
            mTitle = getResources().getString(R.string.reading_list);
            mSubTitle = "";
            setActionBarTitle(mTitle, mSubTitle);
        } else {
            mSubTitleBuilder = new SpannableStringBuilder(getResources().getString(R.string.reading_list));
            showScreenSubTitle();
            setScreenSubTitleAndIcon(getResources().getString(R.string.my_reading_list), R.drawable.ic_readinglist);
        }
    }

}
