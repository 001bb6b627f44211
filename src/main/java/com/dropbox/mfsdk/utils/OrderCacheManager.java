/*
 * Keeps OrderCache objects as JSON strings in a private SharedPreferences file, one entry per key,
 * and parses them back on read; an unknown key reads as null.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.entry.OrderCache;

/**
 * 订单缓存: orders kept on the device by key (the payment channel plus the product id), as JSON.
 */
public class OrderCacheManager {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mf_order_cache", Context.MODE_PRIVATE);
    }

    public static OrderCache readOrderInfo(Context context, String key) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : JSON.parseObject(json, OrderCache.class);
    }

    public static void writeOrderInfo(Context context, String key, OrderCache orderCache) {
        // apply() writes to disk in the background, but a read in this process sees the change at
        // once.
        prefs(context).edit().putString(key, JSON.toJSONString(orderCache)).apply();
    }

    public static void removeOrderInfo(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
