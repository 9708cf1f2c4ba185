/*
 * Keeps signed-in users on the device as JSON strings in a preferences store: one key holds the
 * current user, another a JSON array of earlier users. saveUser writes both keys, and loadUser and
 * loadUserList read them back through fromJson, which SessionContextSource also uses to parse
 * server user objects. Each server-only account call answers at once with code -1 through its
 * failure callback.
 */
package com.lanrenia.sdk.local;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;

import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.ActionSource.ActionCallback;
import com.lanrenia.sdk.repository.UserDataSource;
import com.lanrenia.sdk.storage.PreferencesStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本机保存的用户：当前用户与登录过的用户列表（最近的在前）。
 * Account operations need the server and are not answered here.
 */
public class SessionInfoProvider implements UserDataSource {

    /**
     * Holds the toJson text of the current user; an empty string means nobody is saved.
     */
    private static final String KEY_CURRENT = "acehand_current_user";
    /**
     * Holds a JSON array of toJson objects, newest first, with one entry per user name.
     */
    private static final String KEY_LIST = "acehand_user_list";
    private static final String NOT_LOCAL = "Not available locally";

    private static SessionInfoProvider instance;

    private final PreferencesStore prefs;

    private SessionInfoProvider(Context context) {
        checkNotNull(context);
        prefs = new PreferencesStore(context, "SDK_PREFS_ACEHAND");
    }

    /**
     * The Context of the first call builds the instance; later calls ignore their argument.
     */
    public static SessionInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new SessionInfoProvider(context);
        }
        return instance;
    }

    /**
     * The keys written here are the ones fromJson reads; token and account_type differ from the
     * field names, so the two methods must change together. A null field is left out, because
     * JSONObject.put with a null value removes the key.
     */
    public static JSONObject toJson(UserInfo user) throws JSONException {
        return new JSONObject()
                .put("username", user.getUserName())
                .put("prinfo", user.getPrinfo())
                .put("token", user.getAccessToken())
                .put("account_type", user.getAccountType())
                .put("email", user.getEmail())
                .put("email_status", user.getEmailStatus());
    }

    public static UserInfo fromJson(JSONObject json) throws JSONException {
        UserInfo user = new UserInfo();
        // getString makes username required: a missing name throws JSONException and the whole
        // record fails.
        user.setUserName(json.getString("username"));
        // optString with a null fallback keeps absent keys as null rather than empty text.
        user.setPrinfo(json.optString("prinfo", null));
        user.setAccessToken(json.optString("token", null));
        user.setAccountType(json.optString("account_type", null));
        user.setEmail(json.optString("email", null));
        user.setEmailStatus(json.optInt("email_status"));
        return user;
    }

    /**
     * Rebuilds the saved list in stored order. An unset key reads as "[]" and gives an empty list,
     * while a single bad entry throws and fails the whole read.
     */
    private List<UserInfo> readList() throws JSONException {
        JSONArray array = new JSONArray(prefs.get(KEY_LIST, "[]"));
        List<UserInfo> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            users.add(fromJson(array.getJSONObject(i)));
        }
        return users;
    }

    @Override
    public void loadUser(UserCallback callback) {
        String current = prefs.get(KEY_CURRENT, "");
        try {
            if (current.length() > 0) {
                callback.onDataLoaded("Local Data", fromJson(new JSONObject(current)));
                return;
            }
        } catch (JSONException e) {
            // A corrupt stored record is logged and falls through to the not-available answer, as
            // if no user were saved.
            e.printStackTrace();
        }
        callback.onDataNotAvailable(-1, "No Local Data");
    }

    @Override
    public void loadUserList(UserListCallback callback) {
        try {
            // A parse failure goes to onError with code -1 and the JSON message instead of
            // producing an empty list.
            callback.onListLoaded("Local Data", readList());
        } catch (JSONException e) {
            callback.onError(-1, e.getMessage());
        }
    }

    /**
     * The user becomes the current one and moves to the front of the list, replacing an entry of
     * the same name.
     */
    @Override
    public void saveUser(UserInfo data) {
        try {
            // The saved user goes in first, so the array stays newest first; saving b over a
            // stored [a, b, c] yields [b, a, c].
            JSONArray list = new JSONArray().put(toJson(data));
            for (UserInfo user : readList()) {
                // Entries with the same name as the saved user are skipped, so each name appears
                // only once.
                if (!user.getUserName().equals(data.getUserName())) {
                    list.put(toJson(user));
                }
            }
            // Both keys are written only after the whole list is rebuilt, so a JSONException
            // earlier leaves the stored values as they were.
            prefs.put(KEY_CURRENT, toJson(data).toString());
            prefs.put(KEY_LIST, list.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateUser(UserInfo data) {
        // Updating is the same as saving: the user becomes current and moves to the front of the
        // list.
        saveUser(data);
    }

    @Override
    public void loadAccount(String accessToken, UserCallback callback) {
        // Server-only calls answer synchronously with code -1: a UserCallback gets
        // onDataNotAvailable and an ActionCallback gets onError.
        callback.onDataNotAvailable(-1, NOT_LOCAL);
    }

    @Override
    public void updatePassword(String oldPwd, String newPwd, ActionCallback callback) {
        callback.onError(-1, NOT_LOCAL);
    }

    @Override
    public void bindEmail(String username, String email, String verify, ActionCallback callback) {
        callback.onError(-1, NOT_LOCAL);
    }

    @Override
    public void registerUser(String userName, String rawPrinfo, String password, String phone,
                             UserCallback callback) {
        callback.onDataNotAvailable(-1, NOT_LOCAL);
    }

    @Override
    public void loginUser(String userName, String rawPrinfo, String password, String phone, String verifyCode,
                          UserCallback callback) {
        callback.onDataNotAvailable(-1, NOT_LOCAL);
    }

    @Override
    public void sendVerifyCode(String username, String email, String verify, ActionCallback callback) {
        callback.onError(-1, NOT_LOCAL);
    }

    @Override
    public void bindThirdPartyAccount(String userName, String rawPrinfo, String password, String phone,
                                      String verifyCode, UserCallback callback) {
        callback.onDataNotAvailable(-1, NOT_LOCAL);
    }

    @Override
    public void updateAccountInfo(String username, String realName, String email, ActionCallback callback) {
        callback.onError(-1, NOT_LOCAL);
    }
}
