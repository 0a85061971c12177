package com.common.account.utils;

/**
 * Login channels: the module's login type, and the server's type and sub type codes (type 1
 * tourist, 2 third party, 3 email, 4 phone, 0 token login; sub types tell third parties apart).
 */
public enum LoginFormat {
    TU("0", 1, 0),
    PHONE("1", 4, 0),
    EMAIL("2", 3, 0),
    QQ("3", 2, 2),
    WT("4", 2, 1),
    FB("5", 2, 3),
    LINE("6", 2, 5),
    GOOGLE("7", 2, 7),
    GOOGLE_GAME_SERVICE("8", 2, 8),
    WT_UNION("10", 2, 10),
    ATM("-1", 0, 0);

    private final String loginType;
    private final int type;
    private final int subType;

    LoginFormat(String loginType, int type, int subType) {
        this.loginType = loginType;
        this.type = type;
        this.subType = subType;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }
}
