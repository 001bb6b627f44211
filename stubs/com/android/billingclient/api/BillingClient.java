/*
 * Stand-in for Google Play Billing's BillingClient: a store account with nothing paid. Setup
 * finishes OK, product details come back for the ids asked, the purchase flow ends with
 * USER_CANCELED and no purchase, owned purchases and history are empty (only test code puts
 * purchases there), consume answers OK. Every answer arrives on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface ProductType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** What the store account owns and has bought; test code alone adds to these. */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();
    public static final List<PurchaseHistoryRecord> purchaseHistory = new ArrayList<>();

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Ready at once with an OK setup every time, whereas the library's client binds to the Play
     * Store service and can report an error or a disconnect.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * OK for any feature, where the library's client answers per device.
     */
    public BillingResult isFeatureSupported(String feature) {
        return OK;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null));
        return OK;
    }

    /**
     * Gives details for every id asked, even ones the store does not know, which the library's
     * client leaves out.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            list.add(new ProductDetails(p.productId, p.productType));
        }
        main.post(() -> l.onProductDetailsResponse(OK, list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> list = new ArrayList<>(ownedPurchases);
        main.post(() -> l.onQueryPurchasesResponse(OK, list));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, final PurchaseHistoryResponseListener l) {
        final List<PurchaseHistoryRecord> list = new ArrayList<>(purchaseHistory);
        main.post(() -> l.onPurchaseHistoryResponse(OK, list));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        ownedPurchases.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        main.post(() -> l.onConsumeResponse(OK, params.getPurchaseToken()));
    }
}
