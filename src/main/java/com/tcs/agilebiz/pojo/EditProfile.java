package com.tcs.agilebiz.pojo;

/**
 * EditProfile from service response to POJO
 */
public class EditProfile
{
    private String status;

    /**
     * Reason shown to the user when the status is not a success.
     */
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
