package com.tcs.agilebiz.extras.socialmedia.linkedin;

import com.tcs.agilebiz.activities.SharePopUpActivity;

/**
 * The LinkedIn application keys, the preferences that keep the LinkedIn token and the OAuth
 * callback URL.
 */
public class LinkedInUtils {

    public static final String LINKEDIN_CONSUMER_KEY = "YOUR_LINKEDIN_CONSUMER_KEY";
    public static final String LINKEDIN_CONSUMER_SECRET = "YOUR_LINKEDIN_CONSUMER_SECRET";
    public static final String TOKON_PREFERENCES = "linkedin_tokon";
    public static final String OAUTH_CALLBACK_URL = "x-oauthflow-linkedin://"
            + SharePopUpActivity.OAUTH_CALLBACK_HOST;
}
