/*
 * Builds the full HTTPS URLs the app calls on its backend, choosing a QA, beta or release host
 * from the build type. A single shared instance, reached through getInstance, holds three base
 * strings computed when it is constructed: the server root, the polling address and the API base
 * under /eas/api/. Each endpoint method joins one of these bases with a fixed command path and,
 * for a few calls, query parameters built from the terminal ID or the stored access token.
 * updateHostName re-derives the polling and API bases in place, while renewInstance swaps in a
 * fresh instance whose fields are all recomputed.
 */
package com.veltemex.eas.android.rest;

import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import java.net.URLEncoder;

public class RestApiManager {

    private static final String TAG = "RestApiManager";
    private static final String SCHEME = "https://";

    /**
     * Matches the build type case-insensitively: "release" or "Release" gives the api host, "beta"
     * the beta host, and any other value the qa host. Each of the three field initializers calls
     * it, so the build type is read three times per construction, and a null build type throws
     * NullPointerException from equalsIgnoreCase.
     */
    private String getHostName() {
        if (Util.getBuildType().equalsIgnoreCase("release")) {
            return "api.panelhost.example";
        } else if (Util.getBuildType().equalsIgnoreCase("beta")) {
            return "beta.panelhost.example";
        } else {
            return "qa.panelhost.example";
        }
    }

    public String EIGHT_SERVER = SCHEME + getHostName() + "/";

    /**
     * Polling base without a query string; polling() adds the mobileId parameter on each call, so
     * the terminal ID is read fresh every time.
     */
    private String POLLING_ADDRESS = SCHEME + getHostName() + "/eas/polling";

    private String sURL = SCHEME + getHostName() + "/eas/api/";

    /**
     * Recomputes only POLLING_ADDRESS and sURL with the same three-way choice as getHostName,
     * written out as literals, so both places must change together when a host changes. It affects
     * just this instance and only matters if Util.getBuildType now returns a different value than
     * it did at construction.
     */
    public void updateHostName() {
        String buildType = Util.getBuildType();

        if (buildType.equalsIgnoreCase("release")) {
            POLLING_ADDRESS = "https://api.panelhost.example/eas/polling";
            sURL = "https://api.panelhost.example/eas/api/";
        } else if (buildType.equalsIgnoreCase("beta")) {
            POLLING_ADDRESS = "https://beta.panelhost.example/eas/polling";
            sURL = "https://beta.panelhost.example/eas/api/";
        } else {
            POLLING_ADDRESS = "https://qa.panelhost.example/eas/polling";
            sURL = "https://qa.panelhost.example/eas/api/";
        }
    }

    /**
     * Public parameter keys; of these, only PARAM_TERMINAL_ID, PARAM_ACCESS_TOKEN and
     * PARAM_IMAGE_FILE_TYPE are used in this class, in query strings. Some wire names differ from
     * the constant names, e.g. PARAM_INVITATION_TOKEN is sent as "verificationToken" and
     * PARAM_AREA_ID as "area".
     */
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_OS_TYPE = "osType";
    public static final String PARAM_TERMINAL_ID = "terminalId";
    public static final String PARAM_ACCESS_TOKEN = "accessToken";
    public static final String PARAM_MOBILE_NUMBER = "mobileNumber";
    public static final String PARAM_VERIFICATION_CODE = "verificationCode";
    public static final String PARAM_OLD_PASSWORD = "oldPassword";
    public static final String PARAM_NEW_PASSWORD = "newPassword";
    public static final String PARAM_PASSWORD_RESET_TOKEN = "passwordResetToken";
    public static final String PARAM_INVITATION_TOKEN = "verificationToken";
    public static final String PARAM_HOME_SYSTEM_ID = "homeSystemId";
    public static final String PARAM_HOME_SYSTEM_NAME = "homeSystemName";
    public static final String PARAM_NOTIFICATION_TOKEN = "notificationToken";
    public static final String PARAM_ARM_BY_ME = "armByMe";
    public static final String PARAM_AREA_ID = "area";
    public static final String PARAM_AREA_NO = "areaNo";
    public static final String PARAM_ARM = "arm";
    public static final String PARAM_LAN = "lan";
    public static final String PARAM_ALARM = "alarm";
    public static final String PARAM_ALARM_TYPE = "alarmType";
    public static final String PARAM_ALARM_TYPE_1 = "alarmType1";
    public static final String PARAM_ALARM_TYPE_2 = "alarmType2";
    public static final String PARAM_PANEL_ID = "panelId";
    public static final String PARAM_DEVICE_ID = "deviceId";
    public static final String PARAM_DEVICE_ID_1 = "deviceId1";
    public static final String PARAM_NICKNAME = "nickname";
    public static final String PARAM_PIN = "pin";
    public static final String PARAM_PIN_1 = "pin1";
    public static final String PARAM_PIN_2 = "pin2";
    public static final String PARAM_YEAR = "year";
    public static final String PARAM_MONTH = "month";
    public static final String PARAM_EVENT_ID = "eventId";
    public static final String PARAM_USER_ROLE = "userRole";
    public static final String PARAM_MODE = "mode";
    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_USER_STATUS = "userStatus";
    public static final String PARAM_NEW_BYPASS = "newBypass";
    public static final String PARAM_SWITCH = "switch";
    public static final String PARAM_ICON_NAME = "iconName";
    public static final String PARAM_DEVICE_NAME = "deviceName";
    public static final String PARAM_USER_ROLE_ON_PANEL = "userRoleOnPanel";
    public static final String PARAM_MOBILE = "mobile";
    public static final String PARAM_CURRENT_PIN = "currentPin";
    public static final String PARAM_NEW_PIN = "newPin";
    public static final String PARAM_FILTER = "filter";
    public static final String PARAM_START_TIMESTAMP = "startTimestamp";
    public static final String PARAM_END_TIMESTAMP = "endTimestamp";
    public static final String PARAM_LEVEL = "level";
    public static final String PARAM_IMAGE_FILE_TYPE = "imageFileType";

    /**
     * Command paths relative to sURL. All but CMD_GET_EVENT_MEDIA carry the "v2/" prefix, so
     * getEventMedia() resolves to ".../eas/api/getEventMedia".
     */
    private static final String CMD_LOGIN = "v2/login";
    private static final String CMD_REQUEST_PASSWORD_RESET_CODE = "v2/requestPasswordResetCode";
    private static final String CMD_GET_PASSWORD_RESET_TOKEN = "v2/getPasswordResetToken";
    private static final String CMD_RESET_PASSWORD = "v2/resetPassword";
    private static final String CMD_LOGOUT = "v2/logout";
    private static final String CMD_GET_PANEL_CREDENTIAL = "v2/getPanelCredential";
    private static final String CMD_GET_ALARM_STATUS = "v2/getAlarmStatus";
    private static final String CMD_TRIGGER_ALARM = "v2/triggerAlarm";
    private static final String CMD_GET_DEVICES = "v2/getDevices";
    private static final String CMD_GET_USER_INFO = "v2/getUserInfo";
    private static final String CMD_SET_DISARM_PIN = "v2/setDisarmPin";
    private static final String CMD_RESET_USER_PIN = "v2/resetUserPin";
    private static final String CMD_VERIFY_DISARM_PIN = "v2/verifyDisarmPin";
    private static final String CMD_SET_NOTIFICATION_TOKEN = "v2/setNotificationToken";
    private static final String CMD_SET_NOTIFICATION = "v2/setNotification";
    private static final String CMD_GET_CURRENT_MEDIA = "v2/getCurrentMedia";
    private static final String CMD_REQUEST_MEDIA = "v2/requestMedia";
    private static final String CMD_GET_EVENT_MEDIA = "getEventMedia";
    private static final String CMD_GET_EVENT_HISTORY = "v2/getEventHistory";
    private static final String CMD_GET_EVENT_DETAIL = "v2/getEventDetail";
    private static final String CMD_UPDATE_NICKNAME = "v2/updateNickname";
    private static final String CMD_UPDATE_MOBILE_NUMBER = "v2/updateMobileNumber";
    private static final String CMD_CHECK_PASSWORD = "v2/checkPassword";
    private static final String CMD_UPDATE_PASSWORD = "v2/updatePassword";
    private static final String CMD_CHECK_PASSWORD_RESET_CODE = "v2/checkPasswordResetCode";
    private static final String CMD_SET_NEW_PIN = "v2/setNewPin";
    private static final String CMD_UPLOAD_AVATAR = "v2/uploadAvatar";
    private static final String CMD_GET_USER_LIST = "v2/getUserList";
    private static final String CMD_CREATE_USER = "v2/createUser";
    private static final String CMD_CHANGE_USER_TYPE = "v2/changeUserType";
    private static final String CMD_DISASSOCIATE_USER = "v2/disassociateUser";
    private static final String CMD_DELETE_USER = "v2/deleteUser";
    private static final String CMD_QUERY_PANELS_BY_USER = "v2/queryPanelsByUser";
    private static final String CMD_SEND_RESET_PASSWORD_EMAIL = "v2/sendResetPasswordEmail";
    private static final String CMD_SEND_INVITATION = "v2/resendNewUserInvitaion";
    private static final String CMD_GET_CONTROL_DEVICES = "v2/getControlDevices";
    /**
     * Public, unlike the other commands, so they can be read outside this class as well as through
     * switchDevicePSS() and switchDimmer().
     */
    public static final String CMD_SWITCH_DEVICE_PSS = "v2/switchDevicePSS";
    public static final String CMD_SWITCH_DIMMER = "v2/switchDimmer";
    private static final String CMD_UPDATE_DEVICE_ICON = "v2/updateDeviceIcon";
    private static final String CMD_UPDATE_DEVICE_NAME = "v2/updateDeviceName";
    private static final String CMD_GET_PANEL_LIST = "v2/getPanelList";
    private static final String CMD_SWITCH_PANEL = "v2/switchPanel";
    private static final String CMD_QUERY_USER_BY_MOBILE_ = "v2/queryUserByMobile";
    private static final String CMD_GET_ARM_MODE = "v2/getArmMode";
    private static final String CMD_SET_ARM_MODE = "v2/setArmMode";
    private static final String CMD_GET_LOG_LEVEL = "v2/getLogLevel";
    private static final String CMD_UPLOAD_LOG = "v2/uploadLog";
    private static final String CMD_PING = "v2/ping";
    private static final String CMD_REPORT_TERMINAL = "v2/reportTerminal";
    private static final String CMD_GET_FAULT_INFO = "v2/getFaultInfo";
    private static final String CMD_TOGGLE_DEVICE_BYPASS = "v2/toggleDeviceBypass";

    /**
     * Shared instance, created lazily by getInstance and replaced by renewInstance.
     */
    private static RestApiManager single_instance = null;

    /**
     * Returns the shared instance, constructing it on first use so that its URLs reflect the build
     * type at that moment; later calls return the same object.
     */
    public static RestApiManager getInstance() {
        if (single_instance == null) {
            single_instance = new RestApiManager();
        }

        return single_instance;
    }

    /**
     * Replaces the shared instance with a new one whose three bases are all recomputed, including
     * EIGHT_SERVER, which updateHostName leaves alone. The object this is called on is unchanged,
     * so references already held keep the old URLs, while later getInstance calls return the new
     * one.
     */
    public void renewInstance() {
        single_instance = new RestApiManager();
    }

    public String getArmMode() {
        return sURL + CMD_GET_ARM_MODE;
    }

    public String setArmMode() {
        return sURL + CMD_SET_ARM_MODE;
    }

    public String reportTerminal() {
        return sURL + CMD_REPORT_TERMINAL;
    }

    public String getLogLevel() {
        return sURL + CMD_GET_LOG_LEVEL;
    }

    /**
     * Adds the terminal ID as a terminalId query parameter, concatenated without encoding, e.g.
     * ".../eas/api/v2/uploadLog?terminalId=<id>".
     */
    public String uploadLog() {
        return sURL + CMD_UPLOAD_LOG + "?" + PARAM_TERMINAL_ID + "=" + Util.getTerminalId();
    }

    /**
     * Appends the terminal ID as mobileId, URL-encoded with the single-argument URLEncoder.encode,
     * which uses the platform default charset.
     */
    public String polling() {
        return POLLING_ADDRESS + "?mobileId=" + URLEncoder.encode(Util.getTerminalId());
    }

    public String login() {
        return sURL + CMD_LOGIN;
    }

    public String requestPasswordResetCode() {
        return sURL + CMD_REQUEST_PASSWORD_RESET_CODE;
    }

    public String getPasswordResetToken() {
        return sURL + CMD_GET_PASSWORD_RESET_TOKEN;
    }

    public String resetPassword() {
        return sURL + CMD_RESET_PASSWORD;
    }

    public String logout() {
        return sURL + CMD_LOGOUT;
    }

    public String getPanelCredential() {
        return sURL + CMD_GET_PANEL_CREDENTIAL;
    }

    public String getAlarmStatus() {
        return sURL + CMD_GET_ALARM_STATUS;
    }

    public String triggerAlarm() {
        return sURL + CMD_TRIGGER_ALARM;
    }

    public String getDevices() {
        return sURL + CMD_GET_DEVICES;
    }

    public String getUserInfo() {
        return sURL + CMD_GET_USER_INFO;
    }

    public String setDisarmPin() {
        return sURL + CMD_SET_DISARM_PIN;
    }

    public String resetUserPin() {
        return sURL + CMD_RESET_USER_PIN;
    }

    public String verifyDisarmPin() {
        return sURL + CMD_VERIFY_DISARM_PIN;
    }

    public String setNotificationToken() {
        return sURL + CMD_SET_NOTIFICATION_TOKEN;
    }

    public String setNotification() {
        return sURL + CMD_SET_NOTIFICATION;
    }

    public String getCurrentMedia() {
        return sURL + CMD_GET_CURRENT_MEDIA;
    }

    public String requestMedia() {
        return sURL + CMD_REQUEST_MEDIA;
    }

    public String getEventMedia() {
        return sURL + CMD_GET_EVENT_MEDIA;
    }

    public String getEventHistory() {
        return sURL + CMD_GET_EVENT_HISTORY;
    }

    public String getEventDetail() {
        return sURL + CMD_GET_EVENT_DETAIL;
    }

    public String updateNickname() {
        return sURL + CMD_UPDATE_NICKNAME;
    }

    public String updateMobileNumber() {
        return sURL + CMD_UPDATE_MOBILE_NUMBER;
    }

    public String checkPassword() {
        return sURL + CMD_CHECK_PASSWORD;
    }

    public String updatePassword() {
        return sURL + CMD_UPDATE_PASSWORD;
    }

    public String checkPasswordResetCode() {
        return sURL + CMD_CHECK_PASSWORD_RESET_CODE;
    }

    public String setNewPin() {
        return sURL + CMD_SET_NEW_PIN;
    }

    /**
     * Carries the token and image type in the query string: the access token is read from the user
     * config under "access token" with "" as the default, and the file type is fixed to jpg, e.g.
     * ".../v2/uploadAvatar?accessToken=<token>&imageFileType=jpg".
     */
    public String uploadAvatar() {
        return sURL + CMD_UPLOAD_AVATAR +
                "?" + PARAM_ACCESS_TOKEN + "=" + EasCfg.getUserCfg().readString("access token", "") +
                "&" + PARAM_IMAGE_FILE_TYPE + "=jpg";
    }

    public String getUserList() {
        return sURL + CMD_GET_USER_LIST;
    }

    public String createUser() {
        return sURL + CMD_CREATE_USER;
    }

    public String changeUserType() {
        return sURL + CMD_CHANGE_USER_TYPE;
    }

    public String disassociateUser() {
        return sURL + CMD_DISASSOCIATE_USER;
    }

    public String deleteUser() {
        return sURL + CMD_DELETE_USER;
    }

    public String queryPanelsByUser() {
        return sURL + CMD_QUERY_PANELS_BY_USER;
    }

    public String sendResetPasswordEmail() {
        return sURL + CMD_SEND_RESET_PASSWORD_EMAIL;
    }
    public String sendInvitation() {
        return sURL + CMD_SEND_INVITATION;
    }

    public String getControlDevices() {
        return sURL + CMD_GET_CONTROL_DEVICES;
    }

    public String switchDevicePSS() { //Primary Secondary Switch
        return sURL + CMD_SWITCH_DEVICE_PSS;
    }

    public String switchDimmer() {
        return sURL + CMD_SWITCH_DIMMER;
    }

    /**
     * Icon data comes from the data folder under the server root, not from the /eas/api/ base.
     */
    public String getDeviceIconList() {
        return EIGHT_SERVER + "data/icon_tag.json";
    }

    public String getDeviceIconTagIndex() {
        return EIGHT_SERVER + "data/icon_tag_2.json";
    }

    public String updateDeviceIcon() {
        return sURL + CMD_UPDATE_DEVICE_ICON;
    }

    public String updateDeviceName() {
        return sURL + CMD_UPDATE_DEVICE_NAME;
    }

    /**
     * Builds the grey icon image URL, adding ".png" only when the name lacks it, so "lamp" and
     * "lamp.png" both give ".../getIcon/grey/lamp.png". The check is case-sensitive, so "lamp.PNG"
     * becomes "lamp.PNG.png", and a null name throws NullPointerException.
     */
    public String getIconGrey(String iconName) {
        String iconNameCopy = new String(iconName);

        if (! iconName.endsWith(".png")) {
            iconNameCopy = iconNameCopy.concat(".png");
        }

        return EIGHT_SERVER + "getIcon/grey/" + iconNameCopy;
    }

    public String getPanelList() {
        return sURL + CMD_GET_PANEL_LIST;
    }

    public String switchPanel() {
        return sURL + CMD_SWITCH_PANEL;
    }

    public String queryUserByMobile() {
        return sURL + CMD_QUERY_USER_BY_MOBILE_;
    }

    public String getFaultInfo() { return sURL + CMD_GET_FAULT_INFO; }

    public String ping() {
        return sURL + CMD_PING; }

    public String toggleDeviceBypass() { return sURL + CMD_TOGGLE_DEVICE_BYPASS; }
}
