package com.tcs.agilebiz.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The comment list screen against the replacement server. No screen of the app opens it, so the
 * test hosts it in HomeActivity's fragment container, as the app's other screens are hosted.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentListFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void listsThePostsCommentsOrSaysThereAreNone() {
        int withComments = 1001;
        while (comments(withComments).size() < 2) {
            withComments++;
        }
        int without = 1001;
        while (comments(without).size() > 0) {
            without++;
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the home posts first, whose answer sets the toolbar title
        TestSupport.waitUntil("the home grid", () -> PostsFragmentTest.grid(activity) != null
                && PostsFragmentTest.grid(activity).getAdapter() != null);

        JsonArray expected = comments(withComments);
        Fragment screen = open(activity, withComments);
        RecyclerView list = (RecyclerView) screen.getView().findViewById(R.id.rvContent);
        TestSupport.waitUntil("the comments", () -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == expected.size() && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            JsonObject comment = expected.get(i).getAsJsonObject();
            assertEquals(comment.get("commentContent").getAsString(),
                    ((TextView) list.getChildAt(i).findViewById(R.id.tvCommentDetail)).getText().toString());
            assertTrue(((TextView) list.getChildAt(i).findViewById(R.id.tvNameDate)).getText().toString()
                    .startsWith(comment.get("commentAuthor").getAsString() + ", "));
        }
        assertEquals("Comments", String.valueOf(activity.getSupportActionBar().getTitle()));

        activity.onBackPressed();
        TestSupport.waitUntil("back to the posts", () -> !(shown(activity) instanceof CommentListFragment));
        Fragment empty = open(activity, without);
        TestSupport.waitUntil("the empty view", () -> empty.getView().findViewById(R.id.rlEmptyViewLayout).isShown());
    }

    private static Fragment open(HomeActivity activity, int postId) {
        Bundle args = new Bundle();
        args.putString("postId", String.valueOf(postId));
        activity.navigateToFragment(CommentListFragment.class, true, args);
        TestSupport.waitUntil("the comment list", () -> shown(activity) instanceof CommentListFragment
                && shown(activity).getView() != null);
        return shown(activity);
    }

    private static Fragment shown(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
    }

    private static JsonArray comments(int postId) {
        return TestSupport.api("getPostComments", "postId", String.valueOf(postId)).getAsJsonArray("commentList");
    }
}
