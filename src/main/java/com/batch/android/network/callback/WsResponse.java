package com.batch.android.network.callback;

import com.batch.android.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Response object for simple ws call
 */
public final class WsResponse {
    /**
     * Starts as an empty list, so iterating it is fine even when no messages were parsed.
     */
    public List<Message> messages = new ArrayList<Message>();
}
