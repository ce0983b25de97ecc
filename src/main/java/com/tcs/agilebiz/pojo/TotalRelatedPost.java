/*
 * Carries a related-posts response with the same shape as TotalPosts: a status, a total count and
 * a list of Post objects.
 */
package com.tcs.agilebiz.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TotalRelatedPost
{
    private String status;

    private int totalPostCount;

    /**
     * The same Java field name as in TotalPosts is bound here to the different JSON key
     * "relatedPostsDetails".
     */
    @SerializedName("relatedPostsDetails")
    private ArrayList<Post> postsList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTotalPostCount() {
        return totalPostCount;
    }

    public void setTotalPostCount(int totalPostCount) {
        this.totalPostCount = totalPostCount;
    }

    public ArrayList<Post> getPostsList() {
        return postsList;
    }

    public void setPostsList(ArrayList<Post> postsList) {
        this.postsList = postsList;
    }

}
