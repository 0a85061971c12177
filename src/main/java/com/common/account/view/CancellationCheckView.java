/*
 * Shows a modal account-cancellation check over whatever activity ActivityTracker reports as
 * current. The page has a dimming mask and a white rounded panel holding a title, a notice, a
 * description, a close icon and cancel and confirm buttons. show(BaseCallback) stores the
 * ConfirmListener, and setText or show() builds and attaches the views. Close and cancel call
 * onDisMiss and then removeFromParent, which detaches both the panel and the mask, while confirm
 * only calls onConfirm. The listener and maskLayout fields are shared by every click handler and
 * by removal.
 */
package com.common.account.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.BaseCallback;
import callback.ConfirmListener;
import com.common.account.core.StatusView;
import com.common.account.utils.AccountHelper;
import com.common.common.ActivityTracker;
import com.common.common.utils.DensityUtils;

import res.ResourceUtils;

public class CancellationCheckView extends RelativeLayout implements StatusView {
    /**
     * Kept so removeFromParent can detach the mask from the activity content, which is a different
     * parent than the panel's.
     */
    private RelativeLayout maskLayout;

    /**
     * Read at click time by all three handlers, so a later show(BaseCallback) also changes what
     * buttons already built will call.
     */
    private ConfirmListener listener;

    public CancellationCheckView(Context context,String tag) {
        super(context);
        // Zero padding makes every child margin count from the panel's own edge.
        setPadding(0,0,0,0);
        // The caller's tag is stored as the view tag.
        this.setTag(tag);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addMaskView(final Activity activity) {
        // Alpha 160 of 255 gives a black overlay at about 63% opacity.
        maskLayout = new RelativeLayout(activity);
        //设置背景颜色就可使整个页面变灰
        maskLayout.setBackgroundColor(Color.argb(160,0 , 0, 0));
        //防止点击穿透
        maskLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added to the activity content frame at full size, so FrameLayout params are used rather
        // than this class's RelativeLayout params.
        activity.addContentView(maskLayout, params);
    }

    private void addCloseButton(final Activity activity){
        // The wrapper takes the clicks, not the icon, so the margins count as tap area: 20+20+20
        // gives a target about 60dp wide and 16+20 gives about 36dp tall.
        final RelativeLayout clayout  = new RelativeLayout(activity);
        LayoutParams cparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Pinned to the panel's top-right corner.
        addView(clayout,cparams);
        ImageView cView = new ImageView(activity);
        // The icon is not clickable, so taps on it fall through to the wrapper's listener.
        cView.setClickable(false);
        cView.setFocusable(false);
        cView.setBackgroundResource(ResourceUtils.getResId("drawable","login_closebtn"));
        LayoutParams close_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        close_params.width = DensityUtils.dip2px(activity,20);
        close_params.height = DensityUtils.dip2px(activity,20);
        close_params.setMargins(DensityUtils.dip2px(activity,20),DensityUtils.dip2px(activity,16),DensityUtils.dip2px(activity,20),0);
        close_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        clayout.addView(cView, close_params);
        clayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent(" 关闭");
                if (listener != null) {
                    listener.onDisMiss();
                }
                // The listener is told first, then the views are removed.
                removeFromParent();
            }
        });
    }

    /**
     * 从父控件移除本页面及遮罩层
     */
    private void removeFromParent() {
        logEvent(" view 移除");
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // Clearing the children lets the next show() rebuild them without stacking duplicates on
        // top of the old ones.
        removeAllViews();
        // The mask field is not cleared; it only loses its parent, and the next addMaskView
        // assigns a new one.
        if (maskLayout != null) {
            ViewGroup vg = (ViewGroup) maskLayout.getParent();
            if (vg != null) {
                vg.removeView(maskLayout);
            }
        }
    }

    private void logEvent(String info){
        // The class-name prefix marks these lines in the shared account log.
        AccountHelper.log("CancellationCheckView ---"+info);
    }

    @Override
    public void show(BaseCallback callback) {
        // The callback must implement ConfirmListener, or this cast throws ClassCastException. A
        // null callback leaves listener null, so the buttons only close the view.
        listener = (ConfirmListener) callback;
    }

    @Override
    public void setText(String text) {
        //注销确认页面显示
        if (getParent() == null) {
            // The page is built only while this view has no parent, so repeated calls while it is
            // attached do not rebuild it.
            show();
        }
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void dismiss() {
        // Unlike close and cancel, this removes the page without calling the listener.
        logEvent(" finish");
        removeFromParent();
    }

    /**
     * Each call first takes away the page and mask shown before, then adds a new mask and a new
     * set of children.
     */
    public void show(){
        logEvent(" showCancellationCheckView 注销确认页面");
        // If there is no activity, or it is finishing, nothing is added.
        final Activity topActivity = ActivityTracker.getInstance().getCurrentActivity();
        if (topActivity != null && !topActivity.isFinishing()) {
            // Clearing first keeps repeated calls from leaving an earlier mask or panel behind.
            removeFromParent();
            // The mask is added before the panel, so the panel is drawn above it in the content
            // frame.
            addMaskView(topActivity);
            setBackgroundResource(ResourceUtils.getResId("drawable","login_shape_round_bg_white"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The panel is fixed at 340 by 305 dp and centred in the content frame.
            params.width = DensityUtils.dip2px(topActivity,340);
            params.height = DensityUtils.dip2px(topActivity,305);
            params.gravity = Gravity.CENTER;
            topActivity.addContentView(this,params);
            // Children are added after attaching; the close button goes in first so it sits at the
            // top-right corner.
            addCloseButton(topActivity);
            TextView tv = new TextView(topActivity);
            tv.setText(AccountHelper.getInstance().getString("jh_zx_check_title"));
            tv.setTextColor(Color.BLACK);
            // The one-argument setTextSize also uses sp, so the title scales like the other texts.
            tv.setTextSize(AccountHelper.getInstance().getTextSize("jh_text_22"));
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            LayoutParams tv_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tv_params.setMargins(DensityUtils.dip2px(topActivity,20),DensityUtils.dip2px(topActivity,16),DensityUtils.dip2px(topActivity,20),0);
            tv_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(tv,tv_params);
            TextView tv_1 = new TextView(topActivity);
            tv_1.setText(AccountHelper.getInstance().getString("jh_zx_check_notice"));
            //固定 id，供下方说明文字的 BELOW 规则引用
            tv_1.setId(100014);
            tv_1.setTextColor(Color.parseColor("#3A9FF0"));
            tv_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,AccountHelper.getInstance().getTextSize("jh_text_16"));
            LayoutParams tv1_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The title has no id, so the notice is placed below it by a fixed 66dp top margin
            // instead of a BELOW rule.
            tv1_params.setMargins(DensityUtils.dip2px(topActivity,20),DensityUtils.dip2px(topActivity,66),DensityUtils.dip2px(topActivity,20),0);
            addView(tv_1,tv1_params);
            TextView tv_2 = new TextView(topActivity);
            tv_2.setText(AccountHelper.getInstance().getString("jh_zx_check_desc"));
            tv_2.setId(100022);
            tv_2.setTextColor(Color.BLACK);
            tv_2.setTextSize(TypedValue.COMPLEX_UNIT_SP,AccountHelper.getInstance().getTextSize("jh_text_16"));
            LayoutParams tv2_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The description follows the notice with a 16dp gap, so a longer notice pushes it
            // down.
            tv2_params.addRule(RelativeLayout.BELOW, tv_1.getId());
            tv2_params.setMargins(DensityUtils.dip2px(topActivity,20),DensityUtils.dip2px(topActivity,16),DensityUtils.dip2px(topActivity,20),0);
            addView(tv_2,tv2_params);
            Button btn_cancel = new Button(topActivity);
            btn_cancel.setPadding(0,0,0,0);
            btn_cancel.setBackgroundResource(ResourceUtils.getResId("drawable","login_c_shape_round_bg_gray"));
            btn_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent(" 取消");
                    if (listener != null) {
                        listener.onDisMiss();
                    }
                    removeFromParent();
                }
            });
            btn_cancel.setText(AccountHelper.getInstance().getString("jh_zx_check_can"));
            btn_cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP,AccountHelper.getInstance().getTextSize("jh_text_button"));
            btn_cancel.setGravity(Gravity.CENTER);
            btn_cancel.setTextColor(Color.parseColor("#95979D"));
            LayoutParams tv3_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tv3_params.width = DensityUtils.dip2px(topActivity,130);
            tv3_params.height = DensityUtils.dip2px(topActivity,50);
            // Cancel sits bottom-left. With the 130dp width, the 30dp left margin and confirm's
            // 28dp right margin, the two buttons use 318 of the 340dp panel and leave about 22dp
            // between them.
            tv3_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tv3_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tv3_params.setMargins(DensityUtils.dip2px(topActivity,30),0,0,DensityUtils.dip2px(topActivity,25));
            addView(btn_cancel,tv3_params);
            Button btn_confirm = new Button(topActivity);
            btn_confirm.setPadding(0,0,0,0);
            btn_confirm.setBackgroundResource(ResourceUtils.getResId("drawable","login_c_shape_round_bg_blue"));
            // Confirm leaves the page on screen; it is taken away only through dismiss() or a
            // later show().
            btn_confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            btn_confirm.setText(AccountHelper.getInstance().getString("jh_zx_check_conf"));
            btn_confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP,AccountHelper.getInstance().getTextSize("jh_text_button"));
            btn_confirm.setGravity(Gravity.CENTER);
            btn_confirm.setTextColor(Color.WHITE);
            LayoutParams tv4_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tv4_params.width = DensityUtils.dip2px(topActivity,130);
            tv4_params.height = DensityUtils.dip2px(topActivity,50);
            tv4_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tv4_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // A 28dp right margin mirrors cancel's 30dp left margin, with the same 25dp bottom
            // margin.
            tv4_params.setMargins(0,0,DensityUtils.dip2px(topActivity,28),DensityUtils.dip2px(topActivity,25));
            addView(btn_confirm,tv4_params);
        }
    }
}
