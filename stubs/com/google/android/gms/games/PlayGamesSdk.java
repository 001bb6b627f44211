/*
 * Stand-in for the Play Games services SDK (v2) entry point. Nothing to set up: the stand-in
 * keeps its state on the device (see PlayGames).
 */
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
