/*
 * Local AdSource that answers every loadAd call at once with success and a newly constructed
 * AdInfo that has no fields set, ignoring adType and adSlot.
 */
package com.lanrenia.sdk.local;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;

import com.lanrenia.sdk.storage.PreferencesStore;
import com.lanrenia.sdk.data.model.AdInfo;
import com.lanrenia.sdk.repository.AdSource;

/**
 * 广告数据源
 */
public class LocalAdSource implements AdSource {

    /**
     * Single lazily created instance; later getInstance calls return it whatever Context they
     * pass.
     */
    private static LocalAdSource instance;

    /**
     * Opened on construction; loadAd does not read from it.
     */
    private PreferencesStore prefs;

    private LocalAdSource(Context context) {
        checkNotNull(context);
        prefs = new PreferencesStore(context, "SDK_PREFS_ACEHAND");
    }

    public static LocalAdSource getInstance(Context context) {
        if (instance == null) {
            instance = new LocalAdSource(context);
        }
        return instance;
    }

    @Override
    public void loadAd(int adType, int adSlot, AdCallback callback) {
        AdInfo data = new AdInfo();
        callback.onSuccess("Local Data", data);
    }
}
