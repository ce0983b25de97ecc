/*
 * Runs three background requests through a RequestHelper: posts in a date range, category counts
 * and tag counts. Each result goes to whichever listener has been registered. onCreate stores the
 * instance in a static field, so other code can reach it through getServiceObject and set
 * listeners. Each request has its own running flag, set when the request starts and cleared when
 * it ends, and clearing any flag runs checkServiceHasToStop, which stops the service once all
 * three are clear. A request ends on a failure, on a network reply of its expected type, or once
 * both a cached result and a reply of another type have arrived.
 */
package com.tcs.agilebiz.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tcs.agilebiz.callbacks.CategoryTagServiceListener;
import com.tcs.agilebiz.callbacks.PostsServiceListener;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.network.CheckNetworkUtil;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.TotalCategories;
import com.tcs.agilebiz.pojo.TotalPosts;
import com.tcs.agilebiz.pojo.TotalTags;

import java.util.HashMap;

/**
 * AgileBizHttpRequestService class runs in the background.
 * services which are executed in this service
 * get posts in date
 * get categories count
 * get tags count
 */

public class AgileBizHttpRequestService extends Service
{

    /**
     * Receives posts results and failures. While it is null, results are dropped but the request
     * state still advances.
     */
    private PostsServiceListener mPostsServiceListener;
    /**
     * The tags and categories requests share this listener, so both kinds of result arrive through
     * the same onDataLoaded.
     */
    private CategoryTagServiceListener mCategoryTagServiceListener;

    private RequestHelper mRequestHelper;

    /**
     * Set in onCreate; getServiceObject returns null until the service has been created.
     */
    private static AgileBizHttpRequestService mService = null;

    /**
     * Keeps a start that arrives while requests are in flight from firing them again. Only
     * checkServiceHasToStop sets it back to false.
     */
    private boolean isRunning = false;

    /**
     * One flag per request; all three being false is the only condition under which stopSelf is
     * called.
     */
    private boolean isPostsInDateServiceRunning = false;
    private boolean isTagsCountServiceRunning = false;
    private boolean isCategoriesServiceRunning = false;
    /**
     * These start true. Each is cleared by whichever comes first of the DB result and an
     * onResponse of another type than the expected one; the second of the two ends that request.
     */
    private boolean isPostsInDateReqFired = true;
    private boolean isTagsCountReqFired = true;
    private boolean isCategoriesCountReqFired = true;

    public AgileBizHttpRequestService() {
    }


    public static AgileBizHttpRequestService getServiceObject() {
        return mService;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        // From here on, getServiceObject returns this instance, and listeners are registered
        // through it.
        mService = this;
        mRequestHelper = new RequestHelper(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // The requests fire only on a start that finds the service idle and a network available. A
        // second start while running, or a start while offline, instead checks whether all
        // requests are done and stops the service if so.
        if(!isRunning && CheckNetworkUtil.isNetAvailable(this))
        {
            getPostsInDate();
            getCategories();
            getTagsCount();
            isRunning = true;
        }
        else
        {
            checkServiceHasToStop();
        }

        // START_STICKY asks the system to recreate the service after it is killed. The new
        // instance starts with every field at its initial value.
        return START_STICKY;
    }


    @Override
    public synchronized void onDestroy()
    {
        super.onDestroy();
    }



    /**
     * Services
     * get Posts In a date
     */

    private void getPostsInDate()
    {
        // The date bounds come from Utils, while postcount and offset are fixed, so every run
        // sends 100 and 0.
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("fromDate", Utils.getFromDateForPostsReq());
        reqParams.put("toDate", Utils.getToDateForPostsReq());
        reqParams.put("postcount", "100");
        reqParams.put("offset", "0");

        mRequestHelper.getPostInDate(reqParams, true, new ResponseListener()
        {
            @Override
            public void onRequestStart()
            {
                // Only this callback sets the running flag to true.
                setPostsInDateServiceRunning(true);
            }

            @Override
            public void onResponse(Object response)
            {
                // A TotalPosts ends the request, as does another object once the cached result
                // came; other objects still reach the listener.
                if (response instanceof TotalPosts || !isPostsInDateReqFired)
                {
                    setPostsInDateServiceRunning(false);
                }
                else
                {
                    // For example, a non-TotalPosts reply arrives first, so only the fired flag
                    // drops here and the request stays running. The DB result then finds the flag
                    // false and ends the request.
                    isPostsInDateReqFired = false;
                }

                if (mPostsServiceListener != null)
                {
                    mPostsServiceListener.onDataLoaded(response);
                }
            }

            @Override
            public void onResponseFromDB(Object response)
            {
                // Lets the cached result, or its absence, finish the request once the network
                // reply was not a TotalPosts; coming first, it leaves the finish to that reply.
                if(!isPostsInDateReqFired)
                {
                    setPostsInDateServiceRunning(false);
                }
                isPostsInDateReqFired = false;

                // A null cached result still counts toward finishing the request but is not
                // forwarded to the listener.
                if (response != null)
                {
                    if (mPostsServiceListener != null)
                    {
                        mPostsServiceListener.onDataLoaded(response);
                    }
                }
            }

            @Override
            public void onRequestFail(Object error)
            {
                // A failure ends the request at once, whatever the fired flag holds.
                setPostsInDateServiceRunning(false);
                if (mPostsServiceListener != null)
                {
                    mPostsServiceListener.onFail(error);
                }
            }
        });
    }

    private void getTagsCount()
    {
        // Uses the same callback scheme as the posts request, with TotalTags as the expected reply
        // type.
        mRequestHelper.getTagsCount(true, new ResponseListener()
        {
            @Override
            public void onRequestStart()
            {
                setTagsCountServiceRunning(true);
            }

            @Override
            public void onResponse(Object response)
            {
                // For example, a DB result that comes first only clears isTagsCountReqFired. A
                // later TotalTags reply, or a reply of any other type, then ends the request here.
                if (response instanceof TotalTags || !isTagsCountReqFired)
                {
                    setTagsCountServiceRunning(false);
                }
                else
                {
                    isTagsCountReqFired = false;
                }

                if (mCategoryTagServiceListener != null)
                {
                    mCategoryTagServiceListener.onDataLoaded(response);
                }
            }

            @Override
            public void onResponseFromDB(Object response) {
                // If a non-TotalTags reply already came, this cached result is the second arrival
                // and ends the request.
                if(!isTagsCountReqFired)
                {
                    setTagsCountServiceRunning(false);
                }
                isTagsCountReqFired = false;

                if (response != null)
                {
                    if (mCategoryTagServiceListener != null)
                    {
                        mCategoryTagServiceListener.onDataLoaded(response);
                    }
                }
            }

            @Override
            public void onRequestFail(Object error)
            {
                setTagsCountServiceRunning(false);
                if (mCategoryTagServiceListener != null)
                {
                    mCategoryTagServiceListener.onFail(error);
                }
            }
        });
    }

    private void getCategories()
    {
        // Mirrors getTagsCount with TotalCategories as the expected type, and reports to the same
        // category and tag listener.
        mRequestHelper.getCategoriesCount(true, new ResponseListener()
        {
            @Override
            public void onRequestStart()
            {
                setCategoriesServiceRunning(true);
            }

            @Override
            public void onResponse(Object response)
            {
                // Ends the request on a TotalCategories reply, or on any reply once the cached
                // result has come.
                if (response instanceof TotalCategories || !isCategoriesCountReqFired)
                {
                    setCategoriesServiceRunning(false);
                }
                else
                {
                    isCategoriesCountReqFired = false;
                }

                if (mCategoryTagServiceListener != null)
                {
                    mCategoryTagServiceListener.onDataLoaded(response);
                }
            }

            @Override
            public void onResponseFromDB(Object response) {
                // Arriving after a reply of another type, this cached result ends the categories
                // request.
                if(!isCategoriesCountReqFired)
                {
                    setCategoriesServiceRunning(false);
                }
                isCategoriesCountReqFired = false;

                if (response != null)
                {
                    if (mCategoryTagServiceListener != null)
                    {
                        mCategoryTagServiceListener.onDataLoaded(response);
                    }
                }
            }

            @Override
            public void onRequestFail(Object error)
            {
                setCategoriesServiceRunning(false);
                if (mCategoryTagServiceListener != null)
                {
                    mCategoryTagServiceListener.onFail(error);
                }
            }
        });
    }

    /**
     * Stop this service when the conditions are met
     */
    private void checkServiceHasToStop()
    {
        // For example, if posts and tags are done but categories is still running, nothing
        // happens. When categories finishes, its setter calls this again and the service stops.
        if(!isPostsInDateServiceRunning() && !isTagsCountServiceRunning() && !isCategoriesServiceRunning())
        {
            // Cleared before stopSelf so that a later onStartCommand on this instance fires the
            // requests again.
            isRunning = false;
            stopSelf();
        }
    }

    /**
     * Setters and Getters
     * Service States
     */

    public boolean isPostsInDateServiceRunning() {
        return isPostsInDateServiceRunning;
    }

    public void setPostsInDateServiceRunning(boolean isPostsInDateServiceRunning)
    {
        // Only a change to false triggers the stop check; setting true never stops the service.
        this.isPostsInDateServiceRunning = isPostsInDateServiceRunning;
        if(!isPostsInDateServiceRunning)
        {
            checkServiceHasToStop();
        }
    }

    public boolean isTagsCountServiceRunning() {
        return isTagsCountServiceRunning;
    }

    public void setTagsCountServiceRunning(boolean isTagsCountServiceRunning)
    {
        this.isTagsCountServiceRunning = isTagsCountServiceRunning;
        if(!isTagsCountServiceRunning)
        {
            checkServiceHasToStop();
        }
    }

    public boolean isCategoriesServiceRunning() {
        return isCategoriesServiceRunning;
    }

    public void setCategoriesServiceRunning(boolean isCategoriesServiceRunning)
    {
        this.isCategoriesServiceRunning = isCategoriesServiceRunning;
        if(!isCategoriesServiceRunning)
        {
            checkServiceHasToStop();
        }
    }

    /**
     * Setters
     * service callbacks
     * @param serviceListener
     */
    public void setPostsServiceListener(PostsServiceListener serviceListener) {
        // Replaces any previous listener. Passing null means later posts results reach no
        // listener.
        this.mPostsServiceListener = serviceListener;
    }

    public void setCategoryTagServiceListener(CategoryTagServiceListener serviceListener) {
        this.mCategoryTagServiceListener = serviceListener;
    }

}
