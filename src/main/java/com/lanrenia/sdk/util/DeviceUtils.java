package com.lanrenia.sdk.util;

import android.os.Build;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * A stable id made from the build's fields, the same on every call on one device.
     */
    public static String getDeviceId() {
        String fields = Build.BRAND + Build.DEVICE + Build.MODEL + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
    }
}
