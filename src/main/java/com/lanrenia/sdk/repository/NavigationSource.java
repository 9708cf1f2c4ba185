/*
 * Contract for loading a navigation list for a userId, token and useGuide asynchronously, and for
 * saving such a list.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.NavigationInfo;

import java.util.List;

public interface NavigationSource {

  public static interface NavigationCallback {
    void onSuccess(String source, List<NavigationInfo> navigations);
    void onError(int code, String message);
  }

  void loadNavigation(String userId, String token, String useGuide, NavigationCallback callback);

  void saveNavigation(List<NavigationInfo> navigations);
}
