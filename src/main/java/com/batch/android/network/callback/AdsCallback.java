package com.batch.android.network.callback;

import com.batch.android.BatchError;
import com.batch.android.request.RequestData;

import java.util.List;

public interface AdsCallback {

    /**
     * Called when ads are filled
     */
    void onSuccess(List<RequestData> groups);

    /**
     * Called when the request has no fill
     */
    void onEmpty();

    /**
     * Called when request has an error
     */
    void onError(BatchError error, List<RequestData> groups);
}
