package com.common.pay;

/**
 * An order made on the device: its number and signature.
 */
public class PayNewOrderOut {
    private String orderNo;
    private String orderSign;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderSign() {
        return orderSign;
    }
}
