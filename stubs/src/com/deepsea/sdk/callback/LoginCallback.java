/* Stand-in for the DeepSea game SDK (sign-in and billing are not rebuilt here): login callback. */
package com.deepsea.sdk.callback;

import com.deepsea.login.LoginResult;

public interface LoginCallback {
    void onLoginSuccess(int code, LoginResult result);

    void onLoginFailed(int code, String message);

    void onLoginError(String error);
}
