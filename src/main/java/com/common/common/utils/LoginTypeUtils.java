package com.common.common.utils;

import com.common.account.utils.LoginFormat;

public class LoginTypeUtils {
    /**
     * Login types in the order of LoginManager.loginNames; index 7 (huawei) has no LoginFormat.
     */
    private static final LoginFormat[] ORDER = {
            LoginFormat.TU, LoginFormat.PHONE, LoginFormat.EMAIL, LoginFormat.QQ, LoginFormat.WT,
            LoginFormat.FB, LoginFormat.GOOGLE, null, LoginFormat.LINE,
            LoginFormat.GOOGLE_GAME_SERVICE, LoginFormat.WT_UNION
    };

    /**
     * Index of the type into LoginManager.loginNames, -1 for an unknown type.
     */
    public static int getLoginIndex(String type) {
        for (int i = 0; i < ORDER.length; i++) {
            if (ORDER[i] != null && ORDER[i].getLoginType().equals(type)) {
                return i;
            }
        }
        return -1;
    }
}
