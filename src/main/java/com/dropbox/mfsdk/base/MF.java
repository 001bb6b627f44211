package com.dropbox.mfsdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.entry.OrderCache;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.NativeShareListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.AppInfo;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.OrderCacheManager;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.MFDialog;
import com.dropbox.mfsdk.view.RequestPermissionActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
     * Google Play 支付: creates the order for the logged-in user, caches it under the key
     * BillingManagerNew reads ("Google" + product id), then starts GPBridgeActivity. A refused
     * order reaches the game as onFailed(3, code, message).
     */
    public static void pay(final Context context, final String productId, final String ext, String tag) {
        String token = ECache.get(context).getAsString(MFContext.K_Token);
        ApiService.createOrder(MFContext.UID, productId, token, ext, tag, new IResponse<OrderCache>() {
            @Override
            public void onSuccess(OrderCache order) {
                OrderCacheManager.writeOrderInfo(context, "Google" + productId, order);
                startMFActivity(context, new Intent(context, GPBridgeActivity.class).putExtra("sku", productId)
                        .putExtra("extInfo", ext).putExtra("price", order.getPrice())
                        .putExtra("orderId", order.getOrderId()));
            }

            @Override
            public void onFailed(int code, String message) {
                mfContext.imfListener.onFailed(3, code, message);
            }
        });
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
                    + "&token=" + ECache.get(context).getAsString(MFContext.K_Token) + "&device_type=0");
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
