/*
 * Stand-in for the Egret native runtime (the engine is not rebuilt here). It renders nothing: its
 * root view is an empty FrameLayout, initialize() only takes the index page, and it keeps the
 * interfaces that the app registers and the calls that the app makes to the game, where a test or
 * the launcher can act as the game.
 */
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer.INativeInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EgretNativeAndroid {

    /** The engine that the app made last. */
    public static volatile EgretNativeAndroid current;

    public final Config config = new Config();
    /** The interfaces that the game can call, by name. */
    public final Map<String, INativeInterface> interfaces = new ConcurrentHashMap<>();
    /** Each call that the app made to the game, as "name:message". */
    public final List<String> calls = new ArrayList<>();
    /** The page handed to initialize, null before. */
    public volatile String indexUrl;
    public volatile boolean paused;

    private final Context context;
    private FrameLayout rootFrameLayout;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    /** True when the device reports OpenGL ES 2.0 or later. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        indexUrl = url;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootFrameLayout == null) {
            rootFrameLayout = new FrameLayout(context);
        }
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        synchronized (calls) {
            calls.add(name + ":" + message);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
