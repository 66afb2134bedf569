/*
 * Reports the outcome of loading one Resource and passes the resource back in both cases.
 */
package com.batch.android.network.callback;

import com.batch.android.BatchError;
import com.batch.android.ad.Resource;

public interface ResourceCallback {
    void onResourceLoaded(Resource resource);
    void onResourceError(Resource resource, BatchError reason);
}
