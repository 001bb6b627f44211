/*
 * Adapts a string request callback onto an IResponse. A successful body is parsed as a
 * BaseResponse envelope. A "success" status passes the envelope's data string on to
 * iResponse.onSuccess(String), where it is parsed again. Any other status goes to onFailure along
 * with the request id, message code, data and message. Parse errors, empty bodies and transport
 * failures are reported through onFailed.
 */
package com.dropbox.mfsdk.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.utils.SDKLogger;

import f1.ResponseCallback;
import f1.Response;

public class MFOnResponseListener<T> implements ResponseCallback<String> {

    /**
     * Request ids that arrive as what; IResponse.onFailure compares what with AutoLogin.
     */
    public static final int PasswordReset = 4;
    public static final int AutoLogin = 6;
    public static final int Register = 3;
    public static final int Login = 5;
    public static final int GetOrder = 8;
    public static final int FBLogin = 70;
    public static final int BIND_ACCT = 4;
    public static final int SWITCH_ACCT = 2;
    public static final int CREATE_ORDER = 10;
    public static final int VERIFICATION_CODE = 14;
    public static final int PLUGIN = 99;
    public static final int XTJ_INIT = 112;
    public static final int XTJ_EVENT = 113;
    public static final int FCM_TOKEN = 13;
    public static final int PUSH_GAME_DATA = 16;
    public static final int PULL_GAME_DATA = 17;
    public static final int TryLogin = 7;
    public static final int GPGPNotify = 9;
    public static final int MFLog = 11;
    public static final int OneStoreNotify = 91;
    public static final int LOCAL_COUNTRY = 12;
    public static final int Init = 1;
    public static final int ASSOCIATE_PHONE = 15;

    /**
     * Receives every outcome of the request; only the one-argument constructor sets it.
     */
    private IResponse iResponse;

    public MFOnResponseListener() {
    }

    public MFOnResponseListener(IResponse iResponse) {
        this.iResponse = iResponse;
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        SDKLogger.e("response: ", response.get());

        BaseResponse<String> baseResponse = null;
        try {
            // The anonymous TypeReference keeps the generic type, so data stays a raw string for
            // IResponse to parse a second time.
            baseResponse = JSON.parseObject(response.get(),
                    new TypeReference<BaseResponse<String>>(){});
        } catch (Exception ea) {
            // Malformed JSON is reported as code -99 with the parser's message, and nothing
            // further runs.
            iResponse.onFailed(-99, ea.getMessage());
            return;
        }
        // An empty body parses to no envelope at all, and fails the same way.
        if (baseResponse == null) {
            iResponse.onFailed(-99, "empty response");
            return;
        }

        String status = baseResponse.status;

        // A missing status is treated like any non-"success" value and routed to onFailure.
        if (status != null && status.equals("success")) {
            iResponse.onSuccess(baseResponse.data);
        } else {
            // data is passed as msg, which IResponse parses as T in the AutoLogin/20200 case;
            // message becomes err, the text given to onFailed otherwise.
            iResponse.onFailure(what,baseResponse.messageCode, baseResponse.data, baseResponse.message);
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {

        SDKLogger.e("onFailed:",what+"--------"+response.get());

        // The request id what fills onFailed's code argument, and the raw body fills msg.
        iResponse.onFailed(what,response.get());
    }

    @Override
    public void onFinish(int what) {

    }
}
