/*
 * Describes an available app release: identity, channel, download location, size, force flag,
 * status, update time, notes and version. Only downloadUrl, versionCode and versionName have
 * getters; the other fields can be set but are not read back through this class.
 */
package com.lanrenia.sdk.data.model;

/**
 * 升级信息
 */
public class UpgradeInfo {

    private String appId;
    private String appName;
    private String packageName;
    private String channel;
    private String channelName;
    private String downloadUrl;
    private String companyName;
    /**
     * Kept as text, so no size arithmetic is done on it here.
     */
    private String fileSize;
    /**
     * An int flag rather than a boolean; an unset value reads 0.
     */
    private int forceUpgrade;
    private int status;
    private String updateTime;
    private String upgradeContent;
    /**
     * An int, so releases compare numerically: code 12 is above 9, whereas the strings "12" and
     * "9" would sort the other way.
     */
    private int versionCode;
    private String versionName;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setForceUpgrade(int forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpgradeContent(String upgradeContent) {
        this.upgradeContent = upgradeContent;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
