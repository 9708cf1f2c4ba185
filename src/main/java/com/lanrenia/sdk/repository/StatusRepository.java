/*
 * Puts a remote and a local StatusSource behind one in-memory cached StatusInfo. loadStatus
 * answers from the cache while it holds data and is not dirty. Otherwise, after markDirty it goes
 * straight to the remote source, and in other cases it tries the local source first and turns to
 * remote only when local reports an error. Data loaded from remote is cached and also saved
 * locally, while data loaded locally is only cached.
 */
package com.lanrenia.sdk.repository;

import static com.google.common.base.Preconditions.checkNotNull;

import com.lanrenia.sdk.data.model.StatusInfo;

public class StatusRepository implements StatusSource {

    private static StatusRepository instance = null;

    /**
     * Null until a load succeeds or saveStatus runs; each successful load replaces it.
     */
    private StatusInfo cachedStatus = null;

    /**
     * Set by markDirty and cleared whenever cacheStatus stores new data.
     */
    private boolean dirty = false;

    private final StatusSource remoteSource;
    private final StatusSource localSource;

    // Prevent direct instantiation.
    private StatusRepository(StatusSource remoteSource, StatusSource localSource) {
        this.remoteSource = checkNotNull(remoteSource);
        this.localSource = checkNotNull(localSource);
    }

    public static StatusRepository getInstance(StatusSource remoteSource,
                                               StatusSource localSource) {
        if (instance == null) {
            // Sources passed on later calls are ignored until clearInstance resets this field.
            instance = new StatusRepository(remoteSource, localSource);
        }
        return instance;
    }

    /**
     * Used to force {@link #getInstance(StatusSource, StatusSource)} to create a new instance
     * next time it's called.
     */
    public static void clearInstance() {
        instance = null;
    }

    private void cacheStatus(StatusInfo data) {
        cachedStatus = data;
        dirty = false;
    }

    private void saveToLocal(StatusInfo data) {
        localSource.saveStatus(data);
    }

    /**
     * On success the order is cache, then local save, then the caller's callback, so the callback
     * already sees the cache updated. Errors pass through unchanged and leave the cache as it was.
     */
    private void loadFromRemote(final StatusCallback callback) {
        remoteSource.loadStatus(new StatusCallback() {
            @Override
            public void onSuccess(String message, StatusInfo data) {
                cacheStatus(data);
                saveToLocal(data);
                callback.onSuccess(message, data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Marks the cache as invalid, to force an update the next time data is requested.
     */
    public void markDirty() {
        dirty = true;
    }

    @Override
    public void loadStatus(final StatusCallback callback) {
        checkNotNull(callback);

        // For example, after markDirty the dirty flag is true, so this check fails even with a
        // cached value and the next branch loads from remote.
        if (cachedStatus != null && !dirty) {
            callback.onSuccess("Cached Data", cachedStatus);
            return;
        }

        if (dirty) {
            loadFromRemote(callback);
        } else {
            // 先查找本地
            localSource.loadStatus(new StatusCallback() {
                @Override
                public void onSuccess(String message, StatusInfo data) {
                    cacheStatus(data);
                    callback.onSuccess(message, data);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    /*
                     * 本地找不到，去远程下载。
                     * 下载的数据会同步到本地。
                     */
                    loadFromRemote(callback);
                }
            });
        }
    }

    /**
     * Writes go to both sources; the cache takes the saved data only when it was empty, and an
     * existing cached object is left in place.
     */
    @Override
    public void saveStatus(StatusInfo data) {
        checkNotNull(data);
        remoteSource.saveStatus(data);
        localSource.saveStatus(data);

        if (cachedStatus == null) {
            cachedStatus = data;
        }
    }
}
