package com.tcs.agilebiz.pojo;

/**
 * Status and message of a service response; the answers that carry nothing more extend it.
 */
public class StatusMessage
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
