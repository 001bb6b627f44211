/*
 * Reads the device's Android ID and checks whether any package from a list is installed, through
 * the settings provider and the package manager.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.List;

public class AndroidUtil {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whether any of the packages is installed on the device.
     */
    public static boolean searchPackageName(Context context, List<String> packageNames) {
        // Returns true at the first name the package manager knows; unknown names throw
        // NameNotFoundException and are skipped, so an empty list gives false.
        for (String packageName : packageNames) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}
