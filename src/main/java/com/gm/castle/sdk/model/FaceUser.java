/*
 * Holds a login session's token, user id and app id as plain mutable fields with no checks; Config
 * keeps one in its mFaceUser slot.
 */
package com.gm.castle.sdk.model;

/**
 * The Facebook session that doFacebookLogin sends to the server.
 */
public class FaceUser {
    private String token;
    private String uid;
    private String appid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
