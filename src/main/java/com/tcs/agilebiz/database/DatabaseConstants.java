/*
 * Names the SQLite database, its version, its eight tables and their columns, so SqlLiteHelper's
 * CREATE and DROP statements build on one spelling of each name.
 */
package com.tcs.agilebiz.database;

public class DatabaseConstants
{
    //Constants for Database Name and Version
    public static final String DB_NAME = "AgileBizDB";
    /**
     * SqlLiteHelper hands this to SQLiteOpenHelper; raising it makes onUpgrade drop and recreate
     * every table, discarding all stored rows.
     */
    public static final int DB_VERSION = 1;

    //Tables
    public static final String TABLE_POSTS = "posts_table";
    public static final String TABLE_POSTS_TAGS = "posts_tags_table";
    public static final String TABLE_TAGS = "tags_table";
    public static final String TABLE_CATEGORIES = "categories_table";
    public static final String TABLE_AUTHORS = "authors_table";
    public static final String TABLE_RECOMMENDED_POSTS = "recommended_posts_table";
    public static final String TABLE_READING_LIST = "reading_list_table";
    public static final String TABLE_RELATED_POSTS = "related_posts_table";

    //Columns
    public static final String COLUMN_POST_ID = "postId";
    /**
     * Appears only in related_posts_table, where it holds the id of the post whose related posts a
     * row belongs to.
     */
    public static final String COLUMN_REQ_POST_ID = "reqPostId";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUB_TITLE = "subTitle";
    public static final String COLUMN_IMAGE_URL = "imageUrl";
    public static final String COLUMN_VIDEO_URL = "videoUrl";
    public static final String COLUMN_CREATED_DATE = "createdDate";
    public static final String COLUMN_MODIFIED_DATE = "modifiedDate";
    public static final String COLUMN_AUTHOR_ID = "authorId";
    public static final String COLUMN_AUTHOR_NAME = "authorName";
    public static final String COLUMN_AUTHOR_IMAGE_URL = "authorImageUrl";
    public static final String COLUMN_ABOUT_AUTHOR = "aboutAuthor";
    public static final String COLUMN_CATEGORY_NAME = "categoryName";
    public static final String COLUMN_POST_URL = "postUrl";
    public static final String COLUMN_COMMENTS_COUNT = "commentsCount";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_TAG_NAME = "tagName";

    /**
     * Weightage columns are declared REAL in tags_table and categories_table, each paired with the
     * tag or category name.
     */
    public static final String COLUMN_TAG_WEIGHTAGE = "tagWeightage";
    public static final String COLUMN_CATEGORY_WEIGHTAGE = "categoryWeightage";
}
