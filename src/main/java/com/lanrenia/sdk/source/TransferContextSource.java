/*
 * Requests one ad from /sdk/ad and returns it as an AdInfo holding the image and link from the
 * reply's data object, labelled "Remote Data"; server errors reach the callback unchanged. The
 * single instance is created on the first getInstance call and keeps that call's context.
 */
package com.lanrenia.sdk.source;

import android.content.Context;

import com.lanrenia.sdk.data.model.AdInfo;
import com.lanrenia.sdk.repository.AdSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程广告
 */
public class TransferContextSource extends PlatformSource implements AdSource {

    private static TransferContextSource instance;

    private TransferContextSource(Context context) {
        super(context);
    }

    public static TransferContextSource getInstance(Context context) {
        if (instance == null) {
            instance = new TransferContextSource(context);
        }
        return instance;
    }

    @Override
    public void loadAd(int api, int adType, final AdCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The parameter map holds strings only, so both ints go as decimal text; for example api 2
        // and adType 1 become "2" and "1".
        params.put("api", String.valueOf(api));
        params.put("type", String.valueOf(adType));
        request(false, "/sdk/ad", params, new Reply() {
            @Override
            public void onData(String message, JSONObject answer) throws JSONException {
                JSONObject data = answer.getJSONObject("data");
                AdInfo ad = new AdInfo();
                ad.setImage(data.getString("image"));
                ad.setLink(data.getString("link"));
                callback.onSuccess("Remote Data", ad);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }
}
