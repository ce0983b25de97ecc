/*
 * Exercises the post details screen opened from a tap on the home grid of HomeActivity. It covers
 * the header text and WebView description, a date string that does not parse, share before and
 * after the details load, the related-posts menu, the comment button's browser intent, and
 * reading-list add and remove once a signed-in user is written to shared preferences. setUp builds
 * a fresh activity for each test into mActivity, which every helper reads. openRow, waitForDetails
 * and menu wait on the screen before acting, since the fragment's title and toolbar items appear
 * only after it has drawn.
 */
package com.tcs.agilebiz.fragments;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.activities.SharePopUpActivity;
import com.tcs.agilebiz.adapters.PostRecyclerAdapter;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.pojo.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's post details from a grid tap, its related posts, its comments link and the
 * reading list, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsFragmentTest {

    /**
     * Rebuilt in setUp for each test, so no screen state carries over between tests.
     */
    private HomeActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void gridTapShowsTitleAuthorDateAndDescription() {
        Post post = openRow(1);
        Fragment details = shown();
        // The expected date is the post's modifiedDate parsed as an ISO local date and printed as
        // "MMM dd, yyyy" in the default locale, after the author and ", ".
        assertEquals(post.getAuthorName() + ", " + LocalDate.parse(post.getModifiedDate())
                .format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.getDefault())),
                PostsFragmentTest.text(details, R.id.tvNameDate));
        WebView description = (WebView) details.getView().findViewById(R.id.wvPostDescription);
        // The regex drops everything from the first "</p>" to the end of that line. For example,
        // "<p>A</p><p>B</p>" becomes "<p>A", which must appear in the HTML handed to
        // loadDataWithBaseURL.
        String firstParagraph = post.getDescription().replaceAll("</p>.*", "");
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains(firstParagraph));
    }

    @Test
    public void aModifiedDateInAnotherFormShowsAsItCame() {
        Post post = openRow(1);
        // the post drawn again as a server that sends its date in another form gives it
        Post shown = ReflectionHelpers.getField(shown(), "mPost");
        // A date that LocalDate.parse cannot read. The assertion expects the raw string after the
        // author and ", ".
        shown.setModifiedDate("17.12.2026");
        // Redraws the details through the private populatePostDetails without going back to the
        // server.
        ReflectionHelpers.callInstanceMethod(shown(), "populatePostDetails");
        assertEquals(post.getAuthorName() + ", 17.12.2026", PostsFragmentTest.text(shown(), R.id.tvNameDate));
    }

    @Test
    public void shareTappedBeforeTheDetailsComeIsIgnoredAndWorksAfter() {
        // Waits for the grid's adapter only, not for details, so the tap below lands before the
        // details arrive.
        TestSupport.waitUntil("the home grid", () -> PostsFragmentTest.grid(mActivity) != null
                && PostsFragmentTest.grid(mActivity).getAdapter() != null);
        String title = PostsFragmentTest.tapRow(mActivity, 1);
        // Makes the tap's fragment transaction run now, so shown() returns the details fragment
        // before its data comes.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        while (shadowOf(mActivity).getNextStartedActivity() != null) {
            // drops the sign-in screen opened at launch
        }
        // Calls onOptionsItemSelected directly with a RoboMenuItem, because the toolbar menu may
        // not hold the share item yet.
        shown().onOptionsItemSelected(new RoboMenuItem(R.id.action_SharePost));
        // The queue was drained just above, so null means the early share tap started nothing.
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        waitForDetails(title);
        // Once the title matches, the same share action goes through the toolbar and must start
        // SharePopUpActivity.
        menu(R.id.action_SharePost);
        assertEquals(SharePopUpActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void relatedPostsMenuListsTheServersRelatedPosts() {
        Post post = openRow(1);
        menu(R.id.action_relatedPost);

        Set<Integer> expected = new HashSet<>();
        // The expected ids are taken from the server's getRelatedPosts reply, under
        // "relatedPostsDetails".
        for (JsonElement related : TestSupport.api("getRelatedPosts", "postId", String.valueOf(post.getPostId()))
                .getAsJsonArray("relatedPostsDetails")) {
            expected.add(related.getAsJsonObject().get("postId").getAsInt());
        }
        TestSupport.waitUntil("the related posts", () -> {
            if (!(shown() instanceof RelatedPostsFragment) || shown().getView() == null) {
                return false;
            }
            RecyclerView grid = (RecyclerView) shown().getView().findViewById(R.id.gvBlog);
            // The isEmpty check keeps an empty server reply from passing against an empty grid.
            // Set comparison ignores order and duplicates.
            return grid.isShown() && !expected.isEmpty() && expected.equals(ids(grid));
        });
        assertEquals("Related Posts", String.valueOf(mActivity.getSupportActionBar().getTitle()));
    }

    @Test
    public void commentButtonOpensTheCommentsPageInTheBrowser() {
        Post post = openRow(1);
        while (shadowOf(mActivity).getNextStartedActivity() != null) {
            // drops the sign-in screen opened at launch
        }
        // Taps the floating comment button.
        shown().getView().findViewById(R.id.fabComment).performClick();

        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Both values are Uri.encode'd and must appear together as "url=…&title=…", in that order.
        assertTrue(browser.getDataString().contains("url=" + Uri.encode(post.getPostUrl())
                + "&title=" + Uri.encode(post.getTitle())));
    }

    @Test
    public void readingListAddShowsThePostAndRemoveDropsIt() {
        Post post = openRow(1);
        menu(R.id.action_readingList);
        // With no sign-in data in preferences, the reading-list item only shows this toast.
        assertEquals("Please Login to use this feature. ", ShadowToast.getTextOfLatestToast());

        // the seeded reader, stored as SignInActivity leaves a signed-in user; the post is not in
        // the reader's list in stubs/data.json
        SharedPrefUtils.putToPreference("LOGGED_IN", "Y");
        SharedPrefUtils.putToPreference("USER_ID", "1");
        SharedPrefUtils.putToPreference("EMAIL", "reader@agilebiz.example");
        // The same item again, now with LOGGED_IN, USER_ID and EMAIL set as above.
        menu(R.id.action_readingList);
        waitForToast("Added to Reading List");
        // After adding, the item's title switches to the remove action.
        TestSupport.waitUntil("the remove action", () -> "Remove from reading list".equals(
                String.valueOf(item(R.id.action_readingList).getTitle())));

        // Back on the home screen, rlReadingList loads the reader's list into the same grid.
        mActivity.onBackPressed();
        mActivity.findViewById(R.id.rlReadingList).performClick();
        // readingList() stays empty until the toolbar reads "Reading List", so the all-posts grid
        // cannot satisfy this wait.
        TestSupport.waitUntil("the reading list with the post", () -> readingList().contains(post.getPostId()));

        RecyclerView grid = PostsFragmentTest.grid(mActivity);
        int position = 0;
        // A linear search for the post's row in the reading list. It has no bound and stops only
        // when the post id matches.
        while (((PostRecyclerAdapter) grid.getAdapter()).getItem(position).getPostId() != post.getPostId()) {
            position++;
        }
        PostsFragmentTest.tapRow(mActivity, position);
        waitForDetails(post.getTitle());
        menu(R.id.action_readingList);
        waitForToast("Removed from ReadingList");

        mActivity.onBackPressed();
        // Besides the post being gone, the grid's size must equal the server's reading list for
        // user "1", so the list was reloaded after the removal.
        TestSupport.waitUntil("the reading list without the post", () -> !readingList().contains(post.getPostId())
                && TestSupport.api("getReadingListForUser", "userId", "1").getAsJsonArray("posts").size() == readingList().size());
    }

    /**
     * Waits for the home grid, taps the row and waits for its details; returns the row's post.
     */
    private Post openRow(int position) {
        // Requires more rows than position, so getItem(position) below is in range.
        TestSupport.waitUntil("the home grid", () -> PostsFragmentTest.grid(mActivity) != null
                && PostsFragmentTest.grid(mActivity).getAdapter() != null
                && PostsFragmentTest.grid(mActivity).getAdapter().getItemCount() > position);
        Post post = ((PostRecyclerAdapter) PostsFragmentTest.grid(mActivity).getAdapter()).getItem(position);
        // The title shown in the tapped row must be the adapter item's title, tying the row to the
        // post returned.
        assertEquals(post.getTitle(), PostsFragmentTest.tapRow(mActivity, position));
        waitForDetails(post.getTitle());
        return post;
    }

    private void waitForDetails(String title) {
        // Matching tvTitle ensures the details belong to this post and not to one shown before.
        TestSupport.waitUntil("the details of " + title, () -> shown() instanceof PostDetailsFragment
                && shown().getView() != null && title.equals(PostsFragmentTest.text(shown(), R.id.tvTitle)));
    }

    private Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
    }

    private MenuItem item(int id) {
        return ((Toolbar) mActivity.findViewById(R.id.tbToolbar)).getMenu().findItem(id);
    }

    /** Taps the toolbar's menu item, once the details screen has put it there. */
    private void menu(int id) {
        // Toolbar items are looked up again on each poll, since the menu is rebuilt when screens
        // change.
        TestSupport.waitUntil("menu item", () -> item(id) != null);
        ((Toolbar) mActivity.findViewById(R.id.tbToolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** The post ids of the grid once it shows the reading list, else none. */
    private Set<Integer> readingList() {
        RecyclerView grid = PostsFragmentTest.grid(mActivity);
        // Reads as the reading list only while the grid is visible, has an adapter and the toolbar
        // title is "Reading List".
        boolean shown = grid != null && grid.isShown() && grid.getAdapter() != null
                && "Reading List".equals(String.valueOf(mActivity.getSupportActionBar().getTitle()));
        return shown ? ids(grid) : new HashSet<>();
    }

    private static Set<Integer> ids(RecyclerView grid) {
        Set<Integer> ids = new HashSet<>();
        PostRecyclerAdapter adapter = (PostRecyclerAdapter) grid.getAdapter();
        // A null adapter yields an empty set.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getPostId());
        }
        return ids;
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with other text does not satisfy
        // the wait.
        TestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
