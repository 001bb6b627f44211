/*
 * Fetches a list of package names from the server and, when AndroidUtil.searchPackageName reports
 * a match, notifies the listener through onDisable. Binding starts the first fetch, and each fetch
 * schedules the next one ten minutes later through the handler. Message 0 means fetch again, and
 * message 1 means disable. Bound clients reach the service through CheckBinder and then call
 * setListener. onHandleIntent is empty, so starting the service with an intent does no work.
 */
package com.dropbox.mfsdk.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.utils.AndroidUtil;

import f1.ResponseCallback;
import f1.Response;

import java.util.List;

public class CheckPackageService extends IntentService {
    private OnCheckPackageListener mListener;
    private CheckBinder mBinder = new CheckBinder();
    /**
     * The handler is built with no looper argument, so it runs on the thread that constructs the
     * service. Message 0 starts the next fetch, and any other message calls onDisable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                getForbiddenPackageNameList();
            } else {
                // If no listener has been set yet, a match is dropped.
                if (mListener != null) {
                    mListener.onDisable();
                }
            }
        }
    };

    public CheckPackageService() {
        this("CheckPackage");
    }

    public CheckPackageService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    public void setListener(OnCheckPackageListener listener) {
        this.mListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind starts a fetch, and with it the ten-minute cycle.
        startCheck();
        return mBinder;
    }

    public void startCheck() {
        getForbiddenPackageNameList();
    }

    private void getForbiddenPackageNameList() {
        ApiService.forBiddenPackageNameList(new ResponseCallback<String>() {
            @Override
            public void onStart(int type) {

            }

            @Override
            public void onSucceed(int type, Response<String> response) {
                try {

                    BaseResponse<List<String>> baseResponse = JSON.parseObject(response.get(),
                            new TypeReference<BaseResponse<List<String>>>() {
                            });
                    // When the envelope or its data list is null, this round checks nothing, and
                    // the next scheduled fetch tries again.
                    if (baseResponse != null && baseResponse.data != null) {
                        List<String> data = baseResponse.data;
                        if (AndroidUtil.searchPackageName(CheckPackageService.this, data)) {
                            // Posting message 1 moves the onDisable call onto the handler's thread
                            // instead of the request callback's thread.
                            mHandler.sendEmptyMessage(1);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; other exceptions escape the callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int type, Response<String> response) {

            }

            @Override
            public void onFinish(int type) {

            }
        });

        // Clearing any pending message 0 first leaves a single scheduled fetch even when
        // startCheck runs again. 1000 * 60 * 10 ms is ten minutes, counted from when the request
        // is issued rather than from its reply.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 1000 * 60 * 10);
    }

    /**
     * The pending check goes with the service, so a destroyed service fetches no more.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Lets a bound client in the same process obtain the service instance to call setListener.
     */
    public class CheckBinder extends Binder {

        public CheckPackageService getService() {
            return CheckPackageService.this;
        }
    }
}
