package com.dropbox.mfsdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.NativeShareListener;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.AppInfo;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.view.RequestPermissionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK基类: the game's listener or handler, the SDK context, and the calls the screens share.
 */
public abstract class MF {
    /**
     * When set, callbacks arrive as Messages on this handler instead of through imfListener.
     */
    public static Handler mHandler;
    public static IMFListener imfListener;
    public static MFContext mfContext;
    public static NativeShareListener shareSheetListener;

    /**
     * Reads the app key from the manifest meta-data MF_APP_KEY when the app declares one.
     */
    public void AppInit(Application ctx, String appId) {
        MFContext.appid = appId;
        MFContext.androidId = AndroidUtil.getAndroidId(ctx);
        MFContext.version = AppUtils.getAppVersionName(ctx);
        String appkey = AppInfo.getAppInfo(ctx, "MF_APP_KEY");
        if (appkey != null && !appkey.isEmpty()) {
            MFContext.appkey = appkey;
        }
        mfContext = new MFContext();
        ApiService.XTJ_Init(ctx);
    }

    public abstract void loopRequestOneStorePurchases();

    public abstract void requestSamSungPurchases();

    /**
     * How a runtime-permission request ends.
     */
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();

        /**
         * A permission was denied for good and the user cancelled the way to the app's settings.
         */
        void onAlwaysDeniedAndCancel();
    }

    private static final int PERMISSION_REQUEST_CODE = 1001;
    private static Activity permissionActivity;
    private static OnPermissionListener permissionListener;
    private static String alwaysDeniedExplain;

    /**
     * Permissions already granted answer at once. Otherwise the explanation (a string resource
     * name) is shown, then RequestPermissionActivity asks for the rest; when one is denied for
     * good, alwaysDeniedExplain offers the app's settings.
     */
    public static void requestPermissionsWithDialog(final Activity activity, OnPermissionListener listener, String explain, String alwaysDeniedExplain, String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        permissionActivity = activity;
        permissionListener = listener;
        MF.alwaysDeniedExplain = alwaysDeniedExplain;
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getStringText(activity, explain))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, RequestPermissionActivity.class)
                                .putExtra("permissions", missing.toArray(new String[0]))
                                .putExtra("requestCode", PERMISSION_REQUEST_CODE));
                    }
                }).show();
    }

    /**
     * The result of a request made by requestPermissionsWithDialog, handed in by the activity
     * that asked.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || permissionListener == null) {
            return;
        }
        final OnPermissionListener listener = permissionListener;
        final Activity host = permissionActivity;
        permissionListener = null;
        permissionActivity = null;
        boolean denied = grantResults.length == 0, alwaysDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                alwaysDenied |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (!denied) {
            listener.onPermissionGranted();
        } else if (!alwaysDenied) {
            listener.onPermissionDenied();
        } else {
            new AlertDialog.Builder(host)
                    .setMessage(ResourceUtils.getStringText(host, alwaysDeniedExplain))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            host.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", host.getPackageName(), null)));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onAlwaysDeniedAndCancel();
                        }
                    }).show();
        }
    }
}
