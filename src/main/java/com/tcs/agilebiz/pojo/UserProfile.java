package com.tcs.agilebiz.pojo;

import java.util.ArrayList;

/**
 * UserProfile from service response to POJO
 */
public class UserProfile
{
    /**
     * "ok" when the profile is found.
     */
    private String status;

    private int userId;

    private String firstName;

    private String lastName;

    private String emailId;

    /**
     * Comma-separated names from the content interested list.
     */
    private String contentInterested;

    /**
     * Posts recommended for the user.
     */
    private ArrayList<Post> postsList;

    public String getStatus() {
        return status;
    }

    public int getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getContentInterested() {
        return contentInterested;
    }

    public ArrayList<Post> getPostsList() {
        return postsList;
    }
}
