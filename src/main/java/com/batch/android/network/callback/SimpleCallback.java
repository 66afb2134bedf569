/*
 * Reports success or a BatchError for a call that returns no data.
 */
package com.batch.android.network.callback;

import com.batch.android.BatchError;

public interface SimpleCallback {
    void onSuccess();
    void onError(BatchError error);
}
