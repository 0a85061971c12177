/*
 * Runs a guest login that sends no credentials and reports the same type, sub-type and login type
 * as LoginTouristAdapter; this class does not declare TypedLoginAdapter. login runs the base login
 * and then doLoginServer. While the adapter is active, the result closes the loading box and opens
 * a status page marked "fail" or "success". Listeners hear the result only when that page is
 * dismissed.
 */
package com.common.account.adapter;

import callback.LoginResultCallback;
import callback.BaseCallback;

import com.common.account.bean.LoginResultBean;
import com.common.account.core.BaseLoginAdapter;
import com.common.account.utils.LoginFormat;

public class LoginTouristDefaultAdapter extends BaseLoginAdapter {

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

                // Offline and cancel close only the loading box and notify no listener.
                finishView("loading_login_tag");

            }

            
            public void onCancel() {
                log(" onCancel");

                finishView("loading_login_tag");

            }

            @Override
            public void onFail(String msg,String code) {

                // Nothing happens when the adapter is inactive, so that failure is never reported.
                if (isActive()) {

                    finishView("loading_login_tag");

                    // 显示提示
                    showView("login_status_tag", "fail", new BaseCallback() {

                        @Override
                        public void onDisMiss() {
                            // The failure notice comes before the close notice, so the reason
                            // arrives before the flow ends.
                            notifyLoginFail(getServiceFailMsg(msg, code), code);
                            notifyClose();
                        }

                        @Override
                        public void onNoUiMiss() {
                            // Without a page the failure is reported as if the page had been
                            // dismissed.
                            onDisMiss();
                        }
                    });

                }
            }

            @Override
            public void onSuccess(LoginResultBean loginResult) {
                // Success is also reported only while the adapter is active, and only after the
                // status page is dismissed or skipped.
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
                            onDisMiss();
                        }

                    });
                }
            }


        });
    }

}
