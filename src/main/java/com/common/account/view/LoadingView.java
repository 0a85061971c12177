/*
 * Shows a blocking loading indicator: a 100 dp white card centred in the current activity's
 * content view, with a 60 dp image spinning in its middle. The card sits over a dimming overlay
 * that consumes every touch. setText is the entry point and builds the card only when it is not
 * attached. dismiss tears it down through removeFromParent, which stops the animation, empties the
 * card and detaches card and overlay. The overlay and animator live in fields between those calls
 * so teardown can reach them.
 */
package com.common.account.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.account.utils.AccountHelper;
import com.common.common.ActivityTracker;
import com.common.common.utils.DensityUtils;

import res.ResourceUtils;

public class LoadingView extends RelativeLayout implements com.common.account.core.LoadingView {

    /**
     * The overlay from the latest showLoading. addOverlay removes the previous one before
     * replacing it, so this card leaves at most one attached.
     */
    private RelativeLayout overlayLayout;

    private ObjectAnimator objectAnimator;

    public LoadingView(Context context, String key) {
        super(context);
        //取消 所有的padding
        setPadding(0, 0, 0, 0);

        setTag(key);
    }

    private void logEvent(String msg) {
        AccountHelper.log(" StatusView  ---" + msg);
    }

    private void removeFromParent() {
        logEvent(" 移除小状态窗");
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        // Clearing the children means a later showLoading starts from an empty card instead of
        // adding a second spinning image beside the first.
        removeAllViews();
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
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addOverlay(Activity activity) {
        // Removes an overlay left from an earlier show before creating a new one.
        if (overlayLayout != null) {
            ViewGroup vpOverlayLayout = (ViewGroup) overlayLayout.getParent();
            if (vpOverlayLayout != null) {
                vpOverlayLayout.removeView(overlayLayout);
            }
        }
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

    public LoadingView showLoading() {
        logEvent(" showRequestingView 展示登录小状态窗");

        Activity topActivity = ActivityTracker.getInstance().getCurrentActivity();
        // With no usable activity it returns itself with nothing attached. getParent stays null,
        // so the next setText tries again.
        if (topActivity == null || topActivity.isFinishing())
            return this;

        // The overlay goes in first so the card added next is drawn above it.
        addOverlay(topActivity);

        setBackgroundResource(ResourceUtils.getResId("drawable", "login_shape_round_bg_white"));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = DensityUtils.dip2px(topActivity, 100);
        layoutParams.height = DensityUtils.dip2px(topActivity, 100);
        layoutParams.gravity = Gravity.CENTER;
        topActivity.addContentView(this, layoutParams);

        ImageView imageView = new ImageView(topActivity);
        imageView.setId(10006);

        imageView.setBackgroundResource(ResourceUtils.getResId("drawable", "login_logging"));
        LayoutParams layoutParamsImg = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsImg.addRule(CENTER_IN_PARENT);
        layoutParamsImg.width = DensityUtils.dip2px(topActivity, 60);
        layoutParamsImg.height = DensityUtils.dip2px(topActivity, 60);
        addView(imageView, layoutParamsImg);


        // ObjectAnimator's default accelerate-decelerate interpolator applies, so each 2000 ms
        // turn speeds up and slows down rather than spinning evenly.
        objectAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f);
        objectAnimator.setDuration(2000);
        // One rotation pass every 2000 ms, repeated until dismiss.
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        return this;
    }

    /**
     * The text argument is ignored; this only shows the loading card, and keeps one that is
     * already shown.
     */
    @Override
    public void setText(String text) {
        if (getParent() == null) {
            showLoading();
        }
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void dismiss() {
        // No listener is notified here; it only removes the views and stops the animation.
        logEvent(" finish");
        removeFromParent();
    }

}
