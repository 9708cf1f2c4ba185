package com.lanrenia.sdk.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名等工具
 */
public class RequestUtils {

    /**
     * MD5 of every parameter as "k=v" sorted by key and joined by "&amp;", followed by "&amp;key=" and
     * the app key.
     */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return md5(text.append("key=").append(key).toString());
    }

    /**
     * MD5 of the values of the given items, in their order, followed by the app key.
     */
    public static String sign(Map<String, String> params, String key, String[] items) {
        StringBuilder text = new StringBuilder();
        for (String item : items) {
            text.append(params.get(item));
        }
        return md5(text.append(key).toString());
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
