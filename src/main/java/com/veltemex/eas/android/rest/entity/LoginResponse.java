/*
 * Holds a login reply: access and refresh tokens, the user's role and a panel count, with unknown
 * JSON properties ignored. The KEY constants are public string names for per-area mode, alarm
 * status and full or sleep arm exit delay values, two areas each; nothing here reads them.
 */
package com.veltemex.eas.android.rest.entity;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends CommonResponse {
    public static final String KEY_AREA1_MODE = "area1Mode";
    public static final String KEY_AREA2_MODE = "area2Mode";
    public static final String KEY_AREA1_ALARM_STATUS = "area1AlarmStatus";
    public static final String KEY_AREA2_ALARM_STATUS = "area2AlarmStatus";
    public static final String KEY_AREA1_FULL_ARM_EXIT_DELAY = "area1FullArmExitDelay";
    public static final String KEY_AREA1_SLEEP_ARM_EXIT_DELAY = "area1SleepArmExitDelay";
    public static final String KEY_AREA2_FULL_ARM_EXIT_DELAY = "area2FullArmExitDelay";
    public static final String KEY_AREA2_SLEEP_ARM_EXIT_DELAY = "area2SleepArmExitDelay";

    protected String accessToken;
    protected String refreshToken;
    protected int userRole;
    protected int panelCount;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getPanelCount() {
        return panelCount;
    }

    public void setPanelCount(int panelCount) {
        this.panelCount = panelCount;
    }

    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        return bundle;
    }

    @Override
    public String toString() {
        // Prints fixed placeholder text in place of both token values, so the real tokens never
        // appear in the string; the parent's toString follows the closing brace.
        return "LoginResponse{accessToken='ACCESS_TOKEN', refreshToken='REFRESH_TOKEN', userRole=" + userRole + ", panelCount=" + panelCount + "}" + super.toString();
    }
}
