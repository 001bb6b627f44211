package com.dropbox.mfsdk.utils;

import android.app.Activity;

import com.dropbox.mfsdk.base.MF;

/**
 * 权限请求结果: the SDK's activities hand their results here; MF keeps the pending request.
 */
public class XPermissionUtils {

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MF.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
