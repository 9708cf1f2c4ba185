/*
 * Fetches gift bags from the server through the inherited request helper. The list call sends
 * member_uid and game_id to /gift/list, and the single-bag call adds token and gift_id and goes to
 * /gift/get. Each reply's data field is turned into GiftbagInfo objects by parse and handed to the
 * callback with the fixed label "Remote Data". Error codes and messages pass through unchanged.
 * One instance is kept and shared, and saving or clearing has no effect.
 */
package com.lanrenia.sdk.source;

import android.content.Context;

import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.repository.GiftbagSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程礼包
 */
public class StorageContextSource extends PlatformSource implements GiftbagSource {

    /**
     * Built by the first getInstance call; the context passed on any later call is ignored.
     */
    private static StorageContextSource instance;

    private StorageContextSource(Context context) {
        super(context);
    }

    public static StorageContextSource getInstance(Context context) {
        if (instance == null) {
            instance = new StorageContextSource(context);
        }
        return instance;
    }

    /**
     * id and has_get are required, and getString or getInt throws JSONException when either is
     * absent; card_code is optional and becomes an empty string when missing.
     */
    private static GiftbagInfo parse(JSONObject item) throws JSONException {
        GiftbagInfo giftbag = new GiftbagInfo();
        giftbag.setId(item.getString("id"));
        giftbag.setHasGet(item.getInt("has_get"));
        giftbag.setCardCode(item.optString("card_code"));
        return giftbag;
    }

    @Override
    public void loadGiftbags(String memberId, String gameId, final GiftbagListCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("member_uid", memberId);
        params.put("game_id", gameId);
        request(false, "/gift/list", params, new Reply() {
            @Override
            public void onData(String message, JSONObject answer) throws JSONException {
                JSONArray data = answer.getJSONArray("data");
                List<GiftbagInfo> giftbags = new ArrayList<>();
                // A single malformed item throws out of onData, so no partial list ever reaches
                // the callback.
                for (int i = 0; i < data.length(); i++) {
                    giftbags.add(parse(data.getJSONObject(i)));
                }
                callback.onSuccess("Remote Data", giftbags);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @Override
    public void loadGiftbag(String memberId, String memberToken, String giftbagId, String gameId,
                            final GiftbagCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("member_uid", memberId);
        params.put("token", memberToken);
        params.put("gift_id", giftbagId);
        params.put("game_id", gameId);
        request(true, "/gift/get", params, new Reply() {
            @Override
            public void onData(String message, JSONObject answer) throws JSONException {
                callback.onSuccess("Remote Data", parse(answer.getJSONObject("data")));
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * The server keeps the gift bags; nothing is saved or cleared there.
     */
    @Override
    public void saveGiftbag(GiftbagInfo giftbag) {
    }

    /**
     * Empty like saveGiftbag, so there is no local copy to clear.
     */
    @Override
    public void clear() {
    }
}
