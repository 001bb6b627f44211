/*
 * Robolectric tests that run each public ApiService call against a local MFServer. The server
 * starts, and the SDK is initialised, before every test, and the server stops after it. Callbacks
 * become lines of the form "name text" in heard, written by record for IResponse, by nosign for
 * INosignResponse, or by ad-hoc listeners. next(name) pumps the main looper until such a line
 * appears, then removes it and returns the text, so each call is matched with its own answer in
 * order. Tests cover accounts, orders and payment logs, phone codes, paged game data,
 * configuration texts and analytics events.
 */
package com.dropbox.mfsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.SdkTestSupport;
import com.dropbox.mfsdk.entry.GameCacheData;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.enums.MFSort;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.myinterface.OnBindMobileListener;
import com.dropbox.mfsdk.myinterface.OnSendMobileVerificationCodeListener;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.response.INosignResponse;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.response.MFOnResponseListener;
import com.dropbox.mfsdk.utils.ECache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import f1.Response;
import f1.ResponseCallback;
import mfserver.MFServer;

/** Every public call of ApiService reaches the stand-in server and its answer reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    /**
     * Callbacks append here and next() removes; CopyOnWriteArrayList lets the streams in next()
     * run while lines are added.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private MFServer server;

    @Before
    public void setUp() {
        server = SdkTestSupport.startServerAndInit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * String payloads are recorded as they are and others as JSON; failures become "failed code
     * msg".
     */
    private <T> IResponse<T> record(String name) {
        return new IResponse<T>() {
            @Override
            public void onSuccess(T object) {
                heard.add(name + " " + (object instanceof String ? object : JSON.toJSONString(object)));
            }

            @Override
            public void onSuccess(String json) {
                // Plain "ok" or "fail:..." answers are not JSON, so they are recorded directly;
                // any other text goes on to IResponse's own handling.
                if ("ok".equals(json) || json.startsWith("fail:")) {
                    heard.add(name + " " + json);
                } else {
                    super.onSuccess(json);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                heard.add(name + " failed " + code + " " + msg);
            }
        };
    }

    private <T> INosignResponse<T> nosign(String name, Class<T> type) {
        return new INosignResponse<T>() {
            @Override
            public void onSuccess(T object) {
                heard.add(name + " " + JSON.toJSONString(object));
            }

            @Override
            public void onFailed(int code, String msg) {
                heard.add(name + " failed " + code + " " + msg);
            }
        };
    }

    private String next(String name) {
        // Only the first matching line is taken, so two answers under the same name are consumed
        // in the order they arrived.
        SdkTestSupport.await(() -> heard.stream().anyMatch(h -> h.startsWith(name + " ")));
        String line = heard.stream().filter(h -> h.startsWith(name + " ")).findFirst().get();
        heard.remove(line);
        // Strips the name and its space, so "switch {...}" gives "{...}".
        return line.substring(name.length() + 1);
    }

    private User login() {
        // Logs in with a third-party account type; the User parsed from the answer supplies the
        // uid and token that later calls use.
        ApiService.mfSwitch("Google", "g-1", "", "ann@example.com", "Ann", record("switch"));
        return JSON.parseObject(next("switch"), User.class);
    }

    @Test
    public void accountCalls() {
        User google = login();
        assertEquals("Google", google.getUser_type());
        // Binds an MBean username, password and email to the logged-in account; the answer is the
        // updated User.
        ApiService.mfBind("MBean", "ann_account", "secret1", "ann@example.com", "", record("bind"));
        assertEquals("ann_account", JSON.parseObject(next("bind"), User.class).getUsername());
        ApiService.mfSwitch("MBean", "ann_account", "wrong", "", "", record("switch"));
        // A wrong password comes back through onFailed with the server's code 2002.
        assertEquals("failed 2002 wrong password", next("switch"));
        ApiService.switchWithAccount("MBean", "ann_account", "session1", record("device"));
        // Switching by account session returns the same user as the first login, shown by equal
        // uids.
        assertEquals(google.getUid(), JSON.parseObject(next("device"), User.class).getUid());
        ApiService.forgotPassword("ann@example.com", record("reset"));
        assertTrue(next("reset").contains("ann@example.com"));
        ApiService.forgotPassword("nobody@example.com", record("reset"));
        // An email the server does not know fails with code 2005.
        assertEquals("failed 2005 email not found", next("reset"));
        MFContext.username = "ann_account";
        ApiService.fcmToken("fcm-1", record("fcm"));
        assertTrue(next("fcm").contains("fcm-1"));
    }

    @Test
    public void orderNotifyAndPayLog() {
        User user = login();
        // The order answer holds order_id and price; order_id ties the notify and log calls below
        // to this order.
        ApiService.createOrder(user.getUid(), "gem_100", user.getToken(), "ext", "tag", record("order"));
        JSONObject order = JSON.parseObject(next("order"));
        assertEquals("0.99", order.getString("price"));
        MFContext.UID = user.getUid();
        String receipt = "{\"productId\":\"gem_100\",\"purchaseToken\":\"pt\"}";
        ApiService.googleNotify(receipt, "sig", order.getString("order_id"), record("notify"));
        // The notify answer is the plain text "ok", which record's String override keeps as it is.
        assertEquals("ok", next("notify"));
        ApiService.OneStoreNotify(receipt, "sig", order.getString("order_id"), record("notify"));
        // The same receipt on the second notify call is answered with a "fail:" text.
        assertTrue(next("notify").startsWith("fail:"));
        // Log has two overloads, one taking a numeric time, error number and message, the other a
        // time string; both reach the server's pay log.
        ApiService.Log(receipt, "GPA.1", "0.99", order.getString("order_id"), 0L, 21001, "Notify order failed", record("log"));
        next("log");
        ApiService.Log(receipt, "GPA.1", "0.99", order.getString("order_id"), "2026-01-01 00:00:00", 0, "", record("log"));
        next("log");
        assertEquals(2, server.payLogs().size());
        // The first log's error number reaches the server as the string "21001".
        assertEquals("21001", server.payLogs().get(0).getString("errno"));
    }

    @Test
    public void phoneCodeIsSentThenBound() {
        ECache.get(context).put(MFContext.K_Token, login().getToken());
        ApiService.sendVerificationCode(context, "+1", "5550100", new OnSendMobileVerificationCodeListener() {
            public void onSuccess(String message) { heard.add("send ok"); }
            public void onFailed(String message) { heard.add("send " + message); }
        });
        // The send listener records "send ok", so next("send") returns "ok".
        assertEquals("ok", next("send"));
        OnBindMobileListener bindListener = new OnBindMobileListener() {
            public void onSuccess(String message) { heard.add("phone ok"); }
            public void onFailed(String message) { heard.add("phone failed"); }
        };
        // A wrong code, the sent one with an x in front, makes the bind fail.
        ApiService.bindMobile(context, "x" + server.sentCode("5550100"), bindListener);
        assertEquals("failed", next("phone"));
        // A raw MFOnResponseListener gets the server's text undecoded, which the asserts check for
        // 10000.
        ApiService.sendVerificationCode(context, "+1", "5550100", rawListener("send2"));
        assertTrue(next("send2").contains("10000"));
        // Binding with the code the server actually sent succeeds.
        ApiService.bindMobile(context, server.sentCode("5550100"), rawListener("bind2"));
        assertTrue(next("bind2").contains("10000"));
    }

    private MFOnResponseListener<String> rawListener(String name) {
        return new MFOnResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                heard.add(name + " " + response.get());
            }
        };
    }

    @Test
    public void gameDataIsPushedAndPulledInPages() throws Exception {
        // One listener serves both pushes; the first argument is empty in one and null in the
        // other, and both saves are counted.
        INosignResponse<BaseResponse> saved = nosign("push", BaseResponse.class);
        ApiService.pushGameData("", "slot-a", "level 1", saved);
        next("push");
        ApiService.pushGameData(null, "slot-b", "level 2", saved);
        next("push");
        // Page 1 in descending order lists the newest save, slot-b, first, with the device id set
        // during init.
        ApiService.pullGameData("", "", 1, MFSort.DESC, nosign("pull", GameCacheData.class));
        GameCacheData page = JSON.parseObject(next("pull"), GameCacheData.class);
        assertEquals(2, page.total);
        assertEquals("slot-b", page.list.get(0).cache_id);
        assertEquals(SdkTestSupport.DEVICE_ID, page.list.get(0).device_id);
        // With "a" as the second argument and ascending order, slot-a's data comes first.
        ApiService.pullGameData("", "a", 1, MFSort.ASC, nosign("pull", GameCacheData.class));
        assertEquals("level 1", JSON.parseObject(next("pull"), GameCacheData.class).list.get(0).data);

        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers 200 with no body
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // Only the main host is moved to the empty server, so the pull gets a 200 with no body.
        RemoteRequestUrl.setHOST("http://127.0.0.1:" + empty.getAddress().getPort());
        ApiService.pullGameData("", "", 1, MFSort.DESC, nosign("pull", GameCacheData.class));
        // The empty body reaches the caller as onFailed with code -99.
        assertEquals("failed -99 unparsable response", next("pull"));
        empty.stop(0);
    }

    @Test
    public void configListsAndTexts() {
        ApiService.getExtInfo(record("extra"));
        // The extra-info answer is a JSON object.
        assertTrue(next("extra").startsWith("{"));
        ApiService.getLocalCountryData(nosign("country", JSONObject.class));
        // The country list carries dialcode fields.
        assertTrue(next("country").contains("dialcode"));
        ApiService.getAgreement("zh", record("agreement"));
        // The agreement answer echoes the requested language.
        assertTrue(next("agreement").contains("\"language\":\"zh\""));
        server.addMessage("Player One", "hello"); // a Google display name: the space is escaped on the way
        MFContext.username = "Player One";
        // The unread count for the username holding a space is 1, so the name reached the server
        // intact.
        ApiService.CsMsg(nosign("cs", JSONObject.class));
        assertTrue(next("cs").contains("\"unread\":1"));
        // This call takes the raw ResponseCallback; only onSucceed records a line.
        ApiService.forBiddenPackageNameList(new ResponseCallback<String>() {
            public void onStart(int what) { }
            public void onSucceed(int what, Response<String> response) { heard.add("plugin " + response.get()); }
            public void onFailed(int what, Response<String> response) { }
            public void onFinish(int what) { }
        });
        // The forbidden package list contains the package the server was set up with.
        assertTrue(next("plugin").contains("com.cheat.tool"));
    }

    @Test
    public void analyticsEventsCarryTheInitToken() {
        // AppInit fetches the analytics token in the background, so the test waits for it before
        // sending events.
        SdkTestSupport.await(() -> ECache.get(context).getAsString(MFContext.K_XTJ_Token) != null);
        String token = ECache.get(context).getAsString(MFContext.K_XTJ_Token);
        MFContext.UID = "100001";
        ApiService.XTJ_Event(context, "1");
        ApiService.adStartEvent(context, "admob", "video");
        ApiService.adCompleteEvent(context, "admob", "video");
        // Events are sent in the background, so the test waits until the server holds all three.
        SdkTestSupport.await(() -> server.events().size() == 3);
        assertEquals(Set.of("entered", "ad_start", "ad_complete"),
                server.events().stream().map(e -> e.getString("event")).collect(Collectors.toSet()));
        // Each event carries the token cached at init.
        assertTrue(server.events().stream().allMatch(e -> token.equals(e.getString("token"))));

        // With IS_STAT false no event is sent.
        MFContext.IS_STAT = false;
        ApiService.XTJ_Event(context, "1");
        ApiService.adStartEvent(context, "admob", "video");
        // await(() -> true) pumps the main looper once and returns, giving any queued send a
        // chance to run before the count is checked.
        SdkTestSupport.await(() -> true);
        // The count stays at 3, so neither of the two calls reached the server.
        assertEquals(3, server.events().size());
    }
}
