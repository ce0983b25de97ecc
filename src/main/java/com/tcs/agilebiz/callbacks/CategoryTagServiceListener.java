/*
 * Callback that receives either a loaded result or a failure, each as an untyped Object.
 */
package com.tcs.agilebiz.callbacks;

public interface CategoryTagServiceListener
{
    public void onDataLoaded(Object object);

    public void onFail(Object object);
}
