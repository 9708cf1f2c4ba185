/*
 * Caches a navigation list in memory in front of a local and a remote NavigationSource, passing
 * userId, token and useGuide unchanged to whichever source is asked. A load answers from memory
 * unless a refresh is forced, then tries the local source and falls back to remote on any local
 * error. Remote results are kept in memory and written to the local source. forceRefresh routes
 * loads to remote until one succeeds.
 */
package com.lanrenia.sdk.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.data.model.NavigationInfo;

import java.util.ArrayList;
import java.util.List;

public class CachedNavigationSource implements NavigationSource {
  private static CachedNavigationSource instance;
  private final NavigationSource remoteSource;
  private final NavigationSource localSource;

  private List<NavigationInfo> navigationCache;
  private boolean forceRemote = false;

  private CachedNavigationSource(NavigationSource remoteSource, NavigationSource localSource) {
    this.remoteSource = checkNotNull(remoteSource);
    this.localSource = checkNotNull(localSource);
  }

  /**
   * The arguments apply only on the first call; the same instance is returned until resetInstance.
   */
  public static CachedNavigationSource getInstance(
      NavigationSource remoteSource, NavigationSource localSource) {
    if (instance == null) {
      instance = new CachedNavigationSource(remoteSource, localSource);
    }
    return instance;
  }

  public static void resetInstance() {
    instance = null;
  }

  private void cacheList(List<NavigationInfo> navigations) {
    // Keeps the list reference it is given, so later changes to that list by its holder show up in
    // the cache.
    navigationCache = navigations;
    forceRemote = false;
  }

  private void saveToLocal(List<NavigationInfo> navigations) {
    // Local data is not cleared first; the list is handed to saveNavigation as it is.
    localSource.saveNavigation(navigations);
  }

  private void loadFromRemote(final String userId, final String token, final String useGuide, final NavigationCallback callback) {
    remoteSource.loadNavigation(userId, token, useGuide, new NavigationCallback() {
      @Override
      public void onSuccess(String source, List<NavigationInfo> navigations) {
        cacheList(navigations);
        saveToLocal(navigations);
        callback.onSuccess(source, navigations);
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
  public void loadNavigation(final String userId, final String token, final String useGuide, final NavigationCallback callback) {
    checkNotNull(callback);

    if (navigationCache != null && !forceRemote) {
      // Respond immediately with cache
      callback.onSuccess("Cached Data", navigationCache);
      return;
    }

    if (forceRemote) {
      loadFromRemote(userId, token, useGuide, callback);
    } else {
      localSource.loadNavigation(userId, token, useGuide, new NavigationCallback() {
        @Override
        public void onSuccess(String source, List<NavigationInfo> navigations) {
          cacheList(navigations);
          callback.onSuccess(source, navigations);
        }

        @Override
        public void onError(int code, String message) {
          loadFromRemote(userId, token, useGuide, callback);
        }
      });
    }
  }

  @Override
  public void saveNavigation(List<NavigationInfo> navigations) {
    checkNotNull(navigations);
    remoteSource.saveNavigation(navigations);
    localSource.saveNavigation(navigations);

    // A copy is cached here, unlike in cacheList, so later changes to the caller's list do not
    // reach the cache.
    navigationCache = new ArrayList<>();
    navigationCache.addAll(navigations);
  }

}
