/*
 * Holds a list of Tweet objects that Gson reads from the JSON key "favTweetsList". The field stays
 * null until it is set or filled.
 */
package com.tcs.agilebiz.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TweetsFavorited
{
    @SerializedName("favTweetsList")
    private ArrayList<Tweet> FavTweetList;

    public ArrayList<Tweet> getFavTweetList() {
        return FavTweetList;
    }

    public void setFavTweetList(ArrayList<Tweet> favTweetList) {
        FavTweetList = favTweetList;
    }
}
