package com.batch.android.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO representing a promocode request
 *
 */
public final class CodeRequest
    extends Request
{
    /**
     * The code to send.
     */
    private String code;

    /**
     * Value sent as the "ext" flag.
     */
    private boolean ext;

    /**
     * @param context
     *            A context for the request.
     * @param code
     *            The code to send.
     * @param ext
     *            Value sent as the "ext" flag
     */
    public CodeRequest(Context context, String code, boolean ext)
    {
        // The base constructor runs first, so a null context or type fails before the code check.
        super(context, RequestType.CODE);
        if (code == null) {
            throw new NullPointerException("code==null");
        }

        this.code = code;
        this.ext = ext;
    }

    @Override
    public JSONObject toJson()
        throws JSONException
    {
        JSONObject json = super.toJson();

        // Keys added here sit beside the "id" and "type" keys put by the base class.
        json.put("code", code);
        json.put("ext", ext);

        return json;
    }
}
