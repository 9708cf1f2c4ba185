/*
 * Loads the SDK help text from /sdk/help with an empty parameter map and gives it to the callback
 * as a HelpInfo built from data.content in the reply, labelled "Remote Data". Errors are passed on
 * as received; one shared instance is created on first use, and save and clear do nothing.
 */
package com.lanrenia.sdk.source;

import android.content.Context;

import com.lanrenia.sdk.data.model.HelpInfo;
import com.lanrenia.sdk.repository.HelpSource;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程使用帮助
 */
public class SyncContextSource extends PlatformSource implements HelpSource {

    private static SyncContextSource instance;

    private SyncContextSource(Context context) {
        super(context);
    }

    public static SyncContextSource getInstance(Context context) {
        if (instance == null) {
            instance = new SyncContextSource(context);
        }
        return instance;
    }

    @Override
    public void loadHelp(final HelpCallback callback) {
        request(false, "/sdk/help", new HashMap<String, String>(), new Reply() {
            @Override
            public void onData(String message, JSONObject answer) throws JSONException {
                HelpInfo help = new HelpInfo();
                // Both lookups are required: a missing data object or content string throws
                // JSONException before onSuccess runs.
                help.setContent(answer.getJSONObject("data").getString("content"));
                callback.onSuccess("Remote Data", help);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * The server keeps the help; nothing is saved or cleared there.
     */
    @Override
    public void saveHelp(HelpInfo help) {
    }

    @Override
    public void clear() {
    }
}
