/*
 * Mutable holder of the server order behind one Google payment: the URL to notify, the order id,
 * the Google product id and the developer payload. The order id can only be set, while the other
 * fields have both a getter and a setter.
 */
package com.gm.castle.sdk.model;

/**
 * The server order made by "order.create": where to notify, and the Google SKU and payload.
 */
public class Payinfo {
    private String notify_url;
    private String orderId;
    private String purchaseId;
    private String developerPayload;

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
