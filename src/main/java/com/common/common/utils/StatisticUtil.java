package com.common.common.utils;

import java.util.Map;

/**
 * No analytics service is named, so each event is written to the log as one line.
 */
public class StatisticUtil {
    public static final String TAG = "StatisticUtil";

    public static void trackEvent(String name, Map<String, Object> properties, int platform) {
        LogUtil.log(TAG, name + " " + properties + " platform=" + platform);
    }

    public static void trackSimpleEvent(String name, Map<String, Object> properties) {
        LogUtil.log(TAG, name + " " + properties);
    }
}
