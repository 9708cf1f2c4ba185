/*
 * Collects what a game supplies when placing an order: product id and name, amount, currency code,
 * its own order id and an extra data string. The accessors keep values as given; an unset amount
 * reads 0.0 and unset strings read null.
 */
package com.lanrenia.sdk.data.model;

/**
 * 游戏下单信息
 */
public class OrderInfo {

    private String productID;
    private String productName;
    /**
     * Stored as a double with no rounding or currency scale applied here, so 9.99 stays a binary
     * approximation of that value.
     */
    private double amount;
    private String currencyCode;
    /**
     * Kept separate from the id in OrderInfoFromSP, which holds the order id the server returns.
     */
    private String orderIDFromCP;
    private String extraData;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getOrderIDFromCP() {
        return orderIDFromCP;
    }

    public void setOrderIDFromCP(String orderIDFromCP) {
        this.orderIDFromCP = orderIDFromCP;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
