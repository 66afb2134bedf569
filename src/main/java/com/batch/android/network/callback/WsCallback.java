package com.batch.android.network.callback;

import com.batch.android.BatchError;

/**
 * Receives the outcome of a web service call: a response on success, an error otherwise.
 */
public interface WsCallback {

    /**
     * Called when the ws call succeeded
     */
    void onResponse(WsResponse response);

    /**
     * Called when the ws call failed
     */
    void onError(BatchError e);
}
