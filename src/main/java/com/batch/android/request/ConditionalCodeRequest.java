package com.batch.android.request;

import android.content.Context;

import com.batch.android.core.Condition;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO representing a conditional promocode request.
 *
 */
public final class ConditionalCodeRequest
    extends Request
{
    /**
     * Conditions
     */
    private List<Condition> conditions;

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
     * @param conditions
     *            Conditions
     * @param code
     *            The code to send.
     * @param ext
     *            Value sent as the "ext" flag
     */
    public ConditionalCodeRequest(Context context, List<Condition> conditions, String code, boolean ext)
    {
        // Nulls are rejected before any field is set, so toJson never sees a null list or code.
        super(context, RequestType.CONDITIONAL_CODE);
        if (conditions == null) {
            throw new NullPointerException("conditions==null");
        }
        if (code == null) {
            throw new NullPointerException("code==null");
        }

        this.conditions = conditions;
        this.code = code;
        this.ext = ext;
    }

    @Override
    public JSONObject toJson()
        throws JSONException
    {
        JSONObject json = super.toJson();

        json.put("code", code);
        json.put("ext", ext);
        // Each condition is evaluated against the device when toJson runs, not when the request is
        // built.
        json.put("conds", conditionsToJson(conditions));

        return json;
    }
}
