package com.batch.android.network.callback;

import com.batch.android.BatchError;

/**
 * Receives campaign results; on error the placement may be null.
 */
public interface CampaignCallback {
    /**
     * Called when the campaign call succeeded, message may not be provided
     */
    void onCampaign(CampaignResponse response);

    /**
     * Called when the campaign call failed
     */
    void onCampaignError(BatchError e, String placement);
}
