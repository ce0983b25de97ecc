package com.tcs.agilebiz.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tcs.agilebiz.R;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.adapters.AuthorListMobileAdapter;
import com.tcs.agilebiz.pojo.Author;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The phone's author list, opened from the drawer: a letter header row above each group of
 * authors, in order, and a tap on an author lists that author's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorListForMobileTest {

    /** The authors of stubs/data.json in the app's order, each under its letter header in brackets. */
    private static final List<String> EXPECTED_ROWS = Arrays.asList(
            "[D]", "Daniel Okafor", "[L]", "Lukas Berger", "[M]", "Maya Raman",
            "[P]", "Priya Nair", "[S]", "Sofia Marino", "[T]", "Tom Whitfield");

    private HomeActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.startServer();
        mActivity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void showsLetterHeadersAndOpensTheTappedAuthorsPosts() {
        AuthorsTagsTweetsTest.openFromDrawer(mActivity, R.id.tvAuthors);
        TestSupport.waitUntil("author list", () -> {
            RecyclerView list = authorList();
            return list != null && list.isShown() && list.getChildCount() > 0;
        });
        RecyclerView list = authorList();

        // Reads every row while scrolling down, checking that rows on screen stand one below another.
        TreeMap<Integer, String> rows = new TreeMap<>();
        int itemCount = list.getAdapter().getItemCount();
        for (int scrolls = 0; rows.size() < itemCount && scrolls < 50; scrolls++) {
            int lastBottom = Integer.MIN_VALUE;
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                RecyclerView.ViewHolder holder = list.getChildViewHolder(child);
                String text = ((TextView) child.findViewById(R.id.tvAuthorName)).getText().toString();
                rows.put(holder.getAdapterPosition(), isHeader(child) ? "[" + text + "]" : text);
                assertTrue("row " + text + " overlaps the row above", child.getTop() >= lastBottom);
                lastBottom = child.getBottom();
            }
            list.scrollBy(0, list.getHeight() / 2);
            TestSupport.waitUntil("scrolled", () -> true);
        }
        assertEquals(EXPECTED_ROWS, new ArrayList<>(rows.values()));

        list.scrollToPosition(EXPECTED_ROWS.indexOf("[M]"));
        TestSupport.waitUntil("M and Maya Raman on screen", () -> row("M", true) != null && authorRow("Maya Raman") != null);
        // a letter header stands for no author: a tap on it leaves the list
        row("M", true).performClick();
        TestSupport.waitUntil("a moment", () -> true);
        assertTrue(authorList() != null && authorList().isShown());
        authorRow("Maya Raman").performClick();

        // The list changes a frame after the answer, so this waits until only her posts show.
        TestSupport.waitUntil("posts by Maya Raman", () -> "Posts by".equals(String.valueOf(mActivity.getSupportActionBar().getTitle()))
                && "Maya Raman".equals(String.valueOf(mActivity.getSupportActionBar().getSubtitle()))
                && !postAuthors().isEmpty() && new HashSet<>(postAuthors()).equals(Collections.singleton("Maya Raman")));
    }

    @Test
    public void newAuthorsReplaceTheRowsShown() {
        AuthorListMobileAdapter adapter = new AuthorListMobileAdapter(mActivity, 0, authors("Ann", "Amy", "Bob"));
        boolean[] changed = {false};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        adapter.setData(authors("Cid"));
        // the header C and Cid
        assertEquals(2, adapter.getItemCount());
        assertTrue(changed[0]);
    }

    private static ArrayList<Author> authors(String... names) {
        ArrayList<Author> authors = new ArrayList<>();
        for (String name : names) {
            Author author = new Author();
            author.setAuthorName(name);
            author.setAuthorImageUrl("");
            authors.add(author);
        }
        return authors;
    }

    /** The author list inside the drawer's Authors/Tags/Tweets screen, or null while it is not there. */
    private RecyclerView authorList() {
        Fragment parent = mActivity.getSupportFragmentManager()
                .findFragmentByTag(AuthorsTagsTweetsParentFragment.class.toString());
        if (parent == null || !parent.isAdded()) {
            return null;
        }
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (child instanceof AuthorListForMobileFragment && child.getView() != null) {
                return (RecyclerView) child.getView().findViewById(R.id.rvAuthorList);
            }
        }
        return null;
    }

    private View authorRow(String name) {
        return row(name, false);
    }

    /** The row on screen with the text, a letter header or an author's row. */
    private View row(String text, boolean header) {
        RecyclerView list = authorList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (isHeader(child) == header && text.equals(((TextView) child.findViewById(R.id.tvAuthorName)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** Header rows are the single_header_item layout, which has no author image. */
    private static boolean isHeader(View row) {
        return row.findViewById(R.id.ivAuthorImage) == null;
    }

    /** The author names of the post rows on screen in the posts list. */
    private List<String> postAuthors() {
        List<String> authors = new ArrayList<>();
        Fragment posts = mActivity.getSupportFragmentManager().findFragmentByTag(PostsFragment.class.toString());
        if (posts == null || !posts.isVisible()) {
            return authors;
        }
        RecyclerView grid = (RecyclerView) posts.getView().findViewById(R.id.gvBlog);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView author = (TextView) grid.getChildAt(i).findViewById(R.id.tvAuthorName);
            if (author != null) {
                authors.add(author.getText().toString());
            }
        }
        return authors;
    }
}
