/*
 * Callback signalling only success or failure, with no data on either path.
 */
package com.tcs.agilebiz.callbacks;

public interface TwitterResponseListener
{
    public void onSuccess();
    public void onFail();
}
