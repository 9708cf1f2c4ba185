/*
 * Base class for remote sources that call the platform service. It reads the app id and key once,
 * then signs and sends each request and turns the answer into a Reply. request adds appid, a
 * millisecond timestamp and a sign to the caller's map, sends it through the shared HttpClient,
 * parses the body as JSON and routes it by ret. Transport failures, non-zero ret values and JSON
 * faults all end in Reply.onError.
 */
package com.lanrenia.sdk.source;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.content.res.Resources;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.utils.RequestUtils;

import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台服务的远程数据源：请求带 appid、ts、sign，应答为 {ret, msg, data}，ret 为 0 表示成功。
 */
abstract class PlatformSource {

    static final String HOST = "http://service.example";

    final Context context;
    final Resources resources;
    /**
     * Read once from manifest meta-data when the source is built; an absent entry gives an empty
     * string.
     */
    private final String appId;
    private final String appKey;

    /**
     * Each call supplies its own Reply; onData receives the whole answer, so it reads the data key
     * itself.
     */
    interface Reply {
        /** The whole answer of a ret 0; a JSONException counts as a parse error. */
        void onData(String message, JSONObject answer) throws JSONException;

        void onError(int code, String message);
    }

    PlatformSource(Context context) {
        this.context = checkNotNull(context);
        resources = context.getResources();
        appId = AcehandSDK.getInstance().getAppId(context);
        appKey = AcehandSDK.getInstance().getAppKey(context);
    }

    void request(boolean post, String path, Map<String, String> params, final Reply reply) {
        // appid, ts and sign are added to the caller's map in place, so a fixed-size or read-only
        // map would fail here.
        params.put("appid", appId);
        params.put("ts", "" + System.currentTimeMillis());
        // The sign is computed last, over a map that already holds appid and ts, using the app
        // key; the key itself is never put in the map.
        params.put("sign", RequestUtils.sign(params, appKey));

        HttpClient.HttpCallback callback = new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jo = new JSONObject(response.toString());
                    // getInt throws when ret is missing or not numeric, which lands in the
                    // parse-error branch below.
                    int ret = jo.getInt("ret");
                    if (ret == 0) {
                        // msg is optional; optString gives an empty string when it is absent.
                        reply.onData(jo.optString("msg"), jo);
                    } else {
                        reply.onError(ret, jo.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Catches a malformed body and any JSONException thrown inside onData; both
                    // are reported as code -1 with the localized parse-error text.
                    reply.onError(-1, resources.getString(R.string.acehand_json_parse_error));
                }
            }

            @Override
            public void onError(Exception e) {
                // Transport failures also use code -1; the text comes from toErrorMessage.
                reply.onError(-1, toErrorMessage(e));
            }
        };
        // Both methods pass caching off; the parameters go in the body for POST and in the query
        // string for GET.
        if (post) {
            HttpClient.getInstance().post(HOST + path, params, callback, false);
        } else {
            HttpClient.getInstance().get(HOST + path, params, callback, false);
        }
    }

    /**
     * Maps an error type to localized text, checked in this order with the first match winning.
     * Any other type, such as a bare VolleyError, falls back to e.getMessage(), which can be null.
     */
    private String toErrorMessage(Exception e) {
        if (e instanceof ParseError) {
            return resources.getString(R.string.acehand_miss_parameter);
        } else if (e instanceof TimeoutError) {
            return resources.getString(R.string.acehand_time_out);
        } else if (e instanceof NetworkError) {
            return resources.getString(R.string.acehand_network_exception);
        } else if (e instanceof ServerError) {
            return resources.getString(R.string.acehand_server_exception);
        } else if (e instanceof UnknownHostException) {
            return resources.getString(R.string.acehand_unknownhost_exception);
        }
        return e.getMessage();
    }
}
