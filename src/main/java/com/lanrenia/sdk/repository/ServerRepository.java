/*
 * Builds signed requests to the backend for an upgrade check, order creation and payment
 * notification, and parses each JSON reply of ret, msg and data into a model passed to an
 * ApiCallback. Every request gets its own anonymous HttpClient.HttpCallback, whose resultCode
 * starts at -1 and whose message starts as the localized JSON parse error. As a result, a reply
 * that cannot be parsed reaches onError with exactly those values. Transport failures are turned
 * into localized text by toErrorMessage. The app id, app key and device id are read once, when the
 * singleton is first built.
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
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.OrderInfoFromSP;
import com.lanrenia.sdk.data.model.UpgradeInfo;
import com.lanrenia.sdk.codec.ParamEncoder;
import com.lanrenia.sdk.http.HttpClient;
import com.lanrenia.sdk.util.DeviceUtils;
import com.lanrenia.sdk.util.Logger;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRepository implements ServerApi {

  private static ServerRepository instance;


  private PreferencesStore prefs;

  private Resources resources;

  private final String appId;
  private final String appKey;
  private final String deviceId;


  private boolean termsFlag = false;

  private ServerRepository(Context context) {
    checkNotNull(context);
    prefs = new PreferencesStore(context, "SDK_PREFS_ACEHAND");
    resources = context.getResources();

    appId = AcehandSDK.getInstance().getAppId(context);
    appKey = AcehandSDK.getInstance().getAppKey(context);
    deviceId = DeviceUtils.getDeviceId();
  }

  /**
   * The Context matters only on the first call; later calls return the instance built from it
   * until resetInstance.
   */
  public static ServerRepository getInstance(Context context) {
    if (instance == null) {
      instance = new ServerRepository(context);
    }
    return instance;
  }

  public static void resetInstance() {
    instance = null;
  }

  public void setTermsFlag() {
    this.termsFlag = true;
  }

  /**
   * Checks the Volley error types first and UnknownHostException last. Anything else yields the
   * exception's own message, which may be null.
   */
  private String toErrorMessage(Exception e) {
    if (e instanceof ParseError) {
      return resources.getString(R.string.acehand_miss_parameter);
    } else if (e instanceof TimeoutError) {
      return resources.getString(R.string.acehand_time_out);
    } else if (e instanceof NetworkError) {
      return resources.getString(R.string.acehand_network_exception);
    } else if (e instanceof ServerError)  {
      return resources.getString(R.string.acehand_server_exception);
    } else if (e instanceof UnknownHostException) {
      return resources.getString(R.string.acehand_unknownhost_exception);
    } else {
      return e.getMessage();
    }
  }

  public void checkUpgrade(int versionCode, String channel, final ApiCallback<UpgradeInfo> callback) {
    checkNotNull(callback);

    Map<String, String> params = new HashMap<String, String>();
    params.put("appid", appId);
    long currentTime = System.currentTimeMillis();
    params.put("ts", "" + currentTime);
    // The signature is taken before versionCode and channel are added, so it covers only appid and
    // ts.
    String sign = RequestUtils.sign(params, appKey);
    params.put("sign", sign);
    params.put("versionCode", String.valueOf(versionCode));
    params.put("channel", channel);

    HttpClient.getInstance().get("http://service.example/sdk/updateVersion", params, new HttpClient.HttpCallback() {

      int resultCode = -1;
      String resultMessage = resources.getString(R.string.acehand_json_parse_error);

      @Override
      public void onSuccess(Object response) {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        try {
          String str = response.toString();
          JSONObject jo = new JSONObject(str);
          // ret and msg are read before data, so a reply without a data object still keeps its
          // real code and message even though parsing stops at that point.
          resultCode = jo.getInt("ret");
          resultMessage = jo.getString("msg");
          JSONObject upInfo = jo.getJSONObject("data");
          // 版本获取成功
          if (resultCode == 0) {
              upgradeInfo.setAppId(upInfo.getString("appid"));
              upgradeInfo.setAppName(upInfo.getString("appname"));
              upgradeInfo.setPackageName(upInfo.getString("pack"));
              upgradeInfo.setChannel(upInfo.getString("e_name"));
              upgradeInfo.setChannelName(upInfo.getString("channel"));
              upgradeInfo.setDownloadUrl(upInfo.getString("download_path"));
              upgradeInfo.setCompanyName(upInfo.getString("company_name"));
              upgradeInfo.setFileSize(upInfo.getString("file_size"));
              upgradeInfo.setForceUpgrade(upInfo.getInt("force_update"));
              upgradeInfo.setStatus(upInfo.getInt("status"));
              upgradeInfo.setUpdateTime(upInfo.getString("update_time"));
              upgradeInfo.setUpgradeContent(upInfo.getString("update_content"));
              upgradeInfo.setVersionCode(upInfo.getInt("version"));
              upgradeInfo.setVersionName(upInfo.getString("version_name"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        if (resultCode == 0) {
          callback.onSuccess(resultMessage, upgradeInfo);
        } else if (resultCode == 26) {
          Logger.info(resultCode + "," + resultMessage);
          callback.onError(resultCode, "");
        } else if (resultCode == 35) {
          Logger.warn(resultCode + "," + resultMessage);
          callback.onError(resultCode, "");
        } else {
          Logger.error(resultCode + "," + resultMessage + ", " + response.toString());
          callback.onError(resultCode, resultMessage);
        }
      }

      @Override
      public void onError(Exception e) {
        e.printStackTrace();
        // Each request has its own callback object, so the code reported here is the initial -1
        // unless onSuccess already changed it.
        callback.onError(resultCode, toErrorMessage(e));
      }
    }, false);
  }

  public void createOrder(Context context, String memberId, OrderInfo requestOrder, GameRoleInfo roleInfo, final ApiCallback<OrderInfoFromSP> callback) {
    checkNotNull(callback);

    Map<String, String> params = new HashMap<String, String>();
    params.put("member_uid", memberId);
    params.put("app_id", appId);
    // roleInfo and requestOrder are read without checks, so both must be non-null. The product
    // name and extra data are run through ParamEncoder before sending.
    params.put("server_id", roleInfo.getServerID());
    params.put("product_id", requestOrder.getProductID());
    params.put("goods_name", ParamEncoder.encode(requestOrder.getProductName()));
    params.put("pay_amount", "" + requestOrder.getAmount());
    params.put("currency_code", requestOrder.getCurrencyCode());
    params.put("out_orderid", requestOrder.getOrderIDFromCP());
    params.put("pay_way_num", String.valueOf(0));
    params.put("pay_type", "googlewallet");
    params.put("param", ParamEncoder.encode(requestOrder.getExtraData()));
    params.put("cp_role_id", roleInfo.getGameRoleID());

    long currentTime = System.currentTimeMillis();
    // The timestamp goes under the key time here, not ts as in checkUpgrade.
    params.put("time", "" + currentTime);


    // Only these nine keys are passed to RequestUtils.sign. goods_name, param, cp_role_id and
    // pay_way_num are not among them, and country_code is added after signing.
    final String[] items = new String[]{"member_uid", "pay_amount", "app_id", "server_id", "time", "pay_type", "out_orderid", "product_id", "currency_code"};
    String sign = RequestUtils.sign(params, appKey, items);
    params.put("sign", sign);

    params.put("country_code", RequestUtils.getCountryCode(context));

    HttpClient.getInstance().post("http://service.example/pay/begin_pay", params, new HttpClient.HttpCallback() {

      int resultCode = -1;
      String resultMessage = resources.getString(R.string.acehand_json_parse_error);

      @Override
      public void onSuccess(Object response) {

        OrderInfoFromSP order = new OrderInfoFromSP();
        String str = response.toString();
        try {
          JSONObject jo = new JSONObject(str);
          resultCode = jo.getInt("ret");
          resultMessage = jo.getString("msg");
          JSONObject orderInfo = jo.getJSONObject("data");
          // 商品购买成功
          if (resultCode == 0) {
            // Only the server's order id is taken from the reply; the other order fields stay
            // unset.
            order.setOrderID(orderInfo.getString("order_id"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        // Any non-zero code, including the initial -1 after a parse failure, is logged with the
        // raw reply and sent to onError.
        if (resultCode == 0) {
          callback.onSuccess(resultMessage, order);
        } else {
          Logger.error(resultCode + "," + resultMessage + ", " + response.toString());
          callback.onError(resultCode, resultMessage);
        }
      }

      @Override
      public void onError(Exception e) {
        e.printStackTrace();
        callback.onError(resultCode, toErrorMessage(e));
      }
    }, false);
  }

  public void notifyPayment(String orderID, String purchaseData, String signatureData, String account, final ApiCallback<EmptyInfo> callback) {
    checkNotNull(callback);

    // No appid, timestamp or signature is added. The order id, purchase data, its signature and
    // the account are sent exactly as given.
    Map<String, String> params = new HashMap<String, String>();
    params.put("order_id", orderID);
    params.put("inapp_purchase_data", purchaseData);
    params.put("inapp_data_signature", signatureData);
    params.put("account", account);

    HttpClient.getInstance().get("http://service.example/pay/notify_url_android", params, new HttpClient.HttpCallback() {

      int resultCode = -1;
      String resultMessage = resources.getString(R.string.acehand_json_parse_error);
      int isSandbox = 0;

      @Override
      public void onSuccess(Object response) {
        EmptyInfo productsInfo = new EmptyInfo();
        String str = response.toString();
        try {
          JSONObject jo = new JSONObject(str);
          resultCode = jo.getInt("ret");
          resultMessage = jo.getString("msg");
          // is_sandbox is read last. If it is missing, the exception leaves isSandbox at 0 while
          // ret and msg keep their parsed values.
          isSandbox = jo.getInt("is_sandbox");
        } catch (JSONException e) {
          e.printStackTrace();
        }

        if (resultCode == 0) {
          // The sandbox flag is handed back as text in the EmptyInfo's info; for example, 0
          // becomes "0".
          productsInfo.setInfo(String.valueOf(isSandbox));
          callback.onSuccess(resultMessage, productsInfo);
        } else {
          Logger.error(resultCode + "," + resultMessage + ", " + response.toString());
          callback.onError(resultCode, resultMessage);
        }
      }

      @Override
      public void onError(Exception e) {
        e.printStackTrace();
        callback.onError(resultCode, toErrorMessage(e));
      }
    }, false);
  }

  public boolean consumeTermsFlag() {

    // Defaults to true when the preference has never been written, so only the first call on a
    // fresh store returns true.
    boolean flag = prefs.getBoolean("yxkj_termsService", true);
    // Later calls report false
    prefs.putBoolean("yxkj_termsService", false);

    return flag;
  }

}
