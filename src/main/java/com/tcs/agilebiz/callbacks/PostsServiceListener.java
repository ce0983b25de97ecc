/*
 * Callback that receives a loaded result or a failure, each typed only as Object.
 */
package com.tcs.agilebiz.callbacks;

public interface PostsServiceListener
{
    public void onDataLoaded(Object object);

    public void onFail(Object object);

}
