/*
 * Handles the broadcast sent after the user picks a share-chooser target and passes the chosen
 * component to MF.shareSheetListener.
 */
package com.dropbox.mfsdk.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.NativeShareListener;

public class ShareSheetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName cn = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (cn != null) {
            // The static is read once into a local, so the null check and the call use the same
            // object.
            NativeShareListener listener = MF.shareSheetListener;
            if (listener != null) listener.onShared(cn);
        }
    }
}
