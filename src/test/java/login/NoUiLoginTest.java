/*
 * Checks the no-UI login jobs of LoginManager and LoginAdapterManager against the account server
 * that LoginTestBase starts. Results are read from the notices the game listener hears and from
 * the server's own records. Login types appear as strings, "0" tourist, "1" phone and "2" email,
 * and the phone and email codes come from the server through codeFor. Several tests simulate a
 * restart with newProcess and put a token back into the "dbt_login_token" preference to show
 * whether the server still accepts it.
 */
package login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.utils.LoginAdapterManager;
import com.common.account.utils.LoginFormat;
import com.common.common.utils.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login jobs without UI, against the account server stand-in.
 */
public class NoUiLoginTest extends LoginTestBase {

    /**
     * Builds "loginType:openId" strings in the order getAccountInfo returns them, so one list
     * comparison checks both which accounts are linked and their order.
     */
    private List<String> linked() {
        List<String> openIds = new ArrayList<>();
        for (LoginAccountInfo info : login.getAccountInfo()) {
            openIds.add(info.getLoginType() + ":" + info.getOpenId());
        }
        return openIds;
    }

    @Test
    public void touristLoginKeepsTheServersUser() {
        login.noUiLogin("0", false);
        expect("loginSuccess");

        // A tourist is stored on the server with its own user id as openId, so looking up that id
        // returns the same user.
        String userId = server.userOf(LoginFormat.TU.getType(), LoginFormat.TU.getSubType(), login.getUserId());
        assertEquals(login.getUserId(), userId);
        assertEquals(1, login.getLoginState());
        assertEquals(login.getToken(), PrefsHelper.getInstance().getString("dbt_login_token", ""));
        assertTrue(PrefsHelper.getInstance().getString("dbt_login_userInfo", "").contains(userId));
        assertTrue(login.getUserInfoJson().contains(userId));
        assertEquals(userId, login.getLoginData().getUserId());
        assertEquals(List.of("0:" + userId), linked());
    }

    @Test
    public void storedTokenLogsInAgainUntilTheServerForgetsIt() throws Exception {
        loginAsTourist();
        String userId = login.getUserId();

        newProcess();
        // A fresh process with a stored token reports state 2 before any login call, while a
        // logged-in session reports 1.
        assertEquals(2, login.getLoginState());
        login.noUiLogin("0", false);
        expect("loginSuccess");
        assertEquals(userId, login.getUserId());
        assertTrue(login.isSameUser());

        // A token the server never issued makes autoLogin fail with -5.
        PrefsHelper.getInstance().putString("dbt_login_token", "unknown-token");
        newProcess();
        login.autoLogin();
        expect("loginFailed -5");
    }

    @Test
    public void phoneLoginWithTheServersCode() {
        String code = codeFor("1", "13800000001");
        login.loginWithType("1", "13800000001", code);
        expect("loginSuccess");
        assertEquals(List.of("1:13800000001"), linked());

        login.loginWithType("1", "13800000001", "000000-wrong");
        expect("loginFailed -2");
    }

    @Test
    public void withoutNetworkNoRequestIsSent() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the code request and the login send nothing: the game hears -1,
        // and the server holds no code and no user for the number.
        shadowOf(cm).setActiveNetworkInfo(null);

        login.inputCode("1", "13800000002");
        login.loginWithType("1", "13800000002", "123456");
        expect("loginFailed -1");
        assertNull(server.lastCodeSentTo("13800000002"));
        assertNull(server.userOf(LoginFormat.PHONE.getType(), 0, "13800000002"));
    }

    @Test
    public void emailLoginWithTheServersCode() {
        String code = codeFor("2", "player@example.com");
        login.loginWithType("2", "player@example.com", code);
        expect("loginSuccess");
        assertEquals(List.of("2:player@example.com"), linked());
    }

    @Test
    public void bindPhoneToTouristUnlessAnotherUserHasIt() {
        String code = codeFor("1", "13800000003");
        login.loginWithType("1", "13800000003", code);
        expect("loginSuccess");

        loginAsTourist();
        String touristId = login.getUserId();
        code = codeFor("1", "13800000004");
        // On success the tourist's accounts list the tourist entry first, then the bound phone.
        LoginAdapterManager.getInstance().bind("4", "0", "13800000004", code);
        expect("bindResult 1");
        assertEquals(List.of("0:" + touristId, "1:13800000004"), linked());

        code = codeFor("1", "13800000003");
        // 13800000003 already belongs to the phone user made at the start, so the bind reports -4
        // and adds nothing.
        LoginAdapterManager.getInstance().bind("4", "0", "13800000003", code);
        expect("bindResult -4");
        assertEquals(2, linked().size());

        login.logout();
        expect("logout");
        code = codeFor("1", "13800000003");
        login.loginWithType("1", "13800000003", code);
        expect("loginSuccess");
        // Logging in with that phone returns its own user, whose only account is the phone, not
        // the tourist's entry.
        assertEquals(List.of("1:13800000003"), linked());
    }

    @Test
    public void changePhoneWithoutUi() {
        String code = codeFor("1", "13800000005");
        login.loginWithType("1", "13800000005", code);
        expect("loginSuccess");

        code = codeFor("1", "13800000006");
        // Replaces the phone linked to the session: the old number is gone and the new one is the
        // only entry.
        LoginAdapterManager.getInstance().unBindForModify("4", "13800000006", code);
        expect("bindResult 1");
        assertEquals(List.of("1:13800000006"), linked());

        // With "2" as its first argument, the call is expected to send no notice and change
        // nothing.
        LoginAdapterManager.getInstance().unBindForModify("2", "13800000007", code);
        assertTrue(game.heard.isEmpty());
        assertEquals(List.of("1:13800000006"), linked());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        loginAsTourist();
        String token = login.getToken();

        login.logout();
        expect("logout");
        assertEquals("", login.getToken());
        assertEquals(0, login.getLoginState());

        // After logout the server no longer accepts the old token, so restoring it and
        // auto-logging in fails with -5.
        PrefsHelper.getInstance().putString("dbt_login_token", token);
        newProcess();
        login.autoLogin();
        expect("loginFailed -5");
    }

    @Test
    public void loginStartsAgainAfterAFinishedActivityOrATypeWithoutAdapter() {
        loginAsTourist();
        login.logout();
        activity.finish();
        expect("logout");

        // Type "3" has no adapter, and the noUiLogin below runs while the only activity is
        // finished; the test expects neither to block the login that startLogin runs on the new
        // activity.
        login.loginWithType("3", "", "");
        login.noUiLogin("0", true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        login.startLogin();
        expect("loginSuccess");
    }

    @Test
    public void cancelledAccountNoLongerLogsIn() throws Exception {
        loginAsTourist();
        String token = login.getToken();
        String userId = login.getUserId();

        login.cancelAccount();
        expect("cancellationResult 1");
        // Cancelling removes the tourist's user from the server, so its old token fails with -5
        // afterwards.
        assertNull(server.userOf(LoginFormat.TU.getType(), LoginFormat.TU.getSubType(), userId));

        PrefsHelper.getInstance().putString("dbt_login_token", token);
        newProcess();
        login.autoLogin();
        expect("loginFailed -5");
    }

    @Test
    public void gameInfoRoundTripNeedsLoginData() {
        login.uploadGameInfo("level", "3");
        login.queryGameInfo("level");
        // Before any login both calls fail, in call order, and both notices are already there
        // without waiting.
        assertEquals(List.of("uploadFailed level", "queryFailed level"), game.heard);
        game.heard.clear();

        loginAsTourist();
        login.queryGameInfo("level");
        // Logged in, but with nothing uploaded yet, the query still fails.
        expect("queryFailed level");
        login.uploadGameInfo("level", "3");
        expect("uploadSuccess level");
        login.queryGameInfo("level");
        expect("querySuccess level=3");
    }

    @Test
    public void tokenExpiredClearsLoginAndTellsTheGame() {
        loginAsTourist();
        login.onTokenExpired();
        // Checked without awaiting, so the notice is sent during onTokenExpired, which also clears
        // the token, the state and the stored user info.
        assertEquals(List.of("tokenExpired"), game.heard);
        assertEquals("", login.getToken());
        assertEquals(0, login.getLoginState());
        assertEquals("", login.getUserInfoJson());
    }
}
