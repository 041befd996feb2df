package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Token for the password reset step; mobile may be empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetPasswordResetToken extends CommonResponse {
    private String passwordResetToken;
    /**
     * May be null or empty, so test it with TextUtils.isEmpty before showing it.
     */
    private String mobile;

    public String getPasswordResetToken() {
        return passwordResetToken;
    }

    public String getMobile() {
        return mobile;
    }
}
