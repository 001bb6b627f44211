package com.dropbox.mfsdk.myinterface;

import com.android.billingclient.api.Purchase;

/**
 * SDK回调: what is 1 entry, 2 login, 3 pay, 4 bind.
 */
public interface IMFListener {
    void onSuccess(int what, String obj);

    void onFailed(int what, int code, String msg);

    void onQuit(int what, String obj);

    void onPurchasesUpdate(Purchase purchase);
}
