/*
 * Gives operations that return no data a callback: a message plus an EmptyInfo, or an error code
 * and text.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.EmptyInfo;

/**
 * 无返回数据的操作
 */
public interface ActionSource {

    interface ActionCallback {
        void onSuccess(String message, EmptyInfo data);

        void onError(int errorCode, String errorMessage);
    }
}
