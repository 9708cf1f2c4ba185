package com.lanrenia.sdk.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * SDK 入口：应用 id 与密钥来自 AndroidManifest 的 meta-data
 */
public class AcehandSDK {

    private static final AcehandSDK instance = new AcehandSDK();

    /** Set once a register, login or account change has succeeded. */
    public static boolean isLoginSuccess = false;

    public static AcehandSDK getInstance() {
        return instance;
    }

    public String getAppId(Context context) {
        return getMetaData(context, "ACEHAND_APPID");
    }

    public String getAppKey(Context context) {
        return getMetaData(context, "ACEHAND_APPKEY");
    }

    // A numeric meta-data value arrives as an Integer, so the value is read as an Object.
    private String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null || metaData.get(name) == null ? "" : String.valueOf(metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
