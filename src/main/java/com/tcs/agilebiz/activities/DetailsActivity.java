/*
 * Shows one post in full. Its id comes from the launching intent, and two requests fetch the post
 * and its related posts. Each answer, live or cached, fills the header, HTML body, author, tags,
 * date and comment-count views, plus a set of related-post cards. The first post of the details
 * answer is kept in mPost, which gates sharing, the comments screen and late cached answers. The
 * reading-list icon's tag string holds its add-or-remove state, rebuilt from the cached list after
 * each successful server change. A counter on the application object limits how many related-post
 * screens pile up.
 */
package com.tcs.agilebiz.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.tcs.agilebiz.AgileBizApplication;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.callbacks.RefreshReadingListListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.ImageUtils;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.CheckNetworkUtil;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.AddOrRemovePostInReadingList;
import com.tcs.agilebiz.pojo.Comment;
import com.tcs.agilebiz.pojo.Comments;
import com.tcs.agilebiz.pojo.Post;
import com.tcs.agilebiz.pojo.PostDetails;
import com.tcs.agilebiz.pojo.TotalRelatedPost;
import com.tcs.agilebiz.views.CustomTagCloudTextView;
import com.tcs.agilebiz.views.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailsActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the post id as a string; a related-post card uses
     * it to open another copy of this screen.
     */
    public static final String POST_ID = "POST_ID";
    private WebView mWebViewCategoryContent;
    private TextView mBottomAuthor, mTVAuthorName, mTitleAuthor, mTVCategory, mAuthorContent, mTagsContent, mAuthorCreatedDate, mCommentSignIn, tvEmptyView,mTVCommentsCount;
    private LinearLayout mRelatedHolder, llTopHeaderHolder;
    private NetworkImageView mDetailsImage, mAuthorImage;
    private RoundedImageView mAuthorNameImage;
    private String mPostId;
    private ProgressBar mProgressBar;
    private ImageView  mAddToReadingList, ivShare;
    private PostDetails mPostDetails;
    private ArrayList<Post> mPostsDetailsList, mRelatedPostsDetailsList;
    private TotalRelatedPost mRelatedPostDetails;
    private ArrayList<Comment> mCommentList;
    /**
     * First post of the latest details answer; null until an answer with a non-empty list arrives,
     * and the share, comment and cached-answer paths all check it before use.
     */
    private Post mPost;
    private FrameLayout framAboutAuthorHolder;
    private RelativeLayout rlHolderTags, tvRelatedPostHolder;
    private RecyclerView mCommentListView;
    private RequestHelper mRequestHelper;
    private Context mContext;
    private LinearLayout mCommentsListView;
    private AgileBizApplication mApplication;
    private ScrollView mSVWholeView;
    /**
     * Elapsed-realtime time of the last share tap that was acted on, read by the one-second tap
     * guard.
     */
    private long mLastClickTime = 0;
    private RefreshReadingListListener mRefreshReadingListListener;

    public void setmRefreshReadingListListener(RefreshReadingListListener refreshReadingListListener) {
        this.mRefreshReadingListListener = refreshReadingListListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        mContext = this;
        mApplication = (AgileBizApplication) getApplication();

        // When the extra is missing, the screen falls back to a fixed post id instead of failing.
        mPostId = getIntent().getStringExtra(POST_ID);
        if (mPostId == null) {
            mPostId = "2038";
        }

        mSVWholeView = (ScrollView) findViewById(R.id.svWholeView);
        mDetailsImage = (NetworkImageView) findViewById(R.id.imgTopBigImage);
        llTopHeaderHolder = (LinearLayout) findViewById(R.id.llTopHeaderHolder);
        mWebViewCategoryContent = (WebView) findViewById(R.id.webCategoryContent);
        mTVCategory = (TextView) findViewById(R.id.tvCategory);
        mAuthorContent = (TextView) findViewById(R.id.tvAuthorContent);
        mAuthorImage = (NetworkImageView) findViewById(R.id.imgRelatedAuthor);
        mTagsContent = (TextView) findViewById(R.id.tvTagContent);
        mTVCommentsCount=(TextView)findViewById(R.id.tvCommentsCount);
        mRelatedHolder = (LinearLayout) findViewById(R.id.llRelated_holder);
        mTVAuthorName = (TextView) findViewById(R.id.tvAuthorName);
        mBottomAuthor = (TextView) findViewById(R.id.tvBottomAuthor);
        mAuthorCreatedDate = (TextView) findViewById(R.id.tvAuthorCreatedDate);
        mTitleAuthor = (TextView) findViewById(R.id.tvTitle_author);
        mAuthorNameImage = (RoundedImageView) findViewById(R.id.imgTitleAuthorName);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        mAddToReadingList = (ImageView) findViewById(R.id.ivAddReadingList);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner and the loading text stay up until the body HTML finishes rendering or a
        // request reports failure or no data.
        mProgressBar.setVisibility(View.VISIBLE);
        tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
        tvEmptyView.setText("Loading...");
        mCommentSignIn = (TextView) findViewById(R.id.tvCommentSignIn);
        framAboutAuthorHolder = (FrameLayout) findViewById(R.id.framAboutAuthorHolder);
        rlHolderTags = (RelativeLayout) findViewById(R.id.rlHolderTags);
        tvRelatedPostHolder = (RelativeLayout) findViewById(R.id.tvRelatedPostHolder);
        mRelatedPostsDetailsList = new ArrayList<>();
        mRequestHelper = new RequestHelper(this);

        mPostsDetailsList = new ArrayList<>();
        mRelatedPostsDetailsList = new ArrayList<>();

        mPostsDetailsList = new ArrayList<>();
        mRequestHelper = new RequestHelper(this);

        // The icon and its tag must be set before any click is handled, because the click handler
        // reads the tag to choose between add and remove.
        checkPostFromReadingList();

        // The two requests run independently; their callbacks may arrive in either order, and each
        // fills only its own part of the screen.
        getJsonDataFromApiCall(mPostId);
        getRelatedPostsJsonDataFromApiCall(mPostId);

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckNetworkUtil.isNetAvailable(mContext)) {
                    // Taps less than a second after the last accepted one are dropped without
                    // moving the mark: with an accepted tap at 5000 ms, a tap at 5600 is ignored
                    // and one at 6100 goes through.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Sharing waits until the post details have loaded and set mPost.
                    if (mPost != null) {
                        methodForShare();
                    }
                } else {
                    Logger.showShortToast(mContext, "Please check your internet connection");
                }

            }
        });

        mAddToReadingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    // The tag string, set only by checkPostFromReadingList, is the state: the
                    // exact add text sends the add request, and any other tag sends remove.
                    if (v.getTag().toString().equals("Add to reading list"))
                        addToReadingList();
                    else
                        removeFromReadingList();
                } else {
                    Logger.showShortToast(mContext, "Please login to use this feature");
                }
            }
        });

        mCommentSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the details load there is no post URL to open, so taps are ignored.
                if (mPost != null) {
                    callCommentWebViewActivity();
                }
            }
        });
    }


    /**
     * Request code 1 is what onActivityResult matches to refetch the comment count when the
     * comments page returns.
     */
    private void callCommentWebViewActivity() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", mPost.getPostUrl());
        intent.putExtra("title", mPost.getTitle());
        startActivityForResult(intent, 1);
    }

    /**
     * Sends the add request for the stored user and this post. On a success status the local
     * reading-list cache is updated and the icon is redrawn from it; any other status leaves the
     * icon as it was and shows no message. The button is disabled while the request runs, so a
     * second tap cannot send a duplicate.
     */
    private void addToReadingList() {
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));
        reqParams.put("postId", mPostId);
        mRequestHelper.addPostToReadingList(reqParams, new ResponseListener() {
            @Override
            public void onRequestStart() {
                mProgressBar.setVisibility(View.VISIBLE);
                mAddToReadingList.setEnabled(false);
            }

            @Override
            public void onResponse(Object response) {
                mProgressBar.setVisibility(View.GONE);
                mAddToReadingList.setEnabled(true);
                if (response instanceof AddOrRemovePostInReadingList) {
                    AddOrRemovePostInReadingList addOrRemovePostInReadingList = (AddOrRemovePostInReadingList)
                            response;
                    if (addOrRemovePostInReadingList.getStatus().equals("success")) {
                        Logger.showShortToast(mContext, "Added to Reading List");
                        SharedPrefUtils.updateReadingList("readingList", mPostId);
                        checkPostFromReadingList();
                    }
                }
            }

            @Override
            public void onResponseFromDB(Object response) {
                //No Implementation
            }

            @Override
            public void onRequestFail(Object error) {
                mProgressBar.setVisibility(View.GONE);
                mAddToReadingList.setEnabled(true);
                Logger.showShortToast(mContext, error.toString());
            }
        });
    }

    //Used to capitalize only first letter of each word in a string.
    private String capsAllLettersOfWord(String str) {
        // Every run of letters counts as a word, so digits and punctuation split words and markup
        // is rewritten too: "web2app tools" gives "Web2App Tools", "iOS" gives "Ios", and "<font
        // color=" gives "<Font Color=". Letter-only groups hold no dollar sign or backslash, so
        // appendReplacement takes them literally.
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(
                str);
        while (m.find()) {
            m.appendReplacement(sb, m.group(1).toUpperCase()
                    + m.group(2).toLowerCase());
        }
        return m.appendTail(sb).toString();
    }

    /**
     * Fetches the post details for the given id. Request start is ignored here; a failure ends the
     * loading with its message.
     */
    private void getJsonDataFromApiCall(String postId) {
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("postId", postId);
        mRequestHelper.getPostDetails(reqParams, new ResponseListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(Object response) {
                populateData(response);
            }

            @Override
            public void onRequestFail(Object error) {
                // The spinner stops and the message replaces "Loading..."; once a page is drawn,
                // the text stays hidden.
                mProgressBar.setVisibility(View.GONE);
                tvEmptyView.setText(error.toString());
            }

            @Override
            public void onResponseFromDB(Object response) {
                // A cached answer that comes after the live one is dropped.
                if (mPost == null)
                    populateData(response);
            }
        });
    }

    /**
     * Related posts follow the same live-or-cached path as the details but have no cache guard:
     * each later answer rebuilds the cards, and a failure leaves the section empty with no
     * message.
     */
    private void getRelatedPostsJsonDataFromApiCall(String postId) {
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("postId", postId);
        mRequestHelper.getRelatedPosts(reqParams, new ResponseListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(Object response) {
                populateRelatedPostData(response);
            }

            @Override
            public void onRequestFail(Object error) {
            }

            @Override
            public void onResponseFromDB(Object response) {
                populateRelatedPostData(response);
            }
        });
    }

    /**
     * A response of another type keeps the previous details. An empty list leaves mPost as it was,
     * so a post already drawn from the cache is drawn again rather than replaced by the no-data
     * message.
     */
    private void populateData(Object response) {
        if (response instanceof PostDetails) {
            mPostDetails = (PostDetails) response;
        }
        if (mPostDetails != null) {
            mPostsDetailsList = mPostDetails.getPostsList();

            if (!Utils.isListEmpty(mPostsDetailsList)) {
                mPost = mPostsDetailsList.get(0);
            }
            // An answer without a post, with none shown before it, ends the loading with the
            // no-data message.
            if (mPost != null) {
                showAllViews();
            } else {
                mProgressBar.setVisibility(View.GONE);
                tvEmptyView.setText(R.string.no_data_available);
            }
        }
    }

    private void populateRelatedPostData(Object response) {
        if (response instanceof TotalRelatedPost) {
            mRelatedPostDetails = (TotalRelatedPost) response;
        }
        if (mRelatedPostDetails != null) {
            mRelatedPostsDetailsList = mRelatedPostDetails.getPostsList();

            if (!Utils.isListEmpty(mRelatedPostsDetailsList)) {
                showRelatedPost();
            }
        }
    }

    /**
     * Each field is written only when the post supplies it, so a missing value leaves the layout's
     * default in place; the one author image URL fills both the header avatar and the about-author
     * image.
     */
    private void showAllViews() {

        String mImageUrl = mPost.getImageUrl();
        if (mImageUrl != null) {
            ImageUtils.loadImage(mDetailsImage, mImageUrl);
        }

        String mDescription = mPost.getDescription();
        if (mDescription != null) {
            String loadData = loadHtmlContentFromApiCallResponse(mDescription);
            mWebViewCategoryContent.invalidate();
            // Loaded as UTF-8 HTML text, not as a data URL, so non-ASCII text and a '%' or '#' in
            // the description are shown as written.
            mWebViewCategoryContent.loadDataWithBaseURL(null, loadData, "text/html", "utf-8", null);

        }

        String mCategory = mPost.getCategory();
        if (mCategory != null) {
            // The header colour is chosen from the category as received, before upper-casing, and
            // the match ignores case.
            topHeaderHolderBackground(mCategory);
            mTVCategory.setText(mCategory.toUpperCase());

        }

        String mAuthorImageUrl = mPost.getAuthorImageUrl();
        if (mAuthorImageUrl != null) {
            ImageUtils.loadThumbnailImage(mAuthorNameImage, mAuthorImageUrl);
            ImageUtils.loadThumbnailImage(mAuthorImage, mAuthorImageUrl);
        }

        String mAboutAuthor = mPost.getAboutAuthor();
        if (mAboutAuthor != null) {
            mAuthorContent.setText(mAboutAuthor);
        }

        String mTag = mPost.getTags();
        if (mTag != null) {
            mTagsContent.setText(Html.fromHtml(capsAllLettersOfWord(tagReturnWithColor(mTag))), TextView.BufferType
                    .SPANNABLE);

        }
        String mAuthorName = mPost.getAuthorName();
        if (mAuthorName != null) {
            mTVAuthorName.setText(mAuthorName);
            mBottomAuthor.setText(mAuthorName);

        }

        String mCreatedDate = mPost.getCreatedDate();
        if (mCreatedDate != null) {
            // The stored year-month-day text is shown as a month abbreviation, two-digit day and
            // four-digit year.
            mAuthorCreatedDate.setText(Utils.formatDateFromString("yyyy-MM-dd", "MMM dd, yyyy",mCreatedDate));
        }

        String mTitle = mPost.getTitle();
        if (mTitle != null) {
            mTitleAuthor.setText(mTitle);
        }

        // Zero and negative counts both show as "0": for example, -1 gives "0" and 12 gives "12".
        int mCommentsCount = mPost.getCommentsCount();
        if (mCommentsCount > 0){
            mTVCommentsCount.setText(mCommentsCount+"");}
        else {
            mTVCommentsCount.setText("0");
        }


        // The about-author, tags, related, header, count and comment sections stay hidden until
        // the body HTML has rendered; then they all appear at once and the loading indicators go
        // away.
        mWebViewCategoryContent.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                framAboutAuthorHolder.setVisibility(View.VISIBLE);
                rlHolderTags.setVisibility(View.VISIBLE);
                tvRelatedPostHolder.setVisibility(View.VISIBLE);
                llTopHeaderHolder.setVisibility(View.VISIBLE);
                mTVCommentsCount.setVisibility(View.VISIBLE);
                mCommentSignIn.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                tvEmptyView.setVisibility(View.GONE);

            }
        });

        // Without a network, the no-data text is shown centred even when cached content was drawn;
        // a later onPageFinished hides it again.
        if (!CheckNetworkUtil.isNetAvailable(mContext)) {
            mProgressBar.setVisibility(View.GONE);
            tvEmptyView.setText(mContext.getResources().getString(R.string.no_data_available));
            tvEmptyView.setVisibility(View.VISIBLE);
            tvEmptyView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Names are matched ignoring case; any other category, including an empty one, gets the third
     * colour.
     */
    private void topHeaderHolderBackground(String category) {
        if (category.equalsIgnoreCase("digital-re-imagination")) {
            setBackgroundofTopHeader(R.color.categoryheader1);
        } else if (category.equalsIgnoreCase("governance-compliance")) {
            setBackgroundofTopHeader(R.color.categoryheader2);
        } else {
            setBackgroundofTopHeader(R.color.categoryheader3);
        }
    }

    private void setBackgroundofTopHeader(int colorCategory) {
        // The cast requires the header layout's background to be a GradientDrawable. Its fill
        // colour is changed in place, and the category text takes the same colour.
        GradientDrawable lvTopHeaderHolderBG = (GradientDrawable) llTopHeaderHolder.getBackground();
        lvTopHeaderHolderBG.setColor(mContext.getResources().getColor(colorCategory));
        mTVCategory.setTextColor(mContext.getResources().getColor(colorCategory));
    }

    /**
     * Links and images are cut out with non-greedy matches, each running from the opening tag to
     * the nearest closing form. Every line break becomes <br />, with "\r\n" tried first so that
     * pair yields one break. The bold rewrites depend on their order: "<strong>.</strong>" becomes
     * "<strong>. </strong>" and then just ".". Other bold runs get two breaks before them, and the
     * last step removes those breaks where the bold text opens a list item.
     */
    private String loadHtmlContentFromApiCallResponse(String mDescription) {
        String loadData = "<html\"><head></head><body\">" +
                mDescription.replaceAll("(?i)<a.*?</a>", "")
                        .replaceAll("(?i)<a.*?/>", "")
                        .replaceAll("(?i)<img.*?</img>", "")
                        .replaceAll("(?i)<img.*?/>", "")
                        .replaceAll("\r\n|\r|\n|\n\r", "<br />")
                        .replace("</strong>", " </strong>")
                        .replace("<strong>. </strong>", ".")
                        .replace("<strong>", "<strong><br/><br>")
                        .replace("<li><strong><br/><br>", "<li><strong>")
                + "</body></html>";
        return loadData;
    }

    /**
     * Builds one 350 by 200 dp card per related post from row_related_posts_details, showing its
     * image, title, author, date and author avatar. The card's index in the list is kept as its
     * tag so the click handler can find its post.
     */
    public void showRelatedPost() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        if (!Utils.isListEmpty(mRelatedPostsDetailsList)) {
            // Cards of an earlier answer (the cached one) are replaced.
            mRelatedHolder.removeAllViews();
            int reqPostSize = mRelatedPostsDetailsList.size();
            for (int i = 0; i < reqPostSize; i++) {

                View relatedPostView = inflater.inflate(R.layout.row_related_posts_details, null);

                NetworkImageView imgTopBigImage = (NetworkImageView) relatedPostView.findViewById(R.id.imgTopBigImage);
                ImageUtils.loadImage(imgTopBigImage, mRelatedPostsDetailsList.get(i).getImageUrl());
                TextView tvRelatedAuthorTitle = (TextView) relatedPostView.findViewById(R.id.tvRelatedAuthorTitle);
                tvRelatedAuthorTitle.setEllipsize(TextUtils.TruncateAt.END);
                tvRelatedAuthorTitle.setText("" + mRelatedPostsDetailsList.get(i).getTitle());


                TextView tvBottomAuthor = (TextView) relatedPostView.findViewById(R.id.tvBottomAuthor);
                tvBottomAuthor.setText(mRelatedPostsDetailsList.get(i).getAuthorName());

                TextView tvRelatedCreatedDate = (TextView) relatedPostView.findViewById(R.id.tvRelatedCreatedDate);
                // Unlike the main post's date, this one is shown as received, without
                // reformatting.
                tvRelatedCreatedDate.setText(mRelatedPostsDetailsList.get(i).getCreatedDate());

                RoundedImageView imgRelatedAuthor = (RoundedImageView) relatedPostView.findViewById(R.id.imgRelatedAuthor);
                ImageUtils.loadThumbnailImage(imgRelatedAuthor, mRelatedPostsDetailsList.get(i).getAuthorImageUrl());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Utils.dipToPixels(mContext,
                        350.0F), (int) Utils.dipToPixels(mContext, 200.0F));

                relatedPostView.setTag(i);
                relatedPostView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only one related-post hop is kept open. From screen A with the counter
                        // at 0, a tap opens B and sets the counter to 1 while A stays. A tap in B
                        // opens C and finishes B, leaving A then C. Back in C resets the counter
                        // to 0 and returns to A.
                        int counter = mApplication.getRelPostsSelCount();

                        Intent i = new Intent(DetailsActivity.this, DetailsActivity.class);
                        // The index tag set when building the cards picks the tapped card's post,
                        // whose id is sent as a string.
                        i.putExtra(DetailsActivity.POST_ID, "" + mRelatedPostsDetailsList.get((Integer) v.getTag()).getPostId());
                        startActivity(i);
                        if (counter == 0) {
                            counter++;
                            mApplication.setRelPostsSelCount(counter);
                        } else {
                            finish();
                        }

                    }
                });
                mRelatedHolder.addView(relatedPostView, params);

            }
        }
    }

    /**
     * Hands the title, post URL and image URL to the share pop-up under its own extra keys;
     * callers check mPost first, since all three values come from it.
     */
    private void methodForShare() {
        Intent i = new Intent(this, SharePopUpActivity.class);
        i.putExtra("Category_TITLE", mPost.getTitle());
        i.putExtra("Category_POSTURL", mPost.getPostUrl());
        i.putExtra("Category_IMAGEURL", mPost.getImageUrl());
        startActivity(i);
    }

    /**
     * Produces only the opening font tag for the given colour value; tagReturnWithColor appends
     * the tag text and the closing tag.
     */
    private String colorChooser(String color) {
        return "<font color='" + color + "'>";
    }


    /**
     * Splits on commas only, so a space after a comma stays part of the next tag and of its colour
     * lookup key: "Agile, Cloud" yields "Agile" and " Cloud". Each tag becomes coloured font
     * markup followed by a space. If the lookup or append throws, the plain tag is appended with
     * no separator.
     */
    private String tagReturnWithColor(String mTag) {
        String[] separatedTag = mTag.split(",");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < separatedTag.length; i++) {

            try {
                sb = sb.append((colorChooser(CustomTagCloudTextView.mColorTag.get(separatedTag[i])) +
                        separatedTag[i] + "</font> "));

            } catch (Exception e) {
                sb = sb.append(separatedTag[i]);
            }
        }
        return sb.toString();
    }

    private void showProgressBar() {
    }

    private void hideProgressBar() {
    }

    private void handleRequestFail(Object errorObj) {
        if (errorObj != null) {
            Logger.showShortToast(mContext, errorObj.toString());
        }
        hideProgressBar();
    }

    /**
     * Rebuilds the icon and its tag from the cached set; a missing set counts as not listed. The
     * view check keeps the method harmless if it runs before the view is bound.
     */
    private void checkPostFromReadingList() {
        Set<String> userReadingList = SharedPrefUtils.getCachedReadingList("readingList");
        if (mAddToReadingList != null) {
            if (userReadingList != null && userReadingList.contains(mPostId)) {
                mAddToReadingList.setImageResource(R.drawable.ic_remove_from_reading_list);
                mAddToReadingList.setTag("Remove from reading list");
            } else {
                mAddToReadingList.setImageResource(R.drawable.ic_add_to_reading_list);
                mAddToReadingList.setTag("Add to reading list");
            }
        }
    }

    /**
     * Mirrors addToReadingList, except that a non-success status shows the server's message. On
     * success, the same cache update and icon refresh follow, and the button is disabled while the
     * request runs.
     */
    private void removeFromReadingList() {
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));
        reqParams.put("postId", mPostId);
        mRequestHelper.removePostFromReadingList(reqParams, new ResponseListener() {
            @Override
            public void onRequestStart() {
                mProgressBar.setVisibility(View.VISIBLE);
                mAddToReadingList.setEnabled(false);
            }

            @Override
            public void onResponse(Object response) {
                mProgressBar.setVisibility(View.GONE);
                mAddToReadingList.setEnabled(true);
                if (response instanceof AddOrRemovePostInReadingList) {
                    AddOrRemovePostInReadingList addOrRemovePostInReadingList = (AddOrRemovePostInReadingList)
                            response;
                    if (addOrRemovePostInReadingList.getStatus().equals("success")) {
                        Logger.showShortToast(mContext, "Removed from ReadingList");
                        SharedPrefUtils.updateReadingList("readingList", mPostId);
                        checkPostFromReadingList();
                    } else {
                        Logger.showShortToast(mContext, addOrRemovePostInReadingList.getMessage());
                    }
                }
            }

            @Override
            public void onResponseFromDB(Object response) {
                //No Implementation
            }

            @Override
            public void onRequestFail(Object error) {
                mProgressBar.setVisibility(View.GONE);
                mAddToReadingList.setEnabled(true);
                Logger.showShortToast(mContext, error.toString());
            }
        });
    }

    /**
     * When the launching intent asked for a refresh, a local "LoginLogout" broadcast carrying that
     * flag is sent before closing. The related-post counter is put back from 1 to 0, so the screen
     * below can open one related post again.
     */
    @Override
    public void onBackPressed() {
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("isRefresh", false)) {
                Intent intent = new Intent("LoginLogout");
                intent.putExtra("isRefresh", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        int counter = mApplication.getRelPostsSelCount();
        if (counter == 1) {
            counter--;
            mApplication.setRelPostsSelCount(counter);
        }
        finish();
    }

    /**
     * Refetches the comment total for the post URL with backslashes removed, showing the spinner
     * meanwhile. Only a success status updates the view, using the same zero-or-positive rule as
     * showAllViews; a failure shows its message.
     */
    private void getCommentsCount() {
        if (mPost !=null){
        HashMap<String, String> reqParams = new HashMap<>();
        String postUrl=mPost.getPostUrl().replace("\\","");
        reqParams.put("url", postUrl);
        mRequestHelper.getCommentsCount(reqParams, new ResponseListener() {
            @Override
            public void onRequestStart() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Object response) {
                mProgressBar.setVisibility(View.GONE);
                if (response instanceof Comments) {
                    Comments comments = (Comments)
                            response;
                    if (comments.getStatus().equals("success")) {

                        int count=comments.getCommentsCount();
                        if (count > 0){
                            mTVCommentsCount.setText(count+"");}
                        else {
                            mTVCommentsCount.setText("0");
                        }
                    }
                }
            }

            @Override
            public void onResponseFromDB(Object response) {
                //No Implementation
            }

            @Override
            public void onRequestFail(Object error) {
                mProgressBar.setVisibility(View.GONE);
                Logger.showShortToast(mContext, error.toString());
            }
        });
    }
    }

    /**
     * Any return from the comments screen, cancelled or not, triggers a fresh count, since only
     * the request code is checked and never the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1){
            getCommentsCount();
        }
    }
}
