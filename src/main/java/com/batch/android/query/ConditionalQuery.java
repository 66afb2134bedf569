/*
 * Builds a conditional-type response from its JSON. The base constructor checks and stores the
 * "id", then any "offers" array is turned into Offer objects by the shared parsing in Query and
 * kept in one list. A missing or null "offers" leaves the list empty instead of failing.
 */
package com.batch.android.query;

import android.content.Context;

import com.batch.android.Offer;
import com.batch.android.request.RequestType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of type conditional
 */
public final class ConditionalQuery extends Query{
    /**
     * Filled once in the constructor; getOffers returns this same list, not a copy.
     */
    private List<Offer> offers = new ArrayList<>();

    /**
     * Constructor for conditional request
     * @throws JSONException
     */
    public ConditionalQuery(Context context, JSONObject json) throws JSONException {
        super(context, RequestType.CONDITIONAL, json);

        parseOfferList(json);
    }

    /**
     * Parse offers list
     * @throws JSONException
     */
    private void parseOfferList(JSONObject json) throws JSONException {
        if(json.has("offers") && !json.isNull("offers")) {
            JSONArray offers = json.getJSONArray("offers");
            this.offers.addAll(parseOffers(offers));
        }
    }

    /**
     * Return the offers list
     */
    public List<Offer> getOffers() {
        return offers;
    }
}
