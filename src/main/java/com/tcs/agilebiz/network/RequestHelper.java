package com.tcs.agilebiz.network;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.tcs.agilebiz.AgileBizApplication;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.pojo.AddOrRemovePostInReadingList;
import com.tcs.agilebiz.pojo.Comments;
import com.tcs.agilebiz.pojo.EditProfile;
import com.tcs.agilebiz.pojo.ForgotPassword;
import com.tcs.agilebiz.pojo.Login;
import com.tcs.agilebiz.pojo.Logout;
import com.tcs.agilebiz.pojo.PostDetails;
import com.tcs.agilebiz.pojo.Register;
import com.tcs.agilebiz.pojo.ResetPassword;
import com.tcs.agilebiz.pojo.TotalAuthors;
import com.tcs.agilebiz.pojo.TotalCategories;
import com.tcs.agilebiz.pojo.TotalComments;
import com.tcs.agilebiz.pojo.TotalPosts;
import com.tcs.agilebiz.pojo.TotalRelatedPost;
import com.tcs.agilebiz.pojo.TotalTags;
import com.tcs.agilebiz.pojo.TotalTweets;
import com.tcs.agilebiz.pojo.TweeterFriends;
import com.tcs.agilebiz.pojo.TweetsFavorited;
import com.tcs.agilebiz.pojo.TwitterAuthToken;
import com.tcs.agilebiz.pojo.UpdateDeviceToken;
import com.tcs.agilebiz.pojo.UserProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Class to make network requests
 */
public class RequestHelper {
    /**
     * Used to open assets, check connectivity, and build every DBAsyncTask and CustomJsonRequest.
     */
    private Context mContext;
    /**
     * Post id from the last getRelatedPosts call. It stays set afterwards, and
     * createCustomJsonRequestObject attaches it to any later request whose table name is
     * "/getRelatedPosts".
     */
    private String dbParamForRelPosts;
    private CustomJsonRequest mJsonObjectRequest;

    /**
     * Application context cast to AgileBizApplication. Its isMobile() decides whether cancellation
     * is unconditional or driven by prevRequests.
     */
    private AgileBizApplication application;
    /**
     * Holds tags, not single requests, that a foreground request has queued. A tag is added when a
     * request is queued and removed when any response or error for that tag arrives, so one
     * finished request clears the tag even while others under it still run.
     */
    private HashSet<String> prevRequests = new HashSet<>();
    /**
     * Suffix that keeps database-read timestamp keys apart from network timestamp keys in the same
     * preference store. For example, "/getAllPosts10" is the network key for offset 10 and
     * "/getAllPosts10AgileBizDB" is its database key.
     */
    private String dbPrefix = "AgileBizDB";


    /**
     * The context's application object must be an AgileBizApplication, or the cast throws
     * ClassCastException here.
     */
    public RequestHelper(Context context) {
        mContext = context;
        application = (AgileBizApplication) mContext.getApplicationContext();
    }

    /**
     * Reads a bundled JSON asset synchronously on the calling thread and passes the whole text to
     * the listener as a String. onRequestStart comes first, then onResponse, or onRequestFail with
     * the IOException message if opening or reading fails.
     */
    public void loadJsonFromAsset(String jsonFile, ResponseListener responseListener) {

        try {
            responseListener.onRequestStart();
            InputStream is = mContext.getAssets().open(jsonFile);

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The bytes are decoded as UTF-8 into the String the listener receives.
            String json = new String(buffer, "UTF-8");
            responseListener.onResponse(json);

        } catch (IOException e) {
            responseListener.onRequestFail(e.getMessage());
        }
    }

    /**
     * Joins the base URL, an optional suffix and a URL-encoded query. For example, the base plus
     * "/getAllPosts" with {offset=" 10 "} gives base/getAllPosts?offset=10. Null or empty params
     * add nothing after the suffix. Parameter order follows HashMap iteration, which is
     * unspecified.
     */
    private String createRequestUrl(String httpUrl, String suffixUrl, HashMap<String, String> params) {
        StringBuilder requestUrl = new StringBuilder(httpUrl);
        if (suffixUrl != null) requestUrl.append(suffixUrl);

        if (params != null && !params.isEmpty()) {
            // A URL that already holds a query (the comment count's) goes on after its "&".
            if (requestUrl.indexOf("?") < 0) requestUrl.append("?");

            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = iterator.next();
                // Only values are trimmed and encoded; keys are appended as they are.
                requestUrl.append(pair.getKey()).append("=")
                        .append(encodeString(pair.getValue().toString().trim())).append("&");
            }
            // Drops the "&" left after the last pair. This runs only in the non-empty branch, so
            // at least one pair has been appended.
            requestUrl.setLength(requestUrl.length() - 1);
        }

        Logger.debug("URL:" + requestUrl.toString());

        return requestUrl.toString();
    }


    /**
     * URL-encodes as UTF-8, so a space becomes "+". If encoding throws, the input comes back
     * unchanged. Java always supports UTF-8, so the catch is not reached in practice.
     */
    private String encodeString(String params) {
        try {
            params = URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return params;
    }

    /**
     * Passes the tag straight to VolleyHelper. The tags this class queues under are "0", "1", "2"
     * and "AgileBiz", and some requests have a null tag.
     */
    public void cancelPendingRequests(String tag) {
        VolleyHelper.cancelPendingRequests(tag);
    }


    /**
     * Runs before a non-post lookup. On mobile it always cancels the "0" post requests. Otherwise
     * it cancels "1" only when prevRequests records it, and removes that record first. It never
     * cancels "2" or "AgileBiz".
     */
    private void cancelPendingRequestsForOtherRequests() {
        if (application.isMobile()) {
            cancelPendingRequests("0");
        } else {
            if (prevRequests.contains("1")) {
                prevRequests.remove("1");
                cancelPendingRequests("1");
            }
        }
    }

    /**
     * Runs before a post-list request. On mobile it cancels both "0" and "1" unconditionally.
     * Otherwise it cancels only "0", and only when prevRequests holds it, so a non-mobile device
     * keeps "1" lookups running alongside a new post list.
     */
    private void cancelPendingRequestsForPostRequests() {
        if (application.isMobile()) {
            cancelPendingRequests("0");
            cancelPendingRequests("1");
        } else {
            if (prevRequests.contains("0")) {
                prevRequests.remove("0");
                cancelPendingRequests("0");
            }
        }
    }

    /**
     * Central dispatch. Offline, nothing is queued and a failure is delivered later. Online, it
     * builds a CustomJsonRequest that parses into responseClazz and queues it under hashKey. On
     * success it forgets the tag, records the timestamp and forwards the response. On error it
     * forgets the tag and calls HandleError 200 ms later. A null hashKey skips prevRequests
     * tracking, and a null timeStampKey skips throttling.
     */
    private void createCustomJsonRequestObject(final int method, String url, final String tableName, final String timeStampKey, final String hashKey, final boolean backgroundUpdate, final Map<String, String> headers, final ResponseListener listener, final Class responseClazz) {

        if (CheckNetworkUtil.isNetAvailable(mContext)) {
            CustomJsonRequest jsonRequestObj = new CustomJsonRequest(mContext, method, url, tableName,
                    new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object response) {
                            // The tag is removed before the listener runs, so a request the
                            // listener starts sees prevRequests without it.
                            if (!TextUtils.isEmpty(hashKey))
                                prevRequests.remove(hashKey);
                            // The timestamp is stored before the listener sees the response, so a
                            // repeat call made from inside onResponse is already throttled.
                            storeRequestTimeStamp(response, timeStampKey);
                            listener.onResponse(response);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {

                    if (!TextUtils.isEmpty(hashKey))
                        prevRequests.remove(hashKey);
                    // HandleError re-checks connectivity when it runs, 200 ms later. A connection
                    // lost during that delay is reported as a connection problem whatever the
                    // error type.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HandleError(error, listener);
                        }
                    }, 200);

                }
            }, responseClazz) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Non-empty caller headers replace the defaults entirely. Null or empty
                    // headers keep whatever the superclass provides.
                    return headers != null && !headers.isEmpty() ? headers : super.getHeaders();
                }
            };

            // Only "/getRelatedPosts" requests carry the stored post id, and only after
            // getRelatedPosts has set one.
            if (tableName != null && tableName.equals("/getRelatedPosts") && !TextUtils.isEmpty(dbParamForRelPosts)) {
                jsonRequestObj.setDBParam(dbParamForRelPosts);
            }
            // Background and untagged requests stay out of prevRequests, so the non-mobile cancel
            // helpers skip them.
            if (!backgroundUpdate && !TextUtils.isEmpty(hashKey))
                prevRequests.add(hashKey);
            VolleyHelper.addToRequestQueue(jsonRequestObj, hashKey);
        } else {
            // new Handler() needs a Looper on the calling thread. The failure arrives 200 ms later
            // rather than inside this call, so it always follows the caller's onRequestStart.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFail("Please check your internet connection");
                }
            }, 200);
        }
    }


    /**
     * Loads posts for a date range: stored rows first, then the network unless the same key fired
     * in the last five minutes. For example, fromDate "a", toDate "b" and offset "20" give the key
     * "/getPostInDateab20", and a missing param adds "null". When throttled, onResponse(null)
     * tells the listener no network result is coming.
     */
    public void getPostInDate(HashMap<String, String> params, boolean backgroundUpdate, ResponseListener listener) {
        // As in getReadingList, a background update leaves the screen's own requests running.
        if (!backgroundUpdate)
            cancelPendingRequestsForPostRequests();
        String reqKey = "/getPostInDate" + params.get("fromDate") + params.get("toDate") + params.get("offset");
        // On non-mobile devices the DB task gets a timestamp key, unless a database read for the
        // same key happened under two seconds ago. Otherwise, and always on mobile, it gets null.
        if (!application.isMobile() && !hasDbResponseFetchedInDefinedTime(reqKey + dbPrefix)) {
            HandleDatabaseResult("/getPostInDate", reqKey + dbPrefix, params, listener);
        } else {
            HandleDatabaseResult("/getPostInDate", null, params, listener);
        }
        if (!hasRequestFiredInDefinedTime(reqKey)) {
            listener.onRequestStart();
            String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getPostInDate", params);
            // Background calls use tag "2", which neither cancel helper touches and which never
            // enters prevRequests.
            createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getPostInDate", reqKey, backgroundUpdate ? "2" : "0", backgroundUpdate, null, listener, TotalPosts.class);
        } else {
            listener.onResponse(null);
        }
    }

    /**
     * Tag totals. onRequestStart runs before the database read. When throttled, the listener gets
     * onResponse(false). The key "/getTagsCount" is fixed, so one five-minute window covers every
     * caller.
     */
    public void getTagsCount(boolean backgroundUpdate, ResponseListener listener) {
        if (!backgroundUpdate)
            cancelPendingRequestsForOtherRequests();

        listener.onRequestStart();
        HandleDatabaseResult("/getTagsCount", null, null, listener);
        if (!hasRequestFiredInDefinedTime("/getTagsCount")) {
            String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getTagsCount", null);
            createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getTagsCount", "/getTagsCount", backgroundUpdate ? "2" : "1", backgroundUpdate, null, listener, TotalTags.class);
        } else {
            listener.onResponse(false);
        }

    }

    /**
     * Works like getTagsCount, but the foreground tag is "AgileBiz". cancelPendingRequests() can
     * cancel it, but cancelPendingRequestsForOtherRequests cannot.
     */
    public void getCategoriesCount(boolean backgroundUpdate, ResponseListener listener) {
        if (!backgroundUpdate)
            cancelPendingRequestsForOtherRequests();
        listener.onRequestStart();
        HandleDatabaseResult("/getCategoriesCount", null, null, listener);
        if (!hasRequestFiredInDefinedTime("/getCategoriesCount")) {
            String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getCategoriesCount", null);
            createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getCategoriesCount", "/getCategoriesCount", backgroundUpdate ? "2" : "AgileBiz", backgroundUpdate, null, listener, TotalCategories.class);
        } else {
            listener.onResponse(false);
        }
    }

    /**
     * Always treated as foreground. The key combines category and offset. When throttled, the
     * listener gets only the database task's result, with no onRequestStart from this method.
     */
    public void getPostsWithCategory(HashMap<String, String> params, ResponseListener listener) {
        cancelPendingRequestsForPostRequests();
        String reqKey = "/getPostsWithCategory" + params.get("category") + params.get("offset");
        if (!application.isMobile() && !hasDbResponseFetchedInDefinedTime(reqKey + dbPrefix)) {
            HandleDatabaseResult("/getPostsWithCategory", reqKey + dbPrefix, params, listener);
        } else {
            HandleDatabaseResult("/getPostsWithCategory", null, params, listener);
        }

        if (!hasRequestFiredInDefinedTime(reqKey)) {
            listener.onRequestStart();
            String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getPostsWithCategory", params);
            createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getPostsWithCategory", reqKey, "0", false, null, listener, TotalPosts.class);
        }

    }

    /**
     * Builds the key from tag and offset under the same "/getPostWithTag" string used for the
     * table name and URL suffix. When throttled, only the database result reaches the listener.
     */
    public void getPostsWithTag(HashMap<String, String> params, ResponseListener listener) {
        cancelPendingRequestsForPostRequests();
        String reqKey = "/getPostWithTag" + params.get("tag") + params.get("offset");
        if (!application.isMobile() && !hasDbResponseFetchedInDefinedTime(reqKey + dbPrefix)) {
            HandleDatabaseResult("/getPostWithTag", reqKey + dbPrefix, params, listener);
        } else {
            HandleDatabaseResult("/getPostWithTag", null, params, listener);
        }
        if (!hasRequestFiredInDefinedTime(reqKey)) {
            listener.onRequestStart();
            String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getPostWithTag", params);
            createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getPostWithTag", reqKey, "0", false, null, listener, TotalPosts.class);
        }

    }

    /**
     * Always goes to the network with no freshness check, though a timestamp is still stored under
     * "/getPostDetails" plus postId. On non-mobile devices it clears every prevRequests record,
     * then cancels "0" and "1" on every device. The database task starts before onRequestStart
     * here.
     */
    public void getPostDetails(HashMap<String, String> params, ResponseListener listener) {

        if (!application.isMobile()) {
            prevRequests.clear();
        }
        cancelPendingRequests("0");
        cancelPendingRequests("1");
        HandleDatabaseResult("/getPostDetails", null, params, listener);

        String reqKey = "/getPostDetails" + params.get("postId");
        listener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getPostDetails", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getPostDetails", reqKey, "0", false, null, listener, PostDetails.class);

    }

    /**
     * Foreground-only author list with tag "1". The fixed key means one fetch per five minutes
     * across all callers. When throttled, no network callback follows.
     */
    public void getAuthors(ResponseListener listener) {
        cancelPendingRequestsForOtherRequests();
        listener.onRequestStart();
        HandleDatabaseResult("/getAuthors", null, null, listener);
        if (!hasRequestFiredInDefinedTime("/getAuthors")) {
            String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getAuthors", null);
            createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getAuthors", "/getAuthors", "1", false, null, listener, TotalAuthors.class);
        }
    }

    /**
     * Related posts for one post, paged by offset. Throttled per postId and offset pair.
     */
    public void getRelatedPosts(HashMap<String, String> params, ResponseListener listener) {
        cancelPendingRequestsForOtherRequests();
        HandleDatabaseResult("/getRelatedPosts", null, params, listener);
        String reqKey = "/getRelatedPosts" + params.get("postId") + params.get("offset");
        if (!hasRequestFiredInDefinedTime(reqKey)) {
            listener.onRequestStart();
            String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getRelatedPosts", params);
            // Set before the request is built, because createCustomJsonRequestObject reads this
            // field when it attaches the database parameter.
            dbParamForRelPosts = params.get("postId");
            createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getRelatedPosts", reqKey, "0", false, null, listener, TotalRelatedPost.class);
        }

    }


    /**
     * Reads the database on every call with no timestamp key, and goes to the network unless the
     * author and offset key fired in the last five minutes.
     */
    public void getPostsByAuthor(HashMap<String, String> params, ResponseListener listener) {
        cancelPendingRequestsForPostRequests();
        HandleDatabaseResult("/getPostsByAuthor", null, params, listener);
        String reqKey = "/getPostsByAuthor" + params.get("authorId") + params.get("offset");
        if (!hasRequestFiredInDefinedTime(reqKey)) {
            listener.onRequestStart();
            String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getPostsByAuthor", params);
            createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getPostsByAuthor", reqKey, "0", false, null, listener, TotalPosts.class);
        }

    }


    /**
     * Each page throttles on its own. Offsets 0 and 10 give the keys "/getAllPosts0" and
     * "/getAllPosts10".
     */
    public void getAllPosts(HashMap<String, String> params, ResponseListener listener) {
        cancelPendingRequestsForPostRequests();
        String reqKey = "/getAllPosts" + params.get("offset");
        if (!application.isMobile() && !hasDbResponseFetchedInDefinedTime(reqKey + dbPrefix)) {
            HandleDatabaseResult("/getAllPosts", reqKey + dbPrefix, params, listener);
        } else {
            HandleDatabaseResult("/getAllPosts", null, params, listener);
        }
        if (!hasRequestFiredInDefinedTime(reqKey)) {
            listener.onRequestStart();
            String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getAllPosts", params);
            createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getAllPosts", reqKey, "0", false, null, listener, TotalPosts.class);
        }
    }

    /**
     * POST to the token endpoint, with params in the query string and the caller's headers. There
     * is no table name and no timestamp key, so nothing is stored and the call is never throttled.
     */
    public void getAccessTokenForTwitter(HashMap<String, String> params, Map<String, String> headers, ResponseListener listener) {
        cancelPendingRequestsForOtherRequests();
        String url = "https://api.twitter.com/oauth2/token";
        String finalUrl = createRequestUrl(url, null, params);
        listener.onRequestStart();
        createCustomJsonRequestObject(Request.Method.POST, finalUrl, null, null, "1", false, headers, listener, TwitterAuthToken.class);

    }

    public void getTweetsForHandle(HashMap<String, String> params, Map<String, String> headers, ResponseListener listener) {
        cancelPendingRequestsForOtherRequests();
        String finalUrl = createRequestUrl("https://api.twitter.com/1.1/search/tweets.json", null, params);
        // Appended raw after encoding, so it extends whichever parameter value the HashMap
        // iteration put last.
        finalUrl += "-filter:retweets";
        listener.onRequestStart();
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "1", false, headers, listener, TotalTweets.class);
    }


    /**
     * Friend ids use tag "AgileBiz", unlike the other tweet calls, which use "1".
     */
    public void getFriends(HashMap<String, String> params, Map<String, String> headers, ResponseListener listener) {
        cancelPendingRequestsForOtherRequests();
        String finalUrl = createRequestUrl("https://api.twitter.com/1.1/friends/ids.json", null, params);
        listener.onRequestStart();
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, headers, listener, TweeterFriends.class);

    }

    public void getFavorites(HashMap<String, String> params, Map<String, String> headers, ResponseListener listener) {
        cancelPendingRequestsForOtherRequests();
        String finalUrl = createRequestUrl("https://api.twitter.com/1.1/favorites/list.json", null, params);
        listener.onRequestStart();
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "1", false, headers, listener, TweetsFavorited.class);

    }

    /**
     * Keyword search. The database read always runs, and the network is throttled per keyword and
     * offset.
     */
    public void getPostsByKeyword(HashMap<String, String> params, ResponseListener listener) {
        cancelPendingRequestsForPostRequests();
        HandleDatabaseResult("/getPostsByKeyword", null, params, listener);
        String reqKey = "/getPostsByKeyword" + params.get("keyword") + params.get("offset");
        if (!hasRequestFiredInDefinedTime(reqKey)) {
            listener.onRequestStart();
            String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getPostsByKeyword", params);
            createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getPostsByKeyword", reqKey, "0", false, null, listener, TotalPosts.class);
        }
    }

    /**
     * Never throttled here. A timestamp is stored under "/getPostsRecommendedForUser" plus userId,
     * but this method never checks it.
     */
    public void getRecommendedPosts(HashMap<String, String> params, ResponseListener responseListener) {
        cancelPendingRequestsForPostRequests();
        HandleDatabaseResult("/getPostsRecommendedForUser", null, params, responseListener);
        String reqKey = "/getPostsRecommendedForUser" + params.get("userId");

        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getPostsRecommendedForUser", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getPostsRecommendedForUser", reqKey, "0", false, null, responseListener, TotalPosts.class);

    }


    /**
     * timeStampKey is null, so the reading list is never throttled and both the database and the
     * network run every time. backgroundUpdate only picks tag "AgileBiz" over "0"; false is passed
     * on, so either tag is recorded in prevRequests.
     */
    public void getReadingList(HashMap<String, String> params, boolean backgroundUpdate, ResponseListener responseListener) {
        if (!backgroundUpdate) {
            cancelPendingRequestsForPostRequests();
        }
        responseListener.onRequestStart();
        HandleDatabaseResult("/getReadingListForUser", null, params, responseListener);
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getReadingListForUser", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getReadingListForUser", null, backgroundUpdate ? "AgileBiz" : "0", false, null, responseListener, TotalPosts.class);

    }

    /**
     * No table name, timestamp or tag, so nothing is cached or throttled. None of this class's
     * cancel calls name a null tag.
     */
    public void addPostToReadingList(HashMap<String, String> params, ResponseListener responseListener) {

        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/addPostToReadingList", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, null, false, null, responseListener, AddOrRemovePostInReadingList.class);

    }

    /**
     * Same shape as addPostToReadingList, with the removal suffix.
     */
    public void removePostFromReadingList(HashMap<String, String> params, ResponseListener responseListener) {

        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/removePostFromReadingList", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, null, false, null, responseListener, AddOrRemovePostInReadingList.class);

    }

    /**
     * Profile update sent as a GET with params in the query. Tag "AgileBiz" lets
     * cancelPendingRequests() cancel it.
     */
    public void editProfileDetails(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/updateProfileDetails", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, null, responseListener, EditProfile.class);
    }

    public void getProfileDetails(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getProfileDetailsForUser", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, null, responseListener, UserProfile.class);
    }

    public void setCommentsForBlog(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/setCommentsForBlog", params);

        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, null, responseListener, Comments.class);

    }

    /**
     * Sign-in request parsed into Login, with no timestamp key, so it is never throttled.
     */
    public void getSignInStatus(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/authentication/", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, "/getPostsRecommendedForUser", null, "AgileBiz", false, null, responseListener, Login.class);

    }

    public void getSignOutStatus(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/logout", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, null, responseListener, Logout.class);

    }

    /**
     * Registration sent as a GET with the params in the query string, parsed into Register.
     */
    public void registerUser(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/register/", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, null, responseListener, Register.class);
    }

    public void forgotPassword(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/forgotPassword/", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, null, responseListener, ForgotPassword.class);
    }

    public void resetPassword(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/updatePasswordForUser", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, null, responseListener, ResetPassword.class);
    }

    public void getPostComments(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/getPostComments", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, null, responseListener, TotalComments.class);
    }

    public void getCommentsCount(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        // The base already holds a "?" and ends with "&", so createRequestUrl appends params
        // directly. With null params the URL keeps its trailing "&".
        String finalUrl = createRequestUrl("http://api.agilebiz.example/disqus/getcommentcount.php?shortname=agilebusiness&", null, params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, null, responseListener, Comments.class);
    }

    public void updateDeviceToken(HashMap<String, String> params, ResponseListener responseListener) {
        responseListener.onRequestStart();
        String finalUrl = createRequestUrl("http://api.agilebiz.example/blogs/agile-business/api/custom_posts", "/updateDeviceToken", params);
        createCustomJsonRequestObject(Request.Method.GET, finalUrl, null, null, "AgileBiz", false, null, responseListener, UpdateDeviceToken.class);
    }

    /**
     * Cancels everything queued under "AgileBiz": foreground category counts, friend ids,
     * background reading lists, and account, profile, comment and device-token calls.
     */
    public void cancelPendingRequests() {
        VolleyHelper.cancelPendingRequests("AgileBiz");
    }


    /**
     * Turns a Volley error into a user-facing message. Connectivity is checked first, and offline
     * always gives the connection message.
     */
    private void HandleError(VolleyError error, ResponseListener responseListener) {

        if (CheckNetworkUtil.isNetAvailable(mContext)) {
            if (error == null) {
                responseListener.onRequestFail("An error occurred. Please try again");
            } else if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                responseListener.onRequestFail("An error occurred. Please try again");
            } else if (error instanceof ServerError) {
                responseListener.onRequestFail("Failed to communicate with the server. Please try again");
            } else if (error instanceof AuthFailureError) {
                responseListener.onRequestFail("Authentication failed. Please try again");
            } else if (error instanceof ParseError) {
                responseListener.onRequestFail("An error occurred during parsing the response. Please try again");
            } else if (error instanceof NoConnectionError) {
                responseListener.onRequestFail("Please check your internet connection");
            } else if (error instanceof TimeoutError) {
                responseListener.onRequestFail("An error occurred. Please try again");
            } else {
                responseListener.onRequestFail("An error occurred. Please try again");
            }
        } else {
            responseListener.onRequestFail("Please check your internet connection");
        }
    }

    /**
     * Creates a new DBAsyncTask on each call, because an AsyncTask instance can execute only once.
     * The listener is the same one the network request reports to.
     */
    private void HandleDatabaseResult(String table, String timeStampKey, HashMap<String, String> dbParams, ResponseListener responseListener) {
        DBAsyncTask task = new DBAsyncTask(mContext, table, timeStampKey, dbParams, responseListener);
        task.execute("");
    }

    /**
     * Database-only read of recommended posts: no network call and no timestamp key.
     */
    public void getRecommendedPostsFromDB(ResponseListener responseListener) {
        DBAsyncTask task = new DBAsyncTask(mContext, "/getPostsRecommendedForUser", null, null, responseListener);
        task.execute("");
    }

    // A request counts as recently fired for five minutes
    private boolean hasRequestFiredInDefinedTime(String requestKey) {
        // A missing key reads as 0, so the difference is far above the window and the request
        // fires. For example, a key stored 100000 ms ago gives 100000 < 300000, which is true, so
        // the network is skipped.
        Long prevFiredTime = SharedPrefUtils.getLongFromPreference(requestKey, 0L);
        Long currentTime = System.currentTimeMillis();
        return currentTime - prevFiredTime < 5 * 60 * 1000;
    }

    /**
     * Two-second window. Stored 1500 ms ago gives true, so the DB task gets null; stored 2500 ms
     * ago gives false, so the key is passed. This class reads these keys but never writes them.
     */
    private boolean hasDbResponseFetchedInDefinedTime(String requestKey) {
        Long prevFiredTime = SharedPrefUtils.getLongFromPreference(requestKey, 0L);

        Long currentTime = System.currentTimeMillis();
        return currentTime - prevFiredTime < 2 * 1000;
    }

    /**
     * Records the success time only for a non-null response and a non-empty key. TotalPosts,
     * PostDetails and TotalRelatedPost record it only when their list is non-empty, so an empty
     * page never blocks a retry for five minutes. Other types always record it.
     */
    private void storeRequestTimeStamp(Object response, String timeStampKey) {
        if (response != null && !TextUtils.isEmpty(timeStampKey)) {
            int size = 0;
            if (response instanceof TotalPosts) {
                try {
                    // If getPostsList returns null or throws, the exception is swallowed, size
                    // stays 0 and no timestamp is written.
                    size = ((TotalPosts) response).getPostsList().size();
                } catch (Exception e) {

                }
                if (size > 0) {
                    SharedPrefUtils.putToPreference(timeStampKey, System.currentTimeMillis());
                }

            } else if (response instanceof PostDetails) {
                try {
                    size = ((PostDetails) response).getPostsList().size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (size > 0) {
                    SharedPrefUtils.putToPreference(timeStampKey, System.currentTimeMillis());
                }
            } else if (response instanceof TotalRelatedPost) {
                try {
                    size = ((TotalRelatedPost) response).getPostsList().size();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (size > 0) {
                    SharedPrefUtils.putToPreference(timeStampKey, System.currentTimeMillis());
                }
            } else {
                SharedPrefUtils.putToPreference(timeStampKey, System.currentTimeMillis());
            }

        }
    }
}
