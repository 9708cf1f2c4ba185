/*
 * A DialogFragment that shows a Dialog handed to it through setDialog before show, and passes
 * cancel events to an optional listener. The dialog is kept only in a field, so a fragment
 * recreated by the system has none and dismisses itself in onCreate. setCancelable writes the flag
 * to the dialog too, which makes setDialog a precondition for it.
 */
package com.lanrenia.android.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包装给定Dialog的DialogFragment，可设置取消监听。
 *
 */
public class CancelableDialogFragment extends DialogFragment {

    /**
     * Not saved in instance state, so it is null after recreation.
     */
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;

    public CancelableDialogFragment() {
    }

    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialog == null) {
            // 重建后给定的Dialog已不在，移除自己
            setShowsDialog(false);
            // showsDialog is turned off first so that onCreateDialog is never asked for the
            // missing dialog.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Returns the supplied instance, so the same Dialog is used for this fragment's whole
        // life.
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base handling runs first, then the listener gets the dialog that was cancelled.
        super.onCancel(dialog);
        if (this.cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Throws if called before setDialog, because the dialog field is still null.
        dialog.setCancelable(cancelable);
    }

}
