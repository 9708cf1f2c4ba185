/*
 * A BaseFragment that hosts ChildFragments in its own child fragment manager and registers itself
 * as each child's listener. The host must implement OnNestedFragmentListener as well as the base
 * listener, and it is told about this fragment on create and start. The number of child back-stack
 * entries is kept in childBackStackCount: it rises when a child is shown with back stack, falls on
 * pop or on a failed commit, and is zeroed by popAllChildFragments. isChildBackStackEmpty reads
 * that counter instead of asking the manager.
 */
package com.lanrenia.android.app;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.util.Logger;

/**
 * Fragment嵌套Fragment
 *
 */
public abstract class BaseNestedFragment extends BaseFragment implements ChildFragment.ChildListener {

    protected OnNestedFragmentListener nestedListener;
    /**
     * onTitleChanged forwards to this child when it is set.
     */
    protected ChildFragment childFragment;
    protected Bundle arguments;
    protected String tag;
    /**
     * Count of child back-stack entries added here, kept in step by show, pop and failed commits.
     */
    private int childBackStackCount = 0;

    public BaseNestedFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach already requires OnFragmentInteractionListener, so the host must
        // implement both interfaces.
        super.onAttach(context);

        if (context instanceof OnNestedFragmentListener) {
            nestedListener = (OnNestedFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement " +
                    "OnNestedFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nestedListener.onNestedAttached(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on both create and start, so the host is told again when the fragment becomes
        // visible after being stopped.
        nestedListener.onNestedAttached(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log(this);
    }

    @Override
    public void onTitleChanged(final CharSequence title, int color) {
        if (childFragment != null) {
            childFragment.onTitleChanged(title, color);
        }
    }

    protected boolean isChildBackStackEmpty() {
        int size = getChildBackStackCount();
        Logger.log("ChildFragmentManager.getBackStackEntryCount:" + size);
        return size == 0;
    }

    protected int getChildBackStackCount() {
        return childBackStackCount;
    }

    protected void popChildFragment() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The counter drops before the pop, and executePendingTransactions applies the pop
        // immediately, before the keyboard is hidden.
        childBackStackCount--;
        childFragmentManager.popBackStack(null, 0);
        childFragmentManager.executePendingTransactions();
        hideSoftInput();
    }

    protected void popAllChildFragments() {
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            childBackStackCount = 0;
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the counter is zeroed to
            // match.
            childFragmentManager.popBackStack(null ,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            childFragmentManager.executePendingTransactions();
            hideSoftInput();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据指定tag替换 child fragment, 并添加到堆栈
     */
    protected void showChildFragment(ChildFragment childFragment, String tag) {
        showChildFragment(childFragment, tag, true);
    }

    protected void showChildFragment(ChildFragment childFragment, String tag, boolean addToBackStack) {
        // The listener is set before the child is added, so the child's onCreate callback reaches
        // this fragment.
        childFragment.setChildListener(this);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.acehand_fragment_container, childFragment, tag);
        if (addToBackStack) {
            // Raised before the commit; commitChildTransaction lowers it again if the commit
            // throws.
            childBackStackCount++;
            fragmentTransaction.addToBackStack(null);
        }
        commitChildTransaction(fragmentManager , fragmentTransaction, addToBackStack);
    }

    private void commitChildTransaction(FragmentManager fragmentManager , FragmentTransaction fragmentTransaction, boolean addToBackStack) {
        try {
            // commitNow rejects transactions added to the back stack, so on API 24+ those commit
            // asynchronously with state loss allowed, while the rest commit synchronously. Below
            // API 24 a plain commit is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (addToBackStack) {
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    fragmentTransaction.commitNow();
                }
            } else {
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (addToBackStack) {
                childBackStackCount--;
            }
        }
        hideSoftInput();
    }

    public interface OnNestedFragmentListener {
        void onNestedAttached(BaseNestedFragment nested);
    }
}
