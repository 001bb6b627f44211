/*
 * Builds a web page view for MFActivity. It inflates mf_view_web, puts an MFWebView under the
 * layout's other children, loads the URL, and wires the back control to finish the activity.
 */
package com.dropbox.mfsdk.floatwindow;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.MFWebView;

/**
 * 悬浮窗菜单打开的网页 (customer service, user center) in the SDK activity; back finishes it.
 */
public class FloatShowView extends FrameLayout {

    public FloatShowView(final MFActivity activity, String url) {
        super(activity);
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        // The layout and the id are looked up by name at run time, so mf_view_web and its back id
        // must exist in the app's resources.
        LayoutInflater.from(activity).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);
        MFWebView webView = new MFWebView(activity);
        // Index 0 places the web view below the inflated views, so the back control stays on top.
        addView(webView, 0);
        webView.loadUrl(url);
        findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
