/*
 * Holds the text of one fault line, which Jackson binds through setText; toString shows that text
 * for logging.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One fault line shown under the fault banner's header.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FaultInfoItem {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "FaultInfoItem{text='" + text + "'}";
    }
}
