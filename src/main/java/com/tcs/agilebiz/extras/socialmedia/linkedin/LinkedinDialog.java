/*
 * Runs LinkedIn's OAuth authorization in a dialog that holds a WebView. onCreate installs a client
 * that watches for the callback URL, then starts a thread that creates the OAuth service and the
 * API client factory and fetches a request token tied to that callback. The authorization page is
 * then loaded through webView.post. When LinkedIn redirects to the callback, the oauth_verifier
 * goes to the listener, or the dialog is cancelled if the URL carries none. The caller's
 * ProgressDialog is dismissed when a page finishes or when the token request fails.
 */
package com.tcs.agilebiz.extras.socialmedia.linkedin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.tcs.agilebiz.logging.Logger;

/**
 * Shows LinkedIn's authorization page for a new request token and hands the verifier of the
 * callback to the OnVerifyListener. The request token is fetched on its own thread, and the page is
 * loaded back on the main thread.
 */
public class LinkedinDialog extends Dialog {

    /**
     * Public statics, so other classes can read them after the dialog closes. Each onCreate
     * replaces all three.
     */
    public static LinkedInApiClientFactory factory;
    public static LinkedInOAuthService oAuthService;
    public static LinkedInRequestToken liToken;

    /**
     * Supplied by the caller. This class only dismisses it.
     */
    private final ProgressDialog mProgressDialog;
    /**
     * May stay null. The callback URL is still consumed, but the verifier is then dropped.
     */
    private OnVerifyListener mVerifyListener;

    /**
     * Receives the oauth_verifier of the callback.
     */
    public interface OnVerifyListener {
        void onVerify(String verifier);
    }

    public LinkedinDialog(Context context, ProgressDialog progressDialog) {
        super(context);
        mProgressDialog = progressDialog;
    }

    /**
     * Sets the listener that gets the verifier.
     */
    public void setVerifierListener(OnVerifyListener listener) {
        mVerifyListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final WebView webView = new WebView(getContext());
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL other than the callback loads normally in the WebView.
                if (!url.startsWith(LinkedInUtils.OAUTH_CALLBACK_URL)) {
                    return false;
                }
                // For a callback ending in "?oauth_verifier=12345", verifier is "12345". A
                // callback without that parameter cancels the dialog.
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    cancel();
                } else if (mVerifyListener != null) {
                    mVerifyListener.onVerify(verifier);
                }
                // Returning true keeps the WebView from trying to load the custom-scheme callback
                // itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every page that finishes, not only the first one.
                mProgressDialog.dismiss();
            }
        });
        // Android forbids network calls on the main thread, so the token request runs here.
        new Thread() {
            public void run() {
                try {
                    oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(
                            LinkedInUtils.LINKEDIN_CONSUMER_KEY, LinkedInUtils.LINKEDIN_CONSUMER_SECRET);
                    factory = LinkedInApiClientFactory.newInstance(
                            LinkedInUtils.LINKEDIN_CONSUMER_KEY, LinkedInUtils.LINKEDIN_CONSUMER_SECRET);
                    liToken = oAuthService.getOAuthRequestToken(LinkedInUtils.OAUTH_CALLBACK_URL);
                    // The WebView must be driven from its own UI thread, hence the post rather
                    // than a direct loadUrl.
                    webView.post(new Runnable() {
                        public void run() {
                            webView.loadUrl(liToken.getAuthorizationUrl());
                        }
                    });
                } catch (Exception e) {
                    // Any exception from creating the service or fetching the token ends here, and
                    // the dialog closes on the UI thread.
                    Logger.debug("LinkedIn request token failed: " + e);
                    webView.post(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                            cancel();
                        }
                    });
                }
            }
        }.start();
    }
}
