/*
 * Contract for loading a gift-bag list or a single gift bag asynchronously, saving a gift bag and
 * clearing stored data. Results arrive with a source label, or as an error code and message.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.GiftbagInfo;

import java.util.List;

public interface GiftbagSource {
  static interface GiftbagListCallback {
    void onSuccess(String source, List<GiftbagInfo> giftbags);
    void onError(int code, String message);
  }

  static interface GiftbagCallback {
    void onSuccess(String source, GiftbagInfo giftbag);
    void onError(int code, String message);
  }

  void loadGiftbags(String memberId, String gameId, GiftbagListCallback callback);

  void loadGiftbag(String memberId, String memberToken, String giftbagId, String gameId, GiftbagCallback callback);

  void saveGiftbag(GiftbagInfo giftbag);

  void clear();
}
