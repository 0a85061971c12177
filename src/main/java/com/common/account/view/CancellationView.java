/*
 * Builds the account cancellation notice as a white card. The card goes straight into the current
 * activity's content view, above a dimming overlay that swallows touches. show stores the
 * ConfirmListener, and setText then builds the page: a title, a notice, scrolling policy text, an
 * agreement checkbox with a clickable link, a close button, and a continue button locked behind a
 * 15-second countdown. The close controls report onDisMiss and tear the page down. Continue, once
 * the box is ticked, opens the check dialog, whose confirm and dismiss events go to the same
 * listener. Every teardown goes through removeFromParent, which detaches the card and overlay and
 * stops the timer.
 */
package com.common.account.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import callback.BaseCallback;
import callback.ConfirmListener;
import com.common.account.core.LoadingView;
import com.common.account.core.StatusView;
import com.common.account.utils.AccountHelper;
import com.common.common.ActivityTracker;
import com.common.common.OrientationUtils;
import com.common.common.utils.DensityUtils;

import login.LoginManager;
import res.ResourceUtils;

/**
 * @describe: 注销主页面
 */
public class CancellationView extends LinearLayout implements StatusView {
    /**
     * Set by openCheck to the dialog the navigator returns. dismiss closes it along with this
     * page; it stays null if continue was never pressed.
     */
    private StatusView checkView;
    private Context context;
    private CountDownTimer countDownTimer;
    /**
     * Seconds left on the continue lock. onTick decrements it before drawing, so the first label
     * reads (14)s. onFinish puts it back to 15 so a later countdown starts from the full count.
     */
    private int countdownSeconds = 15;
    /**
     * Set by removeFromParent once the timer is stopped. onTick ignores ticks after that, and
     * nothing resets it.
     */
    private boolean finished = false;
    /**
     * A TextView used as a button. It is null until showCancellationView creates it, and
     * startCountDown returns without starting a timer while it is null.
     */
    private TextView continueButton;
    private CheckBox agreeCheckBox;
    private int minScreenSize;
    //view 展示的的宽
    private int displayWidth;

    private RelativeLayout overlayLayout;

    /**
     * Set only by show. Every use checks for null, so if show was never called, the close and
     * check-dialog events are dropped without effect.
     */
    private ConfirmListener confirmListener;

    public CancellationView(Context context, String key) {
        super(context);
        this.context = context;

        //取消 所有的padding
        setPadding(0, 0, 0, 0);
        minScreenSize = Math.min(DensityUtils.getScreenWidth(context), DensityUtils.getScreenHeight(context));
        displayWidth = DensityUtils.getScreenHeight(context);
        setOrientation(LinearLayout.VERTICAL);
        setTag(key);
    }

    private void logEvent(String msg) {
        AccountHelper.log("CancellationMainView ---" + msg);
    }

    /**
     * 竖屏原样返回，非竖屏按比例缩放
     */
    private int portraitScale(int sc) {
        // Orientation is read from whatever activity the tracker reports now, not from the
        // activity the card was added to.
        if (OrientationUtils.isPortrait(ActivityTracker.getInstance().getCurrentActivity())) {
            return sc;
        }
        // Integer halving outside portrait: the 20 dp margins become 10, 16 becomes 8 and 8
        // becomes 4, so the card's vertical gaps shrink in landscape.
        return sc / 2;
    }

    private void addCloseButton(final Activity activity) {
        // The wrapper, not the icon, gets the click listener. Because it wraps its content
        // including the icon's margins, the tap area is 20+20+20 = 60 dp wide and 20+20 = 40 dp
        // tall around a 20 dp icon.
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // In this vertical LinearLayout only the horizontal part of the gravity applies. It pins
        // the wrapper, the card's first child, to the right edge.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        addView(relativeLayout, layoutParams);

        ImageView view = new ImageView(activity);
        // The icon is kept non-clickable and non-focusable so touches on it are handled by the
        // wrapper's listener.
        view.setClickable(false);
        view.setFocusable(false);
        view.setBackgroundResource(ResourceUtils.getResId("drawable", "login_closebtn"));

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.width = DensityUtils.dip2px(activity, 20);
        layoutParams1.height = DensityUtils.dip2px(activity, 20);
        layoutParams1.setMargins(DensityUtils.dip2px(activity, 20), DensityUtils.dip2px(activity, 20), DensityUtils.dip2px(activity, 20), 0);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(view, layoutParams1);

        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(" 关闭");
                // The listener hears onDisMiss before removeFromParent runs, so its callback runs
                // while the card is still attached.
                if (confirmListener != null) {
                    confirmListener.onDisMiss();
                }
                removeFromParent();
            }
        });
    }

    private void startCountDown() {
        //按钮控制
        if (continueButton == null) {
            return;
        }
        continueButton.setClickable(false);
        // 15 s in total with one tick per second: countdownSeconds * 1000 is 15000 ms for the
        // default of 15. The length is read once here, so changing countdownSeconds later does not
        // stretch a running timer.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onFinish() {
                // On completion the button unlocks and shows the plain label without the seconds
                // suffix. The reset of countdownSeconds happens only while the button exists.
                if (continueButton != null) {
                    continueButton.setClickable(true);
                    continueButton.setText(AccountHelper.getInstance().getString("jh_zx_continue"));
                    countdownSeconds = 15;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {

                if (finished) return;
                countdownSeconds--;
                if (continueButton != null) {
                    // Example: after the first tick countdownSeconds is 14 and the label is the
                    // continue string followed by (14)s.
                    continueButton.setText(AccountHelper.getInstance().getString("jh_zx_continue") + "(" + (countdownSeconds) + ")s");
                    continueButton.setTextColor(Color.GRAY);
                }
            }
        };
        countDownTimer.start();
    }


    /**
     * Full-screen black layer at alpha 160 of 255. Its touch listener returns true, so every touch
     * is consumed and the activity underneath cannot be used while the page is up. The field holds
     * only the most recently created overlay, and removeFromParent removes only that one.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addOverlay(Activity activity) {
        overlayLayout = new RelativeLayout(activity);
        overlayLayout.setBackgroundColor(Color.argb(160, 0, 0, 0));
        overlayLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        activity.addContentView(overlayLayout, layoutParams);
    }

    /**
     * Only stores the callback. A callback that is not a ConfirmListener throws ClassCastException
     * here. Showing happens in setText.
     */
    @Override
    public void show(BaseCallback callback) {
        confirmListener = (ConfirmListener) callback;

    }

    /**
     * Opens the check dialog under "Cancellation_Check_tag" and forwards its confirm and dismiss
     * events to confirmListener. onNoUiMiss is not forwarded. The dialog is kept in checkView so
     * dismiss() can close it too. The method always returns null.
     */
    public LoadingView openCheck(){
        // The result is cast to StatusView, so the navigator must return one for this tag or a
        // ClassCastException is thrown here. The inner listener reads confirmListener when each
        // event fires, so it follows whatever show stored last.
        checkView = (StatusView) LoginManager.getInstance().getDialogNavigator().showDialog("Cancellation_Check_tag", "", new ConfirmListener() {
            @Override
            public void onConfirm() {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }

            @Override
            public void onDisMiss() {
                if (confirmListener != null) {
                    confirmListener.onDisMiss();
                }
            }

            @Override
            public void onNoUiMiss() {

            }

        });
        return null;
    }
    /**
     * The text argument is ignored; this builds and shows the page, and keeps one that is already
     * shown, because adding a view that already has a parent throws.
     */
    @Override
    public void setText(String text) {
        if (getParent() == null) {
            showCancellationView();
        }
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void dismiss() {
        // Unlike the two close controls, this closes the page without telling confirmListener. It
        // also closes the check dialog if one was opened.
        logEvent("finish");
        removeFromParent();
        if (checkView != null) {
            checkView.dismiss();
        }
    }

    public void showCancellationView() {

        logEvent(" showCancellationView 注销主页面 view");
        Activity topActivity = ActivityTracker.getInstance().getCurrentActivity();
        // With no current activity, or one that is finishing, nothing is built or attached and
        // continueButton stays null.
        if (topActivity == null || topActivity.isFinishing())
            return;
        // The overlay is added first, so the card added next sits above it in the content view.
        // The card stays touchable while the overlay blocks the activity underneath.
        addOverlay(topActivity);

        setBackgroundResource(ResourceUtils.getResId("drawable", "login_shape_round_bg_white"));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Width is the smaller of 360 dp and the screen width minus 20 px. On a 1080 px screen at
        // density 3, 360 dp is 1080 px and 1080 − 20 is 1060, so the card is 1060 px wide; the 20
        // here is pixels, not dp.
        layoutParams.width = Math.min(DensityUtils.dip2px(topActivity, 360), DensityUtils.getScreenWidth(topActivity) - 20);
        if (!OrientationUtils.isPortrait(topActivity)){
            displayWidth = DensityUtils.getScreenHeight(topActivity) - 20;
        }
        layoutParams.gravity = Gravity.CENTER;
        // The card is attached before any children exist and is filled while already in the
        // window. This attachment is also what setText's getParent check sees on later calls.
        topActivity.addContentView(this, layoutParams);

        addCloseButton(topActivity);

        TextView tipTitle = new TextView(topActivity);
        tipTitle.setText(AccountHelper.getInstance().getString("jh_zx_policy"));
        tipTitle.setId(100013);
        tipTitle.setTextColor(Color.BLACK);
        // Text sizes come from AccountHelper by key and are applied as sp, so they follow the
        // user's font scale.
        tipTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountHelper.getInstance().getTextSize("jh_text_20"));
        tipTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LayoutParams layoutParamsTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsTitle.setMargins(0, 0, DensityUtils.dip2px(topActivity, 10), 0);
        layoutParamsTitle.gravity = Gravity.CENTER_HORIZONTAL;
        addView(tipTitle, layoutParamsTitle);

        TextView loginTip = new TextView(topActivity);
        loginTip.setText(AccountHelper.getInstance().getString("jh_zx_policy_notice"));
        loginTip.setId(100010);
        loginTip.setTextColor(Color.parseColor("#3a9ef0"));
        loginTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountHelper.getInstance().getTextSize("jh_text_18"));
        loginTip.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        MarginLayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Left margin 20 dp, top 20 dp in portrait or 10 dp otherwise, right 10 dp.
        layoutParams1.setMargins(DensityUtils.dip2px(topActivity, 20), DensityUtils.dip2px(topActivity, (portraitScale(20))), DensityUtils.dip2px(topActivity, 10), 0);
        addView(loginTip, layoutParams1);


        ScrollView scrollView = new ScrollView(topActivity);
        scrollView.setId(100015);
        scrollView.setPadding(0, 0, 0, 0);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The 20 dp margins plus the 320 dp width add up to 360 dp, the card's widest size.
        layoutParams2.width = DensityUtils.dip2px(topActivity, 320);
        layoutParams2.setMargins(DensityUtils.dip2px(topActivity, 20), DensityUtils.dip2px(topActivity, portraitScale(16)), DensityUtils.dip2px(topActivity, 20), 0);
        addView(scrollView, layoutParams2);

        LinearLayout linearLayout = new LinearLayout(topActivity);
        linearLayout.setOrientation(VERTICAL);
        LayoutParams layoutParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams2.weight = 1;
        // The inner column holds the policy heading and the two text blocks, so only that part
        // scrolls. The title, notice, checkbox row and buttons stay fixed.
        scrollView.addView(linearLayout, layoutParams3);

        TextView name = new TextView(topActivity);
        name.setText(AccountHelper.getInstance().getString("jh_zx_policy_bz"));
        name.setId(100014);
        name.setTextColor(Color.BLACK);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountHelper.getInstance().getTextSize("jh_text_16"));
        name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        MarginLayoutParams layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams4.setMargins(0, DensityUtils.dip2px(topActivity, portraitScale(10)), DensityUtils.dip2px(topActivity, 10), 0);
        linearLayout.addView(name, layoutParams4);


        TextView desc = new TextView(topActivity);

        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountHelper.getInstance().getTextSize("jh_text_16"));
        desc.setBackgroundColor(Color.parseColor("#EFF6FC"));

        // Two numbered items taken from string keys, separated by a blank line, with a trailing
        // newline.
        desc.setText("1." + AccountHelper.getInstance().getString("jh_zx_policy_check") + "\n\n" + "2." + AccountHelper.getInstance().getString("jh_zx_policy_down") + "\n");

        desc.setTextColor(Color.GRAY);
        // This padding is in raw pixels, not dp, so it appears thinner on denser screens.
        desc.setPadding(10, 20, 5, 20);
        MarginLayoutParams layoutParams5 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams5.setMargins(0, DensityUtils.dip2px(topActivity, 10), 0, 0);
        linearLayout.addView(desc, layoutParams5);

        TextView desc2 = new TextView(topActivity);
        desc2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountHelper.getInstance().getTextSize("jh_text_14"));
        desc2.setBackgroundColor(Color.WHITE);
        desc2.setText(AccountHelper.getInstance().getString("jh_zx_policy_notice_down"));
        desc2.setTextColor(Color.BLACK);
        MarginLayoutParams layoutParams6 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams6.setMargins(0, DensityUtils.dip2px(topActivity, 10), 0, 0);
        linearLayout.addView(desc2, layoutParams6);

        LinearLayout linearLayout2 = new LinearLayout(topActivity);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

        MarginLayoutParams layoutParams7 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams7.setMargins(DensityUtils.dip2px(topActivity, 20), DensityUtils.dip2px(topActivity, (portraitScale(20))), DensityUtils.dip2px(topActivity, 20), 0);
        addView(linearLayout2, layoutParams7);


        agreeCheckBox = new CheckBox(topActivity);
        int drawable = ResourceUtils.getResId("drawable", "login_checkbox_selector");
        // With the button drawable cleared, the selector set as background fills the whole 18 dp
        // box, and the checked look comes only from that drawable.
        agreeCheckBox.setButtonDrawable(null);
        agreeCheckBox.setBackgroundResource(drawable);


        LayoutParams layoutParams8 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams8.gravity = Gravity.CENTER_VERTICAL;
        layoutParams8.width = DensityUtils.dip2px(topActivity, 18);
        layoutParams8.height = DensityUtils.dip2px(topActivity, 18);
        layoutParams8.setMargins(DensityUtils.dip2px(topActivity, 10), 0, DensityUtils.dip2px(topActivity, 6), 0);
        linearLayout2.addView(agreeCheckBox, layoutParams8);

        TextView textView = new TextView(topActivity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountHelper.getInstance().getTextSize("jh_text_14"));
        textView.setText(AccountHelper.getInstance().getString("jh_zx_policy_xy1"));
        textView.setTextColor(Color.BLACK);
        LayoutParams layoutParams9 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams9.gravity = Gravity.CENTER_VERTICAL;
        linearLayout2.addView(textView, layoutParams9);

        // The span covers the whole jh_zx_policy_xy2 string, which sits between the xy1 text set
        // above and the xy3 text appended after. Only that middle part is clickable.
        SpannableString spannableString = new SpannableString(AccountHelper.getInstance().getString("jh_zx_policy_xy2"));

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // super applies the default link look, including the underline. The colour is then
                // overridden with the same blue as the notice line.
                ds.setColor(Color.parseColor("#3a9ef0"));
            }

            @Override
            public void onClick(@NonNull View widget) {
                // widget is the whole TextView holding the span, so the log gets the full
                // sentence, not just the link text.
                TextView spanView = (TextView) widget;
                logEvent(spanView.getText().toString());
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan's
        // onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.append(spannableString);
        textView.append(new SpannableString("" + AccountHelper.getInstance().getString("jh_zx_policy_xy3")));

        Button closeButton = new Button(topActivity);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setBackgroundResource(ResourceUtils.getResId("drawable", "login_c_shape_round_bg_blue"));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(" 点击取消");
                if (confirmListener != null) {
                    confirmListener.onDisMiss();
                }
                // Same order as the corner close button: notify first, then tear down.
                removeFromParent();
            }
        });
        closeButton.setText(AccountHelper.getInstance().getString("jh_zx_close"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountHelper.getInstance().getTextSize("jh_text_button"));
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextColor(Color.WHITE);


        LayoutParams layoutParams10 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams10.width = DensityUtils.dip2px(topActivity, 300);
        layoutParams10.height = DensityUtils.dip2px(topActivity, 50);
        layoutParams10.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams10.setMargins(0, DensityUtils.dip2px(topActivity, portraitScale(20)), 0, 0);
        // 300 dp by 50 dp, centred, with a 20 dp gap above in portrait and 10 dp otherwise.
        addView(closeButton, layoutParams10);

        continueButton = new TextView(topActivity);
        continueButton.setId(100017);
        continueButton.setBackgroundColor(Color.WHITE);
        // Requires the checkbox to be ticked; otherwise a toast is shown. When ticked, the check
        // dialog is opened before this page is removed. removeFromParent does not notify
        // confirmListener, so the flow continues through the check dialog's callbacks.
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(" 点击继续");
                // agreeCheckBox is created earlier in this method, so it is set by the time any
                // click can arrive.
                if (agreeCheckBox.isChecked()) {
                    openCheck();
                    removeFromParent();
                } else {
                    AccountHelper.getInstance().showToast(AccountHelper.getInstance().getString("jh_zx_policy_gx"));
                }
            }
        });
        continueButton.setText(AccountHelper.getInstance().getString("jh_zx_continue"));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountHelper.getInstance().getTextSize("jh_text_button"));
        continueButton.setGravity(Gravity.CENTER);
        // This must come after setOnClickListener, which makes the view clickable again. It keeps
        // the button locked until the countdown's onFinish.
        continueButton.setClickable(false);
        continueButton.setTextColor(Color.parseColor("#FF898989"));

        LayoutParams layoutParams11 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams11.gravity = Gravity.CENTER_HORIZONTAL;
        // Height is fixed at 46 dp while width wraps the label. The 8 dp top and bottom margins
        // halve to 4 dp outside portrait.
        layoutParams11.height = DensityUtils.dip2px(topActivity, 46);

        layoutParams11.setMargins(0, DensityUtils.dip2px(topActivity, portraitScale(8)),
                0, DensityUtils.dip2px(topActivity, portraitScale(8)));
        addView(continueButton, layoutParams11);

        // Started last because startCountDown returns early while continueButton is null.
        startCountDown();
    }

    private void removeFromParent() {
        logEvent(" 移除 view");
        // Each step rechecks for a parent, so a second call after the page is gone detaches
        // nothing again.
        ViewGroup vp = (ViewGroup) this.getParent();
        if (vp != null) {
            vp.removeView(this);
        }
        if (overlayLayout != null) {
            ViewGroup vpOverlayLayout = (ViewGroup) overlayLayout.getParent();
            if (vpOverlayLayout != null) {
                vpOverlayLayout.removeView(overlayLayout);
            }
        }
        if (countDownTimer != null) {
            // onFinish is called directly to restore the plain label, unlock the button and reset
            // countdownSeconds to 15. cancel then stops the timer.
            countDownTimer.onFinish();
            countDownTimer.cancel();
            finished = true;
        }
    }
}
