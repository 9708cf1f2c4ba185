/*
 * Fetches the login and pay switches from the platform service and returns them as one StatusInfo.
 * loadStatus sends a signed GET with no parameters of its own, then maps the data object field by
 * field. A failure from the network, a non-zero ret or a missing key reaches the caller's onError.
 */
package com.lanrenia.sdk.source;

import android.content.Context;

import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.repository.StatusSource;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程状态数据源
 */
public class NetworkContextSource extends PlatformSource implements StatusSource {

    private static NetworkContextSource instance;

    private NetworkContextSource(Context context) {
        super(context);
    }

    public static NetworkContextSource getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkContextSource(context);
        }
        return instance;
    }

    @Override
    public void loadStatus(final StatusCallback callback) {
        // Holds only the appid, ts and sign that request adds, which is why it must be a mutable
        // map.
        request(false, "/sdk/status", new HashMap<String, String>(), new Reply() {
            @Override
            public void onData(String message, JSONObject answer) throws JSONException {
                // getJSONObject and getInt throw on a missing key or a non-numeric value, so an
                // answer lacking any one switch fails the whole load with code -1 and the
                // parse-error text.
                JSONObject data = answer.getJSONObject("data");
                StatusInfo status = new StatusInfo();
                status.setDefaultStatus(data.getInt("default_status"));
                status.setUnameStatus(data.getInt("uname_status"));
                status.setPhoneStatus(data.getInt("phone_status"));
                status.setTrialStatus(data.getInt("trial_status"));
                status.setOauthStatus(data.getInt("oauth_status"));
                status.setAndroidPayStatus(data.getInt("pay_status"));
                status.setPayMethod(data.getString("pay_method"));
                // The message passed on is fixed text, not the server's msg.
                callback.onSuccess("Remote Data", status);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * The server sets the statuses; nothing is sent back to it.
     */
    @Override
    public void saveStatus(StatusInfo status) {
    }
}
