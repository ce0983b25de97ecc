package com.tcs.agilebiz.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Tweet from the Twitter response to POJO
 */
public class Tweet
{
    @SerializedName("id_str")
    private String tweetId;

    @SerializedName("text")
    private String tweetMessage;

    @SerializedName("favorited")
    private boolean favourite;

    /**
     * Not in the Twitter response; set from the ids of the friends.
     */
    private boolean following;

    private TweetUser user;

    public String getTweetId() {
        return tweetId;
    }

    public String getTweetMessage() {
        return tweetMessage;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public TweetUser getUser() {
        return user;
    }
}
