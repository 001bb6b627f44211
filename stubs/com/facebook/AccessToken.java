/*
 * Stand-in for the Facebook SDK's AccessToken: the token and the profile the host handed back
 * with the login result (read by the Graph "me" request).
 */
package com.facebook;

public class AccessToken {
    private final String token, userId, name, email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }
}
