package com.batch.android.network.callback;

import com.batch.android.BatchError;
import com.batch.android.EventData;

/**
 * Receives the result of sending a tracking event for a placement.
 */
public interface TrackingCallback {
    /**
     * Called when the tracking call succeeded
     * @param error - The event response
     */
    void onEvent(ErrorResponse error);

    /**
     * Called when the tracking call failed.
     * @param placement - The placement to which the event has been sent.
     * @param error - The error
     * @param data - The Event data to be notified
     */
    void onEventError(String placement, BatchError error, EventData data);
}
