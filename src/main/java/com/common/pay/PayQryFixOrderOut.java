package com.common.pay;

/**
 * A pay server reply; the callers read none of its fields.
 */
public class PayQryFixOrderOut {
}
