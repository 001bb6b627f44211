/*
 * Holds the SDK's process-wide configuration and session state as mutable static fields.
 * ApiService reads these fields when building requests, and MFSdk updates SDK_VERSION during
 * initialisation. Its one instance field, imfListener, forwards SDK callbacks. If MF.mHandler is
 * set, each callback is packed into a Message whose arg2 marks its kind and is sent to that
 * handler; otherwise MF.imfListener is called directly on the current thread.
 */
package com.dropbox.mfsdk.base;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.myinterface.IMFListener;

/**
 * 常量集合
 */
public class MFContext {

    public static final String FCM_TOKEN = "fcm_token";
    /**
     * Stays empty until assigned, and ApiService sends it as uuid in payment, log and analytics
     * requests.
     */
    public static String UID = "";//当前登录用户uid
    public static String version;
    /**
     * This is only a default; MFSdk.AppInit overwrites it with "4.7.10G".
     */
    public static String SDK_VERSION = "4.7.10";
    public static String appkey;
    public static String appid;
    public static String userType;
    public static String playGameDisplayName = "PlayGame";
    /**
     * Gates XTJ_Init, XTJ_Event and both ad events in ApiService.
     */
    public static boolean IS_STAT = true; // 是否开启统计功能
    /**
     * Sent as dv_type by ApiService.createOrder.
     */
    public static String PAY_CHANNEL = "0";
    public static String SNAME = "unknown";
    public static String SID = "S1";//服务器id
    public static String ROLE = "unknown";
    public static String username = "";
    public static String androidId = "";
    public static boolean showChangeAccount = true;//是否显示切号
    public static String AdvId = "";
    public static String FB_ID = "";
    public static boolean isNew = false;
    public static boolean IS_LOGIN = false;//是否登录标记

    /**
     * msg.what keeps the caller's code, except for purchase updates, which always use 6. The
     * handler must therefore read arg2 to tell callback kinds apart.
     */
    public IMFListener imfListener = new IMFListener() {
        @Override
        public void onFailed(int what, int arg1, String obj) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = MFContext.FAILURE;
            msg.obj = obj;
            Handler mHandler = MF.mHandler;
            if (mHandler != null)
                mHandler.sendMessage(msg);
            else
                MF.imfListener.onFailed(what, arg1, obj);
        }

        @Override
        public void onPurchasesUpdate(Purchase obj) {
            Message msg = new Message();
            msg.what = 6;
            msg.arg2 = MFContext.PURCHASES_UPDATE;
            msg.obj = obj;
            Handler mHandler = MF.mHandler;
            if (mHandler != null)
                mHandler.sendMessage(msg);
            else
                MF.imfListener.onPurchasesUpdate(obj);
        }

        @Override
        public void onQuit(int what, String obj) {
            Message msg = new Message();
            msg.what = what;
            msg.arg2 = MFContext.QUIT;
            msg.obj = obj;
            Handler mHandler = MF.mHandler;
            if (mHandler != null)
                mHandler.sendMessage(msg);
            else
                MF.imfListener.onQuit(what, obj);
        }

        @Override
        public void onSuccess(int what, String obj) {
            // 1 entry, 2 login, 4 bind: the user the server returned is now the current user
            if (what == 1 || what == 2 || what == 4) {
                User user = JSON.parseObject(obj, User.class);
                UID = user.getUid();
                username = user.getUsername();
                userType = user.getUser_type();
            }
            Message msg = new Message();
            msg.what = what;
            msg.arg2 = MFContext.SUCCESS;
            msg.obj = obj;
            Handler mHandler = MF.mHandler;
            if (mHandler != null)
                mHandler.sendMessage(msg);
            else
                MF.imfListener.onSuccess(what, obj);
        }
    };

    public final static String AGREEMENT = "agreement";

    public static boolean IsNeedHideNav = true;
    public static boolean IS_NEED_NOTICE = true;

    /**
     * Values that imfListener writes into Message.arg2 to mark which callback produced the
     * message.
     */
    public static final int FAILURE = -1;
    public static final int QUIT = 1;
    public static final int PURCHASES_UPDATE = 2;
    public static final int SUCCESS = 0;
    /**
     * K_Token is the cache key for the login token that ApiService sends. K_XTJ_Token is the cache
     * key for the analytics token that XTJ_Init stores.
     */
    public static final String K_Token = "token";
    public static final String K_XTJ_Token = "xtj_token";
    public static final String MF_CONFIG = "mf_config";
    public static boolean IsSingleActivity = true;//是否真的为单Activity启动  开关，标记是否只一个Activity
    public static final String MF_ACCOUNT = "mf_account";

    public static String PRODUCT_PRICE = "0";


}
