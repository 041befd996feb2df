/*
 * Jackson binds the success flag and the message of a panel LAN POST answer; they stay false and
 * null when the JSON lacks them.
 */
package com.veltemex.eas.android.rest.entity.lan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of the panel's LAN POST actions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PanelResponse {
    private boolean success;
    private String message;

    public PanelResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
