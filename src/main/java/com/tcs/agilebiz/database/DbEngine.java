package com.tcs.agilebiz.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.pojo.Author;
import com.tcs.agilebiz.pojo.Login;
import com.tcs.agilebiz.pojo.Post;
import com.tcs.agilebiz.pojo.PostDetails;
import com.tcs.agilebiz.pojo.TotalAuthors;
import com.tcs.agilebiz.pojo.TotalCategories;
import com.tcs.agilebiz.pojo.TotalPosts;
import com.tcs.agilebiz.pojo.TotalRelatedPost;
import com.tcs.agilebiz.pojo.TotalTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class owns a single shared SQLite connection. It writes each parsed web response into its
 * table and rebuilds the response DTOs from those tables when reading.
 */
public class DbEngine {

    /**
     * volatile makes the instance assigned inside getInstance visible to other threads.
     */
    private static volatile DbEngine sDBEngine;
    /**
     * This is assigned only by openDataBase. Every table method below uses it directly, so
     * openDataBase must be called before any of them.
     */
    private volatile SQLiteDatabase mDatabase;
    private SqlLiteHelper mSqlHelper;
    private Context mContext;
    private AtomicInteger mDBCounter;

    /**
     * Private Constructor
     *
     * @param context: the Context
     */
    private DbEngine(Context context) {
        mSqlHelper = new SqlLiteHelper(context);
        mDBCounter = new AtomicInteger();
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to a short-lived context.
        mContext = context.getApplicationContext();
    }

    /**
     * @param context: the Context
     * @return DbEngine: the singleton instance of the DbEngine class
     */
    public static synchronized DbEngine getInstance(Context context) {
        // A new engine is also built when the old one has no helper. The method is synchronized so
        // two threads cannot each construct an instance.
        if (sDBEngine == null || sDBEngine.mSqlHelper == null) {
            sDBEngine = new DbEngine(context);
        }
        return sDBEngine;
    }

    /**
     * Opens database
     *
     * @return Database instance
     */
    public synchronized SQLiteDatabase openDataBase() {
        if (mSqlHelper != null) {
            // The connection is reference-counted. Only the first opener creates it with
            // getWritableDatabase, and later callers get the same instance. Every call here must
            // be matched by one closeDatabase call, or the connection stays open for good.
            if (mDBCounter.incrementAndGet() == 1) {
                mDatabase = mSqlHelper.getWritableDatabase();
            }
        }
        return mDatabase;
    }

    /**
     * Closes the Database Connection after checking that all the instances have closed the DB
     */
    public synchronized void closeDatabase() {
        // The shared connection closes only when the last opener releases it. While any caller
        // that opened it has not closed it, the database stays open for everyone.
        if (mDBCounter.decrementAndGet() == 0) {
            if (mDatabase != null) {
                if (mDatabase.isOpen()) {
                    mDatabase.close();
                }
            }
        }
    }

    /**
     * This method insert all the posts received from website as array list of Post objects in posts_table table
     * @param postsList: The ArrayList of Post objects
     */
    void insertOrReplacePostsToPostsTable(ArrayList<Post> postsList) {
        // With no column list, the 15 values must follow the table's column order exactly. When a
        // row conflicts on a key, it is replaced instead of failing the insert, so re-syncing a
        // post updates it.
        String insertCmd = "INSERT OR REPLACE INTO posts_table VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = mDatabase.compileStatement(insertCmd);
        mDatabase.beginTransaction();
        for (Post currentPost : postsList) {
            // insert all tags of a post to posts_tags_table
            insertEntriesToPostsTagsTable(currentPost);
            // bindString throws IllegalArgumentException on null, so every string field of each
            // Post must be non-null. Clearing the bindings keeps values from the previous row out
            // of this one.
            statement.clearBindings();
            statement.bindLong(1, currentPost.getPostId()); //postId
            statement.bindString(2, currentPost.getTitle()); //title
            statement.bindString(3, currentPost.getSubTitle()); //subTitle
            statement.bindString(4, currentPost.getImageUrl()); //imageUrl
            statement.bindString(5, currentPost.getVideoUrl()); //videoUrl
            // Dates are stored as milliseconds so that getPostsInDate can compare them
            // numerically.
            statement.bindLong(6, DatabaseUtils.convertDateIntoMilliSec(currentPost.getCreatedDate())); //createdDate
            statement.bindLong(7, DatabaseUtils.convertDateIntoMilliSec(currentPost.getModifiedDate())); //modifiedDate
            statement.bindLong(8, currentPost.getAuthorId()); //authorId
            statement.bindString(9, currentPost.getAuthorName()); //authorName
            statement.bindString(10, currentPost.getAuthorImageUrl()); //authorImageUrl
            statement.bindString(11, currentPost.getAboutAuthor()); // aboutAuthor
            statement.bindString(12, currentPost.getCategory()); // category
            statement.bindString(13, currentPost.getPostUrl()); // postUrl
            statement.bindLong(14, currentPost.getCommentsCount()); //commentsCount
            statement.bindString(15, currentPost.getDescription()); // description
            statement.execute();
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        statement.close();
    }

    /**
     * This method insert all the posts received from website as array list of Post objects in related_posts_table table
     * @param postsList: The ArrayList of Post objects
     * @param reqPostId: the id of the post the related posts belong to
     */
    private void insertPostsToRelatedPostsTable(ArrayList<Post> postsList, String reqPostId) {
        // first delete the related posts if already present for this particular post
        int postId = Integer.parseInt(reqPostId);
        // The old related posts of reqPostId are removed before inserting, so the stored set is
        // replaced rather than appended to. This delete runs before the transaction starts, so it
        // is not rolled back with the inserts.
        deletePostFromRelatedPostsTable("" + postId);
        String insertCmd = "INSERT INTO related_posts_table VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = mDatabase.compileStatement(insertCmd);
        mDatabase.beginTransaction();
        for (Post currentPost : postsList) {
            statement.clearBindings();
            statement.bindLong(1, currentPost.getPostId()); //postId
            statement.bindString(2, currentPost.getTitle()); //title
            statement.bindString(3, currentPost.getSubTitle()); //subTitle
            statement.bindString(4, currentPost.getImageUrl()); //imageUrl
            statement.bindString(5, currentPost.getVideoUrl()); //videoUrl
            statement.bindLong(6, DatabaseUtils.convertDateIntoMilliSec(currentPost.getCreatedDate())); //createdDate
            statement.bindLong(7, DatabaseUtils.convertDateIntoMilliSec(currentPost.getModifiedDate())); //modifiedDate
            statement.bindLong(8, currentPost.getAuthorId()); //authorId
            statement.bindString(9, currentPost.getAuthorName()); //authorName
            statement.bindString(10, currentPost.getAuthorImageUrl()); //authorImageUrl
            statement.bindString(11, currentPost.getAboutAuthor()); // aboutAuthor
            statement.bindString(12, currentPost.getCategory()); // category
            statement.bindString(13, currentPost.getTags()); // tags
            statement.bindString(14, currentPost.getPostUrl()); // postUrl
            statement.bindLong(15, currentPost.getCommentsCount()); //commentsCount
            statement.bindString(16, currentPost.getDescription()); // description
            // The reqPostId column ties each related post to the post it was requested for.
            // getAllPostsFromRelatedPostsTable filters on it.
            statement.bindLong(17, postId); // reqPostId
            statement.execute();
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        statement.close();
    }

    /**
     * This method insert all the tags of a post in posts_tags_table
     * @param post: the post whose comma separated tags are stored
     */
    private void insertEntriesToPostsTagsTable(Post post) {
        // String.split drops trailing empty pieces and keeps spaces. For example, "java, android,"
        // gives two rows: "java" and " android". An empty tags string gives a single empty-string
        // row. A string of only commas gives no rows, which hides the post from the joined
        // queries.
        String[] tagsArray = post.getTags().split(",");
        int postId = post.getPostId();
        // first delete the tag entries if already present for this particular post
        deletePostFromPostsTagsTable("" + postId);
        String insertCmd = "INSERT INTO posts_tags_table VALUES (?,?);";
        SQLiteStatement statement = mDatabase.compileStatement(insertCmd);
        mDatabase.beginTransaction();
        for (String tag : tagsArray) {
            statement.clearBindings();
            statement.bindLong(1, postId);//postId
            statement.bindString(2, tag);
            statement.execute();
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        statement.close();
    }

    /**
     * This method inserts all the posts received as Object to posts_table, this object can be different kinds like TotalPosts and PostDetails
     * @param parsedObj: the parsed DTO
     */
    void insertOrUpdatePostsToPostsTable(Object parsedObj) {
        ArrayList<Post> postsList = null;
        if (parsedObj instanceof TotalPosts) {
            TotalPosts totalPosts = (TotalPosts) parsedObj;
            postsList = totalPosts.getPostsList();
        } else if (parsedObj instanceof PostDetails) {
            PostDetails postDetails= (PostDetails) parsedObj;
            postsList = postDetails.getPostsList();
        }

        // A null or empty list, or an object of another type, leaves posts_table unchanged.
        if (!Utils.isListEmpty(postsList)) {
            insertOrReplacePostsToPostsTable(postsList);
        }
    }

    /**
     * This method inserts all the recommended posts to recommended_posts_table
     * @param parsedObj: the parsed Login or TotalPosts DTO
     */
    void insertOrUpdatePostsToRecommendedPostsTable(Object parsedObj) {
        ArrayList<Post> postsList = null;
        if (parsedObj instanceof Login) {
            Login login = (Login) parsedObj;
            if (login.getUserProfile() != null) {
                postsList = login.getUserProfile().getPostsList();
                // delete all the other recommended posts if any user except the new user login
                if (SharedPrefUtils.getStringFromPreference("LOGGED_IN")
                        != null && SharedPrefUtils.getStringFromPreference("LOGGED_IN").equals("N")) {
                    login.getUserProfile().getEmailId();
                    deletePostsFromRecommendedPostsTable();
                }
            }
        } else if (parsedObj instanceof TotalPosts) {
            TotalPosts totalPosts = (TotalPosts) parsedObj;
            postsList = totalPosts.getPostsList();
        }

        // A null or empty list, or an object of another type, leaves recommended_posts_table
        // unchanged, apart from a clear done above for the "N" flag.
        if (!Utils.isListEmpty(postsList)) {
            insertPostsToRecommendedPostsTable(postsList);
        }
    }

    /**
     * This method inserts all the tagged reading list posts to reading_list_table
     * @param parsedObj: the parsed TotalPosts DTO
     */
    void insertOrUpdatePostsToReadingListTable(Object parsedObj) {
        ArrayList<Post> postsList = null;
        if (parsedObj instanceof TotalPosts) {
            TotalPosts totalPosts = (TotalPosts) parsedObj;
            postsList = totalPosts.getPostsList();
        }

        // Nothing is deleted unless posts arrive, so an empty response keeps the current reading
        // list.
        if (!Utils.isListEmpty(postsList)) {
            insertOrReplacePostsToReadingListTable(postsList);
        }
    }

    /**
     * This method inserts received posts from website to related_posts_table for a particular post id
     * @param parsedObj: the parsed TotalRelatedPost DTO
     * @param postId: the id of the post the related posts belong to
     */
    void insertOrUpdatePostsToRelatedPostsTable(Object parsedObj, String postId) {
        ArrayList<Post> postsList = null;
        if (parsedObj instanceof TotalRelatedPost) {
            TotalRelatedPost totalRelatedPosts = (TotalRelatedPost) parsedObj;
            postsList = totalRelatedPosts.getPostsList();
        }

        // An empty response keeps the related posts already stored for postId.
        if (!Utils.isListEmpty(postsList)) {
            insertPostsToRelatedPostsTable(postsList, postId);
        }

    }

    /**
     * This method inserts all the tags from the hashmap to tags_table
     * @param tagsMap: tag names mapped to their weightage
     */
    private void insertAllTags(HashMap<String, Double> tagsMap) {
        String insertCmd = "INSERT INTO tags_table VALUES (?,?);";
        SQLiteStatement statement = mDatabase.compileStatement(insertCmd);
        mDatabase.beginTransaction();
        for (Map.Entry<String, Double> entry : tagsMap.entrySet()) {
            statement.clearBindings();
            statement.bindString(1, entry.getKey());
            // The Double is unboxed here, so a null weightage throws NullPointerException.
            statement.bindDouble(2, entry.getValue());
            statement.execute();
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        statement.close();
    }

    /**
     * This methods inserts all the tags to the tags table
     * @param parsedObject: the parsed TotalTags DTO
     */
    void insertTagsToTagsTable(Object parsedObject) {
        HashMap<String, Double> tagsMap = null;
        if (parsedObject instanceof TotalTags) {
            TotalTags totalTags = (TotalTags) parsedObject;
            tagsMap = totalTags.getTags();
        }

        // Tags are replaced only when the map has entries, so an empty or missing response keeps
        // the old tags.
        if (tagsMap != null && !tagsMap.isEmpty()) {
            // delete all previous entries & then insert
            deleteAllTags();
            insertAllTags(tagsMap);
        }
    }

    /**
     * This method inserts all the categories from the category map to categories_table
     * @param categoryMap: category names mapped to their weightage
     */
    private void insertAllCategories(HashMap<String, Double> categoryMap) {
        String insertCmd = "INSERT INTO categories_table VALUES (?,?);";
        SQLiteStatement statement = mDatabase.compileStatement(insertCmd);
        mDatabase.beginTransaction();
        for (Map.Entry<String, Double> entry : categoryMap.entrySet()) {
            statement.clearBindings();
            statement.bindString(1, entry.getKey());
            // The Double is unboxed here, so a null weightage throws NullPointerException.
            statement.bindDouble(2, entry.getValue());
            statement.execute();
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        statement.close();
    }

    /**
     * This method insert all the categories to categories table
     * @param parsedObject: the parsed TotalCategories DTO
     */
    void insertCategoriesToCategoriesTable(Object parsedObject) {
        HashMap<String, Double> categoryMap = null;
        if (parsedObject instanceof TotalCategories) {
            TotalCategories totalCategories = (TotalCategories) parsedObject;
            categoryMap = totalCategories.getCategories();
        }

        // Categories are replaced only when the map has entries, so an empty or missing response
        // keeps the old categories.
        if (categoryMap != null && !categoryMap.isEmpty()) {
            // delete all previous entries & then insert
            deleteAllCategories();
            insertAllCategories(categoryMap);
        }
    }

    /**
     * This method insert all the received authors from web service to authors_table
     * @param parsedObject: the parsed TotalAuthors DTO
     */
    void insertAuthorsToAuthorsTable(Object parsedObject) {
        ArrayList<Author> authorsList = null;
        if (parsedObject instanceof TotalAuthors) {
            TotalAuthors totalAuthors = (TotalAuthors) parsedObject;
            authorsList = totalAuthors.getAuthorsList();
        }

        // Authors are replaced only when the list has entries. The delete runs before the
        // transaction, so it is not rolled back with the inserts.
        if (!Utils.isListEmpty(authorsList)) {
            // delete all previous entries & then insert
            deleteAllAuthors();
            String insertCmd = "INSERT INTO authors_table VALUES (?,?,?);";
            SQLiteStatement statement = mDatabase.compileStatement(insertCmd);
            mDatabase.beginTransaction();
            for (Author author : authorsList) {
                statement.clearBindings();
                statement.bindLong(1, author.getAuthorId());
                statement.bindString(2, author.getAuthorName());
                statement.bindString(3, author.getAuthorImageUrl());
                statement.execute();
            }
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
            statement.close();
        }
    }

    /**
     * This method inserts all the recommended posts in recommended_posts_table
     * @param postsList: The ArrayList of Post objects
     */
    void insertPostsToRecommendedPostsTable(ArrayList<Post> postsList) {

        // The whole table is cleared before inserting, so afterwards it holds exactly postsList.
        deletePostsFromRecommendedPostsTable();
        String insertCmd = "INSERT INTO recommended_posts_table VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = mDatabase.compileStatement(insertCmd);
        mDatabase.beginTransaction();
        for (Post currentPost : postsList) {
            statement.clearBindings();
            statement.bindLong(1, currentPost.getPostId()); //postId
            statement.bindString(2, currentPost.getTitle()); //title
            statement.bindString(3, currentPost.getSubTitle()); //subTitle
            statement.bindString(4, currentPost.getImageUrl()); //imageUrl
            statement.bindString(5, currentPost.getVideoUrl()); //videoUrl
            statement.bindLong(6, DatabaseUtils.convertDateIntoMilliSec(currentPost.getCreatedDate())); //createdDate
            statement.bindLong(7, DatabaseUtils.convertDateIntoMilliSec(currentPost.getModifiedDate())); //modifiedDate
            statement.bindLong(8, currentPost.getAuthorId()); //authorId
            statement.bindString(9, currentPost.getAuthorName()); //authorName
            statement.bindString(10, currentPost.getAuthorImageUrl()); //authorImageUrl
            statement.bindString(11, currentPost.getAboutAuthor()); // aboutAuthor
            statement.bindString(12, currentPost.getCategory()); // category
            statement.bindString(13, currentPost.getTags()); // tags
            statement.bindString(14, currentPost.getPostUrl()); // postUrl
            statement.bindLong(15, currentPost.getCommentsCount()); //commentsCount
            statement.bindString(16, currentPost.getDescription()); // description

            statement.execute();
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        statement.close();
    }

    /**
     * This method inserts all the tagged posts provided by user to reading_list_table
     * @param postsList: The ArrayList of Post objects
     */
    void insertOrReplacePostsToReadingListTable(ArrayList<Post> postsList) {

        // The whole table is cleared first, so afterwards the reading list holds exactly
        // postsList, not a merge with earlier entries.
        deletePostsFromReadingListPostsTable();
        String insertCmd = "INSERT INTO reading_list_table VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        SQLiteStatement statement = mDatabase.compileStatement(insertCmd);
        mDatabase.beginTransaction();
        for (Post currentPost : postsList) {
            statement.clearBindings();
            statement.bindLong(1, currentPost.getPostId()); //postId
            statement.bindString(2, currentPost.getTitle()); //title
            statement.bindString(3, currentPost.getSubTitle()); //subTitle
            statement.bindString(4, currentPost.getImageUrl()); //imageUrl
            statement.bindString(5, currentPost.getVideoUrl()); //videoUrl
            statement.bindLong(6, DatabaseUtils.convertDateIntoMilliSec(currentPost.getCreatedDate())); //createdDate
            statement.bindLong(7, DatabaseUtils.convertDateIntoMilliSec(currentPost.getModifiedDate())); //modifiedDate
            statement.bindLong(8, currentPost.getAuthorId()); //authorId
            statement.bindString(9, currentPost.getAuthorName()); //authorName
            statement.bindString(10, currentPost.getAuthorImageUrl()); //authorImageUrl
            statement.bindString(11, currentPost.getAboutAuthor()); // aboutAuthor
            statement.bindString(12, currentPost.getCategory()); // category
            statement.bindString(13, currentPost.getTags()); // tags
            statement.bindString(14, currentPost.getPostUrl()); // postUrl
            statement.bindLong(15, currentPost.getCommentsCount()); //commentsCount
            statement.bindString(16, currentPost.getDescription()); // description
            statement.execute();
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
        statement.close();
    }

    /**
     * This method creates sql cursor object with the received query, and then stored the values in array list of post objects
     * @param query - the sql query to select posts with or without where clause
     * @param selectionArgs - the values bound to the ? placeholders of the query, or null
     * @return the list of posts read from the cursor
     */
    private ArrayList<Post> getPostsFromCursor(String query, String[] selectionArgs) {
        ArrayList<Post> postsList = new ArrayList<>();
        // This returns an empty list, never null, when nothing matches. Each row must have columns
        // with the names read below, including tagName and categoryName.
        Cursor cursor = mDatabase.rawQuery(query, selectionArgs);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Post post = new Post();
                    post.setPostId(cursor.getInt(cursor.getColumnIndex("postId")));
                    post.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    post.setSubTitle(cursor.getString(cursor.getColumnIndex("subTitle")));
                    post.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                    post.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
                    long createdDate = cursor.getLong(cursor.getColumnIndex("createdDate"));
                    post.setCreatedDate(DatabaseUtils.convertMilliSecToDate(createdDate));
                    long modifiedDate = cursor.getLong(cursor.getColumnIndex("modifiedDate"));
                    post.setModifiedDate(DatabaseUtils.convertMilliSecToDate(modifiedDate));
                    post.setAuthorId(cursor.getInt(cursor.getColumnIndex("authorId")));
                    post.setAuthorName(cursor.getString(cursor.getColumnIndex("authorName")));
                    post.setAuthorImageUrl(cursor.getString(cursor.getColumnIndex("authorImageUrl")));
                    post.setAboutAuthor(cursor.getString(cursor.getColumnIndex("aboutAuthor")));
                    // The joined queries alias the concatenated tags as tagName, so this column
                    // holds the comma-separated list, not a single tag.
                    post.setTags(cursor.getString(cursor.getColumnIndex("tagName")));
                    post.setCategory(cursor.getString(cursor.getColumnIndex("categoryName")));
                    post.setPostUrl(cursor.getString(cursor.getColumnIndex("postUrl")));
                    post.setCommentsCount(cursor.getInt(cursor.getColumnIndex("commentsCount")));
                    post.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    postsList.add(post);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        return postsList;
    }

    /**
     * This method returns the parsed DTO object for all posts from posts_table received from web server
     */
    Object getAllPostsFromPostsTable() {
        // GROUP_CONCAT rebuilds the comma-joined tag string from the rows in posts_tags_table. The
        // inner join drops any post that has no tag rows. SQLite does not guarantee the order of
        // tags within the joined string.
        String query = "SELECT posts_table.*, GROUP_CONCAT(posts_tags_table.tagName) AS tagName FROM posts_table, posts_tags_table WHERE posts_table.postId = posts_tags_table.postId GROUP BY posts_tags_table.postId";
        ArrayList<Post> postsList = getPostsFromCursor(query, null);
        TotalPosts posts = null;
        // This returns null, not an empty DTO, when no post matches. The count equals the number
        // of rows read.
        if (!Utils.isListEmpty(postsList)) {
            posts = new TotalPosts();
            posts.setStatus("success");
            posts.setPostsList(postsList);
            posts.setTotalPostCount(postsList.size());
        }
        return posts;
    }

    /**
     * This method returns the parsed DTO object for all posts from recommended_posts_table recommended by website
     */
    Object getAllPostsFromRecommendedPostsTable() {
        String query = "SELECT * FROM recommended_posts_table";
        ArrayList<Post> postsList = getPostsFromCursor(query, null);
        TotalPosts posts = null;
        if (!Utils.isListEmpty(postsList)) {
            posts = new TotalPosts();
            posts.setStatus("success");
            posts.setPostsList(postsList);
            posts.setTotalPostCount(postsList.size());
        }
        return posts;
    }

    /**
     * This method returns the parsed DTO object for posts the user has tagged for read from reading_list_table
     */
    Object getAllPostsFromReadingListTable() {
        String query = "SELECT * FROM reading_list_table";
        ArrayList<Post> postsList = getPostsFromCursor(query, null);
        TotalPosts posts = null;
        if (!Utils.isListEmpty(postsList)) {
            posts = new TotalPosts();
            posts.setStatus("success");
            posts.setPostsList(postsList);
            posts.setTotalPostCount(postsList.size());
        }
        return posts;
    }

    /**
     * This methods returns the parsed DTO object for related posts to a particular post from related_posts_table
     * @param postId: the id of the requested post
     */
    Object getAllPostsFromRelatedPostsTable(String postId) {
        // The id is bound as a string. SQLite compares it against the stored integer reqPostId
        // using column affinity.
        String query = "SELECT * FROM related_posts_table WHERE reqPostId = ?";
        ArrayList<Post> postsList = getPostsFromCursor(query, new String[]{postId});
        TotalRelatedPost posts = null;
        // This returns null when no related posts are stored for postId. No total count is set on
        // this DTO.
        if (!Utils.isListEmpty(postsList)) {
            posts = new TotalRelatedPost();
            posts.setStatus("success");
            posts.setPostsList(postsList);
        }
        return posts;
    }

    /**
     * This method returns all the posts between some start date and end date from posts_table
     * @param startTime : the starting date in long format
     * @param endTime : the ending date in long format
     */
    Object getPostsInDate(long startTime, long endTime) {
        // Both bounds are inclusive and in milliseconds, matching what convertDateIntoMilliSec
        // stored. For example, with startTime 1000 and endTime 2000, posts created at exactly 1000
        // or 2000 are included. The values are longs, so only digits and a sign can enter the SQL
        // text.
        String query = "SELECT posts_table.*, GROUP_CONCAT(posts_tags_table.tagName) AS tagName FROM posts_table, posts_tags_table WHERE posts_table.postId = posts_tags_table.postId AND posts_table.createdDate >= "+startTime+" AND posts_table.createdDate <= "+endTime+" GROUP BY posts_tags_table.postId";
        ArrayList<Post> postsList = getPostsFromCursor(query, null);
        TotalPosts posts = null;
        if (!Utils.isListEmpty(postsList)) {
            posts = new TotalPosts();
            posts.setStatus("success");
            posts.setPostsList(postsList);
            posts.setTotalPostCount(postsList.size());
        }
        return posts;
    }

    /**
     * This method fetches all the posts for a particular category from posts_table
     * @param category : the category name
     */
    Object getPostsByCategory(String category) {
        // The category must match categoryName exactly. Unlike the keyword search, there is no
        // wildcard.
        String query = "SELECT posts_table.*, GROUP_CONCAT(posts_tags_table.tagName) AS tagName FROM posts_table, posts_tags_table WHERE posts_table.postId = posts_tags_table.postId AND posts_table.categoryName = ? GROUP BY posts_tags_table.postId";
        ArrayList<Post> postsList = getPostsFromCursor(query, new String[]{category});
        TotalPosts posts = null;
        if (!Utils.isListEmpty(postsList)) {
            posts = new TotalPosts();
            posts.setStatus("success");
            posts.setPostsList(postsList);
            posts.setTotalPostCount(postsList.size());
        }
        return posts;
    }

    /**
     * This method returns all the posts for a particular tag from posts_table
     * @param tagName: the tag name
     */
    Object getPostsWithTag(String tagName) {
        // Subquery a picks the ids of posts that carry the tag. Subquery c then concatenates all
        // tags of those posts. As a result, each returned post carries its full tag list, not just
        // the matched tag.
        String query = "SELECT posts_table.*, tagName FROM posts_table, ( SELECT a.postId, GROUP_CONCAT (tagName) AS tagName FROM posts_tags_table, (SELECT postId FROM posts_tags_table WHERE tagName = ?) a WHERE posts_tags_table.postId = a.postId GROUP BY a.postId) c WHERE posts_table.postId = c.postId";
        ArrayList<Post> postsList = getPostsFromCursor(query, new String[]{tagName});
        TotalPosts posts = null;
        if (!Utils.isListEmpty(postsList)) {
            posts = new TotalPosts();
            posts.setStatus("success");
            posts.setPostsList(postsList);
            posts.setTotalPostCount(postsList.size());
        }
        return posts;
    }

    /**
     * This method returns a particular post details from posts_table for a particular post Id
     * @param postId: the id of the requested post
     */
    Object getPostDetails(String postId) {
        // There is no GROUP BY here, so the aggregate collapses the result into one row. At most
        // one post comes back. postId is bound twice, once for each table.
        String query = "SELECT posts_table.*, GROUP_CONCAT(posts_tags_table.tagName) AS tagName FROM posts_table, posts_tags_table WHERE posts_table.postId = ? AND posts_tags_table.postId = ?";
        ArrayList<Post> postsList = getPostsFromCursor(query, new String[]{postId, postId});
        PostDetails posts = null;
        // This returns null when the post is not stored: the aggregate then still yields one row,
        // with every column NULL.
        if (!Utils.isListEmpty(postsList) && postsList.get(0).getTitle() != null) {
            posts = new PostDetails();
            posts.setStatus("success");
            posts.setPostsList(postsList);
        }
        return posts;
    }

    /**
     * This method returns all tags with their weightage from tags_table
     */
    Object getAllTagsFromTagsTable() {
        TotalTags totalTags = null;
        String query = "SELECT * FROM tags_table";
        Cursor cursor = mDatabase.rawQuery(query, null);
        HashMap<String, Double> tagsMap = new HashMap<>();
        // If a tag name appears in more than one row, the map keeps the weightage of the last row
        // read.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                tagsMap.put(cursor.getString(cursor.getColumnIndex("tagName")),
                        cursor.getDouble(cursor.getColumnIndex("tagWeightage")));
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // This returns null, not an empty DTO, when the table has no rows.
        if (tagsMap.size() > 0) {
            totalTags = new TotalTags();
            totalTags.setStatus("success");
            totalTags.setTags(tagsMap);
        }
        return totalTags;
    }

    /**
     * This method returns all categories with their weightage from categories_table
     */
    Object getAllCategoriesFromCategoriesTable() {
        TotalCategories totalCategories = null;
        String query = "SELECT * FROM categories_table";
        Cursor cursor = mDatabase.rawQuery(query, null);
        HashMap<String, Double> categoriesMap = new HashMap<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                categoriesMap.put(cursor.getString(cursor.getColumnIndex("categoryName")),
                        cursor.getDouble(cursor.getColumnIndex("categoryWeightage")));
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // This returns null, not an empty DTO, when the table has no rows.
        if (categoriesMap.size() > 0) {
            totalCategories = new TotalCategories();
            totalCategories.setStatus("success");
            totalCategories.setCategories(categoriesMap);
        }
        return totalCategories;
    }

    /**
     * This method returns all authors from authors_table
     */
    Object getAllAuthorsFromAuthorsTable() {
        TotalAuthors totalAuthors = null;
        String query = "SELECT * FROM authors_table";
        Cursor cursor = mDatabase.rawQuery(query, null);
        ArrayList<Author> authorsList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Author author = new Author();
                author.setAuthorId(cursor.getInt(cursor.getColumnIndex("authorId")));
                author.setAuthorName(cursor.getString(cursor.getColumnIndex("authorName")));
                author.setAuthorImageUrl(cursor.getString(cursor.getColumnIndex("authorImageUrl")));
                authorsList.add(author);
            } while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // This returns null, not an empty DTO, when the table has no rows.
        if (authorsList.size() > 0) {
            totalAuthors = new TotalAuthors();
            totalAuthors.setStatus("success");
            totalAuthors.setAuthorsList(authorsList);
        }
        return totalAuthors;
    }

    /**
     * This method returns matched posts for that particular keyword from posts_table
     * @param keyword: the text searched in title and description
     */
    Object getPostsByKeyword(String keyword) {
        // The keyword is bound twice, once for title and once for description, and is wrapped in %
        // for a substring match. SQLite LIKE ignores case for ASCII letters by default. Any % or _
        // inside the keyword also acts as a wildcard.
        String query = "SELECT posts_table.*, GROUP_CONCAT(posts_tags_table.tagName) AS tagName FROM posts_table, posts_tags_table WHERE posts_table.postId = posts_tags_table.postId AND (posts_table.title LIKE '%' || ? || '%' OR posts_table.description LIKE '%' || ? || '%') GROUP BY posts_tags_table.postId";
        ArrayList<Post> postsList = getPostsFromCursor(query, new String[]{keyword, keyword});
        TotalPosts posts = null;
        if (!Utils.isListEmpty(postsList)) {
            posts = new TotalPosts();
            posts.setStatus("success");
            posts.setPostsList(postsList);
            posts.setTotalPostCount(postsList.size());
        }
        return posts;
    }

    /**
     * This method fetches all posts by a particular author from posts_table
     * @param authorId: the id of the author
     */
    Object getPostsByAuthor(String authorId) {
        // authorId is bound as a string and compared against the stored numeric authorId.
        String query = "SELECT posts_table.*, GROUP_CONCAT(posts_tags_table.tagName) AS tagName FROM posts_table, posts_tags_table WHERE posts_table.postId = posts_tags_table.postId AND posts_table.authorId = ? GROUP BY posts_tags_table.postId";
        ArrayList<Post> postsList = getPostsFromCursor(query, new String[]{authorId});
        TotalPosts posts = null;
        if (!Utils.isListEmpty(postsList)) {
            posts = new TotalPosts();
            posts.setStatus("success");
            posts.setPostsList(postsList);
            posts.setTotalPostCount(postsList.size());
        }
        return posts;
    }

    /**
     * This method deletes all the tags from tags_table
     */
    private void deleteAllTags() {
        // The null where-clause deletes every row in the table.
        mDatabase.delete("tags_table", null, null);
    }

    /**
     * This method deletes all the categories from categories_table
     */
    private void deleteAllCategories() {
        mDatabase.delete("categories_table", null, null);
    }

    /**
     * This method deletes all the authors from authors_table
     */
    private void deleteAllAuthors() {
        mDatabase.delete("authors_table", null, null);
    }

    /**
     * This method deletes all the tags entry of a post from posts_tags_table
     * @param postId: the id of the post
     */
    private void deletePostFromPostsTagsTable(String postId) {
        // The tag rows are deleted only for this postId. Rows of other posts stay untouched.
        mDatabase.delete("posts_tags_table", "postId=?", new String[]{postId});
    }

    /**
     * This method deletes all the related entries of a post from related_posts_table
     * @param postId: the id of the requested post
     */
    private void deletePostFromRelatedPostsTable(String postId) {
        mDatabase.delete("related_posts_table", "reqPostId=?", new String[]{postId});
    }

    /**
     * This method deletes all the recommended posts from recommended_posts_table
     */
    private void deletePostsFromRecommendedPostsTable() {
        mDatabase.delete("recommended_posts_table", null, null);
    }

    /**
     * This method deletes all the reading list posts from reading_list_table
     */
    private void deletePostsFromReadingListPostsTable() {
        mDatabase.delete("reading_list_table", null, null);
    }
}
