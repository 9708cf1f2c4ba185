/* Stand-in for the DeepSea game SDK (sign-in and billing are not rebuilt here): exit callback. */
package com.deepsea.sdk.callback;

public interface ExitCallback {
    void onExitSuccess();

    void onExitFail(String error);
}
