/*
 * Reads the root "feat" and "res" arrays of a restore response into feature and resource lists
 * through the root-level parsers of Query, so every entry gets a null default reference. Both
 * arrays are optional: absent or null leaves its list empty, while a malformed entry throws.
 */
package com.batch.android.query;

import android.content.Context;

import com.batch.android.Feature;
import com.batch.android.ResourceCount;
import com.batch.android.request.RequestType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of type restore
 */
public final class RestoreQuery extends Query{
    private List<Feature> features = new ArrayList<>();
    private List<ResourceCount> resources = new ArrayList<>();

    /**
     * Constructor for restore request
     * @throws JSONException
     */
    public RestoreQuery(Context context, JSONObject json) throws JSONException {
        super(context, RequestType.RESTORE, json);

        parseFeaturesAndResources(json);
    }

    /**
     * We expect exactly the same structure as a Promotion
     * @throws JSONException
     */
    private void parseFeaturesAndResources(JSONObject json) throws JSONException {
        JSONArray featJSON = null;
        JSONArray resJSON = null;

        if(json.has("feat") && !json.isNull("feat")) {
            featJSON = json.getJSONArray("feat");
            features.addAll(parseGlobalFeatures(featJSON));
        }

        // Runs after features, so a bad features array throws before any resource is read.
        if(json.has("res") && !json.isNull("res")) {
            resJSON = json.getJSONArray("res");
            resources.addAll(parseGlobalResources(resJSON));
        }
    }

}
