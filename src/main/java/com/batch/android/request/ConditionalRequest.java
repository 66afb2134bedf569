package com.batch.android.request;

import android.content.Context;

import com.batch.android.core.Condition;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO representing a conditional offer request.
 *
 */
public final class ConditionalRequest
    extends Request
{
    /**
     * Conditions
     */
    private List<Condition> conditions;

    /**
     * @param context
     *            A context for the request.
     * @param conditions
     *            Conditions
     */
    public ConditionalRequest(Context context, List<Condition> conditions)
    {
        super(context, RequestType.CONDITIONAL);
        // No null check here, so a null list fails only later, inside conditionsToJson.
        this.conditions = conditions;
    }

    @Override
    public JSONObject toJson()
        throws JSONException
    {
        JSONObject json = super.toJson();

        // The same "conds" array layout is used as in the conditional code request.
        json.put("conds", conditionsToJson(conditions));

        return json;
    }
}
