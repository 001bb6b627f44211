package com.dropbox.mfsdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dropbox.mfsdk.base.MFContext;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名: MD5 of the non-null fields sorted by name as "name=value&", then "key=" and the app key.
 */
public class Crypto {

    public static String MakeSignature2(Map map) {
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            base.append(entry.getKey()).append('=')
                    .append(value instanceof Map || value instanceof List ? JSON.toJSONString(value, SerializerFeature.MapSortField) : value)
                    .append('&');
        }
        base.append("key=").append(MFContext.appkey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(base.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs a map, or the fields of an object as its JSON gives them.
     */
    public static String MakeSignature(Object object) {
        return MakeSignature2(object instanceof Map ? (Map) object : JSON.parseObject(JSON.toJSONString(object)));
    }
}
