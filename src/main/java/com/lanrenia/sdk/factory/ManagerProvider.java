/*
 * Hands out the SDK's data objects, each obtained from a static getInstance call on its class
 * using the application context of the Context the caller passes. Five getters first get a
 * ContextSource and a Local source or SessionInfoProvider from that same context and pass both in;
 * the primary and email getters pass the context alone. All getters except the primary one check
 * the application context with Guava before building anything. releaseManagers calls the reset or
 * clear method of the eight returned classes, but not of the sources they were built from.
 */
package com.lanrenia.sdk.factory;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.local.LocalAdSource;
import com.lanrenia.sdk.local.LocalGiftbagSource;
import com.lanrenia.sdk.local.LocalHelpSource;
import com.lanrenia.sdk.local.LocalNavigationSource;
import com.lanrenia.sdk.local.LocalStatusSource;
import com.lanrenia.sdk.local.SessionInfoProvider;
import com.lanrenia.sdk.source.ConfigContextSource;
import com.lanrenia.sdk.source.NetworkContextSource;
import com.lanrenia.sdk.source.SessionContextSource;
import com.lanrenia.sdk.source.StorageContextSource;
import com.lanrenia.sdk.source.SyncContextSource;
import com.lanrenia.sdk.source.TransferContextSource;
import com.lanrenia.sdk.repository.CachedAdSource;
import com.lanrenia.sdk.repository.CachedGiftbagSource;
import com.lanrenia.sdk.repository.CachedHelpSource;
import com.lanrenia.sdk.repository.CachedNavigationSource;
import com.lanrenia.sdk.repository.EmailRepository;
import com.lanrenia.sdk.repository.ServerRepository;
import com.lanrenia.sdk.repository.StatusRepository;
import com.lanrenia.sdk.repository.UserRepository;

/**
 * This class provides all repository instances.
 */
public class ManagerProvider {

    /**
     * 获取主要管理器（包含：ServerRepository）
     */
    public static ServerRepository getPrimaryManager(Context context) {
        // Only the application context reaches ServerRepository, so an Activity passed in as
        // context is not the object handed on.
        return ServerRepository.getInstance(context.getApplicationContext());
    }

    /**
     * 获取网络管理器（包含：StatusRepository）
     */
    public static StatusRepository getNetworkManager(Context context) {
        // Preconditions.checkNotNull throws NullPointerException when the application context is
        // null, so the failure happens here before either source is requested.
        Preconditions.checkNotNull(context.getApplicationContext());
        // The network source is requested before the local status source, and both go to
        // StatusRepository.getInstance; releaseManagers clears this class with clearInstance
        // rather than resetInstance.
        return StatusRepository.getInstance(
                NetworkContextSource.getInstance(context.getApplicationContext()),
                LocalStatusSource.getInstance(context.getApplicationContext()));
    }

    /**
     * 获取二级管理器（包含：EmailRepository）
     */
    public static EmailRepository getSecondaryManager(Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());

        // EmailRepository gets only the context; no separate source objects are requested for it
        // here.
        return EmailRepository.getInstance(context.getApplicationContext());
    }

    /**
     * 获取会话管理器（包含：UserRepository）
     */
    public static UserRepository getSessionManager(Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());

        // UserRepository pairs the session source with SessionInfoProvider instead of a
        // Local...Source class, and like StatusRepository it is cleared with clearInstance.
        return UserRepository.getInstance(
                SessionContextSource.getInstance(context.getApplicationContext()),
                SessionInfoProvider.getInstance(context.getApplicationContext()));
    }

    /**
     * 获取存储管理器（包含：GiftbagRepository）
     */
    public static CachedGiftbagSource getStorageManager(Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());

        // The returned object is the CachedGiftbagSource itself, built from the storage source and
        // the local giftbag source.
        return CachedGiftbagSource.getInstance(
                StorageContextSource.getInstance(context.getApplicationContext()),
                LocalGiftbagSource.getInstance(context.getApplicationContext()));
    }

    /**
     * 获取异步管理器（包含：HelpRepository）
     */
    public static CachedHelpSource getSyncManager(Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());

        // Same pairing pattern as the other cached getters: the sync source plus the local help
        // source.
        return CachedHelpSource.getInstance(SyncContextSource.getInstance(context.getApplicationContext()),
                LocalHelpSource.getInstance(context.getApplicationContext()));
    }

    /**
     * 获取传输管理器（包含：AdRepository）
     */
    public static CachedAdSource getTransferManager(Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());

        // Pairs the transfer source with the local ad source.
        return CachedAdSource.getInstance(
                TransferContextSource.getInstance(context.getApplicationContext()),
                LocalAdSource.getInstance(context.getApplicationContext()));
    }

    /**
     * 获取配置管理器（包含：NavigationRepository）
     */
    public static CachedNavigationSource getConfigManager(Context context) {
        Preconditions.checkNotNull(context.getApplicationContext());

        // Pairs the config source with the local navigation source.
        return CachedNavigationSource.getInstance(
                ConfigContextSource.getInstance(context.getApplicationContext()),
                LocalNavigationSource.getInstance(context.getApplicationContext()));
    }

    // 释放各个管理器
    public static void releaseManagers() {
        // Order is ad, email, giftbag, help, server, status, user, navigation; any getter called
        // afterwards goes through getInstance again.
        CachedAdSource.resetInstance();
        EmailRepository.resetInstance();
        CachedGiftbagSource.resetInstance();
        CachedHelpSource.resetInstance();
        ServerRepository.resetInstance();
        StatusRepository.clearInstance();
        UserRepository.clearInstance();
        CachedNavigationSource.resetInstance();
    }
}
