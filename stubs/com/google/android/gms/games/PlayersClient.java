/*
 * Stand-in for the Play Games services players client: the current player is the device's own,
 * derived from its ANDROID_ID, and only while signed in.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Context context;

    PlayersClient(Context context) {
        this.context = context;
    }

    public Task<Player> getCurrentPlayer() {
        if (!PlayGames.prefs(context).getBoolean("signed_in", false)) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        String id = PlayGames.deviceId(context);
        return Tasks.forResult(new Player("g-" + id, "Player-" + id));
    }
}
