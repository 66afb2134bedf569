package com.batch.android.request;

import android.content.Context;

import com.batch.android.query.QueryToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO representing a validation request.
 *
 */
public final class ValidationRequest
    extends Request
{
    /**
     * List of all promotions we want to validate.
     */
    private List<QueryToken> promotions = new ArrayList<QueryToken>();

    /**
     * @param context
     *            A context for the request.
     * @param promotions
     *            The promotions that should be validated.
     */
    public ValidationRequest(Context context, List<QueryToken> promotions)
    {
        super(context, RequestType.VALIDATION);
        // An empty list is turned down as well, so "valid" always holds at least one entry.
        if (promotions == null || promotions.isEmpty()) {
            throw new NullPointerException("promotions==null or is empty");
        }

        // The tokens are copied into this request's own list, so later changes to the caller's
        // list do not affect it.
        this.promotions.addAll(promotions);
    }

    @Override
    public JSONObject toJson()
        throws JSONException
    {
        JSONObject json = super.toJson();
        JSONArray validJson = new JSONArray();

        for (QueryToken promotion : promotions) {
            JSONObject promotionJson = new JSONObject();

            promotionJson.put("offId", promotion.getId());
            promotionJson.put("tok", promotion.getToken());

            validJson.put(promotionJson);
        }

        json.put("valid", validJson);

        return json;
    }
}
