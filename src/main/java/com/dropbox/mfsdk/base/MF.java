package com.dropbox.mfsdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.NativeShareListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.AppInfo;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.view.MFActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
     * Opens the account login screen (MFActivity V_SWITCH).
     */
    public static void switchMFAccount(Context context) {
        startMFActivity(context, new Intent(context, MFActivity.class).putExtra("V", MFActivity.V_SWITCH));
    }

    /**
     * Opens the bind (register) screen (MFActivity V_BIND).
     */
    public static void bindMFAccount(Context context) {
        startMFActivity(context, new Intent(context, MFActivity.class).putExtra("V", MFActivity.V_BIND));
    }

    private static void startMFActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A failed login: the game hears onFailed(2, code, message).
     */
    public static void switchFailed(int code, String message) {
        mfContext.imfListener.onFailed(2, code, message);
    }

    /**
     * A failed bind: the game hears onFailed(4, code, message).
     */
    public static void bindFailed(int code, String message) {
        mfContext.imfListener.onFailed(4, code, message);
    }

    /**
     * The customer-service page, built as the float menu builds it; without a customer URL the
     * warn_notice toast shows instead.
     */
    public static void feedback(Context context) {
        if (RemoteRequestUrl.customerUrl().equals("")) {
            Toast.makeText(context, ResourceUtils.getStringText(context, "warn_notice"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, MFActivity.class);
        if ("0".equals(UpdateInfo.cs_ctrl)) {
            intent.putExtra("V", MFActivity.V_FBView);
            intent.putExtra("R", RemoteRequestUrl.customerUrl() + "?app_id=" + MFContext.appid
                    + "&token=" + ECache.get(context).getAsString("token") + "&device_type=0");
        } else {
            intent.putExtra("V", MFActivity.V_FBView_Customer);
            try {
                intent.putExtra("R", RemoteRequestUrl.customerUrl() + "?app_id=" + MFContext.appid
                        + "&app_name=" + AppUtils.getAppName(context)
                        + "&sname=" + URLEncoder.encode(MFContext.SNAME, "UTF-8")
                        + "&role=" + URLEncoder.encode(MFContext.ROLE, "UTF-8")
                        + "&uid=" + MFContext.UID + "&username=" + MFContext.username);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startMFActivity(context, intent);
    }

    /**
     * The app's page in the store, to rate it.
     */
    public static void evaluateByCore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        startMFActivity(context, intent);
    }
}
