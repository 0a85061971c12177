/*
 * Runs a guest login that sends no credentials: login runs the base login, then calls
 * loginFromService with only a callback. On a result, and only while the adapter is active, the
 * loading box closes and a status page opens with "fail" or "success". The result reaches
 * listeners only when that page is dismissed. onNoUiMiss forwards to onDisMiss, so flows without a
 * page get the same notices.
 */
package com.common.account.adapter;

import callback.LoginResultCallback;
import callback.BaseCallback;

import com.common.account.bean.LoginResultBean;
import com.common.account.core.BaseLoginAdapter;
import com.common.account.core.TypedLoginAdapter;
import com.common.account.utils.LoginFormat;

public class LoginTouristAdapter extends BaseLoginAdapter implements TypedLoginAdapter {

    @Override
    public int getSubType() {
        return LoginFormat.TU.getSubType();
    }

    @Override
    public int getType() {
        return LoginFormat.TU.getType();
    }

    @Override
    public void login(String id, String token) {
        super.login(id, token);
        doLoginServer();
    }

    @Override
    public String loginType() {
        return LoginFormat.TU.getLoginType();
    }

    private void doLoginServer() {

        loginFromService(new LoginResultCallback() {


            @Override
            public void offLine() {
                log(" offLine");

                // Offline and cancel close only the loading box and send no notice to listeners.
                finishView("loading_login_tag");

            }


            public void onCancel() {
                log(" onCancel");

                finishView("loading_login_tag");

            }


            @Override
            public void onFail(String msg, String code) {

                // An inactive adapter neither closes views nor notifies, so the failure is
                // dropped.
                if (isActive()) {

                    finishView("loading_login_tag");

                    // 显示提示
                    showView("login_status_tag", "fail", new BaseCallback() {

                        @Override
                        public void onDisMiss() {
                            // The failure notice goes out before the close notice, so a listener
                            // learns the reason before the flow ends.
                            notifyLoginFail(getServiceFailMsg(msg, code), code);
                            notifyClose();
                        }

                        @Override
                        public void onNoUiMiss() {
                            // Without a page the dismiss path runs directly, giving the same
                            // failure and close notices.
                            onDisMiss();
                        }
                    });

                }
            }


            @Override
            public void onSuccess(LoginResultBean loginResult) {
                if (isActive()) {

                    finishView("loading_login_tag");

                    // 显示提示
                    showView("login_status_tag", "success", new BaseCallback() {

                        @Override
                        public void onDisMiss() {
                            log("成功");
                            notifyLoginSuccess(loginResult);
                        }


                        @Override
                        public void onNoUiMiss() {
                            // The no-UI path reports success exactly as dismissing the page does.
                            onDisMiss();
                        }

                    });
                }
            }


        });
    }

}
