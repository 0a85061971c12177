/*
 * Base for login providers: subclasses supply getType and getSubType, and the helpers here put the
 * type (and, except for the verify-code request, the subtype) into request maps, check the
 * network, and hand each request with its LoginResultCallback to AccountRequestManager. Results go
 * back to LoginManager through the notify methods. Several of these post to the UI thread of the
 * activity cached in mActivity, which loadActivity refreshes from ActivityTracker before use.
 * Loading and status dialogs are opened through LoginManager's dialog navigator by tag, and
 * finishView closes them by finding the same tag in the activity's decor view.
 */
package com.common.account.core;

import callback.BaseCallback;
import callback.DialogCallback;
import callback.LoginJumpHandler;
import callback.LoginResultCallback;
import login.LoginManager;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import com.common.account.bean.LoginResultBean;
import com.common.account.utils.AccountHelper;
import com.common.account.utils.AccountRequestManager;
import com.common.common.ActivityTracker;
import com.common.common.net.NetworkHelper;

import java.util.HashMap;

public abstract class BaseLoginAdapter extends LoginJumpHandler implements LoginProvider {
    /**
     * Activity whose UI thread and window are used for dismissing views and for posted
     * notifications; only loadActivity sets it, so each user calls that first.
     */
    protected Activity mActivity;

    /**
     * Empty default, like bind, unBind, login and init below; a subclass that supports the action
     * overrides it, and LoginAdapterManager forwards bind and unBind here.
     */
    public void logout(Activity activity) {

    }

    public void bind(String openId, String openKey) {

    }

    public void unBind(String id, String unionId, String data) {

    }

    public void login(String id, String token) {

    }

    /**
     * Does nothing when no live activity can be found. A tag with no matching view yields null,
     * and a view that is not a LoadingView is left alone, so unknown tags are harmless and an
     * empty tag list dismisses nothing.
     */
    protected void finishView(final String... tag) {
        loadActivity();
        if (mActivity == null) {
            return;
        }
        // Runs at once when already on the UI thread; otherwise it is posted, so a call from a
        // network callback thread returns before the views are dismissed.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (String s : tag) {
                    View view = mActivity.getWindow().getDecorView()
                            .findViewWithTag(s);
                    if (view instanceof LoadingView) {
                        ((LoadingView) view).dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void init(Application application) {

    }

    /**
     * 登录类型
     */
    public abstract int getType();

    /**
     * Sent as "subType" in every request map built here except the verify-code request, which
     * carries only the type.
     */
    public abstract int getSubType();

    /**
     * False while no live activity is current.
     */
    protected boolean isActive() {
        // Refreshing first means a finished cached activity is replaced when a live one is
        // current; if none is, the stale one stays and isFinishing makes this false.
        loadActivity();
        return mActivity != null && !mActivity.isFinishing();
    }

    /**
     * Caches the current activity if it is not finishing. A cached activity is kept until it
     * finishes, and then replaced by the next live one.
     */
    public void loadActivity() {
        if (mActivity != null && !mActivity.isFinishing()) {
            return;
        }
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // When the tracker has nothing live, the previous value is kept, which may be null or a
        // finishing activity.
        if (activity != null && !activity.isFinishing()) {
            mActivity = activity;
        }
    }


    /**
     * 显示Toast提示
     * @param content
     */
    public void showToast(String content) {
        // When UI login is off the toast is skipped entirely; callers still carry out their other
        // failure steps.
        if(LoginManager.getInstance().isUiLoginEnabled()){
            AccountHelper.getInstance().showToast(content);
        }
    }



    /**
     * Requests a verification code for the phone number, sent as "openId" together with the type
     * only. The callback must not be null, because its class name is logged before anything else.
     * When offline, hasNetWork fails the callback and no request is sent.
     */
    protected void getYzmFromService(String phone, final LoginResultCallback callback) {
        log("LoginServerResult " + callback.getClass().getSimpleName());
        HashMap<String, Object> param = new HashMap<>();
        param.put("openId", phone);
        param.put("type", getType());

        if(hasNetWork(callback)){
            AccountRequestManager.getInstance().requestVerifyCode(param, callback);
        }
    }


    /**
     * Sends only type and subType, and passes false as requestLogin's first argument where the
     * token overload passes true.
     */
    protected void loginFromService(LoginResultCallback callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", getType());
        param.put("subType", getSubType());
        if(hasNetWork(callback)){
            AccountRequestManager.getInstance().requestLogin(false, param, callback);
        }
    }

    /**
     * Same as the overload above, plus the token under "token".
     */
    protected void loginFromService(String openKey, LoginResultCallback callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", openKey);
        param.put("type", getType());
        param.put("subType", getSubType());
        if(hasNetWork(callback)){
            AccountRequestManager.getInstance().requestLogin(true, param, callback);
        }
    }

    /**
     * The phone goes in as "openId" and the password as "unionPassword"; action is passed through
     * unchanged to requestLoginWithCode.
     */
    protected void loginFromService(int action, String phone, String password,
                                    LoginResultCallback callback) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("type", getType());
        param.put("subType", getSubType());
        param.put("openId", phone);
        param.put("unionPassword", password);
        if(hasNetWork(callback)){
            AccountRequestManager.getInstance().requestLoginWithCode(action, param, callback);
        }
    }

    /**
     * Writes type and subType into the caller's own map, replacing any values already under those
     * keys, so the caller sees the change after return.
     */
    protected void loginSfFromService(int action, HashMap<String, Object> params,
                                      LoginResultCallback callback) {
        params.put("type", getType());
        params.put("subType", getSubType());
        if(hasNetWork(callback)){
            AccountRequestManager.getInstance().requestLoginWithCode(action, params, callback);
        }
    }

    /**
     * 解绑
     */
    protected void unBindFromService(String openId, String unionId, LoginResultCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", getType());
        map.put("subType", getSubType());
        map.put("openId", openId);
        map.put("unionId", unionId);
        if(hasNetWork(callback)){
            AccountRequestManager.getInstance().requestUnBind(map, callback);
        }
    }

    /**
     * 取消登录操作
     */
    protected void cancelLoginEvent(String loginType) {
        LoginManager.getInstance().trackLoginCancel(loginType);
    }

    public void log(String content) {
        // Every adapter log line carries the same "ILoginAdapter " prefix ahead of the content.
        AccountHelper.log("ILoginAdapter " + content);
    }

    /**
     * 当关闭的时候发通知
     */
    protected void notifyClose() {
        // Unlike the int overloads, which call LoginManager directly on the calling thread, this
        // one posts onLoginClosed to the cached activity's UI thread.
        loadActivity();
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                LoginManager.getInstance().onLoginClosed();

            }
        });
    }

    /**
     * Zero closes login; any other value closes the bind page, which notifies the bind close with
     * msg "0".
     */
    protected void notifyClose(int clickMaskDismiss) {
        // Example: notifyClose(0) calls onLoginClosed, while notifyClose(1) or notifyClose(-1)
        // calls closeBindPage without passing any message.
        if (clickMaskDismiss == 0) {
            LoginManager.getInstance().onLoginClosed();
        } else {
            LoginManager.getInstance().closeBindPage();
        }
    }

    /**
     * Same split on zero, but a non-zero value forwards msg to notifyCloseBind.
     */
    protected void notifyClose(int clickMaskDismiss, String msg) {
        if (clickMaskDismiss == 0) {
            LoginManager.getInstance().onLoginClosed();
        } else {
            LoginManager.getInstance().notifyCloseBind(msg);
        }
    }

    /**
     * 当登录失败的时候发通知
     */
    protected void notifyLoginFail(final String msg, final String code) {
        loadActivity();
        // Posted so that LoginManager's failure handling runs on the UI thread, whatever thread
        // the network callback arrived on.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                LoginManager.getInstance().onLoginFailed(msg, code);
            }
        });
    }

    /**
     * 当登录成功的时候发通知
     */
    protected void notifyLoginSuccess(final LoginResultBean loginData) {
        loadActivity();
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                LoginManager.getInstance().onLoginSuccess(loginData);
                // Runs after onLoginSuccess returns; since this code is already on the UI thread,
                // finishView dismisses the main loading view immediately instead of posting again.
                finishView("loading_main_tag");
            }
        });
    }

    /**
     * 绑定失败
     */
    protected void notifyBindFailed(String msg) {
        LoginManager.getInstance().onBindFailed(msg);
    }

    /**
     * 绑定成功
     */
    protected void notifyBindSuccess(LoginResultBean resultBean) {
        // The loading and status views are dismissed before the result is reported through
        // onLoginResult. Called off the UI thread, finishView only posts the dismissal, so it may
        // land after the report.
        finishView("loading_login_tag", "login_status_tag");
        LoginManager.getInstance().onLoginResult(resultBean);

    }

    /**
     * 解绑成功
     */
    protected void notifyUnBindSuccess(LoginResultBean resultBean) {
        // Same dismiss-then-report order as above, reporting through onBindSuccess.
        finishView("loading_login_tag", "login_status_tag");
        LoginManager.getInstance().onBindSuccess(resultBean);

    }

    protected void notifyChangeFailed(String message, boolean isLogout, String code) {
        LoginManager.getInstance().onSwitchFailed(message, isLogout, code);

    }

    protected void notifyChangeSuccess(LoginResultBean loginData, String message, boolean isLogout) {
        LoginManager.getInstance().handleLoginResult(loginData, message, isLogout);

    }

    protected String getServiceFailMsg(String msg, String type) {
        // Example: getServiceFailMsg("timeout", "login") returns "service: login: timeout"; the
        // type comes before the message.
        return String.format("service: %s: %s", type, msg);
    }

    protected LoadingView showView(String tag) {
        return showView(tag, "");
    }

    protected LoadingView showView(String tag, String type) {
        return showView(tag, type, null);
    }

    /**
     * The shorter overloads default type to "" and callback to null; the view returned is whatever
     * the dialog navigator gives back.
     */
    protected LoadingView showView(String tag, String type,
                                   BaseCallback callback) {
        return LoginManager.getInstance()
                .getDialogNavigator().showDialog(tag, type, callback);
    }

    /**
     * A non-empty string from checkNetwork counts as connected, and null or empty counts as
     * offline. When offline, this shows the localized network error, dismisses the loading and
     * status views, fails the callback with code "-1" and returns false, so the caller sends
     * nothing.
     */
    private boolean hasNetWork(final LoginResultCallback callback) {
        String msg = NetworkHelper.checkNetwork(ActivityTracker.getContext());
        boolean hasNet = !TextUtils.isEmpty(msg);
        if (!hasNet) {
            showToast(AccountHelper.getInstance().getString("jh_net_error_code"));
            finishView("loading_login_tag", "login_status_tag");
            callback.onFail("网络异常", "-1");
        }
        return hasNet;
    }


    protected void showFailStatusView(final String msg, final String code) {

        // Only code "-4" gets the recovery flow below; every other code, including null, shows the
        // fail status dialog.
        if ("-4".equals(code)) {
            //当账号已绑定的时候
            if (LoginManager.getInstance().isUiLoginEnabled()) {
                // The phone and email login views are closed before the dialog that offers confirm
                // or retry is shown.
                finishView("phone_login_tag", "email_login_tag");
                showView("bind_fail_exist_account", "", new DialogCallback() {
                    @Override
                    public void onDisMiss() {
                        // Dismissing only resets the login state; confirm logs out first and then
                        // resets.
                        LoginManager.getInstance().resetLoginState(true);

                    }

                    @Override
                    public void onNoUiMiss() {

                    }

                    @Override
                    public void onConfirm() {
                        AccountRequestManager.getInstance().logout(true);
                        LoginManager.getInstance().resetLoginState(true);
                    }

                    @Override
                    public void onRetry() {
                        // Retry shows a loading view and tries auto-login. A new failure re-enters
                        // showFailStatusView with the new code, so another "-4" brings this dialog
                        // back, while offLine only hides the loading view and reports nothing.
                        showView("loading_login_tag");
                        AccountRequestManager.getInstance().requestAutoLogin(new LoginResultCallback() {
                            @Override
                            public void offLine() {
                                finishView("loading_login_tag");
                            }

                            @Override
                            public void onFail(String msg, String code) {
                                finishView("loading_login_tag");
                                showFailStatusView(msg, code);
                            }

                            @Override
                            public void onSuccess(final LoginResultBean loginResultBean) {
                                finishView("loading_login_tag");
                                // Success is reported when the success dialog is dismissed, or at
                                // once through onNoUiMiss when no dialog is shown.
                                showView("login_status_tag", "success", new BaseCallback() {
                                    @Override
                                    public void onDisMiss() {
                                        log("成功");
                                        notifyLoginSuccess(loginResultBean);
                                    }

                                    @Override
                                    public void onNoUiMiss() {
                                        onDisMiss();
                                    }
                                });
                            }
                        });
                    }

                });
            } else {
                //自动登录
                log("start direct login");
                // Without UI there is no dialog: auto-login starts at once, and another "-4"
                // failure comes back to this branch and starts auto-login again.
                showView("loading_login_tag");
                AccountRequestManager.getInstance().requestAutoLogin(new LoginResultCallback() {
                    @Override
                    public void offLine() {
                        finishView("loading_login_tag");
                    }

                    @Override
                    public void onFail(String msg, String code) {
                        finishView("loading_login_tag");
                        showFailStatusView(msg, code);
                    }

                    @Override
                    public void onSuccess(final LoginResultBean loginResultBean) {
                        finishView("loading_login_tag");
                        showView("login_status_tag", "success", new BaseCallback() {
                            @Override
                            public void onDisMiss() {
                                log("成功");
                                notifyLoginSuccess(loginResultBean);
                            }

                            @Override
                            public void onNoUiMiss() {
                                onDisMiss();
                            }
                        });
                    }
                });
            }


        } else {
            log("showFailStatusView");
            // The failure is reported only when the fail dialog is dismissed, and the login is
            // closed after it; onNoUiMiss takes the same path when no dialog is shown.
            LoginManager.getInstance().getDialogNavigator().showDialog("login_status_tag", "fail", new BaseCallback() {
                @Override
                public void onDisMiss() {
                    log("失败");
                    notifyLoginFail(msg, code);
                    // Both calls go through the cached activity's runOnUiThread in this order, so
                    // listeners see the failure before the close.
                    notifyClose();
                }
                @Override
                public void onNoUiMiss() {
                    onDisMiss();
                }
            });
        }
    }


    protected void showSuccessStatusView(final LoginResultBean bean) {
        log("showSuccessStatusView");
        // Success is reported, and the main loading view dismissed, only after the success dialog
        // is dismissed or skipped for lack of UI.
        LoginManager.getInstance().getDialogNavigator().showDialog("login_status_tag", "success", new BaseCallback() {
            @Override
            public void onDisMiss() {
                log("登录成功");
                notifyLoginSuccess(bean);
            }

            @Override
            public void onNoUiMiss() {
                onDisMiss();
            }
        });
    }

}
