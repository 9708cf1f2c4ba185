/*
 * Stand-in for the DeepSea game SDK (a sign-in and billing service is not rebuilt here). Init and
 * exit succeed, login succeeds as a guest, logout calls back the LogoutCallback given at init, and
 * pay answers unpaid unless a test's own call to setPaidForTest says otherwise. It keeps the last
 * pay and role data where a test can read them. Lifecycle calls do nothing.
 */
package com.deepsea.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.deepsea.login.LoginResult;
import com.deepsea.sdk.callback.ExitCallback;
import com.deepsea.sdk.callback.InitCallback;
import com.deepsea.sdk.callback.LoginCallback;
import com.deepsea.sdk.callback.LogoutCallback;
import com.deepsea.sdk.callback.PayCallback;

import java.util.Map;
import java.util.UUID;

public class SDKEntry {

    private static SDKEntry instance;
    private static boolean paid = false;

    public Map<String, String> lastPay;
    public int lastRoleType;
    public Map<String, String> lastRoleData;

    private final String guestId = "guest_" + UUID.randomUUID().toString().substring(0, 8);
    private LogoutCallback logoutCallback;

    public static synchronized SDKEntry getInstance(Activity activity) {
        if (instance == null) {
            instance = new SDKEntry();
        }
        return instance;
    }

    /** Only a test may make payments succeed. */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public void initSDK(boolean debug, InitCallback initCallback, LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
        initCallback.onInitSuccess(0, "init success");
    }

    public void login(LoginCallback callback) {
        callback.onLoginSuccess(0, new LoginResult(guestId, "guest"));
    }

    public void logout() {
        logoutCallback.onLogoutSuccess();
    }

    public void pay(Map<String, String> order, PayCallback callback) {
        lastPay = order;
        if (paid) {
            callback.onPaySuccess(0, "paid");
        } else {
            callback.onPayFailed(1, "unpaid");
        }
    }

    public void uploadUserInfo(int type, Map<String, String> roleData) {
        lastRoleType = type;
        lastRoleData = roleData;
    }

    public void exitGame(ExitCallback callback) {
        callback.onExitSuccess();
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onBackPressed() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
