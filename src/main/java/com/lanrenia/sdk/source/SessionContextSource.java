/*
 * Performs account operations against the platform service, each as a signed POST built on
 * PlatformSource.request. Calls that return a user go through requestUser, which parses the
 * answer's data object with SessionInfoProvider.fromJson. Calls that return nothing go through
 * requestAction, which reports success with an empty EmptyInfo. Calls on the signed-in account
 * read its token from the device store through currentToken. This class does not save returned
 * users to the device.
 */
package com.lanrenia.sdk.source;

import android.content.Context;

import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.local.SessionInfoProvider;
import com.lanrenia.sdk.repository.ActionSource.ActionCallback;
import com.lanrenia.sdk.repository.UserDataSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程用户数据源：帐号操作由平台服务完成。The signed-in user's token comes from the users kept
 * on the device.
 */
public class SessionContextSource extends PlatformSource implements UserDataSource {

    private static final String NOT_REMOTE = "Not kept on the server";

    private static SessionContextSource instance;

    private SessionContextSource(Context context) {
        super(context);
    }

    public static SessionContextSource getInstance(Context context) {
        if (instance == null) {
            instance = new SessionContextSource(context);
        }
        return instance;
    }

    /**
     * SessionInfoProvider.loadUser answers synchronously, so the slot is filled before the return.
     * With no stored user, or a corrupt one, the result is an empty string; a stored user without
     * a token gives null.
     */
    private String currentToken() {
        // A one-element array lets the anonymous callback write a value the enclosing method can
        // read, since captured locals must be effectively final.
        final String[] token = {""};
        SessionInfoProvider.getInstance(context).loadUser(new UserCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                token[0] = data.getAccessToken();
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
            }
        });
        return token[0];
    }

    private void requestUser(String path, Map<String, String> params, final UserCallback callback) {
        // true selects POST, so credentials and tokens travel in the form body rather than the
        // URL.
        request(true, path, params, new Reply() {
            @Override
            public void onData(String message, JSONObject answer) throws JSONException {
                // A missing data object or username key throws JSONException, which PlatformSource
                // turns into code -1 with the parse-error text.
                callback.onDataLoaded(message, SessionInfoProvider.fromJson(answer.getJSONObject("data")));
            }

            @Override
            public void onError(int code, String message) {
                callback.onDataNotAvailable(code, message);
            }
        });
    }

    private void requestAction(String path, Map<String, String> params, final ActionCallback callback) {
        request(true, path, params, new Reply() {
            @Override
            public void onData(String message, JSONObject answer) {
                // The answer's data is ignored and success needs only ret 0; each call passes a
                // new EmptyInfo with no info string.
                callback.onSuccess(message, new EmptyInfo());
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Returns a fresh mutable map on each call, because request adds the signing keys to it and
     * callers add their own extras first.
     */
    private Map<String, String> credentials(String userName, String password, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);
        params.put("phone", phone);
        return params;
    }

    @Override
    public void registerUser(String userName, String rawPrinfo, String password, String phone,
                             UserCallback callback) {
        requestUser("/member/register", credentials(userName, password, phone), callback);
    }

    @Override
    public void loginUser(String userName, String rawPrinfo, String password, String phone, String verifyCode,
                          UserCallback callback) {
        Map<String, String> params = credentials(userName, password, phone);
        // Login differs from register only by this code parameter and the path.
        params.put("code", verifyCode);
        requestUser("/member/login", params, callback);
    }

    @Override
    public void loadAccount(String accessToken, UserCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Uses the token passed in rather than the stored one, so a token other than the current
        // user's can be looked up.
        params.put("token", accessToken);
        requestUser("/member/account", params, callback);
    }

    /**
     * The signed-in account takes the given name and password.
     */
    @Override
    public void bindThirdPartyAccount(String userName, String rawPrinfo, String password, String phone,
                                      String verifyCode, UserCallback callback) {
        Map<String, String> params = credentials(userName, password, phone);
        params.put("code", verifyCode);
        // The stored user's token picks the account to bind; with no stored user it is sent as an
        // empty string.
        params.put("token", currentToken());
        requestUser("/member/bind", params, callback);
    }

    @Override
    public void updatePassword(String oldPwd, String newPwd, ActionCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The account is named only by the stored token; no user name is sent.
        params.put("token", currentToken());
        params.put("old_password", oldPwd);
        params.put("new_password", newPwd);
        requestAction("/member/password", params, callback);
    }

    @Override
    public void sendVerifyCode(String username, String email, String verify, ActionCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("email", email);
        // The verify argument goes out under the key for here, while bindEmail sends its verify
        // argument as code.
        params.put("for", verify);
        requestAction("/member/sendCode", params, callback);
    }

    @Override
    public void bindEmail(String username, String email, String verify, ActionCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("email", email);
        params.put("code", verify);
        requestAction("/member/bindEmail", params, callback);
    }

    @Override
    public void updateAccountInfo(String username, String realName, String email, ActionCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The account is named by the user name passed in, not by the stored token.
        params.put("username", username);
        params.put("realname", realName);
        params.put("email", email);
        requestAction("/member/info", params, callback);
    }

    /**
     * The server keeps no user list and takes no pushed user; the device keeps those.
     */
    @Override
    public void loadUser(UserCallback callback) {
        // Answers at once with code -1, without a network call.
        callback.onDataNotAvailable(-1, NOT_REMOTE);
    }

    @Override
    public void loadUserList(UserListCallback callback) {
        callback.onError(-1, NOT_REMOTE);
    }

    @Override
    public void saveUser(UserInfo data) {
    }

    @Override
    public void updateUser(UserInfo data) {
    }
}
