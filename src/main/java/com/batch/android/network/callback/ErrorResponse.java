/*
 * Pairs a required event code with an optional message, and rejects a null code at construction.
 */
package com.batch.android.network.callback;

import com.batch.android.Message;

/**
 * Response for an event error
 */
public final class ErrorResponse {
    public String code;
    public Message message;

    public ErrorResponse(String code) {
        if (code == null) {
            throw new NullPointerException("Null code");
        }
        this.code = code;
    }

}
