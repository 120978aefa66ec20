/*
 * Mutable record of a Play purchase result that is still to be reported: the purchase id, response
 * code, purchase data and its signature. toString prints only the id and the response code, which
 * keeps the purchase data and signature out of logs.
 */
package com.gm.castle.sdk.model;

/**
 * A Google purchase whose notice to the server is still pending.
 */
public class PayNotify {
    private String purchaseId;
    /**
     * Stays 0, Play's success code, until it is set.
     */
    private int responseCode;
    private String purchaseData;
    private String dataSignature;

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    @Override
    public String toString() {
        return "PayNotify{purchaseId=" + purchaseId + ", responseCode=" + responseCode + "}";
    }
}
