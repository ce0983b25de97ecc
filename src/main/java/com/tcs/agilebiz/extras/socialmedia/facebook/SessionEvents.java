package com.tcs.agilebiz.extras.socialmedia.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the outcome of a Facebook login to the registered listeners, on the main thread.
 */
public class SessionEvents {

    private static final List<AuthListener> mAuthListeners = new ArrayList<AuthListener>();

    /**
     * Listener for the outcome of a Facebook login.
     */
    public static interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    /**
     * Registers a listener for the next login outcome. Each listener hears one outcome only.
     */
    public static void addAuthListener(AuthListener listener) {
        synchronized (mAuthListeners) {
            mAuthListeners.add(listener);
        }
    }

    /**
     * Tells the listeners that the login succeeded.
     */
    static void onLoginSuccess() {
        dispatch(null);
    }

    /**
     * Tells the listeners that the login failed, with the reason.
     */
    static void onLoginError(String error) {
        dispatch(error == null ? "" : error);
    }

    private static void dispatch(final String error) {
        final List<AuthListener> listeners;
        synchronized (mAuthListeners) {
            listeners = new ArrayList<AuthListener>(mAuthListeners);
            mAuthListeners.clear();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AuthListener listener : listeners) {
                    if (error == null) {
                        listener.onAuthSucceed();
                    } else {
                        listener.onAuthFail(error);
                    }
                }
            }
        });
    }
}
