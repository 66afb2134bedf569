package com.batch.android.query;

import android.content.Context;

import com.batch.android.Offer;
import com.batch.android.core.Condition;
import com.batch.android.request.RequestType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of type start
 */
public final class StartQuery extends Query{
    private List<Offer> offers = new ArrayList<>();
    private List<Condition> conditions = new ArrayList<>();

    /**
     * Constructor for start request
     * @throws JSONException
     */
    public StartQuery(Context context, JSONObject json) throws JSONException {
        super(context, RequestType.START, json);

        // Offers are parsed before conditions; a bad offer aborts before conditions are read.
        parseOfferList(json);
        parseConds(json);
    }

    /**
     * Parse the offers
     * @throws JSONException
     */
    private void parseOfferList(JSONObject json) throws JSONException {
        if(json.has("offers") && !json.isNull("offers")) {
            JSONArray offersJSON = json.getJSONArray("offers");
            List<Offer> offers = parseOffers(offersJSON);

            this.offers.addAll(offers);
        }
    }

    /**
     * Parse Resource conditions
     * @throws JSONException
     */
    private void parseConds(JSONObject json) throws JSONException {
        if(json.has("conds") && !json.isNull("conds")) {
            JSONArray condsJSON = json.getJSONArray("conds");

            List<Condition> conditions = parseConditions(condsJSON);
            // parseConditions never returns null; the size check only skips adding an empty list.
            if(conditions != null && conditions.size() > 0) {
                this.conditions.addAll(conditions);
            }
        }
    }

    /**
     * true if the start has conditions
     */
    public boolean hasConditions() {
        return !this.conditions.isEmpty();
    }

    /**
     * The success conditions, if any
     */
    public List<Condition> getConditions() {
        // Returns the live internal list.
        return this.conditions;
    }

    /**
     * Return true if there is an offer
     */
    public boolean hasOffers() {
        return !this.offers.isEmpty();
    }

    /**
     * Returns the offers list
     */
    public List<Offer> getOffers() {
        return offers;
    }
}
