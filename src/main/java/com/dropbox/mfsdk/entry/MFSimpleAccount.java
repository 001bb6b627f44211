/*
 * One account that has signed in on this device, with its username and the source it came from.
 * Init.device_users and DeviceUsers hold lists of these, and being Serializable lets them be
 * cached.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

/**
 * 设备上登录过的账号
 */
public class MFSimpleAccount implements Serializable {
    private String username;
    private String from;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
