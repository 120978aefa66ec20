/*
 * Plain mutable record of a recharge: the coin amount, developer info, product name, pay stage and
 * product id. Developer info and pay stage can only be written, since they have no getters. The
 * numeric fields stay 0 until they are set.
 */
package com.gm.castle.sdk.model;

/**
 * The recharge the game asked for with doRecharge.
 */
public class OrderInfo {
    private String coins;
    private String developerinfo;
    private String productName;
    private int paystage;
    private int productId;

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setDeveloperinfo(String developerinfo) {
        this.developerinfo = developerinfo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPaystage(int paystage) {
        this.paystage = paystage;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
