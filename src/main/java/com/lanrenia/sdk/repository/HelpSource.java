/*
 * Contract for loading help content asynchronously, saving it and clearing what is stored.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.HelpInfo;

public interface HelpSource {
  static interface HelpCallback {
    void onSuccess(String source, HelpInfo help);
    void onError(int code, String message);
  }

  void loadHelp(HelpCallback callback);

  void saveHelp(HelpInfo help);

  void clear();
}
