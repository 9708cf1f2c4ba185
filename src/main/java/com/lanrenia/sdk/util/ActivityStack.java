/*
 * A static map, synchronized on the class, keeps each registered activity with its class; adding
 * one again keeps its place but replaces the class. Entries stay until remove is called, as the
 * map holds them strongly.
 */
package com.lanrenia.sdk.util;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's live activities, in the order they were created.
 */
public class ActivityStack {

    private static final Map<Activity, Class<?>> activities = new LinkedHashMap<>();

    public static synchronized void add(Activity activity, Class<?> type) {
        activities.put(activity, type);
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized boolean contains(Activity activity) {
        return activities.containsKey(activity);
    }
}
