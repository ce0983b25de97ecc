/*
 * Converts values between their request and stored forms, and routes request path strings to
 * DbEngine calls. Dates arrive as yyyy-MM-dd text and are turned into epoch milliseconds before a
 * range query, while related-post lists are carried as Gson JSON strings. queryRouterForFetching
 * and queryRouterForInsertion switch on the same path strings, so each path reads through one
 * DbEngine query and writes through one DbEngine insert; the seven post-list paths read through
 * separate queries but share a single insert method.
 */
package com.tcs.agilebiz.database;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tcs.agilebiz.extras.Utils;
import com.tcs.agilebiz.pojo.RelatedPost;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Class which is used to parse the data from json to pojo and to insert into sql lite database
 */
public class DatabaseUtils
{

    //Convert date string to milliseconds to store in Sql Lite Database
    protected static long convertDateIntoMilliSec(String createdDate)
    {
        // Stays -1 when the text does not match the pattern, so callers get -1 instead of an
        // exception.
        long millis = -1;
        // The pattern carries no time or zone, so a day string parses to midnight of that day in
        // the device's default time zone; convertMilliSecToDate formats back in the same zone and
        // gives the same text.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        try
        {
            Date date = formatter.parse(createdDate);
            millis = date.getTime();
        } catch (ParseException e)
        {
            // Only the stack trace is printed; the -1 sentinel is then returned as an ordinary
            // number.
            e.printStackTrace();
        }
        return millis;
    }

    //Convert millisec to date while reading from database
    protected static String convertMilliSecToDate(Long createdDate)
    {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Unboxing the Long throws NullPointerException if createdDate is null.
        calendar.setTimeInMillis(createdDate);
        return formatter.format(calendar.getTime());
    }

    //Convert an array object to json
    protected static String convertArrayListToJsonString(ArrayList<RelatedPost> relatedPostList)
    {
        // When Utils.isListEmpty reports the list empty, the result stays the empty string rather
        // than "[]", and convertJsonStringToArrayList turns that back into null, not an empty
        // list.
        String jsonString = "";
        try
        {
            if(!Utils.isListEmpty(relatedPostList))
            {
                Gson gson = new Gson();
                jsonString = gson.toJson(relatedPostList);
            }
        } catch (Exception e)
        {
        }
        // An exception during serialization is swallowed, so the caller gets the empty string just
        // as for an empty list.
        return jsonString;
    }

    //Convert an json to arrayList object
    protected static ArrayList<RelatedPost> convertJsonStringToArrayList(String jsonString)
    {
        // Null is returned for a null or empty string and for JSON that Gson cannot parse, since
        // the catch below swallows the error.
        ArrayList<RelatedPost> relatedPostList = null;
        try
        {
            if(!TextUtils.isEmpty(jsonString))
            {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                // RelatedPost elements rather than generic maps.
                relatedPostList = gson.fromJson(jsonString, new TypeToken<ArrayList<RelatedPost>>() {}.getType());
            }
        } catch (Exception e)
        {
        }
        return relatedPostList;
    }

    //Method called for fetching values from db based on url(dbType)
    public static Object queryRouterForFetching(String dbType, HashMap<String, String> parameters, DbEngine dbEngine)
    {
        // A dbType matching no branch leaves this null; a null dbType throws at the first equals.
        Object response = null;

        //All Posts
        if (dbType.equals("/getAllPosts"))
        {
            response = dbEngine.getAllPostsFromPostsTable();
        }

        //Posts in date range
        else if (dbType.equals("/getPostInDate"))
        {
            // Both bounds go through convertDateIntoMilliSec, so a badly formatted date becomes
            // -1; a key missing from parameters makes get return null and toString throw
            // NullPointerException, as in every branch that reads parameters.
            response = dbEngine.getPostsInDate(convertDateIntoMilliSec(parameters.get("fromDate").toString()), convertDateIntoMilliSec(parameters.get("toDate").toString()));
        }

        //Posts with a particular tag
        else if (dbType.equals("/getPostWithTag"))
        {
            response = dbEngine.getPostsWithTag(parameters.get("tag").toString());
        }

        //Posts of a particular author
        else if (dbType.equals("/getPostsByAuthor"))
        {
            response = dbEngine.getPostsByAuthor(parameters.get("authorId").toString());
        }

        //Load posts by keyword
        else if (dbType.equals("/getPostsByKeyword"))
        {
            response = dbEngine.getPostsByKeyword(parameters.get("keyword").toString());
        }

        //Load posts by category
        else if (dbType.equals("/getPostsWithCategory"))
        {
            response = dbEngine.getPostsByCategory(parameters.get("category").toString());
        }

        //Load the post details
        else if (dbType.equals("/getPostDetails"))
        {
            response = dbEngine.getPostDetails(parameters.get("postId").toString());
        }

        //Load all tags, categories and authors
        else if (dbType.equals("/getTagsCount"))
        {
            response = dbEngine.getAllTagsFromTagsTable();
        }
        else if (dbType.equals("/getCategoriesCount"))
        {
            response = dbEngine.getAllCategoriesFromCategoriesTable();
        }
        else if (dbType.equals("/getAuthors"))
        {
            response = dbEngine.getAllAuthorsFromAuthorsTable();
        }
        else if (dbType.equals("/getPostsRecommendedForUser"))
        {
            response = dbEngine.getAllPostsFromRecommendedPostsTable();
        }

        //Reading list
        else if (dbType.equals("/getReadingListForUser"))
        {
            response = dbEngine.getAllPostsFromReadingListTable();
        }

        else if (dbType.equals("/getRelatedPosts"))
        {
            // The requested post's id selects which stored related posts come back.
            String reqPostId = parameters.get("postId").toString();
            response = dbEngine.getAllPostsFromRelatedPostsTable(reqPostId);
        }
        return response;
    }

    //Method called for inserting values into db based on url(dbType) and object to be parsed
    public static void queryRouterForInsertion(String dbType, DbEngine dbEngine, Object objectToBeParsed, String postId)
    {
        // All seven post paths share one insertion method, so their results are stored the same
        // way whatever filter the request used.
        if (dbType.equals("/getAllPosts") || dbType.equals("/getPostInDate") || dbType.equals("/getPostWithTag") ||
                dbType.equals("/getPostsByAuthor") || dbType.equals("/getPostsByKeyword") || dbType.equals("/getPostsWithCategory") ||
                dbType.equals("/getPostDetails"))
        {
            dbEngine.insertOrUpdatePostsToPostsTable(objectToBeParsed);
        }

        else if (dbType.equals("/getTagsCount"))
        {
            dbEngine.insertTagsToTagsTable(objectToBeParsed);
        }
        else if (dbType.equals("/getCategoriesCount"))
        {
            dbEngine.insertCategoriesToCategoriesTable(objectToBeParsed);
        }
        else if (dbType.equals("/getAuthors"))
        {
            dbEngine.insertAuthorsToAuthorsTable(objectToBeParsed);
        }
        else if (dbType.equals("/getPostsRecommendedForUser"))
        {
            dbEngine.insertOrUpdatePostsToRecommendedPostsTable(objectToBeParsed);
        }

        //Reading list
        else if (dbType.equals("/getReadingListForUser"))
        {
            dbEngine.insertOrUpdatePostsToReadingListTable(objectToBeParsed);
        }

        else if (dbType.equals("/getRelatedPosts"))
        {
            // Only this branch uses postId, passing it along with the parsed object; the other
            // branches ignore it.
            dbEngine.insertOrUpdatePostsToRelatedPostsTable(objectToBeParsed, postId);
        }
    }

}
