/*
 * Base fragment for screens hosted by a BaseFragmentActivity, which must also implement
 * OnFragmentInteractionListener. onAttach caches the host as mContext, mActivity and mListener,
 * and most helpers depend on those fields. onCreateView inflates getLayoutId() only once, keeps
 * that root view across view recreation, and calls init() every time. Page start and end go to
 * StatsAgent under the host's title. The rest are helpers: text fallbacks, custom toasts, a
 * loading dialog and tagged dialog fragments in the child fragment manager, keyboard control,
 * replacing this fragment in the host container, and runtime permission checks. showLoading,
 * removeLoading and removeDialogFragment return early while mActivity is null, which is the case
 * before onAttach.
 */
package com.lanrenia.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.stats.StatsAgent;
import com.lanrenia.sdk.toast.ToastUtils;
import com.lanrenia.sdk.widget.LoadingDialog;

/**
 * Base fragment of {@link BaseFragmentActivity}
 *
 */
public abstract class BaseFragment extends Fragment {

    protected static final String TITLE = "KEY_FRAGMENT_TITLE";

    /**
     * Host context set in onAttach; it is the same object as mActivity and mListener.
     */
    protected Context mContext;
    protected BaseFragmentActivity mActivity;
    protected View mRootView;
    /**
     * Last fragment created by showDialogFragment; removeDialogFragment dismisses it and clears
     * the field, so only the most recent one is tracked.
     */
    protected CancelableDialogFragment mDialogFragment;
    protected OnFragmentInteractionListener mListener;
    protected String mTitle;

    /**
     * Held by showLoading, removeLoading and removeDialogFragment so that swapping and clearing
     * the dialog fields do not interleave.
     */
    private final Object mLock = new Object();
    /**
     * Current loading dialog; there is at most one, because showLoading removes the previous one
     * before creating the next.
     */
    private CancelableDialogFragment mLoadingDialog;
    /**
     * Static, so every BaseFragment instance in the process shares one double-click window.
     */
    private static long lastClickTime;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement the interface, and it is also cast to BaseFragmentActivity, so a
        // host that is not that activity type fails here with ClassCastException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mContext = context;
            mActivity = (BaseFragmentActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " +
                    "OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked, so subclasses could
        // not add menu items.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens once. When the fragment returns from the back stack, the cached view
        // is reused and its widget state is kept. init() still runs on every onCreateView, so it
        // must tolerate being called again on the same views.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
        }
        init();

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The page name is the host title at the moment of each call, so changing the title while
        // the page is visible makes onPause report a different name than onResume did.
        StatsAgent.getInstance().onPageStart(mActivity, getActivityTitle());
    }

    @Override
    public void onPause() {
        super.onPause();

        StatsAgent.getInstance().onPageEnd(mActivity, getActivityTitle());
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Layout resource inflated once into mRootView.
     */
    protected abstract int getLayoutId();

    /**
     * Called after each onCreateView; findViewById already resolves against mRootView at that
     * point.
     */
    protected abstract void init();

    public abstract boolean onBackPressed();


    /**
     * The retained root view is removed from its old parent so that onCreateView can return it
     * again for a new container; adding a view that still has a parent would throw.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener reference is dropped; mContext and mActivity keep pointing at the old
        // host.
        mListener = null;
    }

    /**
     * Returns null instead of throwing when the root view has not been inflated yet.
     */
    protected View findViewById(int viewid) {
        if (getContentView() != null) {
            return getContentView().findViewById(viewid);
        }
        return null;
    }

    protected View getContentView() {

        return mRootView;
    }

    /**
     * Requires onAttach to have run, since mContext is only set there.
     */
    public Context getApplicationContext() {
        return mContext.getApplicationContext();
    }

    /**
     * A null host title becomes "", so the stats calls never receive a null page name.
     */
    protected String getActivityTitle() {
        if (mActivity.getTitle() == null) {
            return "";
        }
        return mActivity.getTitle().toString();
    }

    protected void setActivityTitle(int id) {
        mActivity.setTitle(id);
    }

    protected void setActivityTitle(String title) {
        mActivity.setTitle(title);
    }

    protected int getColor(int id) {
        return ContextCompat.getColor(mContext, id);
    }

    /**
     * Receives title changes; BaseNestedFragment forwards them to its current child.
     */
    public abstract void onTitleChanged(CharSequence title, int color);

    @Override
    public void startActivity(Intent intent) {
        // overridePendingTransition has to follow the start call to affect it, so every launch
        // from this fragment fades in and out.
        super.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        mActivity.overridePendingTransition(R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }

    public final void finishActivity() {
        finishActivity(Activity.RESULT_OK, null);
    }

    public void finishActivity(int resultCode) {
        finishActivity(resultCode, null);
    }

    /**
     * Does nothing when no host is cached. Otherwise the host sets the result, hides the keyboard,
     * finishes and applies the fade transition.
     */
    public void finishActivity(int resultCode, Intent data) {
        if (mActivity != null) {
            mActivity.finishWithResult(resultCode, data);
        }
    }

    /**
     * 原始值为null或空时返回okValue，否则返回原始值
     *
     * @param value   原始值
     * @param okValue 给定结果值
     */
    public String getTextWrapper(String value, String okValue) {
        // Example: (null, "N/A") and ("", "N/A") both return "N/A", but (" ", "N/A") returns " ",
        // because whitespace does not count as empty here.
        return value == null || value.isEmpty() ? okValue : value;
    }

    /**
     * 原始值为null或空时返回okValue，否则返回原始值
     *
     * @param valueId   原始值的资源ID
     * @param okValueId 给定结果值的资源ID
     */
    public String getTextWrapper(int valueId, int okValueId) {
        // Both resources are resolved before the choice is made, so an invalid id throws even when
        // the other value would have been returned.
        return getTextWrapper(getString(valueId), getString(okValueId));
    }

    /**
     * 返回去除首尾空白的文本，为空时返回空字符串
     */
    public String getTrimText(EditText editText) {
        return getTrimText(editText, "");
    }

    /**
     * 返回去除首尾空白的文本，为空时返回defaultValue（editText为null时返回空字符串）
     *
     * @param defaultValue 给定结果值
     */
    public String getTrimText(EditText editText, String defaultValue) {
        // A null EditText yields "" rather than defaultValue, so a caller passing a non-empty
        // default still gets "" in that case.
        if (editText == null) {
            return "";
        }
        // Trimming runs before the empty check, so "  " becomes "" and then maps to defaultValue.
        String text = editText.getText().toString().trim();
        return TextUtils.isEmpty(text) ? defaultValue : text;
    }

    public void showTipToast(int messageId) {
        showTipToast(mContext.getString(messageId));
    }

    public void showTipToast(String message) {
        // The layout is inflated without a parent because the toast owns the view; the title is
        // blanked so only the message shows.
        View toastView = mActivity.getLayoutInflater().inflate(R.layout.acehand_toast_tips, null);
        TextView tv_title = toastView.findViewById(R.id.acehand_toast_tips_title);
        tv_title.setText("");
        TextView tv_msg = toastView.findViewById(R.id.acehand_toast_tips_msg);
        tv_msg.setText(message);
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        ToastUtils.show(mContext, toast, 2000);
    }

    public void showSuccessToast(String title, int messageId) {
        showSuccessToast(title, mContext.getString(messageId));
    }

    /**
     * Same flow as showTipToast, but the title is shown, the duration is LENGTH_SHORT, and 3000 is
     * passed to ToastUtils.
     */
    public void showSuccessToast(String title, String message) {
        View toastView = mActivity.getLayoutInflater().inflate(R.layout.acehand_toast_success, null);
        TextView tv_title = toastView.findViewById(R.id.acehand_toast_success_title);
        tv_title.setText(title);
        TextView tv_msg = toastView.findViewById(R.id.acehand_toast_success_msg);
        tv_msg.setText(message);
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        ToastUtils.show(mContext, toast, 3000);
    }

    /**
     * Contract that every host must implement; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {

        void onInteraction(String... s);
    }

    protected final void showLoading(String msg) {
        showLoading(msg, null, true);
    }

    protected final void showLoading(String msg, DialogInterface.OnCancelListener cancelListener) {
        showLoading(msg, cancelListener, true);
    }

    /**
     * Any current loading dialog is removed first, so only one is ever tracked. The cancel
     * listener is given both to the LoadingDialog and to the wrapping fragment, and the wrapper
     * forwards onCancel to it.
     */
    protected final void showLoading(String msg, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        if (mActivity == null) {
            return;
        }
        synchronized (mLock) {
            // removeLoading takes mLock again while it is already held here; Java monitors are
            // reentrant, so this does not block.
            removeLoading();
            LoadingDialog loadingView = new LoadingDialog(mContext);
            loadingView.setMessage(msg);
            loadingView.setOnCancelListener(cancelListener);

            mLoadingDialog = new CancelableDialogFragment();
            // setDialog must come before setCancelable, because
            // CancelableDialogFragment.setCancelable also writes the flag into the wrapped dialog.
            mLoadingDialog.setDialog(loadingView);
            // listener是外部监听返回
            mLoadingDialog.setCancelListener(cancelListener);
            mLoadingDialog.setCancelable(cancelable);

            // Shown in the child fragment manager, so the dialog is tied to this fragment's
            // lifecycle rather than the activity's.
            mLoadingDialog.show(getChildFragmentManager(), "LoadingDialog");
        }
    }

    /**
     * Any failure from dismiss, such as calling it after state is saved, is logged and swallowed.
     * The field is cleared only when dismiss returns normally.
     */
    public final void removeLoading() {
        if (mActivity == null) {
            return;
        }
        synchronized (mLock) {
            try {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    protected final CancelableDialogFragment showDialogFragment(Dialog dialog, String tag) {
        return showDialogFragment(dialog, tag, true, null);
    }

    protected final CancelableDialogFragment showDialogFragment(Dialog dialog, String tag, boolean cancelable) {
        return showDialogFragment(dialog, tag, cancelable, null);
    }

    protected final CancelableDialogFragment showDialogFragment(Dialog dialog, String tag, DialogInterface.OnCancelListener cancelListener) {
        return showDialogFragment(dialog, tag, true, cancelListener);
    }

    /**
     * A fragment already registered under tag is removed in the same transaction before the new
     * one is added, so each tag holds one dialog fragment at a time. Only the newest fragment
     * stays in mDialogFragment, whatever its tag.
     */
    protected final CancelableDialogFragment showDialogFragment(Dialog dialog, String tag, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        mDialogFragment = new CancelableDialogFragment();
        // The dialog is attached first because setCancelable writes through to it.
        mDialogFragment.setDialog(dialog);
        // listener是外部监听返回
        mDialogFragment.setCancelable(cancelable);
        mDialogFragment.setCancelListener(cancelListener);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Committing with state loss allowed means showing after onSaveInstanceState does not
        // throw; such a dialog is not restored, and CancelableDialogFragment dismisses itself if
        // it is recreated without one.
        fragmentTransaction.add(mDialogFragment, tag);
        // 不添加到堆栈
        fragmentTransaction.commitAllowingStateLoss();

        // Returns the same fragment that removeDialogFragment will dismiss.
        return mDialogFragment;
    }

    /**
     * Same locking and error handling as removeLoading, applied to the last fragment from
     * showDialogFragment.
     */
    public final void removeDialogFragment() {
        if (mActivity == null) {
            return;
        }
        synchronized (mLock) {
            try {
                if (mDialogFragment != null) {
                    mDialogFragment.dismiss();
                    mDialogFragment = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the keyboard for the focused view, if there is one. It then sets the window's soft
     * input state to hidden, so the keyboard stays closed when the window gets focus again.
     */
    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mActivity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * The argument is a view id resolved through findViewById on mRootView, not a View.
     */
    public void showSoftInput(int view) {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(findViewById(view), InputMethodManager.SHOW_FORCED);
    }

    public void toggleSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The window is measured from the last accepted click, because a fast click does not update
     * the stamp. Clicks at 1000, 1300 and 1600 ms return false, true and false (1600 - 1000 =
     * 600). A zero or negative gap, for example after a clock change, counts as slow and resets
     * the stamp.
     */
    protected static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Replaces whatever is in the host's container through the manager that holds this fragment.
     * Nothing is added to the back stack, and a plain commit throws once the host has saved its
     * state.
     */
    protected void replaceSelf(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.acehand_fragment_container, fragment, tag);
        fragmentTransaction.commit();
        hideSoftInput();
    }

    /**
     * popBackStack(null, 0) pops only the top entry, and it runs asynchronously, after this method
     * returns.
     */
    protected void popSelf() {
        getFragmentManager().popBackStack(null, 0);
        hideSoftInput();
    }

    public boolean isNeedLogin() {
        return false;
    }

    /**
     * Below API 23, permissions are granted at install time, so the method returns true. Otherwise
     * both permissions must already be granted; if not, request code 3 is sent and false is
     * returned, and the answer arrives later in onRequestPermissionsResult. Only READ_PHONE_STATE
     * decides whether the rationale toast is shown.
     */
    protected boolean checkPhoneCallsPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                ToastUtils.showText(mContext, getString(R.string.acehand_please_grant_the_permission));
            }
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 3);
            return false;
        }
    }

    /**
     * Same pattern as the phone check, for coarse location only, with request code 4.
     */
    protected boolean checkLocationPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ToastUtils.showText(mContext, getString(R.string.acehand_please_grant_the_permission));
            }
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
            return false;
        }
    }

    /**
     * The caller picks the request code, so results from different storage requests can be told
     * apart.
     */
    protected boolean checkStoragePermissions(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ToastUtils.showTextRes(mContext, R.string.acehand_please_grant_the_permission);
            }
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
    }
}
