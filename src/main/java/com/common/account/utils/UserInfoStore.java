/*
 * Reads and clears the "login_user_info" preferences of the app context. It gives all entries as a
 * map, or the userId and token with empty-string defaults.
 */
package com.common.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.ActivityTracker;
import com.common.common.login.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The account parameters ("token", "userId") a former login left in the "login_user_info"
 * preferences.
 */
public class UserInfoStore {

    private SharedPreferences prefs() {
        return ActivityTracker.getContext().getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
    }

    public Map<String, Object> getExtras() {
        // A copy, so callers can change the map without touching the stored values.
        return new HashMap<String, Object>(prefs().getAll());
    }

    public UserInfo getUserInfo() {
        return new UserInfo(prefs().getString("userId", ""), prefs().getString("token", ""));
    }

    public void clear() {
        // apply writes in the background; reads right after already see the cleared values.
        prefs().edit().clear().apply();
    }
}
