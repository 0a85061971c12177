/*
 * Logs in with a token passed in by the caller. login first runs the base login, then sends the
 * token to loginFromService and reports the outcome through notifyLoginSuccess or notifyLoginFail.
 */
package com.common.account.adapter;

import callback.LoginResultCallback;

import com.common.account.bean.LoginResultBean;
import com.common.account.core.BaseLoginAdapter;
import com.common.account.core.TypedLoginAdapter;
import com.common.account.utils.LoginFormat;

/**
 * token登录
 */
public class LoginTokenAdapter extends BaseLoginAdapter implements TypedLoginAdapter {

    @Override
    public int getSubType() {
        return LoginFormat.ATM.getSubType();
    }

    @Override
    public int getType() {
        return LoginFormat.ATM.getType();
    }

    @Override
    public void login(String id, String token) {
        // Only the token goes to the server; the id reaches the base login only.
        super.login(id, token);

        loginFromService(token, new LoginResultCallback() {


            @Override
            public void offLine() {
                // Offline and cancel only log, so no view is closed and no listener is told.
                log(" offLine");
            }


            public void onCancel() {
                log(" onCancel");
            }


            @Override
            public void onFail(String msg, String code) {
                log(" 登录失败 loginFail code" + code + " msg " + msg);

                // Failure is reported, and the loading box closed, only while the adapter is
                // active, but success is always reported.
                if (isActive()) {
                    notifyLoginFail(getServiceFailMsg(msg,code), code);
                    finishView("loading_login_tag");
                }
            }


            @Override
            public void onSuccess(LoginResultBean account) {
                log(" 登录成功");
                notifyLoginSuccess(account);
            }

        });


    }

    @Override
    public String loginType() {
        return LoginFormat.ATM.getLoginType();
    }

}
