/*
 * Parsed from the server's user JSON with fastjson and written back the same way for the game.
 * MF.ForceUpdate parses it, sets signature from Crypto.MakeSignature, and passes
 * JSON.toJSONString(user) to onSuccess(1, ...).
 */
package com.dropbox.mfsdk.entry;

/**
 * 登录用户, as the server returns it; signature is set by the SDK before the user reaches the game.
 */
public class User {
    private String uid;
    private String username;
    private String token;
    private String user_type;
    /**
     * Read through getNew and setNew, so fastjson maps it to the key "new", not "isNew". A value
     * of 1 makes ForceUpdate send the register event before the login event.
     */
    private int isNew;
    private String email;
    private String signature;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public int getNew() {
        return isNew;
    }

    public void setNew(int isNew) {
        this.isNew = isNew;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
