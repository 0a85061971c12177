/*
 * Runs email verification-code login, plus the bind and change-email flows, on top of
 * BaseLoginAdapter. getCode asks for a code through doGetYzm. login and verifyCode pass the email
 * and code to doLoginFromService, which sends emailActionType to loginFromService and routes the
 * result: 0 shows the login status view, 1 reports a bind and 2 reports a change. bind sets the
 * type to 1 and unBind sets it to 2 before any request. Most completion paths reset it to 0, so
 * this field carries the current flow from the UI calls into the server callback.
 */
package com.common.account.adapter;

import callback.ConfirmListener;
import callback.LoginResultCallback;

import android.app.Application;

import com.common.account.bean.LoginResultBean;
import com.common.account.core.BaseLoginAdapter;
import com.common.account.core.TypedLoginAdapter;
import com.common.account.core.VerifyCodeListener;
import com.common.account.core.LoginHostView;
import com.common.account.utils.LoginFormat;
import com.common.account.utils.AccountHelper;

import login.AccountReporter;

/**
 * 邮箱登录
 */
public class LoginEmailAdapter extends BaseLoginAdapter implements VerifyCodeListener, TypedLoginAdapter {

    /**
     * Email last passed to getCode; it is used only to request the code.
     */
    private String mNumber;//输入的邮箱
    /**
     * Email being replaced in the change flow. It goes to notifyChangeSuccess and
     * notifyChangeFailed, and the no-UI path sets it to an empty string.
     */
    private String oldNumber;
    private String mCode;
    /**
     * 0 means login, 1 bind and 2 change, as routed in doLoginFromService.
     */
    private int emailActionType = 0;

    /**
     * Offline or cancel closes both the loading view and the email view. Failure and success close
     * only the loading view, so the email page stays open to retry or to enter the code. The
     * result is reported to AccountReporter as 1 or 0.
     */
    private void doGetYzm(String email) {
        getYzmFromService(email, new LoginResultCallback() {
            @Override
            public void offLine() {
                log("offline");
                finishView("loading_login_tag", "email_login_tag");
            }

            public void onCancel() {
                log(" onCancel");
                finishView("loading_login_tag", "email_login_tag");
            }

            @Override
            public void onFail(String fail, String code) {
                log("验证码获取失败 " + code + " msg " + fail);
                finishView("loading_login_tag");
                // Code 2 gets its own toast; every other failure code shows the generic failure
                // toast.
                if ("2".equals(code)) {
                    showToast(AccountHelper.getInstance().getString("jh_many_enter_code"));
                } else {
                    showToast(AccountHelper.getInstance().getString("jh_dl_fail"));
                }
                AccountReporter.getInstance().reportCodeResult("0");
            }

            @Override
            public void onSuccess(LoginResultBean loginResult) {
                showToast(AccountHelper.getInstance().getString("jh_send_code"));
                finishView("loading_login_tag");
                log("验证码获取成功");
                AccountReporter.getInstance().reportCodeResult("1");
            }
        });
    }

    /**
     * 登录或绑定或更换
     *
     * @param email 邮箱
     * @param code  验证码
     */
    private void doLoginFromService(String email, String code) {
        // emailActionType is read when the callback runs, not when the request starts, so a bind
        // or unBind called before the reply changes how the reply is handled.
        loginFromService(emailActionType, email, code, new LoginResultCallback() {
            @Override
            public void offLine() {
                log(" offLine");
                finishView("loading_login_tag", "email_login_tag");
                emailActionType = 0;
            }

            public void onCancel() {
                log(" onCancel");
                finishView("loading_login_tag", "email_login_tag");
                emailActionType = 0;
            }

            @Override
            public void onFail(String fail, String code) {
                log("失败loginFail code" + code + " msg " + fail);
                finishView("loading_login_tag");
                // Codes -3 and -2 show their own toast in every flow; for bind and change, a
                // second toast follows below.
                if ("-3".equals(code)) {
                    showToast(AccountHelper.getInstance().getString("jh_expired_code"));
                } else if ("-2".equals(code)) {
                    showToast(AccountHelper.getInstance().getString("jh_enter_error_code"));
                }

                // Example: a change (2) that fails with -4 shows the change notice and passes
                // oldNumber and -4 to notifyChangeFailed; failing with -3 shows the expired-code
                // toast, then the generic failure toast.
                if (emailActionType == 2) {
                    if ("-4".equals(code)) {
                        showToast(AccountHelper.getInstance().getString("jh_change_notice"));
                    } else {
                        showToast(AccountHelper.getInstance().getString("jh_dl_fail"));
                    }
                    notifyChangeFailed(oldNumber, false, code);
                } else if (emailActionType == 1) {
                    if ("-4".equals(code)) {
                        showToast(AccountHelper.getInstance().getString("jh_change_notice"));
                    } else {
                        showToast(AccountHelper.getInstance().getString("jh_dl_fail"));
                    }
                    notifyBindFailed(code);
                } else {
                    showFailStatusView(getServiceFailMsg(fail, code), code);
                }
                // With UI the bind page stays open, so a retry there still binds or changes.
                if (!login.LoginManager.getInstance().isUiLoginEnabled()) {
                    emailActionType = 0;
                }
            }

            @Override
            public void onSuccess(LoginResultBean loginResult) {
                // If the host is no longer active, no view or listener is told, but
                // emailActionType is still reset below.
                if (isActive()) {
                    // Closes all three possible views, whichever flow is running.
                    finishView("loading_login_tag", "email_login_tag", "login_change_email_tag");
                    if (emailActionType == 2) {
                        log("更改成功");
                        showToast(AccountHelper.getInstance().getString("jh_dl_gh_suc"));
                        notifyChangeSuccess(loginResult, oldNumber, false);
                    } else if (emailActionType == 1) {
                        log("绑定成功");
                        showToast(AccountHelper.getInstance().getString("jh_bind_suc"));
                        notifyBindSuccess(loginResult);
                    } else {
                        showSuccessStatusView(loginResult);
                    }
                }
                emailActionType = 0;
            }
        });
    }

    private void showLoginView() {
        log(" showLoginView");
        // Unlike bind, this casts without a null check, so showView must return the email view
        // here.
        LoginHostView view = (LoginHostView) showView("email_login_tag");
        view.setLoginAdapter(this);
    }

    @Override
    public void bind(String id, String data) {
        super.bind(id, data);
        emailActionType = 1;
        // With a UI, the email page opens in bind mode and the user supplies the code. When no
        // view comes back, id and data are sent straight to the server as the email and the code.
        LoginHostView view = (LoginHostView) showView("email_login_tag", "1");
        if (view != null) {
            view.setLoginAdapter(this);
        } else {
            doLoginFromService(id, data);
        }
    }

    @Override
    public void close() {
        // Reports which flow was closed before resetting it to 0, then cancels any pending login
        // event.
        log(" notifyClose " + emailActionType);
        notifyClose(emailActionType);
        emailActionType = 0;
        cancelLoginEvent("login cancel");
    }

    @Override
    public void getCode(String number) {
        this.mNumber = number;
        log(number);
        doGetYzm(mNumber);
    }

    @Override
    public int getSubType() {
        return LoginFormat.EMAIL.getSubType();
    }

    @Override
    public int getType() {
        return LoginFormat.EMAIL.getType();
    }

    @Override
    public void init(Application application) {
        super.init(application);
        log("邮箱Adapter init");
    }

    /**
     * @param number 邮箱
     * @param code   验证码
     */
    @Override
    public void login(String number, String code) {
        // Goes straight to verifyCode with the current emailActionType; there is no separate login
        // step.
        log("邮箱登录：number = " + number);
        verifyCode(number, code);
    }

    @Override
    public String loginType() {
        return LoginFormat.EMAIL.getLoginType();
    }


    @Override
    public void unBind(String id, String code, String data) {
        // Starts the change-email flow for id. Confirming opens the email login view, where the
        // new email is checked with type 2. Dismissing reports a close and resets the type. With
        // no UI, oldNumber is cleared and id and code are verified directly.
        emailActionType = 2;
        oldNumber = id;
        log(" 更换email" + id);
        showView("login_change_email_tag", id, new ConfirmListener() {
            @Override
            public void onConfirm() {
                log(" change确认");
                showLoginView();
            }

            @Override
            public void onDisMiss() {
                log(" change取消 ");
                notifyClose(emailActionType);
                emailActionType = 0;
            }

            @Override
            public void onNoUiMiss() {
                oldNumber = "";
                verifyCode(id, code);
            }
        });
    }

    public void verifyCode(String identify, String code) {
        // Stores the code, then starts the server request using whatever emailActionType is
        // current.
        this.mCode = code;
        log("number: " + identify);
        doLoginFromService(identify, mCode);
    }
}
