package com.dropbox.mfsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.Purchase;
import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mfserver.MFServer;

/**
 * Starts the stand-in server, points the SDK at it and initialises the SDK as a game does.
 */
public final class SdkTestSupport {
    public static final String APP_ID = "10001";
    public static final String DEVICE_ID = "device-0001";

    /** What the game's listener heard, one line a callback: "success 1 {...}", "failed 2 2002 msg", "quit 7 msg", "purchase {...}". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static MFServer startServerAndInit() {
        MFServer server = new MFServer();
        String base = "http://127.0.0.1:" + server.start(0);
        RemoteRequestUrl.setHOST(base);
        RemoteRequestUrl.setAnalyticsHOST(base);
        MFContext.appkey = "test-app-key";
        MFContext.IS_STAT = true;
        calls.clear();
        MF.mHandler = null;
        MF.imfListener = new IMFListener() {
            public void onSuccess(int what, String obj) { calls.add("success " + what + " " + obj); }
            public void onFailed(int what, int code, String msg) { calls.add("failed " + what + " " + code + " " + msg); }
            public void onQuit(int what, String obj) { calls.add("quit " + what + " " + obj); }
            public void onPurchasesUpdate(Purchase purchase) { calls.add("purchase " + purchase.getOriginalJson()); }
        };
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        MFSdk.getInstance().AppInit(app, APP_ID);
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), at most 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Waits for the game's listener to hear a callback starting with prefix, and returns it. */
    public static String awaitCall(String prefix) {
        await(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
        return calls.stream().filter(c -> c.startsWith(prefix)).findFirst().get();
    }

    /** The user a login callback carries (the JSON after its "what"). */
    public static User user(String call) {
        return JSON.parseObject(call.substring(call.indexOf('{')), User.class);
    }
}
