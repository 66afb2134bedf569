package com.pelsavik.beberagua.data;

import android.util.Pair;

/**
 * One column of a table: its name, its SQL type, whether it is part of the primary key and the
 * table and column it may reference; primaryKey and setPair return this so calls can be chained.
 */
public class ReminderConfig {
    private boolean active;
    private boolean primaryKey = false;
    private Pair<String, String> pair = null;
    private String name;
    private String type;

    /**
     * A new column starts inactive and outside the primary key, with no reference.
     */
    public ReminderConfig(String name, String type) {
        active = false;
        this.name = name;
        this.type = type;
    }

    public ReminderConfig setPair(String table, String column) {
        pair = new Pair<>(table, column);
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public ReminderConfig primaryKey() {
        primaryKey = true;
        return this;
    }

    public boolean hasPair() {
        return pair != null;
    }

    public Pair<String, String> getPair() {
        return pair;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

}
