package com.tcs.agilebiz.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * TotalTweets from the Twitter search response to POJO
 */
public class TotalTweets
{
    @SerializedName("statuses")
    private ArrayList<Tweet> tweetList;

    public ArrayList<Tweet> getTweetList() {
        return tweetList;
    }
}
