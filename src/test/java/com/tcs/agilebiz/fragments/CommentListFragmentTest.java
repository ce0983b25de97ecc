/*
 * Drives HomeActivity from the all-posts grid into a post's details and then its comment list, and
 * compares what the list shows with what the server's getPostComments call returns for the same
 * post. The test asks the server post by post to find the first post with at least two comments
 * and the first with none. It opens each one through the PostsFragmentTest helpers and checks the
 * rows, the toolbar title and the empty view. Both open and shown read whatever fragment sits in
 * flFragmentContainer, so they see the screen the back stack put there last.
 */
package com.tcs.agilebiz.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.adapters.PostRecyclerAdapter;
import com.tcs.agilebiz.pojo.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The comment list screen, opened from the post details menu of a post tapped in the grid, against
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentListFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void postDetailsMenuListsThePostsCommentsOrSaysThereAreNone() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.rlAllPosts).performClick();
        // PostsFragmentTest.grid is null until the posts fragment has a view. All 100 first-page
        // rows must be loaded so the searches below can index any of them.
        TestSupport.waitUntil("all posts", () -> PostsFragmentTest.grid(activity) != null
                && PostsFragmentTest.grid(activity).getAdapter() != null
                && PostsFragmentTest.grid(activity).getAdapter().getItemCount() == 100);
        PostRecyclerAdapter posts = (PostRecyclerAdapter) PostsFragmentTest.grid(activity).getAdapter();
        int withComments = 0;
        // Scans from row 0 for the first post whose server comment list holds two or more entries.
        // The loop has no bound of its own and stops only at such a post.
        while (comments(posts.getItem(withComments)).size() < 2) {
            withComments++;
        }
        int without = 0;
        // The same scan, for the first post with an empty comment list.
        while (comments(posts.getItem(without)).size() > 0) {
            without++;
        }

        JsonArray expected = comments(posts.getItem(withComments));
        Fragment screen = open(activity, withComments);
        RecyclerView list = (RecyclerView) screen.getView().findViewById(R.id.rvContent);
        // The adapter count must equal the server's count, and at least one row must be laid out
        // before rows are compared.
        TestSupport.waitUntil("the comments", () -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == expected.size() && list.getChildCount() > 0);
        // Only laid-out children are checked, and child i is matched to server comment i, so the
        // list must keep the server's order.
        for (int i = 0; i < list.getChildCount(); i++) {
            JsonObject comment = expected.get(i).getAsJsonObject();
            assertEquals(comment.get("commentContent").getAsString(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.tvCommentDetail)).getText().toString());
            // Only the author prefix and the ", " after it are checked. The date part of
            // tvNameDate is not compared.
            assertTrue(((TextView) list.getChildAt(i).findViewById(R.id.tvNameDate)).getText().toString()
                    .startsWith(comment.get("commentAuthor").getAsString() + ", "));
        }
        assertEquals("Comments", String.valueOf(activity.getSupportActionBar().getTitle()));

        // The first back press leaves the comment list for the details, and the second leaves the
        // details for the grid.
        activity.onBackPressed();
        activity.onBackPressed();
        TestSupport.waitUntil("back to the posts", () -> PostsFragmentTest.grid(activity) != null
                && PostsFragmentTest.grid(activity).isShown());
        // For the post without comments, only the visibility of rlEmptyViewLayout is checked.
        Fragment empty = open(activity, without);
        TestSupport.waitUntil("the empty view", () -> empty.getView().findViewById(R.id.rlEmptyViewLayout).isShown());
    }

    /** Taps the grid's row, then the details screen's "Comments" menu item. */
    private static Fragment open(HomeActivity activity, int position) {
        PostsFragmentTest.tapRow(activity, position);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tbToolbar);
        // The Comments item exists only once the details fragment has put its menu on the toolbar,
        // so tapping earlier would find nothing.
        TestSupport.waitUntil("the post details menu", () -> shown(activity) instanceof PostDetailsFragment
                && toolbar.getMenu().findItem(R.id.action_comments) != null);
        // Flags 0 run the item's action as a plain tap would.
        toolbar.getMenu().performIdentifierAction(R.id.action_comments, 0);
        TestSupport.waitUntil("the comment list", () -> shown(activity) instanceof CommentListFragment
                && shown(activity).getView() != null);
        return shown(activity);
    }

    private static Fragment shown(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
    }

    private static JsonArray comments(Post post) {
        // Asks the server directly. The comments come back under "commentList", and the post id is
        // sent as a string parameter.
        return TestSupport.api("getPostComments", "postId", String.valueOf(post.getPostId())).getAsJsonArray("commentList");
    }
}
