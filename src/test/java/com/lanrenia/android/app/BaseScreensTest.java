/*
 * Robolectric tests of the base activity, fragment, nested fragment and dialog helpers, driven
 * through the small subclasses declared here. Each test builds a fresh Screen and runs fragment
 * transactions at once with executePendingTransactions. It moves the main looper with idle or
 * idleFor, so posted work such as dismissals and toast cancels has run before the asserts. Side
 * effects are read from ActivityStack, from the "acehand" log written by StatsAgent, and from
 * shadow toasts, dialogs and permission requests.
 */
package com.lanrenia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.util.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /** A caller's screen: its layout holds the fragment container. */
    public static class Screen extends BaseFragmentActivity implements BaseNestedFragment.OnNestedFragmentListener {
        /**
         * Counts onNestedAttached calls; the nested test only requires at least two after one
         * fragment is shown.
         */
        int nestedAttached;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The container carries R.id.acehand_fragment_container, where the tests expect the
            // views of shown fragments to land.
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.acehand_fragment_container);
            setContentView(container);
        }

        @Override
        public void onInteraction(String... s) {
        }

        @Override
        public void onNestedAttached(BaseNestedFragment nested) {
            nestedAttached++;
        }
    }

    public static class Page extends BaseFragment {
        /**
         * Counts init calls; detaching and then attaching one page is expected to bring it to 2.
         */
        int inits;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void init() {
            inits++;
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void onTitleChanged(CharSequence title, int color) {
            // Forwards the title to the host activity through the base class helper.
            setActivityTitle(title.toString());
        }
    }

    public static class Child extends ChildFragment {
        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void init() {
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        /**
         * The root of simple_list_item_1 is a TextView, so the nested test reads the title a child
         * receives from this view.
         */
        @Override
        public void onTitleChanged(CharSequence title, int color) {
            ((TextView) getContentView()).setText(title);
        }

        @Override
        public View createOptionsMenu() {
            return null;
        }
    }

    public static class Nested extends BaseNestedFragment {
        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle state) {
            // Builds the root in code with the container id so child fragments can be placed
            // inside this fragment; the null check reuses it when the view is made again.
            if (mRootView == null) {
                mRootView = new FrameLayout(inflater.getContext());
                mRootView.setId(R.id.acehand_fragment_container);
            }
            return super.onCreateView(inflater, container, state);
        }

        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void init() {
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public void onChildAttached(ChildFragment child) {
            // Keeps the latest attached child in the inherited childFragment field.
            childFragment = child;
        }

        @Override
        public void onChildMessage(String... s) {
        }
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<Screen> screen(Intent intent) {
        // setup drives create, start, postCreate, resume and visible, so the screen is resumed
        // when it is returned.
        return Robolectric.buildActivity(Screen.class, intent).setup();
    }

    private static Page showPage(Screen screen, String tag, boolean backStack) {
        Page page = new Page();
        screen.showFragment(page, tag, backStack);
        // Runs the commit now, so the page's view exists when the page is returned.
        screen.getSupportFragmentManager().executePendingTransactions();
        return page;
    }

    @Test
    public void activityReadsExtrasShowsFragmentsAndFinishes() {
        ShadowLog.clear();
        // Non-cancelable here, which is why the outside touch below returns false and leaves the
        // screen open.
        Intent intent = new Intent().putExtra("KEY_TITLE", "Gifts").putExtra("KEY_CANCELABLE", false)
                .putExtra("KEY_FRAGMENT_TAG", "gifts").putExtra("KEY_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityController<Screen> controller = screen(intent);
        Screen screen = controller.get();
        assertEquals("Gifts", screen.title);
        assertEquals("gifts", screen.fragmentTag);
        assertFalse(screen.cancelable);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // Creating the screen is expected to register it in ActivityStack.
        assertTrue(ActivityStack.contains(screen));

        Page page = showPage(screen, "p", true);
        assertSame(page, screen.getSupportFragmentManager().findFragmentByTag("p"));
        assertSame(page.getView(), ((FrameLayout) screen.findViewById(R.id.acehand_fragment_container)).getChildAt(0));
        assertTrue(screen.isSingleFragment());
        screen.popFragment();
        screen.getSupportFragmentManager().executePendingTransactions();
        // Popping the only back-stack entry leaves none.
        assertEquals(0, screen.getBackStackCount());

        screen.showLoading("Please wait");
        screen.getSupportFragmentManager().executePendingTransactions();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.dismissLoading();
        // The dismissal is posted, so the looper must run before isShowing reads false.
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        final int[] cancels = {0};
        screen.showLoading("Mending sails", d -> cancels[0]++, true);
        screen.getSupportFragmentManager().executePendingTransactions();
        // A back press on the cancelable dialog is expected to cancel it and call the listener
        // exactly once.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(1, cancels[0]);

        assertFalse(screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0)));
        controller.pause();
        // Pausing ends the session timer begun by the resume in setup, so StatsAgent has logged
        // it.
        assertTrue(ShadowLog.getLogsForTag("acehand").stream().anyMatch(l -> l.msg.startsWith("stats session:")));
        screen.finishWithResult(Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // finishWithResult is expected to set the fade-in animation as the enter transition.
        assertEquals(R.anim.acehand_fade_in, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
        controller.stop().destroy();
        // Destroy is expected to take the screen out of ActivityStack again.
        assertFalse(ActivityStack.contains(screen));
    }

    @Test
    public void touchOutsideCancelsACancelableScreen() {
        Screen screen = screen(new Intent()).get();
        // Without KEY_CANCELABLE the screen counts as cancelable: the outside touch is consumed
        // and finishes it.
        assertTrue(screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showFragmentUnderATagThatIsPresentReplacesIt() {
        Screen screen = screen(new Intent()).get();
        Page first = showPage(screen, "p", false);
        // Same tag and no back stack: the second page replaces the first, leaving one view in the
        // container.
        Page second = showPage(screen, "p", false);
        assertFalse(first.isAdded());
        assertSame(second, screen.getSupportFragmentManager().findFragmentByTag("p"));
        assertEquals(1, ((FrameLayout) screen.findViewById(R.id.acehand_fragment_container)).getChildCount());
    }

    @Test
    public void loadingDialogIsDroppedWhenTheScreenIsRecreated() {
        ActivityController<Screen> controller = screen(new Intent());
        controller.get().showLoading("Please wait");
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // recreate destroys and rebuilds the activity; the loading dialog fragment is expected not
        // to come back under its tag.
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("LoadingDialog"));
    }

    @Test
    public void fragmentInflatesOnceAndOffersItsHelpers() throws Exception {
        ShadowLog.clear();
        Screen screen = screen(new Intent().putExtra("KEY_TITLE", "Gifts")).get();
        screen.setTitle("Gifts");
        Page page = showPage(screen, "p", false);
        View view = page.getView();
        // Detach drops the view and attach makes it again; the base fragment is expected to reuse
        // the inflated view but run init each time.
        screen.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertSame(view, page.getView());
        assertEquals(2, page.inits);
        // The page timer is expected to be keyed by the screen title, here Gifts.
        assertTrue(ShadowLog.getLogsForTag("acehand").stream().anyMatch(l -> l.msg.startsWith("stats page:Gifts")));

        page.showTipToast("Check the code");
        Toast tip = ShadowToast.getLatestToast();
        assertEquals("Check the code", ((TextView) tip.getView().findViewById(R.id.acehand_toast_tips_msg)).getText().toString());
        // The tip toast must still be up at 1900 ms and cancelled by 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(shadowOf(tip).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(tip).isCancelled());
        page.showSuccessToast("Done", "Gift claimed");
        Toast success = ShadowToast.getLatestToast();
        assertEquals("Done", ((TextView) success.getView().findViewById(R.id.acehand_toast_success_title)).getText().toString());
        // The success toast must be cancelled within 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(shadowOf(success).isCancelled());

        page.showLoading("Loading");
        page.getChildFragmentManager().executePendingTransactions();
        assertNotNull(page.getChildFragmentManager().findFragmentByTag("LoadingDialog"));
        page.removeLoading();
        page.getChildFragmentManager().executePendingTransactions();
        assertNull(page.getChildFragmentManager().findFragmentByTag("LoadingDialog"));

        // An empty value falls back to the second argument; a non-empty one is returned as is.
        assertEquals("ok", page.getTextWrapper("", "ok"));
        assertEquals("v", page.getTextWrapper("v", "ok"));
        EditText edit = new EditText(screen);
        edit.setText("  code  ");
        assertEquals("code", page.getTrimText(edit));
        // Text of only spaces trims to empty, so the given default is returned.
        edit.setText("   ");
        assertEquals("none", page.getTrimText(edit, "none"));

        page.showSoftInput(android.R.id.text1);
        assertTrue(shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        Page next = new Page();
        // replaceSelf puts the new page into the same container in place of this one.
        page.replaceSelf(next, "next");
        screen.getSupportFragmentManager().executePendingTransactions();
        assertSame(next, screen.getSupportFragmentManager().findFragmentById(R.id.acehand_fragment_container));
        next.finishActivity();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void doubleClickWithinHalfASecond() throws Exception {
        // Sleeping past the window first keeps clicks from earlier tests from counting.
        Thread.sleep(510);
        assertFalse(BaseFragment.isFastDoubleClick());
        Thread.sleep(50);
        // 50 ms after the last click is inside the half-second window, so it counts as a double
        // click.
        assertTrue(BaseFragment.isFastDoubleClick());
        Thread.sleep(510);
        // 510 ms later is outside the window again.
        assertFalse(BaseFragment.isFastDoubleClick());
    }

    @Test
    public void permissionsAreCheckedAndAskedFor() {
        ShadowToast.reset();
        Screen screen = screen(new Intent()).get();
        Page page = showPage(screen, "p", false);
        // Not yet granted: the check returns false and asks for coarse location first, with no
        // toast because no rationale is due.
        assertFalse(page.checkLocationPermissions());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getLatestToast());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With a rationale due for storage, the check is expected to ask again with request code 7
        // and show the grant-permission toast.
        assertFalse(page.checkStoragePermissions(7));
        // Only the low 16 bits are compared, because a request made through a fragment carries
        // extra bits above them.
        assertEquals(7, shadowOf(screen).getLastRequestedPermission().requestCode & 0xffff);
        assertEquals(screen.getString(R.string.acehand_please_grant_the_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        // Both phone permissions are already granted, so the check passes without asking.
        assertTrue(page.checkPhoneCallsPermissions());
    }

    @Test
    public void fragmentNeedsTheListenerOnItsActivity() {
        FragmentActivity plain = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            // A host without the listener interface is expected to make attaching the fragment
            // throw.
            plain.getSupportFragmentManager().beginTransaction().add(new Page(), "p").commitNow();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().endsWith("must implement OnFragmentInteractionListener"));
        }
    }

    @Test
    public void nestedFragmentStacksChildFragments() {
        Screen screen = screen(new Intent()).get();
        Nested nested = new Nested();
        screen.showFragment(nested, "n", false);
        screen.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.nestedAttached >= 2);

        Child first = new Child();
        Child second = new Child();
        // Each child is shown on the nested fragment's own child manager and back stack.
        nested.showChildFragment(first, "c1");
        nested.getChildFragmentManager().executePendingTransactions();
        nested.showChildFragment(second, "c2");
        nested.getChildFragmentManager().executePendingTransactions();
        // The nested fragment is the listener given to its children.
        assertSame(nested, second.getChildListener());
        assertEquals(2, nested.getChildBackStackCount());
        // The title change is expected to reach the top child, which sets it on its TextView.
        nested.onTitleChanged("Gifts", 0);
        assertEquals("Gifts", ((TextView) second.getView()).getText().toString());

        // Popping one entry brings the first child back into the container.
        nested.popChildFragment();
        assertEquals(1, nested.getChildBackStackCount());
        assertSame(first, nested.getChildFragmentManager().findFragmentById(R.id.acehand_fragment_container));
        nested.popAllChildFragments();
        assertTrue(nested.isChildBackStackEmpty());
        // The looper is moved on by a second so any posted removal has run before the container is
        // checked empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(nested.getChildFragmentManager().findFragmentById(R.id.acehand_fragment_container));
    }

    @Test
    public void dialogFragmentShowsItsDialogAndPassesCancelOn() {
        Screen screen = screen(new Intent()).get();
        Page page = showPage(screen, "p", false);
        final int[] cancels = {0};
        Dialog dialog = new Dialog(screen);
        // Passing false makes the dialog non-cancelable for the user, yet a cancel made in code
        // still calls the listener.
        CancelableDialogFragment fragment = page.showDialogFragment(dialog, "d", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancels[0]++;
            }
        });
        page.getChildFragmentManager().executePendingTransactions();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.cancel();
        idle();
        assertEquals(1, cancels[0]);
        // After the cancel, the fragment must not still be added with its dialog showing.
        assertFalse(fragment.isAdded() && dialog.isShowing());
    }
}
