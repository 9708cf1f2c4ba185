/*
 * Captures the result of any repository call in one object: it implements every callback interface
 * the tests use, and each callback stores the message or source label, the data and, for errors
 * only, the code. A test passes a Reply to a repository, calls await, then reads the fields or
 * data(). A null code therefore means success.
 */
package com.lanrenia.sdk.factory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrenia.sdk.data.model.AdInfo;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.data.model.HelpInfo;
import com.lanrenia.sdk.data.model.StatusInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.ActionSource;
import com.lanrenia.sdk.repository.AdSource;
import com.lanrenia.sdk.repository.GiftbagSource;
import com.lanrenia.sdk.repository.HelpSource;
import com.lanrenia.sdk.repository.ServerApi;
import com.lanrenia.sdk.repository.StatusSource;
import com.lanrenia.sdk.repository.UserDataSource;

import java.util.List;

/** Takes any one answer of the data layer and waits for it. */
@SuppressWarnings("rawtypes")
class Reply implements ServerApi.ApiCallback, ActionSource.ActionCallback, UserDataSource.UserCallback,
        UserDataSource.UserListCallback, StatusSource.StatusCallback, GiftbagSource.GiftbagListCallback,
        GiftbagSource.GiftbagCallback, HelpSource.HelpCallback, AdSource.AdCallback {

    /**
     * Volatile and written last in answer, so a test thread that sees it true also sees the other
     * three fields, whatever thread delivered the callback.
     */
    volatile boolean done;
    String message;
    Object data;
    Integer code;

    private void answer(String message, Object data, Integer code) {
        this.message = message;
        this.data = data;
        this.code = code;
        done = true;
    }

    /**
     * Runs up to 500 rounds, about 5 s: each round idles the main looper so that callbacks posted
     * to it run, then sleeps 10 ms. It fails the test if no answer came and returns this so that
     * calls can chain.
     */
    Reply await() throws InterruptedException {
        for (int i = 0; i < 500 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(done ? 0 : 10);
        }
        if (!done) {
            fail("no answer");
        }
        return this;
    }

    /**
     * Casts to whatever type the caller assigns, so a wrong type shows up as a ClassCastException
     * at that assignment.
     */
    @SuppressWarnings("unchecked")
    <T> T data() {
        return (T) data;
    }

    @Override public void onSuccess(String message, Object data) { answer(message, data, null); }
    @Override public void onSuccess(String message, EmptyInfo data) { answer(message, data, null); }
    @Override public void onSuccess(String source, StatusInfo status) { answer(source, status, null); }
    @Override public void onSuccess(String source, List<GiftbagInfo> giftbags) { answer(source, giftbags, null); }
    @Override public void onSuccess(String source, GiftbagInfo giftbag) { answer(source, giftbag, null); }
    @Override public void onSuccess(String source, HelpInfo help) { answer(source, help, null); }
    @Override public void onSuccess(String source, AdInfo adInfo) { answer(source, adInfo, null); }
    @Override public void onDataLoaded(String message, UserInfo data) { answer(message, data, null); }
    @Override public void onListLoaded(String message, List<UserInfo> data) { answer(message, data, null); }
    /**
     * Both error callbacks leave data null and keep the code, which is how tests tell errors from
     * successes.
     */
    @Override public void onDataNotAvailable(int errorCode, String errorMessage) { answer(errorMessage, null, errorCode); }
    @Override public void onError(int code, String message) { answer(message, null, code); }
}
