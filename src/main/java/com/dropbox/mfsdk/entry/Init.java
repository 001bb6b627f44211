package com.dropbox.mfsdk.entry;

import java.util.ArrayList;

/**
 * The entry answer: the signed-in user (if any), the config, the notice and the device's accounts.
 */
public class Init {
    public User user;
    public MFConfig config;
    public Notice notice;
    public ArrayList<MFSimpleAccount> device_users;

    public static class Notice {
        public String content;
        public String href;
        public boolean force;
    }
}
