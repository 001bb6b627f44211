package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载框: a spinner over the screen while a request runs; it cannot be cancelled by the user.
 */
public class CProgressDialog extends Dialog {

    private CProgressDialog(Context context) {
        super(context, context.getResources().getIdentifier("CustomDialog", "style", context.getPackageName()));
        setContentView(new ProgressBar(context));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static CProgressDialog createDialog(Context context) {
        return new CProgressDialog(context);
    }
}
