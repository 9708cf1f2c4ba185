/*
 * Loads a user's navigation tabs from the platform service and hands them over as NavigationInfo
 * objects. loadNavigation puts the user id, token and guide flag in a map, and
 * PlatformSource.request signs it and sends it as a GET. When ret is 0 the data array is mapped
 * item by item. Failures of any kind reach the caller's onError through the base class.
 */
package com.lanrenia.sdk.source;

import android.content.Context;

import com.lanrenia.sdk.data.model.NavigationInfo;
import com.lanrenia.sdk.repository.NavigationSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程导航选项卡
 */
public class ConfigContextSource extends PlatformSource implements NavigationSource {

    private static ConfigContextSource instance;

    private ConfigContextSource(Context context) {
        super(context);
    }

    public static ConfigContextSource getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigContextSource(context);
        }
        return instance;
    }

    @Override
    public void loadNavigation(String userId, String token, String useGuide, final NavigationCallback callback) {
        // The map must be mutable, because request adds appid, ts and sign to it.
        Map<String, String> params = new HashMap<>();
        params.put("member_uid", userId);
        params.put("token", token);
        params.put("use_guide", useGuide);
        // false selects GET, so the signed parameters travel in the query string.
        request(false, "/sdk/navigation", params, new Reply() {
            @Override
            public void onData(String message, JSONObject answer) throws JSONException {
                // getJSONArray and each getString throw on a missing key, so PlatformSource
                // reports a parse error with code -1 and no partial list is delivered.
                JSONArray data = answer.getJSONArray("data");
                List<NavigationInfo> tabs = new ArrayList<>();
                // Tabs keep the order of the server array; an empty array gives an empty list and
                // still counts as success.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    NavigationInfo tab = new NavigationInfo();
                    tab.setTitle(item.getString("title"));
                    tab.setUrl(item.getString("url"));
                    tab.setIconResN(item.getString("icon_n"));
                    tab.setIconResP(item.getString("icon_p"));
                    tabs.add(tab);
                }
                // The server's msg is not passed on; callers get fixed text here.
                callback.onSuccess("Remote Data", tabs);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * The server keeps the tabs; nothing is sent back to it.
     */
    @Override
    public void saveNavigation(List<NavigationInfo> navigations) {
    }
}
