/*
 * Builds a push token request. toJson adds the token under "tok" and a notification-type bitmask
 * under "nty", which is read from the "push.notiftype" config entry on every serialization.
 */
package com.batch.android.request;

import android.content.Context;

import com.batch.android.core.Config;
import com.batch.android.core.Logger;
import com.batch.android.NotificationType;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO representing a push token request
 *
 */
public class PushRequest
    extends Request
{
    /**
     * The push token.
     */
    private String token;
    
    /**
     * @param context
     *            A context for the request.
     * @param pushToken
     *            The push token.
     */
    public PushRequest(Context context, String pushToken)
    {
        super(context, RequestType.PUSH);
        if (pushToken == null) {
            throw new NullPointerException("pushtoken==null");
        }

        this.token = pushToken;
    }

    /**
     * Falls back to the bitmask of every NotificationType value when the entry is absent or when
     * reading or parsing it fails. For example, a value of "abc" throws NumberFormatException,
     * which is logged and yields the all-types mask.
     */
    private int getNotificationType() {
        int type;
        try {
            Config conf =  Config.getInstance(getContext());
            String sType = conf.get("push.notiftype");
            type = sType == null ? NotificationType.toBitmask(EnumSet.allOf(NotificationType.class)) : Integer.parseInt(sType);
        } catch (Exception e) {
            Logger.error("Error while computing notif type", e);
            // Send all by default
            type = NotificationType.toBitmask(EnumSet.allOf(NotificationType.class));
        }
        return type;
    }

    @Override
    public JSONObject toJson()
        throws JSONException
    {
        JSONObject json = super.toJson();

        json.put("tok", token);
        json.put("nty", getNotificationType());

        return json;
    }
}
