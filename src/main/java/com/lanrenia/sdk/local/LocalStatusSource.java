/*
 * Keeps the login and payment switches of StatusInfo in the SDK preferences file and reads them
 * back. loadStatus always succeeds before returning. Each status falls back to 1, and the
 * third-party pay method to an empty string, when its key has never been written, so before any
 * saveStatus the caller gets every status as 1. saveStatus writes the same seven keys that
 * loadStatus reads.
 */
package com.lanrenia.sdk.local;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;

import com.lanrenia.sdk.storage.PreferencesStore;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.repository.StatusSource;

/**
 * 状态数据源
 */
public class LocalStatusSource implements StatusSource {

    private static LocalStatusSource instance;

    private PreferencesStore prefs;

    private LocalStatusSource(Context context) {
        checkNotNull(context);
        prefs = new PreferencesStore(context, "SDK_PREFS_ACEHAND");
    }

    public static LocalStatusSource getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStatusSource(context);
        }
        return instance;
    }

    @Override
    public void loadStatus(StatusCallback callback) {
        StatusInfo data = new StatusInfo();

        // Each key read here must match its counterpart in saveStatus; a mismatch would make saved
        // values unreadable and return the default of 1.
        data.setDefaultStatus(prefs.get("LOGIN_DEFAULT_STATUS", 1));
        data.setUnameStatus(prefs.get("LOGIN_UNAME_STATUS", 1));
        data.setPhoneStatus(prefs.get("LOGIN_PHONE_STATUS", 1));
        data.setTrialStatus(prefs.get("LOGIN_TRIAL_STATUS", 1));
        data.setOauthStatus(prefs.get("LOGIN_OAUTH_STATUS", 1));

        // 支付状态
        data.setAndroidPayStatus(prefs.get("SDK_PAY_STATUS", 1));
        // 第三方支付方式
        data.setPayMethod(prefs.get("SDK_THIRD_PAY_METHOD", ""));

        callback.onSuccess("Local Data", data);
    }

    @Override
    public void saveStatus(StatusInfo data) {
        prefs.put("LOGIN_DEFAULT_STATUS", data.getDefaultStatus());
        prefs.put("LOGIN_UNAME_STATUS", data.getUnameStatus());
        prefs.put("LOGIN_PHONE_STATUS", data.getPhoneStatus());
        prefs.put("LOGIN_TRIAL_STATUS", data.getTrialStatus());
        prefs.put("LOGIN_OAUTH_STATUS", data.getOauthStatus());

        prefs.put("SDK_PAY_STATUS", data.getAndroidPayStatus());

        prefs.put("SDK_THIRD_PAY_METHOD", data.getPayMethod());
    }
}
