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

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.NativeShareListener;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.AppInfo;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.view.MFDialog;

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
     * Hides the navigation bar (it comes back on a swipe) while MFContext.IsNeedHideNav is on.
     */
    public static void hideNav(Activity activity) {
        if (MFContext.IsNeedHideNav) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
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
}
