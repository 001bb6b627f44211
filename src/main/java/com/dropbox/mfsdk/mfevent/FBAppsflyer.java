/*
 * Sends the SDK's attribution events through AttributionTracker. Every event goes through track,
 * which adds the current MFContext.UID, so the uid should be set before an event is sent.
 */
package com.dropbox.mfsdk.mfevent;

import android.content.Context;

import com.dropbox.mfsdk.base.MFContext;

import java.util.HashMap;
import java.util.Map;

import attribution.AttributionTracker;

/**
 * 归因事件: register, login and pay, each handed to the attribution service with the current uid.
 */
public class FBAppsflyer {
    private static FBAppsflyer instance;

    public static synchronized FBAppsflyer getInstance() {
        if (instance == null) {
            instance = new FBAppsflyer();
        }
        return instance;
    }

    public void registerEvent(Context context) {
        track(context, "complete_registration", new HashMap<>());
    }

    public void loginEvent(Context context) {
        track(context, "login", new HashMap<>());
    }

    /**
     * The price goes out as revenue, next to the order id.
     */
    public void payEvent(Context context, String orderId, double price) {
        Map<String, Object> values = new HashMap<>();
        values.put("order_id", orderId);
        values.put("revenue", price);
        track(context, "purchase", values);
    }

    private void track(Context context, String event, Map<String, Object> values) {
        // This writes into the caller's map; each public method passes a new map, so nothing is
        // shared between events.
        values.put("uid", MFContext.UID);
        AttributionTracker.trackEvent(context, event, values);
    }
}
