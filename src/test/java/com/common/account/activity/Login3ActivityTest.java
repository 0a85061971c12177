/*
 * Drives Login3Activity and LoginManager's result hand-off under Robolectric, using an anonymous
 * BaseLoginAdapter that records its jump, finish and result callbacks as strings in calls. setUp
 * registers that adapter as LoginManager's activity result handler before each test. The tests can
 * then read, from one list, the order in which the activity asks the channel to jump, forwards a
 * result and finishes. The last test calls LoginManager directly, with no activity, to show that
 * the handler takes one result and is then dropped.
 */
package com.common.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.common.account.core.BaseLoginAdapter;
import com.common.common.ActivityTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import login.LoginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Login3ActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty every time;
     * the assertions read it by position, so the recorded order matters.
     */
    private final List<String> calls = new ArrayList<>();

    /** A channel that jumps to another app, as the third-party adapters do. */
    private final BaseLoginAdapter channel = new BaseLoginAdapter() {
        @Override
        public int getType() {
            return 2;
        }

        @Override
        public int getSubType() {
            return 1;
        }

        @Override
        public String loginType() {
            return "4";
        }

        @Override
        public void jumpLogin(Activity activity, String type) {
            calls.add("jumpLogin " + type);
        }

        @Override
        public void jumpFinish() {
            calls.add("jumpFinish");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode + " " + resultCode);
        }
    };

    @Before
    public void setUp() {
        ActivityTracker.init(RuntimeEnvironment.getApplication());
        // LoginManager is a singleton that outlives a test, and the last test leaves its handler
        // null, so the handler is set again before every test.
        LoginManager.getInstance().setActivityResultHandler(channel);
    }

    private Login3Activity start(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login3Activity.class);
        intent.putExtra("login_type", type);
        // setup() takes the activity through create, start and resume, so whatever Login3Activity
        // does on creation has already happened when this returns.
        return Robolectric.buildActivity(Login3Activity.class, intent).setup().get();
    }

    @Test
    public void jumpsWithTheTypeAndATouchFinishes() {
        Login3Activity activity = start("4");
        assertEquals(List.of("jumpLogin 4"), calls);
        assertFalse(activity.isFinishing());

        Intent request = new Intent("login.third.party");
        activity.startActivityForResult(request, 7);
        // The shadow delivers a result only for an intent that was passed to
        // startActivityForResult first; RESULT_OK is -1, which gives the recorded text "result 7
        // -1".
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals("result 7 -1", calls.get(1));

        // A single ACTION_DOWN at (10, 10) on the content view is all the test sends, with no UP
        // after it, and that alone is expected to trigger jumpFinish and finishing.
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().findViewById(android.R.id.content)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("jumpFinish", calls.get(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTypeItFinishes() {
        assertTrue(start(null).isFinishing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void managerHandsOneResultToTheHandler() {
        // The first result goes to channel; the second finds no handler left, so calls holds only
        // "result 1 -1" and the getter then returns null.
        LoginManager.getInstance().onActivityResult(1, Activity.RESULT_OK, null);
        LoginManager.getInstance().onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(List.of("result 1 -1"), calls);
        assertNull(LoginManager.getInstance().getActivityResultHandler());
    }
}
