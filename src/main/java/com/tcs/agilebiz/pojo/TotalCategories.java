package com.tcs.agilebiz.pojo;

import java.util.HashMap;

/**
 * TotalCategories from service response to POJO
 */
public class TotalCategories
{
    private String status;

    /**
     * Category names mapped to their post count.
     */
    private HashMap<String, Double> categories;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HashMap<String, Double> getCategories() {
        return categories;
    }

    public void setCategories(HashMap<String, Double> categories) {
        this.categories = categories;
    }
}
