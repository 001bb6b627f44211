package com.dropbox.mfsdk.mfevent;

import android.content.Context;

/**
 * Attribution events (issue 3 writes the real class; this keeps the pay path compiling).
 */
public class FBAppsflyer {
    private static FBAppsflyer instance;

    public static synchronized FBAppsflyer getInstance() {
        if (instance == null) {
            instance = new FBAppsflyer();
        }
        return instance;
    }

    public void registerEvent(Context context) {
    }

    public void loginEvent(Context context) {
    }

    public void payEvent(Context context, String orderId, double price) {
    }
}
