/*
 * Wraps twitter4j actions (posting a status, retweeting, replying, favouriting and following)
 * behind static helpers that take the calling Activity. Each action first looks for an OAuth token
 * in the "twitter_oauth" preferences. Without one, it starts TwitterLoginActivity with an integer
 * "type" extra and the action's arguments. With one, it builds a client from the stored token and
 * secret and makes the twitter4j call on a new background thread, then hands the outcome to
 * TwitterPostResponse.OnResult on the UI thread. All actions but postToTwitter check network
 * availability first, and the overloads with a showConfirmation flag ask the user through a yes/no
 * dialog before running the plain overload.
 */
package com.tcs.agilebiz.extras.socialmedia.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.tcs.agilebiz.callbacks.TwitterResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.network.CheckNetworkUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter Utils class which has Different methods to perform Twitter actions
 * 
 */
public class TwitterUtils {

    private Activity mContext;
    /**
     * Static, so one listener is shared by the whole process; onTwitterLoginCancel reports to
     * whichever listener is stored here at that moment.
     */
    public static TwitterUtils.TwitterPostResponse mTwitterResponse;
    private static Uri sShareImageUri;

    public TwitterUtils(Activity activity) {
        mContext = activity;
    }


    /**
     * Callback for every action. isSuccess is true only when the twitter4j call returned without a
     * TwitterException. fireEvent is false only when the user pressed "no" in a confirmation
     * dialog, so callers can tell a declined action from a failed one.
     */
    public static abstract class TwitterPostResponse implements Serializable {
        public abstract void OnResult(Boolean isSuccess, boolean fireEvent);
    }

    /*
     * To Post a Message on Twitter
     */
    public static void postToTwitter(final Activity activity, final String message,
                                     final TwitterPostResponse postResponse) {
        // This action checks only for a stored token, not for a network. When no token is stored
        // it opens the login screen with type 104 and the message, and it does not call
        // postResponse on that path.
        if (!TwitterUtils.isConnected(activity)) {
            Intent intent = new Intent(activity, TwitterLoginActivity.class);
            intent.putExtra("type", 104);
            intent.putExtra("message", message);
            activity.startActivity(intent);
        } else {
            // The client is built on the calling thread because getTwitterClient reads the token
            // and secret from preferences before the worker starts.
            final Twitter twitter = getTwitterClient(activity);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = true;
                    try {
                        // Only a TwitterException is turned into a failure result; any other
                        // runtime exception ends the worker thread without reaching postResponse.
                        StatusUpdate status = new StatusUpdate((message));
                        twitter.updateStatus(status);
                    } catch (TwitterException e) {
                        e.printStackTrace();
                        success = false;
                    }
                    // The anonymous Runnable below can capture only effectively final locals, so
                    // the result is copied out of the mutable flag.
                    final boolean finalSuccess = success;
                    // The worker thread must not call the listener directly, because callers may
                    // update views in OnResult; runOnUiThread posts the call to the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postResponse.OnResult(finalSuccess, true);
                        }
                    });
                }
            }).start();
        }
    }


	/**
     * To retweet a Tweet using postresponse
     */

    public static void reTweetStatus(final Activity activity, final String tweetId,
                                     final TwitterPostResponse postResponse) {
        // When offline, failure is reported at once on the caller's thread with fireEvent true,
        // and no login screen or thread is started.
        if (CheckNetworkUtil.isNetAvailable(activity)) {
            if(!TwitterUtils.isConnected(activity)) {
                Intent intent = new Intent(activity, TwitterLoginActivity.class);
                // Each action sends its own type code (100 to 105) so the login screen can tell
                // which action to resume, together with the arguments it needs.
                intent.putExtra("type", 100);
                intent.putExtra("tweetId", tweetId);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else {
                final Twitter twitter = getTwitterClient(activity);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = true;
                        try {
                            // tweetId must parse as a decimal long; Long.valueOf otherwise throws
                            // NumberFormatException, which the TwitterException catch does not
                            // handle.
                            twitter.retweetStatus(Long.valueOf(tweetId));

                        } catch (TwitterException e) {
                            e.printStackTrace();
                            success = false;
                        }
                        final boolean finalSuccess = success;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                postResponse.OnResult(finalSuccess, true);
                            }
                        });
                    }
                }).start();
            }
        } else {
            postResponse.OnResult(false, true);
        }
    }


    /**
     * Asks "Do you want to retweet ?" first. On yes it runs the three-argument overload, which
     * still does the network and login checks. On no it reports OnResult(false, false).
     */
    public static void reTweetStatus(final Activity activity, final String tweetId,
                                     final TwitterPostResponse postResponse,final boolean showConfirmation) {
        showConfirmationDialog(activity, "Do you want to retweet ?", new TwitterResponseListener() {
            @Override
            public void onSuccess() {
                reTweetStatus(activity,tweetId,postResponse);
            }

            @Override
            public void onFail() {
                postResponse.OnResult(false, false);

            }
        });

    }

    /*
         * To Reply to a Tweet using a Text
         */
    public static void replytoTweet(final Activity activity, final String tweetId,
                                    final String replyMessage, final TwitterPostResponse postResponse) {
        if (CheckNetworkUtil.isNetAvailable(activity)) {
            if (!TwitterUtils.isConnected(activity)) {
                Intent intent = new Intent(activity, TwitterLoginActivity.class);
                intent.putExtra("type", 101);
                intent.putExtra("tweetId", tweetId);
                intent.putExtra("message", replyMessage);
                activity.startActivity(intent);
                // Unlike retweet, this path reports a failed result right after starting the login
                // screen, so the caller hears back before the user logs in.
                postResponse.OnResult(false, true);
            } else {
                final Twitter twitter = getTwitterClient(activity);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = true;
                        try {
                            StatusUpdate statusUpdate = new StatusUpdate(replyMessage);
                            // Setting the in-reply-to id is what threads the new status under the
                            // target tweet; without it the text would post as a standalone status.
                            statusUpdate.setInReplyToStatusId(Long.valueOf(tweetId));
                            twitter.updateStatus(statusUpdate);
                        } catch (TwitterException e) {
                            e.printStackTrace();
                            success = false;
                        }
                        final boolean finalSuccess = success;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                postResponse.OnResult(finalSuccess, true);
                            }
                        });
                    }
                }).start();
            }
        } else {
            postResponse.OnResult(false, true);
        }
    }

    /**
     * To Reply to a Tweet using a Text
     */
    public static void replytoTweet(final Activity activity, final String tweetId,
                                    final String replyMessage, final TwitterPostResponse postResponse,final boolean showConfirmation) {

        // Same confirm-then-run pattern as the retweet overload, with fireEvent false only for the
        // "no" button.
        showConfirmationDialog(activity, "Do you want to reply?", new TwitterResponseListener() {
            @Override
            public void onSuccess() {
                replytoTweet(activity,tweetId,replyMessage,postResponse);
            }

            @Override
            public void onFail() {
                postResponse.OnResult(false,false);
            }
        });


    }


    /*
         * To Perform a Direct Tweet (without reply or recommendation)
         */
    public static void directTweet(final Activity activity, final String directMessage,
                                   final TwitterPostResponse postResponse) {
        if (CheckNetworkUtil.isNetAvailable(activity)) {
            if (!TwitterUtils.isConnected(activity)) {
                Intent intent = new Intent(activity, TwitterLoginActivity.class);
                // Type 105 with the text as "message"; like replytoTweet, this path also reports
                // failure immediately after opening the login screen.
                intent.putExtra("type", 105);
                intent.putExtra("message", directMessage);
                activity.startActivity(intent);
                postResponse.OnResult(false, true);
            } else {
                final Twitter twitter = getTwitterClient(activity);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = true;
                        try {
                            // Same twitter4j call as postToTwitter, but reached only after the
                            // network check.
                            StatusUpdate status = new StatusUpdate((directMessage));
                            twitter.updateStatus(status);

                        } catch (TwitterException e) {
                            e.printStackTrace();
                            success = false;
                        }
                        final boolean finalSuccess = success;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                postResponse.OnResult(finalSuccess, true);
                            }
                        });

                    }
                }).start();
            }
        } else {
            postResponse.OnResult(false, true);
        }
    }


    /**
     * To perform a direct Tweet after confirmation using Message and postresponse
     */
    public static void directTweet(final Activity activity, final String directMessage,
                                   final TwitterPostResponse postResponse,final boolean showConfirmation) {

        // On yes the three-argument directTweet runs its own network and token checks, so the
        // dialog can appear even when offline.
        showConfirmationDialog(activity, "Do you want to tweet?", new TwitterResponseListener() {
            @Override
            public void onSuccess() {
                directTweet(activity,directMessage,postResponse);
            }

            @Override
            public void onFail() {
                postResponse.OnResult(false,false);
            }
        });


    }


    /*
         * To mark or unmark a Tweet as favourite using Tweet id and postresponse
         */
    public static void markFavoriteTweet(final Activity activity, final boolean isFavorite,
                                         final String tweetId, final TwitterPostResponse postResponse) {

        if (CheckNetworkUtil.isNetAvailable(activity)) {
            if (!TwitterUtils.isConnected(activity)) {
                Intent intent = new Intent(activity, TwitterLoginActivity.class);
                intent.putExtra("type", 102);
                intent.putExtra("tweetId", tweetId);
                // The flag travels as "checkEnableOrNot" so the login screen receives the same
                // isFavorite value the direct path would use.
                intent.putExtra("checkEnableOrNot", isFavorite);
                activity.startActivity(intent);
            } else {
                final Twitter twitter = getTwitterClient(activity);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = true;
                        try {
                            // The favourite is removed only when the "YES" preference is true and
                            // isFavorite is true; every other combination creates it. For example,
                            // a preference of false with isFavorite true still calls
                            // createFavorite.
                            if (SharedPrefUtils.getBooleanFromPreference("YES", false) && isFavorite) {
                                twitter.destroyFavorite(Long.valueOf(tweetId));
                            } else {
                                twitter.createFavorite(Long.valueOf(tweetId));
                            }

                        } catch (TwitterException e) {
                            e.printStackTrace();
                            success = false;
                        }
                        final boolean finalSuccess = success;

                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                postResponse.OnResult(finalSuccess, true);
                            }
                        });
                    }
                }).start();
            }
        } else {
            postResponse.OnResult(false, true);
        }
    }


    /**
     * Reports a failed result with fireEvent true to the shared listener, if one is set; any
     * exception thrown by that listener is swallowed here.
     */
    public static void onTwitterLoginCancel() {
        try {
            if (mTwitterResponse != null) {
                mTwitterResponse.OnResult(false, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * To mark or unmark a Tweet as favourite after confirmation using Tweet id and postresponse
     */
    public static void markFavoriteTweet(final Activity activity, final boolean isFavorite,
                                         final String tweetId, final TwitterPostResponse postResponse,final boolean showConfirmation) {
        // The wording follows the same condition as the four-argument overload, so the dialog
        // names the action that will run. For example, a "YES" preference of true with isFavorite
        // true gives the "unfavourite" text and leads to destroyFavorite.
        String message = "";
        if (!SharedPrefUtils.getBooleanFromPreference("YES", false)) {
            message = "Do you want to mark this tweet as favourite ?";

        }else if (isFavorite) {
            message = "Do you want to mark this tweet as unfavourite ?";
        } else {
            message = "Do you want to mark this tweet as favourite ?";
        }
        showConfirmationDialog(activity, message, new TwitterResponseListener() {
            @Override
            public void onSuccess() {
                // Re-checks the network and token after the user agrees, because the dialog may
                // stay open while either changes.
                markFavoriteTweet(activity,isFavorite,tweetId,postResponse);
            }

            @Override
            public void onFail() {
                postResponse.OnResult(false,false);
            }
        });


    }


    /*
         * To mark a profile as interesting(followed) using screenname and postresponse
         */
    public static void markFollowTweet(final Activity activity, final boolean isFollow,
                                       final String screenName, final TwitterPostResponse postResponse) {

        if (CheckNetworkUtil.isNetAvailable(activity)) {
            if (!TwitterUtils.isConnected(activity)) {
                Intent intent = new Intent(activity, TwitterLoginActivity.class);
                intent.putExtra("type", 103);
                // The screen name is sent under the "tweetId" key, the same key the tweet-based
                // actions use.
                intent.putExtra("tweetId", screenName);
                intent.putExtra("checkEnableOrNot", isFollow);
                activity.startActivity(intent);
            } else {
                final Twitter twitter = getTwitterClient(activity);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = true;
                        try {
                            // Same rule as favouriting: unfollow only when the "YES" preference
                            // and isFollow are both true, otherwise follow by screen name.
                            if (SharedPrefUtils.getBooleanFromPreference("YES", false)&&isFollow) {
                                twitter.destroyFriendship(screenName);
                            } else {
                                twitter.createFriendship(screenName);
                            }

                        } catch (TwitterException e) {
                            e.printStackTrace();
                            success = false;
                        }
                        final boolean finalSuccess = success;

                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                // As with the other actions, the result goes back on the UI thread
                                // with fireEvent true whether the call succeeded or failed.
                                postResponse.OnResult(finalSuccess, true);

                            }
                        });
                    }
                }).start();
            }
        } else {
            postResponse.OnResult(false, true);
        }
    }





    /*
         * To mark a profile as interesting(followed) using screenname and postresponse
         */
    public static void markFollowTweet(final Activity activity, final boolean isFollow,
                                       final String screenName, final TwitterPostResponse postResponse,final boolean showConfirmation) {
        String message = "";
        // The message is chosen by the same rule as the four-argument markFollowTweet, so
        // "unfollow" appears only when that overload would call destroyFriendship.
        if (!SharedPrefUtils.getBooleanFromPreference("YES", false)) {
            message = "Do you want to confirm to follow this tweet ?";

        } else if (isFollow) {
            message = "Do you want to confirm to unfollow this tweet ?";
        } else {

            message = "Do you want to confirm to follow this tweet ?";
        }
        showConfirmationDialog(activity, message, new TwitterResponseListener() {
            @Override
            public void onSuccess() {
                markFollowTweet(activity, isFollow, screenName, postResponse);
            }

            @Override
            public void onFail() {
                postResponse.OnResult(false, false);
            }
        });
    }


    /**
     * TO check if Activity is already connected to Twitter or not
     */
    public static boolean isConnected(Context ctx) {
        // Being connected means only that an oauth_token string is stored; the secret is not
        // checked, and the token is not validated against the service.
        return ctx.getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE)
                .getString("oauth_token", null) != null;
    }

    /**
     * To log out of twitter
     */

    public static void logOutOfTwitter(Context ctx) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPrefs.edit();
        // In SharedPreferences, putting a null string removes the key, so isConnected returns
        // false afterwards. commit writes synchronously, and its boolean result is not checked.
        e.putString("oauth_token", null);
        e.putString("oauth_token_secret", null);
        e.commit();
    }

    /**
     * To get the Access token
     */

    public static String getAccessToken(Context ctx) {
        // Returns null when no login has been stored or after logOutOfTwitter.
        return ctx.getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE)
                .getString("oauth_token", null);
    }

    /**
     * To get Access token secret
     */
    public static String getAccessTokenSecret(Context ctx) {
        // Read next to the token by getTwitterClient; it is null in the same cases.
        return ctx.getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE).getString(
                "oauth_token_secret", null);
    }


    /**
     * Helper function to get the Configured Twitter Client
     *
     * @param activity
     * @return Twitter Client
     */
    private static Twitter getTwitterClient(Activity activity) {
        // A new client is built on every call, so a token saved by a later login is picked up on
        // the next action without any cached state.
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        builder.setOAuthAccessToken(getAccessToken(activity));
        builder.setOAuthAccessTokenSecret(getAccessTokenSecret(activity));
        Configuration configuration = builder.build();
        TwitterFactory factory = new TwitterFactory(configuration);
        return factory.getInstance();
    }


    /**
     * To show confirmation dialog
     *
     * @param context
     * @param Message
     */
    private static void showConfirmationDialog(Context context, String Message,
                                               final TwitterResponseListener callBack) {
        // Pressing yes runs onSuccess before dismissing, and pressing no dismisses before onFail.
        // If the dialog is cancelled another way, such as with the back button, neither callback
        // runs and the caller gets no result.
        new AlertDialog.Builder(context).setTitle("Confirm").setMessage(Message).setPositiveButton(
                android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onSuccess();
                        dialog.dismiss();
                    }

                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                callBack.onFail();


            }


        }).show();

    }

    /**
     * Form-encodes the value with UTF-8, so spaces become "+" and reserved characters become
     * percent escapes; for example, "a b&c" becomes "a+b%26c". The result is null only if the
     * encoding is rejected, which does not happen for UTF-8 on standard Java platforms. A null val
     * throws from URLEncoder.
     */
    public static String getEncodedString(String val) {
        String encodedValue = null;
        try {
            encodedValue = URLEncoder.encode(val, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedValue;
    }
}
