/*
 * MF.shareSheetListener holds the one that hears which share target was chosen.
 */
package com.dropbox.mfsdk.myinterface;

import android.content.ComponentName;

/**
 * 系统分享面板的结果
 */
public interface NativeShareListener {
    void onShared(ComponentName component);
}
