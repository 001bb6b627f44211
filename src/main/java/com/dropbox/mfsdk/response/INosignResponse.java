/*
 * Parses a response body straight into T and hands it to onSuccess(T), with none of the signature
 * check that IResponse.onSuccess(String) applies.
 */
package com.dropbox.mfsdk.response;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;

/**
 * 不验证签名的接口callback
 * @param <T>
 */
public class INosignResponse<T> extends IResponse<T> {

    public void onSuccess2(Object object) {
    }

    @Override
    public void onSuccess(T object) {
    }

    @Override
    public void onSuccess(String json) {
        // T is read from the concrete subclass's declared superclass, so callers must subclass
        // with a fixed type argument.
        T object = JSON.parseObject(json, ((ParameterizedType)getClass()
                .getGenericSuperclass()).getActualTypeArguments()[0]);
        onSuccess(object);
    }
}
