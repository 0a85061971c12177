/*
 * Clicks through the login page, the phone and email pages, the account centre, the change-phone
 * and cancellation flows and the other-user dialog. Each page is found by its view tag and each
 * button by its label through UiTestBase helpers. Each test checks what is on screen and the
 * notice the game hears, and several also check the server or LoginManager's state. NATIVE
 * graphics mode gives real text measurement, which the whole-button checks and the landscape
 * scroll test rely on.
 */
package login;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.common.account.utils.LoginFormat;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login page, the account centre and the cancellation flow, clicked through in UI mode, with
 * real text metrics for the layout.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiLoginTest extends UiTestBase {

    @Test
    public void touristFromTheLoginPage() {
        login.startLogin();
        String page = texts("loading_main_tag");
        // The first page has to offer the tourist, phone and email labels; the failure message
        // carries the whole page text.
        assertTrue(page, page.contains("游客登录") && page.contains("手机号登录") && page.contains("邮箱登录"));

        click("loading_main_tag", "游客登录");
        await("loading_login_tag");
        awaitText("login_status_tag", "登录成功");
        expect("loginSuccess");
        // After success the login page is no longer in the view tree.
        assertNull(find("loading_main_tag"));
        assertEquals(1, login.getLoginState());
    }

    @Test
    public void phonePageLogsInAndAWrongCodeFails() {
        login.startLogin();
        click("loading_main_tag", "手机号登录");
        assertButtonsWhole("phone_login_tag");
        fillPage("phone_login_tag", "13900000001");
        click("phone_login_tag", "确定");
        expect("loginSuccess");
        awaitGone("phone_login_tag");

        // showLoginPage(false) reopens the login page for the second attempt, which uses a wrong
        // code.
        login.showLoginPage(false);
        click("loading_main_tag", "手机号登录");
        type("phone_login_tag", 0, "13900000001");
        // Field 0 takes the phone and field 1 the code; "000000" is not the code the server sent.
        type("phone_login_tag", 1, "000000");
        click("phone_login_tag", "确定");
        awaitText("login_status_tag", "登录失败");
        // Nothing is reported while the failure status is showing; loginFailed -2 comes only once
        // it is closed.
        assertTrue(game.heard.isEmpty());
        close("login_status_tag");
        expect("loginFailed -2");
    }

    @Test
    public void emailPageLogsIn() {
        login.startLogin();
        click("loading_main_tag", "邮箱登录");
        fillPage("email_login_tag", "ui@example.com");
        click("email_login_tag", "确定");
        expect("loginSuccess");
        assertEquals("ui@example.com", login.getAccountInfo().get(0).getOpenId());
    }

    @Test
    public void closingThePageCancelsAndLoginStartsAgain() {
        login.startLogin();
        close("loading_main_tag");
        // Closing the first page reports loginCancelled and removes it, and a later startLogin
        // opens it again.
        expect("loginCancelled");
        assertNull(find("loading_main_tag"));

        login.startLogin();
        await("loading_main_tag");
    }

    @Test
    public void storedTokenLogsInWithoutThePage() throws Exception {
        loginAsTourist();
        newProcess();
        login.startLogin();
        expect("loginSuccess");
        // The token stored by the earlier process logs in without the login page ever appearing.
        assertNull(find("loading_main_tag"));
    }

    @Test
    public void accountCentreBindsAndChangesThePhone() throws Exception {
        loginAsTouristWithUi();
        login.showUserInfo(true);
        assertTrue(texts("user_security_tag").contains(login.getUserId()));

        click("user_security_tag", "绑定手机");
        // Opened from the centre, the phone page shows the bind label rather than the login one.
        assertTrue(texts("phone_login_tag").contains("绑定手机号"));
        fillPage("phone_login_tag", "13900000002");
        click("phone_login_tag", "确定");
        expect("bindResult 1");
        assertTrue(texts("user_security_tag").contains("13900000002"));
        assertButtonsWhole("user_security_tag");

        click("user_security_tag", "更换");
        assertTrue(texts("login_change_phone_tag").contains("13900000002"));
        // The change dialog shows the current number, and confirming it leads back to the phone
        // page for the new number; success is reported as replaceResult 1.
        click("login_change_phone_tag", "确定");
        fillPage("phone_login_tag", "13900000003");
        click("phone_login_tag", "确定");
        expect("replaceResult 1");
        String centre = texts("user_security_tag");
        assertTrue(centre, centre.contains("13900000003") && !centre.contains("13900000002"));
    }

    /** A tourist with UI binds 13900000002 from the account centre, which stays open. */
    private void touristBindsAPhoneInTheCentre() throws Exception {
        loginAsTouristWithUi();
        login.showUserInfo(true);
        click("user_security_tag", "绑定手机");
        fillPage("phone_login_tag", "13900000002");
        click("phone_login_tag", "确定");
        expect("bindResult 1");
    }

    /**
     * The qualifiers give a wide but short landscape window, in which the centre card has to fit
     * and scroll.
     */
    @Test
    @Config(qualifiers = "w780dp-h360dp-land")
    public void accountCentreScrollsToItsLastButtonInLandscape() throws Exception {
        touristBindsAPhoneInTheCentre();
        layOut();
        View card = await("user_security_tag");
        View decor = activity.getWindow().getDecorView();
        Rect cardRect = new Rect();
        card.getGlobalVisibleRect(cardRect);
        // The card must lie wholly inside the window with its visible height equal to its full
        // height, so no part of it is cut off.
        assertTrue("card runs past the window", new Rect(0, 0, decor.getWidth(), decor.getHeight()).contains(cardRect)
                && cardRect.height() == card.getHeight());

        int[] at = new int[2];
        card.getLocationInWindow(at);
        float x = at[0] + card.getWidth() / 2f;
        float y = at[1] + card.getHeight() * 0.8f;
        // Five slow upward drags: each starts at 80% of the card's height and moves up 6% per step
        // over ten steps 100 ms apart, 60% in all. Each lifts at that same point 2000 ms after its
        // down.
        for (int swipe = 0; swipe < 5; swipe++) {
            long time = SystemClock.uptimeMillis();
            decor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int step = 1; step <= 10; step++) {
                decor.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 100, MotionEvent.ACTION_MOVE,
                        x, y - step * card.getHeight() * 0.06f, 0));
            }
            decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP,
                    x, y - card.getHeight() * 0.6f, 0));
        }
        View cancel = labelled("user_security_tag", "注销账号");
        Rect shown = new Rect();
        // After the drags, the cancel-account button has to be fully visible and inside the card's
        // visible area.
        assertTrue("注销账号 not shown", cancel.getGlobalVisibleRect(shown) && shown.height() == cancel.getHeight()
                && cardRect.contains(shown));
    }

    @Test
    public void switchAccountAfterABindLogsInAsTheOtherUser() throws Exception {
        String code = codeFor("1", "13900000005");
        login.loginWithType("1", "13900000005", code);
        expect("loginSuccess");
        String otherId = login.getUserId();
        touristBindsAPhoneInTheCentre();

        // The switch, started from the centre after the bind, leads through the login page, and
        // the phone login lands on the other phone user's id.
        click("user_security_tag", "切换账号");
        click("loading_main_tag", "手机号登录");
        fillPage("phone_login_tag", "13900000005");
        click("phone_login_tag", "确定");
        expect("loginSuccess");
        assertEquals(otherId, login.getUserId());
    }

    @Test
    public void accountCentreSwitchesAccountAndLogsOut() throws Exception {
        loginAsTouristWithUi();
        login.showUserInfo(false);
        click("user_security_tag", "切换账号");
        String page = texts("loading_main_tag");
        // Opened from the centre, the login page has no tourist option but still offers phone
        // login.
        assertTrue(page, !page.contains("游客登录") && page.contains("手机号登录"));
        close("loading_main_tag");
        // Closing it reports loginCancelled and leaves the centre open for the logout.
        expect("loginCancelled");

        click("user_security_tag", "退出登录");
        click("login_out_tag", "确定");
        expect("logout");
        assertEquals("", login.getToken());
        awaitGone("user_security_tag");
    }

    @Test
    public void cancelAccountFromTheCentre() throws Exception {
        loginAsTouristWithUi();
        String userId = login.getUserId();
        login.showUserInfo(true);
        click("user_security_tag", "注销账号");
        View page = await("Cancellation_out_tag");
        // The view with id 100017 starts out not clickable; 15 s of main-looper time then passes
        // before the first continue.
        assertFalse(page.findViewById(100017).isClickable());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        click("Cancellation_out_tag", "继续注销");
        // With the check box unticked, continuing does not open the confirmation page.
        assertNull(find("Cancellation_Check_tag"));
        nth("Cancellation_out_tag", CheckBox.class, 0).setChecked(true);
        click("Cancellation_out_tag", "继续注销");

        click("Cancellation_Check_tag", "确认注销");
        expect("cancellationSuccess");
        assertTrue(texts("cancellation_success_tag").contains("账号注销申请已提交"));
        // Success is reported, the success page shows, the confirmation page is gone and the
        // server has dropped the user.
        assertNull(find("Cancellation_Check_tag"));
        assertNull(server.userOf(LoginFormat.TU.getType(), LoginFormat.TU.getSubType(), userId));
    }

    @Test
    public void expiredTokenOffersRelogin() throws Exception {
        loginAsTouristWithUi();
        login.onTokenExpired();
        expect("tokenExpired");
        // The relogin button on the token-expired dialog opens the login page with the tourist
        // option again.
        click("login_offsite_tag", "重新登录");
        assertTrue(texts("loading_main_tag").contains("游客登录"));
    }

    /** A logged-in tourist tries the phone of another user on the login page. */
    private void loginWithPhoneOfAnotherUser() {
        login.showLoginPage(false);
        click("loading_main_tag", "手机号登录");
        fillPage("phone_login_tag", "13900000004");
        click("phone_login_tag", "确定");
        await("bind_fail_exist_account");
        // The phone belongs to another user, so the other-user dialog takes the phone page's
        // place.
        assertNull(find("phone_login_tag"));
    }

    @Test
    public void accountOfAnotherUserDialog() throws Exception {
        String code = codeFor("1", "13900000004");
        login.loginWithType("1", "13900000004", code);
        expect("loginSuccess");
        loginAsTouristWithUi();
        String touristId = login.getUserId();

        loginWithPhoneOfAnotherUser();
        close("bind_fail_exist_account");
        // Closing the dialog keeps the tourist logged in.
        assertEquals(1, login.getLoginState());

        loginWithPhoneOfAnotherUser();
        click("bind_fail_exist_account", "重试");
        expect("loginSuccess");
        // The retry button logs in again as the same tourist.
        assertEquals(touristId, login.getUserId());

        loginWithPhoneOfAnotherUser();
        click("bind_fail_exist_account", "确定");
        expect("logout");
        assertEquals(0, login.getLoginState());
        // The confirm button logs out to state 0, with UI login still enabled.
        assertTrue(login.isUiLoginEnabled());
    }
}
