package com.common.pay;

/**
 * The pay server's answer to an order verification: its code and message.
 */
public class PayVerifyOrderNoResponse extends NetResultBean {
}
