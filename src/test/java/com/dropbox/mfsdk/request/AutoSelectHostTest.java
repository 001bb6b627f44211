/*
 * Robolectric tests for AutoSelectHost.AutoSelect, run in debug host mode against the local
 * MFServer that SdkTestSupport starts and initialises before each test. Each test starts an
 * automatic login and waits, through SdkTestSupport.awaitCall, for the callback string it expects.
 * The test then checks the cached token, config and account list, the MFContext statics, the
 * attribution events and the UpdateInfo values. Server settings and MFContext fields are changed
 * to produce unknown apps, invalid tokens, failing hosts and notice dialogs. tearDown stops the
 * server and clears RemoteRequestUrl.IsDebug so later tests do not inherit it.
 */
package com.dropbox.mfsdk.request;

import static com.dropbox.mfsdk.SdkTestSupport.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.SdkTestSupport;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.DeviceUsers;
import com.dropbox.mfsdk.entry.MFConfig;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ECache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import attribution.AttributionTracker;
import mfserver.MFServer;

@RunWith(RobolectricTestRunner.class)
public class AutoSelectHostTest {
    private MFServer server;
    private Activity activity;

    @Before
    public void setUp() {
        RemoteRequestUrl.setHostType(MFHostType.debug);
        // Starts the server after the host type is set, and initialises the SDK against it.
        server = SdkTestSupport.startServerAndInit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        RemoteRequestUrl.IsDebug = false;
    }

    @Test
    public void freshDeviceLogsInAndCachesTheEntry() {
        AutoSelectHost.AutoSelect(activity, true);
        User user = user(SdkTestSupport.awaitCall("success 1"));
        String signature = user.getSignature();
        // The signature is recomputed from the same user with its signature field cleared, and
        // must equal the one received.
        user.setSignature(null);
        assertEquals(Crypto.MakeSignature(user), signature);
        assertEquals(user.getToken(), ECache.get(activity).getAsString("token"));
        assertTrue(((MFConfig) ECache.get(activity).getAsObject("mf_config")).getLogin_portal().contains("playgame"));
        assertEquals(user.getUsername(), ((DeviceUsers) ECache.get(activity).getAsObject("mf_account")).getAccounts().get(0).getUsername());
        // A fresh device logs in as a visitor whose uid and username match the user that was
        // returned.
        assertEquals(List.of(user.getUid(), user.getUsername(), "Visitor"), List.of(MFContext.UID, MFContext.username, MFContext.userType));
        List<String> events = AttributionTracker.events();
        // Only the last two events are compared, so events left by other tests do not matter; a
        // fresh login records both a registration and a login.
        assertEquals(List.of("complete_registration {uid=" + user.getUid() + "}", "login {uid=" + user.getUid() + "}"),
                events.subList(events.size() - 2, events.size()));
        // Static values that a successful login leaves in UpdateInfo from the test server's
        // settings.
        assertArrayEquals(new Double[]{50.0, 20.0, 10.0}, UpdateInfo.LTV_THRESHOLD);
        assertEquals(List.of(100, 50, 0), List.of(UpdateInfo.afRate, UpdateInfo.fbRate, UpdateInfo.firebaseRate));
    }

    @Test
    public void noUserQuits() {
        // A cached token sends the login down the token path; the server rejects this token, and
        // the flow ends in quit with code 7.
        ECache.get(activity).put("token", "expired-token");
        AutoSelectHost.AutoSelect(activity, true);
        assertEquals("quit 7 token invalid", SdkTestSupport.awaitCall("quit"));
    }

    @Test
    public void failedStatusIsReported() {
        // An app id the server does not know yields failed status 1001, which is reported under
        // request code 1.
        MFContext.appid = "99999";
        AutoSelectHost.AutoSelect(activity, true);
        assertEquals("failed 1 1001 unknown app", SdkTestSupport.awaitCall("failed"));
    }

    @Test
    public void failingHostIsRetriedThenFails() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // Listens on a loopback address with an ephemeral port, and answers every request with 503
        // and no body, so each attempt fails.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", exchange -> {
            attempts.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        RemoteRequestUrl.setHOST("http://127.0.0.1:" + down.getAddress().getPort());
        AutoSelectHost.AutoSelect(activity, true);
        // Repeated failures end in the SDK's own network error, code 201, rather than the HTTP
        // status.
        assertEquals("failed 1 201 network exception!", SdkTestSupport.awaitCall("failed"));
        down.stop(0);
        // Six requests in total reach the failing host before the failure is reported.
        assertEquals(6, attempts.get());
    }

    /**
     * Searches the dialog's touchable views for a Button with exactly this text, and returns null
     * when none matches; the forced notice test uses this to show that Later is absent.
     */
    private static Button button(Dialog dialog, String text) {
        for (View v : dialog.findViewById(android.R.id.content).getTouchables()) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
                return (Button) v;
            }
        }
        return null;
    }

    @Test
    public void noticeThatIsNotForcedContinuesTheLogin() {
        // The server sends a notice with force false. The dialog appears before any login
        // callback, and the login completes only after Later is pressed.
        server.settings.put("notice", JSON.parseObject("{\"content\":\"Version 2 is out\",\"href\":\"https://example.com/app\",\"force\":false}"));
        AutoSelectHost.AutoSelect(activity, true);
        SdkTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(SdkTestSupport.calls.isEmpty());
        button(dialog, "Later").performClick();
        User user = user(SdkTestSupport.awaitCall("success 1"));
        assertFalse(dialog.isShowing());
        String signature = user.getSignature();
        user.setSignature(null);
        assertEquals(Crypto.MakeSignature(user), signature);
    }

    @Test
    public void forcedNoticeStaysAndOpensItsLink() {
        // With force true there is no Later button. Update opens the notice link, yet the dialog
        // stays up and login never reports.
        server.settings.put("notice", JSON.parseObject("{\"content\":\"Update required\",\"href\":\"https://example.com/app\",\"force\":true}"));
        AutoSelectHost.AutoSelect(activity, true);
        SdkTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(null, button(dialog, "Later"));
        button(dialog, "Update").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app", view.getDataString());
        assertTrue(dialog.isShowing());
        assertTrue(SdkTestSupport.calls.isEmpty());
    }
}
