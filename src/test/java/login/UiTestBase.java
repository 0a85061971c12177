package login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import example.LoginExample;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Finds the module's views in the activity and clicks them as a player would.
 */
public abstract class UiTestBase extends LoginTestBase {

    /** Frames only on demand: the views' endless spinners would otherwise run the clock on. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    protected View find(String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    protected View await(String tag) {
        assertTrue("no " + tag, LoginExample.runUntil(() -> find(tag) != null));
        return find(tag);
    }

    protected void awaitGone(String tag) {
        assertTrue(tag + " still shown", LoginExample.runUntil(() -> find(tag) == null));
    }

    /** The n-th view of that type in the view of that tag. */
    protected <T> T nth(String tag, Class<T> type, int n) {
        List<View> views = new ArrayList<>();
        collect(await(tag), type, views);
        return type.cast(views.get(n));
    }

    /** Runs until the view of that tag shows the text. */
    protected void awaitText(String tag, String text) {
        assertTrue(tag + " without " + text, LoginExample.runUntil(() -> find(tag) != null && texts(tag).contains(text)));
    }

    private static void collect(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    /** The texts shown in the view of that tag. */
    protected String texts(String tag) {
        List<View> views = new ArrayList<>();
        collect(await(tag), TextView.class, views);
        StringBuilder texts = new StringBuilder();
        for (View view : views) {
            texts.append(((TextView) view).getText()).append('|');
        }
        return texts.toString();
    }

    /** The control labelled so in the view of that tag. */
    protected View labelled(String tag, String label) {
        List<View> views = new ArrayList<>();
        collect(await(tag), TextView.class, views);
        for (View view : views) {
            if (label.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("no " + label + " in " + texts(tag));
    }

    /** Clicks the control labelled so in the view of that tag. */
    protected void click(String tag, String label) {
        View view = labelled(tag, label);
        assertTrue(label + " not clickable", view.isClickable());
        view.performClick();
    }

    /** Measures and lays out the window at its size, as a frame would. */
    protected void layOut() {
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
    }

    /** Lays the window out and asserts that no button of the view of that tag is cut off by its row. */
    protected void assertButtonsWhole(String tag) {
        layOut();
        View view = await(tag);
        List<View> buttons = new ArrayList<>();
        collect(view, Button.class, buttons);
        for (View button : buttons) {
            View row = (View) button.getParent();
            assertTrue(((Button) button).getText() + " cut off",
                    row == view || button.getTop() >= 0 && button.getBottom() <= row.getHeight());
        }
    }

    /** Clicks the close button of the view of that tag. */
    protected void close(String tag) {
        ((ViewGroup) await(tag)).getChildAt(0).performClick();
    }

    /** Types into the n-th field of the view of that tag. */
    protected void type(String tag, int n, String text) {
        List<View> fields = new ArrayList<>();
        collect(await(tag), EditText.class, fields);
        ((EditText) fields.get(n)).setText(text);
    }

    /** Gets a code on the phone or email page and types it in. */
    protected void fillPage(String tag, String account) {
        type(tag, 0, account);
        click(tag, "获取验证码");
        assertTrue(LoginExample.runUntil(() -> server.lastCodeSentTo(account) != null));
        type(tag, 1, server.lastCodeSentTo(account));
    }

    /** A tourist logged in, the module back in UI mode with the user in memory. */
    protected void loginAsTouristWithUi() throws Exception {
        loginAsTourist();
        newProcess();
        login.autoLogin();
        expect("loginSuccess");
        assertNotNull(login.loginData);
    }
}
