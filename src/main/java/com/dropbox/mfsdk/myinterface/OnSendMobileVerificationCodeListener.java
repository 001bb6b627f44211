/*
 * Reports the result of sending a mobile verification code, with a message either way.
 */
package com.dropbox.mfsdk.myinterface;

public interface OnSendMobileVerificationCodeListener {
    void onSuccess(String message);

    void onFailed(String message);
}
