package com.common.common;

/**
 * Values of the "app_type" setting.
 */
public final class AppType {
    public static final String APP = "app";
    public static final String SDK = "sdk";
}
