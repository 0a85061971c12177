package com.common.account.bean;

/**
 * One account linked to the user: loginType is a LoginFormat login type.
 */
public class LoginAccountInfo {
    private String loginType;
    private String openId;
    private String unionId;

    public String getLoginType() {
        return loginType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }
}
