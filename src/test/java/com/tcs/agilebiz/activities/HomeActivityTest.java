/*
 * Builds the phone's HomeActivity through a kept ActivityController and drives it with drawer
 * rows, menu items and new search intents. waitForPosts polls until the toolbar title and subtitle
 * match and every post in the grid passes a predicate on its fields. Sign-in is simulated by
 * writing the preferences that a signed-in user leaves. Two tests depend on the stub data: one on
 * the total of 126 posts with pages of 100, one on the oldest posts being almost a year old.
 */
package com.tcs.agilebiz.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.adapters.PostRecyclerAdapter;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.fragments.PostsFragment;
import com.tcs.agilebiz.fragments.YearMonthSelectorFragment;
import com.tcs.agilebiz.pojo.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's home screen against the replacement server: this month's posts, all posts with the
 * next page on scrolling, a month of last year, a category, a search, recommended posts and the
 * double press of back that exits.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Kept so that newIntent can deliver searches to the same running activity.
     */
    private ActivityController<HomeActivity> mController;
    private HomeActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void homeShowsThisMonthsPosts() {
        launch();
        String month = LocalDate.now().toString().substring(0, 7);
        // The subtitle expected is the current month as "MMM yyyy" in the default locale.
        waitForPosts("Posts in", new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(new java.util.Date()),
                p -> p.getCreatedDate().startsWith(month));
    }

    @Test
    public void allPostsFromTheDrawerAppendTheNextPageAtTheEnd() {
        launch();
        mActivity.findViewById(R.id.rlAllPosts).performClick();
        // A null subtitle skips the subtitle check, and p -> true accepts any post.
        waitForPosts("Insights Home", null, p -> true);
        TestSupport.waitUntil("the first page", () -> posts().size() == 100);
        List<Integer> firstPage = ids(posts());

        // Scrolling to the last row of the first page, index 99, is what loads the next page; 126
        // - 100 gives the 26 posts expected after it.
        grid().scrollToPosition(99);
        TestSupport.waitUntil("the second page appended", () -> posts().size() >= 126);
        List<Integer> all = ids(posts());
        // The first 100 ids are unchanged, so the next page is appended rather than replacing the
        // first.
        assertEquals(firstPage, all.subList(0, 100));
        assertEquals("the 26 older posts follow, once each", 126, new HashSet<>(all).size());
        assertEquals(126, all.size());
        // Waits until layout has settled, then checks that row 99 is still bound, that is, that
        // the grid kept its scroll position.
        TestSupport.waitUntil("layout", () -> !grid().isLayoutRequested());
        assertTrue("the grid stays at the rows scrolled to", grid().findViewHolderForAdapterPosition(99) != null);
    }

    @Test
    public void monthOfLastYearFromTheTimelineListsThatMonth() {
        launch();
        waitForPosts("Posts in", null, p -> true);
        shadowOf(mActivity).clickMenuItem(R.id.action_timeline);
        TestSupport.waitUntil("the year and month selector", () -> mActivity.getSupportFragmentManager()
                .findFragmentByTag(YearMonthSelectorFragment.class.toString()) != null);
        YearMonthSelectorFragment selector = (YearMonthSelectorFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(YearMonthSelectorFragment.class.toString());

        // The oldest posts of stubs/data.json are a year old: the month they fall in.
        LocalDate day = LocalDate.now().minusDays(358);
        // Picks the year tab that holds the day 358 days back; near the end of a year that day is
        // still in the current year.
        boolean lastYear = day.getYear() == LocalDate.now().getYear() - 1;
        selector.getView().findViewById(lastYear ? R.id.tvLastYear : R.id.tvCurrentYear).performClick();
        final RecyclerView months = (RecyclerView) selector.getView().findViewById(R.id.rvMonthList);
        // Month rows are expected in calendar order, so a month's row is its number minus one;
        // March is index 2.
        months.scrollToPosition(day.getMonthValue() - 1);
        TestSupport.waitUntil("month row", () -> months.findViewHolderForAdapterPosition(day.getMonthValue() - 1) != null);
        months.findViewHolderForAdapterPosition(day.getMonthValue() - 1).itemView.performClick();

        String month = day.toString().substring(0, 7);
        // java.sql.Date.valueOf turns the LocalDate into a Date that SimpleDateFormat can format.
        waitForPosts("Posts in", new SimpleDateFormat("MMM yyyy", Locale.getDefault())
                        .format(java.sql.Date.valueOf(day)), p -> p.getCreatedDate().startsWith(month));
        assertTrue("the selector closes", mActivity.getSupportFragmentManager()
                .findFragmentByTag(YearMonthSelectorFragment.class.toString()) == null);
    }

    @Test
    public void categoryFromTheDrawerListsItsPosts() {
        launch();
        mActivity.findViewById(R.id.rlCategory2).performClick();
        // The subtitle shows the category with a space, while the posts hold it hyphenated.
        waitForPosts("Posts in", "governance compliance", p -> p.getCategory().equals("governance-compliance"));
    }

    @Test
    public void searchIntentListsPostsWithTheKeyword() {
        launch();
        // What the SearchView sends on submit to the searchable activity, which is singleTop.
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(mActivity, HomeActivity.class)
                .putExtra(SearchManager.QUERY, "Streaming").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // newIntent delivers to the existing instance, as a singleTop activity receives a repeated
        // search.
        mController.newIntent(search);
        // The keyword is matched without regard to case over the title and description joined
        // together.
        waitForPosts("Posts in", "Streaming", p -> (p.getTitle() + p.getDescription()).toLowerCase().contains("streaming"));

        // A copy of the search intent with another query; no post is expected to match it.
        mController.newIntent(new Intent(search).putExtra(SearchManager.QUERY, "quasar"));
        TextView empty = (TextView) mActivity.findViewById(R.id.tvEmptyView);
        // The expected text is "No Data Available" with capitals, unlike the details screen's "No
        // data available".
        TestSupport.waitUntil("no match", () -> empty.isShown() && "No Data Available".equals(empty.getText().toString()));
        assertEquals("quasar", String.valueOf(mActivity.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void recommendedPostsNeedSignInAndMatchTheReadersInterests() {
        launch();
        mActivity.findViewById(R.id.rlRecommendedPosts).performClick();
        // The toast text here is "Press login", not the details screen's "Please login".
        assertEquals("Press login to use this feature", ShadowToast.getTextOfLatestToast());

        signIn();
        mActivity.findViewById(R.id.rlRecommendedPosts).performClick();
        // The seeded reader's interests are Agile, Cloud and Security.
        List<String> interests = Arrays.asList("agile", "cloud", "security");
        // The subtitle must be the empty string, not null. A post passes on its category or on any
        // tag; tags are split on commas without trimming.
        waitForPosts("Recommended Posts", "", p -> interests.contains(p.getCategory())
                || !java.util.Collections.disjoint(interests, Arrays.asList(p.getTags().split(","))));
    }

    @Test
    public void backExitsOnlyOnASecondPressWithinThreeSeconds() {
        launch();
        mActivity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        // Cleared so that the next assertion sees a new toast rather than the first one.
        ShadowToast.reset();
        // The app reads the wall clock: a press more than three seconds later starts over.
        long later = System.currentTimeMillis() + 3100;
        // Real time has to pass because the app reads the wall clock; waitUntil also keeps the
        // main looper running in the meantime.
        TestSupport.waitUntil("three seconds", () -> System.currentTimeMillis() > later);
        mActivity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        // A second press within three seconds of the previous one finishes the activity.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    private void launch() {
        mController = Robolectric.buildActivity(HomeActivity.class).setup();
        mActivity = mController.get();
    }

    /** Stores the seeded reader as SignInActivity leaves a signed-in user. */
    private void signIn() {
        SharedPrefUtils.putToPreference("LOGGED_IN", "Y");
        SharedPrefUtils.putToPreference("USER_ID", "1");
        SharedPrefUtils.putToPreference("EMAIL", "reader@agilebiz.example");
        SharedPrefUtils.putToPreference("FIRST_NAME", "Rita");
        SharedPrefUtils.putToPreference("LAST_NAME", "Reader");
    }

    /**
     * Waits until the toolbar shows the title (and the subtitle, unless null) and the grid holds
     * posts that all pass the test.
     */
    private void waitForPosts(String title, String subTitle, Predicate<Post> test) {
        TestSupport.waitUntil("posts titled " + title + " " + subTitle, () -> {
            List<Post> posts = posts();
            // String.valueOf turns a null title or subtitle into "null", so neither comparison
            // throws.
            return title.equals(String.valueOf(mActivity.getSupportActionBar().getTitle()))
                    && (subTitle == null || subTitle.equals(String.valueOf(mActivity.getSupportActionBar().getSubtitle())))
                    && !posts.isEmpty() && posts.stream().allMatch(test) && grid().isShown();
        });
    }

    private RecyclerView grid() {
        PostsFragment fragment = (PostsFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(PostsFragment.class.toString());
        return (RecyclerView) fragment.getView().findViewById(R.id.gvBlog);
    }

    /** The posts in the grid's adapter, in order. */
    private List<Post> posts() {
        List<Post> posts = new ArrayList<>();
        PostRecyclerAdapter adapter = (PostRecyclerAdapter) grid().getAdapter();
        // A null adapter yields an empty list, which waitForPosts treats as not ready.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            posts.add(adapter.getItem(i));
        }
        return posts;
    }

    /**
     * Post ids in grid order, for comparing pages and counting duplicates.
     */
    private static List<Integer> ids(List<Post> posts) {
        List<Integer> ids = new ArrayList<>();
        posts.forEach(p -> ids.add(p.getPostId()));
        return ids;
    }
}
