package com.batch.android.network.callback;

import com.batch.android.BatchError;

/**
 * Receives module data on success or a BatchError on failure.
 */
public interface ModuleCallback {

    /**
     * Called when the module call succeeded
     * @param data the data
     */
    void onModuleData(AdsData data);

    /**
     * Called when a module call failed
     */
    void onModuleError(BatchError error);
}
