package com.common.pay.response;

/**
 * A pay server reply; the callers read none of its fields.
 */
public class PayQryRefundProductOut {
}
