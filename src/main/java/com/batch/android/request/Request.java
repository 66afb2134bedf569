package com.batch.android.request;

import android.content.Context;

import com.batch.android.core.Condition;
import com.batch.android.core.ConditionEvaluator;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Request
{
    /* -------------------------------------------------
     * Fields
     * ------------------------------------------------- */

    /**
     * The request's id.
     */
    private String id;

    /**
     * The request's type.
     */
    private RequestType type;

    /**
     * The context.
     */
    private Context context;

    /**
     * Each request gets a new random UUID as its id.
     */
    private static String generateId()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * @param context
     *            Android context to use for the request.
     * @param type
     *            Request's type.
     */
    public Request(Context context, RequestType type)
    {
        if (context == null) {
            throw new NullPointerException("context==null");
        }
        if (type == null) {
            throw new NullPointerException("type==null");
        }

        // The application context is kept, not the given one, so the request never holds an
        // activity.
        this.context = context.getApplicationContext();
        this.id = generateId();
        this.type = type;
    }

    /* -------------------------------------------------
     * Converter methods
     * ------------------------------------------------- */

    protected JSONArray conditionsToJson(List<Condition> conditions)
        throws JSONException
    {
        JSONArray json = new JSONArray();

        for (Condition c : conditions) {
            JSONObject conditionJson = new JSONObject();
            // Conditions are evaluated when the request is serialized, so two calls may give
            // different results.
            boolean res = ConditionEvaluator.evaluate(c, getContext());

            conditionJson.put("n", c.name);
            conditionJson.put("v", res);
            // The type is sent as its text form, next to the name and the evaluated value.
            conditionJson.put("t", c.type.toString());

            json.put(conditionJson);
        }

        return json;
    }

    /**
     * Converts the request to a JSON object.
     *
     * @return The request encoded as a JSON object.
     * @throws JSONException
     *             Thrown when the conversion failed.
     */
    public JSONObject toJson()
        throws JSONException
    {
        // Subclasses call this first and then add their own keys to the object it returns.
        JSONObject json = new JSONObject();

        json.put("id", this.id);
        json.put("type", this.type.toString());

        return json;
    }

    /* -------------------------------------------------
     * Getter methods
     * ------------------------------------------------- */

    /**
     * @return The request's id.
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return The request's type.
     */
    public RequestType getType()
    {
        return type;
    }

    /**
     * @return context
     */
    protected Context getContext()
    {
        return context;
    }
}
