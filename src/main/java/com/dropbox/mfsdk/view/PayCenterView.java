/*
 * Shows the web page at the given url inside this FrameLayout and turns calls from the page's
 * script into native actions. init builds the views and registers a JavaScript object, so the
 * activity, url and product_id must be set before it runs, which the constructor does. Each script
 * callback and the back button end the hosting activity. The error callback and the back button
 * also report a failure through MF.mfContext.imfListener.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.GPBridgeActivity;

public class PayCenterView extends FrameLayout {
    private FrameLayout rootView;

    private MFWebView webView;
    private MFActivity activity;
    private String product_id;
    private String url;
    private String pkgName;
    private Resources resource;
    private Context context;

    public PayCenterView(Context context, MFActivity activity, String url, String product_id) {
        super(context);
        this.context=context;
        this.activity = activity;
        this.url = url;
        this.product_id =product_id;
        init();
    }

    public void init() {
        resource = getContext().getResources();
        pkgName = getContext().getPackageName();
        // Because this view is passed as the parent, inflate attaches the layout to it and returns
        // this same view, so rootView is this FrameLayout.
        rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(resource.getIdentifier("mf_view_web", "layout", pkgName), this);
        webView = new MFWebView(getContext());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Index 0 places the web view beneath the inflated children, so the back button stays
        // drawn on top of the page.
        rootView.addView(webView, 0);
        rootView.findViewById(resource.getIdentifier("back", "id", pkgName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                MF.mfContext.imfListener.onFailed(3, 3008, "fail");
            }
        });
        webView.addJavascriptInterface(new JsObject(), "Morefun");
        webView.loadUrl(url);
    }

    /**
     * Page script calls these annotated methods on the web view's background thread, not on the
     * main thread.
     */
    private class JsObject {
        @JavascriptInterface
        public void onPayError(String msg) {
            MF.mfContext.imfListener.onFailed(3, 3006, "failed");
            activity.finish();
        }

        @JavascriptInterface
        public void onClose(String msg){
            activity.finish();
        }
        @JavascriptInterface
        public void onActivateBrowser(String url){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Opens the url from the page in whichever app handles ACTION_VIEW for it, then closes
            // this screen.
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            activity.finish();
        }

        @JavascriptInterface
        public void onCallGooglePay(String extraData){
            Intent intent = new Intent(context, GPBridgeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Passes the stored product_id as "sku" and the page's string as "extraData" to
            // GPBridgeActivity, then finishes this screen.
            intent.putExtra("sku",product_id);
            intent.putExtra("extraData",extraData);
            context.startActivity(intent);
            activity.finish();
        }
    }
}
