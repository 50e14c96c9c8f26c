/*
 * Models a reply whose orders sit under data.orders; the fields have no setters.
 */
package com.common.pay.bean;

import com.common.pay.NetResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay server's list of orders: each with its number, product id and pay state.
 */
public class PayOrderInfoListOutV3 extends NetResultBean {
    private Data data;

    public List<Order> getOrders() {
        // A missing data or orders gives a fresh empty list, so adding to it changes nothing
        // stored.
        return data == null || data.orders == null ? new ArrayList<Order>() : data.orders;
    }

    private static class Data {
        private List<Order> orders;
    }

    public static class Order {
        private String orderNo;
        private String prodId;
        /**
         * A primitive, so an absent pay state reads as 0.
         */
        private int payStatus;

        public String getOrderNo() {
            return orderNo;
        }

        public String getProdId() {
            return prodId;
        }

        public int getPayStatus() {
            return payStatus;
        }
    }
}
