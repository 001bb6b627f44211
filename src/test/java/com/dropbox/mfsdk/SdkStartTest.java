/*
 * Robolectric tests of SDK start-up. AppInit against a local MFServer fills MFContext and then
 * caches an analytics token. Listener callbacks become Messages on MF.mHandler when one is set,
 * and go straight to the game's listener otherwise. AppInfo reads this test package's name, icon,
 * permissions and meta-data.
 */
package com.dropbox.mfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.utils.AppInfo;
import com.dropbox.mfsdk.utils.ECache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mfserver.MFServer;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appInitFillsContextAndFetchesAnalyticsToken() {
        MFServer server = SdkTestSupport.startServerAndInit();
        assertEquals(SdkTestSupport.APP_ID, MFContext.appid);
        assertEquals(SdkTestSupport.DEVICE_ID, MFContext.androidId);
        assertEquals(new AppInfo(app).getAppVersion(), MFContext.version);
        assertEquals("4.7.10G", MFContext.SDK_VERSION);
        assertNotNull(MF.mfContext);
        // The token arrives in the background, so the test pumps the main looper until ECache
        // holds it.
        SdkTestSupport.await(() -> ECache.get(app).getAsString(MFContext.K_XTJ_Token) != null);
        server.stop();
    }

    @Test
    public void callbacksGoToHandlerWhenSetElseToListener() {
        // The server is stopped at once; only the listener wiring that AppInit sets up is needed.
        SdkTestSupport.startServerAndInit().stop();
        MF.mfContext.imfListener.onQuit(7, "token invalid");
        // With mHandler null the callback reaches the game's listener directly, as one recorded
        // line.
        assertEquals(List.of("quit 7 token invalid"), SdkTestSupport.calls);

        List<Message> messages = new ArrayList<>();
        MF.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // after handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        MF.mfContext.imfListener.onFailed(2, 2002, "wrong password");
        MF.mfContext.imfListener.onPurchasesUpdate(null);
        SdkTestSupport.await(() -> messages.size() == 2);
        // what carries the callback's what, arg1 the error code, arg2 the kind of callback and obj
        // the text.
        assertEquals(2, messages.get(0).what);
        assertEquals(2002, messages.get(0).arg1);
        assertEquals(MFContext.FAILURE, messages.get(0).arg2);
        assertEquals("wrong password", messages.get(0).obj);
        // A null purchase arrives as what 6, marked PURCHASES_UPDATE.
        assertEquals(6, messages.get(1).what);
        assertEquals(MFContext.PURCHASES_UPDATE, messages.get(1).arg2);
        // Both callbacks went to the handler, so the listener still holds only the quit line.
        assertEquals(1, SdkTestSupport.calls.size());
    }

    @Test
    public void appInfoReadsThePackage() {
        AppInfo info = new AppInfo(app);
        assertNotNull(info.getAppName());
        assertNotNull(info.getAppIcon());
        assertTrue(java.util.Arrays.asList(info.getAppPremission()).contains("android.permission.INTERNET"));
        // An unknown package gives a null signature, and a meta-data key the manifest lacks gives
        // an empty string.
        assertNull(info.getAppSignature("no.such.package"));
        assertEquals("", AppInfo.getAppInfo(app, "MF_APP_KEY"));
    }
}
