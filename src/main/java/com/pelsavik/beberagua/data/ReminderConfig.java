package com.pelsavik.beberagua.data;

import android.util.Pair;

/**
 * Holds a key, a label and an optional key/value pair; confirm and setPair return this so calls
 * can be chained.
 */
public class ReminderConfig {
    private boolean active;
    private boolean confirmed = false;
    private Pair<String, String> pair = null;
    private String key;
    private String label;

    /**
     * A new config starts inactive and unconfirmed with no pair.
     */
    public ReminderConfig(String key, String label) {
        active = false;
        this.key = key;
        this.label = label;
    }

    public ReminderConfig setPair(String key, String value) {
        pair = new Pair<>(key, value);
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public ReminderConfig confirm() {
        confirmed = true;
        return this;
    }

    public boolean hasPair() {
        return pair != null;
    }

    public Pair<String, String> getPair() {
        return pair;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

}
