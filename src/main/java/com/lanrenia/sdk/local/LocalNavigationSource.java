/*
 * Builds a fixed list of four navigation tabs locally: personal, giftbag, fans and help. Each tab
 * gets a localized title from string resources and a pair of icon resource names. loadNavigation
 * ignores its userId, prft and sign arguments and always reports success before returning.
 * saveNavigation keeps only the first entry's URL, writing it to the SDK preferences file.
 */
package com.lanrenia.sdk.local;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.content.res.Resources;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.storage.PreferencesStore;
import com.lanrenia.sdk.data.model.NavigationInfo;
import com.lanrenia.sdk.repository.NavigationSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航选项卡
 */
public class LocalNavigationSource implements NavigationSource {

    private static LocalNavigationSource instance;

    /**
     * Taken from the first Context and kept for the title lookups in loadNavigation.
     */
    private final Resources resources;

    private final PreferencesStore prefs;

    private LocalNavigationSource(Context context) {
        checkNotNull(context);
        resources = context.getResources();
        prefs = new PreferencesStore(context, "SDK_PREFS_ACEHAND");
    }

    public static LocalNavigationSource getInstance(Context context) {
        if (instance == null) {
            instance = new LocalNavigationSource(context);
        }
        return instance;
    }

    @Override
    public void loadNavigation(String userId, String prft, String sign,
                               NavigationCallback callback) {
        List<NavigationInfo> data = new ArrayList<>();

        // Personal
        NavigationInfo personal = new NavigationInfo();
        personal.setTitle(resources.getString(R.string.acehand_title_personal));
        // Icons are stored by resource name, as an _n and a _p variant for each tab.
        personal.setIconResN("acehand_ic_person_n");
        personal.setIconResP("acehand_ic_person_p");

        // Giftbag
        NavigationInfo giftbag = new NavigationInfo();
        giftbag.setTitle(resources.getString(R.string.acehand_title_giftbag));
        giftbag.setIconResN("acehand_ic_giftbag_n");
        giftbag.setIconResP("acehand_ic_giftbag_p");

        // Fans
        NavigationInfo news = new NavigationInfo();
        news.setTitle(resources.getString(R.string.acehand_title_fans));
        news.setIconResN("acehand_ic_activities_n");
        news.setIconResP("acehand_ic_activities_p");

        // Help
        NavigationInfo help = new NavigationInfo();
        help.setTitle(resources.getString(R.string.acehand_title_help));
        help.setIconResN("acehand_ic_help_n");
        help.setIconResP("acehand_ic_help_p");

        // The order added here is the order the callback receives, so index 0 is the personal tab.
        data.add(personal);
        data.add(giftbag);
        data.add(news);
        data.add(help);

        callback.onSuccess("Local Data", data);
    }

    @Override
    public void saveNavigation(List<NavigationInfo> data) {
        // Only element 0's URL is written, under the key yxkj_presonUrl; an empty list throws
        // IndexOutOfBoundsException here.
        prefs.put("yxkj_presonUrl", data.get(0).getUrl());
    }
}
