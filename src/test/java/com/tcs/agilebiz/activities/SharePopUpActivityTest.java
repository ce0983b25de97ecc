/*
 * Tests the share popup's four targets under Robolectric. Each test opens SharePopUpActivity
 * through open, with a title, post URL and image URL in the extras, and taps one icon. It then
 * waits for the toast and for ReplacementServer to record a post holding both the title and the
 * URL. Facebook, Twitter and LinkedIn are tried with a token already stored in their
 * SharedPreferences. Twitter and LinkedIn are also tried without one, where the sign-in page is
 * completed by calling its WebViewClient's shouldOverrideUrlLoading with a callback URL. For
 * Google+ only the started send intent is checked.
 */
package com.tcs.agilebiz.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.plus.PlusShare;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.extras.socialmedia.linkedin.LinkedInUtils;
import com.tcs.agilebiz.extras.socialmedia.linkedin.LinkedinDialog;
import com.tcs.agilebiz.extras.socialmedia.twitter.TwitterLoginActivity;
import com.tcs.agilebiz.extras.socialmedia.twitter.TwitterUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share → Facebook, Google+, Twitter and LinkedIn from the share popup, against the replacement
 * server's social stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePopUpActivityTest {
    /**
     * A post counts as shared only if its text contains this URL, as checked in assertPosted.
     */
    private static final String URL = "https://api.agilebiz.example/blog/scaling-agile-teams";
    private static final String IMAGE_URL = "https://api.agilebiz.example/images/scaling.png";

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    @Test
    public void facebookWithStoredTokenPostsToTheFeed() {
        // The expiry is one day ahead, 86400000 ms = 24 × 60 × 60 × 1000, so the stored token is
        // not expired when the tap reads it.
        prefs("facebook_session").edit().putString("access_token", "fb-token")
                .putLong("access_expires", System.currentTimeMillis() + 86400000L).commit();
        SharePopUpActivity activity = open("Scaling agile teams on Facebook");

        activity.findViewById(R.id.imgFacebook).performClick();

        waitForToast("Shared Successfully");
        assertPosted("facebook", "Scaling agile teams on Facebook");
        // The popup finishes after a successful Facebook share.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googlePlusStartsTheShareIntent() {
        SharePopUpActivity activity = open("Scaling agile teams on Google+");

        activity.findViewById(R.id.imgGooglePlus).performClick();

        // Google+ only starts an activity; getNextStartedActivity takes its intent from the shadow
        // without running it.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Scaling agile teams on Google+", share.getStringExtra(Intent.EXTRA_TEXT));
        // The post URL goes in PlusShare's content URL extra, the title in EXTRA_TEXT.
        assertEquals(URL, share.getStringExtra(PlusShare.EXTRA_CONTENT_URL));
    }

    @Test
    public void twitterWithStoredTokenTweetsTitleAndLink() {
        // A stored Twitter token and secret under oauth_token and oauth_token_secret let the tweet
        // go out without a sign-in.
        prefs("twitter_oauth").edit().putString("oauth_token", "tw-token")
                .putString("oauth_token_secret", "tw-secret").commit();
        SharePopUpActivity activity = open("Scaling agile teams on Twitter");

        activity.findViewById(R.id.imgTwitter).performClick();

        waitForToast("Tweeted successfully");
        assertPosted("twitter", "Scaling agile teams on Twitter");
    }

    @Test
    public void twitterWithoutTokenSignsInThenTweets() {
        SharePopUpActivity activity = open("Scaling agile teams after Twitter sign-in");

        activity.findViewById(R.id.imgTwitter).performClick();

        // Without a token the tap starts TwitterLoginActivity; signInToTwitter completes its page
        // and the tweet follows.
        TwitterLoginActivity loginActivity = signInToTwitter(activity);
        waitForToast("Tweeted successfully");
        assertPosted("twitter", "Scaling agile teams after Twitter sign-in");
        // After the sign-in isConnected reports true for the login activity, which has finished.
        assertTrue(TwitterUtils.isConnected(loginActivity));
        assertTrue(loginActivity.isFinishing());
    }

    @Test
    public void linkedInWithStoredTokenSharesTitleAndLink() {
        // LinkedIn's token and secret live under TOKON_ACCESS and TOKON_SECRET in
        // TOKON_PREFERENCES.
        prefs(LinkedInUtils.TOKON_PREFERENCES).edit().putString("TOKON_ACCESS", "li-token")
                .putString("TOKON_SECRET", "li-secret").commit();
        SharePopUpActivity activity = open("Scaling agile teams on LinkedIn");

        activity.findViewById(R.id.imgLinkedIn).performClick();
        // Checked straight after the tap, before any wait lets the main looper run.
        assertSentOffTheMainThread(activity);

        waitForToast("Shared Successfully");
        assertPosted("linkedin", "Scaling agile teams on LinkedIn");
        // The popup's finish is polled rather than asserted at once.
        TestSupport.waitUntil("the popup closed", activity::isFinishing);
    }

    @Test
    public void linkedInWithoutTokenSignsInThenShares() {
        SharePopUpActivity activity = open("Scaling agile teams after LinkedIn sign-in");

        activity.findViewById(R.id.imgLinkedIn).performClick();

        Dialog dialog = null;
        // Of all dialogs shown, the last LinkedinDialog is kept, so dialogs of other types shown
        // earlier do not matter.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof LinkedinDialog) {
                dialog = shown;
            }
        }
        assertNotNull("LinkedIn sign-in dialog", dialog);
        WebView webView = findWebView(dialog.getWindow().getDecorView());
        // Right after the tap the WebView has loaded nothing, since the request token is still
        // being fetched.
        assertNull("the request token is fetched off the main thread", shadowOf(webView).getLastLoadedUrl());
        TestSupport.waitUntil("LinkedIn's sign-in page", () -> shadowOf(webView).getLastLoadedUrl() != null);
        // The callback carries the token of the page just loaded.
        redirect(webView, LinkedInUtils.OAUTH_CALLBACK_URL);
        // Right after the callback, again nothing has reported back yet.
        assertSentOffTheMainThread(activity);

        waitForToast("Shared Successfully");
        assertPosted("linkedin", "Scaling agile teams after LinkedIn sign-in");
        // The sign-in leaves an access token in TOKON_PREFERENCES.
        assertNotNull(prefs(LinkedInUtils.TOKON_PREFERENCES).getString("TOKON_ACCESS", null));
        TestSupport.waitUntil("the popup closed", activity::isFinishing);
    }

    /**
     * issue 24: the tap (or the sign-in's callback) returns before the LinkedIn calls are done, as
     * they run on their own thread and report back through the main looper, which has not run yet.
     */
    private static void assertSentOffTheMainThread(SharePopUpActivity activity) {
        // Null means no toast at all has been shown in this test so far.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    private static SharePopUpActivity open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePopUpActivity.class)
                .putExtra("Category_TITLE", title)
                .putExtra("Category_POSTURL", URL)
                .putExtra("Category_IMAGEURL", IMAGE_URL);
        // setup runs create, start and resume, so the icons exist and can be clicked.
        return Robolectric.buildActivity(SharePopUpActivity.class, intent).setup().get();
    }

    private static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Opens the Twitter sign-in that the activity started last and agrees on its page. */
    public static TwitterLoginActivity signInToTwitter(Activity from) {
        // Takes the intent of the last activity started from the given one, which must be
        // TwitterLoginActivity.
        Intent login = shadowOf(from).getNextStartedActivity();
        assertEquals(TwitterLoginActivity.class.getName(), login.getComponent().getClassName());
        TwitterLoginActivity loginActivity =
                Robolectric.buildActivity(TwitterLoginActivity.class, login).setup().get();
        WebView webView = findWebView(loginActivity.getWindow().getDecorView());
        // The sign-in page loads asynchronously, so the WebView is polled until it has loaded a
        // URL.
        TestSupport.waitUntil("the Twitter sign-in page",
                () -> shadowOf(webView).getLastLoadedUrl() != null);
        // The callback uses the agilebiz-twitter scheme.
        redirect(webView, "agilebiz-twitter://callback");
        return loginActivity;
    }

    /** Sends the sign-in page's redirect to the callback, with the shown request token. */
    private static void redirect(WebView webView, String callbackUrl) {
        // The token is read from the oauth_token query parameter of the loaded page, so a page
        // ending in ?oauth_token=abc yields callbackUrl?oauth_token=abc&oauth_verifier=4711.
        String token = Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("oauth_token");
        // The client must return true, taking over the callback URL instead of letting the WebView
        // load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                callbackUrl + "?oauth_token=" + token + "&oauth_verifier=4711"));
    }

    public static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast replaced by a later one between polls is
        // missed.
        TestSupport.waitUntil("toast " + text,
                () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the stand-in holds a post with the title and the link. */
    private static void assertPosted(String service, String title) {
        // The post arrives asynchronously, so the list is polled; a match needs both the title and
        // URL in one post.
        TestSupport.waitUntil(service + " post of " + title, () -> {
            List<String> posted = ReplacementServer.posted(service);
            for (String text : posted) {
                if (text.contains(title) && text.contains(URL)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Searches the view tree depth-first and returns the first WebView in child order, or null if
     * there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
