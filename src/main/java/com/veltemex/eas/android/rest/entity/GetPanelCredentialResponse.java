package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The panel's LAN login and MAC address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetPanelCredentialResponse extends CommonResponse {
    private String username;
    /**
     * Held as received. toString masks it, but getPassword returns the real value.
     */
    private String password;
    private String mac;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        // The password is masked, so logging this object does not show it.
        return "GetPanelCredentialResponse{username='" + username + "', password='PASSWORD', mac='" + mac + "'}" + super.toString();
    }
}
