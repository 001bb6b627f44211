package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.provider.Settings;

public class AndroidUtil {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
