/*
 * Builds and queues every remote call the SDK makes. Each static method fills a parameter map from
 * its arguments and from the shared static state in MFContext, usually signs that map with Crypto,
 * wraps it in a Request from RequestManager and hands it to the CallServer singleton with an
 * integer request number. Results come back asynchronously, either through listener wrappers or
 * through inline callbacks that unpack a BaseResponse envelope onto simpler success and failure
 * listeners. Nothing is returned to the caller, so every outcome arrives only through the
 * listener. The analytics methods share a token cached in ECache, and XTJ_Init is the only method
 * here that stores it.
 */
package com.dropbox.mfsdk.base;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.entry.GameCacheData;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.enums.MFSort;
import com.dropbox.mfsdk.myinterface.OnBindMobileListener;
import com.dropbox.mfsdk.myinterface.OnSendMobileVerificationCodeListener;
import com.dropbox.mfsdk.net.CallServer;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.response.INosignResponse;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.response.MFOnResponseListener;
import com.dropbox.mfsdk.response.MFOnResponseListener2;
import com.dropbox.mfsdk.response.MFOnResponseListener3;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.SDKLogger;

import f1.ResponseCallback;
import f1.Request;
import f1.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import z0.HttpMethod;
import z0.RequestManager;

/**
 * 调用远程请求服务集合,方便管理
 */
public class ApiService {


    /**
     *  获取额外参数
     *
     *  @param listener
     */
     public static void getExtInfo(IResponse listener) {
         // This is a GET with no parameters and no signature, and the raw String result goes to
         // the IResponse through MFOnResponseListener.
         Request<String> request = RequestManager.createRequest(RemoteRequestUrl.extra(), HttpMethod.GET);
         // This uses request number 8. Numbers are not unique across this class: 9, 14, 15, 99 and
         // 113 are each passed to add by more than one method.
         CallServer.getInstance().add(8, request, new MFOnResponseListener<String>(listener));
    }


    public static void getLocalCountryData(INosignResponse listener) {
        // This follows the same unsigned GET pattern as getExtInfo, but takes an INosignResponse
        // and wraps it in MFOnResponseListener2.
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.localCountry(), HttpMethod.GET);
        CallServer.getInstance().add(MFOnResponseListener.LOCAL_COUNTRY, request, new MFOnResponseListener2<String>(listener));
    }

    /**
     * create order,on MF server
     *  @param uid
     * @param pId
     * @param mToken
     * @param ext
     * @param tag
     * @param listener
     */
     public static void createOrder(String uid, String pId, String mToken, String ext, String tag, IResponse listener) {
        // Order parameters combine the caller's purchase details with device and version info from
        // MFContext. Here dv_type comes from PAY_CHANNEL, whereas googleNotify, OneStoreNotify and
        // Log send a fixed "0".
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MFContext.appid);
        params.put("uuid",uid);
        params.put("extInfo",ext);
        params.put("product_id",pId);
        params.put("tag",tag);
        params.put("token",mToken);
        params.put("dv_type",MFContext.PAY_CHANNEL);
        params.put("dv_id",MFContext.androidId);
        params.put("v_sdk", MFContext.SDK_VERSION);
        params.put("v_app", MFContext.version);
        // The signature is computed over every field put so far and is added afterwards, so it
        // never covers itself. Any new field must be put before this call to be included in the
        // signature; the same order holds in every signed method below.
        String signature = Crypto.MakeSignature2(params);
        params.put("signature", signature);
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.createOrder(), HttpMethod.POST);
        request.setParams(params);
        CallServer.getInstance().add(MFOnResponseListener.CREATE_ORDER, request, new MFOnResponseListener<String>(listener));
    }

    //notice server party that i've got products!
     public static void googleNotify(String originalJson, String signatures,String mOrderNo,IResponse listener) {

        // This carries originalJson and signatures exactly as given, plus the order number under
        // "order_id". The app version goes under the key "s" and the user id from MFContext.UID
        // goes under "uuid".
        Map<String, Object> args = new HashMap<>();
        args.put("originalJson", originalJson);
        args.put("signatures", signatures);

        args.put("order_id", mOrderNo);
        args.put("s", MFContext.version);
        args.put("app_id", MFContext.appid);
        args.put("dv_id", MFContext.androidId);
        args.put("uuid",MFContext.UID);
        args.put("dv_type","0");
        String sign = Crypto.MakeSignature2(args);
        args.put("signature", sign);
         Request<String> request = RequestManager.createRequest(RemoteRequestUrl.googleNotify(), HttpMethod.POST);
         request.setParams(args);
         // The result is delivered through MFOnResponseListener3 under request number 9, which
         // CsMsg also uses.
         CallServer.getInstance().add(MFOnResponseListener.GPGPNotify, request, new MFOnResponseListener3<String>(listener));

    }

    //mf pay log
     public static void Log(String originalJson,String orderId,String amount,String orderNo,long tradeTime,int errno,String error,IResponse listener){
        // Converts a millisecond timestamp to "yyyy-MM-dd HH:mm:ss" in the device's default time
        // zone before delegating. For example, tradeTime 0 on a device set to UTC becomes
        // "1970-01-01 00:00:00".
        Log(originalJson,orderId,amount,orderNo,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(tradeTime)),errno,error,listener);
    }

     public static void Log(String originalJson,String orderId,String amount,String orderNo,String tradeTime,int errno,String error,IResponse listener){
        // No signature field is added to this map, and errno is sent as an Integer. The caller's
        // orderId goes under "orderId" and orderNo under "order_id"; the two keys differ only in
        // form, so they must not be confused.
        Map<String, Object> args = new HashMap<>();
        args.put("originalJson", originalJson);
        args.put("orderId",orderId);
        args.put("order_id", orderNo);
        args.put("amount",amount);
        args.put("error",error);
        args.put("errno",errno);
        args.put("trade_time",tradeTime);
        args.put("app_id",MFContext.appid);
        args.put("dv_type","0");
        args.put("username",MFContext.username);
        args.put("uuid",MFContext.UID);
        args.put("v_sdk",MFContext.SDK_VERSION);
        args.put("v_app", MFContext.version);
        args.put("dv_id",MFContext.androidId);
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.Log(), HttpMethod.POST);
        request.setParams(args);
        CallServer.getInstance().add(MFOnResponseListener.MFLog, request, new MFOnResponseListener3<String>(listener));
    }

    //mf OneStore  Notice
     public static void OneStoreNotify(String originalJson, String signatures,String mOrderNo,IResponse listener) {

        // Builds the same fields and signature as googleNotify. Only the endpoint, request number
        // 91 and the MFOnResponseListener2 wrapper differ.
        Map<String, Object> args = new HashMap<>();
        args.put("originalJson", originalJson);
        args.put("signatures", signatures);
        args.put("order_id", mOrderNo);
        args.put("s", MFContext.version);
        args.put("app_id", MFContext.appid);
        args.put("dv_id", MFContext.androidId);
        args.put("uuid",MFContext.UID);
        args.put("dv_type","0");
        String sign = Crypto.MakeSignature2(args);
        args.put("signature", sign);
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.OneStoreNotify(), HttpMethod.POST);
        request.setParams(args);
        CallServer.getInstance().add(MFOnResponseListener.OneStoreNotify, request, new MFOnResponseListener2<String>(listener));

    }



    /**
     * save current game data,on MF server
     * @param deviceId
     * @param cacheId
     * @param data
     * @param listener
     */
     public static void pushGameData(String deviceId, String cacheId, String data, INosignResponse<BaseResponse> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MFContext.appid);
        // A null or empty deviceId falls back to MFContext.androidId, so passing "" sends the
        // current device's id. pullGameData applies the same rule.
        if(deviceId == null || deviceId.isEmpty())
            deviceId = MFContext.androidId;
        params.put("device_id",deviceId);
        params.put("cache_id",cacheId);
        params.put("data",data);
        String signature = Crypto.MakeSignature2(params);
        params.put("signature",signature);
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.setGameData(),HttpMethod.POST);
        request.setParams(params);
        CallServer.getInstance().add(MFOnResponseListener.PUSH_GAME_DATA, request, new MFOnResponseListener<BaseResponse>(listener));
    }


    /**
     * wget cached game data on MF server again
     * @param deviceId
     * @param query
     * @param page
     * @param sort
     * @param listener
     */
     public static void pullGameData(String deviceId,String query,int page,MFSort sort,INosignResponse<GameCacheData> listener){

        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MFContext.appid);
        if(deviceId == null || deviceId.isEmpty())
            deviceId = MFContext.androidId;
        params.put("device_id",deviceId);
        params.put("query",query);
        params.put("page",page);
        // Page size is fixed at 20, and page is sent exactly as the caller gives it.
        params.put("size",20);
        // sort must be non-null, because toString() is called on it before the request is built.
        params.put("sort",sort.toString());//ASC DESC
        String signature = Crypto.MakeSignature2(params);
        params.put("signature",signature);
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.getGameData(),HttpMethod.POST);
        request.setParams(params);
        // Uses an inline callback instead of a wrapper so the BaseResponse envelope can be
        // unpacked and only its data handed to the INosignResponse.
        CallServer.getInstance().add(MFOnResponseListener.PULL_GAME_DATA, request, new ResponseCallback<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                BaseResponse<GameCacheData> baseResponse = null;
                // An unparsable or empty body fails with -99, as for the other requests.
                try {
                    baseResponse = JSON.parseObject(response.get(), new TypeReference<BaseResponse<GameCacheData>>(){});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (baseResponse == null) {
                    listener.onFailed(-99, "unparsable response");
                    return;
                }
                // Success requires status to equal "success" exactly, with matching case; any
                // other or missing status reports the server's messageCode and message. For
                // example, {"status":"fail","messageCode":5,"message":"x"} yields onFailed(5,
                // "x").
                if (baseResponse.status != null && baseResponse.status.equals("success")) {
                    listener.onSuccess(baseResponse.data);
                } else {
                    listener.onFailed(baseResponse.messageCode,baseResponse.message);
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Transport failures are reported with the fixed code 201, kept apart from the
                // server's messageCodes.
                listener.onFailed(201,"network exception!");
            }

            @Override
            public void onFinish(int what) {

            }
        });


    }

    /**
     *  发送验证码
     * @param context
     * @param phone
     * @param listener
     */
     public static void sendVerificationCode(Context context,String dialCode, String phone, OnSendMobileVerificationCodeListener listener){
        // The request includes whatever login token is cached under MFContext.K_Token at call
        // time.
        String mToken = ECache.get(context).getAsString(MFContext.K_Token);
        Map<String, Object> args = new HashMap<>();
        // A null dial code is sent as an empty string here, while the MFOnResponseListener
        // overload below sends it unchanged.
        args.put("dialcode", dialCode == null ? "" : dialCode);
        args.put("phone", phone);
        args.put("username", MFContext.username);
        args.put("token", mToken);
        String sign = Crypto.MakeSignature2(args);
        args.put("signature", sign);
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.sendCode(), HttpMethod.POST);
        request.setParams(args);
        CallServer.getInstance().add(MFOnResponseListener.VERIFICATION_CODE, request, new MFOnResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                BaseResponse<String> baseResponse = null;
                SDKLogger.e("response: ",response.get());
                // If parsing throws, the listener gets "ParseError" only; an empty body, which
                // parses to null, gets "Error:Result null", as in bindMobile.
                try {
                    baseResponse = JSON.parseObject(response.get(), new TypeReference<BaseResponse<String>>(){});
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailed("ParseError");
                    return;
                }
                if (baseResponse != null) {
                    // messageCode 10000 marks success. The server's message text goes to
                    // onSuccess, and with any other code it goes to onFailed.
                    if (baseResponse.messageCode == 10000) {
                        listener.onSuccess(baseResponse.message);
                    } else {
                        listener.onFailed( baseResponse.message);
                    }
                } else {
                    listener.onFailed("Error:Result null");
                }
            }

            @Override
            public void onFailed(int what,Response<String> response) {
                // On transport failure the response body is passed as the error text when present;
                // otherwise the text is the fixed "Network error!".
                if (response.get()!=null){
                    listener.onFailed(response.get());
                }else {
                    listener.onFailed("Network error!");
                }

            }


        });
    }

    /**
     *  发送验证码
     * @param context
     * @param phone
     * @param listener
     */
     public static void sendVerificationCode(Context context,String dialCode, String phone, MFOnResponseListener listener){
        // Sends the same request as the overload above, but the caller's MFOnResponseListener
        // receives the response directly and a null dial code is not replaced.
        String mToken = ECache.get(context).getAsString(MFContext.K_Token);
        Map<String, Object> args = new HashMap<>();
        args.put("dialcode", dialCode);
        args.put("phone", phone);
        args.put("username", MFContext.username);
        args.put("token", mToken);
        String sign = Crypto.MakeSignature2(args);
        args.put("signature", sign);
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.sendCode(), HttpMethod.POST);
        request.setParams(args);
        CallServer.getInstance().add(MFOnResponseListener.VERIFICATION_CODE, request, listener);
    }


    /**
     * 绑定手机号
     * @param context
     * @param code
     * @param listener
     */
     public static void bindMobile(Context context,String code, OnBindMobileListener listener){
        // Sends only the verification code and the cached login token, and both are covered by the
        // signature.
        String mToken = ECache.get(context).getAsString(MFContext.K_Token);
        Map<String, Object> args = new HashMap<>();
        args.put("code", code);
        args.put("token", mToken);
        String sign = Crypto.MakeSignature2(args);
        args.put("signature", sign);
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.associatePhone(), HttpMethod.POST);
        request.setParams(args);
        CallServer.getInstance().add(MFOnResponseListener.ASSOCIATE_PHONE, request, new MFOnResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                BaseResponse<String> baseResponse = null;
                SDKLogger.e("response: ",response.get());
                try {
                    baseResponse = JSON.parseObject(response.get(), new TypeReference<BaseResponse<String>>(){});
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailed("ParseError");
                    return;
                }
                if (baseResponse == null) {
                    listener.onFailed( "Error:Result null");
                    return;
                }
                // As in sendVerificationCode, 10000 is the only success code, and the server's
                // message is passed on either way.
                if (baseResponse.messageCode == 10000) {
                    listener.onSuccess(baseResponse.message);
                } else {
                    listener.onFailed( baseResponse.message);
                }
            }

            @Override
            public void onFailed(int what,Response<String> response) {
                if (response.get()!=null){
                    listener.onFailed(response.get());
                }else {
                    listener.onFailed("Network error!");
                }

            }


        });
    }

    /**
     * 绑定手机号
     * @param context
     * @param code
     * @param listener
     */
     public static void bindMobile(Context context,String code, MFOnResponseListener listener){
        // This overload hands the caller's listener straight to CallServer, with the same
        // parameters and request number 15.
        String mToken = ECache.get(context).getAsString(MFContext.K_Token);
        Map<String, Object> args = new HashMap<>();
        args.put("code", code);
        args.put("token", mToken);
        String sign = Crypto.MakeSignature2(args);
        args.put("signature", sign);
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.associatePhone(), HttpMethod.POST);
        request.setParams(args);
        CallServer.getInstance().add(MFOnResponseListener.ASSOCIATE_PHONE, request, listener);
    }

    /**
     * MF平台切号
     * @param platform
     * @param account
     * @param password
     * @param email
     * @param nickname
     * @param listener
     */
     public static void mfSwitch(String platform, String account, String password,String email, String nickname, IResponse<User> listener) {
        // Here dv_type is put as the integer 0, unlike the string "0" used by the payment calls;
        // mfBind and switchWithAccount do the same.
        Map<String, Object> params = new HashMap<>();
        params.put("platform",platform);
        params.put("app_id", MFContext.appid);
        params.put("dv_id", MFContext.androidId);
        params.put("dv_type",0);
        params.put("account",account);
        params.put("password",password);
        params.put("email",email);
        params.put("nickname",nickname);
        params.put("signature",Crypto.MakeSignature2(params));
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.mfSwitch(), HttpMethod.POST);
        request.setParams(params);
        CallServer.getInstance().add(MFOnResponseListener.SWITCH_ACCT, request, new MFOnResponseListener<User>(listener));
    }

    //mf sdk绑定玩家账号
     public static void mfBind(String platform,String account,String password,String email, String nickname, IResponse<User> listener){
        // Builds exactly the same parameters as mfSwitch; only the endpoint and request number 4
        // differ.
        Map<String, Object> params = new HashMap<>();
        params.put("platform",platform);
        params.put("app_id", MFContext.appid);
        params.put("dv_id", MFContext.androidId);
        params.put("dv_type",0);
        params.put("account",account);
        params.put("password",password);
        params.put("email",email);
        params.put("nickname",nickname);
        params.put("signature",Crypto.MakeSignature2(params));
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.mfBind(), HttpMethod.POST);
        request.setParams(params);
        CallServer.getInstance().add(MFOnResponseListener.BIND_ACCT, request, new MFOnResponseListener<User>(listener));
    }

    /**
     * forgot password on mf server party
     * @param email
     * @param listener
     */
     public static void forgotPassword(String email, IResponse listener) {
        Map<String, Object> params = new HashMap<>();
        // Only the email is sent and signed, with no app or device fields.
        params.put("email", email);
        params.put("signature",Crypto.MakeSignature2(params));
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.ForgotPassword(), HttpMethod.POST);
        request.setParams(params);
        CallServer.getInstance().add(3, request, new MFOnResponseListener<String>(listener));
    }


     public static void switchWithAccount(String platform,String username,String password,IResponse<User> listener){
        Map<String, Object> params = new HashMap<>();
        params.put("platform",platform);
        params.put("app_id", MFContext.appid);
        params.put("dv_id", MFContext.androidId);
        params.put("dv_type",0);
        // The username argument is sent under the key "account", matching mfSwitch, but to the
        // localAccount endpoint.
        params.put("account",username);
        params.put("password",password);
        params.put("signature",Crypto.MakeSignature2(params));
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.localAccount(), HttpMethod.POST);
        request.setParams(params);
        CallServer.getInstance().add(MFOnResponseListener.Login, request, new MFOnResponseListener<User>(listener));
    }

    //fcm token
     public static void fcmToken(String fcmToken,IResponse<String> listener){
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", MFContext.appid);
        map.put("username",MFContext.username);
        map.put("fcm_token",fcmToken);
        // This is the only method here that signs with Crypto.MakeSignature instead of
        // MakeSignature2.
        map.put("signature",Crypto.MakeSignature(map));
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.fcmToken(), HttpMethod.POST);
        request.setParams(map);
        CallServer.getInstance().add(MFOnResponseListener.FCM_TOKEN, request, new MFOnResponseListener<String>(listener));
    }

    //forbidden package name list
     public static void forBiddenPackageNameList(ResponseCallback listener){
        // The app id is appended as a query string. The caller's raw ResponseCallback gets the
        // result directly under request number 99, which getAgreement shares.
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.plugin() + "?app_id=" + MFContext.appid, HttpMethod.GET);
        CallServer.getInstance().add(MFOnResponseListener.PLUGIN, request, listener);
    }


     public static void getAgreement(String language, IResponse listener){
        // The language becomes a path segment followed by app and version query fields. For
        // example, "en" gives agreement() +
        // "/en?app_id=<appid>&v_sdk=<SDK_VERSION>&v_app=<version>". No HTTP method is passed to
        // RequestManager here.
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.agreement() + "/" + language + "?app_id=" + MFContext.appid +
                "&v_sdk=" +
                MFContext.SDK_VERSION +
                "&v_app=" +
                MFContext.version);
        CallServer.getInstance().add(99, request, new MFOnResponseListener2<>(listener));
    }

     public static void CsMsg(INosignResponse listener){
        // Username and device id travel in the query string rather than as request params, and no
        // signature is added.
        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.CsMsgNew() + "?app_id=" + MFContext.appid
        +"&username="+MFContext.username
                +"&dv_id="+MFContext.androidId,
                HttpMethod.GET);
        CallServer.getInstance().add(9, request, new MFOnResponseListener3<>(listener));
    }

    /** 新埋点统计
     * Init XTJ
     * @param context
     */
    public static void XTJ_Init(Context context) {
        // All analytics methods in this class return early when MFContext.IS_STAT is false.
        if (!MFContext.IS_STAT) {
            return;
        }
        final String token = ECache.get(context).getAsString(MFContext.K_XTJ_Token);
        // Once a token is cached this method does nothing, so the init request is repeated on each
        // call only until one succeeds.
        if (token != null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MFContext.appid);
        params.put("device_type", "0");
        // The device id is read fresh through AndroidUtil rather than taken from
        // MFContext.androidId.
        params.put("device_id", AndroidUtil.getAndroidId(context));
        // The first true flag wins in this order: IsChessClass, IsUsEu, IsDebug, IsKoLocal, then
        // the default "2". For example, with IsUsEu and IsDebug both true the platform is "6".
        if (RemoteRequestUrl.IsChessClass) {
            params.put("platform", "3");
        } else if (RemoteRequestUrl.IsUsEu) {
            params.put("platform", "6");
        }else if (RemoteRequestUrl.IsDebug) {
            params.put("platform", "-1");
        } else if (RemoteRequestUrl.IsKoLocal) {
            params.put("platform", "5");
        } else {
            params.put("platform", "2");
        }


        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.XTJ_Init(), HttpMethod.POST);
        request.setParams(params);
        CallServer.getInstance().add(MFOnResponseListener.XTJ_INIT, request, new MFOnResponseListener3<String>(new IResponse<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    SDKLogger.e("event", result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    int code = jsonObject.getIntValue("messageCode");
                    // The token is cached from data.token only when messageCode is 1200. Any parse
                    // or lookup exception is swallowed, which leaves no token, so the next
                    // XTJ_Init call sends the request again.
                    if (code == 1200) {
                        String value = jsonObject.getJSONObject("data").getString("token");
                        ECache.get(context).put(MFContext.K_XTJ_Token, value);
                    }
                }catch (Exception e){}

            }
        }));
    }


    /** 新埋点统计
     * begin to use more api on xtj party
     * @param context
     * @param type
     */
    public static void XTJ_Event(Context context,String type) {
        if (!MFContext.IS_STAT) {
            return;
        }
        // The event payload is serialised to a JSON string and sent as the single "data" field.
        // Here both username and uuid carry MFContext.UID, and type goes under "serv_new".
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("username", MFContext.UID);
        eventData.put("server_id", MFContext.SID);
        eventData.put("server_name", MFContext.SNAME);
        eventData.put("serv_new", type);
        eventData.put("uuid", MFContext.UID);
        // Reads the token XTJ_Init cached under the same key. If none has been stored yet, the
        // event is still sent with whatever the cache returns.
        final String token = ECache.get(context).getAsString(MFContext.K_XTJ_Token);
        Map<String, Object> params = new HashMap<>();
        params.put("event", "entered");
        params.put("data", JSON.toJSONString(eventData));
        params.put("token", token);

        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.XTJ_Event(), HttpMethod.POST);
        request.setParams(params);
        CallServer.getInstance().add(MFOnResponseListener.XTJ_EVENT, request, new MFOnResponseListener3<String>(new IResponse<String>() {
            @Override
            public void onSuccess(String result) {
                SDKLogger.e("Analytics", "Sync Enter Event Success:" + result);

            }
        }));
    }


    /** 新埋点统计
     * begin to use more api on xtj party
     * @param context
     * @param ad_source
     * @param ad_type
     */
    public static void adStartEvent(Context context,String ad_source,String ad_type) {
        if (!MFContext.IS_STAT) {
            return;
        }
        // Unlike XTJ_Event, username here is MFContext.username while uuid is MFContext.UID, and
        // ad_source and ad_type are passed through unchanged.
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("username", MFContext.username);
        eventData.put("server_id", MFContext.SID);
        eventData.put("server_name", MFContext.SNAME);
        eventData.put("uuid", MFContext.UID);
        eventData.put("ad_source", ad_source);
        eventData.put("ad_type", ad_type);
        final String token = ECache.get(context).getAsString(MFContext.K_XTJ_Token);

        Map<String, Object> params = new HashMap<>();
        params.put("event", "ad_start");
        params.put("data", JSON.toJSONString(eventData));
        params.put("token", token);

        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.XTJ_Event(), HttpMethod.POST);
        request.setParams(params);
        // Shares the XTJ_Event endpoint and request number 113; only the event name marks it as an
        // ad start.
        CallServer.getInstance().add(MFOnResponseListener.XTJ_EVENT, request, new MFOnResponseListener3<String>(new IResponse<String>() {
            @Override
            public void onSuccess(String result) {
                SDKLogger.e("Analytics", "Sync Ad Start Event Success:" + result);

            }
        }));
    }

    /** 新埋点统计
     * begin to use more api on xtj party
     * @param context
     * @param ad_source
     * @param ad_type
     */
    public static void adCompleteEvent(Context context,String ad_source,String ad_type) {
        if (!MFContext.IS_STAT) {
            return;
        }
        // Builds the same payload as adStartEvent; only the event name "ad_complete" differs.
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("username", MFContext.username);
        eventData.put("server_id", MFContext.SID);
        eventData.put("server_name", MFContext.SNAME);
        eventData.put("uuid", MFContext.UID);
        eventData.put("ad_source", ad_source);
        eventData.put("ad_type", ad_type);
        final String token = ECache.get(context).getAsString(MFContext.K_XTJ_Token);

        Map<String, Object> params = new HashMap<>();
        params.put("event", "ad_complete");
        params.put("data", JSON.toJSONString(eventData));
        params.put("token", token);

        Request<String> request = RequestManager.createRequest(RemoteRequestUrl.XTJ_Event(), HttpMethod.POST);
        request.setParams(params);
        CallServer.getInstance().add(MFOnResponseListener.XTJ_EVENT, request, new MFOnResponseListener3<String>(new IResponse<String>() {
            @Override
            public void onSuccess(String result) {
                SDKLogger.e("Analytics", "Sync Ad Complete Event Success:" + result);

            }
        }));
    }

}
