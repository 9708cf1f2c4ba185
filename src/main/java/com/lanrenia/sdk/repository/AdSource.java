/*
 * Contract for loading an ad by api and ad type, with the result or an error code returned through
 * AdCallback.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.AdInfo;

public interface AdSource {

  static interface AdCallback {
    void onSuccess(String source, AdInfo adInfo);
    void onError(int code, String message);
  }

  void loadAd(int api, int adType, AdCallback callback);
}
