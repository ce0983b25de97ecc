package com.tcs.agilebiz.pojo;

/**
 * Logout from service response to POJO
 */
public class Logout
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
