/*
 * Called when a check finds an app on the disabled list.
 */
package com.dropbox.mfsdk.myinterface;

/**
 * 检测到禁用的应用
 */
public interface OnCheckPackageListener {
    void onDisable();
}
