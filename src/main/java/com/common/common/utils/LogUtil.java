/*
 * Writes every message at debug level under the given tag.
 */
package com.common.common.utils;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
