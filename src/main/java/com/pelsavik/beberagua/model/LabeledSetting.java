/*
 * Serializable setting that pairs a label with a value and an enabled state; after construction
 * only the value can change, through setValue, while the label and the enabled state keep their
 * constructor values.
 */
package com.pelsavik.beberagua.model;

import java.io.Serializable;

public class LabeledSetting implements Serializable {

    private String label;
    private String value;
    private boolean enabled;

    public LabeledSetting(boolean enabled, String label, String value) {
        this.enabled = enabled;
        this.label = label;
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

}
