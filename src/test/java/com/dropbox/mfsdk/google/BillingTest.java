/*
 * Tests Google Play Billing purchases through the SDK's pay entry, GPBridgeActivity and
 * BillingManagerNew, against a local MFServer reached in debug host mode. Results are read from
 * several places: SdkTestSupport's call log (awaitCall, calls), a listener that records into
 * heard, the OrderCache that OrderCacheManager keeps under "Google" plus product id, the server's
 * pay logs, and AttributionTracker events. BillingClient's static ownedPurchases and
 * purchaseHistory lists feed the manager's queries and are cleared after each test.
 * BillingManagerNew is shared across tests, so tearDown connects and destroys it once and
 * remembers which one it destroyed.
 */
package com.dropbox.mfsdk.google;

import static com.dropbox.mfsdk.SdkTestSupport.await;
import static com.dropbox.mfsdk.SdkTestSupport.awaitCall;
import static com.dropbox.mfsdk.SdkTestSupport.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.dropbox.mfsdk.SdkTestSupport;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.OrderCache;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.request.AutoSelectHost;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.OrderCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import attribution.AttributionTracker;
import mfserver.MFServer;

/** Google Play purchases and restoring them against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * A single OK result reused wherever a purchase update should count as successful.
     */
    private static final BillingResult OK = new BillingResult(BillingClient.BillingResponseCode.OK, "");
    private Context app;
    /**
     * Each listener callback is recorded here as one line, in order.
     */
    private final List<String> heard = new ArrayList<>();
    private MFServer server;
    /**
     * The order cached by the last loginAndPay, read back so tests can compare ids or rewrite it.
     */
    private OrderCache order;
    /**
     * Static so it survives across test instances; it keeps the same manager from being destroyed
     * twice.
     */
    private static BillingManagerNew destroyed;

    @Before
    public void setUp() {
        // The debug host type sends requests to the local server this test starts.
        RemoteRequestUrl.setHostType(MFHostType.debug);
        server = SdkTestSupport.startServerAndInit();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        RemoteRequestUrl.IsDebug = false;
        BillingClient.ownedPurchases.clear();
        BillingClient.purchaseHistory.clear();
        BillingManagerNew m = BillingManagerNew.getManager();
        if (m != null && m != destroyed) { // destroy() lets go of the activity only once the client is connected
            // Connecting with a null request and waiting once lets the connection settle before
            // destroy.
            m.startServiceConnection(null);
            SdkTestSupport.await(() -> true);
            m.destroy();
            destroyed = m; // getManager() still returns it
        }
    }

    private GPBridgeActivity startPurchase(String sku) {
        // The bridge activity takes the product to buy from the "sku" extra.
        Intent intent = new Intent(app, GPBridgeActivity.class).putExtra("sku", sku);
        return Robolectric.buildActivity(GPBridgeActivity.class, intent).setup().get();
    }

    /** Logs in, then buys through the SDK's pay start; returns the Intent it starts the bridge with. */
    private Intent loginAndPay(String product) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AutoSelectHost.AutoSelect(game, true);
        // Waits for the login's success line before paying, since pay needs a logged-in user.
        awaitCall("success 1 ");
        MF.pay(game, product, "ext", "tag");
        // Waits until pay starts the bridge, then reads the order the SDK cached for that product.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        order = OrderCacheManager.readOrderInfo(app, "Google" + product);
        return shadowOf(game).getNextStartedActivity();
    }

    private static Purchase purchase(String product, String token) throws Exception {
        // Builds a purchased item from JSON: token "tok-1" gives orderId "GPA.tok-1",
        // purchaseState 1 and signature "sig-tok-1".
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + product
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":1,\"purchaseToken\":\"" + token + "\"}", "sig-" + token);
    }

    /** The game's manager on a fresh activity, with a listener that writes down what it hears. */
    private BillingManagerNew manager() {
        // Each call gets the manager for a freshly built activity and replaces its listener with
        // one that writes into heard.
        return BillingManagerNew.getInstance(Robolectric.buildActivity(Activity.class).setup().get())
                .setBillingUpdatesListener(new BillingManagerNew.BillingUpdatesListener() {
            public void onBillingClientSetupFinished() { }
            public void onConsumeFinished(String token, int result, String id) { heard.add("consumed " + token + " " + id); }
            public void onPurchasesUpdated(List<Purchase> purchases) { heard.add("updated " + purchases.size()); }
            public void onVerifySuccess(String json) { heard.add("verified " + json); }
            public void onError(int error, String message) { heard.add("error " + error + " " + message); }
        });
    }

    private boolean heardStart(String prefix) {
        // Matches on prefix because verified JSON and error text vary.
        return heard.stream().anyMatch(h -> h.startsWith(prefix));
    }

    @Test
    public void unpaidPurchaseFailsAndFinishes() {
        GPBridgeActivity activity = startPurchase("gem_100");
        // A purchase the store reports as unpaid fails with code 1 "user cancelled" and finishes
        // the bridge, which has hidden the navigation bar.
        assertEquals("failed 3 1 user cancelled", awaitCall("failed 3"));
        assertTrue(activity.isFinishing());
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void paidPurchaseIsNotifiedConsumedAndReported() throws Exception {
        Intent bridge = loginAndPay("gem_100");
        // The bridge intent carries the order id the SDK cached.
        assertEquals(order.getOrderId(), bridge.getStringExtra("orderId"));
        Robolectric.buildActivity(GPBridgeActivity.class, bridge).setup();
        awaitCall("failed 3"); // the stand-in store answers unpaid; the paid purchase comes from the test
        Purchase paid = purchase("gem_100", "tok-1");
        // The paid purchase is delivered straight to the manager with an OK result.
        BillingManagerNew.getManager().onPurchasesUpdated(OK, Collections.singletonList(paid));
        // substring(10) drops the ten characters of "success 3 " and leaves the JSON result.
        JSONObject done = JSON.parseObject(awaitCall("success 3 ").substring(10));
        assertEquals(order.getOrderId(), done.getString("order_id"));
        assertEquals("tok-1", done.getString("token"));
        assertTrue(done.getBooleanValue("notified"));
        assertTrue(calls.contains("purchase " + paid.getOriginalJson()));
        // Once the purchase is done its cached order is removed, no pay log is uploaded, and the
        // last attribution event records revenue 0.99.
        await(() -> OrderCacheManager.readOrderInfo(app, "Googlegem_100") == null);
        assertTrue(server.payLogs().isEmpty());
        String payEvent = AttributionTracker.events().get(AttributionTracker.events().size() - 1);
        assertTrue(payEvent.startsWith("purchase ") && payEvent.contains("revenue=0.99"));
    }

    @Test
    public void refusedOrderFailsWithoutStartingThePurchase() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MF.pay(game, "gem_100", "ext", "tag"); // nobody has logged in
        // Without a login the order is refused with 3001, so no bridge starts and no order is
        // cached.
        assertEquals("failed 3 3001 token invalid", awaitCall("failed 3"));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(OrderCacheManager.readOrderInfo(app, "Googlegem_100"));
    }

    @Test
    public void connectionWithoutListenerStillRunsTheRequest() {
        BillingManagerNew m = BillingManagerNew.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        AtomicBoolean ran = new AtomicBoolean();
        // With no listener set, the request passed to startServiceConnection still runs.
        m.startServiceConnection(() -> ran.set(true));
        await(ran::get);
    }

    @Test
    public void purchaseWithoutCachedOrderIsConsumedUnverified() throws Exception {
        // gem_500 has no cached order, so it is consumed with no verify and no error, as the exact
        // list shows.
        manager().onPurchasesUpdated(OK, Collections.singletonList(purchase("gem_500", "tok-2")));
        await(() -> heardStart("consumed"));
        assertEquals("[updated 1, consumed tok-2 gem_500]", heard.toString());
    }

    @Test
    public void notifiedOrderIsConsumedAgain() throws Exception {
        loginAndPay("gem_100");
        // An order already marked notified is consumed again without a verify, and its cache entry
        // is removed.
        order.setNotified(true);
        OrderCacheManager.writeOrderInfo(app, "Googlegem_100", order);
        manager().onPurchasesUpdated(OK, Collections.singletonList(purchase("gem_100", "tok-3")));
        await(() -> heardStart("consumed"));
        assertEquals("[updated 1, consumed tok-3 gem_100]", heard.toString());
        assertNull(OrderCacheManager.readOrderInfo(app, "Googlegem_100"));
    }

    @Test
    public void anotherUsersOrderIsLeftAlone() throws Exception {
        loginAndPay("gem_100");
        // An order cached for another uuid is not consumed: the cache keeps the new token "tok-4"
        // and stays un-notified.
        order.setUuid("another-user");
        OrderCacheManager.writeOrderInfo(app, "Googlegem_100", order);
        manager().onPurchasesUpdated(OK, Collections.singletonList(purchase("gem_100", "tok-4")));
        SdkTestSupport.await(() -> true);
        assertEquals("[updated 1]", heard.toString());
        OrderCache kept = OrderCacheManager.readOrderInfo(app, "Googlegem_100");
        assertEquals("tok-4", kept.getToken());
        assertFalse(kept.isNotified());
    }

    @Test
    public void refusedNotifyReportsErrorAndUploadsPayLog() throws Exception {
        loginAndPay("gem_100");
        // Caching gem_100's order under the gem_500 key makes the server refuse the notify. The
        // listener then hears error 21001, the purchase is still consumed, and a pay log with
        // errno 21001 and the order id is uploaded.
        OrderCacheManager.writeOrderInfo(app, "Googlegem_500", order); // the server's order is for gem_100
        manager().onPurchasesUpdated(OK, Collections.singletonList(purchase("gem_500", "tok-6")));
        await(() -> heardStart("consumed"));
        assertEquals("[updated 1, error 21001 Notify order failure, consumed tok-6 gem_500]", heard.toString());
        JSONObject log = server.payLogs().get(0);
        assertEquals("21001", log.getString("errno"));
        assertEquals(order.getOrderId(), log.getString("order_id"));
    }

    @Test
    public void ownedPurchasesAreQueriedAndVerified() throws Exception {
        loginAndPay("gem_100");
        BillingClient.ownedPurchases.add(purchase("gem_100", "tok-7"));
        // ITEM_ALREADY_OWNED with no purchase list makes the manager query owned purchases. It
        // verifies the one found for the cached order and consumes it, which empties the owned
        // list.
        manager().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, ""), null);
        await(() -> heardStart("consumed"));
        assertTrue(heardStart("verified {\"notified\":true,\"order_id\":\"" + order.getOrderId()));
        assertTrue(BillingClient.ownedPurchases.isEmpty());
    }

    @Test
    public void historyIsRebuiltIntoPurchasesAndVerified() throws Exception {
        loginAndPay("gem_100");
        Purchase past = purchase("gem_100", "tok-8");
        // The history record reuses the purchase's JSON and signature, so it can be rebuilt into a
        // Purchase, consumed and verified.
        BillingClient.purchaseHistory.add(new PurchaseHistoryRecord(past.getOriginalJson(), past.getSignature()));
        manager().queryPurchasesHistory();
        await(() -> heardStart("consumed tok-8"));
        assertTrue(heardStart("verified"));
    }

    @Test
    public void tokenIsConsumedOnceOnly() throws Exception {
        BillingManagerNew m = manager();
        Purchase p = purchase("gem_500", "tok-9");
        m.consumePurchase(p);
        await(() -> heardStart("consumed"));
        // Consuming the same token a second time adds nothing to heard.
        m.consumePurchase(p);
        SdkTestSupport.await(() -> true);
        assertEquals("[consumed tok-9 gem_500]", heard.toString());
    }
}
