/*
 * Holds one account as the SDK keeps it: name, prinfo, access token, account type, email and email
 * status. SessionInfoProvider maps it to and from JSON, where userName is the one required key and
 * identifies the entry in the saved list.
 */
package com.lanrenia.sdk.data.model;

/**
 * 用户信息
 */
public class UserInfo {

    private String userName;
    private String prinfo;
    /**
     * SessionContextSource reads this from the stored current user and sends it as the token
     * parameter for calls on the signed-in account.
     */
    private String accessToken;
    private String accountType;
    private String email;
    /**
     * Read with optInt, so a missing or non-numeric value becomes 0.
     */
    private int emailStatus;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPrinfo() {
        return prinfo;
    }

    public void setPrinfo(String prinfo) {
        this.prinfo = prinfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }
}
