package com.common.pay;

/**
 * The pay server's answer to an order verification.
 */
public class PayVerifyOrderNoResponse {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
