/*
 * Shows short text toasts, or a prepared toast that is cancelled later on a main-thread timer.
 */
package com.lanrenia.sdk.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具
 */
public class ToastUtils {

    /**
     * Shows the toast, then cancels it after the given time.
     */
    public static void show(Context context, final Toast toast, int milliseconds) {
        toast.show();
        // The handler runs on the main looper, so the cancel happens on the UI thread whichever
        // thread called show; 2000 ms cancels the toast about two seconds later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, milliseconds);
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showTextRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
