/*
 * Puts a remote and a local UserDataSource behind one cached UserInfo. loadUser and loadUserList
 * read only from the local source. Register, login, account loading and the bind and update
 * operations call the remote source, and on success they update the cache and go through
 * saveLocalAndMarkLogin before calling back. loadAccount and the bind and update callbacks read or
 * change the cached user in place, so they need a user already cached by an earlier load, login,
 * register, save or update. Remote and local errors are passed to the caller unchanged.
 */
package com.lanrenia.sdk.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import android.text.TextUtils;

import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.ActionSource.ActionCallback;
import com.lanrenia.sdk.util.Logger;

import java.util.List;

/**
 * 用户数据仓库
 */
public class UserRepository implements UserDataSource {

    private static UserRepository instance = null;

    /**
     * Shared user object; the bind and update callbacks change it in place rather than replacing
     * it.
     */
    private UserInfo cachedUser = null;

    /**
     * Set by markDirty or invalidateCache and cleared whenever cacheUser stores data.
     */
    private boolean dirty = false;

    private final UserDataSource remoteSource;
    private final UserDataSource localSource;

    private UserRepository(UserDataSource remoteSource, UserDataSource localSource) {
        this.remoteSource = checkNotNull(remoteSource);
        this.localSource = checkNotNull(localSource);
    }

    /**
     * Sources passed on later calls are ignored until clearInstance resets the instance.
     */
    public static UserRepository getInstance(UserDataSource remoteSource,
                                             UserDataSource localSource) {
        if (instance == null) {
            instance = new UserRepository(remoteSource, localSource);
        }
        return instance;
    }

    /**
     * Used to force {@link #getInstance(UserDataSource, UserDataSource)} to create a new instance
     * next time it's called.
     */
    public static void clearInstance() {
        instance = null;
    }

    private void cacheUser(UserInfo data) {
        cachedUser = data;
        dirty = false;
    }

    /**
     * Every remote success that changes user data goes through here, so saving the user locally
     * also sets the SDK-wide isLoginSuccess flag each time.
     */
    private void saveLocalAndMarkLogin(UserInfo data) {
        AcehandSDK.isLoginSuccess = true;
        localSource.saveUser(data);
    }

    /**
     * Marks the cache as invalid, to force an update the next time data is requested.
     */
    public void markDirty() {
        dirty = true;
    }

    /**
     * Has the same effect as markDirty.
     */
    public void invalidateCache() {
        dirty = true;
    }

    @Override
    public void loadUser(final UserCallback callback) {
        checkNotNull(callback);

        // When dirty, the cache is skipped, but the reload still comes from the local source and
        // never from remote.
        if (cachedUser != null && !dirty) {
            callback.onDataLoaded("Cached Data", cachedUser);
            return;
        }

        localSource.loadUser(new UserCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                cacheUser(data);
                // The message is replaced with Local Data whatever the local source sent.
                callback.onDataLoaded("Local Data", data);
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                callback.onDataNotAvailable(errorCode, errorMessage);
            }
        });
    }

    /**
     * Written to both sources; the cache takes the data only if it was empty, so an existing
     * cached user is not replaced.
     */
    @Override
    public void saveUser(UserInfo data) {
        checkNotNull(data);
        remoteSource.saveUser(data);
        localSource.saveUser(data);

        if (cachedUser == null) {
            cachedUser = data;
        }
    }

    /**
     * Follows the same pattern as saveUser, calling updateUser on both sources.
     */
    @Override
    public void updateUser(UserInfo data) {
        checkNotNull(data);
        remoteSource.updateUser(data);
        localSource.updateUser(data);

        if (cachedUser == null) {
            cachedUser = data;
        }
    }

    /**
     * Passes the local list straight through without caching it or touching the remote source.
     */
    @Override
    public void loadUserList(final UserListCallback callback) {
        checkNotNull(callback);

        localSource.loadUserList(new UserListCallback() {
            @Override
            public void onListLoaded(String message, List<UserInfo> data) {
                callback.onListLoaded(message, data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void registerUser(final String uname, final String rawPrinfo,
                             final  String password, final String phone, final UserCallback callback) {
        checkNotNull(callback);
        remoteSource.registerUser(uname, rawPrinfo, password, phone, new UserCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // The rawPrinfo the caller sent always overwrites any prinfo in the response
                // before the user is cached and saved.
                data.setPrinfo(rawPrinfo);
                cacheUser(data);
                saveLocalAndMarkLogin(data);
                callback.onDataLoaded(message, data);
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                callback.onDataNotAvailable(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void loginUser(final String uname, final String rawPrinfo,
                          final String password, final String phone, final String verifyCode, final UserCallback callback) {
        checkNotNull(callback);
        remoteSource.loginUser(uname, rawPrinfo, password, phone, verifyCode,
            new UserCallback() {
                @Override
                public void onDataLoaded(String message, UserInfo data) {

                    // Unlike registerUser, a prinfo returned by the server is kept; rawPrinfo
                    // fills it only when it is null or empty.
                    if (TextUtils.isEmpty(data.getPrinfo())) {
                        data.setPrinfo(rawPrinfo);
                    }

                    cacheUser(data);
                    saveLocalAndMarkLogin(data);
                    callback.onDataLoaded(message, data);
                }

                @Override
                public void onDataNotAvailable(int errorCode, String errorMessage) {
                    callback.onDataNotAvailable(errorCode, errorMessage);
                }
            });
    }

    @Override
    public void loadAccount(String accessToken, final UserCallback callback) {
        checkNotNull(callback);
        remoteSource.loadAccount(accessToken, new UserCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // Prinfo and access token are copied from the currently cached user onto the fresh
                // account data, so the response replaces every other field but keeps these two.
                data.setPrinfo(cachedUser.getPrinfo());
                data.setAccessToken(cachedUser.getAccessToken());

                cacheUser(data);
                saveLocalAndMarkLogin(data);
                callback.onDataLoaded(message, data);
                Logger.log(data);
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                callback.onDataNotAvailable(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void bindThirdPartyAccount(String uname, final String rawPrinfo,
                                      String password, String phone, String verifyCode, final UserCallback callback) {
        checkNotNull(callback);
        remoteSource.bindThirdPartyAccount(uname, rawPrinfo, password, phone, verifyCode,
            new UserCallback() {
                @Override
                public void onDataLoaded(String message, UserInfo data) {
                    // Only the user name is taken from the response; the cached user is changed in
                    // place, and that same object is then cached, saved and returned to the
                    // caller.
                    cachedUser.setUserName(data.getUserName());
                    cachedUser.setPrinfo(rawPrinfo);
                    cachedUser.setAccountType("1");   // 更新帐号类型

                    cacheUser(cachedUser);
                    saveLocalAndMarkLogin(cachedUser);
                    callback.onDataLoaded(message, cachedUser);
                    // Logs the raw response, not the updated cached user.
                    Logger.log(data);
                }

                @Override
                public void onDataNotAvailable(int errorCode, String errorMessage) {
                    callback.onDataNotAvailable(errorCode, errorMessage);
                }
            });
    }

    @Override
    public void updatePassword(String oldPwd, String newPwd,
                               final ActionCallback callback) {
        checkNotNull(callback);
        remoteSource.updatePassword(oldPwd, newPwd, new ActionCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                // No field changes here; the cached user is saved locally again, the login flag is
                // set and the dirty flag is cleared.
                cacheUser(cachedUser);
                saveLocalAndMarkLogin(cachedUser);
                callback.onSuccess(message, data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void bindEmail(String username, final String email, String verify,
                          final ActionCallback callback) {
        checkNotNull(callback);
        remoteSource.bindEmail(username, email, verify, new ActionCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                // The new email and an email status of 1 are set together on the cached user
                // before it is saved.
                cachedUser.setEmail(email);
                cachedUser.setEmailStatus(1);

                cacheUser(cachedUser);
                saveLocalAndMarkLogin(cachedUser);
                callback.onSuccess(message, data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void sendVerifyCode(String username, String email, String verify,
                               final ActionCallback callback) {
        checkNotNull(callback);
        // Pure pass-through: no cache change, local save or login flag.
        remoteSource.sendVerifyCode(username, email, verify, new ActionCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                callback.onSuccess(message, data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void updateAccountInfo(final String username, final String realName,
                                  final String email, final ActionCallback callback) {
        checkNotNull(callback);
        remoteSource.updateAccountInfo(username, realName, email, new ActionCallback() {
            @Override
            public void onSuccess(String message, EmptyInfo data) {
                // The email is kept on the cached user. username and realName are not kept locally.
                cachedUser.setEmail(email);

                // After the email change, the same cache, local save and login-flag sequence as
                // the other account operations runs.
                cacheUser(cachedUser);
                saveLocalAndMarkLogin(cachedUser);
                callback.onSuccess(message, data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }
}
