/*
 * Stand-in for Google Sign-In's GoogleSignInClient: its sign-in Intent is for the host to answer.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("email_requested", options.email)
                .putExtra("server_client_id", options.idTokenClientId);
    }
}
