/*
 * Contract for loading a StatusInfo through StatusCallback and for saving one.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.StatusInfo;

public interface StatusSource {
  static interface StatusCallback {
    void onSuccess(String source, StatusInfo status);
    void onError(int code, String message);
  }

  void loadStatus(StatusCallback callback);

  void saveStatus(StatusInfo status);
}
