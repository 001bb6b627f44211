/*
 * Forwards the raw response body unchanged to IResponse.onSuccess(String), with no envelope parse
 * or status check, so all parsing and any signature check run on the whole body.
 */
package com.dropbox.mfsdk.response;

import com.dropbox.mfsdk.utils.SDKLogger;

import f1.ResponseCallback;
import f1.Response;

public class MFOnResponseListener2<T> implements ResponseCallback<String> {

    private IResponse iResponse;

    public MFOnResponseListener2(IResponse iResponse) {
        this.iResponse = iResponse;
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        SDKLogger.e("response: ", response.get());

        iResponse.onSuccess(response.get());

    }

    @Override
    public void onFailed(int what, Response<String> response) {
        // The request id is passed as the failure code, and the body as the message.
        iResponse.onFailed(what,response.get());
    }

    @Override
    public void onFinish(int what) {

    }
}
