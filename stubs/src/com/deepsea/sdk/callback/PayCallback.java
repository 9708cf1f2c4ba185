/* Stand-in for the DeepSea game SDK (sign-in and billing are not rebuilt here): pay callback. */
package com.deepsea.sdk.callback;

public interface PayCallback {
    void onPaySuccess(int status, String message);

    void onPayFailed(int status, String message);

    void onPayError(String error);
}
