/*
 * Sends a Volley request and turns its UTF-8 JSON reply into an instance of the class given to the
 * constructor, using Gson. parseNetworkResponse decodes the body, checks that it parses as a JSON
 * object, and for status 200 hands it to parseJson, which returns either the mapped object or an
 * error Response that is passed on as it is. When a dbKey was given and the reply's "status" field
 * is "success", the object is stored through DatabaseUtils with dbParam before success is
 * delivered, so setDBParam has to be called before the response is parsed.
 */
package com.tcs.agilebiz.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tcs.agilebiz.database.DatabaseUtils;
import com.tcs.agilebiz.database.DbEngine;
import com.tcs.agilebiz.pojo.TweetsFavorited;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * A custom JSONObject Request class to serve the purpose of parsing the JSON response
 * using Gson.
 * </p>
 */
public class CustomJsonRequest extends JsonRequest<Object> {

    private Map<String, String> mHeadersMap = new HashMap<>();
    private Context mContext;
    private String dbKey;
    private Class pojoClass;
    private String dbParam;

    private Priority priority = null;

    public CustomJsonRequest(Context context, int method, String url, String dbkey,
                             Response.Listener<Object> listener, Response.ErrorListener errorListener,
                             Class pojoClassObj) {
        super(method, url, null, listener, errorListener);
        mContext = context;
        dbKey = dbkey;
        pojoClass = pojoClassObj;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeadersMap;
    }

    @Override
    public Priority getPriority() {
        // Falls back to NORMAL while no priority has been set.
        return (priority != null) ? priority : Priority.NORMAL;
    }

    protected void setDBParam(String dbParam) {
        this.dbParam = dbParam;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        Response<Object> outputResponse;
        try {
            // The body is decoded as UTF-8 whatever charset the response headers name.
            String jsonString = new String(response.data, "UTF-8");

            /*
                The favourite tweets response is a bare array; wrap it in an object for Gson.
             */
            if (pojoClass.equals(TweetsFavorited.class)) {
                // For example, a body of [{...},{...}] becomes {"favTweetsList":[{...},{...}]}, an
                // object that Gson can map onto TweetsFavorited.
                jsonString = "{\"favTweetsList\":" + jsonString + "}";
            }
            // Throws for a body that is not a JSON object, such as a bare array from any other
            // endpoint, and the catch below turns that into a ParseError.
            JSONObject responseJsonObject = new JSONObject(jsonString);

            // Only status 200 counts as success; any other code, including other 2xx codes, is
            // delivered as an error. Volley treats a Response with a null error as a success.
            if (response.statusCode == 200) {
                Object model = parseJson(jsonString, pojoClass);
                // parseJson hands back an error Response for JSON that does not fit pojoClass.
                if (model instanceof Response) {
                    return (Response<Object>) model;
                }
                // getString throws when the reply has no "status" field, so when a dbKey is set
                // such a reply ends as a ParseError rather than a success.
                if (dbKey != null && responseJsonObject.getString("status").equals("success")) {
                    DbEngine dbObj = DbEngine.getInstance(mContext);
                    dbObj.openDataBase();
                    // The finally block closes the database even when the insertion throws.
                    try {
                        DatabaseUtils.queryRouterForInsertion(dbKey, dbObj, model, dbParam);
                    } finally {
                        dbObj.closeDatabase();
                    }
                }
                // The cache entry is built from the response headers, so the model is delivered
                // with the server's caching rules.
                outputResponse = Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                outputResponse = Response.error(new VolleyError(response));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception je) {
            je.printStackTrace();
            return Response.error(new ParseError(je));
        }
        return outputResponse;
    }

    public Object parseJson(String json, Class className) {
        Object responseObj = null;
        // A null or empty string skips Gson and returns null.
        if (!TextUtils.isEmpty(json)) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                responseObj = gson.fromJson(json, className);
            } catch (IllegalStateException ise) {
                return Response.error(new ParseError(ise));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
        return responseObj;
    }
}
