/*
 * Robolectric tests that check platform pieces through the captured Android log or the views they
 * touch. Purchase statistics must become one log line per order, a WebView whose renderer is gone
 * must be detached and destroyed, and the app environment must need its context before use and
 * load its native libraries according to the app type. The logs helper reads one tag's messages
 * from ShadowLog, and order builds a purchase map with an optional quantity.
 */
package com.common;

import android.app.Application;
import android.os.Bundle;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.common.common.ActivityTracker;
import com.common.common.utils.StatisticUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ixmetec.IxmeTecStatistics;
import webview.FixedWebViewClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformPartsTest {

    /**
     * Messages logged under the tag, in the order they were written.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static Map<String, String> order(String orderNo, String quantity) {
        Map<String, String> map = new HashMap<>();
        map.put("orderNo", orderNo);
        map.put("prodId", "gem_pack");
        // A null quantity leaves the key out, so the default quantity can be checked.
        if (quantity != null) {
            map.put("quantity", quantity);
        }
        return map;
    }

    @Test
    public void ixmeTecSendsOnePurchaseEventPerOrder() {
        // Null and empty lists must log nothing, so the later index checks count from zero.
        IxmeTecStatistics.queryIxmeTecStatistic(null);
        IxmeTecStatistics.queryIxmeTecStatistic(new ArrayList<>());
        assertTrue(logs(StatisticUtil.TAG).isEmpty());

        // Three orders: a valid quantity, a non-numeric one and a missing one; the last two must
        // be logged with quantity 1.
        IxmeTecStatistics.queryIxmeTecStatistic(List.of(order("o1", "3"), order("o2", "abc"), order("o3", null)));
        List<String> events = logs(StatisticUtil.TAG);
        assertEquals(3, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("in_app_purchase") && events.get(0).contains("quantity=3") && events.get(0).contains("dbt_orderId=o1"));
        assertTrue(events.get(1), events.get(1).contains("quantity=1"));
        assertTrue(events.get(2), events.get(2).contains("quantity=1"));

        // The result event comes after the three purchase lines, so it is read at index 3.
        IxmeTecStatistics.sendIxmeTecResultStatistic("o9");
        String result = logs(StatisticUtil.TAG).get(3);
        assertTrue(result, result.contains("send_given_gift_result") && result.contains("dbt_orderId=o9"));
    }

    /**
     * Stub detail whose only varying answer is whether the renderer crashed.
     */
    private static RenderProcessGoneDetail gone(boolean crashed) {
        return new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return crashed;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        };
    }

    @Test
    public void goneRendererTakesItsWebViewAway() {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(app);
        WebView crashed = new WebView(app);
        WebView reclaimed = new WebView(app);
        parent.addView(crashed);
        parent.addView(reclaimed);
        FixedWebViewClient client = new FixedWebViewClient();

        // A reclaimed renderer and a crashed one must both be reported as handled, with the view
        // removed from its parent and destroyed.
        assertTrue(client.onRenderProcessGone(reclaimed, gone(false)));
        assertNull(reclaimed.getParent());
        assertTrue(shadowOf(reclaimed).wasDestroyCalled());

        assertTrue(client.onRenderProcessGone(crashed, gone(true)));
        assertNull(crashed.getParent());
        assertTrue(shadowOf(crashed).wasDestroyCalled());
    }

    @Test
    public void userAppEnvNeedsTheAppContextAndLoadsItsLibraries() {
        Application app = RuntimeEnvironment.getApplication();
        // init gives ActivityTracker the test Application, whose manifest meta-data is changed
        // later in this test.
        ActivityTracker.init(app);
        UserAppEnv.appContext = null;
        // Without an app context getAppEnv must throw, while getAssetManager just returns null.
        assertThrows(RuntimeException.class, UserAppEnv::getAppEnv);
        assertNull(UserAppEnv.getAssetManager());

        UserAppEnv.appContext = app;
        // Two calls must return the same environment object.
        assertSame(UserAppEnv.getAppEnv(), UserAppEnv.getAppEnv());
        assertSame(app.getAssets(), UserAppEnv.getAssetManager());

        // The first call runs with no meta-data and the second with app_type sdk; across both,
        // exactly appJni, c++_shared and sdk must be logged, in that order, by
        // DensityUtils.loadLibrary.
        UserAppEnv.initStaticLibrary(app);
        app.getApplicationInfo().metaData = new Bundle();
        app.getApplicationInfo().metaData.putString("app_type", "sdk");
        UserAppEnv.initStaticLibrary(app);
        // The package name in each line is the test Application's, as loadLibrary appends it.
        assertEquals(List.of("loadLibrary appJni for com.common.login.ui", "loadLibrary c++_shared for com.common.login.ui",
                "loadLibrary sdk for com.common.login.ui"), logs("DensityUtils"));
    }
}
