/*
 * Holds a lookup reply: whether the user exists and the nickname, on top of the inherited success,
 * error code and error message fields. toString writes all five fields itself rather than calling
 * the parent's toString.
 */
package com.veltemex.eas.android.rest.entity;

public class QueryUserByMobileResponse extends CommonResponse{
    protected boolean userExists;
    protected String nickName;

    public boolean isUserExists() {
        return userExists;
    }

    public void setUserExists(boolean userExists) {
        this.userExists = userExists;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        return "QueryUserByMobileResponse{" +
                "userExists=" + userExists +
                ", nickName='" + nickName + '\'' +
                ", success=" + success +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
