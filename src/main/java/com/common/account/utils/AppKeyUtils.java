package com.common.account.utils;

import android.text.TextUtils;

import com.common.account.bean.LoginKey;
import com.common.common.ActivityTracker;

import java.util.HashMap;
import java.util.Map;

public class AppKeyUtils {
    /**
     * The "Wechat" and "QQ" keys the game sets as manifest meta-data NAME_appId and NAME_appKey;
     * the activity is not needed, the keys are the app's. Empty when none is set.
     */
    public static Map<String, LoginKey> getLoginKeys(Object activity) {
        Map<String, LoginKey> keys = new HashMap<>();
        for (String name : new String[]{"Wechat", "QQ"}) {
            String appId = ActivityTracker.getMetaData(name + "_appId", "");
            if (!TextUtils.isEmpty(appId)) {
                keys.put(name, new LoginKey(appId, ActivityTracker.getMetaData(name + "_appKey", "")));
            }
        }
        return keys;
    }
}
