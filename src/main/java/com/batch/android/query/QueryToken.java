package com.batch.android.query;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A token representing an operation
 * See getToken()
 */
public final class QueryToken implements Serializable {

    /**
     * The Id that has generated this token
     */
    private String id;
    /**
     * The entire token reference
     */
    private String reference;
    /**
     * The entire token
     */
    private String token;

    /**
     * Extra data
     */
    private Map<String, String> data = new HashMap<>();

    /**
     * Constructor
     */
    protected QueryToken(String id, String reference, String token, Map<String, String> data) {
        // id, reference and token are required; data may be null and becomes an empty map.
        if (id == null) {
            throw new NullPointerException("id==null");
        }

        if (reference == null) {
            throw new NullPointerException("reference==null");
        }

        if (token == null) {
            throw new NullPointerException("token==null");
        }

        this.id = id;
        this.reference = reference;
        this.token = token;

        if (data != null) {
            // Copies entries, so later changes to the caller's map do not reach this token.
            this.data.putAll(data);
        }
    }

    /**
     * The Id that has created this token
     */
    public String getId() {
        return this.id;
    }

    /**
     * The reference that identify this token
     */
    public String getReference() {
        return this.reference;
    }

    /**
     * The token itself
     */
    public String getToken() {
        return this.token;
    }

    /**
     * Equality uses reference and token only; id and data are ignored. hashCode uses the same
     * fields, so equal tokens hash alike.
     */
    @Override
    public boolean equals(Object o) {

        if(o == null) {
            return false;
        }

        if(o instanceof QueryToken) {
            QueryToken t = (QueryToken)o;

            return t.reference.equals(reference) && t.token.equals(token);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * reference.hashCode() + token.hashCode();
    }
}
