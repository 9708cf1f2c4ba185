package com.lanrenia.sdk.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.data.model.HelpInfo;

public class CachedHelpSource implements HelpSource {
  private static CachedHelpSource instance;

  private final HelpSource localSource;
  private final HelpSource remoteSource;

  private HelpInfo cachedInfo;
  private boolean forceRemote = false;

  private CachedHelpSource(HelpSource localSource, HelpSource remoteSource) {
    this.localSource = checkNotNull(localSource);
    this.remoteSource = checkNotNull(remoteSource);
  }

  public static CachedHelpSource getInstance(HelpSource localSource, HelpSource remoteSource) {
    if (instance == null) {
      instance = new CachedHelpSource(localSource, remoteSource);
    }
    return instance;
  }

  public static void resetInstance() {
    instance = null;
  }

  private void cacheInfo(HelpInfo info) {
    cachedInfo = info;
    forceRemote = false;
  }

  private void replaceRemote(HelpInfo info) {
    remoteSource.clear();
    remoteSource.saveHelp(info);
  }

  private void loadFromLocal(final HelpCallback callback) {
    localSource.loadHelp(new HelpCallback() {
      @Override
      public void onSuccess(String source, HelpInfo adInfo) {
        cacheInfo(adInfo);
        replaceRemote(adInfo);
        callback.onSuccess(source, adInfo);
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
  public void loadHelp(final HelpCallback callback) {
    checkNotNull(callback);

    if (cachedInfo != null && !forceRemote) {
      // Respond immediately with cache
      callback.onSuccess("CachedData", cachedInfo);
      return;
    }

    if (forceRemote) {
      loadFromLocal(callback);
    } else {
      remoteSource.loadHelp(new HelpCallback() {
        @Override
        public void onSuccess(String source, HelpInfo helpInfo) {
          cacheInfo(helpInfo);
          callback.onSuccess(source, helpInfo);
        }

        @Override
        public void onError(int code, String message) {
          loadFromLocal(callback);
        }
      });
    }
  }

  @Override
  public void saveHelp(HelpInfo help) {
    checkNotNull(help);

    localSource.saveHelp(help);
    remoteSource.saveHelp(help);

    cachedInfo = help;
  }

  @Override
  public void clear() {
    localSource.clear();
    remoteSource.clear();
    cachedInfo = null;
  }

}
