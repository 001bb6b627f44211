package com.dropbox.mfsdk.utils;

import android.content.Context;

public class Utils {

    /**
     * dp to pixels for this screen, rounded to the nearest pixel: 48dp is 144px at density 3.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
