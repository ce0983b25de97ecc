/*
 * Creates and upgrades the app's SQLite schema through SQLiteOpenHelper. The framework calls
 * onCreate when no database file exists yet and onUpgrade when the stored version is below
 * DatabaseConstants.DB_VERSION. onUpgrade drops all eight tables and reruns onCreate, so any
 * version change wipes every cached row. Each private method builds one CREATE TABLE statement
 * from DatabaseConstants names, and the drop list and the create list name the same eight tables.
 */
package com.tcs.agilebiz.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class to create and upgrade Sql Lite database
 */
public class SqlLiteHelper extends SQLiteOpenHelper
{

    public static final String DATABASE_NAME = DatabaseConstants.DB_NAME; // the name of our database
    private static final int DATABASE_VERSION = DatabaseConstants.DB_VERSION; // the version of the database


    /**
     * Protected, so only this package or a subclass can build the helper; the null argument
     * selects the default cursor factory.
     */
    protected SqlLiteHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // creation of tables
        try
        {
            // No table references another, so the order of these statements does not matter; an
            // SQLiteException stops the remaining statements, and because it is caught, the tables
            // made so far stay and no error reaches the caller.
            db.execSQL(createTablePostsQuery());
            db.execSQL(createTablePostsTagsQuery());
            db.execSQL(createTableTagsQuery());
            db.execSQL(createTableCategoriesQuery());
            db.execSQL(createTableAuthorsQuery());
            db.execSQL(createTableRecommendedPostsQuery());
            db.execSQL(createTableReadingListQuery());
            db.execSQL(createTableRelatedPosts());
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
    }

    //Need to upgrade the database with a new version if we have to alter the table details
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Both version numbers are ignored: every upgrade, from any older version, takes the same
        // drop-and-recreate path.
        try
        {
            // IF EXISTS lets the drop succeed for a table that was never created; a table added to
            // onCreate but not dropped here would make its CREATE TABLE fail on upgrade, because
            // the table still exists.
            db.execSQL(" DROP TABLE IF EXISTS " + DatabaseConstants.TABLE_POSTS);
            db.execSQL(" DROP TABLE IF EXISTS " + DatabaseConstants.TABLE_POSTS_TAGS);
            db.execSQL(" DROP TABLE IF EXISTS " + DatabaseConstants.TABLE_TAGS);
            db.execSQL(" DROP TABLE IF EXISTS " + DatabaseConstants.TABLE_CATEGORIES);
            db.execSQL(" DROP TABLE IF EXISTS " + DatabaseConstants.TABLE_AUTHORS);
            db.execSQL(" DROP TABLE IF EXISTS " + DatabaseConstants.TABLE_RECOMMENDED_POSTS);
            db.execSQL(" DROP TABLE IF EXISTS " + DatabaseConstants.TABLE_READING_LIST);
            db.execSQL(" DROP TABLE IF EXISTS " + DatabaseConstants.TABLE_RELATED_POSTS);

            // create the fresh tables
            onCreate(db);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
    }

    //Query for creating posts_table
    private String createTablePostsQuery()
    {
        // postId is INTEGER PRIMARY KEY, an alias for SQLite's rowid, so each post id occurs at
        // most once; the two date columns are REAL, so they sort and compare as numbers, and
        // commentsCount and authorId are INTEGER.
        return "CREATE TABLE " + DatabaseConstants.TABLE_POSTS + " (" +
                DatabaseConstants.COLUMN_POST_ID + " INTEGER PRIMARY KEY," +
                DatabaseConstants.COLUMN_TITLE + " TEXT," +
                DatabaseConstants.COLUMN_SUB_TITLE + " TEXT," +
                DatabaseConstants.COLUMN_IMAGE_URL + " TEXT," +
                DatabaseConstants.COLUMN_VIDEO_URL + " TEXT," +
                DatabaseConstants.COLUMN_CREATED_DATE + " REAL," +
                DatabaseConstants.COLUMN_MODIFIED_DATE + " REAL," +
                DatabaseConstants.COLUMN_AUTHOR_ID + " INTEGER," +
                DatabaseConstants.COLUMN_AUTHOR_NAME + " TEXT," +
                DatabaseConstants.COLUMN_AUTHOR_IMAGE_URL + " TEXT," +
                DatabaseConstants.COLUMN_ABOUT_AUTHOR + " TEXT," +
                DatabaseConstants.COLUMN_CATEGORY_NAME + " TEXT," +
                DatabaseConstants.COLUMN_POST_URL + " TEXT," +
                DatabaseConstants.COLUMN_COMMENTS_COUNT + " INTEGER," +
                DatabaseConstants.COLUMN_DESCRIPTION + " TEXT" +

                ");";
    }

    //Query for creating posts_tags_table
    private String createTablePostsTagsQuery()
    {
        // This link table has no key or unique constraint: one post may map to many tag names, and
        // the schema itself does not reject a repeated postId and tagName pair.
        return "CREATE TABLE " + DatabaseConstants.TABLE_POSTS_TAGS + " (" +

                DatabaseConstants.COLUMN_POST_ID + " INTEGER," +
                DatabaseConstants.COLUMN_TAG_NAME + " TEXT" +
                ");";
    }

    //Query for creating tags_table
    private String createTableTagsQuery()
    {
        // Without a primary key, nothing in the schema stops the same tag name from appearing in
        // two rows; weightage is stored as REAL.
        return "CREATE TABLE " + DatabaseConstants.TABLE_TAGS + " (" +

                DatabaseConstants.COLUMN_TAG_NAME + " TEXT," +
                DatabaseConstants.COLUMN_TAG_WEIGHTAGE + " REAL" +
                ");";
    }

    //Query for creating categories_table
    private String createTableCategoriesQuery()
    {
        // Same shape as tags_table, with a category name, a REAL weightage and no key.
        return "CREATE TABLE " + DatabaseConstants.TABLE_CATEGORIES + " (" +

                DatabaseConstants.COLUMN_CATEGORY_NAME + " TEXT," +
                DatabaseConstants.COLUMN_CATEGORY_WEIGHTAGE + " REAL" +
                ");";
    }

    //Query for creating authors_table
    private String createTableAuthorsQuery()
    {
        // authorId has no primary key here, unlike postId in the post tables, so one author id may
        // appear in several rows.
        return "CREATE TABLE " + DatabaseConstants.TABLE_AUTHORS + " (" +

                DatabaseConstants.COLUMN_AUTHOR_ID + " INTEGER," +
                DatabaseConstants.COLUMN_AUTHOR_NAME + " TEXT," +
                DatabaseConstants.COLUMN_AUTHOR_IMAGE_URL + " TEXT" +
                ");";
    }

    //Query for creating recommended_posts_table
    private String createTableRecommendedPostsQuery()
    {
        // Mirrors posts_table column for column, with an extra tagName text column; postId is
        // again the primary key, so a post is held once in this table.
        return "CREATE TABLE " + DatabaseConstants.TABLE_RECOMMENDED_POSTS + " (" +
                DatabaseConstants.COLUMN_POST_ID + " INTEGER PRIMARY KEY," +
                DatabaseConstants.COLUMN_TITLE + " TEXT," +
                DatabaseConstants.COLUMN_SUB_TITLE + " TEXT," +
                DatabaseConstants.COLUMN_IMAGE_URL + " TEXT," +
                DatabaseConstants.COLUMN_VIDEO_URL + " TEXT," +
                DatabaseConstants.COLUMN_CREATED_DATE + " REAL," +
                DatabaseConstants.COLUMN_MODIFIED_DATE + " REAL," +
                DatabaseConstants.COLUMN_AUTHOR_ID + " INTEGER," +
                DatabaseConstants.COLUMN_AUTHOR_NAME + " TEXT," +
                DatabaseConstants.COLUMN_AUTHOR_IMAGE_URL + " TEXT," +
                DatabaseConstants.COLUMN_ABOUT_AUTHOR + " TEXT," +
                DatabaseConstants.COLUMN_CATEGORY_NAME + " TEXT," +
                DatabaseConstants.COLUMN_TAG_NAME + " TEXT," +
                DatabaseConstants.COLUMN_POST_URL + " TEXT," +
                DatabaseConstants.COLUMN_COMMENTS_COUNT + " INTEGER," +
                DatabaseConstants.COLUMN_DESCRIPTION + " TEXT" +
                ");";
    }

    //Query for creating reading_list_table
    private String createTableReadingListQuery()
    {
        // Same columns and key as recommended_posts_table, kept as a separate table so the reading
        // list and the recommendations can hold different posts.
        return "CREATE TABLE " + DatabaseConstants.TABLE_READING_LIST + " (" +
                DatabaseConstants.COLUMN_POST_ID + " INTEGER PRIMARY KEY," +
                DatabaseConstants.COLUMN_TITLE + " TEXT," +
                DatabaseConstants.COLUMN_SUB_TITLE + " TEXT," +
                DatabaseConstants.COLUMN_IMAGE_URL + " TEXT," +
                DatabaseConstants.COLUMN_VIDEO_URL + " TEXT," +
                DatabaseConstants.COLUMN_CREATED_DATE + " REAL," +
                DatabaseConstants.COLUMN_MODIFIED_DATE + " REAL," +
                DatabaseConstants.COLUMN_AUTHOR_ID + " INTEGER," +
                DatabaseConstants.COLUMN_AUTHOR_NAME + " TEXT," +
                DatabaseConstants.COLUMN_AUTHOR_IMAGE_URL + " TEXT," +
                DatabaseConstants.COLUMN_ABOUT_AUTHOR + " TEXT," +
                DatabaseConstants.COLUMN_CATEGORY_NAME + " TEXT," +
                DatabaseConstants.COLUMN_TAG_NAME + " TEXT," +
                DatabaseConstants.COLUMN_POST_URL + " TEXT," +
                DatabaseConstants.COLUMN_COMMENTS_COUNT + " INTEGER," +
                DatabaseConstants.COLUMN_DESCRIPTION + " TEXT" +
                ");";
    }

    //Query for creating related_posts_table
    private String createTableRelatedPosts()
    {
        // postId is not a key here, so the same post can be stored once per requesting post;
        // reqPostId records which post the row was fetched for, and DatabaseUtils passes that id
        // to getAllPostsFromRelatedPostsTable.
        return "CREATE TABLE " + DatabaseConstants.TABLE_RELATED_POSTS + " (" +
                DatabaseConstants.COLUMN_POST_ID + " INTEGER," +
                DatabaseConstants.COLUMN_TITLE + " TEXT," +
                DatabaseConstants.COLUMN_SUB_TITLE + " TEXT," +
                DatabaseConstants.COLUMN_IMAGE_URL + " TEXT," +
                DatabaseConstants.COLUMN_VIDEO_URL + " TEXT," +
                DatabaseConstants.COLUMN_CREATED_DATE + " REAL," +
                DatabaseConstants.COLUMN_MODIFIED_DATE + " REAL," +
                DatabaseConstants.COLUMN_AUTHOR_ID + " INTEGER," +
                DatabaseConstants.COLUMN_AUTHOR_NAME + " TEXT," +
                DatabaseConstants.COLUMN_AUTHOR_IMAGE_URL + " TEXT," +
                DatabaseConstants.COLUMN_ABOUT_AUTHOR + " TEXT," +
                DatabaseConstants.COLUMN_CATEGORY_NAME + " TEXT," +
                DatabaseConstants.COLUMN_TAG_NAME + " TEXT," +
                DatabaseConstants.COLUMN_POST_URL + " TEXT," +
                DatabaseConstants.COLUMN_COMMENTS_COUNT + " INTEGER," +
                DatabaseConstants.COLUMN_DESCRIPTION + " TEXT," +
                DatabaseConstants.COLUMN_REQ_POST_ID + " INTEGER" +
                ");";
    }

}
