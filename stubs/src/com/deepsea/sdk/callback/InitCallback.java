/* Stand-in for the DeepSea game SDK (sign-in and billing are not rebuilt here): init callback. */
package com.deepsea.sdk.callback;

public interface InitCallback {
    void onInitSuccess(int code, String message);

    void onInitFailed(int code, String message);

    void onInitError(String error);
}
