/*
 * Base of the response classes: it checks and stores the application context, request type and
 * response id, and offers the shared parsers that subclasses call from their constructors.
 * parseOffer is the main path: it reads a token, the root "feat" and "res" arrays, then folds each
 * "bundles" entry into those lists and records the bundle references. Feature and resource entries
 * inside a bundle get that bundle's "r" as their default reference, while root entries get null.
 * None of the parsers catch JSONException; it reaches the subclass constructor.
 */
package com.batch.android.query;

import android.content.Context;

import com.batch.android.Feature;
import com.batch.android.Infos;
import com.batch.android.InfosType;
import com.batch.android.Offer;
import com.batch.android.ResourceCount;
import com.batch.android.core.Condition;
import com.batch.android.request.RequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for responses
 */
public abstract class Query {

    /**
     * Application context
     */
    private Context appContext;

    /**
     * ID of the original request
     */
    private String queryId;

    /**
     * query type
     */
    private RequestType type;

    /**
     * Base constructor
     */
    public Query(Context context, RequestType type, String queryID) {
        if (context == null) {
            throw new NullPointerException("context==null");
        }

        if (queryID == null) {
            throw new NullPointerException("queryID==null");
        }

        if (type == null) {
            throw new NullPointerException("queryType==null");
        }

        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not retained by the query.
        this.appContext = context.getApplicationContext();
        this.queryId = queryID;
        this.type = type;
    }

    /**
     * Base constructor
     */
    public Query(Context context, RequestType type, JSONObject json) throws JSONException {
        // A missing "id" throws JSONException here, before any subclass field is parsed.
        this(context, type, json.getString("id"));
    }

    /**
     * Parse a single Feature object
     * @throws JSONException
     */
    private Feature parseFeature(JSONObject json, String defaultRef) throws JSONException {
        // "r" is required; "val" stays null and "ttl" 0 when absent or null. Example: {"r":"X"}
        // inside bundle "B" gives Feature("X", "B", null, 0).
        String r = json.getString("r");

        String val = null;
        if (json.has("val") && !json.isNull("val")) {
            val = json.getString("val");
        }

        long ttl = 0;
        if (json.has("ttl") && !json.isNull("ttl")) {
            ttl = json.getLong("ttl");
        }

        return new Feature(r, defaultRef, val, ttl);
    }

    /**
     * Parse a number of Resource objects
     * @throws JSONException
     */
    private List<ResourceCount> parseResourceArray(JSONArray json, String defaultRef) throws JSONException {
        if (json == null) {
            throw new NullPointerException("ressourcesArray==null");
        }

        List<ResourceCount> ret;

        // Both branches return a mutable ArrayList, which parseOffer relies on when it appends
        // bundle entries to the root list.
        if (json.length() == 0) {
            ret = new ArrayList<>(0);
        } else {
            ret = new ArrayList<>(json.length());

            for (int i = 0; i < json.length(); i++) {
                ret.add(parseResource(json.getJSONObject(i), defaultRef));
            }
        }

        return ret;
    }

    /**
     * Parse a single Resource object
     * @throws JSONException
     */
    private ResourceCount parseResource(JSONObject json, String defaultRef) throws JSONException {
        String r = json.getString("r");
        // "val" is required here, unlike in parseFeature where it defaults.
        int val = json.getInt("val");

        return new ResourceCount(r, defaultRef, val);
    }

    /**
     * Parse a Feature array
     * @throws JSONException
     */
    private List<Feature> parseFeatureArray(JSONArray json, String defaultRef) throws JSONException {
        if (json == null) {
            throw new NullPointerException("Null featureArray");
        }

        List<Feature> ret;

        if (json.length() == 0) {
            ret = new ArrayList<>(0);
        } else {
            ret = new ArrayList<>(json.length());

            for (int i = 0; i < json.length(); i++) {
                ret.add(parseFeature(json.getJSONObject(i), defaultRef));
            }
        }

        return ret;
    }

    /**
     * Parse a single Token object
     * @throws JSONException
     */
    private QueryToken parseToken(JSONObject json) throws JSONException {
        // "id", "r" and "tok" are required; "data" is optional and leaves an empty map when absent
        // or null.
        String id = json.getString("id");
        String r = json.getString("r");

        Map<String, String> data = new HashMap<>();

        if (json.has("data") && !json.isNull("data")) {
            data.putAll(parseDataMap(json.getJSONArray("data")));
        }

        String tok = json.getString("tok");

        return new QueryToken(id, r, tok, data);
    }

    /**
     * Parse the resource list of a node
     * @throws JSONException
     */
    private List<ResourceCount> parseResourceList(JSONObject node) throws JSONException {
        // Returns null, not an empty list, when "res" is absent or null; the node's own "r" is
        // read only when an array exists and becomes each entry's default reference.
        JSONArray r = null;
        if (node.has("res") && !node.isNull("res")) {
            r = node.getJSONArray("res");
        }

        if (r != null) {
            return parseResourceArray(r, node.getString("r"));
        }

        return null;
    }

    /**
     * Parse the feature list of a node
     * @throws JSONException
     */
    private List<Feature> parseFeatureList(JSONObject node) throws JSONException {
        JSONArray f = null;
        if (node.has("feat") && !node.isNull("feat")) {
            f = node.getJSONArray("feat");
        }
        if (f != null) {
            return parseFeatureArray(f, node.getString("r"));
        }

        return null;
    }

    /**
     * Parse a "data" array into a map
     * @throws JSONException
     */
    private static Map<String, String> parseDataMap(JSONArray json) throws JSONException {
        // A repeated "n" keeps the last value. Example: [{"n":"a","v":"1"},{"n":"a","v":"2"}]
        // gives {a=2}.
        Map<String, String> ret = new HashMap<>();

        if (json.length() > 0) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject elt = json.getJSONObject(i);
                ret.put(elt.getString("n"), elt.getString("v"));
            }
        }

        return ret;
    }

    /**
     * Parse an promotion, used for every valid response
     * @param json The promotion json
     * @throws JSONException
     */
    protected Offer parseOffer(JSONObject json) throws JSONException {
        QueryToken token = parseToken(json);

        // Unlike the bundle arrays, root "feat" and "res" are required; getJSONArray throws when
        // either is missing or null.
        List<Feature> featureList = parseGlobalFeatures(json.getJSONArray("feat"));
        List<ResourceCount> resourceList = parseGlobalResources(json.getJSONArray("res"));
        // Bundle references in array order, one per bundle entry.
        List<String> bundles = new ArrayList<>();

        // Parse token bundles
        if (json.has("bundles") && !json.isNull("bundles")) {
            JSONArray bundlesArray = json.getJSONArray("bundles");
            for (int i = 0; i < bundlesArray.length(); i++) {
                JSONObject bundleObject = bundlesArray.getJSONObject(i);

                if (!bundleObject.has("r") || bundleObject.isNull("r")) {
                    // If no ref is provided we simply throw an exception and let the caller catch it
                    throw new JSONException("Missing r(reference) propertie for bundle");
                }

                bundles.add(bundleObject.getString("r"));

                // Example: root feat [F1] and bundle "B" with feat [F2] give featureList [F1 with
                // default null, F2 with default "B"].
                List<Feature> bundleFeatureList = parseFeatureList(bundleObject);
                if (bundleFeatureList != null) {
                    featureList.addAll(bundleFeatureList);
                }

                List<ResourceCount> resources = parseResourceList(bundleObject);
                if (resources != null) {
                    resourceList.addAll(resources);
                }
            }
        }

        return new Offer(token, featureList, resourceList, bundles);
    }

    /**
     * Parse Resource conditions
     * @throws JSONException
     */
    protected List<Condition> parseConditions(JSONArray json) throws JSONException {
        if (json == null) {
            throw new NullPointerException("Null json");
        }

        // Both "t" and "v" are required on each entry; the result keeps the array order.
        List<Condition> conds = new ArrayList<>(json.length());
        for (int i = 0; i < json.length(); i++) {
            JSONObject condJSON = json.getJSONObject(i);
            Condition.Type t = Condition.Type.fromValue(condJSON.getString("t"));
            String val = condJSON.getString("v");
            Condition cond = new Condition(t, val);
            conds.add(cond);
        }

        return conds;
    }

    /**
     * Parse infos
     * @throws JSONException
     */
    protected Infos parseInfos(JSONObject json) throws JSONException {
        // Returns null when "infos" is absent or null. An unknown "type" throws instead of being
        // ignored, and a missing "conds" leaves the conditions null.
        Infos infos = null;

        if(json.has("infos") && !json.isNull("infos")) {
            JSONObject jsonInfos = json.getJSONObject("infos");

            InfosType t = InfosType.fromValue(jsonInfos.getString("type"));
            if(t == null) {
                throw new JSONException("Unknown infos type : " + jsonInfos.getString("type"));
            }

            List<Condition> conditions = null;
            if(jsonInfos.has("conds") && !jsonInfos.isNull("conds")) {
                JSONArray condsJSON = jsonInfos.getJSONArray("conds");
                conditions = parseConditions(condsJSON);
            }

            infos = new Infos(t, conditions);
        }

        return infos;
    }

    /**
     * Parse an promotion list, used for every valid response
     * @throws JSONException
     */
    protected List<Offer> parseOffers(JSONArray json) throws JSONException {
        if (json == null) {
            throw new NullPointerException("Null promotionArray");
        }

        List<Offer> ret;

        if (json.length() <= 0) {
            ret = new ArrayList<>(0);
        } else {
            // Each entry goes through parseOffer, so one malformed offer fails the whole list.
            ret = new ArrayList<>(json.length());

            for (int i = 0; i < json.length(); i++) {
                ret.add(parseOffer(json.getJSONObject(i)));
            }
        }

        return ret;
    }

    /** Parse the global resources located at the root of the response,
     * returns an empty list if none
     * @throws JSONException
     */
    protected List<ResourceCount> parseGlobalResources(JSONArray json) throws JSONException {
        // The null default reference marks root-level entries; a null array throws
        // NullPointerException from parseResourceArray.
        return parseResourceArray(json, null);
    }

    /** Parse the global features located at the root of the response,
     * returns an empty list if none
     * @throws JSONException
     */
    protected List<Feature> parseGlobalFeatures(JSONArray json) throws JSONException {
        return parseFeatureArray(json, null);
    }

    /**
     * Get the query type
     */
    public RequestType getType() {
        return type;
    }
}
