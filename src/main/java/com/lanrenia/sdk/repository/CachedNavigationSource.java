package com.lanrenia.sdk.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.data.model.NavigationInfo;

import java.util.ArrayList;
import java.util.List;

public class CachedNavigationSource implements NavigationSource {
  private static CachedNavigationSource instance;
  private final NavigationSource localSource;
  private final NavigationSource remoteSource;

  private List<NavigationInfo> navigationCache;
  private boolean forceRemote = false;

  private CachedNavigationSource(NavigationSource localSource, NavigationSource remoteSource) {
    this.localSource = checkNotNull(localSource);
    this.remoteSource = checkNotNull(remoteSource);
  }

  public static CachedNavigationSource getInstance(
      NavigationSource localSource, NavigationSource remoteSource) {
    if (instance == null) {
      instance = new CachedNavigationSource(localSource, remoteSource);
    }
    return instance;
  }

  public static void resetInstance() {
    instance = null;
  }

  private void cacheList(List<NavigationInfo> List) {
    navigationCache = List;
    forceRemote = false;
  }

  private void saveToRemote(List<NavigationInfo> List) {
    remoteSource.saveNavigation(List);
  }

  private void loadFromLocal(final String userId, final String token, final String useGuide, final NavigationCallback callback) {
    localSource.loadNavigation(userId, token, useGuide, new NavigationCallback() {
      @Override
      public void onSuccess(String source, List<NavigationInfo> navigations) {
        cacheList(navigations);
        saveToRemote(navigations);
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
      loadFromLocal(userId, token, useGuide, callback);
    } else {
      remoteSource.loadNavigation(userId, token, useGuide, new NavigationCallback() {
        @Override
        public void onSuccess(String source, List<NavigationInfo> navigations) {
          cacheList(navigations);
          callback.onSuccess(source, navigations);
        }

        @Override
        public void onError(int code, String message) {
          loadFromLocal(userId, token, useGuide, callback);
        }
      });
    }
  }

  @Override
  public void saveNavigation(List<NavigationInfo> navigations) {
    checkNotNull(navigations);
    localSource.saveNavigation(navigations);
    remoteSource.saveNavigation(navigations);

    navigationCache = new ArrayList<>();
    navigationCache.addAll(navigations);
  }

}
