/*
 * Builds non-cancelable dialogs that use the app's "CustomDialog" style, found by name at runtime.
 * createMFDialog keeps one shared instance and replaces it only when that instance was built for a
 * different context, while createNewMFDialog always builds a new one. show(View) sets a view as
 * the content and then displays the dialog.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

public class MFDialog extends Dialog {
    /**
     * Shared instance that createMFDialog returns again and again. It is replaced only when its
     * base context differs from the one passed in.
     */
    private static MFDialog dialog;
    public int Type = 0;

    public MFDialog(Context context, int theme) {
        super(context, theme);
        // With this off, the back key and outside taps do not close the dialog, so code must call
        // dismiss.
        this.setCancelable(false);
    }

    public static MFDialog createMFDialog(Context context) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        // A dialog made for another (possibly destroyed) activity cannot show on this one.
        if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
            dialog = new MFDialog(context,
                    res.getIdentifier("CustomDialog", "style", packageName));
        }
        return dialog;
    }

    public static MFDialog createNewMFDialog(Context context) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        // Never cached, so several of these can be open at once next to the shared one.
        return new MFDialog(context, res.getIdentifier("CustomDialog", "style", packageName));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void show(View view){
        try{
            // The content is set before show, so the dialog opens with this view. Exceptions from
            // either step are caught and dropped.
            setContentView(view);
            show();
        }catch (Exception e){

        }

    }
}
