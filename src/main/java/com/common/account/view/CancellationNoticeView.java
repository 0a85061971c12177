/*
 * Shows a modal account-cancellation notice on top of whatever activity ActivityTracker reports as
 * current. A caller first hands a ConfirmListener to show(), then calls setText() with a value
 * that is formatted into the notice. That call builds a dimming mask and a fixed-size centered
 * card with a title, the notice text and four actions. The confirm button calls onConfirm(), the
 * underlined link calls onDisMiss(), the corner icon closes without calling anything, and the exit
 * button ends the process. Every closing path, dismiss() included, goes through removeSelf(),
 * which clears the card's children and detaches both card and mask.
 */
package com.common.account.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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

import com.common.account.core.StatusView;
import com.common.account.utils.AccountHelper;
import com.common.common.ActivityTracker;
import com.common.common.utils.DensityUtils;

import callback.BaseCallback;
import callback.ConfirmListener;
import res.ResourceUtils;

/**
 * 注销提醒页面
 */
public class CancellationNoticeView extends RelativeLayout implements StatusView {
    /**
     * 遮罩层
     */
    private RelativeLayout mask;

    /**
     * Set only by show() and null until then, which is why each click handler checks it before
     * calling.
     */
    private ConfirmListener listener;

    public CancellationNoticeView(Context context, String tag) {
        super(context);
        setPadding(0, 0, 0, 0);
        setTag(tag);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void addMaskView(Activity activity) {
        // Full-screen dim layer at alpha 160 of 255. Each call creates and attaches a new one;
        // removeSelf() takes the one before away first.
        mask = new RelativeLayout(activity);
        mask.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // Returning true consumes every touch on the mask, so views underneath cannot be tapped;
        // the card is added after the mask, so it sits above it and still gets its own touches.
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
     * Puts a 20 by 20 dp close icon in the card's top-right corner, 20 dp from the top and right
     * edges. Tapping it only removes card and mask; unlike the link and the confirm button, it
     * calls no listener method.
     */
    private void addCloseButton(Activity activity) {
        ImageView closeBtn = new ImageView(activity);
        closeBtn.setBackgroundResource(ResourceUtils.getResId("drawable", "login_closebtn"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = DensityUtils.dip2px(activity, 20);
        params.height = DensityUtils.dip2px(activity, 20);
        params.setMargins(0, DensityUtils.dip2px(activity, 20), DensityUtils.dip2px(activity, 20), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(closeBtn, params);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelf();
            }
        });
    }


    /**
     * The parent checks make this do nothing for a card or mask that is not attached, so calling
     * it more than once is harmless. The children go too, so a later show builds the card anew.
     */
    private void removeSelf() {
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
        AccountHelper.log("CancellationNoticeView ---"+msg);
    }

    @Override
    public void show(BaseCallback callback) {
        // Only stores the callback; nothing is drawn until setText() is called. The callback must
        // be a ConfirmListener, or this cast throws ClassCastException.
        listener = (ConfirmListener) callback;
    }

    /**
     * The given value is what gets formatted into the notice text, with "0" shown as "1"; see
     * showCancellationNotice.
     */
    @Override
    public void setText(String msg) {
        showCancellationNotice(msg);
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    /**
     * Closes card and mask without calling the listener.
     */
    @Override
    public void dismiss() {
        removeSelf();
    }

    /**
     * 显示注销提醒页面
     */
    public void showCancellationNotice(String msg) {
        logMessage(" showCancellationNoticeView 展示注销提醒页面");
        // With no current activity, or one that is finishing, it returns before removeSelf(), so a
        // card already on screen stays as it is.
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Clears any previous card and mask first; this view must have no parent before the
        // addContentView call below, which would otherwise throw IllegalStateException.
        removeSelf();
        //遮罩层
        addMaskView(activity);
        //设置view背景，圆角
        setBackgroundResource(ResourceUtils.getResId("drawable", "login_shape_round_bg_white"));
        // The card is a fixed 329 by 260 dp, centered by gravity in the activity's content frame,
        // and is added after the mask so it draws on top of it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = DensityUtils.dip2px(activity, 329F);
        layoutParams.height = DensityUtils.dip2px(activity, 260F);
        layoutParams.gravity = Gravity.CENTER;
        activity.addContentView(this, layoutParams);

        //添加关闭按钮
        addCloseButton(activity);
        TextView titleTxt = new TextView(activity);
        titleTxt.setText(AccountHelper.getInstance().getString("jh_zx_ts_title"));
        titleTxt.setTextColor(Color.parseColor("#515359"));
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtils.dip2px(activity, 28F), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(titleTxt, params);


        TextView noticeTxt = new TextView(activity);
        // The notice string is used as a format pattern filled with msg, except that "0" is
        // replaced by "1": msg "0" fills in "1", msg "15" fills in "15", and any other value, null
        // included, is passed unchanged.
        noticeTxt.setText(String.format(AccountHelper.getInstance().getString("jh_zx_ts_notice"), "0".equals(msg) ? "1" : msg));
        noticeTxt.setId(100022);
        noticeTxt.setTextColor(Color.parseColor("#4c4e55"));
        noticeTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        MarginLayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A 72 dp top margin places the notice below the title, which starts 28 dp from the top;
        // 20 dp side margins keep it off the card edges.
        params2.setMargins(DensityUtils.dip2px(activity, 20F), DensityUtils.dip2px(activity, 72F),
                DensityUtils.dip2px(activity, 20F), 0);
        addView(noticeTxt, params2);


        // Underlined link at the bottom center, 24 dp above the card edge. Its id is needed
        // because both buttons are laid out ABOVE it; tapping it calls onDisMiss() and then
        // removes the card.
        TextView cancelTxt = new TextView(activity);
        cancelTxt.setId(100017);
        cancelTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logMessage(" 取消");
                if(listener!=null) {
                    listener.onDisMiss();
                }
                removeSelf();
            }
        });
        cancelTxt.setText(AccountHelper.getInstance().getString("jh_zx_ts_other"));
        cancelTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        cancelTxt.setGravity(Gravity.CENTER);
        cancelTxt.setTypeface(Typeface.DEFAULT_BOLD);
        cancelTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cancelTxt.setTextColor(Color.parseColor("#3a9ef0"));
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.setMargins(0, 0, 0, DensityUtils.dip2px(activity, 24F));
        addView(cancelTxt, params3);


        // Left button: tapping it ends the whole process at once through System.exit(0), with no
        // listener call and no removal of the card.
        Button bt = new Button(activity);
        bt.setPadding(0, 0, 0, 0);
        bt.setBackgroundResource(ResourceUtils.getResId("drawable", "login_shape_round_bg_gray4"));
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        });
        bt.setText(AccountHelper.getInstance().getString("jh_zx_ts_exit"));
        bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        bt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        bt.setGravity(Gravity.CENTER);
        bt.setTextColor(Color.parseColor("#5b5b5b"));
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both buttons are 138 dp wide with 21 dp outer margins: 21 + 138 + 138 + 21 = 318 dp of
        // the 329 dp card, leaving 11 dp between them; each sits 17 dp above the link.
        params4.width = DensityUtils.dip2px(activity, 138F);
        params4.height = DensityUtils.dip2px(activity, 45F);
        params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params4.addRule(RelativeLayout.ABOVE, cancelTxt.getId());
        params4.setMargins(DensityUtils.dip2px(activity, 21F), 0, 0, DensityUtils.dip2px(activity, 17F));
        addView(bt, params4);

        // Right button: calls onConfirm() on the listener, if one was given, and then removes card
        // and mask.
        Button bt2 = new Button(activity);
        bt2.setPadding(0, 0, 0, 0);
        bt2.setBackgroundResource(ResourceUtils.getResId("drawable", "login_shape_round_bg_gray5"));
        bt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logMessage(" 其他登录");
                if(listener!=null) {
                    listener.onConfirm();
                }
                removeSelf();

            }
        });
        bt2.setText(AccountHelper.getInstance().getString("jh_zx_ts_enter"));
        bt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F);
        bt2.setGravity(Gravity.CENTER);
        bt2.setTextColor(Color.WHITE);
        bt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params5.width = DensityUtils.dip2px(activity, 138F);
        params5.height = DensityUtils.dip2px(activity, 45F);
        params5.addRule(RelativeLayout.ABOVE, cancelTxt.getId());
        params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params5.setMargins(0, 0, DensityUtils.dip2px(activity, 21F), DensityUtils.dip2px(activity, 17F));
        addView(bt2, params5);

    }
}
