/*
 * BaseFragment shown inside a BaseNestedFragment. On create, start and resume it calls the
 * parent's onChildAttached, so the parent learns which child is current. Subclasses supply an
 * options-menu view.
 */
package com.lanrenia.android.app;

import android.os.Bundle;
import android.view.View;

public abstract class ChildFragment extends BaseFragment {


    /**
     * Set by BaseNestedFragment.showChildFragment before the child is added; when it is null,
     * every callback here is skipped.
     */
    protected ChildListener mChildListener;

    public ChildFragment() {
    }

    public ChildListener getChildListener() {
        return mChildListener;
    }

    public void setChildListener(ChildListener mChildListener) {
        this.mChildListener = mChildListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mChildListener != null) {
            mChildListener.onChildAttached(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mChildListener != null) {
            mChildListener.onChildAttached(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mChildListener != null) {
            mChildListener.onChildAttached(this);
        }
    }

    public abstract View createOptionsMenu();

    /**
     * ChildFragment 通信监听器
     */
    public interface ChildListener {
        void onChildAttached(ChildFragment child);

        void onChildMessage(String... s);
    }
}
