/*
 * Display metric helpers (dp to pixels, screen size in pixels) plus a library loader that logs
 * before System.loadLibrary.
 */
package com.common.common.utils;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.5 gives 15.5, so
        // 15; at 2.625 it gives 26.75, so 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Loads lib{name}.so from the library path; throws UnsatisfiedLinkError when it is missing.
     */
    public static void loadLibrary(Context context, String name) {
        LogUtil.log("DensityUtils", "loadLibrary " + name + " for " + context.getPackageName());
        System.loadLibrary(name);
    }
}
