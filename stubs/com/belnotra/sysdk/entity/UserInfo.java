// Stand-in for the platform game SDK (com.belnotra.sysdk), which cannot be had here: not the real SDK.
package com.belnotra.sysdk.entity;

public class UserInfo {
    private final String uid, token, username;

    public UserInfo(String uid, String token, String username) {
        this.uid = uid;
        this.token = token;
        this.username = username;
    }

    public String getUid() { return uid; }

    public String getToken() { return token; }

    public String getUsername() { return username; }
}
