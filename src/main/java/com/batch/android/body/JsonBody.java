/*
 * Wraps a non-null JSONObject as a JSON request body. toBytes serializes the object each time it
 * is called, so edits made through getJson or getData before that call show up in the bytes.
 */
package com.batch.android.body;

import com.batch.android.core.Strings;

import org.json.JSONObject;

/**
 * Request body carrying a JSON object, sent with the JSON content-type.
 */
public class JsonBody
        implements Body
{
    private JSONObject json;

    public JsonBody()
    {
        this(new JSONObject());
    }

    public JsonBody(JSONObject json)
    {
        if (json == null) {
            throw new NullPointerException("Null data");
        }

        this.json = json;
    }

    @Override
    public byte[] toBytes()
    {
        return Strings.toBytes(json.toString());
    }

    @Override
    public String getContentType()
    {
        return "application/json";
    }

    public JSONObject getJson()
    {
        return json;
    }

    @Override
    public Object getData()
    {
        return getJson();
    }
}
