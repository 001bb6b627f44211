package com.dropbox.mfsdk.response;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.SDKLogger;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

/**
 * 接口回调
 * @param <T>
 */
public abstract class IResponse<T> {


    /**
     * T comes from the direct subclass's generic superclass, so instances must be subclasses that
     * name a concrete type argument, or the cast fails. The payload is parsed into T before the
     * signature is checked.
     */
    public void onSuccess(String json) {
        T object = JSON.parseObject(json, ((ParameterizedType)getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0]);

        Map signMap = (Map) JSON.parse(json);

        if(verifySignature(signMap)){
            onSuccess(object);
        }else {

            onFailed(-11,"signature error");

            Log.e("IResponse onFailed", "signature error");
        }
    }

    /**
     * 接口请求成功并通过签名验证后的数据
     *
     * @param object
     */
    public abstract void onSuccess(T object);



    /**
     * The signature entry is removed before the remaining fields are signed and compared. A
     * missing or different signature, or any exception, gives false.
     */
    private boolean verifySignature(Map signMap) {

        try {
            String signature = (String)signMap.get("signature");
            signMap.remove("signature");
            String str = Crypto.MakeSignature2(signMap);

            if (signature != null && signature.equals(str)) {
                return true;
            }
            return false;
        } catch (Exception ea) {
            SDKLogger.e("IResponse", ea.getMessage());
            return false;
        }
    }

    /**
     * 接口反馈错误的相关信息
     *
     * @param code    服务器反馈码
     * @param msg 错误信息提示
     */
    public void onFailed(int code, String msg) {
    }

    /**
     * 请求的api返回失败状态
     *
     * @param what
     * @param code
     * @param msg
     * @param err
     */
    public void onFailure(int what,int code, String msg, String err) {
        SDKLogger.e("onFailure:",what+"--------"+err);
        // Only an AutoLogin request with code 20200 reaches onVpnDisable, with msg parsed as T.
        // Every other failure reports err through onFailed.
        if (what == MFOnResponseListener.AutoLogin && code == 20200) {
            // VPN不允许
            T t = JSON.parseObject(msg,
                    ((ParameterizedType) getClass().getGenericSuperclass())
                            .getActualTypeArguments()[0]);
            onVpnDisable(code, t, err);
        } else {
            onFailed(code, err);
        }
    }

    /**
     * VPN不可用时回调
     *
     * @param object
     */
    public void onVpnDisable(int code, T object, String msg) {
    }

}
