/*
 * Reads data from the local database off the main thread and hands it to a ResponseListener.
 * doInBackground opens the DbEngine instance, lets DatabaseUtils pick the query from the dbKey and
 * params, and closes the database in a finally block; arguments passed to execute are ignored.
 * onPostExecute then runs on the main thread.
 */
package com.tcs.agilebiz.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.database.DatabaseUtils;
import com.tcs.agilebiz.database.DbEngine;
import com.tcs.agilebiz.extras.SharedPrefUtils;

import java.util.HashMap;

/**
 * <p>
 * An AsyncTask to fetch data from database.
 * </p>
 */
public class DBAsyncTask extends AsyncTask<String, Void, Object> {
    private ResponseListener mResponseListener;
    private Context mContext;
    private String mDbKey;
    private HashMap<String, String> mParams;
    private String mSharedPrefKey;

    public DBAsyncTask(Context context, String dbKey, String shaedPrefKey,
                       HashMap<String, String> params, ResponseListener responseListener) {
        mContext = context;
        mDbKey = dbKey;
        mParams = params;
        mResponseListener = responseListener;
        mSharedPrefKey = shaedPrefKey;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(String... params) {
        DbEngine dbObj = DbEngine.getInstance(mContext);
        dbObj.openDataBase();
        try {
            return DatabaseUtils.queryRouterForFetching(mDbKey, mParams, dbObj);
        } finally {
            dbObj.closeDatabase();
        }
    }

    @Override
    protected void onPostExecute(Object model) {
        super.onPostExecute(model);
        // The current time is stored only when a preference key was given, so a null or empty key
        // skips it.
        if (!TextUtils.isEmpty(mSharedPrefKey)) {
            SharedPrefUtils.putToPreference(mSharedPrefKey, System.currentTimeMillis());
        }
        // The listener must not be null, since it is called without a check.
        mResponseListener.onResponseFromDB(model);
    }
}
