package com.tcs.agilebiz.pojo;

/**
 * Author from service response to POJO
 */
public class Author
{
    private int authorId;

    /**
     * Never empty: the mobile list groups authors by its first letter.
     */
    private String authorName;

    private String authorImageUrl;

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorImageUrl() {
        return authorImageUrl;
    }

    public void setAuthorImageUrl(String authorImageUrl) {
        this.authorImageUrl = authorImageUrl;
    }
}
