/*
 * Wraps an author-list response: a status string and a list of Author objects, whose setter keeps
 * the given list reference rather than copying it.
 */
package com.tcs.agilebiz.pojo;

import java.util.ArrayList;

/**
 * TotalAuthors from service response to POJO
 */
public class TotalAuthors
{
    private String status;

    private ArrayList<Author> authorsList;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Author> getAuthorsList() {
        return authorsList;
    }

    public void setAuthorsList(ArrayList<Author> authorsList) {
        this.authorsList = authorsList;
    }
}
