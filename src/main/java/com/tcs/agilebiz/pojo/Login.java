package com.tcs.agilebiz.pojo;

/**
 * Login from service response to POJO
 */
public class Login extends StatusMessage
{
    /**
     * Null when the login fails.
     */
    private UserProfile userProfile;

    public UserProfile getUserProfile() {
        return userProfile;
    }
}
