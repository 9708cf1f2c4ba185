/*
 * GiftbagSource without local storage: both load methods report error code -1 through their
 * callback before returning, and clear and saveGiftbag do nothing. So every load from this source
 * fails, and nothing saved to it is kept.
 */
package com.lanrenia.sdk.local;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;

import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.repository.GiftbagSource;

/**
 * 礼包数据源
 */
public class LocalGiftbagSource implements GiftbagSource {

    private static LocalGiftbagSource instance;

    /**
     * The context is only checked for null; nothing from it is stored.
     */
    private LocalGiftbagSource(Context context) {
        checkNotNull(context);
    }

    public static LocalGiftbagSource getInstance(Context context) {
        if (instance == null) {
            instance = new LocalGiftbagSource(context);
        }
        return instance;
    }

    @Override
    public void loadGiftbags(String userId, String sign,
                             GiftbagListCallback callback) {
        // The callback gets the same -1 code and message whatever user, sign or callback arguments
        // are given.
        callback.onError(-1, "No Local Data");
    }

    @Override
    public void loadGiftbag(String userId, String sign, String bundleId,
                            String token, GiftbagCallback callback) {
        callback.onError(-1, "No Local Data");
    }

    @Override
    public void clear() {

    }

    @Override
    public void saveGiftbag(GiftbagInfo data) {

    }
}
