/*
 * Holds the app's fixed strings in one place: broadcast names, date patterns, storage and bundle
 * key names, and the validation, error and status messages shown to the user. Every member is a
 * public static final constant, so the class keeps no state and callers read the fields directly.
 * Whatever matches on a key or name compares the value text, not the field name, so editing a
 * value changes behaviour while renaming a field does not.
 */
package com.tcs.agilebiz.extras;

public class Constants {
    public static final String APP_NAME = "Agile Biz";

    /**
     * Broadcast identifiers; a sender and a receiver only meet if both use exactly the same text.
     */
    public static final String IS_LOG_IN_BROADCAST = "logInBroadCast";
    public static final String ISCOMMENT = "fromWebViewActivity";
    public static final String SETTINGS_UPDATED_BROADCAST = "SettingsUpdatedBroadcast";

    /**
     * Patterns in SimpleDateFormat syntax, as taken by Utils.formatDateFromString.
     * SERVER_DATE_FORMAT matches the year-month-day strings Utils builds for post requests. The
     * display patterns print an abbreviated month name, whose spelling depends on the default
     * locale.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    public static final String DISPLAY_DATE_FORMAT = "MMM dd, yyyy";
    public static final String DISPLAY_DATE_FORMAT_TITLE = "MMM yyyy";


    /**
     * Key strings written in upper case; two fields with equal values would share one stored
     * entry.
     */
    public static final String LOGGED_IN = "LOGGED_IN";
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";

    public static final String USER_ID = "USER_ID";
    /**
     * The field name says user name but the value is EMAIL, so that is the key actually written
     * and read.
     */
    public static final String USER_NAME = "EMAIL";
    public static final String OK = "ok";
    public static final String PASSWORD = "password";
    /**
     * A constant set to true, so any branch guarded by it is always taken until the value is
     * changed here.
     */
    public static final boolean IS_DEBUG = true;
    public static final String READING_LIST = "readingList";
    public static final String SUCCESS = "success";
    public static final String LOG_OUT = "LogOut";
    public static final String LOG_IN = "LogIn";
    /**
     * Shown to the user as it stands after a one-time password is requested, so any wording change
     * is visible directly.
     */
    public static final String LOGIN_ONE_TIME_PASSWORD_MESSAGE = "Email with one time password has been sent to your email address. Please use this.";
    public static final String RESET_MESSAGE = "resetPassword";
    public static final String REMOVE_FROM_READING_LIST = "Remove from reading list";
    public static final String ADD_TO_READING_LIST = "Add to reading list";

    //error messages
    public static final String ERROR_MESSAGE = "An error occurred. Please try again";
    /**
     * These messages differ only by cause: server call, response parsing, connectivity or
     * authentication.
     */
    public static final String ERROR_MESSAGE_SERVER_COMMUNICATION = "Failed to communicate with the server. Please try again";
    public static final String ERROR_MESSAGE_PARSING_FAILED = "An error occurred during parsing the response. Please try again";
    public static final String ERROR_MESSAGE_NO_INTERNET = "Please check your internet connection";
    public static final String ERROR_MESSAGE_AUTH_FAIL = "Authentication failed. Please try again";

    /**
     * Each login message names the exact mix of missing or invalid fields, so a check picks the
     * one matching both inputs.
     */
    public static final String ERROR_LOGIN_NO_EMAIL_ID_NO_PASSWORD = "Please enter user name & password";
    public static final String ERROR_LOGIN_NO_EMAIL_ID = "Please enter user name";
    public static final String ERROR_LOGIN_NO_PASSWORD = "Please enter password";
    public static final String ERROR_LOGIN_INVALID_EMAIL_ID_NO_PASSWORD = "Please enter a valid user name & password";
    public static final String ERROR_LOGIN_INVALID_EMAIL_ID = "Please enter a valid user name";
    public static final String PRESS_AGAIN_TO_EXIT = "Press back again to exit";
    public static final String NO_COMMENT_FIELD = "Comment field cannot be left blank";

    //Sign up error messages
    public static final String SIGN_UP_NO_NAME = "Please enter name";
    public static final String SIGN_UP_NO_EMAIL_ID = "Please enter email Id";
    public static final String SIGN_UP_NO_COMPANY_NAME = "Please enter company name ";
    public static final String SIGN_UP_NO_JOB_TITLE = "Please enter job title";
    public static final String SIGN_UP_NO_PASSWORD = "Please enter password";
    /**
     * These messages state a letters-and-space rule to the user, so their wording must stay in
     * line with whatever check raises them.
     */
    public static final String SIGN_UP_INVALID_NAME = "Name should  contain only letters and space";
    public static final String SIGN_UP_INAVLID_JOB_TITLE = "Job title should contain only letters and space";
    public static final String SIGN_UP_INVALID_COMPANY_NAME = "Company Name should contain only letters and space";
    public static final String SIGN_UP_INVALID_EMAIL_ID = "Please enter a valid email id";
    public static final String SIGN_UP_NO_CONTENT_INTERESTED = "Please select atleast one from Content interested";

    //for phone
    public static final String SIGN_UP_INVALID_PASSWORD = "Password should be minimum of six characters and should contain atleast one number, one uppercase letter and one lowercase letter ";

    //for tablet
    public static final String SIGN_UP_INVALID_PASSWORD_TABLET = "Password should be minimum of six characters and should contain \natleast one number, one uppercase letter and one lowercase \nletter ";

    //success message
    public static final String REGISTER_SUCCESS = "Registered successfully";

    public static final String LOG_IN_OUT = "LoginLogout";

    //settings error messages
    public static final String SETTING_NO_OLD_PASSWORD = "Please enter old password";
    public static final String SETTING_NO_NEW_PASSWORD = "Please enter new password";
    public static final String SETTING_NO_CONFIRM_PASSWORD = "Please enter confirm password";
    public static final String SETTING_UPDATE_SUCCESS = "Updated successfully";
    /**
     * Same text as SIGN_UP_INVALID_PASSWORD: at least six characters, with a digit, an upper-case
     * and a lower-case letter.
     */
    public static final String SETTING_INVALID_PASSWORD = "Password should be minimum of six characters and should contain atleast one number, one uppercase letter and one lowercase letter ";
    public static final String SETTING_MISMATCH_PASSWORDS = "Mismatch in new password and confirm password";
    public static final String SETTING_INVALID_OLD_PASSWORD = "Please enter correct old password";
    /**
     * The tablet variant breaks the same text with embedded newlines at fixed points, so it shows
     * as three lines whatever the view width.
     */
    public static final String SETTING_INVALID_PASSWORD_TABLET = "Password should be minimum of six characters and should contain \natleast one number, one uppercase letter and one lowercase \nletter ";
    public static final String SETTING_NO_CONTENT_INTERESTED = "Please select atleast one from Content interested";
    public static final String SETTING_NO_UPDATION = "No new changes are made";
    public static final String SETTINGS_CONTENT_INTR_MSG = "Select Content Interested to get notification";

    //login messages
    public static final String PLEASE_LOGIN_TO_USE = "Press login to use this feature";
    /**
     * Differs from PLEASE_LOGIN_TO_USE only in its first word, Please instead of Press.
     */
    public static final String LOGIN_MSG = "Please login to use this feature";

    public static final String SHOW_OR_HIDE_UTILITY = "showOrHide";

    public static final String CONTENT_INTERESTED = "content_interested";

    /**
     * Bundle key; the receiving side must look up this exact value text to find the index.
     */
    public static final String KEY_BUNDLE_AUTHORS_INDEX = "indexForAuthorsTagsTweets";

    public static final String POST_ID = "postId";
}
