/*
 * Signs in to Twitter with OAuth inside a WebView, then performs the action it was started for.
 * onCreate builds a twitter4j client and, on a worker thread, asks for a request token with
 * CALLBACK_URL, then loads its authentication page on the UI thread. When the page redirects to
 * CALLBACK_URL, the verifier is exchanged for an access token on a second worker thread. The token
 * and secret are stored, and doPendingAction runs before the activity finishes. A failed request,
 * a missing verifier or the back key all end in cancelLogin, which tells TwitterUtils and
 * finishes.
 */
package com.tcs.agilebiz.extras.socialmedia.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tcs.agilebiz.logging.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in to Twitter with OAuth in a WebView, saves the token in the "twitter_oauth" preferences
 * and then does the action that the extra "type" names (100 to 105, as TwitterUtils sends them).
 */
public class TwitterLoginActivity extends Activity {

    /**
     * The same string is sent as the callback with the request token and checked as the redirect
     * prefix, so the two always agree.
     */
    private static final String CALLBACK_URL = "agilebiz-twitter://callback";

    private Twitter mTwitter;
    /**
     * Set by the worker thread in onCreate. Until then it is null, and a callback arriving in that
     * window cancels the login.
     */
    private RequestToken mRequestToken;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                // Both the verifier and the request token are needed for the exchange. Lacking
                // either, the login is abandoned rather than retried.
                if (verifier == null || mRequestToken == null) {
                    cancelLogin();
                } else {
                    fetchAccessToken(verifier);
                }
                // Returning true stops the WebView from loading the callback scheme.
                return true;
            }
        });

        // The client starts with consumer credentials only. The access token obtained later is
        // stored in preferences, not set on this client.
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        mTwitter = new TwitterFactory(builder.build()).getInstance();
        // Getting the request token is a network call, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(mRequestToken.getAuthenticationURL());
                        }
                    });
                } catch (TwitterException e) {
                    Logger.debug("Twitter request token failed: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelLogin();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Back does not step through the WebView's history. It cancels the whole sign-in.
     */
    @Override
    public void onBackPressed() {
        cancelLogin();
    }

    /**
     * Exchanges the verifier together with the earlier request token for an access token, off the
     * main thread.
     */
    private void fetchAccessToken(final String verifier) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
                    // commit writes synchronously before the UI runnable is posted, so the token
                    // is already saved when doPendingAction runs.
                    getSharedPreferences("twitter_oauth", MODE_PRIVATE).edit()
                            .putString("oauth_token", accessToken.getToken())
                            .putString("oauth_token_secret", accessToken.getTokenSecret())
                            .commit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs before finish, while the activity and its intent extras are
                            // still in use.
                            doPendingAction();
                            finish();
                        }
                    });
                } catch (TwitterException e) {
                    Logger.debug("Twitter access token failed: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelLogin();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Single exit for every failure or cancel path: TwitterUtils is notified first, then the
     * activity closes.
     */
    private void cancelLogin() {
        TwitterUtils.onTwitterLoginCancel();
        finish();
    }

    /**
     * Does the action the login was started for, reporting to TwitterUtils.mTwitterResponse.
     */
    private void doPendingAction() {
        // The wrapper reads TwitterUtils.mTwitterResponse when a result arrives, not when the
        // wrapper is created. A listener set or cleared in between is therefore honoured, and a
        // null one is skipped.
        TwitterUtils.TwitterPostResponse response = new TwitterUtils.TwitterPostResponse() {
            @Override
            public void OnResult(Boolean isSuccess, boolean fireEvent) {
                if (TwitterUtils.mTwitterResponse != null) {
                    TwitterUtils.mTwitterResponse.OnResult(isSuccess, fireEvent);
                }
            }
        };
        // All extras are read up front. Missing ones come back as null or false, and each case
        // uses only the ones it needs.
        String tweetId = getIntent().getStringExtra("tweetId");
        String message = getIntent().getStringExtra("message");
        boolean enabled = getIntent().getBooleanExtra("checkEnableOrNot", false);
        // For example, type 104 with message "Hi" calls postToTwitter with "Hi". A missing type
        // reads as 0 and falls to default, so no action runs and the response listener hears
        // nothing.
        switch (getIntent().getIntExtra("type", 0)) {
            case 100:
                TwitterUtils.reTweetStatus(this, tweetId, response);
                break;
            case 101:
                TwitterUtils.replytoTweet(this, tweetId, message, response);
                break;
            case 102:
                TwitterUtils.markFavoriteTweet(this, enabled, tweetId, response);
                break;
            case 103:
                TwitterUtils.markFollowTweet(this, enabled, tweetId, response);
                break;
            case 104:
                TwitterUtils.postToTwitter(this, message, response);
                break;
            case 105:
                TwitterUtils.directTweet(this, message, response);
                break;
            default:
                break;
        }
    }
}
