/*
 * Stand-in for the Play Games services sign-in client: a device starts signed out; signIn signs
 * the device's player in and the state is kept in the app's preferences.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.prefs(context).getBoolean("signed_in", false)));
    }

    public Task<AuthenticationResult> signIn() {
        PlayGames.prefs(context).edit().putBoolean("signed_in", true).apply();
        return isAuthenticated();
    }
}
