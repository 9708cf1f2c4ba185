/*
 * Holds the switches for login and pay options as ints, plus a pay method string.
 * NetworkContextSource fills every field from the data object of the status answer. It reads each
 * int with getInt, so a missing key fails the whole load instead of leaving a default here.
 */
package com.lanrenia.sdk.data.model;

/**
 * 登录与支付方式的开关状态
 */
public class StatusInfo {

    /**
     * An unset switch reads 0; this class gives no meaning to any particular value.
     */
    private int defaultStatus;
    private int unameStatus;
    private int phoneStatus;
    private int trialStatus;
    private int oauthStatus;
    /**
     * Filled from the answer's pay_status key.
     */
    private int androidPayStatus;
    /**
     * Taken as text through getString, so a numeric value from the server arrives as its string
     * form.
     */
    private String payMethod;

    public int getDefaultStatus() {
        return defaultStatus;
    }

    public void setDefaultStatus(int defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    public int getUnameStatus() {
        return unameStatus;
    }

    public void setUnameStatus(int unameStatus) {
        this.unameStatus = unameStatus;
    }

    public int getPhoneStatus() {
        return phoneStatus;
    }

    public void setPhoneStatus(int phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public int getTrialStatus() {
        return trialStatus;
    }

    public void setTrialStatus(int trialStatus) {
        this.trialStatus = trialStatus;
    }

    public int getOauthStatus() {
        return oauthStatus;
    }

    public void setOauthStatus(int oauthStatus) {
        this.oauthStatus = oauthStatus;
    }

    public int getAndroidPayStatus() {
        return androidPayStatus;
    }

    public void setAndroidPayStatus(int androidPayStatus) {
        this.androidPayStatus = androidPayStatus;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }
}
