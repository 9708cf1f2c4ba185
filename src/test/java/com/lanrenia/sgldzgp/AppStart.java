/*
 * Launches the package's launcher activity under Robolectric against the stub server and prints
 * the update screen each time it changes, then the page and preload folder handed to the engine.
 * It prints instead of asserting. The device is first set to report OpenGL ES 2.0 so that the
 * activity's OpenGL check passes.
 */
package com.lanrenia.sgldzgp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Starts the app as a user does, in Robolectric, against the stub server's sample update files,
 * and prints what the update screen shows as it goes and the page that the engine is handed.
 * Surefire runs it only when named: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo device = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is 2.0.
        device.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(device);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is read from the package's launch intent instead of being named, so
        // the run follows whatever activity the package launches.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).create();
        Activity activity = controller.get();
        TextView label = activity.findViewById(R.id.updlable);
        ImageView bar = activity.findViewById(R.id.imageViewBar);
        View retry = activity.findViewById(R.id.upd_btn);

        String shown = "";
        // 1500 rounds of 20 ms give the 30 s stated in the closing message.
        for (int i = 0; i < 1500; i++) {
            if (i == 1) {
                // Only create has run before the first round, so the first printed screen is the
                // one onCreate builds; the rest of the lifecycle follows on the second round.
                controller.start().postCreate(null).resume().visible();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // A ClipDrawable's level runs from 0 to 10000, so dividing by 100 gives a percentage,
            // for example 5000 becomes 50%.
            String screen = "label \"" + label.getText() + "\", progress " + bar.getDrawable().getLevel() / 100
                    + "%, retry button " + (retry.getVisibility() == View.VISIBLE ? "shown" : "hidden");
            if (!screen.equals(shown)) {
                System.out.println("[screen] " + screen);
                shown = screen;
            }
            EgretNativeAndroid engine = EgretNativeAndroid.current;
            // Once the engine has a page, the update is finished and the game has been handed
            // over, which ends the run.
            if (engine != null && engine.indexUrl != null) {
                System.out.println("[engine] page " + engine.indexUrl + ", preload folder " + engine.config.preloadPath);
                return;
            }
            Thread.sleep(20);
        }
        System.out.println("[screen] the game did not start within 30 s");
    }
}
