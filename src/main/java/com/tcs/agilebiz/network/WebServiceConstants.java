package com.tcs.agilebiz.network;

/**
 * <p>
 * An constants Set to handle webservice URL parameters.
 * </p>
 */
public class WebServiceConstants {
    /**
     * Upper limit for the socket timeout in milliseconds.
     */
    public static final int SOCKET_TIME_OUT_MS = 90000;
    /**
     * Some paths end in "/" and some do not; anything appended after a trailing slash becomes a
     * path segment, e.g. URL_PATH_SIGN_IN + "x" gives "/authentication/x".
     */
    public static final String URL_PATH_SIGN_IN = "/authentication/";
    public static final String URL_PATH_FORGOT_PASSWORD = "/forgotPassword/";
    public static final String URL_PATH_RESET_PASSWORD = "/updatePasswordForUser";
    /**
     * Differs from URL_PATH_RESET_PASSWORD only by the trailing slash.
     */
    public static final String URL_PATH_RESET_PASSWORD_ = "/updatePasswordForUser/";
    public static final String URL_PATH_SIGN_OUT = "/logout";
    public static final String URL_PATH_REGISTRATION = "/register/";
    public static final String URL_PATH_UPDATE_DEVICE_TOKEN = "/updateDeviceToken";
    public static final String URL_PATH_ADD_TO_READING_LIST = "/addPostToReadingList";
    public static final String URL_PATH_REMOVE_FROM_READING_LIST = "/removePostFromReadingList";
    public static final String URL_PATH_SET_COMMENT = "/setCommentsForBlog";
    public static final String URL_PATH_EDIT_PROFILE = "/updateProfileDetails";
    /**
     * URL for 'Recommended for you' posts.
     */
    public static final String GET_RECOMMENDED_POSTS = "/getPostsRecommendedForUser";
    /**
     * The GET_ paths start with "/" and this base has no trailing slash, so plain concatenation
     * gives one separator: REQUEST_URL + GET_ALL_POSTS ends in "/custom_posts/getAllPosts".
     */
    public static final String REQUEST_URL = "https://blog.example/blogs/agile-business/api/custom_posts";
    public static final String GET_ALL_POSTS = "/getAllPosts";
    public static final String GET_MOST_POPULAR_POSTS = "/getMostPopularPosts";
    public static final String GET_POST_DETAILS = "/getPostDetails";
    public static final String GET_RELATED_POSTS = "/getRelatedPosts";
    public static final String GET_POSTS_BY_KEYWORD = "/getPostsByKeyword";
    public static final String GET_POSTS_BY_AUTHOR = "/getPostsByAuthor";
    public static final String GET_AUTHORS = "/getAuthors";
    /**
     * URL for 'Categories by count' posts API.
     */
    public static final String GET_CATEGORIES_COUNT = "/getCategoriesCount";

    /**
     * URL for 'Post with category' API.
     */
    public static final String GET_POSTS_WITH_CATEGORY = "/getPostsWithCategory";
    public static final String GET_POST_COMMENTS = "/getPostComments";
    public static final String GET_PROFILE_DETAILS = "/getProfileDetailsForUser";
    public static final String GET_READING_LIST = "/getReadingListForUser";

    /**
     * URL for 'Tag by count' posts API.
     */
    public static final String GET_TAGS_COUNT = "/getTagsCount";
    /**
     * URL for 'Post for particular tag' API.
     */
    public static final String GET_POST_WITH_TAG = "/getPostWithTag";
    /**
     * URL for 'Post in Specific date' API.
     */
    public static final String GET_POST_IN_DATE = "/getPostInDate";
    /**
     * Url for Disqus Comments WebView.
     */
    public static final String URL_COMMENT_WEBVIEW = "https://blog.example/commentsdisqus/index.html?shortname=example-shortname&url=";
    /**
     * Url for Disqus comments count.
     */
    public static final String URL_DISQUS_COMMENTS_COUNT = "https://blog.example/commentsdisqus/getcommentcount.php?shortname=example-shortname&";
    /**
     * Volley request tag for canceling.
     */
    public static final String VOLLEY_REQ_TAG = "AgileBiz";
    /**
     * Value for parameter 'postcount'.
     */
    public static final String VAL_POST_COUNT = "100";
    /**
     * Value for database query, denoting the request is from service.
     */
    public static final String REQ_FROM_SERVICE = "2";
    /**
     * Value for database query, denoting the request is for posts.
     */
    public static final String REQ_FOR_POSTS = "0";
    /**
     * Value for database query, denoting the request is for other than posts.
     */
    public static final String REQ_FOR_OTHERS = "1";
}
