/*
 * Abstract base for displayable units. Each module carries an id, a message type and a map from
 * placement name to DisplayConditions. Subclasses supply getModuleId, the key under which
 * DisplayManager stores per-module display counters. setCondition with null removes a placement's
 * rule, and getCondition returns null for a placement that has none, which DisplayManager reads as
 * no restriction.
 */
package com.batch.android.display;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for modules
 */
public abstract class Module implements Serializable {

    /**
     * The target id
     */
    private String id;
    private MessageType type;
    /**
     * Starts empty, so every placement is unrestricted until setCondition adds an entry.
     */
    private Map<String, DisplayConditions> conditions = new HashMap<>();

    public Module(String id, MessageType type) {
        if (id == null) {
            throw new NullPointerException("id==null");
        }

        if (type == null) {
            throw new NullPointerException("type==null");
        }

        if (conditions == null) {
            throw new NullPointerException("conditions==null");
        }

        this.id = id;
        this.type = type;
    }

    /**
     * Get the module-unique id
     */
    public abstract String getModuleId();

    /**
     * Get the id of the dashboard element that generated the module.
     */
    public String getId() {
        return id;
    }

    /**
     * Get the module's type
     */
    public MessageType getType() {
        return type;
    }

    public DisplayConditions getCondition(String placement) {
        // A null placement yields null, because setCondition never stores a null key.
        return conditions.get(placement);
    }

    public void setCondition(String placement, DisplayConditions condition) {
        if (placement == null) {
            throw new NullPointerException("placement==null");
        }

        if (condition == null) {
            conditions.remove(placement);
        } else {
            conditions.put(placement, condition);
        }
    }
}
