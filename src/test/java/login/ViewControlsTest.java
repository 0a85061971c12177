/*
 * Builds each control of the module directly, or through the login's dialog navigator, inside the
 * test activity, then reads it back only through the tag-based helpers of UiTestBase. Frames stay
 * paused, so views are measured and laid out by hand where positions matter, and the helpers run
 * the looper until a tag appears or goes. Every control gets the same recorder, whose callbacks
 * land in heard, so each test checks both what is shown and the order of callbacks it reported.
 */
package login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.account.utils.LoginMainOtherTypeAdapter;
import com.common.account.view.CancellationCheckView;
import com.common.account.view.CancellationNoticeView;
import com.common.account.view.EmptyView;
import com.common.account.view.LoadingView;
import com.common.account.view.LoginStatusView;
import com.common.login.ui.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import callback.ConfirmListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The module's controls shown and dismissed on their own.
 */
public class ViewControlsTest extends UiTestBase {
    /**
     * Callback names in the order they fire; JUnit makes a new instance for each test, so every
     * test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    private final ConfirmListener recorder = new ConfirmListener() {
        @Override
        public void onConfirm() {
            heard.add("confirm");
        }

        @Override
        public void onDisMiss() {
            heard.add("dismiss");
        }

        @Override
        public void onNoUiMiss() {
            heard.add("noUi");
        }
    };

    @Test
    public void otherTypesShowTheirIconsAndReportClicks() {
        // Eight types, but only the first seven are checked against icons; "4" and "10" both
        // expect login_wt, and "99" at position 7 expects no drawable.
        List<String> types = List.of("3", "4", "5", "6", "7", "8", "10", "99");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        LoginMainOtherTypeAdapter adapter = new LoginMainOtherTypeAdapter(activity, types);
        List<String> clicks = new ArrayList<>();
        adapter.setOnItemClickListener((recyclerView, child, position, type) -> clicks.add(position + ":" + type));
        list.setAdapter(adapter);
        // Measured and laid out by hand because frames are paused; 3000 px is what the test relies
        // on for all eight rows to exist for getChildAt.
        activity.addContentView(list, new FrameLayout.LayoutParams(1000, 3000));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);

        int[] icons = {R.drawable.login_qq, R.drawable.login_wt, R.drawable.login_fb, R.drawable.login_line,
                R.drawable.login_google, R.drawable.login_google_game_service, R.drawable.login_wt};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = list.getChildAt(i).findViewById(R.id.login_other_type_img);
            assertEquals(types.get(i), icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        ImageView unknown = list.getChildAt(7).findViewById(R.id.login_other_type_img);
        assertNull(unknown.getDrawable());

        // The listener reports position then type, so row 4 ("7") gives "4:7", and the unknown
        // "99" in row 7 still reports "7:99".
        list.getChildAt(4).findViewById(R.id.login_other_type_img).performClick();
        unknown.performClick();
        assertEquals(List.of("4:7", "7:99"), clicks);
    }

    @Test
    public void statusCardsShowAndReportTheirEnd() {
        LoginStatusView status = new LoginStatusView(activity, "login_status_tag");
        status.show(recorder);
        // The text picks the card's state: "" shows 登录中, "fail" shows 登录失败, and "success" shows
        // 登录成功 and then removes the card on its own, which awaitGone waits for.
        status.setText("");
        assertTrue(texts("login_status_tag").contains("登录中"));
        status.setText("fail");
        assertTrue(texts("login_status_tag").contains("登录失败"));
        // close clicks the card's first child; that reports one dismiss and removes the view.
        close("login_status_tag");
        assertEquals(List.of("dismiss"), heard);
        assertNull(find("login_status_tag"));

        status.show(recorder);
        status.setText("success");
        assertTrue(texts("login_status_tag").contains("登录成功"));
        awaitGone("login_status_tag");
        assertEquals(List.of("dismiss", "dismiss"), heard);
    }

    @Test
    public void loadingAndEmptyViewsShowAndDismiss() {
        LoadingView loading = new LoadingView(activity, "loading_login_tag");
        // setText alone puts the loading view on screen, with no show call.
        loading.setText("");
        assertNotNull(find("loading_login_tag"));
        loading.dismiss();
        assertNull(find("loading_login_tag"));

        // Showing a second EmptyView detaches the first, so only one view with EmptyView.TAG is
        // ever found.
        EmptyView first = new EmptyView(activity);
        first.setText("");
        EmptyView second = new EmptyView(activity);
        second.setText("");
        assertNull(first.getParent());
        assertTrue(find(EmptyView.TAG) == second);
        second.dismiss();
        assertNull(find(EmptyView.TAG));
    }

    @Test
    public void aTagShownAgainKeepsItsOneView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (String tag : List.of("loading_login_tag", "Cancellation_out_tag", "Cancellation_Check_tag", "login_out_tag")) {
            // For each tag, a second showDialog must return the same view and add neither children
            // nor content layers; the view is dismissed before the next tag.
            ViewGroup shown = (ViewGroup) login.getDialogNavigator().showDialog(tag, "", recorder);
            int children = shown.getChildCount();
            int layers = content.getChildCount();
            assertSame(shown, login.getDialogNavigator().showDialog(tag, "", recorder));
            assertEquals(children, shown.getChildCount());
            assertEquals(layers, content.getChildCount());
            ((com.common.account.core.LoadingView) shown).dismiss();
        }
    }

    @Test
    public void cancellationNoticeOffersOtherLoginOrCancel() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int layers = content.getChildCount();
        CancellationNoticeView notice = new CancellationNoticeView(activity, "notice");
        notice.show(recorder);
        // The later count replaces the earlier, and a count of 0 is shown as 1 天后.
        notice.setText("3");
        notice.setText("0");
        assertTrue(texts("notice").contains("1 天后"));
        assertFalse(texts("notice").contains("3 天后"));
        // The notice adds two layers to the content view.
        assertEquals(layers + 2, content.getChildCount());
        click("notice", "进入游戏");
        assertNull(find("notice"));

        // After 进入游戏 removed it, setText alone shows the notice again with the new count.
        notice.setText("7");
        assertTrue(texts("notice").contains("7 天后"));
        assertFalse(texts("notice").contains("1 天后"));
        click("notice", "使用其他账号登录");
        // Both layers go, and across the two clicks the recorder heard confirm, then dismiss.
        assertEquals(layers, content.getChildCount());
        assertEquals(List.of("confirm", "dismiss"), heard);

        // A second show of the check view adds no children, and it adds two layers, like the
        // notice.
        CancellationCheckView check = new CancellationCheckView(activity, "check");
        check.show();
        int children = check.getChildCount();
        check.show();
        assertEquals(children, check.getChildCount());
        assertEquals(layers + 2, content.getChildCount());
    }
}
