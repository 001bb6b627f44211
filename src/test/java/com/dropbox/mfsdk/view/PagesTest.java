/*
 * Checks the MFActivity pages other than login, plus two dialogs, against the test server of
 * ScreenTestBase. Web pages get their URL in the R extra and are reached as the first MFWebView
 * under the window. The pay center is driven by calling its "Morefun" script object through
 * reflection, with the product id passed in P. The remaining tests work on a plain host activity
 * or on the web view's clients directly: EvaluationDialog's rating paths, the file chooser's round
 * trip through PickMediaActivity, link and popup handling, and MFDialog's shared dialog.
 */
package com.dropbox.mfsdk.view;

import static com.dropbox.mfsdk.SdkTestSupport.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.request.RemoteRequestUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PagesTest extends ScreenTestBase {

    private static MFWebView web(Activity a) {
        return (MFWebView) first(a.getWindow().getDecorView(), v -> v instanceof MFWebView);
    }

    @Test
    public void webPagesLoadTheirUrlAndBackFinishes() {
        for (int v : new int[]{MFActivity.V_FBView, MFActivity.V_FBView_Customer, MFActivity.V_GAME, MFActivity.V_OTHER}) {
            // Each mode gets its own URL, so the check proves the page loaded exactly the R it was
            // given.
            String url = RemoteRequestUrl.customerUrl() + "?page=" + v;
            MFActivity a = open(v, url, null);
            assertEquals(url, shadowOf(web(a)).getLastLoadedUrl());
            click(a, "back");
            assertTrue(a.isFinishing());
        }
    }

    /** Calls one method of the page's "Morefun" object, as the page's script does. */
    private static MFActivity payCenter(int v, String method, String arg) throws Exception {
        MFActivity a = open(v, RemoteRequestUrl.getHOST() + "/rest/v2/pay", "gem_100");
        Object js = shadowOf(web(a)).getJavascriptInterface("Morefun");
        // getMethod finds only a public method taking one String. setAccessible lets the call
        // through even if the object's class is not public.
        Method m = js.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(js, arg);
        // Every script method tried here ends the screen.
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void payCenterScriptMethodsAndBack() throws Exception {
        // Of the five actions in this test, only two add a callback, recorded in the order checked
        // at the end.
        payCenter(MFActivity.V_Pay, "onPayError", "declined");
        payCenter(MFActivity.V_MPay, "onClose", "");
        Intent browser = shadowOf(payCenter(MFActivity.V_Pay, "onActivateBrowser", "https://pay.example/order/1")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://pay.example/order/1", browser.getAction() + " " + browser.getDataString());
        // The product id from the P extra becomes "sku" and the script's argument becomes
        // "extraData" when GPBridgeActivity is started.
        Intent pay = shadowOf(payCenter(MFActivity.V_Pay, "onCallGooglePay", "ext-1")).getNextStartedActivity();
        assertEquals(GPBridgeActivity.class.getName() + " gem_100 ext-1",
                pay.getComponent().getClassName() + " " + pay.getStringExtra("sku") + " " + pay.getStringExtra("extraData"));
        MFActivity a = open(MFActivity.V_Pay, RemoteRequestUrl.getHOST() + "/rest/v2/pay", "gem_100");
        click(a, "back");
        assertEquals(List.of("failed 3 3006 failed", "failed 3 3008 fail"), calls);
    }

    @Test
    public void ratingPicksStorePageOrCustomerService() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        OnEvaluationDialogClickListener listener = new OnEvaluationDialogClickListener() {
            public void onEvaluat(float stars) {
                heard.add("rated " + stars);
            }

            public void onCancel() {
                heard.add("closed");
            }
        };
        // Three runs: rate 5, rate 3, and -1, which closes the dialog without rating.
        for (float stars : new float[]{5, 3, -1}) {
            EvaluationDialog dialog = new EvaluationDialog.Builder(host).setOnEvaluationDialogClickListener(listener).build();
            dialog.show();
            View root = dialog.getWindow().getDecorView();
            if (stars == 5) { // the five stars fit the dialog's 280dp, and its text is dark on white
                // Idling the main looper lets the dialog lay out, so the widths compared below are
                // real.
                shadowOf(Looper.getMainLooper()).idle();
                RatingBar bar = find(root, "rating_bar");
                assertTrue(bar.getWidth() >= 5 * bar.getProgressDrawable().getIntrinsicWidth());
                assertTrue(Color.luminance(((TextView) find(root, "tv_title")).getCurrentTextColor()) < 0.2f);
            }
            if (stars < 0) {
                find(root, "btn_close").performClick();
            } else {
                ((RatingBar) find(root, "rating_bar")).setRating(stars);
                find(root, "btn_evaluat").performClick();
            }
            assertTrue(!dialog.isShowing());
        }
        Intent service = shadowOf(host).getNextStartedActivity(); // the latest first
        // The 3-star rating, started last, opens the customer service page with app id 10001. The
        // 5-star rating before it opened the store listing for the host's package.
        assertEquals(MFActivity.V_FBView_Customer, service.getIntExtra("V", 0));
        assertTrue(service.getStringExtra("R").startsWith(RemoteRequestUrl.customerUrl() + "?app_id=10001&app_name="));
        assertEquals("market://details?id=" + host.getPackageName(), shadowOf(host).getNextStartedActivity().getDataString());
        assertEquals(List.of("rated 5.0", "rated 3.0", "closed"), heard);
    }

    @Test
    public void fileChooserGetsThePickedUriOrNull() {
        // The media read permissions are granted up front; the test expects the chooser to start
        // PickMediaActivity at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        MFActivity a = open(MFActivity.V_FBView, RemoteRequestUrl.customerUrl(), null);
        MFWebView w = web(a);
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        List<Object> got = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // The callback records the first picked Uri, or "none" when it is handed null.
            chrome.onShowFileChooser(w, uris -> got.add(uris == null ? "none" : uris[0]), null);
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(PickMediaActivity.class.getName() + " 9001", pick.intent.getComponent().getClassName() + " " + pick.requestCode);
            // An OK result with data hands the picked Uri back; a cancel with no data hands null.
            shadowOf(a).receiveResult(pick.intent, result, result == Activity.RESULT_OK ? new Intent().setData(picked) : null);
        }
        assertEquals(List.of(picked, "none"), got);
    }

    @Test
    public void unhandledLinkKeepsThePageAndClosedPopupIsRemoved() {
        MFActivity a = open(MFActivity.V_FBView, RemoteRequestUrl.customerUrl(), null);
        MFWebView w = web(a);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "nosuchapp://open"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        // The popup request is expected to add a new WebView as the last child of the page's view.
        chrome.onCreateWindow(w, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, w.new WebViewTransport()));
        WebView popup = (WebView) w.getChildAt(w.getChildCount() - 1);
        chrome.onCloseWindow(popup);
        // Closing the popup must detach it from its parent and destroy it.
        assertTrue(popup.getParent() == null && shadowOf(popup).wasDestroyCalled());
    }

    @Test
    public void sharedDialogBelongsToTheActivityAskingForIt() {
        // The first activity gets the shared dialog and is then destroyed.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        MFDialog.createMFDialog(first.get());
        first.destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // Asked again from a second activity, the dialog's context wraps that activity, not the
        // destroyed one. getBaseContext unwraps the theme wrapper a dialog puts around its
        // context.
        assertSame(second, ((ContextWrapper) MFDialog.createMFDialog(second).getContext()).getBaseContext());
    }
}
