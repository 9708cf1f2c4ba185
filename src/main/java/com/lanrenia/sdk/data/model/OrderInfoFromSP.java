/*
 * Carries one order id string, set and read without checks.
 */
package com.lanrenia.sdk.data.model;

/**
 * 服务端生成的订单
 */
public class OrderInfoFromSP {

    private String orderID;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
