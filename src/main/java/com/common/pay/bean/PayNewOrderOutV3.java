package com.common.pay.bean;

import com.common.pay.NetResultBean;

/**
 * The pay server's reply to a new order: the number it gave the order.
 */
public class PayNewOrderOutV3 extends NetResultBean {
    private Data data;

    public String getOrderNo() {
        return data == null ? null : data.orderNo;
    }

    private static class Data {
        private String orderNo;
    }
}
