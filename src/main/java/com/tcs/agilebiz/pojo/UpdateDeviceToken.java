package com.tcs.agilebiz.pojo;

/**
 * UpdateDeviceToken from service response to POJO
 */
public class UpdateDeviceToken
{
    private String status;

    public String getStatus() {
        return status;
    }
}
