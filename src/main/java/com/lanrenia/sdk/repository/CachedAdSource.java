/*
 * Answers ad requests from an in-memory AdInfo when one is held and no forced refresh is pending.
 * Otherwise it delegates to the remote source when forceRemote is set, or to the local source when
 * it is not. In both cases the source's success or error is passed straight to the caller's
 * callback.
 */
package com.lanrenia.sdk.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.data.model.AdInfo;

public class CachedAdSource implements AdSource {
  private static CachedAdSource instance;


  private final AdSource remoteSource;
  private final AdSource localSource;

  private AdInfo cachedInfo;
  private boolean forceRemote = false;


  private CachedAdSource(AdSource remoteSource, AdSource localSource) {
    this.remoteSource = checkNotNull(remoteSource);
    this.localSource = checkNotNull(localSource);
  }

  /**
   * The arguments are used only when no instance exists yet. Later calls return the existing
   * instance and ignore them until resetInstance clears it.
   */
  public static CachedAdSource getInstance(
      AdSource remoteSource, AdSource localSource) {
    if (instance == null) {
      instance = new CachedAdSource(remoteSource, localSource);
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

    // The caller's api and adType are passed on unchanged. The wrapping callbacks only forward the
    // source label, the AdInfo or the error, and store nothing here.
    if (forceRemote) {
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
    } else {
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
    }
  }
}
