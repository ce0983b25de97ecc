/*
 * Exercises the database routers with answers shaped like the service's JSON. Gson turns each
 * answer into its pojo, queryRouterForInsertion stores it under the request path used as key, and
 * queryRouterForFetching reads it back with the request's parameters. openDb clears the singleton
 * so each test opens a fresh DbEngine, and closeDb closes it afterwards. The tests show which
 * lookups a stored post answers and that a repeated answer replaces the old rows. They also show
 * that a lookup with no match gives null rather than an empty result.
 */
package com.tcs.agilebiz.database;

import com.google.gson.Gson;
import com.tcs.agilebiz.pojo.Post;
import com.tcs.agilebiz.pojo.PostDetails;
import com.tcs.agilebiz.pojo.TotalAuthors;
import com.tcs.agilebiz.pojo.TotalPosts;
import com.tcs.agilebiz.pojo.TotalRelatedPost;
import com.tcs.agilebiz.pojo.TotalTags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * What DbEngine keeps from a parsed service response, stored and read through DatabaseUtils'
 * routers as CustomJsonRequest and DBAsyncTask call them.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    private DbEngine mDb;

    @Before
    public void openDb() {
        // the engine is a singleton; each test has a new application and database file
        ReflectionHelpers.setStaticField(DbEngine.class, "sDBEngine", null);
        mDb = DbEngine.getInstance(RuntimeEnvironment.getApplication());
        mDb.openDataBase();
    }

    @After
    public void closeDb() {
        // Pairs with the openDataBase call made in openDb.
        mDb.closeDatabase();
    }

    /** A post in the service's JSON shape. */
    static String post(int id, String title, String date, int authorId, String category, String tags,
                       String description) {
        // commentsCount is 2 and authorName is Ann in every post built here; the arguments are
        // pasted into the JSON unescaped, so they must hold no quotes.
        return "{\"postId\":" + id + ",\"title\":\"" + title + "\",\"subTitle\":\"\",\"imageUrl\":\"\",\"videoUrl\":\"\","
                + "\"createdDate\":\"" + date + "\",\"modifiedDate\":\"" + date + "\",\"authorId\":" + authorId
                + ",\"authorName\":\"Ann\",\"authorImageUrl\":\"\",\"aboutAuthor\":\"\",\"category\":\"" + category
                + "\",\"tags\":\"" + tags + "\",\"postUrl\":\"\",\"commentsCount\":2,\"description\":\"" + description + "\"}";
    }

    private void store(String dbKey, String json, Class<?> pojo, String dbParam) {
        // dbParam passes through unchanged: it is null for most keys and the requesting post id
        // for /getRelatedPosts.
        DatabaseUtils.queryRouterForInsertion(dbKey, mDb, new Gson().fromJson(json, pojo), dbParam);
    }

    private Object fetch(String dbKey, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        // keyValues alternate key and value: fetch("/getPostsByAuthor", "authorId", "7") gives
        // {authorId=7}; an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // The result's type depends on the key, so callers cast it to TotalPosts, PostDetails,
        // TotalRelatedPost, TotalTags or TotalAuthors.
        return DatabaseUtils.queryRouterForFetching(dbKey, params, mDb);
    }

    private static List<Integer> ids(ArrayList<Post> posts) {
        List<Integer> ids = new ArrayList<>();
        for (Post post : posts) {
            ids.add(post.getPostId());
        }
        // Sorted so the assertions do not depend on the order in which rows come back.
        Collections.sort(ids);
        return ids;
    }

    private static List<Integer> ids(Object totalPosts) {
        return ids(((TotalPosts) totalPosts).getPostsList());
    }

    @Test
    public void postsAreFoundByDateCategoryTagKeywordAuthorAndId() {
        store("/getAllPosts", "{\"status\":\"success\",\"totalPostCount\":3,\"posts\":["
                + post(1, "Old title", "2016-03-05", 7, "simplification", "agile,cloud", "<p>Scrum teams</p>") + ","
                + post(2, "Cloud security", "2016-04-10", 8, "governance-compliance", "security", "<p>keys</p>") + ","
                + post(3, "Mobility now", "2016-03-31", 7, "digital-re-imagination", "mobility,agile", "<p>apps</p>")
                + "]}", TotalPosts.class, null);
        // a post sent again replaces the stored one
        store("/getPostInDate", "{\"status\":\"success\",\"posts\":["
                + post(1, "Agile teams", "2016-03-05", 7, "simplification", "agile,cloud", "<p>Scrum teams</p>")
                + "]}", TotalPosts.class, null);

        // Post 1 was sent twice but is counted once, so the ids stay 1, 2 and 3.
        assertEquals(List.of(1, 2, 3), ids(fetch("/getAllPosts")));
        // The range takes post 1 (2016-03-05) and post 3 (2016-03-31), so the upper date is
        // inclusive; post 2, in April, is outside.
        assertEquals(List.of(1, 3), ids(fetch("/getPostInDate", "fromDate", "2016-03-01", "toDate", "2016-03-31")));
        assertEquals(List.of(2), ids(fetch("/getPostsWithCategory", "category", "governance-compliance")));
        assertEquals(List.of(1, 3), ids(fetch("/getPostWithTag", "tag", "agile")));
        // Keyword search ignores case and reads title and description but not tags: scrum matches
        // post 1's description, and cloud matches post 2's title but not post 1, whose tags hold
        // cloud.
        assertEquals(List.of(1), ids(fetch("/getPostsByKeyword", "keyword", "scrum")));
        assertEquals(List.of(2), ids(fetch("/getPostsByKeyword", "keyword", "cloud")));
        assertEquals(List.of(1, 3), ids(fetch("/getPostsByAuthor", "authorId", "7")));
        // An author with no posts gives null, not an empty list.
        assertNull(fetch("/getPostsByAuthor", "authorId", "9"));

        Post post = ((PostDetails) fetch("/getPostDetails", "postId", "1")).getPostsList().get(0);
        // The details carry the replacing post's title, not Old title.
        assertEquals("Agile teams", post.getTitle());
        assertEquals("2016-03-05", post.getCreatedDate());
        assertEquals("simplification", post.getCategory());
        // Tags are compared sorted, so their stored order does not matter.
        assertEquals(List.of("agile", "cloud"), sorted(post.getTags().split(",")));
        assertEquals(2, post.getCommentsCount());
        // a post that is not stored has no details
        assertNull(fetch("/getPostDetails", "postId", "9"));
    }

    private static List<String> sorted(String[] values) {
        // List.of gives an immutable list, so it is copied before sorting.
        List<String> list = new ArrayList<>(List.of(values));
        Collections.sort(list);
        return list;
    }

    @Test
    public void relatedPostsAreKeptPerRequestingPost() {
        String p1 = post(1, "One", "2016-03-05", 7, "simplification", "agile", "");
        String p2 = post(2, "Two", "2016-03-06", 7, "simplification", "agile", "");
        String p3 = post(3, "Three", "2016-03-07", 7, "simplification", "agile", "");
        // The last argument is the post that asked for the related list; lists are stored per such
        // id.
        store("/getRelatedPosts", "{\"status\":\"success\",\"relatedPostsDetails\":[" + p2 + "," + p3 + "]}",
                TotalRelatedPost.class, "1");
        store("/getRelatedPosts", "{\"status\":\"success\",\"relatedPostsDetails\":[" + p1 + "]}",
                TotalRelatedPost.class, "2");
        // a new answer for post 1 replaces its related posts
        store("/getRelatedPosts", "{\"status\":\"success\",\"relatedPostsDetails\":[" + p3 + "]}",
                TotalRelatedPost.class, "1");

        // The second answer for post 1 replaced both 2 and 3 with 3 alone, while post 2's list is
        // untouched.
        assertEquals(List.of(3), ids(((TotalRelatedPost) fetch("/getRelatedPosts", "postId", "1")).getPostsList()));
        assertEquals(List.of(1), ids(((TotalRelatedPost) fetch("/getRelatedPosts", "postId", "2")).getPostsList()));
        // Post 3 never asked for related posts, so nothing is stored for it and the result is
        // null.
        assertNull(fetch("/getRelatedPosts", "postId", "3"));
    }

    @Test
    public void tagsAndAuthorsAreReplacedByTheLatestAnswer() {
        store("/getTagsCount", "{\"status\":\"success\",\"tags\":{\"agile\":4.0,\"cloud\":1.5}}", TotalTags.class, null);
        // The second tags answer replaces the whole map, so cloud is gone and agile becomes 5.0.
        store("/getTagsCount", "{\"status\":\"success\",\"tags\":{\"agile\":5.0}}", TotalTags.class, null);
        store("/getAuthors", "{\"status\":\"success\",\"authorsList\":[{\"authorId\":7,\"authorName\":\"Ann\","
                + "\"authorImageUrl\":\"http://img/ann.png\"}]}", TotalAuthors.class, null);

        assertEquals(Map.of("agile", 5.0), ((TotalTags) fetch("/getTagsCount")).getTags());
        TotalAuthors authors = (TotalAuthors) fetch("/getAuthors");
        assertEquals(1, authors.getAuthorsList().size());
        assertEquals("Ann", authors.getAuthorsList().get(0).getAuthorName());
        assertEquals("http://img/ann.png", authors.getAuthorsList().get(0).getAuthorImageUrl());
    }
}
