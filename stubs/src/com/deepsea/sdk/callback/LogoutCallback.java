/* Stand-in for the DeepSea game SDK (sign-in and billing are not rebuilt here): logout callback. */
package com.deepsea.sdk.callback;

public interface LogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed();
}
