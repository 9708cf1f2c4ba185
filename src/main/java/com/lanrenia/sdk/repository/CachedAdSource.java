package com.lanrenia.sdk.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.data.model.AdInfo;

public class CachedAdSource implements AdSource {
  private static CachedAdSource instance;


  private final AdSource localSource;
  private final AdSource remoteSource;

  private AdInfo cachedInfo;
  private boolean forceRemote = false;


  private CachedAdSource(AdSource localSource, AdSource remoteSource) {
    this.localSource = checkNotNull(localSource);
    this.remoteSource = checkNotNull(remoteSource);
  }

  public static CachedAdSource getInstance(
      AdSource localSource, AdSource remoteSource) {
    if (instance == null) {
      instance = new CachedAdSource(localSource, remoteSource);
    }
    return instance;
  }

  public static void resetInstance() {
    instance = null;
  }


  @Override
  public void loadAd(int api, final int adType, final AdCallback callback) {
    checkNotNull(callback);

    if (cachedInfo != null && !forceRemote) {
      // Respond immediately with cache
      callback.onSuccess("CachedData", cachedInfo);
      return;
    }

    if (forceRemote) {
      localSource.loadAd(api, adType, new AdCallback() {
        @Override
        public void onSuccess(String source, AdInfo adInfo) {
          callback.onSuccess(source, adInfo);
        }

        @Override
        public void onError(int code, String message) {
          callback.onError(code, message);
        }
      });
    } else {
      remoteSource.loadAd(api, adType, new AdCallback() {
        @Override
        public void onSuccess(String source, AdInfo adInfo) {
          callback.onSuccess(source, adInfo);
        }

        @Override
        public void onError(int code, String message) {
          callback.onError(code, message);
        }
      });
    }
  }
}
