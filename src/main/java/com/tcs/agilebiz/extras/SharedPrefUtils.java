/*
 * Wraps one app-private SharedPreferences file, agilebiz_pref, held in a static field. It offers
 * typed put and get helpers plus a reading list of post ids stored as a string set. initialize or
 * getSharedPreference must run first, because every other method uses the field directly and
 * throws NullPointerException while it is null. All writes go through apply, so they are queued in
 * the background. Both reading-list writers also replace or rebuild the in-memory set
 * mReadingList.
 */
package com.tcs.agilebiz.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tcs.agilebiz.pojo.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SharedPrefUtils {
    private static SharedPreferences mSharedPreference;
    public final static String SHARED_PREF_NAME = "agilebiz_pref";

    /**
     * Post ids, as strings, from the last reading-list write made here; getCachedReadingList reads
     * storage instead and never this field.
     */
    private static Set<String> mReadingList ;

    public static void initialize(Context context) {
        mSharedPreference = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Unlike initialize, this opens the file only when none is held yet; once the field is set,
     * the context argument is ignored.
     */
    public static SharedPreferences getSharedPreference(Context context) {
        if (mSharedPreference == null) {
            mSharedPreference = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }

        return mSharedPreference;
    }

    /**
     * A null or empty key is skipped silently. value.toString() on a String returns the same
     * string, so a null value throws NullPointerException.
     */
    public static void putToPreference(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = mSharedPreference.edit();
            editor.putString(key, value.toString());
            editor.apply();
        }
    }
    /**
     * All entries go through one editor and a single apply, so they are stored together. A null
     * map does nothing, and unlike the single-key overloads, keys are not checked for emptiness
     * here.
     */
    public static void putToPreference(HashMap<String,String> hashMap) {
        if(hashMap!=null){
            Iterator iterator = hashMap.keySet().iterator();
            SharedPreferences.Editor editor = mSharedPreference.edit();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                String value = hashMap.get(key);
                editor.putString(key,value);
            }
            editor.apply();
        }
    }
    public static void putToPreference(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = mSharedPreference.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static void putToPreference(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = mSharedPreference.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Returns null when the key is absent; a key stored with another type makes SharedPreferences
     * throw ClassCastException.
     */
    public static String getStringFromPreference(String key) {
        return mSharedPreference.getString(key, null);
    }

    public static boolean getBooleanFromPreference(String key, boolean defaultValue) {
        return mSharedPreference.getBoolean(key, defaultValue);
    }

    public static long getLongFromPreference(String key, long defaultValue) {
        return mSharedPreference.getLong(key, defaultValue);
    }

    /**
     * Replaces the whole stored set for key with the ids from postsList; an empty list stores an
     * empty set. Ids are turned into strings and duplicates collapse, so ids 12, 7, 12 store
     * {"12", "7"}. A null list throws on the loop.
     */
    public static void createOrRefreshReadingList(String key, ArrayList<Post> postsList){
        if(mReadingList == null){
            mReadingList = new HashSet<>();
        }else{
            mReadingList.clear();
        }
        for(Post post : postsList){
            mReadingList.add(String.valueOf(post.getPostId()));
        }
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putStringSet(key, mReadingList);
        editor.apply();
    }

    /**
     * Toggles one id: if present it is removed, if absent it is added, so two calls with the same
     * id restore the set. With nothing stored yet, a new set holding only postId is saved.
     */
    public static void updateReadingList(String key, String postId){

        // the set returned by getStringSet must not be modified, so work on a copy
        Set<String> cached = mSharedPreference.getStringSet(key, null);
        mReadingList = cached != null ? new HashSet<>(cached) : null;
        if(mReadingList != null){
            if(mReadingList.contains(postId)){
                mReadingList.remove(postId);
            }else{
                mReadingList.add(postId);
            }
        }else{
            mReadingList = new HashSet<>();
            mReadingList.add(postId);
        }
        SharedPreferences.Editor editor = mSharedPreference.edit();
        editor.putStringSet(key, mReadingList);
        editor.apply();
    }

    /**
     * Returns the instance SharedPreferences hands back, not a copy, so callers face the same
     * no-modification rule updateReadingList works around; returns null if nothing is stored.
     */
    public static Set<String> getCachedReadingList(String key){
        return mSharedPreference.getStringSet(key, null);
    }

    public static String getStringFromPreference(String key, String defaultValue) {
        return mSharedPreference.getString(key, defaultValue);
    }

    public static int getIntFromPreference(String key, int defaultValue) {
        return mSharedPreference.getInt(key, defaultValue);
    }
}
