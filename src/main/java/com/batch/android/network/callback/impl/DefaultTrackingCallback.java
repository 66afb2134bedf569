/*
 * Forwards tracking results to the ModuleManager singleton. A response's code and message become
 * an event, and a failure is passed on with its placement, error and data unchanged.
 */
package com.batch.android.network.callback.impl;

import com.batch.android.BatchError;
import com.batch.android.EventData;
import com.batch.android.modules.ModuleManager;
import com.batch.android.network.callback.ErrorResponse;
import com.batch.android.network.callback.TrackingCallback;

/**
 * Default event callback
 */
public final class DefaultTrackingCallback implements TrackingCallback {

    @Override
    public void onEvent(ErrorResponse errorResponse) {
        // The response code fills the argument that CampaignCallbackImpl fills with a placement.
        ModuleManager.getInstance().onEvent(errorResponse.code, errorResponse.message);
    }

    @Override
    public void onEventError(String placement, BatchError error, EventData data) {
        ModuleManager.getInstance().onEventError(placement, error, data);
    }
}
