package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Knows the application and the resumed activity. The game calls init once with its Application.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker instance = new ActivityTracker();
    private static Application application;
    private Activity currentActivity;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public static void init(Application app) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(instance);
        }
        application = app;
        app.registerActivityLifecycleCallbacks(instance);
    }

    public static Context getContext() {
        return application;
    }

    /**
     * The "app_type" meta-data of the game's manifest, AppType.APP when it has none.
     */
    public static String getAppType() {
        return getMetaData("app_type", AppType.APP);
    }

    /**
     * A string meta-data entry of the game's manifest, or def.
     */
    public static String getMetaData(String key, String def) {
        Bundle metaData = application.getApplicationInfo().metaData;
        return metaData == null ? def : metaData.getString(key, def);
    }

    /**
     * The resumed activity, or null when none is.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
