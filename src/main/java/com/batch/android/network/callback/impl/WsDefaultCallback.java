/*
 * Passes each message of a successful web service response to the ModuleManager singleton in list
 * order, and only logs failures.
 */
package com.batch.android.network.callback.impl;

import com.batch.android.BatchError;
import com.batch.android.Message;
import com.batch.android.core.Logger;
import com.batch.android.modules.ModuleManager;
import com.batch.android.network.callback.WsCallback;
import com.batch.android.network.callback.WsResponse;

/**
 * Default ws callback
 */
public final class WsDefaultCallback implements WsCallback {

    @Override
    public void onResponse(WsResponse response) {
        for (Message message : response.messages) {
            ModuleManager.getInstance().handleMessage(message);
        }
    }

    @Override
    public void onError(BatchError e) {
        // Failures stop here once logged; nothing else is told of them through this callback.
        Logger.error("Error on callback WS : " + e.toString());
    }
}
