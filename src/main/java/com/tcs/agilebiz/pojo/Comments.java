package com.tcs.agilebiz.pojo;

/**
 * Comment count of a post from service response to POJO
 */
public class Comments
{
    private String status;

    private int commentsCount;

    public String getStatus() {
        return status;
    }

    public int getCommentsCount() {
        return commentsCount;
    }
}
