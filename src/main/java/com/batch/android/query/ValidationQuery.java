/*
 * Parses a validation response whose "toks" array is required: each entry must hold a "tok", and
 * an entry that also carries an "offer" has it parsed by parseOffer from Query. Tokens are split
 * into two lists by whether an offer came with them, and offers keep the order of their tokens.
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
 * query for Validation request
 */
public final class ValidationQuery extends Query{

    private List<Offer> offers = new ArrayList<>();
    /**
     * offerTokens and offers grow together, so index i of one matches index i of the other.
     */
    private List<String> offerTokens = new ArrayList<>();
    private List<String> noOfferTokens = new ArrayList<>();

    /**
     * Constructor for validation request
     * @throws JSONException
     */
    public ValidationQuery(Context context, JSONObject json) throws JSONException {
        super(context, RequestType.VALIDATION, json);

        parseTokens(json);
    }

    /**
     * Parse the "toks" field, there should be one
     * @throws JSONException
     */
    private void parseTokens(JSONObject json) throws JSONException {
        if(json.has("toks") && !json.isNull("toks")) {
            JSONArray toks = json.getJSONArray("toks");

            for(int i = 0; i < toks.length(); i++) {
                JSONObject tokJSON = toks.getJSONObject(i);

                if(!tokJSON.has("tok") || tokJSON.isNull("tok")) {
                    throw new JSONException("Missing tok in validation response");
                }

                String tok = tokJSON.getString("tok");

                // Example: entries {"tok":"a","offer":{...}} and {"tok":"b"} give offerTokens
                // ["a"], one offer, and noOfferTokens ["b"].
                if(tokJSON.has("offer") && !tokJSON.isNull("offer")) {
                    offerTokens.add(tok);
                    JSONObject jsonOffer = tokJSON.getJSONObject("offer");
                    Offer offer = parseOffer(jsonOffer);
                    offers.add(offer);
                } else {
                    noOfferTokens.add(tok);
                }
            }

        } else {
            // An absent or null "toks" fails construction, unlike the optional arrays of other
            // queries; an empty array is accepted and leaves all lists empty.
            throw new JSONException("No tokens provided for a validation query");
        }
    }

    /**
     * Get the query Offers
     */
    public List<Offer> getOffers() {
        return offers;
    }
}
