/*
 * Restores a Facebook session from private preferences when it is constructed, and runs a login
 * flow that saves a fresh token back to them. The constructor copies any saved token and expiry
 * onto the Facebook object. login() then either reports success at once, when that session is
 * still valid, or opens authorization and saves the new token and expiry when it completes. Every
 * outcome, including cancellation, goes out only through SessionEvents, which hands each result to
 * its listeners once.
 */
package com.tcs.agilebiz.extras.socialmedia.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.tcs.agilebiz.logging.Logger;

/**
 * Keeps the Facebook object of the app, with the token saved by an earlier login, and logs in.
 */
public class FacebookConnector {

    /**
     * The preference file and keys are shared by the constructor's restore and login's save, so
     * renaming one of them loses the stored session.
     */
    private static final String PREFERENCES = "facebook_session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES = "access_expires";

    private final Facebook mFacebook;
    private final Activity mActivity;
    private final Context mContext;
    private final String[] mPermissions;

    public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
        mFacebook = new Facebook(appId);
        mActivity = activity;
        mContext = context;
        mPermissions = permissions;
        // The expiry is read only when a token exists. A missing expiry then defaults to 0.
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token != null) {
            mFacebook.setAccessToken(token);
            mFacebook.setAccessExpires(prefs.getLong(KEY_EXPIRES, 0));
        }
    }

    /**
     * The Facebook object, with the saved token if there is one.
     */
    public Facebook getFacebook() {
        return mFacebook;
    }

    /**
     * Authorizes the app for the permissions and saves the token; the outcome goes to the
     * SessionEvents listeners.
     */
    public void login() {
        // A still-valid restored session skips the dialog entirely, and listeners hear success
        // without any authorization taking place.
        if (mFacebook.isSessionValid()) {
            SessionEvents.onLoginSuccess();
            return;
        }
        mFacebook.authorize(mActivity, mPermissions, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                // The token and expiry are read back from the Facebook object, not from the
                // bundle. They are committed before listeners are told, so a connector built later
                // in the same context restores them.
                mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putString(KEY_TOKEN, mFacebook.getAccessToken())
                        .putLong(KEY_EXPIRES, mFacebook.getAccessExpires())
                        .commit();
                SessionEvents.onLoginSuccess();
            }

            @Override
            public void onFacebookError(FacebookError error) {
                Logger.debug("Facebook login failed: " + error.getMessage());
                SessionEvents.onLoginError(error.getMessage());
            }

            @Override
            public void onError(DialogError error) {
                Logger.debug("Facebook login failed: " + error.getMessage());
                SessionEvents.onLoginError(error.getMessage());
            }

            @Override
            public void onCancel() {
                // Cancellation reaches listeners as an ordinary failure. Only its fixed message
                // tells it apart from a Facebook or dialog error.
                SessionEvents.onLoginError("Login cancelled");
            }
        });
    }
}
