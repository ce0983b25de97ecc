/*
 * Tests the drawer's Authors, Tags and Tweets pages, the tablet tweets panel, replies and a tap in
 * the tag cloud, each against the local server started in setUp. Helpers open a drawer item and
 * wait for the pager's parent fragment, or open the tablet panel from the menu. Others walk the
 * tweet list one position at a time to find a row by its text, open and accept the reply dialog,
 * and confirm the alert that tweet actions raise. Expected values come from stubs/data.json, read
 * again in the tag test, or from the resource an icon was created from.
 */
package com.tcs.agilebiz.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.activities.SharePopUpActivityTest;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.pojo.Tag;
import com.tcs.agilebiz.services.AgileBizHttpRequestService;
import com.tcs.agilebiz.views.CustomTagCloudTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stubs.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the phone's authors, tags and tweets pages from the drawer, the tablet tweets panel
 * and a reply made there before the Twitter sign-in, and a tag of the cloud listing its posts,
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorsTagsTweetsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void drawerAuthorsTagsAndTweetsOpenTheirPage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first service started by the home screen must be the request service;
        // getNextStartedService takes it off the queue.
        assertEquals("prefetch service started at launch", AgileBizHttpRequestService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        int[] items = {R.id.tvAuthors, R.id.tvTags, R.id.tvTweets};
        Class<?>[] pages = {AuthorListForMobileFragment.class, CategoryTagFragment.class, TweetListFragment.class};
        String[] titles = {"Authors", "Tags", "Tweets"};
        // Each pass opens one drawer item: Authors must land on page 0, Tags on 1 and Tweets on 2,
        // each with its fragment type and action bar title.
        for (int i = 0; i < items.length; i++) {
            final AuthorsTagsTweetsParentFragment parent = openFromDrawer(activity, items[i]);
            ViewPager pager = (ViewPager) parent.getView().findViewById(R.id.vpAuthorsTagsTweets);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(page(parent, i)));
            assertTrue(page(parent, i).getView().isShown());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            // Back removes the pages screen; waiting for its view to go keeps the next pass from
            // finding the old parent fragment.
            activity.onBackPressed();
            TestSupport.waitUntil("back to the posts", () -> parent.getView() == null);
        }
    }

    @Test
    @Config(qualifiers = TestSupport.TABLET)
    public void tabletTweetsPanelListsTheServersTweets() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // tweetsPanel returns only once at least one row is laid out.
        RecyclerView list = tweetsPanel(activity);

        // stubs/data.json: Example_News follows Cloud Weekly and favoured one tweet
        View own = row(list, "New on the blog: Rethinking model risk");
        assertEquals("AgileBiz News", ((TextView) own.findViewById(R.id.tvUserName)).getText().toString());
        // The follow state may be set later than the rows, so the first follow icon is waited for
        // before the other icons are read.
        TestSupport.waitUntil("the follow state", () -> icon(row(list, "Worth a read from @Example_News: "
                + "Measuring the value of vendor"), R.id.ivFollow) == R.drawable.ic_follow);
        // Follow icons: ic_unfollow on this row and ic_follow on the other account's tweet;
        // favourite icons: ic_star_active on the favoured tweet and ic_fav otherwise.
        assertEquals(R.drawable.ic_unfollow, icon(row(list, "New on the blog: Rethinking model risk"), R.id.ivFollow));
        assertEquals(R.drawable.ic_star_active, icon(row(list, "New on the blog: Rethinking media streaming"),
                R.id.ivFavorite));
        assertEquals(R.drawable.ic_fav, icon(row(list, "New on the blog: Rethinking model risk"), R.id.ivFavorite));
        assertEquals("View All", ((TextView) activity.findViewById(R.id.tvTweetSubHeader)).getText().toString());
    }

    @Test
    @Config(qualifiers = TestSupport.TABLET)
    public void replyWhileSignedOutIsPostedAfterTheSignInWithItsOwnMessage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = tweetsPanel(activity);
        // a retweet left waiting for a sign-in that never comes
        row(list, "New on the blog: Rethinking model risk").findViewById(R.id.ivRetweet).performClick();
        // Confirming the retweet leads to a sign-in that is never completed.
        confirm();
        // Empties the started-activity queue so nothing left from the retweet is read later in the
        // test.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the screens opened so far
        }

        // The reply is also made while signed out, so it likewise needs the sign-in after its
        // confirmation.
        reply(activity, list);
        confirm();
        SharePopUpActivityTest.signInToTwitter(activity);

        // The server must hold the reply's own text, not the earlier retweet.
        SharePopUpActivityTest.waitForToast("Posted your reply successfully");
        assertTrue(ReplacementServer.posted("twitter").contains("Agreed, a good read"));
    }

    @Test
    public void tagTappedInTheCloudListsItsPosts() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AuthorsTagsTweetsParentFragment parent = openFromDrawer(activity, R.id.tvTags);
        // The Tags page sits at pager index 1.
        final TextView cloud = (TextView) page(parent, 1).getView().findViewById(R.id.cloud);
        TestSupport.waitUntil("the tag cloud", () -> cloud.getText().length() > 0);

        Spanned text = (Spanned) cloud.getText();
        // The first clickable span in the cloud is tapped; the text it covers is the tag name used
        // below.
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        String tag = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
        span.onClick(cloud);

        Set<String> tagged = new HashSet<>();
        // Collects the titles of every post in stubs/data.json whose comma-separated tags contain
        // the tag; the posts shown must all come from this set.
        for (JsonElement post : data().getAsJsonArray("posts")) {
            if (Arrays.asList(post.getAsJsonObject().get("tags").getAsString().split(",")).contains(tag)) {
                tagged.add(post.getAsJsonObject().get("title").getAsString());
            }
        }
        // Passes only when the container holds a PostsFragment with the tag as subtitle, every
        // shown title belongs to the tagged set and at least one title is shown; rows without a
        // title view are not counted.
        TestSupport.waitUntil("the posts tagged " + tag, () -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
            if (!(shown instanceof PostsFragment) || shown.getView() == null
                    || !tag.equals(String.valueOf(activity.getSupportActionBar().getSubtitle()))) {
                return false;
            }
            RecyclerView posts = (RecyclerView) shown.getView().findViewById(R.id.gvBlog);
            int titles = 0;
            for (int i = 0; i < posts.getChildCount(); i++) {
                TextView title = (TextView) posts.getChildAt(i).findViewById(R.id.tvPostTitle);
                if (title != null && !tagged.contains(title.getText().toString())) {
                    return false;
                }
                titles += title != null ? 1 : 0;
            }
            return titles > 0;
        });
    }

    @Test
    @Config(qualifiers = TestSupport.TABLET)
    public void replyDeclinedAtItsConfirmationClosesTheReplyDialog() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = tweetsPanel(activity);
        // The YES preference must read true before the reply dialog is opened.
        TestSupport.waitUntil("the favourites read", () -> SharedPrefUtils.getBooleanFromPreference("YES", false));
        Dialog reply = reply(activity, list);
        // Declining the confirmation that follows accept must also close the reply dialog itself.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal queued on the main looper before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reply.isShowing());
    }

    @Test
    public void tagsOfOneWeightShowAtTheSmallestSize() {
        Tag tag = new Tag();
        tag.setName("agile");
        tag.setWeight(3.0);
        // A single tag means every weight is equal, the case covered here; its span must get size
        // 15.
        CustomTagCloudTextView cloud = new CustomTagCloudTextView(RuntimeEnvironment.getApplication());
        cloud.setTag(new ArrayList<>(Collections.singletonList(tag)), RuntimeEnvironment.getApplication());
        Spanned text = (Spanned) cloud.getText();
        assertEquals(15, text.getSpans(0, text.length(), AbsoluteSizeSpan.class)[0].getSize());
    }

    private static JsonObject data() {
        // The path is relative to the working directory of the test run; an IOException fails the
        // test as an AssertionError.
        try (Reader reader = new FileReader("stubs/data.json")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the drawer, taps the item and waits for the pages screen.
     */
    static AuthorsTagsTweetsParentFragment openFromDrawer(HomeActivity activity, int itemId) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.dlDrawerLayout);
        // The second argument false opens the drawer without animation.
        drawer.openDrawer(GravityCompat.START, false);
        // The item's click replaces the fragment in the container, which is what the wait checks
        // for.
        activity.findViewById(itemId).performClick();
        TestSupport.waitUntil("the pages screen", () -> {
            // the drawer slides on draw, which Robolectric does not do by itself
            drawer.computeScroll();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer);
            return shown instanceof AuthorsTagsTweetsParentFragment && shown.getView() != null
                    && shown.getView().isShown();
        });
        return (AuthorsTagsTweetsParentFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.flFragmentContainer);
    }

    /** Opens the tablet's tweets panel and waits for its tweets. */
    private static RecyclerView tweetsPanel(HomeActivity activity) {
        // The tablet panel is opened through the action bar's tweets menu item, clicked via the
        // activity's shadow.
        shadowOf(activity).clickMenuItem(R.id.action_tweets);
        TestSupport.waitUntil("the tweets panel", () -> activity.getSupportFragmentManager()
                .findFragmentByTag(TweetListFragment.class.toString()) != null);
        // The fragment is looked up by its class's toString, the tag this lookup relies on.
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag(TweetListFragment.class.toString()).getView().findViewById(R.id.rvTweetList);
        // Waits for at least one tweet row so callers can walk the list.
        TestSupport.waitUntil("tweets", () -> list.getChildCount() > 0);
        return list;
    }

    /** Opens the reply dialog of a tweet, types a reply and accepts it; returns the dialog. */
    private static Dialog reply(HomeActivity activity, RecyclerView list) {
        row(list, "New on the blog: Rethinking model risk").findViewById(R.id.ivReply).performClick();
        // A DialogFragment is shown through a queued transaction, so the looper is idled before
        // the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // ReplyTweetFragment is a platform DialogFragment, so it is found in the platform fragment
        // manager, not the support one.
        Dialog reply = ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(ReplyTweetFragment.class.toString())).getDialog();
        ((EditText) reply.findViewById(R.id.et_reply_text)).setText("Agreed, a good read");
        // The confirmation raised by accept is answered by the caller, with confirm or the
        // negative button.
        reply.findViewById(R.id.accept).performClick();
        return reply;
    }

    /** Agrees to the Twitter action's confirmation. */
    private static void confirm() {
        // Takes the most recent alert dialog, so it must follow the action whose confirmation it
        // answers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the click run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment page(AuthorsTagsTweetsParentFragment parent, int index) {
        // android:switcher:<pager id>:<index> is the tag FragmentPagerAdapter gives its pages, so
        // index 1 is the pager's second page.
        return parent.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpAuthorsTagsTweets + ":" + index);
    }

    /**
     * Scrolls the list to the first row whose tweet starts with the text.
     */
    private static View row(RecyclerView list, String text) {
        // Only rows near the screen are bound, so each position is scrolled to and waited for
        // before its text is read; the first match wins.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            final int position = i;
            TestSupport.waitUntil("row " + i, () -> list.findViewHolderForAdapterPosition(position) != null);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tvTweetText)).getText().toString().startsWith(text)) {
                return row;
            }
        }
        // No row matched, so the test fails naming the text it looked for.
        throw new AssertionError("no tweet " + text);
    }

    private static int icon(View row, int iconId) {
        // The shadow records the resource id the drawable was created from, so icons compare as
        // drawable ids.
        return shadowOf(((ImageView) row.findViewById(iconId)).getDrawable()).getCreatedFromResId();
    }
}
