/*
 * Two small helpers: one reads whether an activity is in portrait, the other sends one
 * StatisticUtil event per platform code given. The short form sends an empty property map; an
 * empty platform array sends nothing.
 */
package com.common.common;

import android.app.Activity;
import android.content.res.Configuration;

import com.common.common.utils.StatisticUtil;

import java.util.HashMap;
import java.util.Map;

public class OrientationUtils {

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void onNewEvent(String name, int[] platforms) {
        onNewEvent(name, new HashMap<String, Object>(), platforms);
    }

    /**
     * One event per platform.
     */
    public static void onNewEvent(String name, Map<String, Object> map, int[] platforms) {
        for (int platform : platforms) {
            StatisticUtil.trackEvent(name, map, platform);
        }
    }
}
