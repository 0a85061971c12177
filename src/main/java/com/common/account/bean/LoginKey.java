/*
 * App id and key pair of one third-party channel, read from manifest meta-data.
 */
package com.common.account.bean;

public class LoginKey {
    private final String appId;
    private final String appKey;

    public LoginKey(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        return "LoginKey{appId=" + appId + ", appKey=" + appKey + "}";
    }
}
