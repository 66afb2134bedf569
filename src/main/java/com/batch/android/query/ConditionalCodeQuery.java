package com.batch.android.query;

import android.content.Context;

import com.batch.android.Infos;
import com.batch.android.Offer;
import com.batch.android.core.Status;
import com.batch.android.request.RequestType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query used by SUCCESSFULL conditional code
 */
public final class ConditionalCodeQuery extends Query {
    /**
     * Parsed and required but never read back by any getter of this class.
     */
    private String code;
    private Status status;
    private Infos infos;
    private Offer offer;

    /**
     * ConditionalCodeQuery constructor
     * @param context The current application context
     * @param json The processed json to initialize the query
     * @throws JSONException
     */
    public ConditionalCodeQuery(Context context, JSONObject json) throws JSONException {
        super(context, RequestType.CONDITIONAL_CODE, json);

        // A missing or JSON-null "code" fails here before status is read.
        if (!json.has("code") || json.isNull("code")) {
            throw new JSONException("code is missing");
        }
        this.code = json.getString("code");

        // An unknown status value becomes null and is rejected below, after infos are parsed.
        this.status = Status.fromValue(json.getString("status"));
        this.infos = parseInfos(json);

        if (status == null) {
            throw new JSONException("Unable to retrieve status value from json");
        }

        // Only SUCCESS parses an offer; any other status leaves the offer null.
        switch (status) {
            case SUCCESS:
                parseOfferField(json);
                break;
        }
    }

    /**
     * Requires an "offer" object; its absence makes a SUCCESS response fail.
     */
    private void parseOfferField(JSONObject offerJSON) throws JSONException {
        JSONObject jsonOffer = offerJSON.getJSONObject("offer");
        this.offer = parseOffer(jsonOffer);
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
     * True if the query has an offer
     */
    public boolean hasOffer() {
        return this.offer != null;
    }

    /**
     * Get the query offer.
     * Is present if the query succeeded
     * @return the offer or null
     */
    public Offer getOffer() {
        return this.offer;
    }
}
