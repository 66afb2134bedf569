/*
 * Serializable holder for one enabled flag, set only by its constructor.
 */
package com.pelsavik.beberagua.model;

import java.io.Serializable;

public class Flag implements Serializable {

    private boolean enabled;

    public Flag(boolean enabled) {
        this.enabled = enabled;
    }

}
