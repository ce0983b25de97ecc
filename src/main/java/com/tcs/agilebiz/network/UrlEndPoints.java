/*
 * Names of query parameters and the separator characters used to build URL query strings, for
 * example URL_CHAR_QUESTION + URL_COUNT + URL_CHAR_EQUALS + "10" + URL_CHAR_AMPERSAND + URL_OFFSET
 * + URL_CHAR_EQUALS + "0" gives "?count=10&offset=0". Values are plain text and are not encoded
 * here.
 */
package com.tcs.agilebiz.network;

/**
 * <p>
 * An constants Set with parameters of URLs.
 * </p>
 */
public class UrlEndPoints {
    public static final String URL_COUNT = "count";
    public static final String URL_CURSER = "curser";
    public static final String URL_KEYWORD = "keyword";
    public static final String URL_SCREEN_NAME = "screen_name";
    public static final String URL_RESULT_TYPE = "result_type";
    public static final String URL_Q = "q";
    public static final String URL_INCLUDE_ENTITIES = "include_entities";
    public static final String URL_FROM_DATE = "fromDate";
    public static final String URL_TO_DATE = "toDate";
    public static final String URL_CATEGORY = "category";
    public static final String URL_POST_COUNT = "postcount";
    public static final String URL_AUTHOR_ID = "authorId";
    public static final String URL_POST_ID = "postId";
    public static final String URL_COMMENT_TEXT = "commentText";
    public static final String URL_FIRST_NAME = "firstName";
    public static final String URL_LAST_NAME = "lastName";
    public static final String URL_EMAIL_ID = "emailId";
    public static final String URL_PASSWORD = "password";
    public static final String URL_OLD_TOKEN = "oldToken";
    public static final String URL_NEW_TOKEN = "newToken";
    /**
     * URL_DEVICETOKEN and URL_DEVICE_TOKEN hold the same text, "devicetoken", so either name
     * builds the same parameter.
     */
    public static final String URL_DEVICETOKEN = "devicetoken";
    public static final String URL_CONTENT_INTERESTED = "contentInterested";
    /**
     * URL_USER_NAME and URL_USERNAME both hold "username".
     */
    public static final String URL_USER_NAME = "username";
    public static final String URL_USER_ID = "userId";
    public static final String URL_TAG = "tag";
    public static final String URL_OFFSET = "offset";
    public static final String URL_CHAR_EQUALS = "=";
    public static final String URL_CHAR_AMPERSAND = "&";
    public static final String URL_CHAR_QUESTION = "?";
    public static final String URL_JOB_TITLE = "jobTitle";
    public static final String URL_COMPANY_NAME = "companyName";
    public static final String URL_POST_URL = "url";
    public static final String URL_TITLE = "title";
    public static final String URL_DEVICE_TOKEN = "devicetoken";
    /**
     * Unlike URL_DEVICE_TOKEN this is "deviceToken" with a capital T, and the two are not
     * interchangeable where the server matches names by case.
     */
    public static final String URL_LOGOUT_DEVICE_TOKEN = "deviceToken";
    public static final String URL_USERNAME = "username";
}
