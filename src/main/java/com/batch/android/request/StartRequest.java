package com.batch.android.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO representing a start request.
 *
 */
public final class StartRequest
    extends Request
{
    /**
     * Should send the pushId if possible?
     */
    private boolean push;

    /**
     * The pushId, sent only when push is true and it is not empty
     */
    private String pushId;

    /**
     * @param context
     *            A context for the request.
     * @param push
     *            Should send pushId
     * @param pushId
     *            The pushid
     */
    public StartRequest(Context context, boolean push, String pushId)
    {
        super(context, RequestType.START);
        this.push = push;
        this.pushId = pushId;
    }

    @Override
    public JSONObject toJson()
        throws JSONException
    {
        JSONObject json = super.toJson();

        // The "push" flag is always sent, even when no pushId goes with it.
        json.put("push", push);

        // The pushId is sent only with push set and when it is neither null nor empty.
        if (push && (pushId != null) && !pushId.isEmpty()) {
            json.put("pushId", pushId);
        }

        return json;
    }
}
