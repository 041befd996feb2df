/*
 * Models the signed-in user's profile reply: identity fields, a global role and an optional
 * current panel with its areas and notification switches. The nested UserPanel, UserArea and
 * NotificationSetting types carry the panel data. The outer class derives values from them and
 * falls back to defaults when the panel or its parts are absent. Notification switches convert to
 * and from a compact text of three 0 or 1 digits joined by dashes, in the order alarm, arm,
 * armByMe.
 */
package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserInfoResponse extends CommonResponse{
    private int userId;
    private String nickName;
    private String avatar;
    private String mobile;
    private String username;
    private int userRole;
    private UserPanel currentPanel;

    public UserPanel getCurrentPanel() {
        return currentPanel;
    }

    public void setCurrentPanel(UserPanel currentPanel) {
        this.currentPanel = currentPanel;
    }

    /**
     * Encodes the current panel's switches in the same format as the static overload, e.g. alarm
     * on, arm off and armByMe on give 1-0-1; with no panel or no setting it returns an empty
     * string rather than a default code.
     */
    public String getNotificationSettingString(){
        if(currentPanel == null){
            return "";
        }
        if(currentPanel.notificationSetting == null){
            return "";
        }

        StringBuilder sb = new StringBuilder(1000);
        sb.append(currentPanel.notificationSetting.alarm?"1":"0");
        sb.append("-");
        sb.append(currentPanel.notificationSetting.arm?"1":"0");
        sb.append("-");
        sb.append(currentPanel.notificationSetting.armByMe?"1":"0");

        return sb.toString();
    }

    /**
     * Static form of the encoder, for a setting not held by this object; null gives an empty
     * string.
     */
    public static String getNotificationSettingString(NotificationSetting ns) {

        if(ns == null){
            return "";
        }
        StringBuilder sb = new StringBuilder(1000);
        sb.append(ns.alarm?"1":"0");
        sb.append("-");
        sb.append(ns.arm?"1":"0");
        sb.append("-");
        sb.append(ns.armByMe?"1":"0");

        return sb.toString();
    }

    /**
     * Inverse of the encoders: each present position sets one switch when it is exactly 1, and
     * missing positions keep the default false, so 1-0-1 turns on alarm and armByMe, and 1 alone
     * turns on only alarm. source must not be null; an empty string yields all switches off.
     */
    public NotificationSetting getNotificationSettingFromString(String source){
        NotificationSetting ns = new NotificationSetting();
        String[] values = source.split("-");
        if(values.length >=1){
            ns.setAlarm(values[0].equals("1"));
        }
        if(values.length >=2){
            ns.setArm(values[1].equals("1"));
        }
        if(values.length >=3){
            ns.setArmByMe(values[2].equals("1"));
        }
        return ns;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUserRole() {
        return userRole;
    }

    /**
     * Prefers the role stored on the current panel and falls back to the account-level userRole
     * only when no panel is present.
     */
    public int getUserRoleOnPanel(){
        if(currentPanel != null){
            return currentPanel.userRoleOnPanel;
        }
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Sums userCount over the current panel's areas, e.g. areas with 3 and 2 users give 5; no
     * panel or a null area list gives 0.
     */
    public int getUserCount(){
        if(currentPanel == null){
            return 0;
        }

        if (currentPanel.areas == null){
            return 0;
        }

        int count = 0;
        for (UserArea userArea: currentPanel.areas){
            count += userArea.userCount;
        }

        return count;
    }

    @Override
    public String toString()
    {
        // Calls getUserCount so the derived total appears in the output, and appends the parent's
        // own toString after the closing brace.
        return "GetUserInfoResponse{userId="+userId+
                "userRole="+userRole+
                ", nickName='"+nickName+"',"+
                " mobile='"+mobile+"',"+
                " avatar='"+avatar+"',"+
                " username='"+username+"',"+
                " userCount='"+getUserCount()+"',"+
                " currentPanel='"+(getCurrentPanel()==null?"NULL":currentPanel.toString())+"'}"+
                super.toString();
    }

    /**
     * Per-panel part of the user reply; the outer class reads its areas and notificationSetting
     * fields directly.
     */
    public static class UserPanel extends CommonResponse{
        private int panelId;
        private String panelSN;
        private String panelName;
        /**
         * Role of the user on this panel, which the outer getUserRoleOnPanel returns in preference
         * to the global role.
         */
        private int userRoleOnPanel;
        private List<UserArea> areas;
        private NotificationSetting notificationSetting;

        public int getPanelId() {
            return panelId;
        }

        public void setPanelId(int panelId) {
            this.panelId = panelId;
        }

        public String getPanelSN() {
            return panelSN;
        }

        public void setPanelSN(String panelSN) {
            this.panelSN = panelSN;
        }

        public String getPanelName() {
            return panelName;
        }

        public void setPanelName(String panelName) {
            this.panelName = panelName;
        }

        public int getUserRoleOnPanel() {
            return userRoleOnPanel;
        }

        public void setUserRoleOnPanel(int userRoleOnPanel) {
            this.userRoleOnPanel = userRoleOnPanel;
        }

        /**
         * Returns the stored list object itself when one is set, so changes made through the
         * result reach this panel; only a null field yields a new empty list, and that list is not
         * stored.
         */
        public List<UserArea> getAreas() {
            ArrayList<UserArea> list = new ArrayList<>();
            if(areas != null){
                list = (ArrayList)areas;
            }
            return list;
        }

        public void setAreas(List<UserArea> areas) {
            this.areas = areas;
        }

        public NotificationSetting getNotificationSetting() {
            return notificationSetting;
        }

        public void setNotificationSetting(NotificationSetting notificationSetting) {
            this.notificationSetting = notificationSetting;
        }

        @Override
        public String toString()
        {
            StringBuilder sb=new StringBuilder();
            sb.append("UserPanel{panelId=" + panelId + ", panelSN='" + panelSN + "', panelName='" + panelName + "', userRoleOnPanel=" + userRoleOnPanel)
            ;
            if(areas != null){
                sb.append(", areas=[");
                for(UserArea area : areas){
                    sb.append("\n");
                    sb.append(area.toString());
                }
                sb.append("]");
            }
            sb.append(", notificationSetting=" + notificationSetting + "}");
            return sb.toString();
        }
    }

    /**
     * One area of the current panel; its userCount feeds the outer getUserCount total.
     */
    public static class UserArea extends CommonResponse{
        private int areaNo;
        private String areaName;
        /**
         * Stored as text, not as a boolean.
         */
        private String  hasPIN;
        private int userCount;

        public int getAreaNo() {
            return areaNo;
        }

        public void setAreaNo(int areaNo) {
            this.areaNo = areaNo;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public String getHasPIN() {
            return hasPIN;
        }

        public void setHasPIN(String hasPIN) {
            this.hasPIN = hasPIN;
        }

        public int getUserCount() {
            return userCount;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        @Override
        public String toString()
        {
            return "UserArea{areaNo=" + areaNo + ", areaName='" + areaName + "', hasPIN='" + hasPIN + "', userCount=" + userCount + "}";
        }
    }

    /**
     * Three independent notification switches, all off by default, which the outer class encodes
     * as dash-joined digits.
     */
    public static class NotificationSetting extends CommonResponse{
        private boolean alarm;
        private boolean arm;
        private boolean armByMe;

        public boolean isAlarm() {
            return alarm;
        }

        public void setAlarm(boolean alarm) {
            this.alarm = alarm;
        }

        public boolean isArm() {
            return arm;
        }

        public void setArm(boolean arm) {
            this.arm = arm;
        }

        public boolean isArmByMe() {
            return armByMe;
        }

        public void setArmByMe(boolean armByMe) {
            this.armByMe = armByMe;
        }

        /**
         * True only when all three switches are on; isAllOff is true only when all three are off,
         * so a mixed setting makes both false.
         */
        public boolean isAllOn(){
            return alarm && arm && armByMe;
        }

        public boolean isAllOff(){
            return !alarm && !arm && !armByMe;
        }
        @Override
        public String toString()
        {
            return "NotificationSetting{alarm=" + alarm + ", arm=" + arm + ", armByMe=" + armByMe + "}";
        }
    }

}
