/*
 * Static shortcuts that build a fresh AppInfo on each call and return its app name or version.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;

public class AppUtils {

    public static String getAppName(Context context) {
        return new AppInfo(context).getAppName();
    }

    public static String getAppVersionName(Context context) {
        return new AppInfo(context).getAppVersion();
    }
}
