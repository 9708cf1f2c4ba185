/*
 * HelpSource without local data: loadHelp reports error -1 at once, while clear and saveHelp do
 * nothing.
 */
package com.lanrenia.sdk.local;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;

import com.lanrenia.sdk.data.model.HelpInfo;
import com.lanrenia.sdk.repository.HelpSource;

/**
 * 使用帮助记录
 */
public class LocalHelpSource implements HelpSource {

    private static LocalHelpSource instance;

    /**
     * The context is only checked for null and then dropped.
     */
    private LocalHelpSource(Context context) {
        checkNotNull(context);
    }

    public static LocalHelpSource getInstance(Context context) {
        if (instance == null) {
            instance = new LocalHelpSource(context);
        }
        return instance;
    }

    @Override
    public void loadHelp(HelpCallback callback) {
        callback.onError(-1, "No Local Data");
    }

    @Override
    public void clear() {

    }

    @Override
    public void saveHelp(HelpInfo data) {

    }
}
