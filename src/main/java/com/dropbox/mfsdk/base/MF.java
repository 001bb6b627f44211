package com.dropbox.mfsdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.NativeShareListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.AppInfo;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.MFDialog;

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

    /**
     * 强更新: shows UpdateInfo's notice in an MFDialog, its button opening the link. A forced notice
     * stays; one that is not forced can be closed, and the login then goes on to the game's
     * listener with the entry user (signed), followed by the login events.
     */
    public static void ForceUpdate(final Context context, final String userJson) {
        final MFDialog dialog = MFDialog.createNewMFDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(40, 40, 40, 40);
        TextView content = new TextView(context);
        content.setText(UpdateInfo.mContent);
        layout.addView(content);
        if (UpdateInfo.mHref != null && !UpdateInfo.mHref.isEmpty()) {
            Button update = new Button(context);
            update.setText(ResourceUtils.getStringText(context, "mf_update_now"));
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UpdateInfo.mHref)));
                }
            });
            layout.addView(update);
        }
        if (!UpdateInfo.mForce) {
            Button later = new Button(context);
            later.setText(ResourceUtils.getStringText(context, "mf_update_later"));
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    User user = JSON.parseObject(userJson, User.class);
                    user.setSignature(Crypto.MakeSignature(user));
                    mfContext.imfListener.onSuccess(1, JSON.toJSONString(user));
                    if (user.getNew() == 1) {
                        FBAppsflyer.getInstance().registerEvent(context);
                    }
                    FBAppsflyer.getInstance().loginEvent(context);
                }
            });
            layout.addView(later);
        }
        dialog.show(layout);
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
