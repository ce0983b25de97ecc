package com.tcs.agilebiz.pojo;

/**
 * A comment on a post
 */
public class Comment
{
    private String commentContent;

    private String commentAuthor;

    /**
     * Date as "yyyy-MM-dd hh:mm:ss".
     */
    private String commentDate;

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentAuthor() {
        return commentAuthor;
    }

    public String getCommentDate() {
        return commentDate;
    }
}
