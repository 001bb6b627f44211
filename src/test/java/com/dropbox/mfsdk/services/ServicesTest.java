/*
 * Robolectric tests for CheckPackageService and ShareSheetReceiver. The service is bound to a
 * local MFServer and checks installed packages against the server's forbidden list. It calls its
 * listener once per check that finds a listed package, and repeats every 10 minutes on the main
 * looper, whose clock the test moves with idleFor. The receiver passes EXTRA_CHOSEN_COMPONENT to
 * the static MF.shareSheetListener, so tearDown clears that listener and stops the server.
 */
package com.dropbox.mfsdk.services;

import static com.dropbox.mfsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dropbox.mfsdk.SdkTestSupport;
import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.base.MF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import f1.Response;
import f1.ResponseCallback;
import mfserver.MFServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MFServer server;

    @After
    public void tearDown() {
        MF.shareSheetListener = null;
        if (server != null) server.stop();
    }

    /**
     * Adds a package to the shadow package manager so the service sees it as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Waits for one more answer of the forbidden-package list, sent after the service's own. */
    private void awaitListAnswered() {
        // A one-element array, so the anonymous callback can set the flag that await polls.
        final boolean[] answered = {false};
        ApiService.forBiddenPackageNameList(new ResponseCallback<String>() {
            public void onStart(int what) { }
            public void onSucceed(int what, Response<String> response) { }
            public void onFailed(int what, Response<String> response) { }
            public void onFinish(int what) { answered[0] = true; }
        });
        await(() -> answered[0]);
    }

    @Test
    public void checkPackageServiceDisablesOnAnInstalledListedPackageAndChecksAgainIn10Minutes() {
        server = SdkTestSupport.startServerAndInit();
        install("com.example.other");
        // Only com.cheat.tool leads to a disable: once it is removed, the count stops rising while
        // com.example.other stays installed.
        install("com.cheat.tool");
        AtomicInteger disabled = new AtomicInteger();
        ServiceController<CheckPackageService> controller = Robolectric.buildService(CheckPackageService.class).create();
        controller.get().setListener(disabled::incrementAndGet);
        controller.bind();
        await(() -> disabled.get() == 1);

        // Advances the clock 1 ms short of 10 minutes, then waits for any list answer in flight,
        // so that a check running too early would already have counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).minusMillis(1));
        awaitListAnswered();
        assertEquals("not checked again before 10 minutes", 1, disabled.get());
        // The last millisecond reaches the 10-minute mark, which starts the second check and
        // brings the count to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        await(() -> disabled.get() == 2);

        shadowOf(app.getPackageManager()).removePackage("com.cheat.tool");
        // A full further period passes with the listed package gone, and the count stays at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        awaitListAnswered();
        assertEquals("no listed package installed", 2, disabled.get());

        controller.unbind().destroy();
        // After unbind and destroy, nothing remains on the main looper's schedule, so the
        // repeating check has been cancelled.
        assertEquals("a destroyed service schedules no more checks", Duration.ZERO,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void shareSheetReceiverTellsTheListenerTheChosenComponent() {
        List<ComponentName> shared = new ArrayList<>();
        ComponentName chosen = new ComponentName("com.example.chat", "com.example.chat.Share");
        Intent broadcast = new Intent(app, ShareSheetReceiver.class);
        // Sent while no listener is set: it must not fail, and it is not delivered later, as the
        // single entry in shared shows.
        app.sendBroadcast(new Intent(broadcast).putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen));
        shadowOf(Looper.getMainLooper()).idle();

        MF.shareSheetListener = shared::add;
        // A broadcast without EXTRA_CHOSEN_COMPONENT reaches the listener with nothing, so only
        // the broadcast that names a component adds to shared.
        app.sendBroadcast(broadcast);
        app.sendBroadcast(new Intent(broadcast).putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(chosen), shared);
    }
}
