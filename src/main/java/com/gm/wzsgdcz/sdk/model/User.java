/*
 * Plain holder filled through setters. toString prints only uid and nickname, so logging a User,
 * as the auto login in LoginActivity does, leaves the token out.
 */
package com.gm.wzsgdcz.sdk.model;

/**
 * The logged-in account as the server returns it.
 */
public class User {
    private String token;
    private String uid;
    private String nickname;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        return "User{uid=" + uid + ", nickname=" + nickname + "}";
    }
}
