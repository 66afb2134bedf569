package com.batch.android.query;

import android.content.Context;

import com.batch.android.Infos;
import com.batch.android.Offer;
import com.batch.android.core.Condition;
import com.batch.android.core.Status;
import com.batch.android.request.RequestType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Query for Code integration
 */
public final class CodeQuery extends Query {
    /**
     * Parsed and required but never read back by any getter of this class.
     */
    private String code;
    private Status status;
    private Infos infos;
    private Offer offer;
    private List<Condition> conds = new ArrayList<>(0);

    public CodeQuery(Context context, JSONObject json) throws JSONException {
        super(context, RequestType.CODE, json);

        // A missing or JSON-null "code" fails here with a clear message before status is read.
        if (!json.has("code") || json.isNull("code")) {
            throw new JSONException("code is missing");
        }
        this.code = json.getString("code");

        // A missing "status" throws from getString; an unknown value yields null and is rejected
        // below.
        this.status = Status.fromValue(json.getString("status"));
        // Infos are parsed before the status check, so a bad infos type fails first even when
        // status is also invalid.
        this.infos = parseInfos(json);

        if (status == null) {
            throw new JSONException("Unable to retrieve status value from json");
        }

        // Only SUCCESS fills the offer and only CONDITIONAL fills conds; every other status leaves
        // both empty.
        switch (status) {
            case SUCCESS:
                parseOfferField(json);
                break;
            case CONDITIONAL:
                parseConds(json);
                break;
        }
    }

    /**
     * Parse the offer
     * @throws JSONException
     */
    private void parseOfferField(JSONObject offerJSON) throws JSONException {
        // A SUCCESS response without an "offer" object throws, failing the whole query.
        JSONObject jsonOffer = offerJSON.getJSONObject("offer");
        this.offer = parseOffer(jsonOffer);
    }

    /**
     * Parse Resource conditions
     * @throws JSONException
     */
    private void parseConds(JSONObject rcJSON) throws JSONException {
        // A CONDITIONAL response must carry a "conds" array; missing or null throws.
        JSONArray condsJSON = rcJSON.getJSONArray("conds");

        List<Condition> conds = parseConditions(condsJSON);
        this.conds.addAll(conds);
    }

    /**
     * Get the query status
     */
    public Status getStatus() {
        return this.status;
    }

    /**
     * Get the query infos
     * @return The infos or null
     */
    public Infos getInfos() {
        return infos;
    }

    /**
     * Get the query offer.
     * Is present if the query successed
     * @return the offer or null
     */
    public Offer getOffer() {
        return this.offer;
    }

    /**
     * True if the query has an offer
     */
    public boolean hasOffer() {
        return this.offer != null;
    }

    /**
     * Return the resource conditions required to get the promotion
     */
    public List<Condition> getConds() {
        // Returns the live internal list, so callers can change this query's conditions.
        return conds;
    }

    /**
     * Return true if the user needs to acquire resources to get the promotion
     */
    public boolean hasConds() {
        return !this.conds.isEmpty();
    }
}
