package login;

import android.app.Activity;
import android.app.Application;

import com.common.account.utils.AccountRequestManager;
import com.common.common.ActivityTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import accountserver.AccountServer;
import example.LoginExample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A game as the example sets it up: the module initialised, its listener handed in, the account
 * server stand-in started and the setting pointed at it, one resumed activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
    protected Application application;
    protected AccountServer server;
    protected LoginExample.GameListener game;
    protected Activity activity;
    protected LoginManager login;

    @Before
    public void startGame() throws Exception {
        newProcess();
        application = RuntimeEnvironment.getApplication();
        ActivityTracker.init(application);
        game = new LoginExample.GameListener();
        LoginProvider.getInstance().setListener(game);
        server = new AccountServer();
        LoginExample.pointServerAt(application, server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login = LoginManager.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Drops the LoginManager singleton and the switch mark, as a restart of the game's process does. */
    protected void newProcess() throws Exception {
        AccountRequestManager.getInstance().setSwitchAccount(false);
        Field instance = LoginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        login = LoginManager.getInstance();
    }

    /** Asserts the game hears the notice, then forgets what it heard. */
    protected void expect(String notice) {
        assertTrue("heard " + game.heard + ", not " + notice, game.await(notice));
        game.heard.clear();
    }

    /** Asks the server for a code as the phone (1) or email (2) page does, and reads it. */
    protected String codeFor(String type, String account) {
        login.inputCode(type, account);
        assertTrue(LoginExample.runUntil(() -> server.lastCodeSentTo(account) != null));
        return server.lastCodeSentTo(account);
    }

    protected void loginAsTourist() {
        login.noUiLogin("0", true);
        expect("loginSuccess");
        assertEquals(1, login.getLoginState());
    }
}
