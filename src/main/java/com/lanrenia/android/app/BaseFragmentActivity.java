/*
 * Abstract host activity for BaseFragment screens; it implements the listener that
 * BaseFragment.onAttach demands. onCreate reads its setup from intent extras: theme, orientation,
 * cancelable flag, title, fragment tags and the whole extras bundle. The activity is registered in
 * ActivityStack from onCreate until onDestroy, and resume and pause are reported to StatsAgent.
 * Finishing goes through finishWithResult, which sets the result, hides the keyboard and fades
 * out. Fragments are stacked into one container, and a single loading dialog is guarded by lock.
 */
package com.lanrenia.android.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.stats.StatsAgent;
import com.lanrenia.sdk.util.ActivityStack;
import com.lanrenia.sdk.util.Logger;
import com.lanrenia.sdk.widget.LoadingDialog;

/**
 * Base Activity of android
 *
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements BaseFragment.OnFragmentInteractionListener {

    /**
     * Set to this in onCreate; used to build the loading dialog.
     */
    protected Context context;
    protected String fragmentTag;
    protected String childFragmentTag;
    protected int theme;
    /**
     * From KEY_CANCELABLE, default true; controls both finish-on-touch-outside and the
     * ACTION_OUTSIDE handling in onTouchEvent.
     */
    protected boolean cancelable;
    protected String title;

    /**
     * The launching intent's full extras bundle, or null when it has none.
     */
    protected Bundle extras;

    private final Object lock = new Object();
    private CancelableDialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created afterwards use it. The
        // -1 default and the > 0 check skip setTheme when no theme id is passed.
        theme = getIntent().getIntExtra("KEY_THEME", -1);
        if (theme > 0) {
            setTheme(theme);
        }
        try {
            // -2 marks an absent extra; any value above it is passed to setRequestedOrientation,
            // and an exception there is logged and ignored.
            int screenOrientation = getIntent().getIntExtra("KEY_ORIENTATION", -2);
            if (screenOrientation > -2) {
                setRequestedOrientation(screenOrientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        context = this;

        // Registered here and removed in onDestroy, so registration lasts for the activity's
        // lifetime.
        ActivityStack.add(this, getClass());

        cancelable = getIntent().getBooleanExtra("KEY_CANCELABLE", true);
        setFinishOnTouchOutside(cancelable);

        title = getIntent().getStringExtra("KEY_TITLE");
        fragmentTag = getIntent().getStringExtra("KEY_FRAGMENT_TAG");
        childFragmentTag = getIntent().getStringExtra("KEY_CHILD_FRAGMENT_TAG");
        extras = getIntent().getExtras();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityStack.remove(BaseFragmentActivity.this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When cancelable, a touch outside the window finishes with RESULT_OK through cancel() and
        // the event is consumed.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction() && cancelable) {
            cancel();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    protected boolean isActivityAlive() {
        // isDestroyed exists only from API 17 onwards, so older devices are checked with
        // isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (BaseFragmentActivity.this.isFinishing() || BaseFragmentActivity.this.isDestroyed()) {
                return false;
            }
        } else {
            if (BaseFragmentActivity.this.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancelling still reports RESULT_OK, with no data.
     */
    public void cancel() {
        finishWithResult(RESULT_OK, null);
    }

    /**
     * The result is set before finish so the caller receives it. The keyboard is hidden while the
     * window still has focus, and the transition is overridden right after finish so it applies to
     * this exit.
     */
    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so both it and the focused view are checked.
        if (getCurrentFocus() != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Commits with state loss allowed, so a commit after onSaveInstanceState does not throw, then
     * hides the keyboard.
     */
    private void commitTransaction(FragmentManager fragmentManager , FragmentTransaction fragmentTransaction) {
        fragmentTransaction.commitAllowingStateLoss();
        hideKeyboard();
    }

    /**
     * 获取fragment堆栈的数量
     */
    protected int getBackStackCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * 判断fragment堆栈中是否只有一个fragment
     */
    protected boolean isSingleFragment() {
        int size = getBackStackCount();
        Logger.log("SupportFragmentManager.getBackStackEntryCount:" + size);
        // True only when exactly one entry is on the activity's back stack; an empty stack returns
        // false.
        return size == 1;
    }

    /**
     * Pops only the top entry, asynchronously, then hides the keyboard.
     */
    protected void popFragment() {
        getSupportFragmentManager().popBackStack(null, 0);
        hideKeyboard();
    }

    /**
     * 根据指定tag显示fragment, 可选添加到堆栈
     */
    protected void showFragment(BaseFragment baseFragment, String tag, boolean addToBackStack) {
        // A fragment already under the same tag is hidden and removed in this transaction before
        // the new one is added. The back-stack entry has no name, so popFragment removes it as the
        // top entry.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        Fragment shown = fragmentManager.findFragmentByTag(tag);
        if (shown != null) {
            fragmentTransaction.hide(shown);
            fragmentTransaction.remove(shown);
        }
        fragmentTransaction.add(R.id.acehand_fragment_container, baseFragment, tag);
        fragmentTransaction.show(baseFragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        commitTransaction(fragmentManager , fragmentTransaction);
    }

    protected final void showLoading(String msg) {
        showLoading(msg, null, true);
    }

    /**
     * Same as BaseFragment.showLoading but on the activity's support manager. Cancelability is set
     * on the LoadingDialog directly and then again through the wrapper.
     */
    protected final void showLoading(String msg, DialogInterface.OnCancelListener cancelListener,
                                     boolean cancelable) {
        synchronized (lock) {
            dismissLoading();
            LoadingDialog loadingView = new LoadingDialog(context);
            loadingView.setMessage(msg);
            loadingView.setOnCancelListener(cancelListener);
            loadingView.setCancelable(cancelable);

            loadingDialog = new CancelableDialogFragment();
            loadingDialog.setDialog(loadingView);
            loadingDialog.setCancelListener(cancelListener);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");
        }
    }

    /**
     * A failing dismiss is logged, and loadingDialog keeps its reference in that case.
     */
    public final void dismissLoading() {
        synchronized (lock) {
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
