/*
 * Jackson binds only the updates object of the panelCondGet answer, ignoring other properties, so
 * updates stays null when the answer lacks it.
 */
package com.veltemex.eas.android.rest.entity.lan.getArmMode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of the panel's panelCondGet action: the "updates" object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PanelCondGet {

    private Updates updates;

    public PanelCondGet() {
    }

    public Updates getUpdates() {
        return updates;
    }

    @Override
    public String toString() {
        return "PanelCondGet{" +
                "updates=" + updates +
                '}';
    }
}
