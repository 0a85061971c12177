package com.common.account.bean;

/**
 * Answer of the account server: code "0" is success, msg describes a failure.
 */
public class LoginResultBean {
    private String code;
    private String msg;
    private LoginDateBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginDateBean getData() {
        return data;
    }
}
