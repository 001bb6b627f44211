/*
 * Full-screen web page shown inside MFActivity. The layout is inflated by resource name, an
 * MFWebView is inserted beneath the other children and the given URL is loaded. The back control
 * finishes the hosting activity. The three-argument constructor sets url and activity before
 * calling init, which needs both of them.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class GameHubView extends FrameLayout {
    private String url = "";
    private MFActivity activity;

    public GameHubView(Context context) {
        super(context);

    }

    public void init() {
        Resources resources = getContext().getResources();
        String packageName = getContext().getPackageName();
        // Attaches the layout into this FrameLayout and returns it, so rootView is this view.
        FrameLayout rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);
        WebView webView = new MFWebView(getContext());
        // Index 0 puts the web view behind the inflated children, so the back control stays drawn
        // on top.
        rootView.addView(webView, 0);

        // Every override defers to WebViewClient. Setting a client at all keeps link navigation
        // inside this web view rather than handing it to an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.loadUrl(this.url);
        rootView.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole activity rather than popping its view stack.
                activity.finish();
            }
        });
    }

    public GameHubView(Context context, MFActivity mfActivity, String url) {
        this(context);
        this.url = url;
        this.activity = mfActivity;
        init();
    }


}
