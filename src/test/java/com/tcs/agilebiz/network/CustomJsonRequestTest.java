/*
 * Feeds hand-made Volley NetworkResponse objects straight into
 * CustomJsonRequest.parseNetworkResponse, so no network is involved, and checks both the returned
 * Response and what the "/getAllPosts" route then reads back from the database. answer() builds a
 * request and parses one body. storedPosts() opens the DbEngine singleton, queries it and closes
 * it again, which lets each step of a test see the rows written so far.
 */
package com.tcs.agilebiz.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.tcs.agilebiz.database.DatabaseUtils;
import com.tcs.agilebiz.database.DbEngine;
import com.tcs.agilebiz.pojo.TotalPosts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What CustomJsonRequest makes of an answer: the model parsed with Gson, rows written only for a
 * "success" status, and an error for any HTTP status but 200.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomJsonRequestTest {

    /**
     * One post in the JSON fields of the app's post model, with postId 5 and title "Agile teams".
     * The tests wrap it in a posts array and vary only the status and the HTTP code.
     */
    private static final String POST = "{\"postId\":5,\"title\":\"Agile teams\",\"subTitle\":\"\",\"imageUrl\":\"\","
            + "\"videoUrl\":\"\",\"createdDate\":\"2016-03-05\",\"modifiedDate\":\"2016-03-05\",\"authorId\":7,"
            + "\"authorName\":\"Ann\",\"authorImageUrl\":\"\",\"aboutAuthor\":\"\",\"category\":\"simplification\","
            + "\"tags\":\"agile\",\"postUrl\":\"\",\"commentsCount\":0,\"description\":\"\"}";

    @Before
    public void resetDb() {
        // the engine is a singleton; each test has a new application and database file
        ReflectionHelpers.setStaticField(DbEngine.class, "sDBEngine", null);
    }

    /**
     * Uses "/getAllPosts" as the route key, the same key storedPosts reads with. The
     * NetworkResponse carries the given code and the UTF-8 body, notModified false, 0 ms network
     * time and no headers.
     */
    private static Response<Object> answer(int statusCode, String body) {
        CustomJsonRequest request = new CustomJsonRequest(RuntimeEnvironment.getApplication(), Request.Method.GET,
                "http://api.agilebiz.example/getAllPosts", "/getAllPosts", null, null, TotalPosts.class);
        return request.parseNetworkResponse(new NetworkResponse(statusCode,
                body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList()));
    }

    /**
     * Returns whatever queryRouterForFetching gives for the route with no parameters. The tests
     * read null as "no rows stored". The database is closed again so that the next call starts
     * from a fresh open.
     */
    private static Object storedPosts() {
        DbEngine db = DbEngine.getInstance(RuntimeEnvironment.getApplication());
        db.openDataBase();
        Object posts = DatabaseUtils.queryRouterForFetching("/getAllPosts", new HashMap<String, String>(), db);
        db.closeDatabase();
        return posts;
    }

    @Test
    public void onlyASuccessStatusIsStored() {
        // A "failure" status with HTTP 200 still parses to a successful Response that holds the
        // model, but it writes no rows.
        Response<Object> failure = answer(200, "{\"status\":\"failure\",\"posts\":[" + POST + "]}");
        assertTrue(failure.isSuccess());
        assertEquals("failure", ((TotalPosts) failure.result).getStatus());
        assertNull(storedPosts());

        // With no status key at all, the test expects a ParseError and an empty table.
        assertTrue(answer(200, "{\"posts\":[" + POST + "]}").error instanceof ParseError);
        assertNull(storedPosts());
        // a body that does not fit TotalPosts is an error, not a success
        assertTrue(answer(200, "{\"status\":\"success\",\"posts\":\"none\"}").error instanceof ParseError);

        // This is the first answer that should store anything: the parsed result holds post 5, and
        // the stored copy reads back with its title.
        Response<Object> success = answer(200, "{\"status\":\"success\",\"posts\":[" + POST + "]}");
        assertEquals(5, ((TotalPosts) success.result).getPostsList().get(0).getPostId());
        assertEquals("Agile teams", ((TotalPosts) storedPosts()).getPostsList().get(0).getTitle());
    }

    @Test
    public void aStatusOtherThan200IsAnError() {
        // 201 is a 2xx code, yet the test expects an error and no rows, so only exactly 200
        // counts.
        Response<Object> response = answer(201, "{\"status\":\"success\",\"posts\":[" + POST + "]}");
        assertFalse(response.isSuccess());
        assertNotNull(response.error);
        assertNull(storedPosts());
    }
}
