/*
 * Pairs each error with a string code and a message; PARAM_ERR is "1001".
 */
package com.common.pay;

public enum ErrorCode {
    PARAM_ERR("1001", "parameter error");

    public final String code;
    public final String msg;

    ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
