/*
 * Holds one text value, a mobile number in masked form, on top of the shared response fields, with
 * unknown JSON properties ignored; toString appends the parent's toString after its own.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RequestPasswordResetCode extends CommonResponse {
    protected String mobileWithMask;

    public void setMobileWithMask(String mobileWithMask) {
        this.mobileWithMask = mobileWithMask;
    }

    public String getMobileWithMask() {
        return mobileWithMask;
    }

    @Override
    public String toString() {
        return "RequestPasswordResetCode{" +
                "mobileWithMask='" + mobileWithMask + '\'' +
                "} " + super.toString();
    }
}
