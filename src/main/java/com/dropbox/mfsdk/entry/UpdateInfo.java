package com.dropbox.mfsdk.entry;

import java.util.Arrays;

/**
 * 更新公告 and the config switches from the entry answer, set by AutoSelectHost. The defaults are
 * the values AutoSelectHost gives an absent flag, so the screens can read them before the entry
 * answer has come.
 */
public class UpdateInfo {
    public static String mContent;
    public static String mHref;
    public static boolean mForce;

    public static String cs_ctrl = "0";
    public static String assess_ctrl = "0";
    public static String theme = "";
    public static String with_messenger = "0";

    /**
     * dr_limit, in descending order.
     */
    public static Double[] LTV_THRESHOLD = new Double[0];
    /**
     * purchase_push_rate per channel.
     */
    public static int afRate;
    public static int fbRate;
    public static int firebaseRate;

    public static String string() {
        return "content=" + mContent + ", href=" + mHref + ", force=" + mForce
                + ", cs_ctrl=" + cs_ctrl + ", assess_ctrl=" + assess_ctrl + ", theme=" + theme
                + ", with_messenger=" + with_messenger + ", dr_limit=" + Arrays.toString(LTV_THRESHOLD)
                + ", afRate=" + afRate + ", fbRate=" + fbRate + ", firebaseRate=" + firebaseRate;
    }
}
