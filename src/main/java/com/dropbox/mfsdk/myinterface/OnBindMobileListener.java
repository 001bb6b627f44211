/*
 * Reports the result of binding a mobile number, with a message on success or failure.
 */
package com.dropbox.mfsdk.myinterface;

public interface OnBindMobileListener {
    void onSuccess(String message);

    void onFailed(String message);
}
