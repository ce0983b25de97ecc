/*
 * Keeps a single Volley RequestQueue and ImageLoader in static fields for the whole process. init
 * must run first; until then the getters and both addToRequestQueue methods throw
 * IllegalStateException. Each request added is tagged, given a retry policy with a timeout of
 * SOCKET_TIME_OUT_MS and no retries, and queued, and cancelPendingRequests later cancels all
 * requests sharing a tag.
 */
package com.tcs.agilebiz.network;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * <p>
 * An helper class to initiate request queue for Volley library.
 * </p>
 */
public class VolleyHelper {

    public static final String TAG = "AgileBiz";

    private static ImageLoader mImageLoader;
    private static RequestQueue mRequestQueue;

    private VolleyHelper() {
        // no instances
    }

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        ActivityManager am = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        int memoryClass = am.getMemoryClass();
        // The image cache gets an eighth of the app's memory class in bytes: with a memoryClass of
        // 64, 1024 * 1024 * 64 / 8 = 8,388,608.
        int cacheSize = 1024 * 1024 * memoryClass / 8;
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

    public static <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so such requests are cancelled together with
        // untagged ones.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // A retry count of 0 means each request is sent once and fails after at most 90000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(WebServiceConstants.SOCKET_TIME_OUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(retryPolicy);
        VolleyHelper.getRequestQueue().add(req);
    }

    public static <T> void addToRequestQueue(Request<T> req) {
        // Always uses TAG, the same value as VOLLEY_REQ_TAG, so cancelPendingRequests(TAG) also
        // cancels these requests.
        req.setTag(TAG);
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(WebServiceConstants.SOCKET_TIME_OUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(retryPolicy);
        VolleyHelper.getRequestQueue().add(req);
    }

    public static Cache getCache() {
        return VolleyHelper.getRequestQueue().getCache();
    }

    /**
     * Cancel all pending requests
     * @param tag Tag of the request
     */
    public static void cancelPendingRequests(Object tag) {
        // Does nothing before init, unlike the getters, which throw.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
