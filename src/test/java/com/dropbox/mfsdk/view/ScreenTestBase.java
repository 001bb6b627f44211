/*
 * Prepares every screen test the same way. Before each test it puts the SDK on the debug host,
 * starts the test server with SdkTestSupport and runs host selection with a throwaway activity. It
 * then keeps the user from the first "success 1" callback as visitor and clears the recorded
 * calls, so each test sees only its own. After each test it stops the server and clears
 * RemoteRequestUrl.IsDebug. The helpers open MFActivity with the V, R and P extras, find views by
 * resource name, and act on them as a user or host app would.
 */
package com.dropbox.mfsdk.view;

import static com.dropbox.mfsdk.SdkTestSupport.user;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dropbox.mfsdk.SdkTestSupport;
import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.request.AutoSelectHost;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import mfserver.MFServer;

/** A game started as usual (server, AppInit, entry as a fresh device's visitor), then the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected MFServer server;
    protected User visitor;

    @Before
    public void enter() {
        RemoteRequestUrl.setHostType(MFHostType.debug);
        server = SdkTestSupport.startServerAndInit();
        AutoSelectHost.AutoSelect(Robolectric.buildActivity(Activity.class).setup().get(), true);
        visitor = user(SdkTestSupport.awaitCall("success 1"));
        SdkTestSupport.calls.clear();
    }

    @After
    public void stop() {
        server.stop();
        RemoteRequestUrl.IsDebug = false;
    }

    /** Makes the device's visitor an MBean account. */
    protected static void bindMBean(String account, String password, String email) {
        // Only onSuccess sets the flag that the wait below polls.
        AtomicBoolean done = new AtomicBoolean();
        ApiService.mfBind("MBean", account, password, email, "", new IResponse<User>() {
            public void onSuccess(User user) {
                done.set(true);
            }
        });
        SdkTestSupport.await(done::get);
    }

    protected static MFActivity open(int v, String r, String p) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFActivity.class)
                .putExtra("V", v).putExtra("R", r).putExtra("P", p);
        return Robolectric.buildActivity(MFActivity.class, intent).setup().get();
    }

    protected static <T extends View> T find(Activity a, String id) {
        return find(a.getWindow().getDecorView(), id);
    }

    protected static <T extends View> T find(View root, String id) {
        // Resolves the id name through ResourceUtils in the root's context. The result is taken as
        // whatever view type the caller expects, so a wrong type throws ClassCastException at the
        // caller.
        return root.findViewById(ResourceUtils.getId(root.getContext(), id));
    }

    /** The first view under root that matches, or null. */
    protected static View first(View root, Predicate<View> match) {
        // Searches depth first, parent before children: a match on root ends the search, and
        // leaves skip the loop because its condition checks for a ViewGroup.
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = first(((ViewGroup) root).getChildAt(i), match);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    protected static void click(Activity a, String id) {
        find(a, id).performClick();
    }

    protected static void type(Activity a, String id, String text) {
        ((TextView) find(a, id)).setText(text);
    }

    protected static void agree(Activity a) {
        ((CheckBox) find(a, "cb_agreement")).setChecked(true);
    }

    protected static String error(Activity a) {
        // Runs work queued on the main thread first, so an error posted there by a reply is on
        // screen before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) find(a, "mf_error")).getText().toString();
    }

    protected static String text(Activity a, String name) {
        return ResourceUtils.getStringText(a, name);
    }

    /** Answers the sign-in the screen started (Google, Facebook) as the host would. */
    protected static void answer(Activity a, int result, Intent data) {
        // The screen must already have started an activity for a result; the reply goes back to it
        // as that activity's result.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result, data);
    }
}
