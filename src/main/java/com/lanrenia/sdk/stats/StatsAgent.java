/*
 * Times how long each activity and page is shown: begin stores SystemClock.elapsedRealtime under
 * "session:" plus the activity class name, or "page:" plus the page name, and end takes it back
 * out and logs the difference.
 */
package com.lanrenia.sdk.stats;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.lanrenia.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 使用统计：记下每个界面与页面的开始时间，结束时记录停留时长。
 */
public class StatsAgent {

    private static final StatsAgent instance = new StatsAgent();

    private final Map<String, Long> started = new HashMap<>();

    public static StatsAgent getInstance() {
        return instance;
    }

    public void onResume(Activity activity) {
        begin("session:" + activity.getClass().getName());
    }

    public void onPause(Activity activity) {
        end("session:" + activity.getClass().getName());
    }

    public void onPageStart(Context context, String page) {
        begin("page:" + page);
    }

    public void onPageEnd(Context context, String page) {
        end("page:" + page);
    }

    private synchronized void begin(String key) {
        started.put(key, SystemClock.elapsedRealtime());
    }

    private synchronized void end(String key) {
        // Removing the key means an end with no begin, or a repeated end, logs nothing; a start at
        // 10000 and an end at 12500 logs "stats page:Gifts 2500 ms".
        Long start = started.remove(key);
        if (start != null) {
            Logger.log("stats " + key + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
