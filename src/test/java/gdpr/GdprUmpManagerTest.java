/*
 * Exercises GdprUmpManager's consent request against a UserMessagingPlatform whose static fields
 * decide whether the update fails, whether a form exists, how long the answer takes and which
 * purpose consents it reports. The tests run a request or show the privacy form, then advance the
 * main looper's clock with runFor. They check the completion messages, the count of
 * result-listener calls, the stored preferences and the statistics lines read back from the log
 * under StatisticUtil.TAG. GdprUmpManager, UserMessagingPlatform and ActManager keep static state,
 * so setUp and tearDown reset each one between tests.
 */
package gdpr;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.common.common.ActivityTracker;
import com.common.common.act.v2.ActManager;
import com.common.common.utils.StatisticUtil;
import com.common.game.GameUtil;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GdprUmpManagerTest {
    private final List<String> completions = new ArrayList<>();
    private int euResults;
    private Activity activity;
    private GdprUmpManager manager;

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared through reflection so that getInstance builds a fresh manager
        // for each test, with no request or listener left over from an earlier one.
        Field instance = GdprUmpManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = GdprUmpManager.getInstance();
        manager.setResultListener(() -> euResults++);
        ActivityTracker.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These static switches persist across tests, so each is put back to the default case: the
        // update succeeds, a form is available, the answer is immediate and no form error is set.
        UserMessagingPlatform.updateFails = false;
        UserMessagingPlatform.formAvailable = true;
        UserMessagingPlatform.answerDelayMs = 0;
        UserMessagingPlatform.purposeConsents = "0";
        UserMessagingPlatform.formError = null;
    }

    @After
    public void tearDown() {
        // Only one test turns the skip on, but ActManager is a singleton, so the skip is turned
        // off after every test.
        ActManager.getInstance().setSkipTimeout(false);
    }

    private void request(Context context) {
        manager.requestConsentInfo(context, (code, status, msg) -> completions.add(msg));
    }

    private void runFor(long ms) {
        // Idles the main looper while moving its clock forward by ms, running each posted task
        // that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> events() {
        return ShadowLog.getLogsForTag(StatisticUtil.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void dismissedFormCompletesOnceAndKeepsTheChoice() {
        request(activity);
        runFor(10000);

        // List.of checks that the callback ran exactly once, with the dismissal message.
        assertEquals(List.of("onConsentFormDismissed"), completions);
        assertTrue(manager.isLocationInEur(activity));
        assertFalse(manager.isUserConsent(activity));
        assertTrue(GameUtil.isLocationInEur());
        assertEquals(1, euResults);
        android.content.SharedPreferences kept = activity.getSharedPreferences("module_gdpr_ump", Context.MODE_PRIVATE);
        assertTrue(kept.getBoolean("ump_is_eur", false));
        assertFalse(kept.getBoolean("ump_user_consent", true));
        List<String> events = events();
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("gdpr_ump_request_duration") && e.contains("result=success")));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("gdpr_ump_result") && e.contains("ump_show=1")));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("gdpr_ump_result") && e.contains("name=launcher") && e.contains("result=0")));
    }

    @Test
    public void failedUpdateCompletesWithTheFailure() {
        UserMessagingPlatform.updateFails = true;
        request(activity);
        runFor(10000);

        assertEquals(List.of("onConsentInfoUpdateFailure"), completions);
        assertTrue(events().stream().anyMatch(e -> e.startsWith("gdpr_ump_request_duration") && e.contains("result=fail")));
    }

    @Test
    public void noAnswerWithin3sTimesOutAndALateAnswerIsDropped() {
        UserMessagingPlatform.answerDelayMs = 5000;
        request(activity);
        // At 3000 ms the timeout has fired but the 5000 ms answer has not arrived; the further
        // 5000 ms runs past that answer, yet the list still holds only the timeout.
        runFor(3000);
        assertEquals(List.of("Timeout"), completions);
        runFor(5000);
        assertEquals(List.of("Timeout"), completions);
    }

    @Test
    public void skippedTimeoutWaitsForTheAnswer() {
        ActManager.getInstance().setSkipTimeout(true);
        UserMessagingPlatform.answerDelayMs = 5000;
        request(activity);
        // With the skip on, 10000 ms covers the 5000 ms delay, and the answer is what completes
        // the request.
        runFor(10000);
        assertEquals(List.of("onConsentFormDismissed"), completions);
    }

    @Test
    public void nonActivityContextCompletesAtOnce() {
        request(RuntimeEnvironment.getApplication());
        // The size is checked before the looper runs, so the completion arrives during the call
        // itself; idling afterwards adds none.
        assertEquals(1, completions.size());
        runFor(10000);
        assertEquals(1, completions.size());
    }

    @Test
    public void privacyOptionsDismissalUpdatesConsent() {
        manager.showPrivacyOptionsForm(activity);
        runFor(100);
        assertFalse(manager.isUserConsent(activity));
        List<String> events = events();
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("ump_show=2")));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.contains("name=game") && e.contains("result=0")));
    }
}
