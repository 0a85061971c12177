/*
 * Shows one of three modal login states over the activity that ActivityTracker reports as current:
 * connecting, with a spinning icon; failed, with a close area; and succeeded, which closes itself.
 * A caller stores a callback with show() and then drives the display with setText(), which maps
 * the text to a state. Each state starts with removeSelf(), which stops the spinner, clears the
 * children and detaches card and mask, then adds a fresh mask and a centered 360 by 230 dp card,
 * so one state replaces the last. The callback receives onDisMiss() from the failure close area or
 * the success timeout and is then set to null.
 */
package com.common.account.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.account.core.StatusView;
import com.common.account.utils.AccountHelper;
import com.common.common.ActivityTracker;
import com.common.common.utils.DensityUtils;

import callback.BaseCallback;
import res.ResourceUtils;

/**
 * 登录提示 view
 */
public class LoginStatusView extends RelativeLayout implements StatusView {
    /**
     * 遮罩层
     */
    private RelativeLayout mask;
    /**
     * Callback from show(); set to null right after onDisMiss() fires, so a second trigger does
     * nothing. Any BaseCallback is accepted here, with no cast.
     */
    private BaseCallback listener;

    /**
     * Only showLoading() assigns it; removeSelf() cancels it so the spinning icon stops before the
     * card is torn down.
     */
    private ObjectAnimator animator;

    public LoginStatusView(Context context, String tag) {
        super(context);
        setPadding(0, 0, 0, 0);
        setTag(tag);
    }


    /**
     * Detaches any earlier mask before making a new one, so repeated shows leave just one mask
     * attached. The mask dims the screen at alpha 160 of 255 and, by returning true from onTouch,
     * swallows every touch that would reach the views underneath.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addMaskView(Activity activity) {
        if (mask != null) {
            ViewGroup parent2 = (ViewGroup) mask.getParent();
            if (parent2 != null) {
                parent2.removeView(mask);
            }
        }
        mask = new RelativeLayout(activity);
        mask.setBackgroundColor(Color.argb(160, 0, 0, 0));
        mask.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(mask, layoutParams);
    }


    /**
     * The click target is a wrapper layout in the card's top-right corner, not the icon. The 20 dp
     * icon is made non-clickable and non-focusable, and its 20 dp left, top and right margins give
     * the wrapper a tap area of about 60 by 40 dp.
     */
    private void addCloseButton(Activity activity) {
        RelativeLayout closeBtn = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(closeBtn, layoutParams);

        ImageView imageView = new ImageView(activity);
        imageView.setClickable(false);
        imageView.setFocusable(false);
        imageView.setBackgroundResource(ResourceUtils.getResId("drawable", "login_closebtn"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = DensityUtils.dip2px(activity, 20);
        params.height = DensityUtils.dip2px(activity, 20);
        params.setMargins(DensityUtils.dip2px(activity, 20), DensityUtils.dip2px(activity, 20), DensityUtils.dip2px(activity, 20), 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeBtn.addView(imageView,params);
        // Calls onDisMiss() and clears the callback before removing card and mask, so a later
        // close path finds it null.
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onDisMiss();
                    listener = null;
                }
                removeSelf();
            }
        });
    }

    /**
     * The animator is cancelled before the icon it rotates is removed. Children are cleared so the
     * next state builds its own content, and the parent checks make repeated calls harmless.
     */
    private void removeSelf() {
        if (animator != null) {
            animator.cancel();
        }
        removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (mask != null) {
            ViewGroup parent2 = (ViewGroup) mask.getParent();
            if (parent2 != null) {
                parent2.removeView(mask);
            }
        }
    }

    private void logMessage(String msg) {
        AccountHelper.log("LoginStatusView ---" + msg);
    }

    /**
     * 登录失败
     */
    public void showFailure() {
        // Failure card: same frame and mask as the other states, plus the close area, which is its
        // only way to call onDisMiss().
        logMessage(" 展示失败 view ...");
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // Without a live activity nothing changes, not even a card already showing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Must come before addContentView, because this view, still attached from an earlier
        // state, would make that call throw IllegalStateException.
        removeSelf();
        addMaskView(activity);
        //设置view背景，圆角
        setBackgroundResource(ResourceUtils.getResId("drawable", "login_shape_round_bg_white"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = DensityUtils.dip2px(activity, 360F);
        layoutParams.height = DensityUtils.dip2px(activity, 230F);
        layoutParams.gravity = Gravity.CENTER;
        activity.addContentView(this, layoutParams);
        //添加关闭按钮
        addCloseButton(activity);

        // The 100 by 100 dp failure icon is centered in the card; its id anchors the message below
        // it.
        ImageView imageView = new ImageView(activity);
        imageView.setId(10008);
        imageView.setBackgroundResource(ResourceUtils.getResId("drawable", "login_fail"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, DensityUtils.dip2px(activity, 20), 0);
        params.width = DensityUtils.dip2px(activity, 100);
        params.height = DensityUtils.dip2px(activity, 100);
        addView(imageView, params);


        TextView textView = new TextView(activity);
        textView.setText(AccountHelper.getInstance().getString("jh_dl_login_fail"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        textView.setTextColor(Color.parseColor("#54545a"));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The image id lets the text line up BELOW the icon, with a 20 dp gap.
        params2.addRule(RelativeLayout.BELOW, imageView.getId());
        params2.setMargins(0, DensityUtils.dip2px(activity, 20), 0, 0);
        addView(textView, params2);
    }


    @Override
    public void show(BaseCallback callback) {
        listener = callback;
    }

    /**
     * Picks a state from the text: "success" shows the success card, "fail" the failure card, and
     * anything else, such as "loading", "" or null, shows the connecting card.
     */
    @Override
    public void setText(String text) {
        if ("success".equals(text)) {
            showSuccess();
        } else if ("fail".equals(text)) {
            showFailure();
        } else {
            showLoading();
        }
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    /**
     * Removes whatever card is showing without calling the callback.
     */
    @Override
    public void dismiss() {
        logMessage(" finish");
        removeSelf();
    }

    /**
     * 显示登录中
     */
    public void showLoading() {
        // Connecting card: no close area is added, so it stays until another state is set or
        // dismiss() is called.
        logMessage(" 展示登录中 view ...");
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        removeSelf();
        addMaskView(activity);
        //设置view背景，圆角
        setBackgroundResource(ResourceUtils.getResId("drawable", "login_shape_round_bg_white"));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = DensityUtils.dip2px(activity, 360F);
        layoutParams.height = DensityUtils.dip2px(activity, 230F);
        layoutParams.gravity = Gravity.CENTER;
        activity.addContentView(this, layoutParams);

        // The 60 dp icon is both the rotation target and, through its id, the anchor for the text
        // below it.
        ImageView imageView = new ImageView(activity);
        imageView.setId(10006);
        imageView.setBackgroundResource(ResourceUtils.getResId("drawable", "login_logging"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.width = DensityUtils.dip2px(activity, 60);
        params.height = DensityUtils.dip2px(activity, 60);
        addView(imageView, params);
        // Turns from 0 to 360 degrees in 2000 ms, then restarts at 0, with no end until removeSelf.
        animator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
        animator.setDuration(2000);//设置旋转周期为2秒
        animator.setRepeatCount(ValueAnimator.INFINITE);//无限循环
        animator.start();


        TextView textView = new TextView(activity);
        textView.setText(AccountHelper.getInstance().getString("jh_login_connecting"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        textView.setTextColor(Color.parseColor("#333333"));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.BELOW, imageView.getId());
        params2.setMargins(0, DensityUtils.dip2px(activity, 20), 0, 0);
        addView(textView, params2);

    }

    /**
     * 显示登录成功
     */
    public void showSuccess() {
        // Success card: after 800 ms it calls onDisMiss() on any stored callback, clears it, and
        // removes itself.
        logMessage(" 展示登录成功 view ...");
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Detaches the previous state's card and mask, stopping the spinner if the connecting card
        // was up.
        removeSelf();

        addMaskView(activity);

        //设置view背景，圆角
        setBackgroundResource(ResourceUtils.getResId("drawable", "login_shape_round_bg_white"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = DensityUtils.dip2px(activity, 360F);
        layoutParams.height = DensityUtils.dip2px(activity, 230F);
        layoutParams.gravity = Gravity.CENTER;
        activity.addContentView(this, layoutParams);


        ImageView imageView = new ImageView(activity);
        imageView.setId(10007);
        imageView.setBackgroundResource(ResourceUtils.getResId("drawable", "login_success"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, DensityUtils.dip2px(activity, 20), 0);
        params.width = DensityUtils.dip2px(activity, 100);
        params.height = DensityUtils.dip2px(activity, 100);
        addView(imageView, params);


        TextView textView = new TextView(activity);
        textView.setText(AccountHelper.getInstance().getString("jh_login_suc"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        textView.setTextColor(Color.parseColor("#54545a"));
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.BELOW, imageView.getId());
        params2.setMargins(0, DensityUtils.dip2px(activity, 20), 0, 0);
        addView(textView, params2);

        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, normally the main thread; the close then happens 800 ms later on
        // that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(listener!=null){
                    listener.onDisMiss();
                    listener = null;
                }
                removeSelf();
            }
        }, 800);
    }

}
