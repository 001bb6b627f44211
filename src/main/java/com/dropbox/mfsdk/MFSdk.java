/*
 * Exposes the SDK as a lazily created singleton on top of MF, and overrides initialisation so the
 * reported SDK version is replaced once base initialisation has run.
 */
package com.dropbox.mfsdk;

import android.app.Application;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;

/**
 * SDK对外接口,单例模式
 */
public class MFSdk extends MF {
    private static MFSdk instance;

    public static synchronized MFSdk getInstance() {
        if (instance == null) {
            instance = new MFSdk();
        }
        return instance;
    }

    @Override
    public void loopRequestOneStorePurchases() {

    }

    @Override
    public void requestSamSungPurchases() {

    }

    /**
     * 初始化
     *
     * @param ctx
     * @param appId
     */
    @Override
    public void AppInit(Application ctx, String appId) {
        super.AppInit(ctx, appId);

        // This is assigned only after super.AppInit returns, so anything the base initialisation
        // sends still carries the earlier MFContext.SDK_VERSION value.
        MFContext.SDK_VERSION = "4.7.10G";
    }

}
