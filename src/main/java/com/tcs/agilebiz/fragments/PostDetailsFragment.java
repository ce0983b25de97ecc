/*
 * Shows one post by id: the request for its details starts in onCreate, and the views are found in
 * onViewCreated. populatePostDetails runs from both paths and does nothing until the post and the
 * views both exist, so it does not matter which arrives first. It fills the image, the title, the
 * author and date line, and an HTML description that is shortened until expanded. The options menu
 * adds, removes, navigates and shares. Reading-list membership is read from a cache in shared
 * preferences, and the menu item's title records which action a tap will take.
 */
package com.tcs.agilebiz.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.activities.SharePopUpActivity;
import com.tcs.agilebiz.callbacks.OnCommentIconSelectedListener;
import com.tcs.agilebiz.callbacks.OnRelatedPostSelectedListener;
import com.tcs.agilebiz.callbacks.RefreshReadingListListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.ImageUtils;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.AddOrRemovePostInReadingList;
import com.tcs.agilebiz.pojo.Post;
import com.tcs.agilebiz.pojo.PostDetails;
import com.getbase.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * The host activity must implement OnCommentIconSelectedListener and RefreshReadingListListener,
 * checked in onAttach. It must also be a HomeActivity, because onViewCreated casts to it.
 */
public class PostDetailsFragment extends BaseFragment {

    /**
     * Argument key for the post id; onCreate reads it from the arguments bundle, which must
     * therefore be set before the fragment is created.
     */
    public static final String POST_ID = "POST_ID";
    /**
     * Assigned only in onPrepareOptionsMenu; the add and remove callbacks enable and disable it,
     * so the menu must have been prepared before either request starts.
     */
    MenuItem readingList;
    private TextView mPostTitle;
    private RelativeLayout mAuthorDetails;
    private TextView mPostAuthorDate;
    private WebView mPostDescription;
    private NetworkImageView mPostImage;
    private String mPostId;
    private Context mContext;
    private RequestHelper mRequestHelper;
    private Post mPost;
    private OnRelatedPostSelectedListener mRelatedPostSelectedCallback;
    private String mStatus;
    private FloatingActionButton mCommentIcon;
    private OnCommentIconSelectedListener mIconSelectedCallback;
    private String mPostUrl;
    private RefreshReadingListListener mRefreshReadingListListenerCallback;
    private RelativeLayout mProgressBar;
    private String mTitle;
    private TextView mShowMore;
    private TextView mShowLess;
    private RelativeLayout mImageLyt;
    /**
     * The cleaned description HTML, kept so Show more and Show less can reload the full or
     * shortened text without cleaning it again.
     */
    private String postDescription;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreate, which builds the RequestHelper from it; onAttach runs before onCreate
        // in the fragment lifecycle, so it is set by then.
        mContext = activity;

        // Each cast fails at attach time with a message naming the missing interface, rather than
        // later when a callback is first used.
        try {
            mIconSelectedCallback = (OnCommentIconSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCommentIconSelectedListener");
        }


        try {
            mRefreshReadingListListenerCallback = (RefreshReadingListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement RefreshReadingListListener");
        }
    }

    @Override
    protected void initializeViews(View view) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        readingList = menu.findItem(R.id.action_readingList);

        // Set of post ids the user has saved; null means nothing is cached, which is treated the
        // same as the post being absent.
        Set<String> userReadingList = SharedPrefUtils.getCachedReadingList("readingList");

        if (readingList != null) {
            // These two titles also act as state: onOptionsItemSelected compares the title with
            // "Add to reading list" to choose add or remove, so the strings must stay in step.
            if (userReadingList != null && userReadingList.contains(mPostId)) {
                readingList.setIcon(R.drawable.ic_remove_from_reading_list);
                readingList.setTitle("Remove from reading list");
            } else {
                readingList.setIcon(R.drawable.ic_add_to_reading_list);
                readingList.setTitle("Add to reading list");
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not created again on a configuration change, so the details
        // request is not repeated; mPost survives, and onViewCreated refills the new views from
        // it.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mRequestHelper = new RequestHelper(mContext);
        // getArguments() must not be null here, or this line throws a NullPointerException.
        mPostId = getArguments().getString(POST_ID);
        // The request starts before any view exists; populatePostDetails returns early until
        // onViewCreated has found the views.
        getPostDetails(mPostId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setActionBarTitle("", "");
        return inflater.inflate(R.layout.fragment_post_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPostImage = (NetworkImageView) view.findViewById(R.id.ivPostDetails);
        mPostTitle = (TextView) view.findViewById(R.id.tvTitle);
        mPostAuthorDate = (TextView) view.findViewById(R.id.tvNameDate);
        mCommentIcon = (FloatingActionButton) view.findViewById(R.id.fabComment);
        mPostDescription = (WebView) view.findViewById(R.id.wvPostDescription);
        mShowMore = (TextView) view.findViewById(R.id.showMore);
        mShowLess = (TextView) view.findViewById(R.id.showLess);
        mProgressBar = (RelativeLayout) view.findViewById(R.id.rlProgressBar);
        mImageLyt = (RelativeLayout) view.findViewById(R.id.rlImages);
        mAuthorDetails = (RelativeLayout) view.findViewById(R.id.rlTitle);

        // A host that is not a HomeActivity throws ClassCastException here.
        HomeActivity homeActivity = (HomeActivity) mContext;
        if (homeActivity != null) {
            homeActivity.setSearchClicked(false);
        }
        // Covers the case where the post already arrived, as with a retained instance or a fast
        // cached answer; otherwise the response callback fills the views later.
        populatePostDetails();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Requests the post details for the given postId
     *
     * @param postId
     */
    private void getPostDetails(String postId) {
        HashMap<String, String> postIdMap = new HashMap<String, String>();
        postIdMap.put("postId", postId);
        // The helper may answer from its local store, from the network, or both; each path takes
        // the first post and refills the views, so populatePostDetails can run more than once and
        // simply resets the texts and listeners.
        mRequestHelper.getPostDetails(postIdMap, new ResponseListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object response) {
                if (response instanceof PostDetails) {
                    PostDetails postDetails = (PostDetails) response;
                    try {
                        // An empty or missing list throws here and is swallowed; mPost keeps its
                        // earlier value, and populatePostDetails then returns early if that is
                        // still null.
                        mPost = postDetails.getPostsList().get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                populatePostDetails();
            }

            @Override
            public void onResponseFromDB(Object response) {
                if (response instanceof PostDetails) {
                    PostDetails postDetails = (PostDetails) response;
                    mPost = postDetails.getPostsList().get(0);
                }
                populatePostDetails();
            }

            @Override
            public void onRequestFail(Object error) {

            }
        });
    }

    private void populatePostDetails() {
        // Views are not found yet; onViewCreated will call again.
        if (mPostDescription == null) {
            return;
        }
        if (mPost == null) {
            return;
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Gives the image a 3:2 shape at full screen width, for example 1080 px wide gives 1080 *
        // 2 / 3 = 720 px high.
        int height = width * 2 / 3;
        mPostImage.getLayoutParams().width = width;
        mPostImage.getLayoutParams().height = height;

        // With no image URL the image is hidden, and the comment button gets fresh wrap-content
        // params with a 16 px right margin, which replace any layout rules it had.
        if (mPost.getImageUrl() == null || TextUtils.isEmpty(mPost.getImageUrl())) {
            try {
                mPostImage.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 16, 0);
                mCommentIcon.setLayoutParams(params);
                Log.d("errorr", "image errorr");
            } catch (Exception e) {

            }
        } else {
            ImageUtils.loadImage(mPostImage, mPost.getImageUrl());
        }

        mPostTitle.setText(mPost.getTitle());

        // Turns the server's "yyyy-MM-dd" modified date into a short month name, two-digit day and
        // four-digit year for the author line; a date in another form is shown as it came.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(mPost.getModifiedDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outputDateStr = (date != null) ? outputFormat.format(date) : mPost.getModifiedDate();

        String authorName = mPost.getAuthorName();
        // Without an author the line holds only the date, with no leading comma.
        if (authorName != null) {
            mPostAuthorDate.setText(mPost.getAuthorName() + ", " + outputDateStr);
        } else {
            mPostAuthorDate.setText(outputDateStr);
        }


        WebSettings webSettings = mPostDescription.getSettings();
        // Default WebView text size used for the description.
        int fontSize = 14;
        webSettings.setDefaultFontSize(fontSize);
        postDescription = mPost.getDescription();

        if (postDescription != null) {
            // These patterns delete whole anchor and image elements, including link text. Their
            // lazy match stops at the first closing tag, and without DOTALL the dot does not match
            // a line break. They therefore run before newlines become <br />, and an element whose
            // content spans a line break is left in place.
            postDescription = postDescription.replaceAll("(?i)<a.*?</a>", "");
            postDescription = postDescription.replaceAll("(?i)<a.*?/>", "");
            postDescription = postDescription.replaceAll("(?i)<img.*?</img>", "");
            postDescription = postDescription.replaceAll("(?i)<img.*?/>", "");
            // Later calls match literal text, not a pattern, so their order matters. Adding a space
            // before </strong> turns ".</strong>" into ". </strong>", which the next step then
            // collapses. The list-item step must come after <strong> gains its two breaks, so that
            // bold text at the start of a list item keeps no leading blank lines.
            postDescription = postDescription.replaceAll("\r\n|\r|\n|\n\r", "<br />")
                    .replace("</strong>", " </strong>")
                    .replace("<strong>. </strong>", ".")
                    .replace("<strong>", "<strong><br/><br>")
                    .replace("<li><strong><br/><br>", "<li><strong>")
            ;
        }

        // The description starts shortened; the listeners below switch between the two forms.
        displayTrimmedDetailText();

        // Loads the full cleaned HTML and swaps which of the two toggles is visible.
        mShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDetailText(postDescription);
                mShowMore.setVisibility(View.GONE);
                mShowLess.setVisibility(View.VISIBLE);
            }
        });

        mShowLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // displayTrimmedDetailText also resets both toggles, so nothing more is needed
                // here.
                displayTrimmedDetailText();
            }
        });

        // Returning true consumes every touch, so the WebView neither scrolls nor follows taps.
        mPostDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Each load, including those caused by the toggles, ends here, showing the content blocks
        // and hiding the progress overlay.
        mPostDescription.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mImageLyt.setVisibility(View.VISIBLE);
                mAuthorDetails.setVisibility(View.VISIBLE);
                mPostDescription.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }

        });

        // Reads the URL and title at click time and hands them to the host activity.
        mCommentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPostUrl = mPost.getPostUrl();
                mTitle = mPost.getTitle();
                mIconSelectedCallback.onCommentIconSelected(mPostUrl, mTitle);
            }
        });
    }

    /**
     * The cut is made on the HTML text, so it can split a tag or entity. For example, 500
     * characters shows the first 360 plus " ..." with Show more visible, while exactly 360
     * characters shows everything and hides both toggles.
     */
    private void displayTrimmedDetailText() {
        if (postDescription != null) {
            if (postDescription.length() > 360) {
                displayDetailText(postDescription.substring(0, Math.min(postDescription.length(), 360)) + " ...");
                mShowMore.setVisibility(View.VISIBLE);
                mShowLess.setVisibility(View.GONE);
            } else {
                displayDetailText(postDescription);
                mShowMore.setVisibility(View.GONE);
                mShowLess.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The parameter shadows the field of the same name, so this shows whatever text it is given,
     * whether full or shortened.
     */
    private void displayDetailText(String postDescription) {
        // Wraps the fragment in a page with zero body margin and justified text, then loads it as
        // UTF-8 HTML text, not as a data URL, so a '%' or '#' in it is shown as written.
        String loadData = "<html\"><head></head><body style='margin:0;padding:0;'" + "\"><p align=\"justify\">" + postDescription + "</p></body></html>";
        mPostDescription.invalidate();
        mPostDescription.loadDataWithBaseURL(null, loadData, "text/html", "utf-8", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflating here supplies the item that onPrepareOptionsMenu then finds and labels.
        inflater.inflate(R.menu.menu_post_details_fragment, menu);
    }

    /**
     * onRequestStart disables the menu item and shows the overlay; success and failure both undo
     * this, so a second tap cannot start a duplicate request.
     */
    private void addToReadingList() {
        HashMap<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));
        reqParams.put("postId", mPostId);
        mRequestHelper.addPostToReadingList(reqParams, new ResponseListener() {

            @Override
            public void onResponse(Object response) {
                readingList.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                if (response instanceof AddOrRemovePostInReadingList) {
                    AddOrRemovePostInReadingList addOrRemovePostInReadingList = (AddOrRemovePostInReadingList) response;
                    // Only a "success" status changes anything. The cache is updated before
                    // invalidateOptionsMenu so that onPrepareOptionsMenu reads the new state when
                    // it picks the icon and title.
                    if (addOrRemovePostInReadingList.getStatus().equals("success")) {
                        Logger.showShortToast(mContext, "Added to Reading List");
                        SharedPrefUtils.updateReadingList("readingList", mPostId);
                        invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onRequestStart() {
                readingList.setEnabled(false);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponseFromDB(Object response) {

            }

            @Override
            public void onRequestFail(Object error) {
                readingList.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                // The error object's text is shown to the user as it stands.
                Logger.showShortToast(mContext, error.toString());
            }
        });
    }

    /**
     * Refreshes the host's reading list only when the arguments carry isRefresh set to true;
     * without arguments or the flag, nothing happens.
     */
    public void refreshReadingList() {
        if (mRefreshReadingListListenerCallback != null && getArguments() != null && getArguments().getBoolean("isRefresh", false)) {
            mRefreshReadingListListenerCallback.refreshReadingList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The four cases below count as handled whatever they do; any other item goes to the
        // superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_readingList:
                if (isLoggedIn()) {
                    // The title set in onPrepareOptionsMenu decides which request is sent.
                    if (item.getTitle().toString().equals("Add to reading list")) {
                        addToReadingList();
                    } else {
                        removeFromReadingList();
                    }
                } else {
                    Logger.showShortToast(mContext, "Please Login to use this feature. ");
                }
                break;
            case R.id.action_relatedPost:
                Bundle bundle = new Bundle();
                // Related posts take the id under RelatedPostsFragment.POST_ID, while comments
                // take it under the plain key "postId".
                bundle.putString(RelatedPostsFragment.POST_ID, mPostId);
                navigateToFragment(RelatedPostsFragment.class, true, bundle);
                break;
            case R.id.action_comments:
                Bundle comments = new Bundle();
                comments.putString("postId", mPostId);
                navigateToFragment(CommentListFragment.class, true, comments);
                break;

            case R.id.action_SharePost:
                // Nothing is shared until the post details have come.
                if (mPost == null)
                    break;
                Intent i = new Intent(mContext, SharePopUpActivity.class);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Title, URL and image URL go to the share screen as extras; the image URL may be
                // null or empty, as populatePostDetails allows.
                i.putExtra("Category_TITLE", mPost.getTitle());
                i.putExtra("Category_POSTURL", mPost.getPostUrl());
                i.putExtra("Category_IMAGEURL", mPost.getImageUrl());
                startActivity(i);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Same request pattern as addToReadingList, with the same cache call on success, but a
     * non-success status shows the server's message instead of staying silent.
     */
    public void removeFromReadingList() {
        HashMap<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));
        reqParams.put("postId", mPostId);
        mRequestHelper.removePostFromReadingList(reqParams, new ResponseListener() {

            @Override
            public void onResponse(Object response) {
                readingList.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                if (response instanceof AddOrRemovePostInReadingList) {
                    AddOrRemovePostInReadingList addOrRemovePostInReadingList = (AddOrRemovePostInReadingList) response;
                    if (addOrRemovePostInReadingList.getStatus().equals("success")) {
                        Logger.showShortToast(mContext, "Removed from ReadingList");
                        SharedPrefUtils.updateReadingList("readingList", mPostId);
                        invalidateOptionsMenu();
                    } else {
                        // The message comes from the server's reply and is shown unchanged.
                        Logger.showShortToast(mContext, addOrRemovePostInReadingList.getMessage());
                    }
                }
            }

            @Override
            public void onResponseFromDB(Object response) {

            }

            @Override
            public void onRequestStart() {
                readingList.setEnabled(false);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestFail(Object error) {
                readingList.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                Logger.showShortToast(mContext, error.toString());
            }
        });
    }
}
