package com.common.account.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.account.core.StatusView;
import com.common.account.utils.AccountHelper;
import com.common.common.ActivityTracker;
import com.common.common.utils.DensityUtils;

import callback.BaseCallback;
import res.ResourceUtils;

/**
 * A white card over a touch-consuming mask in the current activity, with a close button at the
 * top right, drawn by setText. Subclasses add their content in build.
 */
public abstract class LoginCardView extends LinearLayout implements StatusView {
    protected BaseCallback callback;
    protected Activity activity;
    private RelativeLayout mask;
    private String text;

    public LoginCardView(Context context, String tag) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTag(tag);
    }

    /**
     * Adds the content for the text the dialog was opened with.
     */
    protected abstract void build(String text);

    @Override
    public void show(BaseCallback baseCallback) {
        callback = baseCallback;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setText(String text) {
        this.text = text;
        activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        mask = new RelativeLayout(activity);
        mask.setBackgroundColor(Color.argb(160, 0, 0, 0));
        mask.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        activity.addContentView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundResource(ResourceUtils.getResId("drawable", "login_shape_round_bg_white"));
        int padding = DensityUtils.dip2px(activity, 16);
        setPadding(padding, 0, padding, padding);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                Math.min(DensityUtils.dip2px(activity, 360), DensityUtils.getScreenWidth(activity) - 20),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        activity.addContentView(this, layoutParams);
        render();
    }

    private void render() {
        removeAllViews();
        ImageView closeButton = new ImageView(activity);
        closeButton.setContentDescription(AccountHelper.getInstance().getString("jh_zx_close"));
        closeButton.setImageResource(ResourceUtils.getResId("drawable", "login_closebtn"));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        int size = DensityUtils.dip2px(activity, 20);
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.END;
        params.setMargins(0, size / 2, 0, 0);
        addView(closeButton, params);
        build(text);
    }

    /**
     * Draws the card again with the current data while it is shown.
     */
    @Override
    public void refresh(String type) {
        if (getParent() != null) {
            render();
        }
    }

    /**
     * The close button: the callback hears onDisMiss, then the card goes.
     */
    protected void close() {
        if (callback != null) {
            callback.onDisMiss();
        }
        dismiss();
    }

    @Override
    public boolean isShowing() {
        // Like the module's other views: the account centre is refreshed whenever this is false.
        return false;
    }

    @Override
    public void dismiss() {
        AccountHelper.log("LoginCardView --- dismiss " + getTag());
        for (View view : new View[]{this, mask}) {
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    protected String string(String name) {
        return AccountHelper.getInstance().getString(name);
    }

    protected void addText(String content, String size, int color) {
        TextView textView = new TextView(activity);
        textView.setText(content);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountHelper.getInstance().getTextSize(size));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtils.dip2px(activity, 8), 0, DensityUtils.dip2px(activity, 8));
        addView(textView, params);
    }

    /**
     * A button of the card, full-width in a column and as wide as its text in a (horizontal) row;
     * blue with white text when primary, else gray with dark text.
     */
    protected void addButton(ViewGroup parent, String label, boolean primary, OnClickListener listener) {
        boolean row = ((LinearLayout) parent).getOrientation() == HORIZONTAL;
        Button button = new Button(activity);
        button.setText(label);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountHelper.getInstance().getTextSize("jh_text_button"));
        button.setTextColor(primary ? Color.WHITE : Color.parseColor("#54545a"));
        button.setBackgroundResource(ResourceUtils.getResId("drawable",
                primary ? "login_c_shape_round_bg_blue" : "login_c_shape_round_bg_gray"));
        button.setOnClickListener(listener);
        LayoutParams params = new LayoutParams(row ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(activity, 44));
        // A button in a row keeps a bottom margin as well, so the row is tall enough for it.
        params.setMargins(DensityUtils.dip2px(activity, 4), DensityUtils.dip2px(activity, 6),
                DensityUtils.dip2px(activity, 4), row ? DensityUtils.dip2px(activity, 6) : 0);
        parent.addView(button, params);
    }
}
