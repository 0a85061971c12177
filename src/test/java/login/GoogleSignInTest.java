/*
 * Runs Google sign-in end to end on top of UiTestBase. It covers login without UI, login by
 * tapping the Google icon on the login page, binding and unbinding Google on a tourist account,
 * and a refused sign-in. Login type "7" is Google here. linkedGoogle asks the account server which
 * user, if any, holds the provider's current subject, so each test checks the server side as well
 * as what the game hears.
 */
package login;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.account.utils.LoginAdapterManager;
import com.common.account.utils.LoginFormat;
import com.common.login.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;

import googlesignin.GoogleSignInProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google sign-in through androidx.credentials and the sign-in provider stand-in.
 */
public class GoogleSignInTest extends UiTestBase {

    /** A device without the framework credential service, with Google's provider. */
    @Before
    public void installProvider() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        GoogleSignInProvider.installOn(application);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetProvider() {
        // sub and refuse are static, so they are restored after each test to keep changes from
        // reaching the next one.
        GoogleSignInProvider.sub = "100000000000000000001";
        GoogleSignInProvider.refuse = false;
    }

    private String linkedGoogle() {
        // Returns null when no user holds the subject, which the unbind tests assert.
        return server.userOf(LoginFormat.GOOGLE.getType(), LoginFormat.GOOGLE.getSubType(), GoogleSignInProvider.sub);
    }

    @Test
    public void googleLoginWithTheTokensSubject() {
        login.noUiLogin("7", true);
        expect("loginSuccess");
        assertEquals(login.getUserId(), linkedGoogle());
        // The linked Google entry carries the token's subject as openId and "7" as its login type.
        assertEquals(GoogleSignInProvider.sub, login.getAccountInfo().get(0).getOpenId());
        assertEquals("7", login.getAccountInfo().get(0).getLoginType());
    }

    @Test
    public void googleLoginFromTheLoginPage() {
        login.startLogin();
        RecyclerView list = nth("loading_main_tag", RecyclerView.class, 0);
        // A RecyclerView creates child views only on layout, so it is measured and laid out at
        // 1000 by 200 before child 0 is read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        ImageView icon = list.getChildAt(0).findViewById(R.id.login_other_type_img);
        assertEquals(R.drawable.login_google, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        expect("loginSuccess");
        awaitGone("login_status_tag");
        assertEquals(GoogleSignInProvider.sub, login.getAccountInfo().get(0).getOpenId());
    }

    @Test
    public void bindGoogleToTouristUnlessAnotherUserHasIt() {
        loginAsTourist();
        LoginAdapterManager.getInstance().bind("2", "7", "", "");
        expect("bindResult 1");
        assertEquals(login.getUserId(), linkedGoogle());
        // Two entries: the tourist one and the new Google one.
        assertEquals(2, login.getAccountInfo().size());

        loginAsTourist();
        LoginAdapterManager.getInstance().bind("2", "7", "", "");
        // bindResult -4 is what the game hears when the subject is already held by another user;
        // this tourist keeps its single account entry.
        expect("bindResult -4");
        assertEquals(1, login.getAccountInfo().size());
    }

    @Test
    public void unbindGoogleWithoutUi() {
        loginAsTourist();
        LoginAdapterManager.getInstance().bind("2", "7", "", "");
        expect("bindResult 1");
        LoginAdapterManager.getInstance().unBind("2", "7", GoogleSignInProvider.sub, GoogleSignInProvider.sub);
        expect("unbindResult 1");
        assertNull(linkedGoogle());
    }

    @Test
    public void unbindGoogleFromTheAccountCentre() throws Exception {
        loginAsTourist();
        LoginAdapterManager.getInstance().bind("2", "7", "", "");
        expect("bindResult 1");
        // A new process drops the singleton, so the account centre is reached through autoLogin
        // with the stored token.
        newProcess();
        login.autoLogin();
        expect("loginSuccess");

        login.showUserInfo(true);
        assertTrue(texts("user_security_tag").contains(GoogleSignInProvider.sub));
        click("user_security_tag", "解绑");
        click("login_un_bind", "取消");
        // Cancelling the dialog reports exactly one unbindResult 0 and leaves the link in place;
        // the centre is then reopened for the real unbind.
        assertEquals(List.of("unbindResult 0"), game.heard);
        game.heard.clear();
        login.showUserInfo(true);
        click("user_security_tag", "解绑");
        ImageView image = nth("login_un_bind", ImageView.class, 1);
        // Index 1 is the dialog's second ImageView, which is expected to show the Google icon
        // without background.
        assertEquals(R.drawable.login_google_nobg, shadowOf(image.getDrawable()).getCreatedFromResId());
        click("login_un_bind", "确定");
        expect("unbindResult 1");
        assertNull(linkedGoogle());
        assertTrue(texts("user_security_tag").contains("绑定谷歌"));
    }

    @Test
    public void refusedSignInFailsTheLoginAndTheBind() {
        GoogleSignInProvider.refuse = true;
        login.login(null, null, "7");
        // A refused sign-in shows the failure status, and the game hears loginFailed 0 only once
        // that status page is closed.
        awaitText("login_status_tag", "登录失败");
        close("login_status_tag");
        expect("loginFailed 0");

        loginAsTourist();
        LoginAdapterManager.getInstance().bind("2", "7", "", "");
        // The same refusal makes a bind report 0.
        expect("bindResult 0");
    }
}
