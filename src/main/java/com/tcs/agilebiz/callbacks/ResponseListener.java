/*
 * Callback for a request's stages: start, failure, a result read from the database, and a
 * response.
 */
package com.tcs.agilebiz.callbacks;

public interface ResponseListener
{
    public void onRequestFail(Object failType);

    public void onRequestStart();

    public void onResponseFromDB(Object jsonObject);

    public void onResponse(Object jsonObject);

}
