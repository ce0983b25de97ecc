package com.tcs.agilebiz.pojo;

/**
 * Login from service response to POJO
 */
public class Login
{
    /**
     * "success" when the email and password match.
     */
    private String status;

    /**
     * Reason shown to the user when the status is not a success.
     */
    private String message;

    /**
     * Null when the login fails.
     */
    private UserProfile userProfile;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }
}
