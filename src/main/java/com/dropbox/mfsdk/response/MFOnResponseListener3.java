/*
 * Hands the raw body to IResponse.onSuccess(String) and failures to onFailed, then calls
 * dismissProgress, an empty hook for subclasses.
 */
package com.dropbox.mfsdk.response;

import com.dropbox.mfsdk.utils.SDKLogger;

import f1.ResponseCallback;
import f1.Response;

public class MFOnResponseListener3<T> implements ResponseCallback<String> {

    private IResponse iResponse;

    public MFOnResponseListener3(IResponse iResponse) {
        this.iResponse = iResponse;
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        SDKLogger.e("response: ", response.get());
        iResponse.onSuccess(response.get());

        // dismissProgress is called from onSucceed, onFailed and onFinish, so an override should
        // tolerate being called more than once.
        dismissProgress();
    }

    @Override
    public void onFailed(int what, Response<String> response) {

        SDKLogger.e("onFailed:",what+"--------"+response.get());

        iResponse.onFailed(what,response.get());

        dismissProgress();
    }

    public void dismissProgress() {
    }

    @Override
    public void onFinish(int what) {
        dismissProgress();
    }

}
