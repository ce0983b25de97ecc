/*
 * Runs the launch path against the replacement server. It builds HomeActivity, takes the service
 * Intent the activity recorded, and runs that service by hand until it stops itself. It then reads
 * the posts, tags and categories routes back from the database and waits for the home grid to
 * match the stored posts. The second test seeds a recent request time for tags and checks only
 * that the service still stops itself.
 */
package com.tcs.agilebiz.services;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.database.DatabaseUtils;
import com.tcs.agilebiz.database.DbEngine;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.fragments.PostsFragment;
import com.tcs.agilebiz.pojo.TotalCategories;
import com.tcs.agilebiz.pojo.TotalPosts;
import com.tcs.agilebiz.pojo.TotalTags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prefetch service that HomeActivity starts at launch: it stores this month's posts, the tags
 * and the categories, and the home grid still shows this month's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class AgileBizHttpRequestServiceTest {

    @Before
    public void setUp() {
        // Started before each test so that the app's requests, and the service's, get answers.
        TestSupport.startServer();
    }

    @Test
    public void launchPrefetchesThisMonthsPostsTagsAndCategories() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric only queues started services; this takes the first one the launch queued.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(AgileBizHttpRequestService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the start; the system would then run the service.
        AgileBizHttpRequestService service = Robolectric.buildService(AgileBizHttpRequestService.class, started)
                .create().startCommand(0, 1).get();
        // The database reads below depend on the service having finished every request, so they
        // must not run before it stops itself.
        TestSupport.waitUntil("the service stops itself", () -> shadowOf(service).isStoppedBySelf());

        DbEngine db = DbEngine.getInstance(activity);
        db.openDataBase();
        HashMap<String, String> month = new HashMap<>();
        // The same date range the app sends for this month's posts, so the lookup uses the
        // parameters the rows were stored under.
        month.put("fromDate", Utils.getFromDateForPostsReq());
        month.put("toDate", Utils.getToDateForPostsReq());
        TotalPosts posts = (TotalPosts) DatabaseUtils.queryRouterForFetching("/getPostInDate", month, db);
        TotalTags tags = (TotalTags) DatabaseUtils.queryRouterForFetching("/getTagsCount", null, db);
        TotalCategories categories = (TotalCategories) DatabaseUtils.queryRouterForFetching("/getCategoriesCount", null, db);
        db.closeDatabase();
        // Yields the "yyyy-MM" prefix of today's date, and every stored post's createdDate must
        // begin with it.
        String thisMonth = LocalDate.now().toString().substring(0, 7);
        assertTrue(posts.getPostsList().size() > 0);
        assertTrue(posts.getPostsList().stream().allMatch(p -> p.getCreatedDate().startsWith(thisMonth)));
        assertTrue(tags.getTags().containsKey("cloud"));
        // The server counts each post once under its category, so the counts over all categories
        // add up to the number of posts it holds, which the test expects to be 126. The counts are
        // doubles, compared with a delta of 0.
        assertEquals(126.0, categories.getCategories().values().stream().mapToDouble(Double::doubleValue).sum(), 0);

        // The grid the fragment asked for at launch still gets its answer.
        PostsFragment fragment = (PostsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PostsFragment.class.toString());
        // Waits until gvBlog is shown, has an adapter, and holds exactly as many items as the
        // stored posts for this month.
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.gvBlog);
        TestSupport.waitUntil("this month's posts in the grid", () -> grid.isShown() && grid.getAdapter() != null
                && grid.getAdapter().getItemCount() == posts.getPostsList().size());
    }

    @Test
    public void stopsWhenTheTagsWereAskedForLatelyAndNoneAreStored() {
        // the tags were asked for a minute ago, and that answer stored none
        SharedPrefUtils.putToPreference("/getTagsCount", System.currentTimeMillis() - 60000);
        // Built with no Intent, unlike the launch test, which passes the Intent HomeActivity
        // started.
        AgileBizHttpRequestService service = Robolectric.buildService(AgileBizHttpRequestService.class)
                .create().startCommand(0, 1).get();
        TestSupport.waitUntil("the service stops itself", () -> shadowOf(service).isStoppedBySelf());
    }
}
