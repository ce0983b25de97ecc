/*
 * Drives the tablet's HomeActivity grid and the DetailsActivity screens it starts with
 * Robolectric, against a replacement server that is reset before each test. Expected values come
 * either from the grid's adapter through row or straight from the server through TestSupport.api.
 * Views are then polled with TestSupport.waitUntil, because answers arrive through the main
 * looper. Robolectric only records started activities, so started takes the latest recorded start
 * and discards older ones, and each screen is then built by hand from that intent. The signed-in
 * state is produced by writing the sign-in preferences directly.
 */
package com.tcs.agilebiz.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.adapters.PostRecyclerAdapter;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.fragments.PostsFragment;
import com.tcs.agilebiz.pojo.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tablet's post details screen against the replacement server: a grid tap opens it, it shows
 * the related posts, the comments page and the count after it, and the reading list buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class DetailsActivityTest {

    /**
     * The home screen built in setUp; grid taps, the utility panel and the reading list all go
     * through it.
     */
    private HomeActivity mHome;

    @Before
    public void setUp() {
        // Runs before HomeActivity is built, so that the home screen starts with a fresh request
        // queue and database engine.
        TestSupport.startServer();
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void gridTapShowsThePostsDetails() {
        Post post = row(1);
        DetailsActivity details = tap(1);
        // The extra holds the post id as a string, so the int id is compared through
        // String.valueOf.
        assertEquals(String.valueOf(post.getPostId()), details.getIntent().getStringExtra(DetailsActivity.POST_ID));
        waitForDetails(details, post.getTitle());
        assertEquals(post.getAuthorName(), text(details, R.id.tvAuthorName));
        // Expects createdDate in the ISO form that LocalDate.parse reads, shown as the month
        // abbreviation, a two-digit day and the year in the default locale.
        assertEquals(LocalDate.parse(post.getCreatedDate()).format(DateTimeFormatter.ofPattern("MMM dd, yyyy",
                Locale.getDefault())), text(details, R.id.tvAuthorCreatedDate));
        // The category is shown upper-cased, so "governance-compliance" appears as
        // "GOVERNANCE-COMPLIANCE".
        assertEquals(post.getCategory().toUpperCase(), text(details, R.id.tvCategory));
        assertEquals(String.valueOf(post.getCommentsCount()), text(details, R.id.tvCommentsCount));
    }

    @Test
    public void relatedCardsAreTheServersRelatedPostsAndOpenTheirPost() {
        DetailsActivity details = open("1003");
        List<String> expected = new ArrayList<>();
        // The expected card titles are the server's relatedPostsDetails in order, because the wait
        // below compares the two lists with equals.
        JsonArray related = TestSupport.api("getRelatedPosts", "postId", "1003").getAsJsonArray("relatedPostsDetails");
        related.forEach(p -> expected.add(p.getAsJsonObject().get("title").getAsString()));
        ViewGroup cards = (ViewGroup) details.findViewById(R.id.llRelated_holder);
        TestSupport.waitUntil("the related cards", () -> {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < cards.getChildCount(); i++) {
                titles.add(((TextView) cards.getChildAt(i).findViewById(R.id.tvRelatedAuthorTitle)).getText()
                        .toString());
            }
            // The isEmpty guard matters: an empty answer would equal the empty title list of a
            // holder that has no cards yet and pass at once.
            return !expected.isEmpty() && expected.equals(titles);
        });

        // Taps the second card, index 1, and compares it with the server's entry at the same
        // index; this needs at least two related posts.
        cards.getChildAt(1).performClick();
        assertEquals(related.get(1).getAsJsonObject().get("postId").getAsString(),
                started(details, DetailsActivity.class).getStringExtra(DetailsActivity.POST_ID));
    }

    @Test
    public void commentsPageThenTheCountIsTheServersCount() {
        DetailsActivity details = open("1005");
        // The post's URL is taken from the first entry of the server's postsList for this id.
        String postUrl = TestSupport.api("getPostDetails", "postId", "1005").getAsJsonArray("postsList").get(0)
                .getAsJsonObject().get("postUrl").getAsString();
        details.findViewById(R.id.tvCommentSignIn).performClick();
        Intent page = started(details, WebViewActivity.class);
        WebViewActivity comments = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The WebView is expected as the first child of flWebViewLyt, not as a view in the layout
        // itself.
        WebView web = (WebView) ((FrameLayout) comments.findViewById(R.id.flWebViewLyt)).getChildAt(0);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The loaded page must carry the post URL, in Uri.encode's form, as its url parameter; the
        // assertion message is the loaded URL.
        assertTrue(loaded, loaded.contains("url=" + Uri.encode(postUrl)));

        // issue 10: a comment added on the comments page reaches the server; back on the details the
        // count shown is the server's
        String count = TestSupport.api("setCommentsForBlog", "postId", "1005", "commentText", "Seen on the page")
                .get("commentsCount").getAsString();
        comments.onBackPressed();
        assertTrue(comments.isFinishing());
        // Robolectric does not pass results between activities built by hand, so the comments
        // screen's result code and intent are handed to the details screen for the intent it
        // started.
        shadowOf(details).receiveResult(page, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        // Passes only once the details show the count that setCommentsForBlog returned, which
        // means the screen refreshed after the result.
        TestSupport.waitUntil("the count " + count, () -> count.equals(text(details, R.id.tvCommentsCount)));
    }

    @Test
    public void readingListAddShowsThePostAndRemoveDropsIt() {
        Post post = row(1);
        DetailsActivity details = tap(1);
        details.findViewById(R.id.ivAddReadingList).performClick();
        // With no LOGGED_IN preference, the click only shows this toast.
        assertEquals("Please login to use this feature", ShadowToast.getTextOfLatestToast());

        // the seeded reader, stored as SignInActivity leaves a signed-in user; the post is not in
        // the reader's list in stubs/data.json
        SharedPrefUtils.putToPreference("LOGGED_IN", "Y");
        // The details screen is already built, so the next click relies on reading these
        // preferences when it is pressed.
        SharedPrefUtils.putToPreference("USER_ID", "1");
        SharedPrefUtils.putToPreference("EMAIL", "reader@agilebiz.example");
        details.findViewById(R.id.ivAddReadingList).performClick();
        waitForToast("Added to Reading List");
        // The tag switches to the remove label, and the second click below on a reopened screen
        // relies on that state.
        assertEquals("Remove from reading list", details.findViewById(R.id.ivAddReadingList).getTag());
        details.onBackPressed();

        // With a user stored, this tap is expected to bring up the panel holding rlReadingList;
        // the panel may appear later, hence the wait.
        mHome.findViewById(R.id.tvSignInSignUp).performClick();
        TestSupport.waitUntil("the utility panel", () -> mHome.findViewById(R.id.rlReadingList) != null);
        mHome.findViewById(R.id.rlReadingList).performClick();
        TestSupport.waitUntil("the reading list with the post", () -> readingList().contains(post.getPostId()));

        // Searches the reading-list grid for the post. row waits for each position, so a missing
        // post ends in a timeout failure rather than an endless loop.
        int position = 0;
        while (row(position).getPostId() != post.getPostId()) {
            position++;
        }
        details = tap(position);
        details.findViewById(R.id.ivAddReadingList).performClick();
        waitForToast("Removed from ReadingList");
        details.onBackPressed();
        // The size check ties this wait to the reading list being shown. readingList is empty on
        // any other screen, which would satisfy the first half alone.
        TestSupport.waitUntil("the reading list without the post", () -> !readingList().contains(post.getPostId())
                && TestSupport.api("getReadingListForUser", "userId", "1").getAsJsonArray("posts").size() == readingList().size());
    }

    @Test
    public void aPostTheServerLacksOrAFailedRequestEndsTheLoadingWithAMessage() {
        // issue 24: the server answers a post it does not have without a post (opened once the
        // grid is there, as a tap opens it)
        row(0);
        // Built only after row(0) has seen the grid loaded, so that the home screen's first load
        // has finished.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(mHome, DetailsActivity.class).putExtra(DetailsActivity.POST_ID, "99999")).setup().get();
        TestSupport.waitUntil("the no-data message", () -> "No data available".equals(text(details, R.id.tvEmptyView)));
        // The hidden progress bar shows that loading ended with the message rather than still
        // running.
        assertEquals(View.GONE, details.findViewById(R.id.progressBar).getVisibility());

        // offline, with the post not kept, the request fails
        ConnectivityManager connectivity = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the active network and the mobile network info makes ConnectivityManager
        // report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        DetailsActivity offline = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(mHome, DetailsActivity.class).putExtra(DetailsActivity.POST_ID, "99998")).setup().get();
        TestSupport.waitUntil("the failure message",
                () -> "Please check your internet connection".equals(text(offline, R.id.tvEmptyView)));
        assertEquals(View.GONE, offline.findViewById(R.id.progressBar).getVisibility());
    }

    /**
     * Builds the details screen for an id without going through the grid, and returns only when
     * some title text is shown.
     */
    private DetailsActivity open(String postId) {
        Intent intent = new Intent(mHome, DetailsActivity.class).putExtra(DetailsActivity.POST_ID, postId);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        TestSupport.waitUntil("the details of " + postId, () -> text(details, R.id.tvTitle_author).length() > 0);
        return details;
    }

    /**
     * Unlike open, this waits for this exact title and not just any text.
     */
    private static void waitForDetails(DetailsActivity details, String title) {
        TestSupport.waitUntil("the details of " + title, () -> title.equals(text(details, R.id.tvTitle_author)));
    }

    private RecyclerView grid() {
        // The fragment is looked up by a tag equal to PostsFragment.class.toString(), that is
        // "class " followed by the full name. Any other tag gives null, and the next line then
        // throws.
        Fragment posts = mHome.getSupportFragmentManager().findFragmentByTag(PostsFragment.class.toString());
        return (RecyclerView) posts.getView().findViewById(R.id.gvBlog);
    }

    /** Waits for the grid to hold the row and returns its post. */
    private Post row(int position) {
        // grid() is looked up again on each poll because the adapter can be null or replaced. For
        // example, row(1) needs at least two items.
        TestSupport.waitUntil("row " + position, () -> grid().getAdapter() != null
                && grid().getAdapter().getItemCount() > position);
        return ((PostRecyclerAdapter) grid().getAdapter()).getItem(position);
    }

    /** Taps the grid's row and builds the details screen it starts. */
    private DetailsActivity tap(int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // grid scrolls first and then waits for the holder.
        grid().scrollToPosition(position);
        TestSupport.waitUntil("row view " + position, () -> grid().findViewHolderForAdapterPosition(position) != null);
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        // The intent that home recorded for the tap is the one the details screen is built from.
        return Robolectric.buildActivity(DetailsActivity.class, started(mHome, DetailsActivity.class)).setup().get();
    }

    /** The activity started last (the sign-in screen of the launch is dropped), of the given class. */
    private static Intent started(android.app.Activity from, Class<?> type) {
        // getNextStartedActivity removes and returns the most recent start. Draining the rest
        // keeps older starts from being returned by a later call. At least one start is needed.
        Intent last = shadowOf(from).getNextStartedActivity();
        while (shadowOf(from).getNextStartedActivity() != null) {
            // older ones
        }
        assertEquals(type.getName(), last.getComponent().getClassName());
        return last;
    }

    /** The post ids of the grid once it shows the reading list, else none. */
    private Set<Integer> readingList() {
        Set<Integer> ids = new HashSet<>();
        Fragment posts = mHome.getSupportFragmentManager().findFragmentByTag(PostsFragment.class.toString());
        // Returns an empty set unless the screen title reads "My reading list" and an adapter is
        // set, so a grid of other posts never counts.
        if ("My reading list".equals(((TextView) posts.getView().findViewById(R.id.tvScreenTitle)).getText()
                .toString()) && grid().getAdapter() != null) {
            for (int i = 0; i < grid().getAdapter().getItemCount(); i++) {
                ids.add(((PostRecyclerAdapter) grid().getAdapter()).getItem(i).getPostId());
            }
        }
        return ids;
    }

    private static String text(android.app.Activity activity, int id) {
        // Casts whatever view has the id to TextView, so the id must name a text view on the
        // screen.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an older toast with the same text also passes.
        TestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
