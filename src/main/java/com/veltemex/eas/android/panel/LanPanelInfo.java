/*
 * Holds the MAC and IP of a panel reported by Finder. Both start as empty strings, and the pair
 * counts as valid only when neither is empty.
 */
package com.veltemex.eas.android.panel;

import android.text.TextUtils;

public class LanPanelInfo {
    private String mMac;
    private String mIp;

    LanPanelInfo() {
        clear();
    }
    public void setMac(String mac) {
        mMac = mac;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public void clear() {
        mMac = "";
        mIp = "";
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(mMac) && !TextUtils.isEmpty(mIp);
    }

    public String getMac() {
        return mMac;
    }

    public String getIp() {
        return mIp;
    }

    /**
     * Overloads equals rather than overriding Object.equals. Valid infos match on equal MAC and
     * IP, and any two invalid infos match, so one with a MAC but an empty IP equals an empty one.
     */
    public boolean equals(LanPanelInfo other) {
        if (other == null) return false;
        if (isValid() && other.isValid()
                && getMac().equals(other.getMac())
                && getIp().equals(other.getIp()))
            return true;
        else return !isValid() && !other.isValid();
    }

    @Override
    public String toString() {
        return "LanPanelInfo{" +
                "mMac='" + mMac + '\'' +
                ", mIp='" + mIp + '\'' +
                '}';
    }
}
