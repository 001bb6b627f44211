package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A full-screen window does not resize for the soft keyboard: this shrinks the activity's content
 * to the visible part of the window while the keyboard is up, so input fields stay in view.
 */
public class AndroidBug5497Workaround {
    private final View child;
    private final ViewGroup.LayoutParams params;
    private int previousHeight;

    private AndroidBug5497Workaround(Activity activity) {
        child = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        params = child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private void resize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int visible = r.bottom - r.top;
        if (visible == previousHeight || visible <= 0) {
            return;
        }
        int full = child.getRootView().getHeight();
        // more than a quarter hidden: the keyboard is up
        params.height = full - visible > full / 4 ? visible : ViewGroup.LayoutParams.MATCH_PARENT;
        child.requestLayout();
        previousHeight = visible;
    }
}
