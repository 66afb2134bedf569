/*
 * Discards both outcomes, for use where a SimpleCallback is required but neither success nor
 * failure needs any action.
 */
package com.batch.android.network.callback.impl;

import com.batch.android.BatchError;
import com.batch.android.network.callback.SimpleCallback;

public class NoopCallback implements SimpleCallback {

    @Override
    public void onSuccess() {
        // noop
    }

    @Override
    public void onError(BatchError batchError) {
        // noop
    }
}
