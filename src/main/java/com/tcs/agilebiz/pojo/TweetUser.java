/*
 * Maps a tweet author's JSON keys to fields with Gson's SerializedName; with no setters, only
 * deserialization fills them.
 */
package com.tcs.agilebiz.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The author of a tweet from the Twitter response to POJO
 */
public class TweetUser
{
    /**
     * The id as text from id_str; matching it against numeric ids needs a parse such as
     * Long.valueOf.
     */
    @SerializedName("id_str")
    private String userId;

    @SerializedName("name")
    private String userName;

    @SerializedName("screen_name")
    private String screenName;

    @SerializedName("profile_image_url")
    private String imageUrl;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
