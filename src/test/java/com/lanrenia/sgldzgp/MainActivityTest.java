/*
 * Drives MainActivity's start-up under Robolectric: the update screen, the download of changed
 * files from a stub CDN into the cache, the retry button after failures, the hand-over to the
 * engine, and the engine's calls back into the app for login, payment, role upload, notifications
 * and logout. Each test gets its own copy of the sample CDN files and points the stub server at
 * it, so a test can delete or rewrite files freely. The engine is read from the static
 * EgretNativeAndroid.current, which setUp clears so that no test sees another test's engine.
 * waitFor idles the main looper between checks so that posted work runs.
 */
package com.lanrenia.sgldzgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.drawable.ClipDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.deepsea.sdk.SDKEntry;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private File cdn;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Each test updates from its own copy of the sample CDN files.
        cdn = Files.createTempDirectory("cdn").toFile();
        // stubs.dir defaults to a stubs folder relative to the working directory.
        Path from = new File(System.getProperty("stubs.dir", "stubs"), "cdn").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path to = cdn.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // From here on, the stub server answers CDN requests from this copy.
        server.cdnRoot = cdn;
        // Every test starts on a device that reports OpenGL ES 2.0; one test lowers it.
        setGlEs(0x20000);
        EgretNativeAndroid.current = null;
    }

    /**
     * reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is 2.0 and 0x10000
     * is 1.0.
     */
    static void setGlEs(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * Checks the condition after each idle of the main looper, for up to 500 rounds 20 ms apart
     * (about 10 s), then fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private File cdnFile(String name) {
        return new File(cdn, "ft7477/1.0/" + name);
    }

    /**
     * Preloaded copies sit under cache/upd/ in folders built from the URL's scheme, host and path,
     * inside the folder the engine preloads from.
     */
    private File preloaded(MainActivity activity, String name) {
        return new File(activity.getCacheDir(), "upd/http/cdn.example/ft7477/1.0/" + name);
    }

    private static EgretNativeAndroid engine() {
        return EgretNativeAndroid.current;
    }

    /**
     * Waits for the page to be set and then for the engine's root layout to hold two children, the
     * second being the loading tip.
     */
    private MainActivity startGame() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> engine().indexUrl != null);
        waitFor(() -> engine().getRootFrameLayout().getChildCount() == 2);
        return activity;
    }

    private String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.updlable)).getText().toString();
    }

    @Test
    public void showsUpdateScreenAndStartsUpdateOnInit() throws Exception {
        // Right after setup the screen shows a clipped progress image, a hidden retry button and
        // the update_tips label; the test then waits for the update to reach the engine.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView bar = activity.findViewById(R.id.imageViewBar);
        assertTrue(bar.getDrawable() instanceof ClipDrawable);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.upd_btn).getVisibility());
        assertEquals(activity.getString(R.string.update_tips), label(activity));
        waitFor(() -> engine().indexUrl != null);
    }

    @Test
    public void downloadsWhatChangedThenStartsTheGame() throws Exception {
        // An entry that would land outside the preload folder is skipped, and the update goes on.
        Files.write(cdnFile("manifest.json").toPath(),
                "{\"initial\":[\"js/egret.min.js\"],\"game\":[\"js/main.min.js\",\"js/battle.min.js\",\"../../escape.js\"]}".getBytes());
        // The escaping entry's target exists on the CDN, so its absence afterwards comes from a
        // path check and not from a missing file.
        Files.write(new File(cdn, "ft7477/escape.js").toPath(), "x".getBytes());
        MainActivity activity = startGame();

        // battle.min.js, listed under game, is fetched with its new content.
        assertEquals("window.battle = { version: 2 };\n", new String(Files.readAllBytes(preloaded(activity, "js/battle.min.js").toPath())));
        assertTrue(preloaded(activity, "resource/assets/ui.json").isFile());
        assertTrue(preloaded(activity, "resource/assets/shop.json").isFile());
        // config.json and main.min.js are not fetched, while version.json is copied unchanged and
        // manifest.json is kept.
        assertFalse(preloaded(activity, "resource/data/config.json").exists());
        assertFalse(preloaded(activity, "js/main.min.js").exists());
        assertFalse(new File(activity.getCacheDir(), "upd/http/cdn.example/ft7477/escape.js").exists());
        assertEquals(new String(Files.readAllBytes(cdnFile("resource/version.json").toPath())),
                new String(Files.readAllBytes(preloaded(activity, "resource/version.json").toPath())));
        assertTrue(preloaded(activity, "manifest.json").isFile());
    }

    @Test
    public void nothingNewGoesStraightToTheGame() throws Exception {
        MainActivity first = startGame();
        // A second start compares with the preloaded copies that the first one left.
        assertTrue(preloaded(first, "js/battle.min.js").delete());
        startGame();
        assertFalse(preloaded(first, "js/battle.min.js").exists());
    }

    @Test
    public void thirdFailureShowsRetryAndRetryResumes() throws Exception {
        byte[] shop = Files.readAllBytes(cdnFile("resource/assets/shop.json").toPath());
        // Without shop.json its download keeps failing, so the retry button appears with the
        // failure label and the engine gets no page.
        assertTrue(cdnFile("resource/assets/shop.json").delete());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button retry = activity.findViewById(R.id.upd_btn);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.update_fail_tips), label(activity));
        assertNull(engine().indexUrl);

        Files.write(cdnFile("resource/assets/shop.json").toPath(), shop);
        // Once the file is back, a click hides the button and the update carries on to the game,
        // now with shop.json preloaded.
        retry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, retry.getVisibility());
        waitFor(() -> engine().indexUrl != null);
        assertTrue(preloaded(activity, "resource/assets/shop.json").isFile());
    }

    @Test
    public void failedManifestIsFetchedAgainOnRetry() throws Exception {
        byte[] manifest = Files.readAllBytes(cdnFile("manifest.json").toPath());
        // With the manifest missing, the update fails before fetching any file; battle.min.js
        // arrives only if the retry requests the manifest again.
        assertTrue(cdnFile("manifest.json").delete());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button retry = activity.findViewById(R.id.upd_btn);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        Files.write(cdnFile("manifest.json").toPath(), manifest);
        retry.performClick();
        waitFor(() -> engine().indexUrl != null);
        assertTrue(preloaded(activity, "js/battle.min.js").isFile());
    }

    @Test
    public void entersTheGameWithTheEngineAndSplash() throws Exception {
        MainActivity activity = startGame();
        EgretNativeAndroid engine = engine();
        // The page is the CDN index with a ?v= query appended, and the engine preloads from
        // cache/upd/.
        assertTrue(engine.indexUrl.startsWith(Constant.CDN_URL + Constant.INDEX_PAGE + "?v="));
        assertEquals(activity.getCacheDir().getAbsolutePath() + "/upd/", engine.config.preloadPath);
        // Every function the game calls into the app must be registered on the engine.
        assertTrue(engine.interfaces.keySet().containsAll(java.util.Arrays.asList("setAlarmNotif", "delAlarmNotif",
                "delAllAlarmNotif", "uploadUserInfo", "doSdkLogin", "pay", "doLogout")));
        assertNotNull(engine.getRootFrameLayout().getParent());
        // upd_btn can no longer be found, which shows that the engine's layout replaced the update
        // screen.
        assertNull(activity.findViewById(R.id.upd_btn));
        TextView tip = (TextView) engine.getRootFrameLayout().getChildAt(1);
        assertEquals(activity.getString(R.string.load_tips), tip.getText().toString());
    }

    @Test
    public void deviceWithoutGlEs2GetsAToast() throws Exception {
        // At version 1.0 the activity shows a toast, keeps the update screen and never gives the
        // engine a page.
        setGlEs(0x10000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(engine().indexUrl);
        assertNotNull(activity.findViewById(R.id.upd_btn));
    }

    @Test
    public void gameLogsInPaysUploadsAndLogsOut() throws Exception {
        startGame();
        EgretNativeAndroid engine = engine();
        // Login removes both children from the root layout and answers the game with sdkLoginRes
        // carrying a guest uid.
        engine.interfaces.get("doSdkLogin").callback("");
        assertEquals(0, engine.getRootFrameLayout().getChildCount());
        String login = engine.calls.get(engine.calls.size() - 1);
        assertTrue(login, login.matches("sdkLoginRes:\\{.*\"uid\":\"guest_.*"));

        SDKEntry sdk = SDKEntry.getInstance(null);
        // The pay string is split on pipes; the SDK records the logged-in uname guest, product_id
        // from the 13th field and extra from the 14th, and by default the payment fails.
        engine.interfaces.get("pay").callback("r1|Hero|30|2|Guild|s1|Server 1|g1|6|Gems|o1|60 gems|p1|extra");
        assertEquals("payResult:fail", engine.calls.get(engine.calls.size() - 1));
        assertEquals("guest", sdk.lastPay.get("uname"));
        assertEquals("p1", sdk.lastPay.get("product_id"));
        assertEquals("extra", sdk.lastPay.get("extra"));
        // setPaidForTest is static, so it is reset in finally so that later payments fail again.
        SDKEntry.setPaidForTest(true);
        try {
            engine.interfaces.get("pay").callback("r1|Hero|30|2|Guild|s1|Server 1|g1|6|Gems|o1|60 gems|p1|extra");
            assertEquals("payResult:success", engine.calls.get(engine.calls.size() - 1));
        } finally {
            SDKEntry.setPaidForTest(false);
        }
        // An empty last field still yields extra as an empty string instead of a missing key.
        engine.interfaces.get("pay").callback("r1|Hero|30|2|Guild|s1|Server 1|g1|6|Gems|o1|60 gems|p1|");
        assertEquals("", sdk.lastPay.get("extra"));

        // The first field is the role type, and the other 16 become 16 entries, including day with
        // an empty value.
        engine.interfaces.get("uploadUserInfo").callback("2|r1|Hero|s1|Server 1|30|2|100|Guild|1700000000|p1|Gems|g1|o1|60 gems|6|");
        assertEquals(2, sdk.lastRoleType);
        assertEquals(16, sdk.lastRoleData.size());
        assertEquals("", sdk.lastRoleData.get("day"));
        // A short message maps only the fields it has, here role_id.
        engine.interfaces.get("uploadUserInfo").callback("100|r9");
        assertEquals(100, sdk.lastRoleType);
        assertEquals(java.util.Collections.singletonMap("role_id", "r9"), sdk.lastRoleData);

        engine.interfaces.get("doLogout").callback("");
        // doLogout answers the game with switchAcc: and nothing after the colon.
        assertEquals("switchAcc:", engine.calls.get(engine.calls.size() - 1));
    }

    @Test
    public void gameSetsAndCancelsLocalNotifications() throws Exception {
        MainActivity activity = startGame();
        EgretNativeAndroid engine = engine();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // An entry without afterSeconds schedules no alarm.
        engine.interfaces.get("setAlarmNotif").callback("{id:7}");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        long before = System.currentTimeMillis();
        engine.interfaces.get("setAlarmNotif").callback("{id:7,afterSeconds:60,title:\"Built\",content:\"Collect\"}");
        engine.interfaces.get("setAlarmNotif").callback("{id:8,afterSeconds:90,title:\"Trained\",content:\"Go\"}");
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // afterSeconds is counted from now, so the 60-second alarm fires at least 60000 ms after
        // before.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime >= before + 60000);
        // Title and content are stored joined by a comma under message_ plus the ID in the
        // LocalNotification preferences.
        assertEquals("Built,Collect", activity.getSharedPreferences("LocalNotification", 0).getString("message_7", null));

        // delAlarmNotif cancels one alarm and removes its stored message; delAllAlarmNotif then
        // cancels the rest.
        engine.interfaces.get("delAlarmNotif").callback("{id:7}");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertFalse(activity.getSharedPreferences("LocalNotification", 0).contains("message_7"));
        engine.interfaces.get("delAllAlarmNotif").callback("");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void backKeyExitsAndLifecycleReachesTheEngine() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> engine().indexUrl != null);
        // Pausing and resuming the activity are passed on to the engine's paused flag.
        controller.pause();
        assertTrue(engine().paused);
        controller.resume();
        assertFalse(engine().paused);
        MainActivity activity = controller.get();
        // Back returns true, meaning handled, and finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }
}
