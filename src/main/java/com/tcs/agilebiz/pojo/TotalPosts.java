/*
 * Carries a posts response: a status string, a total post count and a list of Post objects.
 * ReadingListService reads its posts list when saving the reading list.
 */
package com.tcs.agilebiz.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * TotalPosts from service response to POJO
 */

public class TotalPosts
{
    private String status;

    private int totalPostCount;

    /**
     * Gson fills this field from the JSON key "posts", not from the field name.
     */
    @SerializedName("posts")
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
