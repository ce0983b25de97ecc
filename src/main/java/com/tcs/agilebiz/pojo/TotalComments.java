package com.tcs.agilebiz.pojo;

import java.util.ArrayList;

/**
 * TotalComments from service response to POJO
 */
public class TotalComments
{
    private ArrayList<Comment> commentList;

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }
}
