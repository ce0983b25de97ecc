package com.tcs.agilebiz.pojo;

import java.util.ArrayList;

/**
 * PostDetails from service response to POJO
 */
public class PostDetails
{
    private String status;

    /**
     * Holds the requested post at index 0.
     */
    private ArrayList<Post> postsList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Post> getPostsList() {
        return postsList;
    }

    public void setPostsList(ArrayList<Post> postsList) {
        this.postsList = postsList;
    }
}
