/*
 * Carries one purchase from creation onward. MF.pay receives it from createOrder, stores it with
 * OrderCacheManager under "Google" plus the product id, and passes its order id and price to
 * GPBridgeActivity. toString returns its fastjson JSON text.
 */
package com.dropbox.mfsdk.entry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 缓存的订单: the order the server created (order_id, product_id, uuid, price, tag), plus the
 * store's purchase token and whether the server has been notified of the payment.
 */
public class OrderCache {
    /**
     * The JSONField names map the server's snake_case keys onto the camelCase fields, both when an
     * order is parsed and when toString writes it.
     */
    @JSONField(name = "order_id")
    private String orderId;
    @JSONField(name = "product_id")
    private String productId;
    private String uuid;
    private String price;
    private String tag;
    /**
     * Not part of a freshly created order, so a new instance holds null here and false in notified
     * until they are filled in later.
     */
    private String token;
    private boolean notified;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
