/*
 * Keeps a gift-bag list in an ordered in-memory map keyed by id, in front of a local and a remote
 * GiftbagSource. List loads answer from the map first, then from the local source, and fall back
 * to remote on a local error; remote results refill both the map and the local store. A single
 * gift bag is served from the map only when its entry already has a card code; otherwise it is
 * fetched and its claim state and card code are merged into the cached entry. forceRefresh sends
 * loads to remote until a list load repopulates the map.
 */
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

  private final GiftbagSource remoteSource;
  private final GiftbagSource localSource;

  /**
   * Null until the first list load, save or clear. A non-null map, even an empty one, counts as a
   * cache hit for loadGiftbags.
   */
  private Map<String, GiftbagInfo> giftbagCache;
  /**
   * Set by forceRefresh and cleared only in cacheList, so single gift-bag loads keep going remote
   * until a list load succeeds.
   */
  private boolean forceRemote = false;

  private CachedGiftbagSource(GiftbagSource remoteSource, GiftbagSource localSource) {
    this.remoteSource = checkNotNull(remoteSource);
    this.localSource = checkNotNull(localSource);
  }

  public static CachedGiftbagSource getInstance(
      GiftbagSource remoteSource, GiftbagSource localSource) {
    if (instance == null) {
      instance = new CachedGiftbagSource(remoteSource, localSource);
    }
    return instance;
  }

  public static void resetInstance() {
    instance = null;
  }


  /**
   * Replaces the map contents in list order. With duplicate ids the later object wins but keeps
   * the first position, so ids a, b, a yield two entries, in the order a then b.
   */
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
    // Clearing first leaves the local store holding exactly the fetched list rather than a mix
    // with older entries.
    localSource.clear();
    for (GiftbagInfo giftbag : giftbagList) {
      localSource.saveGiftbag(giftbag);
    }
  }

  // Gets the gift bag from the cache
  private GiftbagInfo findCached(String giftbagId) {
    checkNotNull(giftbagId);

    GiftbagInfo giftbag = null;
    // A null or empty map gives null without a lookup; a null id has already failed in
    // checkNotNull.
    if (!(giftbagCache == null || giftbagCache.isEmpty())) {
      giftbag = giftbagCache.get(giftbagId);
    }
    return giftbag;
  }

  private void loadListFromRemote(final String memberId, final String gameId, final GiftbagListCallback callback) {
    remoteSource.loadGiftbags(memberId, gameId, new GiftbagListCallback() {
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

  private void loadGiftbagFromRemote(final String memberId, final String memberToken, final String giftbagId, final String gameId, final GiftbagCallback callback) {
    remoteSource.loadGiftbag(memberId, memberToken, giftbagId, gameId, new GiftbagCallback() {
      @Override
      public void onSuccess(String source, GiftbagInfo giftbagInfo) {
        // Looks up the id from the server reply, not the requested id. If no cached entry matches,
        // the fetched object is passed on without being cached.
        GiftbagInfo cachedInfo = findCached(giftbagInfo.getId());
        if (cachedInfo == null) {
          callback.onSuccess(source, giftbagInfo);
          return;
        }
        // Only the claim flag and card code are copied. The cached entry keeps its other list
        // fields, and the caller receives the same object the map holds.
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

    // A copy of the values is handed out, so callers cannot change the map through the returned
    // list.
    if (giftbagCache != null && !forceRemote) {
      // Respond immediately with cache
      callback.onSuccess("CachedData", new ArrayList<GiftbagInfo>(giftbagCache.values()));
      return;
    }

    if (forceRemote) {
      loadListFromRemote(memberId, gameId, callback);
    } else {
      // Local results fill the map but are not written anywhere else, and any local error falls
      // through to a remote list load.
      localSource.loadGiftbags(memberId, gameId, new GiftbagListCallback() {
        @Override
        public void onSuccess(String source, List<GiftbagInfo> giftbags) {
          cacheList(giftbags);
          callback.onSuccess(source, giftbags);
        }

        @Override
        public void onError(int code, String message) {
          loadListFromRemote(memberId, gameId, callback);
        }
      });
    }
  }

  @Override
  public void loadGiftbag(final String memberId, final String memberToken, final String giftbagId, final String gameId, final GiftbagCallback callback) {
    checkNotNull(memberId);
    checkNotNull(gameId);
    checkNotNull(callback);

    // A null giftbagId throws here, inside findCached, before any source is asked.
    GiftbagInfo cachedInfo = findCached(giftbagId);

    // A cached entry whose card code RequestUtils.isNotEmpty rejects is fetched again even though
    // it is in the map.
    if (cachedInfo != null && RequestUtils.isNotEmpty(cachedInfo.getCardCode())) {
      callback.onSuccess("CachedData", cachedInfo);
      return;
    }


    if (forceRemote) {
      loadGiftbagFromRemote(memberId, memberToken, giftbagId, gameId, callback);
    } else {
      // A local success gets the same merge into the cached entry as a remote one, and a local
      // error falls back to the remote fetch.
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
          loadGiftbagFromRemote(memberId, memberToken, giftbagId, gameId, callback);
        }
      });
    }
  }

  public void fetchGiftbag(final String memberId, final String gameId, final String giftbagId, final GiftbagCallback callback) {

  }

  @Override
  public void saveGiftbag(GiftbagInfo giftbag) {
    // The gift bag goes to remote, then local, then the map, which is created if needed; an entry
    // with the same id is replaced.
    checkNotNull(giftbag);

    remoteSource.saveGiftbag(giftbag);
    localSource.saveGiftbag(giftbag);

    if (giftbagCache == null) {
      giftbagCache = new LinkedHashMap<>();
    }
    giftbagCache.put(giftbag.getId(), giftbag);
  }

  @Override
  public void clear() {
    remoteSource.clear();
    localSource.clear();

    // The map is left empty but non-null, so later loadGiftbags calls return an empty list from
    // memory until forceRefresh.
    if (giftbagCache == null) {
      giftbagCache = new LinkedHashMap<>();
    }
    giftbagCache.clear();
  }
}
