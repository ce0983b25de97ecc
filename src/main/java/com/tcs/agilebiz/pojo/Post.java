/*
 * Carries one post as plain fields with getters and setters and no checks: ints default to 0,
 * Strings stay null until set, and dates stay unparsed text. RelatedPost extends it, so any field
 * added or renamed here also reaches related posts.
 */
package com.tcs.agilebiz.pojo;

/**
 * Post, an element of every post list in a service response, to POJO
 */
public class Post
{
    private int postId;

    /**
     * Strings are stored with bindString, so the server sends "" rather than null.
     */
    private String title;

    private String subTitle;

    private String imageUrl;

    private String videoUrl;

    /**
     * Date as "yyyy-MM-dd".
     */
    private String createdDate;

    /**
     * Date as "yyyy-MM-dd".
     */
    private String modifiedDate;

    /**
     * Same int type as the authorId of Author, so a post can be matched to its Author by equality.
     */
    private int authorId;

    /**
     * Kept on the post itself, so a post can show its author without an Author object.
     */
    private String authorName;

    private String authorImageUrl;

    private String aboutAuthor;

    /**
     * Stored in the column categoryName.
     */
    private String category;

    /**
     * Comma-separated tag names without spaces, stored per tag in posts_tags_table.
     */
    private String tags;

    private String postUrl;

    /**
     * A primitive, so a missing count reads as 0, the same as a post with no comments.
     */
    private int commentsCount;

    /**
     * HTML body of the post.
     */
    private String description;

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Returns the text unparsed; with the yyyy-MM-dd format, comparing two such strings orders
     * them as their dates, since year, month and day are zero-padded and run from largest unit to
     * smallest.
     */
    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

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

    public String getAboutAuthor() {
        return aboutAuthor;
    }

    public void setAboutAuthor(String aboutAuthor) {
        this.aboutAuthor = aboutAuthor;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns the joined string as is; single tag names come from splitting it on commas, with no
     * trimming needed since it holds no spaces.
     */
    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Stores the HTML as given; nothing here escapes or strips markup.
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
