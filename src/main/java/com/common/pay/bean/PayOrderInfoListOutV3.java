package com.common.pay.bean;

/**
 * A pay server reply; the callers read none of its fields.
 */
public class PayOrderInfoListOutV3 {
}
