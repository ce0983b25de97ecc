package com.tcs.agilebiz.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * TwitterAuthToken from the Twitter app-only auth response to POJO
 */
public class TwitterAuthToken
{
    @SerializedName("token_type")
    private String tokenType;

    /**
     * Sent back as "Bearer <token>" in the Authorization header.
     */
    @SerializedName("access_token")
    private String accessToken;

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
