/*
 * Resolves numeric type strings to login adapters registered with LoginManager and forwards bind
 * and unbind calls to them. Type "2" is a third-party login whose provider comes from mode, while
 * "3" and "4" map straight to the email and phone adapters. Unknown codes log an error and yield
 * null, and the public methods then do nothing.
 */
package com.common.account.utils;

import com.common.account.core.BaseLoginAdapter;

public class LoginAdapterManager {

    private static volatile LoginAdapterManager instance;


    /**
     * Double-checked locking; the volatile field ensures that a thread seeing a non-null instance
     * sees it fully constructed.
     */
    public static LoginAdapterManager getInstance() {
        if (instance == null) {
            synchronized (LoginAdapterManager.class) {
                if (instance == null) {
                    instance = new LoginAdapterManager();
                }
            }
        }
        return instance;

    }

    /**
     * 根据登录类型获取登录适配器
     *
     * @param mode
     */
    private BaseLoginAdapter getAdapterByType(String mode) {
        // Example: mode "3" returns the FB adapter, while codes such as "4", "6" or "9" hit the
        // default, log an error and return null.
        switch (mode) {
            case "1":
                return getAdapter(LoginFormat.WT.getLoginType());
            case "2":
                return getAdapter(LoginFormat.QQ.getLoginType());
            case "3":
                return getAdapter(LoginFormat.FB.getLoginType());
            case "5":
                return getAdapter(LoginFormat.LINE.getLoginType());
            case "7":
                return getAdapter(LoginFormat.GOOGLE.getLoginType());
            case "8":
                return getAdapter(LoginFormat.GOOGLE_GAME_SERVICE.getLoginType());
            case "10":
                return getAdapter(LoginFormat.WT_UNION.getLoginType());
            default:

                logError("输入的type类型有误");


                break;
        }
        return null;
    }

    private void logError(String s) {
        AccountHelper.log(s);
    }

    /**
     * 根据绑定类型,获取绑定适配器
     *
     * @param mode
     * @param type
     */
    private BaseLoginAdapter getAdapterBySubType(String mode, String type) {
        // Only "2" reads mode; for "3" and "4" mode is ignored.
        switch (type) {
            case "2":
                return getAdapterByType(mode);
            case "3":
                return getAdapter(LoginFormat.EMAIL.getLoginType());
            case "4":
                return getAdapter(LoginFormat.PHONE.getLoginType());
            default:

                logError("输入的type类型有误");


                break;
        }
        return null;
    }

    public BaseLoginAdapter getAdapter(String type) {
        return login.LoginManager.getInstance().getAdapter(type);
    }


    //绑定
    public void bind(String type, String mode, String openId, String code) {
        // App keys are initialised on every call before the lookup, even when the type turns out
        // to be unknown.
        login.LoginManager.getInstance().initAppKeys();
        BaseLoginAdapter adapter = getAdapterBySubType(mode, type);
        if (adapter != null) {
            adapter.bind(openId, code);
        }
    }


    /**
     * 解绑
     */
    public void unBind(String type, String mode, String openId, String unionId) {
        logError("开始解绑账号");
        // Email and phone are rejected before the lookup, so only type "2" reaches an adapter.
        if ("4".equals(type) || "3".equals(type)) {
            logError("邮箱、手机不支持解绑");
            return;
        }

        BaseLoginAdapter adapter = getAdapterBySubType(mode, type);
        if (adapter != null) {
            adapter.unBind(openId, unionId, "");
        }
    }

    /**
     * 修改账号用到
     */
    public void unBindForModify(String type, String openId, String code) {
        // The reverse of unBind's filter: only email and phone pass. The "0" mode below is never
        // read for those types, and code travels as unBind's unionId argument with empty data.
        if (!"4".equals(type) && !"3".equals(type)) {
            logError("不是手机号、邮箱号无需修改");
            return;
        }

        BaseLoginAdapter adapter = getAdapterBySubType("0", type);
        if (adapter != null) {
            adapter.unBind(openId, code, "");
        }

    }

}
