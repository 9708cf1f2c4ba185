/*
 * Stand-in for the Egret runtime's player interface (the engine is not rebuilt here): only the
 * callback type that the app registers with EgretNativeAndroid.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
