package com.dropbox.mfsdk.enums;

/**
 * 主题: the config's "theme" value that picks a screen's header art.
 */
public enum MFTheme {
    lky, hms, emt;

    public String string() {
        return name();
    }
}
