/*
 * Drives a tourist login from start to finish under Robolectric. It starts a local account server,
 * points the module's server setting at it and registers a listener. It then logs in without UI,
 * uploads and queries one game info key, and logs out. Each step waits for its notice on the
 * listener while pumping the main looper, since the module delivers answers through the main
 * thread. ActivityTracker.init and setListener run before any request.
 */
package example;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.common.common.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import login.LoginManager;
import login.LoginProvider;
import login.LoginStateListener;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a game does with the login module, run under Robolectric against the account server
 * stand-in: log in as a tourist without UI, keep one game info key, log out.
 * Run: mvn -B test -Dtest=LoginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    /** The game's listener: prints and keeps each notice. */
    public static class GameListener implements LoginStateListener {
        /**
         * Notices in arrival order; await searches the whole list, so a notice heard before await
         * was called counts at once.
         */
        public final List<String> heard = new ArrayList<>();

        private void hear(String notice) {
            System.out.println("game heard: " + notice);
            heard.add(notice);
        }

        public void onLoginSuccess() { hear("loginSuccess"); }
        public void onLoginFailed(String msg, String code) { hear("loginFailed " + code); }
        public void onLoginCancelled() { hear("loginCancelled"); }
        public void onLogout() { hear("logout"); }
        public void onTokenExpired() { hear("tokenExpired"); }
        public void onUserCenterClosed() { hear("userCenterClosed"); }
        public void onBindResult(String result) { hear("bindResult " + result); }
        public void onReplaceResult(String result) { hear("replaceResult " + result); }
        public void onUnbindResult(String result) { hear("unbindResult " + result); }
        public void onCancellationResult(String result) { hear("cancellationResult " + result); }
        public void onCancellationSuccess() { hear("cancellationSuccess"); }
        public void onQuerySuccess(String key, String value) { hear("querySuccess " + key + "=" + value); }
        public void onQueryFailed(String key, String msg) { hear("queryFailed " + key); }
        public void onUploadSuccess(String key) { hear("uploadSuccess " + key); }
        public void onUploadFailed(String key) { hear("uploadFailed " + key); }

        /** Runs the main thread until the notice is heard, or 10 s have passed. */
        public boolean await(String notice) {
            // The result is false when the notice never came within the time; the caller decides
            // what to do with that.
            return runUntil(() -> heard.contains(notice));
        }
    }

    /** Runs the main thread in 10 ms steps until done, or 10 s have passed. */
    public static boolean runUntil(BooleanSupplier done) {
        // 1000 steps of 10 ms give the 10 s bound; the condition is checked before each step, so
        // one that is already true costs no idling.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Runs main-thread tasks posted so far, such as answers the request thread hands to
            // the main handler, for 10 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // Real sleep lets the background request thread make progress on its HTTP
                // exchange; idling the looper alone does not move that thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for callers, and the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
        // One more check, so a condition met during the last step still counts as done.
        return done.getAsBoolean();
    }

    /** Points the module's server setting at the address, as a game's manifest meta-data does. */
    public static void pointServerAt(Application application, String url) {
        // metaData is null when the manifest declares none, so a Bundle is made before the put.
        if (application.getApplicationInfo().metaData == null) {
            application.getApplicationInfo().metaData = new Bundle();
        }
        // AccountRequestManager.serverUrl looks up this key first and only falls back to the
        // string resource when it is absent.
        application.getApplicationInfo().metaData.putString("account_server_url", url);
    }

    @Test
    public void game() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Runs first because the module reads its context and meta-data through the tracker.
        ActivityTracker.init(application);
        GameListener listener = new GameListener();
        LoginProvider.getInstance().setListener(listener);
        AccountServer server = new AccountServer();
        // The address returned by start becomes the base that request paths such as /login are
        // appended to.
        pointServerAt(application, server.start());
        Robolectric.buildActivity(Activity.class).setup();

        LoginManager login = LoginManager.getInstance();
        // "0" is the login type of LoginFormat.TU, the tourist channel.
        login.noUiLogin("0", false);
        listener.await("loginSuccess");
        System.out.println("userId: " + login.getUserId());
        System.out.println("token: " + login.getToken());
        System.out.println("login state: " + login.getLoginState());

        // Upload comes before the query, so the query's answer can be awaited with the uploaded
        // value, "level=12".
        login.uploadGameInfo("level", "12");
        listener.await("uploadSuccess level");
        login.queryGameInfo("level");
        listener.await("querySuccess level=12");
        login.logout();
        listener.await("logout");
        System.out.println("the game heard: " + listener.heard);
        server.stop();
    }
}
