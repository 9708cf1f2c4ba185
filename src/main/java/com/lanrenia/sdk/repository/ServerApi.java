/*
 * Defines a generic result callback: typed data with a message, or a code.
 */
package com.lanrenia.sdk.repository;

/**
 * 平台服务接口
 */
public interface ServerApi {

    interface ApiCallback<T> {
        void onSuccess(String message, T data);

        void onError(int code, String message);
    }
}
