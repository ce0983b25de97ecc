/*
 * Builds HomeActivity with tablet qualifiers against the replacement server and checks what the
 * grid shows after each tablet entry. It polls the PostsFragment adapter and the
 * CategoryTagFragment views with TestSupport.waitUntil. The signed-in state comes from writing
 * preferences. The last test counts reading-list requests with a Volley request event listener,
 * checking that each return to home from a post queues exactly one reload.
 */
package com.tcs.agilebiz.activities;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.adapters.PostRecyclerAdapter;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.fragments.CategoryTagFragment;
import com.tcs.agilebiz.fragments.PostsFragment;
import com.tcs.agilebiz.network.VolleyHelper;
import com.tcs.agilebiz.pojo.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tablet's home screen, where its entries differ from the phone's: the toolbar home icon for
 * all posts, the category rows and the recommended section of the right panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TestSupport.TABLET)
public class HomeActivityTabletTest {

    /**
     * Set by launch, or directly in the last test; postsFragment and posts read through it, so it
     * must be set first.
     */
    private HomeActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void homeIconSwitchesFromThisMonthToAllPosts() {
        launch();
        // The first seven characters of the ISO date, year and month, which createdDate values of
        // this month are expected to start with.
        String month = LocalDate.now().toString().substring(0, 7);
        waitForPosts("this month's posts", p -> p.getCreatedDate().startsWith(month));

        // android.R.id.home is the toolbar's home item.
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        // All 126 posts match; the first page holds 100 of them.
        TestSupport.waitUntil("the first page of all posts", () -> posts().size() == 100);
    }

    @Test
    public void categoryRowListsItsPosts() {
        launch();
        CategoryTagFragment panel = (CategoryTagFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(CategoryTagFragment.class.toString());
        LinearLayout rows = (LinearLayout) panel.getView().findViewById(R.id.llCategoryList);
        // Index 1 is the second row; it shows the category upper-cased while the posts hold it in
        // lower case.
        View governance = rows.getChildAt(1);
        assertEquals("GOVERNANCE-COMPLIANCE",
                ((TextView) governance.findViewById(R.id.tvCategoryName)).getText().toString());
        governance.performClick();
        waitForPosts("governance posts", p -> p.getCategory().equals("governance-compliance"));
    }

    @Test
    public void recommendedSectionListsTheReadersPostsAndItsTitleOpensThem() {
        // The seeded reader, stored as SignInActivity leaves a signed-in user.
        SharedPrefUtils.putToPreference("LOGGED_IN", "Y");
        SharedPrefUtils.putToPreference("USER_ID", "1");
        SharedPrefUtils.putToPreference("FIRST_NAME", "Rita");
        SharedPrefUtils.putToPreference("LAST_NAME", "Reader");
        launch();
        String month = LocalDate.now().toString().substring(0, 7);
        // The grid's first load is awaited before the panel is read.
        waitForPosts("this month's posts", p -> p.getCreatedDate().startsWith(month));
        CategoryTagFragment panel = (CategoryTagFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(CategoryTagFragment.class.toString());
        LinearLayout section = (LinearLayout) panel.getView().findViewById(R.id.llRecommendedList);
        TestSupport.waitUntil("recommended titles", () -> section.getChildCount() > 0);
        List<String> titles = titles(section);

        panel.getView().findViewById(R.id.tvRecommendedTitle).performClick();
        TextView screenTitle = (TextView) postsFragment().getView().findViewById(R.id.tvScreenTitle);
        // All three must hold together: the title, the grid being shown, and the grid's titles
        // equal to the panel's in the same order.
        TestSupport.waitUntil("the recommended grid", () -> "Recommended Posts".equals(screenTitle.getText().toString())
                && screenTitle.isShown() && titles(posts()).equals(titles));
        // Needs more than one title, so that the order comparison means something.
        assertTrue(titles.size() > 1);
    }

    @Test
    public void backFromAReadingListPostReloadsTheListOnce() {
        // the screens of earlier tests, never destroyed, would hear this test's broadcasts too
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        SettingsTest.signedIn("1", "reader@agilebiz.example", "Reader1", "Rita", "Reader");
        // The controller is kept because SignInActivityTest.over takes it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        mActivity = home.get();
        mActivity.findViewById(R.id.tvSignInSignUp).performClick();
        TestSupport.waitUntil("the user panel", () -> mActivity.findViewById(R.id.rlReadingList) != null);
        mActivity.findViewById(R.id.rlReadingList).performClick();
        // stubs/data.json: the reader's list holds three posts
        TestSupport.waitUntil("the reading list", () -> posts().size() == 3);
        // Counts reading-list requests; the test resets it before each round.
        AtomicInteger asked = new AtomicInteger();
        // Added after the first load, so only requests queued from here on count; a request is
        // matched by its URL path.
        VolleyHelper.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/getReadingListForUser")) {
                asked.incrementAndGet();
            }
        });
        // Discards the starts so far, so that the next recorded start is the tapped post's.
        while (shadowOf(mActivity).getNextStartedActivity() != null) {
            // drops the screens opened so far
        }

        // home resumes after each post; the second return is heard as often as the first
        for (int i = 0; i < 2; i++) {
            // Resetting on each round makes both returns prove exactly one request; a second
            // return that queued two would fail with 2 instead of 1.
            asked.set(0);
            ((RecyclerView) postsFragment().getView().findViewById(R.id.gvBlog)).getChildAt(0).performClick();
            SignInActivityTest.over(home, DetailsActivity.class, DetailsActivity::onBackPressed);
            // Waits for the request and the reloaded three posts, then the assertion checks that
            // the count did not exceed one.
            TestSupport.waitUntil("the reading list again", () -> asked.get() > 0 && posts().size() == 3);
            assertEquals(1, asked.get());
        }
    }

    private void launch() {
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private void waitForPosts(String what, Predicate<Post> test) {
        // The isEmpty check matters because allMatch is true on an empty grid.
        TestSupport.waitUntil(what, () -> !posts().isEmpty() && posts().stream().allMatch(test));
    }

    private PostsFragment postsFragment() {
        return (PostsFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(PostsFragment.class.toString());
    }

    /** The posts in the grid's adapter, in order. */
    private List<Post> posts() {
        List<Post> posts = new ArrayList<>();
        RecyclerView grid = (RecyclerView) postsFragment().getView().findViewById(R.id.gvBlog);
        PostRecyclerAdapter adapter = (PostRecyclerAdapter) grid.getAdapter();
        // isShown is part of the loop condition, so a hidden grid yields an empty list even if its
        // adapter still holds posts.
        for (int i = 0; grid.isShown() && adapter != null && i < adapter.getItemCount(); i++) {
            posts.add(adapter.getItem(i));
        }
        return posts;
    }

    /** The post titles that the tag panel's recommended section lists. */
    static List<String> titles(LinearLayout section) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < section.getChildCount(); i++) {
            titles.add(((TextView) section.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /**
     * Maps grid posts to titles in order, for comparison with the panel's list.
     */
    private static List<String> titles(List<Post> posts) {
        List<String> titles = new ArrayList<>();
        posts.forEach(p -> titles.add(p.getTitle()));
        return titles;
    }
}
