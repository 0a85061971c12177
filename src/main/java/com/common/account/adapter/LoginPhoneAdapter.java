/*
 * Drives phone-number login, binding and number change through one verification-code flow. getCode
 * asks the server for a code, and login, bind and the no-UI path of unBind all end in
 * doLoginFromService. That method passes the shared type field (0 login, 1 bind, 2 change) to
 * loginFromService, and its callback reads type again to pick the toast and the notify method.
 * bind and unBind must set type before any request is made, and unBind also stores the number
 * being replaced in oldNumber for the change notices.
 */
package com.common.account.adapter;

import callback.ConfirmListener;
import callback.LoginResultCallback;

import android.app.Application;
import android.text.TextUtils;

import com.common.account.bean.LoginResultBean;
import com.common.account.core.BaseLoginAdapter;
import com.common.account.core.TypedLoginAdapter;
import com.common.account.core.VerifyCodeListener;
import com.common.account.core.LoginHostView;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.AccountHelper;

import login.AccountReporter;

/**
 * 手机登录
 */
public class LoginPhoneAdapter extends BaseLoginAdapter implements VerifyCodeListener, TypedLoginAdapter {

    //当前状态：0 登录，1 绑定，2 换绑
    private int type = 0;
    private String mCode;
    private String mPhoneNumber;
    /**
     * Number being replaced, set by unBind and passed to notifyChangeFailed and
     * notifyChangeSuccess; the no-UI change path empties it before verifying.
     */
    private String oldNumber;

    /**
     * 获取验证码
     */
    private void doGetYzm(String phoneNumber) {

        // Offline and cancel close both the loading box and the phone page, which ends the flow;
        // failure and success close only the loading box, so the page stays open for entering or
        // re-requesting the code.
        this.getYzmFromService(phoneNumber, new LoginResultCallback() {

            @Override
            public void offLine() {
                log("offline");
                finishView("loading_login_tag", "phone_login_tag");
            }


            public void onCancel() {
                log(" onCancel");
                finishView("loading_login_tag", "phone_login_tag");

            }


            @Override
            public void onFail(String msg, String code) {
                log("验证码获取失败 " + code + " msg " + msg);
                finishView("loading_login_tag");//关闭加载框

                // Code "2" shows its own toast and is not reported, while every other failure code
                // is reported as "0"; success reports "1", so each request sends at most one
                // report.
                if ("2".equals(code)) {
                    showToast(AccountHelper.getInstance().getString("jh_many_enter_code"));
                } else {
                    showToast(AccountHelper.getInstance().getString("jh_dl_fail"));
                    AccountReporter.getInstance().reportCodeResult("0");
                }
            }

            @Override
            public void onSuccess(LoginResultBean loginResultBean) {
                showToast(AccountHelper.getInstance().getString("jh_send_code"));
                finishView("loading_login_tag");
                log("验证码获取成功");
                AccountReporter.getInstance().reportCodeResult("1");
            }
        });

    }

    /**
     * 与服务器交互，进行登录、绑定或换绑
     */
    private void doLoginFromService(String newAccount, String pwd) {

        log(" doLoginFromService");

        // type is read when the call is made and again when the result arrives. It therefore
        // decides both the server operation and which notice is sent. bind sets it to 1 and unBind
        // to 2; it goes back to 0 once the bind or change is over.
        loginFromService(type, newAccount, pwd, new LoginResultCallback() {


            @Override
            public void offLine() {

                log(" offLine");

                // Offline ends the flow, so the views close and type goes back to 0, which makes
                // the next request a plain login.
                finishView("loading_login_tag", "phone_login_tag");
                type = 0;

            }


            public void onCancel() {
                log(" onCancel");

                finishView("loading_login_tag", "phone_login_tag");
                type = 0;

            }


            @Override
            public void onFail(String failMsg, String code) {
                log("失败loginFail code" + code + " msg " + failMsg);
                finishView("loading_login_tag");//关闭加载框

                // These two toasts are chosen before the mode branch, so in bind or change mode a
                // second toast from that branch follows them.
                if ("-3".equals(code)) {
                    showToast(AccountHelper.getInstance().getString("jh_expired_code"));
                } else if ("-2".equals(code)) {
                    showToast(AccountHelper.getInstance().getString("jh_enter_error_code"));
                }

                // In change mode "-4" shows the change notice and any other code shows the generic
                // failure; the failure notice carries oldNumber, for example the number unBind
                // received.
                if (type == 2) {
                    if ("-4".equals(code)) {
                        showToast(AccountHelper.getInstance().getString("jh_change_notice"));
                    } else {
                        showToast(AccountHelper.getInstance().getString("jh_dl_fail"));
                    }

                    notifyChangeFailed(oldNumber, true, code);
                } else if (type == 1) {

                    if ("-4".equals(code)) {
                        showToast(AccountHelper.getInstance().getString("jh_change_notice"));
                    } else {
                        showToast(AccountHelper.getInstance().getString("jh_dl_fail"));
                    }

                    notifyBindFailed(code);
                } else {

                    // Only a plain login shows the failure status page, with the text built by
                    // getServiceFailMsg from the server message and code.
                    showFailStatusView(getServiceFailMsg(failMsg, code), code);
                }
                // With UI the bind page stays open, so a retry there still binds or changes.
                if (!login.LoginManager.getInstance().isUiLoginEnabled()) {
                    type = 0;
                }
            }


            @Override
            public void onSuccess(LoginResultBean loginResult) {
                // When the adapter is no longer active no view is closed and nothing is notified,
                // but type is still reset to 0 further down.
                if (isActive()) {

                    // The change confirmation page is closed as well, since a change reaches this
                    // point from that page.
                    finishView("loading_login_tag", "phone_login_tag", "login_change_phone_tag");//关闭相关界面

                    if (type == 2) {
                        log("更改成功");
                        showToast(AccountHelper.getInstance().getString("jh_dl_gh_suc"));
                        notifyChangeSuccess(loginResult, oldNumber, true);
                    } else if (type == 1) {
                        log("绑定成功");
                        showToast(AccountHelper.getInstance().getString("jh_bind_suc"));
                        notifyBindSuccess(loginResult);
                    } else {
                        // 登录成功
                        showSuccessStatusView(loginResult);
                    }
                }
                type = 0;
            }
        });
    }

    private void showLoginView() {
        log(" showLoginView");

        // The returned host view gets this adapter, so the number and code typed on the page come
        // back through getCode and login.
        LoginHostView bindNumberFrameView = (LoginHostView) showView("phone_login_tag");
        bindNumberFrameView.setLoginAdapter(this);
    }


    @Override
    public void bind(String account, String answer) {
        super.bind(account, answer);
        log(" 绑定手机" + account + " code；***");

        // Set before the page opens so that the page's later call to login sends a bind request
        // instead of a login.
        type = 1;

        // A null view means no page is shown, so the bind request goes out at once with the given
        // account and answer.
        LoginHostView bindNumberFrameView = (LoginHostView) showView("phone_login_tag", "1");

        if (bindNumberFrameView != null) {
            bindNumberFrameView.setLoginAdapter(this);
        } else {
            doLoginFromService(account, answer);
        }
    }

    @Override
    public void close() {
        log(" notifyClose " + type);
        // The listener receives the mode that was active before it is reset to 0.
        notifyClose(type);
        type = 0;
        cancelLoginEvent("login cancel");
    }

    @Override
    public void getCode(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
        doGetYzm(phoneNumber);

    }

    @Override
    public int getSubType() {
        return LoginFormat.PHONE.getSubType();
    }

    @Override
    public int getType() {
        return LoginFormat.PHONE.getType();
    }

    @Override
    public void init(Application application) {
        super.init(application);
        log("手机Adapter init");
    }

    @Override
    public void login(String cellPhone, String answer) {
        log("手机登录：phoneNumber = " + cellPhone + ",code = ***");
        // No type is set here, so a login made from a page opened by bind or unBind runs as a bind
        // or a change.
        verifyCode(cellPhone, answer);
    }

    @Override
    public String loginType() {
        return LoginFormat.PHONE.getLoginType();
    }

    @Override
    public void unBind(String change, String code, String data) {

        // An empty number returns at once and leaves type unchanged.
        if (TextUtils.isEmpty(change)) {
            return;
        }

        type = 2;
        log(" 更换手机" + change);
        oldNumber = change;

        // Confirming opens the phone page for the new number; dismissing sends the close notice
        // and resets the mode; onNoUiMiss sends the request at once with the given number and
        // code.
        showView("login_change_phone_tag", change, new ConfirmListener() {
            @Override
            public void onConfirm() {

                log(" change确认");
                showLoginView();

            }

            @Override
            public void onDisMiss() {
                log(" change取消 ");
                notifyClose(type);
                type = 0;

            }

            @Override
            public void onNoUiMiss() {

                // The no-UI path clears the stored number, so its change notices carry an empty
                // string.
                oldNumber = "";
                verifyCode(change, code);

            }
        });
    }

    public void verifyCode(String newAccount, String pwd) {
        doLoginFromService(newAccount, pwd);
    }

}
