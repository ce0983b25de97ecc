package com.tcs.agilebiz.pojo;

import java.util.HashMap;

/**
 * TotalTags from service response to POJO
 */
public class TotalTags
{
    private String status;

    /**
     * Tag names mapped to their weightage.
     */
    private HashMap<String, Double> tags;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HashMap<String, Double> getTags() {
        return tags;
    }

    public void setTags(HashMap<String, Double> tags) {
        this.tags = tags;
    }
}
