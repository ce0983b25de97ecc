/*
 * Checks the home posts grid in two ways. Scrolling to the end of its first 100 rows makes it
 * append a second page, and rows on both pages open the details of the post they show. A row bound
 * again to a post with an empty author image URL shows the avatar drawable in place of the
 * previous picture. The static helpers grid, tapRow and text are also used by the other fragment
 * tests. grid finds PostsFragment by the tag PostsFragment.class.toString() and returns null until
 * that fragment has a view.
 */
package com.tcs.agilebiz.fragments;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.adapters.PostRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;


/**
 * Issue 10: once the all-posts grid has appended its second page, a tapped row opens its own post,
 * on either page (phone).
 */
@RunWith(RobolectricTestRunner.class)
public class PostsFragmentTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void rowsOnBothPagesOpenTheirOwnPost() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.rlAllPosts).performClick();
        // The first page is in when the toolbar reads "Insights Home" and the grid holds 100 rows.
        TestSupport.waitUntil("the first page", () -> "Insights Home".equals(
                String.valueOf(activity.getSupportActionBar().getTitle())) && count(activity) == 100);
        // Scrolls to index 99, the last row of the first page, which the next wait expects to
        // bring the second page.
        grid(activity).scrollToPosition(99);
        // stubs/data.json holds 126 posts: the second page brings the last 26
        TestSupport.waitUntil("the second page", () -> count(activity) >= 126);

        // Row 110 lies in the second page (rows 100 to 125) and row 3 in the first. Going back
        // between them also checks that the grid keeps both pages.
        for (int position : new int[]{110, 3}) {
            String title = tapRow(activity, position);
            TestSupport.waitUntil("the details of row " + position, () -> {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
                return shown instanceof PostDetailsFragment && shown.getView() != null
                        && title.equals(text(shown, R.id.tvTitle));
            });
            activity.onBackPressed();
            // Back at the grid, the count must still be at least 126, so the appended page
            // survives the trip to the details.
            TestSupport.waitUntil("back to the grid", () -> activity.getSupportFragmentManager()
                    .findFragmentById(R.id.flFragmentContainer) instanceof PostsFragment && count(activity) >= 126);
        }
    }

    @Test
    public void aRowBoundAgainToAPostWithoutAnAuthorPictureShowsTheAvatar() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitUntil("the posts", () -> count(activity) > 1 && grid(activity).getChildCount() > 1);
        RecyclerView grid = grid(activity);
        // Without an item animator, notifyItemChanged rebinds the same view holder rather than a
        // separate one for a change animation, so the author view held below is the one updated.
        grid.setItemAnimator(null);
        ImageView author = (ImageView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivAuthor);
        author.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)); // the earlier post's picture
        ((PostRecyclerAdapter) grid.getAdapter()).getItem(1).setAuthorImageUrl("");
        // Triggers a rebind of row 1 with the empty author image URL.
        grid.getAdapter().notifyItemChanged(1);
        TestSupport.waitUntil("the avatar in place of the earlier picture", () ->
                shadowOf(author.getDrawable()).getCreatedFromResId() == R.drawable.ic_avatar);
    }

    /**
     * Scrolls the grid to the row, taps it and returns the title it shows.
     */
    static String tapRow(HomeActivity activity, int position) {
        RecyclerView grid = grid(activity);
        // A view holder exists only for laid-out rows, so the grid is scrolled first.
        grid.scrollToPosition(position);
        TestSupport.waitUntil("row " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(position);
        // The title is read before the click, while the row is still bound to this position.
        String title = ((TextView) row.itemView.findViewById(R.id.tvPostTitle)).getText().toString();
        row.itemView.performClick();
        return title;
    }

    static RecyclerView grid(HomeActivity activity) {
        Fragment posts = activity.getSupportFragmentManager().findFragmentByTag(PostsFragment.class.toString());
        // Returns null when the fragment is absent or has no view yet, which the callers' waits
        // depend on.
        return posts == null || posts.getView() == null ? null
                : (RecyclerView) posts.getView().findViewById(R.id.gvBlog);
    }

    private static int count(HomeActivity activity) {
        RecyclerView grid = grid(activity);
        // Returns 0 when there is no grid or adapter yet.
        return grid == null || grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    static String text(Fragment fragment, int id) {
        // Assumes the fragment has a view and that id names a TextView in it.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
