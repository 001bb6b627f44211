package com.dropbox.mfsdk.floatview;

import java.lang.ref.WeakReference;

/**
 * 浮窗红点总控: keeps the float logo on screen, so a menu can set the logo's red total.
 */
public class FloatManager {
    private static final FloatManager instance = new FloatManager();
    private WeakReference<LogoImageView> logo = new WeakReference<>(null);

    public static FloatManager getInstance() {
        return instance;
    }

    /**
     * A LogoImageView registers itself here while it is attached to a window.
     */
    void setLogo(LogoImageView view) {
        logo = new WeakReference<>(view);
    }

    void removeLogo(LogoImageView view) {
        if (logo.get() == view) {
            logo.clear();
        }
    }

    /**
     * Shows or clears the red dot on the float logo; does nothing while no logo is shown.
     */
    public void showRedTotal(boolean show) {
        LogoImageView view = logo.get();
        if (view != null) {
            view.setIsShowDot(show);
        }
    }
}
