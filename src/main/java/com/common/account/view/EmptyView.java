/*
 * Attaches a zero-sized view to the current activity's content and detaches it on dismiss();
 * setText() ignores its text and only calls showEmptyView(), which returns this for chaining.
 */
package com.common.account.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.account.core.LoadingView;
import com.common.account.utils.AccountHelper;
import com.common.common.ActivityTracker;

/**
 * 加载过程中 空白 view
 **/
public class EmptyView extends View implements LoadingView {
    /**
     * Every instance carries this tag, and showEmptyView() uses it to find one already attached.
     */
    public static String TAG = "empty_tag";

    public EmptyView(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
        setTag(TAG);
    }

    private void removeEmptyView() {
        logMessage(" 移除空白view");
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private void logMessage(String msg) {
        AccountHelper.log(" EmptyView  ---" + msg);
    }

    @Override
    public void setText(String msg) {
        showEmptyView();
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    public EmptyView showEmptyView() {
        logMessage(" showRequestingView 展示空白view");
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return this;
        }
        // The first view in the window with the tag is dismissed before adding; if that is this
        // very instance, this keeps addContentView from receiving a view that still has a parent,
        // which would throw IllegalStateException.
        View v = activity.getWindow().getDecorView().findViewWithTag(TAG);
        if(v instanceof LoadingView){
            ((LoadingView) v).dismiss();
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Width and height of 0 mean the view takes no space and shows nothing.
        layoutParams.width = 0;
        layoutParams.height = 0;
        layoutParams.gravity = Gravity.CENTER;
        activity.addContentView(this, layoutParams);


        return this;

    }

    @Override
    public void dismiss() {
        logMessage(" finish");
        removeEmptyView();
    }

}
