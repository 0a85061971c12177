/*
 * Keeps a process-wide Context and a lazily created singleton that exposes three native methods,
 * and loads the native libraries those methods rely on. getAppEnv needs appContext to be set
 * first, because it calls getAppMain, which throws when the context is null. initStaticLibrary
 * chooses which libraries to load from the app type that ActivityTracker reports.
 */
package com.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

import com.common.common.AppType;
import com.common.common.ActivityTracker;
import com.common.common.utils.DensityUtils;

@Keep
public class UserAppEnv {
    /**
     * Created on the first getAppEnv call, and read or written only inside that synchronized
     * method.
     */
    static UserAppEnv appJni;
    /**
     * Must be assigned before getAppEnv or getAppMain is called; nothing shown here assigns it.
     */
    public static Context appContext;
    public static final String TAG = "COM-UserAppEnv";

    public static synchronized UserAppEnv getAppEnv() {
        // Called first so that a missing context throws before any instance is created.
        getAppMain();
        if (appJni == null) {
            appJni = new UserAppEnv();
        }
        return appJni;
    }

    public static Context getAppMain() {
        if (appContext != null) {
            return appContext;
        } else {
            throw new RuntimeException("Com Application is Null");
        }
    }
    public static void initStaticLibrary(Context ctx) {
        // For the SDK type, c++_shared is loaded before sdk; for any other type, only appJni is
        // loaded. In both branches a link failure is rethrown as a RuntimeException.
        if (AppType.SDK.equals(ActivityTracker.getAppType())) {
            try {
                DensityUtils.loadLibrary(ctx, "c++_shared");
                DensityUtils.loadLibrary(ctx, "sdk");

            } catch (UnsatisfiedLinkError ule) {
                throw new RuntimeException("WARNING: Could not load library!");
            }
        }  else {
            try {
                DensityUtils.loadLibrary(ctx, "appJni");
            } catch (UnsatisfiedLinkError ule) {
                ule.printStackTrace();
                throw new RuntimeException("WARNING: Could not load library!");
            }
        }
    }

    public static AssetManager getAssetManager() {
        // Unlike getAppMain, this returns null instead of throwing when no context is set.
        if (appContext != null) {
            return appContext.getAssets();
        }
        return null;
    }
    public native Object jniCall(String path, Object parms);
    public native String sendAndRecvByClient(String addr, String port, String data, int dataType);
    public native boolean sendDataByClient(String addr, String port, String data, int dataType);
}
