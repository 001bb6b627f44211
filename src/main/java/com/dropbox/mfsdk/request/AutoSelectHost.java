/*
 * Picks the SDK's base host and runs the startup entry call. AutoSelect posts a signed entry
 * request to each candidate host through one request queue. The first "success" answer fixes the
 * global host in RemoteRequestUrl and is unpacked into cached config, UpdateInfo settings and the
 * login result sent to MF.mfContext.imfListener. A failure restarts the whole round until a shared
 * failure counter passes five, after which the listener gets a network error. The static counter
 * and the set flag span rounds, so callers pass init=true to start fresh and retries pass false to
 * keep counting.
 */
package com.dropbox.mfsdk.request;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.DeviceUsers;
import com.dropbox.mfsdk.entry.Init;
import com.dropbox.mfsdk.entry.MFConfig;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.google.GameDataManager;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.SDKLogger;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;

import f1.RequestQueue;
import f1.Request;
import f1.ResponseCallback;
import f1.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z0.RequestManager;
import z0.HttpMethod;

public class AutoSelectHost {
    /**
     * Candidate hosts. Each host's index becomes the request's "what" value, so onSucceed maps a
     * response back to its host by position.
     */
    private static List<String> mHosts = new ArrayList<String>() {
        {
            add("https://sdk.service.example");
        }
    };

    /**
     * Failures counted across every round since the last AutoSelect(context, true), and checked
     * against 5 in onFailed.
     */
    private static int FailCount = 0;
    /**
     * Becomes true once a round gets a "success" status. Later successes are then ignored, and
     * later failures go straight to the listener.
     */
    private static boolean set = false;

    public static void AutoSelect(final Context context, boolean init) {
        //reset
        if (init) {
            // Only a fresh call resets these. Retry calls leave them as they are, so the failure
            // limit covers the whole retry chain.
            FailCount = 0;
            set = false;
        }

        // 非默认环境只请求当前Host
        if (RemoteRequestUrl.IsDebug || RemoteRequestUrl.IsChessClass || RemoteRequestUrl.IsTwCheck || RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu) {
            // The host read here is whatever setHostType or an earlier entry left in
            // RemoteRequestUrl, so the host type must be set before this runs.
            mHosts.clear();
            mHosts.add(RemoteRequestUrl.getHOST());
        }


        // One queue slot per host, so every candidate is requested in the same round.
        RequestQueue requestQueue = RequestManager.createQueue(mHosts.size());
        for (int i = 0; i < mHosts.size(); i++) {
            String host = mHosts.get(i);
            SDKLogger.e("-", host);
            // With no cached token the "token" key is left out rather than sent empty.
            String token = ECache.get(context).getAsString(MFContext.K_Token);

            Map<String, Object> params = new HashMap<>();
            params.put("app_id", MFContext.appid);
            params.put("dv_type", "0");
            params.put("v_app", AppUtils.getAppVersionName(context));
            params.put("v_sdk", MFContext.SDK_VERSION);
            params.put("dv_id", MFContext.androidId);
            if (token != null) {
                params.put("token", token);
            }

            // The signature is computed over the params gathered so far and only then added, so it
            // never covers itself; a param added after this line would fall outside it.
            params.put("signature", Crypto.MakeSignature2(params));

            Request<String> request = RequestManager.createRequest(host + "/rest/v3/entry", HttpMethod.POST);
            request.setParams(params);
            // The loop index is passed as the request's what value, and onSucceed uses it to look
            // up the host.
            requestQueue.add(i, request, new ResponseCallback<String>() {
                @Override
                public void onFailed(int what, Response<String> response) {
                    // Example with one host: failures 1 to 5 each start a new round, and the sixth
                    // reaches the listener with code 201, so at most six attempts are made. With
                    // several hosts, every host's failure counts toward the same limit.
                    FailCount += 1;
                    if (FailCount <= 5 && !set) {
                        // The next round makes its own queue; this one is released.
                        requestQueue.stop();
                        // init=false keeps FailCount and set, so the retry continues the count
                        // instead of restarting it.
                        AutoSelect(context, false);
                        return;
                    }
                    MF.mfContext.imfListener.onFailed(1, 201, "network exception!");
                }

                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    // Only answers that arrive before any round has succeeded are processed; once
                    // set is true this callback does nothing.
                    if (!set) {
                        try {
                            // 设置全局Host
                            RemoteRequestUrl.setHOST(mHosts.get(what));

                            // The host is recorded before the status is checked, so even a
                            // non-success answer leaves it as the global host.
                            String result = response.get();
                            SDKLogger.e("AutoSelectResponse", result);
                            BaseResponse<Init> msgRsp = JSON.parseObject(result, new TypeReference<BaseResponse<Init>>() {
                            });
                            // Any other status, including null, goes to onFailed with the server's
                            // message code and message.
                            if (msgRsp.status != null && msgRsp.status.equals("success")) {

                                // set is raised before unpacking, so even if unpacking throws and
                                // the catch reports code 1002, answers from the other hosts are
                                // not processed.
                                set = true;
                                // 各种缓存
                                MFConfig config = msgRsp.data.config;

                                ECache.get(context).put(MFContext.MF_CONFIG, config);
                                RemoteRequestUrl.FB_Page = config.getFacebook_page();
                                RemoteRequestUrl.Customer = config.getCustomer();
                                RemoteRequestUrl.User_Center = config.getUser_center();

                                // gameHubUrl keeps its previous value when the config gives none
                                // or an empty string.
                                if (config.getGamehub_url() != null && !config.getGamehub_url().isEmpty()) {
                                    RemoteRequestUrl.gameHubUrl = config.getGamehub_url();
                                }
                                // update
                                UpdateInfo.mContent = msgRsp.data.notice.content;
                                UpdateInfo.mHref = msgRsp.data.notice.href;
                                UpdateInfo.mForce = msgRsp.data.notice.force;

                                // Missing switches default to "0" (theme to ""), so readers of
                                // UpdateInfo see non-null strings.
                                UpdateInfo.cs_ctrl = config.getCs_ctrl() == null ? "0" : config.getCs_ctrl();
                                UpdateInfo.assess_ctrl = config.getAssess_ctrl() == null ? "0" : config.getAssess_ctrl();
                                UpdateInfo.theme = config.getTheme() == null ? "" : config.getTheme();
                                UpdateInfo.with_messenger = config.getWith_messenger() != null ? config.getWith_messenger() : "0";

                                // dr 限制
                                if (config.getDr_limit() != null && !config.getDr_limit().isEmpty()) {
                                    try {
                                        // Example: "10,50,20" parses to [10.0, 50.0, 20.0] and is
                                        // sorted descending to [50.0, 20.0, 10.0] before it
                                        // replaces LTV_THRESHOLD. A value without a comma, such as
                                        // "30", becomes [30.0]. If any entry fails to parse, the
                                        // previous thresholds stay.
                                        if (config.getDr_limit().contains(",")) {
                                            String[] s = config.getDr_limit().split(",");
                                            // Parsed aside, so a bad entry keeps the previous limits.
                                            Double[] limits = new Double[s.length];
                                            for (int j = 0; j < s.length; j++) {
                                                limits[j] = Double.parseDouble(s[j]);
                                            }
                                            Arrays.sort(limits, Collections.reverseOrder());
                                            UpdateInfo.LTV_THRESHOLD = limits;
                                        } else {
                                            UpdateInfo.LTV_THRESHOLD = new Double[]{Double.parseDouble(config.getDr_limit())};
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (config.getPurchase_push_rate() != null && !config.getPurchase_push_rate().isEmpty()) {
                                    // The value is itself a JSON object string. getIntValue gives
                                    // 0 for a missing key, so a channel that is not listed gets
                                    // rate 0.
                                    JSONObject jsonObject = JSON.parseObject(config.getPurchase_push_rate());
                                    UpdateInfo.afRate = jsonObject.getIntValue("appsflyer");
                                    UpdateInfo.fbRate = jsonObject.getIntValue("facebook");
                                    UpdateInfo.firebaseRate = jsonObject.getIntValue("firebase");
                                }

                                SDKLogger.d("U:", UpdateInfo.string());
                                // init state
                                if (config.getLogin_portal().contains("playgame")) {
                                    PlayGamesSdk.initialize(context.getApplicationContext());
                                    getPlayGameDisplayName(context);
                                }

                                if (msgRsp.data.device_users != null && !msgRsp.data.device_users.isEmpty()) {
                                    ECache.get(context).put(MFContext.MF_ACCOUNT, new DeviceUsers(msgRsp.data.device_users));
                                }

                                // Without a user object the listener gets onQuit with code 7.
                                // Concatenating with "" turns a null message into the text "null".
                                if (msgRsp.data.user != null) {
                                    // cache login user token
                                    ECache.get(context).put(MFContext.K_Token, msgRsp.data.user.getToken());

                                    // 强更新
                                    if (UpdateInfo.mContent != null && !UpdateInfo.mContent.isEmpty()) {
                                        // Any non-empty notice content takes the forced-update
                                        // path: the queue stops, MF.ForceUpdate gets the user
                                        // JSON, and the return skips onSuccess and the login
                                        // events.
                                        requestQueue.stop();
                                        MF.ForceUpdate(context, JSON.toJSONString(msgRsp.data.user));
                                        return;
                                    }
                                    // 设置签名
                                    msgRsp.data.user.setSignature(Crypto.MakeSignature(msgRsp.data.user));
                                    // The user is signed before serialisation, so the JSON passed
                                    // to onSuccess carries the signature.
                                    MF.mfContext.imfListener.onSuccess(1, JSON.toJSONString(msgRsp.data.user));
                                    // registerEvent fires only for users flagged new (getNew() ==
                                    // 1), while loginEvent fires for every user that reaches
                                    // onSuccess.
                                    if (msgRsp.data.user.getNew() == 1) {
                                        FBAppsflyer.getInstance().registerEvent(context);
                                    }
                                    FBAppsflyer.getInstance().loginEvent(context);
                                } else {
                                    // User鉴权失败
                                    MF.mfContext.imfListener.onQuit(7, msgRsp.message + "");
                                }

                            } else {
                                MF.mfContext.imfListener.onFailed(1, msgRsp.messageCode, msgRsp.message + "");
                            }

                            // The queue is stopped after any parsed response, successful or not,
                            // and after an exception below.
                            requestQueue.stop();
                        } catch (Exception e) {
                            // Any exception while parsing or unpacking, including a failed
                            // Activity cast in getPlayGameDisplayName, ends here as code 1002, and
                            // set may already be true by then.
                            SDKLogger.e("AutoSelectException", e.getMessage());
                            MF.mfContext.imfListener.onFailed(1, 1002, "fail config!");
                            requestQueue.stop();
                        }

                    }

                }

                @Override
                public void onFinish(int what) {

                }
            });
        }
    }

    /*
     * 获取Google登录方式的GameName
     * */
    private static void getPlayGameDisplayName(Context context) {
        // The cast requires the context given to AutoSelect to be an Activity. The name arrives
        // asynchronously and is stored only on success, so MFContext.playGameDisplayName may still
        // be unset right after AutoSelect returns.
        GameDataManager.getInstance().getCurrentPlayer((Activity) context, new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                MFContext.playGameDisplayName = player.getDisplayName();
            }
        });
    }
}
