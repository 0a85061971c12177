/*
 * Process-wide helpers that reach the app through ActivityTracker.getContext. They show toasts and
 * look up string, dimension and string-array resources by name through ResourceUtils.getResId. The
 * tracker must have a context before any call.
 */
package com.common.account.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Toast;

import com.common.common.ActivityTracker;
import com.common.common.utils.LogUtil;

import java.util.Arrays;
import java.util.List;

import res.ResourceUtils;

public class AccountHelper {
    private static final AccountHelper instance = new AccountHelper();

    public static AccountHelper getInstance() {
        return instance;
    }

    public static void log(String content) {
        LogUtil.log("AccountHelper", content);
    }

    public void showToast(final String content) {
        // Posted to the main looper, so showToast may be called from the request thread as well.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityTracker.getContext(), content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The string resource of that name.
     */
    public String getString(String name) {
        return ActivityTracker.getContext().getString(ResourceUtils.getResId("string", name));
    }

    /**
     * The number of a size resource, e.g. 16 for jh_text_16 (16sp), for setTextSize in sp.
     */
    public float getTextSize(String name) {
        Context context = ActivityTracker.getContext();
        TypedValue value = new TypedValue();
        context.getResources().getValue(ResourceUtils.getResId("dimen", name), value, true);
        // complexToFloat keeps the number and drops the unit, e.g. a 16sp dimension gives 16;
        // callers pair it with COMPLEX_UNIT_SP.
        return TypedValue.complexToFloat(value.data);
    }

    /**
     * The login types the game configures in the string-array jh_login_types.
     */
    public List<String> getLoginTypes() {
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove types.
        return Arrays.asList(ActivityTracker.getContext().getResources()
                .getStringArray(ResourceUtils.getResId("array", "jh_login_types")));
    }
}
