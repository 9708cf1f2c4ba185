/*
 * Holds one HelpInfo in memory in front of a local and a remote HelpSource. A load answers from
 * memory, then from the local source, and falls back to remote on a local error; forceRefresh
 * sends loads straight to remote. A remote result is cached and replaces the local copy, while a
 * local result is only cached.
 */
package com.lanrenia.sdk.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.data.model.HelpInfo;

public class CachedHelpSource implements HelpSource {
  private static CachedHelpSource instance;

  private final HelpSource remoteSource;
  private final HelpSource localSource;

  private HelpInfo cachedInfo;
  private boolean forceRemote = false;

  private CachedHelpSource(HelpSource remoteSource, HelpSource localSource) {
    this.remoteSource = checkNotNull(remoteSource);
    this.localSource = checkNotNull(localSource);
  }

  public static CachedHelpSource getInstance(HelpSource remoteSource, HelpSource localSource) {
    if (instance == null) {
      instance = new CachedHelpSource(remoteSource, localSource);
    }
    return instance;
  }

  public static void resetInstance() {
    instance = null;
  }

  /**
   * Storing a result also ends a forced refresh, so after forceRefresh loads keep going remote
   * until one succeeds.
   */
  private void cacheInfo(HelpInfo info) {
    cachedInfo = info;
    forceRemote = false;
  }

  private void replaceLocal(HelpInfo info) {
    // Clearing before saving leaves the local source holding only the newly fetched help content.
    localSource.clear();
    localSource.saveHelp(info);
  }

  private void loadFromRemote(final HelpCallback callback) {
    remoteSource.loadHelp(new HelpCallback() {
      @Override
      public void onSuccess(String source, HelpInfo helpInfo) {
        cacheInfo(helpInfo);
        replaceLocal(helpInfo);
        callback.onSuccess(source, helpInfo);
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
      loadFromRemote(callback);
    } else {
      localSource.loadHelp(new HelpCallback() {
        @Override
        public void onSuccess(String source, HelpInfo helpInfo) {
          cacheInfo(helpInfo);
          callback.onSuccess(source, helpInfo);
        }

        @Override
        public void onError(int code, String message) {
          loadFromRemote(callback);
        }
      });
    }
  }

  @Override
  public void saveHelp(HelpInfo help) {
    checkNotNull(help);

    remoteSource.saveHelp(help);
    localSource.saveHelp(help);

    // Updates memory but leaves forceRemote as it is, so a pending forced refresh still goes
    // remote.
    cachedInfo = help;
  }

  @Override
  public void clear() {
    remoteSource.clear();
    localSource.clear();
    // With the cache null, the next loadHelp asks the local source again.
    cachedInfo = null;
  }

}
