/*
 * Callbacks for closing and for receiving a code string.
 */
package com.common.account.core;

public interface VerifyCodeListener {
    void close();

    void getCode(String num);
}
