/*
 * Provides a blank proxy activity for third-party login. onCreate reads login_type and
 * channel_type from the intent, takes the adapter registered with LoginManager and passes itself
 * to jumpLogin. Results come back through onActivityResult or onNewIntent and go to that same
 * adapter. doFinish is the exit path; it calls jumpFinish and finish once per instance. The
 * activity also closes when the user touches it, or when it resumes after a pause, except for the
 * WT channels or after a new intent.
 */
package com.common.account.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.common.account.core.BaseLoginAdapter;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.AccountHelper;

import login.LoginManager;

/**
 * 第三方登录的代理 Activity
 */
public class Login3Activity extends Activity {

    /**
     * Set in onPause; onResume uses it to tell a return from the external screen apart from the
     * first resume.
     */
    private boolean paused = false;

    private long pauseTime = 0;
    private BaseLoginAdapter adapter;

    private String channelType;

    /**
     * Guards doFinish, so jumpFinish and finish run only once even if a touch, a new intent and a
     * resume all trigger it.
     */
    private boolean finished;
    /**
     * Set once a result arrives through onNewIntent; it keeps onResume from calling doFinish.
     */
    private boolean jumpedBack = false;

    private void log(String content) {
        AccountHelper.log("Login3Activity ---" + content);
    }

    public void doFinish() {
        log(" 关闭代理activity " + finished);
        if (finished) {
            return;
        }
        finished = true;
        if (adapter != null) {
            adapter.jumpFinish();
        }
        log("isFinish:" + finished);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log(" 代理 activity onActivityResult  requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log(" 登录代理activity");
        paused = false;
        finished = false;
        // Saved state means the system recreated this activity; the new instance has no adapter
        // and no login in progress, so it closes at once.
        if (savedInstanceState != null) {
            doFinish();
        } else {
            Intent intent = getIntent();
            String type = intent.getStringExtra("login_type");
            channelType = intent.getStringExtra("channel_type");
            log(" 跳转过来type " + type);
            if (!TextUtils.isEmpty(type)) {
                // If no handler is registered, nothing is launched, and the activity stays open
                // until it is touched or resumed after a pause.
                adapter = LoginManager.getInstance().getActivityResultHandler();
                if (adapter != null) {
                    log(" 唤起适配器");
                    adapter.jumpLogin(this, type);
                }
            } else {
                doFinish();
            }
        }
        // A blank full-screen view; any touch on it closes the proxy, which gives the user a way
        // out if the external login never returns.
        View temp = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        temp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log(" 触发代理 点击");
                doFinish();
                return true;
            }
        });
        setContentView(temp, params);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        log("代理 activity onNewIntent");
        super.onNewIntent(intent);
        // Records that the login came back here, and then the adapter gets the intent before the
        // proxy closes.
        jumpedBack = true;
        if (adapter != null) {
            adapter.jumpOnNewIntent(this, intent);
        }
        doFinish();
    }

    @Override
    protected void onPause() {
        log("onPause");
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        log("onResume");
        super.onResume();
        log("isPaused:" + paused);
        log("jumpBack:" + jumpedBack);
        // The first resume after onCreate has paused false and does nothing; a later resume means
        // the user came back from the external screen.
        if (paused) {
            pauseTime = System.currentTimeMillis();
            // After a new intent, or for the WT and WT_UNION channels, the proxy stays open; any
            // other channel returning without a result closes it.
            if (jumpedBack || TextUtils.equals(LoginFormat.WT.getLoginType(), channelType) || TextUtils.equals(LoginFormat.WT_UNION.getLoginType(), channelType)) {//返回回来没有结束
            } else {
                doFinish();
            }
        }
    }
}
