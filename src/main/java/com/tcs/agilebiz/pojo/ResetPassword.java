package com.tcs.agilebiz.pojo;

/**
 * ResetPassword from service response to POJO
 */
public class ResetPassword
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
