/*
 * Wraps a Google Play Billing client for one-time in-app products: it looks up product details,
 * launches the purchase screen, and matches each purchase with a locally cached order keyed by
 * "Google" plus the purchase's first product id. A PURCHASED item whose cached order belongs to
 * MFContext.UID is sent to the server through ApiService.googleNotify. On an "ok" reply the
 * purchase is consumed (unless auto-renewing), a pay event is sent and the listener gets
 * onVerifySuccess. Queries, purchase launch and consume go through executeServiceRequest, which
 * connects first when no connection is recorded. A static instance and activity are shared, and
 * results reach callers only through the BillingUpdatesListener they set.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.OrderCache;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.utils.OrderCacheManager;
import com.dropbox.mfsdk.utils.SDKLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the client's PurchasesUpdatedListener in the constructor, so purchase-screen
 * results arrive in onPurchasesUpdated.
 */
public class BillingManagerNew implements PurchasesUpdatedListener {
    /**
     * Held in mBillingClientResponseCode until the first setup callback stores a real response
     * code.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    private static final String TAG = "BillingManager";
    private BillingClient mBillingClient;
    /**
     * Set true only by an OK setup callback and false on disconnect; decides whether
     * executeServiceRequest runs a request at once or connects first.
     */
    private boolean mIsServiceConnected;
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Purchases handled since the last purchase query; handlePurchase adds each one at most once
     * by equals, and onQueryPurchasesFinished clears it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Static so getInstance can tell whether the shared manager still has an activity. It is also
     * the Context for every order cache read, write and remove. Each new instance overwrites it,
     * and destroy can set it to null.
     */
    private static Activity mActivity;

    private static BillingManagerNew mBillingManager;



    /**
     * Builds a new manager when there is none or the shared activity was cleared. Otherwise it
     * returns the existing one and ignores the argument, so a later activity keeps using the first
     * activity's client.
     */
    public static BillingManagerNew getInstance(Activity activity) {
        if (mBillingManager == null || mActivity == null) {
            mBillingManager = new BillingManagerNew(activity);
        }
        return mBillingManager;
    }

    /**
     * Never creates an instance, so it returns null until getInstance has run once.
     */
    public static BillingManagerNew getManager() {
        return mBillingManager;
    }

    /**
     * Only builds the client with pending purchases enabled; the first request through
     * executeServiceRequest starts the connection. Unlike getInstance, it does not store itself as
     * the shared instance.
     */
    public BillingManagerNew(final Activity activity) {
        SDKLogger.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        SDKLogger.d(TAG, "Starting setup.");
    }

    private BillingUpdatesListener mBillingUpdatesListener;


    /**
     * Returns the static shared instance, not necessarily this object; when chained after
     * getInstance the two are the same.
     */
    public BillingManagerNew setBillingUpdatesListener(BillingUpdatesListener billingUpdatesListener) {
        mBillingUpdatesListener = billingUpdatesListener;
        return mBillingManager;
    }

    /**
     * Starts the connection. The runnable runs only on an OK setup, after
     * onBillingClientSetupFinished. On a failed setup the listener gets onError and the runnable
     * is dropped. In both cases the setup response code is stored last.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                SDKLogger.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SDKLogger.i(TAG, "Setup OK");
                    mIsServiceConnected = true;
                    SDKLogger.i(TAG, mBillingUpdatesListener == null ? "Listener is null true" : "Listener is null" + " false");
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onBillingClientSetupFinished();
                    }
                    if (executeOnSuccess != null) {
                        SDKLogger.i(TAG, "Start execute runnable");
                        executeOnSuccess.run();
                    }
                } else {
                    SDKLogger.i(TAG, "Setup failed");
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }

                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next request through executeServiceRequest reconnects.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runs the request now if connected. Otherwise the request becomes the success runnable of a
     * new connection, so it runs once setup reports OK and never runs if setup fails.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Ends the connection and clears both the client and the shared activity only when the client
     * is ready; a client that is not ready is left as it is. After a clear, getInstance builds a
     * new manager.
     */
    public void destroy() {
        SDKLogger.d(TAG, "Destroying the manager.");
        if (mBillingClient != null&&mBillingClient.isReady()){
            mBillingClient.endConnection();
            mBillingClient = null;
            mActivity = null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            SDKLogger.i(TAG, "onPurchasesUpdated() - chasesSize:" + purchases.size());
            for (Purchase purchase : purchases) {
                // The key uses only the first product id, so a purchase holding several products
                // is matched by its first one.
                OrderCache orderCache = OrderCacheManager.readOrderInfo(mActivity, "Google" + purchase.getProducts().get(0));
                if (orderCache != null) {
                    orderCache.setToken(purchase.getPurchaseToken());
                    OrderCacheManager.writeOrderInfo(mActivity, "Google" + purchase.getProducts().get(0), orderCache);
                    SDKLogger.i(TAG, "WriteOrderToken :" + orderCache.toString());
                }
                handlePurchase(purchase);
            }
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdated(purchases);
            }
        } else {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onError(result.getResponseCode(), "user cancelled");
                }
                SDKLogger.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // The query result comes back into this method after mPurchases is cleared, so
                // owned purchases pass through handlePurchase again.
                queryPurchases();
            } else {
                SDKLogger.i(TAG, "onPurchasesUpdated() got unknown responseCode: " + result.getResponseCode());
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onError(result.getResponseCode(), result.getDebugMessage());
                }
            } 
        }
    }

    /**
     * Asks for the details of one in-app product and starts the purchase flow with them. A non-OK
     * code or an empty list goes to onError instead.
     */
    public void googleBilling(String sku) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        queryProductDetailsAsync(BillingClient.ProductType.INAPP, skuList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                    initiatePurchaseFlow(productDetailsList);
                } else if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onError(billingResult.getResponseCode(), "Unavailable item or device dose not support google billing.");
                }
            }
        });
    }

    /**
     * Builds one ProductDetailsParams per product and launches the Play purchase screen on the
     * shared activity; the outcome arrives later in onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(final List<ProductDetails> productDetailsList) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                for (ProductDetails productDetails : productDetailsList) {
                    paramsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build());
                }
                BillingFlowParams flowParams =
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList)
                                .build();

                mBillingClient.launchBillingFlow(mActivity, flowParams);
            }
        });
    }

    /**
     * Records the purchase once in mPurchases, then passes it on every time, even when it was
     * already recorded.
     */
    public void handlePurchase(Purchase purchase) {
        SDKLogger.d(TAG, "HandlePurchase : Got a purchase: " + purchase);
        if (!mPurchases.contains(purchase)) {
            mPurchases.add(purchase);
        }
        verifyValidDate(purchase);
    }


    /**
     * Only PURCHASED purchases go on to dealPaySuccess; PENDING ones stop here. The formatted
     * time, in the device locale and time zone, is used only for the log.
     */
    private void verifyValidDate(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 如果已经获得购买确认
            String chaseTime = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(purchase.getPurchaseTime()));
            SDKLogger.i(TAG, "chaseTime: " + chaseTime);
            SDKLogger.i(TAG, "Start deal pay success");
            dealPaySuccess(purchase);
        }
    }

    /**
     * Tokens whose consume Play confirmed as OK. consumeAsync creates the set on first use and
     * never clears it, so a later consumeAsync for a confirmed token is skipped.
     */
    private Set<String> mTokensToBeConsumed;

    /**
     * The cached order decides the path. With no cache, or an order already notified, the purchase
     * is consumed at once without server contact. A cache whose uuid is not MFContext.UID leaves
     * the purchase untouched. Otherwise the receipt JSON, the signature and the cached order id go
     * to the server.
     */
    private void dealPaySuccess(final Purchase purchase) {

        final OrderCache orderCache = OrderCacheManager.readOrderInfo(mActivity, "Google" + purchase.getProducts().get(0));
        if (orderCache == null) {
            SDKLogger.e(TAG, "Cache missing");
            consumePurchase(purchase);
            return;
        } else if (orderCache != null && orderCache.isNotified()) {
            SDKLogger.i(TAG, "Order info has notified...");
            consumePurchase(purchase);
            return;
        } else if (!orderCache.getUuid().equals(MFContext.UID)) {
            SDKLogger.e(TAG, "Different user");
            return;
        }
        final String jsonReceipt = purchase.getOriginalJson();

        final String signature = purchase.getSignature();

        final String orderId = orderCache.getOrderId();

        ApiService.googleNotify(jsonReceipt, signature, orderId, new IResponse() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onSuccess(String result) {
                // Only the exact string "ok" counts as success. Any other reply reports code 21001
                // to the listener and uploads a log.
                if (result.equals("ok")) {
                    // The flag reaches storage in the write at the end of this callback, so a
                    // later pass over this purchase consumes it without notifying again.
                    orderCache.setNotified(true);
                    // Auto-renewing purchases are never consumed. The listener gets an empty token
                    // and result OK instead.
                    if (purchase.isAutoRenewing()) {
                        if (mBillingUpdatesListener != null) {
                            mBillingUpdatesListener.onConsumeFinished("", BillingClient.BillingResponseCode.OK, purchase.getOrderId());
                        }
                    } else {
                        consumePurchase(purchase);
                    }

                    // The cached price is a string. A value that parses to 0.0, such as "0", sends
                    // no pay event; "0.99" sends 0.99.
                    double price = Double.parseDouble(orderCache.getPrice());
                    if (price != 0.0d) {
                        FBAppsflyer.getInstance().payEvent(mActivity, orderId, price);
                    }

                    SDKLogger.i(TAG, "DealPaySuccess");
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onVerifySuccess(JSON.toJSONString(orderCache));
                    }
                } else {
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onError(21001, "Notify order failure");
                    }
                    uploadLog(purchase, orderId, 21001, "Notify order failed");
                }
                // Runs in both branches, so after a refused notify the cache is saved with
                // notified still false, and the next pass over the purchase notifies again.
                OrderCacheManager.writeOrderInfo(mActivity, "Google" + purchase.getProducts().get(0), orderCache);
                SDKLogger.i("WriteOrderNotified", orderCache.toString());
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed request leaves the cache unchanged and the listener is not told; only a
                // log is uploaded.
                super.onFailed(code, msg);
                SDKLogger.i(TAG, "DealPayFailed code: " + code + " message: " + msg);
                uploadLog(purchase, orderId, code, "Deal pay failed");
            }
        });
    }



    /**
     * Consumes by purchase token. The first product id is passed along so the matching cache entry
     * can be removed once the consume succeeds.
     */
    public void consumePurchase(final Purchase purchase) {
        // The first product id, which consumeAsync uses to build the cache key.
        final String productId = purchase.getProducts().get(0);
        consumeAsync(ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build(),productId);
    }


    /**
     * Sends the receipt, the Play order id, MFContext.PRODUCT_PRICE, the cached order id, the
     * purchase time, the code and the message to ApiService.Log. If the reply parses with
     * messageCode 10000 and the purchase is not acknowledged, the purchase is consumed. A reply
     * that fails to parse is only logged.
     */
    private void uploadLog(final Purchase purchase, String orderId, int code, String msg) {
        String jsonReceipt = purchase.getOriginalJson();

        long purchaseTime = purchase.getPurchaseTime();

        ApiService.Log(jsonReceipt, purchase.getOrderId(), MFContext.PRODUCT_PRICE, orderId, purchaseTime, code, msg, new IResponse() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse<String> response = JSON.parseObject(result, new TypeReference<BaseResponse<String>>() {
                    });
                    if (response.messageCode == 10000) {
                        SDKLogger.i(TAG, "Upload onSuccess : " + result);
                        if (!purchase.isAcknowledged()) {
                            consumePurchase(purchase);
                        }
                    }
                } catch (Exception e) {
                    SDKLogger.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                SDKLogger.e(TAG, msg);
            }
        });

    }


    /**
     * Returns the JSON with developerPayload set to payload, or the input unchanged if it is not
     * valid JSON.
     */
    private String addPayload(String jsonStr,String payload){
        String result = jsonStr;
        try {
            JSONObject jsonObject = new JSONObject(result);
            jsonObject.put("developerPayload",payload);
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Query google play for purchases and notify listener.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                mBillingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        SDKLogger.i(TAG, "Querying purchasesResult code: " + billingResult.getResponseCode() + " res: " + list.size());

                        onQueryPurchasesFinished(billingResult, list);
                    }
                });
            }
        });
    }


    /**
     * Handle a result from querying of purchases and report an updated list to the listener.
     */
    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> list) {
        // Reset the purchases inventory before handling the new list of purchases
        mPurchases.clear();
        // Sends the query result through the same path as purchase-screen results, so an owned
        // purchase that was never consumed is handled again.
        onPurchasesUpdated(result, list);
    }


    /**
     * Query product details for the given product ids and deliver the result through
     * a listener.
     *
     * @param listener listener.
     */
    public void queryProductDetailsAsync(@BillingClient.ProductType final String itemType,
                                         final List<String> skuList,
                                         final ProductDetailsResponseListener listener) {
        // Runs right away if connected, otherwise after the service connection is set up
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SDKLogger.i(TAG,"StartQueryProductDetail:"+skuList.toString());
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String s: skuList){
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(s)
                            .setProductType(itemType)
                            .build());
                }
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(products)
                                .build();

                // Wraps the caller's listener only to log the list size, then hands the result on
                // unchanged.
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                SDKLogger.i(TAG,"QueryProductDetailResponse:"+list.size());
                                listener.onProductDetailsResponse(billingResult,list);
                            }
                        });
            }
        });
    }

    /**
     * Rebuilds Purchase objects from the JSON and signature of each history record and sends them
     * through onPurchasesUpdated. A record whose JSON fails to parse is skipped with a log. A
     * non-OK or null result is dropped without telling the listener.
     */
    public void queryPurchasesHistory() {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(), new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(
                            BillingResult billingResult,
                            List<PurchaseHistoryRecord> purchasesList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                purchasesList != null) {
                            List<Purchase> list = new ArrayList<>();

                            for (PurchaseHistoryRecord record : purchasesList){
                                try {
                                    list.add(new Purchase(record.getOriginalJson(),record.getSignature()));
                                } catch (JSONException e) {
                                    SDKLogger.e("Purchase JSONException",e.getMessage());
                                }
                            }
                            onPurchasesUpdated(billingResult,list);
                        }
                    }
                });
            }
        });
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }


    /**
     * Checks if subscriptions are supported for current client
     * <p>
     * Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     */
    public boolean areSubscriptionsSupported() {
        // Calls the client directly rather than through executeServiceRequest, so no connection is
        // started here.
        BillingResult billingResult =
                mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            SDKLogger.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }


    /**
     * Callbacks to the one listener set by setBillingUpdatesListener. onError receives Play
     * response codes, and also 21001 when the server does not reply "ok".
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result, String purchaseId);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onVerifySuccess(String responseJsonStr);

        void onError(int error, String message);
    }

    /**
     * Returns the shared activity, which is null once destroy has cleared it.
     */
    public Context getContext() {
        return mActivity;
    }

    /**
     * Consumes a purchase unless its token was already consumed.
     *
     * @param consumeParams consume params.
     * @param productId product id of the purchase.
     */
    public void consumeAsync(final ConsumeParams consumeParams, final String productId) {
        // The set holds only tokens whose consume was confirmed. The skip therefore covers calls
        // made after a success, not calls made while an earlier consume is still waiting for its
        // reply.
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(consumeParams.getPurchaseToken())) {
            SDKLogger.i(TAG, "ConsumeAsync : Token was already scheduled to be consumed - skipping...");
            return;
        }

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // On OK the token is remembered and the cached order is removed under the same
                // "Google" plus product id key used when the purchase was matched.
                if (billingResult.getResponseCode()
                        == BillingClient.BillingResponseCode.OK) {
                    mTokensToBeConsumed.add(consumeParams.getPurchaseToken());
                    OrderCacheManager.removeOrderInfo(mActivity, "Google" + productId);
                    SDKLogger.i(TAG, "Removed purchase :" + productId);
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onConsumeFinished(outToken, billingResult.getResponseCode(), productId);
                    }
                } else if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };

        // The listener is built before the connection check, so the same one is used whether the
        // consume runs now or after setup finishes.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SDKLogger.i(TAG, "ConsumeAsync start");
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }


}
