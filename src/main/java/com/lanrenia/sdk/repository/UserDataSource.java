/*
 * Declares the user data operations that UserRepository and its two sources implement. Results
 * come back through callbacks instead of return values: UserCallback carries one UserInfo,
 * UserListCallback carries a list, and ActionCallback from ActionSource handles operations that
 * return no user.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.ActionSource.ActionCallback;

import java.util.List;

/**
 * 用户数据源
 */
public interface UserDataSource {

    /**
     * Delivers a single UserInfo; failures arrive through onDataNotAvailable with a code and a
     * message.
     */
    interface UserCallback {

        void onDataLoaded(String message, UserInfo data);

        void onDataNotAvailable(int errorCode, String errorMessage);

    }

    /**
     * Delivers a list of users; failures arrive through onError.
     */
    interface UserListCallback {

        void onListLoaded(String message, List<UserInfo> data);

        void onError(int errorCode, String errorMessage);

    }

    void loadUser(UserCallback callback);

    void loadUserList(UserListCallback callback);

    void saveUser(UserInfo data);

    void loadAccount(String accessToken, UserCallback callback);

    /**
     * Password, email and account-info operations report through ActionCallback and return no user
     * object.
     */
    void updatePassword(String oldPwd, String newPwd, ActionCallback callback);

    void bindEmail(String username, String email, String verify, ActionCallback callback);

    void registerUser(String userName, String rawPrinfo, String password, String phone,
                      UserCallback callback);

    void loginUser(String userName, String rawPrinfo, String password, String phone, String verifyCode,
                   UserCallback callback);

    void updateUser(UserInfo data);

    void sendVerifyCode(String username, String email, String verify,
                        ActionCallback callback);

    void bindThirdPartyAccount(String userName, String rawPrinfo, String password, String phone,
                               String verifyCode, UserCallback callback);

    void updateAccountInfo(String username, String realName, String email,
                           ActionCallback callback);

}
