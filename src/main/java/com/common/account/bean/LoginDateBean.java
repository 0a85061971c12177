/*
 * Data part of a server answer: user id, session token and linked accounts, filled by Gson from
 * JSON.
 */
package com.common.account.bean;

import java.util.List;

public class LoginDateBean {
    private String userId;
    private String token;
    private List<LoginAccountInfo> accountInfo;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public List<LoginAccountInfo> getAccountInfo() {
        return accountInfo;
    }
}
