/*
 * Fetches the reading list for the user id stored in shared preferences. On a network reply it
 * saves the posts under "readingList" and then stops itself. A failure also stops the service, and
 * cached results are ignored.
 */
package com.tcs.agilebiz.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.Post;
import com.tcs.agilebiz.pojo.TotalPosts;

import java.util.ArrayList;
import java.util.HashMap;

public class ReadingListService extends Service
{
    private RequestHelper mRequestHelper;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mRequestHelper = new RequestHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // Every start command fires a new request, with no check for one already in flight.
        getReadingList();
        return START_STICKY;
    }

    private void getReadingList()
    {
        HashMap<String, String> reqParams = new HashMap<>();
        // The user id is read from the "USER_ID" preference each time the request is built.
        reqParams.put("userId", SharedPrefUtils.getStringFromPreference("USER_ID"));
        mRequestHelper.getReadingList(reqParams, true, new ResponseListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object response) {
                // Any network reply ends the service, even one that is not a TotalPosts and so
                // saves nothing.
                saveReadingListToSharedPrefs(response);
                stopSelf();
            }

            @Override
            public void onResponseFromDB(Object response) {
            }

            @Override
            public void onRequestFail(Object error) {
                stopSelf();
            }
        });
    }

    private void  saveReadingListToSharedPrefs(Object response)
    {
        if(response instanceof  TotalPosts)
        {
            ArrayList<Post> postsList = ((TotalPosts) response).getPostsList();
            // A list that Utils.isListEmpty reports as empty writes nothing, so the stored reading
            // list stays as it was.
            if(!Utils.isListEmpty(postsList))
            {
                SharedPrefUtils.createOrRefreshReadingList("readingList", postsList);
            }
        }
    }

}
