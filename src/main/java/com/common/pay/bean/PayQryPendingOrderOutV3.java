package com.common.pay.bean;

/**
 * The pay server's list of the user's pending orders, in the order list's form.
 */
public class PayQryPendingOrderOutV3 extends PayOrderInfoListOutV3 {
}
