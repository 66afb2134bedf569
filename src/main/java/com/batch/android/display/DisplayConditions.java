/*
 * Holds the limits a display must pass: a cap on total displays, a period value that
 * DisplayManager compares with today's display count, and two lists of condition ids where every
 * required id must match and no excluded id may match. A count of zero or below turns its cap off,
 * and both lists start empty, so a default instance imposes nothing.
 */
package com.batch.android.display;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * DisplayConditions is used to store test conditions on display
 */
public class DisplayConditions implements Serializable {

    private int maxCount = 0;
    private int period = 0;
    private List<String> requiredIds = new ArrayList<>();
    private List<String> excludedIds = new ArrayList<>();

    public DisplayConditions() {

    }

    public DisplayConditions(int maxCount, int period, List<String> requiredIds, List<String> excludedIds) {
        this.maxCount = maxCount;
        this.period = period;
        // A null list counts as empty, and the elements are copied into the owned lists, so the
        // caller changing its own list later does not change these conditions.
        if (requiredIds != null) {
            this.requiredIds.addAll(requiredIds);
        }

        if (excludedIds != null) {
            this.excludedIds.addAll(excludedIds);
        }
    }

    public boolean hasPeriod() {
        return this.period > 0;
    }

    public int getPeriod() {
        return this.period;
    }

    public boolean hasMaxCount() {
        return this.maxCount > 0;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public boolean hasRequiredIds() {
        return !this.requiredIds.isEmpty();
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes these conditions.
     */
    public List<String> getRequiredIds() {
        return this.requiredIds;
    }

    public boolean hasExcludedIds() {
        return !this.excludedIds.isEmpty();
    }

    public List<String> getExcludedIds() {
        return this.excludedIds;
    }
}
