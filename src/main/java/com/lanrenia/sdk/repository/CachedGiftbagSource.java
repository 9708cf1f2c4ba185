package com.lanrenia.sdk.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.utils.RequestUtils;
import com.lanrenia.sdk.data.model.GiftbagInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CachedGiftbagSource implements GiftbagSource {
  private static CachedGiftbagSource instance;

  private final GiftbagSource localSource;
  private final GiftbagSource remoteSource;

  private Map<String, GiftbagInfo> giftbagCache;
  private boolean forceRemote = false;

  private CachedGiftbagSource(GiftbagSource localSource, GiftbagSource remoteSource) {
    this.localSource = checkNotNull(localSource);
    this.remoteSource = checkNotNull(remoteSource);
  }

  public static CachedGiftbagSource getInstance(
      GiftbagSource localSource, GiftbagSource remoteSource) {
    if (instance == null) {
      instance = new CachedGiftbagSource(localSource, remoteSource);
    }
    return instance;
  }

  public static void resetInstance() {
    instance = null;
  }


  private void cacheList(List<GiftbagInfo> giftbagList) {
    if (giftbagCache == null) {
      giftbagCache = new LinkedHashMap<>();
    }
    giftbagCache.clear();
    for (GiftbagInfo giftbag : giftbagList) {
      giftbagCache.put(giftbag.getId(), giftbag);
    }

    forceRemote = false;
  }

  private void saveListLocally(List<GiftbagInfo> giftbagList) {
    remoteSource.clear();
    for (GiftbagInfo giftbag : giftbagList) {
      remoteSource.saveGiftbag(giftbag);
    }
  }

  // Get get from cache
  private GiftbagInfo findCached(String giftbagId) {
    checkNotNull(giftbagId);

    GiftbagInfo giftbag = null;
    if (!(giftbagCache == null || giftbagCache.isEmpty())) {
      giftbag = giftbagCache.get(giftbagId);
    }
    return giftbag;
  }

  private void loadListFromLocal(final String memberId, final String gameId, final GiftbagListCallback callback) {
    localSource.loadGiftbags(memberId, gameId, new GiftbagListCallback() {
      @Override
      public void onSuccess(String source, List<GiftbagInfo> giftbags) {
        cacheList(giftbags);
        saveListLocally(giftbags);
        callback.onSuccess(source, giftbags);
      }

      @Override
      public void onError(int code, String message) {
        callback.onError(code, message);
      }
    });
  }

  private void loadGiftbagFromLocal(final String memberId, final String memberToken, final String giftbagId, final String gameId, final GiftbagCallback callback) {
    localSource.loadGiftbag(memberId, memberToken, giftbagId, gameId, new GiftbagCallback() {
      @Override
      public void onSuccess(String source, GiftbagInfo giftbagInfo) {
        GiftbagInfo cachedInfo = findCached(giftbagInfo.getId());
        if (cachedInfo == null) {
          callback.onSuccess(source, giftbagInfo);
          return;
        }
        cachedInfo.setHasGet(giftbagInfo.getHasGet());
        cachedInfo.setCardCode(giftbagInfo.getCardCode());
        giftbagCache.put(giftbagInfo.getId(), cachedInfo);
        callback.onSuccess(source, cachedInfo);
      }

      @Override
      public void onError(int code, String message) {
        callback.onError(code, message);
      }
    });
  }

  public void forceRefresh() {
    forceRemote = true;
  }

  @Override
  public void loadGiftbags(final String memberId, final String gameId, final GiftbagListCallback callback) {
    checkNotNull(callback);

    if (giftbagCache != null && !forceRemote) {
      // Respond immediately with cache
      callback.onSuccess("CachedData", new ArrayList<GiftbagInfo>(giftbagCache.values()));
      return;
    }

    if (forceRemote) {
      loadListFromLocal(memberId, gameId, callback);
    } else {
      remoteSource.loadGiftbags(memberId, gameId, new GiftbagListCallback() {
        @Override
        public void onSuccess(String source, List<GiftbagInfo> giftbags) {
          cacheList(giftbags);
          callback.onSuccess(source, giftbags);
        }

        @Override
        public void onError(int code, String message) {
          loadListFromLocal(memberId, gameId, callback);
        }
      });
    }
  }

  @Override
  public void loadGiftbag(final String memberId, final String memberToken, final String giftbagId, final String gameId, final GiftbagCallback callback) {
    checkNotNull(memberId);
    checkNotNull(gameId);
    checkNotNull(callback);

    GiftbagInfo cachedInfo = findCached(giftbagId);

    if (cachedInfo != null && RequestUtils.isNotEmpty(cachedInfo.getCardCode())) {
      callback.onSuccess("CachedData", cachedInfo);
      return;
    }


    if (forceRemote) {
      loadGiftbagFromLocal(memberId, memberToken, giftbagId, gameId, callback);
    } else {
      remoteSource.loadGiftbag(memberId, memberToken, giftbagId, gameId, new GiftbagCallback() {
        @Override
        public void onSuccess(String source, GiftbagInfo giftbagInfo) {
          GiftbagInfo cachedInfo = findCached(giftbagInfo.getId());
          if (cachedInfo == null) {
            callback.onSuccess(source, giftbagInfo);
            return;
          }
          cachedInfo.setHasGet(giftbagInfo.getHasGet());
          cachedInfo.setCardCode(giftbagInfo.getCardCode());
          giftbagCache.put(giftbagInfo.getId(), cachedInfo);
          callback.onSuccess(source, cachedInfo);
        }

        @Override
        public void onError(int code, String message) {
          loadGiftbagFromLocal(memberId, memberToken, giftbagId, gameId, callback);
        }
      });
    }
  }

  public void fetchGiftbag(final String memberId, final String gameId, final String giftbagId, final GiftbagCallback callback) {

  }

  @Override
  public void saveGiftbag(GiftbagInfo giftbag) {
    checkNotNull(giftbag);

    localSource.saveGiftbag(giftbag);
    remoteSource.saveGiftbag(giftbag);

    if (giftbagCache == null) {
      giftbagCache = new LinkedHashMap<>();
    }
    giftbagCache.put(giftbag.getId(), giftbag);
  }

  @Override
  public void clear() {
    localSource.clear();
    remoteSource.clear();

    if (giftbagCache == null) {
      giftbagCache = new LinkedHashMap<>();
    }
    giftbagCache.clear();
  }
}
