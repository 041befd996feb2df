package com.veltemex.eas.android.rest.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One user of an area in the user list. Fields without a setter are filled by Jackson through
 * their getters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    private int userId;
    private String nickName;
    /**
     * Remote URL from the server, replaced by a local file path once downloaded.
     */
    private String avatar;
    /**
     * 1 means the invitation is still pending.
     */
    private int userStatus;
    private int userRole;
    /**
     * userRole and userRoleOnPanel are separate values, and this class does not relate them.
     */
    private int userRoleOnPanel;
    private String mobile;
    /**
     * The e-mail address.
     */
    private String username;

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * After this is set to a local path, getAvatar no longer gives the URL, so check which form it
     * holds before loading.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public int getUserRole() {
        return userRole;
    }

    public int getUserRoleOnPanel() {
        return userRoleOnPanel;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        // Includes the mobile number and e-mail address, so a logged User shows both.
        return "User{userId=" + userId + ", nickName='" + nickName + '\''
                + ", avatar='" + avatar + '\'' + ", userStatus=" + userStatus
                + ", userRole=" + userRole + ", userRoleOnPanel=" + userRoleOnPanel
                + ", mobile='" + mobile + '\'' + ", username='" + username + '\'' + '}';
    }
}
