/*
 * Sends signed GET requests that send an email verification code and that submit it, then turns
 * the JSON reply into an EmptyInfo or an error for the caller. Each request stores its callback in
 * pendingCallback and shares one response listener, so a reply is delivered to whichever callback
 * was set last. The app id, app key and device id are read once, when the singleton is built from
 * the first Context.
 */
package com.lanrenia.sdk.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.content.res.Resources;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.storage.PreferencesStore;
import com.lanrenia.sdk.utils.RequestUtils;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.util.DeviceUtils;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRepository implements ActionSource {

  private static EmailRepository instance;

  private PreferencesStore prefs;
  private Resources resources;

  private ActionCallback pendingCallback;

  private final String appId;
  private final String appKey;
  private final String deviceId;

  private EmailRepository(Context context) {
    checkNotNull(context);
    prefs = new PreferencesStore(context, "SDK_PREFS_ACEHAND");
    resources = context.getResources();

    appId = AcehandSDK.getInstance().getAppId(context);
    appKey = AcehandSDK.getInstance().getAppKey(context);
    deviceId = DeviceUtils.getDeviceId();
  }

  /**
   * The Context is used only when no instance exists. Later calls reuse the first instance's
   * resources and ids.
   */
  public static EmailRepository getInstance(Context context) {
    if (instance == null) {
      instance = new EmailRepository(context);
    }
    return instance;
  }

  public static void resetInstance() {
    instance = null;
  }

  public void sendEmailCode(String memberUid, String email, final String verificationCode, ActionCallback callback) {
    checkNotNull(callback);
    Map<String, String> params = new HashMap<>();
    params.put("appid", appId);
    params.put("username", memberUid);
    params.put("email", email);
    // The verification value goes under the key "for" and the device id under "l"; ts holds the
    // current time in milliseconds.
    params.put("for", "" + verificationCode);
    params.put("l", deviceId);
    final String ts = "" + System.currentTimeMillis();
    params.put("ts", ts);

    // The signature is computed over the map as it stands here, so it covers every parameter above
    // but not sign itself.
    final String signature = RequestUtils.sign(params, appKey);
    params.put("sign", signature);

    pendingCallback = callback;
    HttpClient.getInstance().get("http://service.example/member/sendEmail", params, responseListener, false);
  }

  public void submitEmailCode(String memberUid, String email, String verificationCode, ActionCallback callback) {
    checkNotNull(callback);
    Map<String, String> params = new HashMap<>();
    params.put("appid", appId);
    params.put("username", memberUid);
    params.put("code", email);
    params.put("for", verificationCode);
    params.put("l", deviceId);
    final String ts = "" + System.currentTimeMillis();
    params.put("ts", ts);

    final String signature = RequestUtils.sign(params, appKey);
    params.put("sign", signature);

    pendingCallback = callback;
    HttpClient.getInstance().get("http://service.example/member/resetEmail", params, responseListener, false);
  }

  /**
   * email监听返回
   */
  private HttpClient.HttpCallback responseListener = new HttpClient.HttpCallback() {

    // These fields live on the single shared listener and keep their values between replies, so
    // each handler resets them before use.
    int resultCode = -1;
    String resultMessage = "";

    @Override
    public void onSuccess(Object response) {
      // Preset so that a body that fails to parse is reported as code -1 with the localized JSON
      // parse error text.
      resultCode = -1;
      resultMessage = resources.getString(R.string.acehand_json_parse_error);
      EmptyInfo emailInfo = new EmptyInfo();
      try {
        String str = response.toString();

        JSONObject jo = new JSONObject(str);
        resultCode = jo.getInt("ret");
        resultMessage = jo.getString("msg");
        JSONObject jd = jo.getJSONObject("data");
        // The address returned under data.default becomes the EmptyInfo's info value.
        String resultEmail = jd.getString("default");
        emailInfo.setInfo(resultEmail);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // Only ret 0 counts as success. Any other code, including the preset -1, goes to onError
      // with the server message or the parse-error text.
      if (resultCode == 0) {
        pendingCallback.onSuccess(resultMessage, emailInfo);
      } else {
        // 错误码返回
        pendingCallback.onError(resultCode, resultMessage);
      }
    }

    @Override
    public void onError(Exception e) {
      e.printStackTrace();
      resultCode = -1;

      // Volley error types are mapped to localized messages in this order. Anything else falls
      // back to the exception's own message, which may be null.
      if (e instanceof ParseError) {
        resultMessage = resources.getString(R.string.acehand_miss_parameter);
      } else if (e instanceof TimeoutError) {
        resultMessage = resources.getString(R.string.acehand_time_out);
      } else if (e instanceof NetworkError) {
        resultMessage = resources.getString(R.string.acehand_network_exception);
      } else if (e instanceof ServerError)  {
        resultMessage = resources.getString(R.string.acehand_server_exception);
      } else if (e instanceof UnknownHostException) {
        resultMessage = resources.getString(R.string.acehand_unknownhost_exception);
      } else {
        resultMessage = e.getMessage();
      }

      pendingCallback.onError(resultCode, resultMessage);
    }
  };

}
