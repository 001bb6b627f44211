/*
 * Stand-in for Google Sign-In's GoogleSignIn: the sign-in Intent is answered by the host, whose
 * result Intent carries the account in the extras EXTRA_ID, EXTRA_EMAIL and EXTRA_NAME. No id (or a
 * cancelled result) fails with SIGN_IN_CANCELLED; an EXTRA_ERROR code fails with that code.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id", EXTRA_EMAIL = "email", EXTRA_NAME = "name", EXTRA_ERROR = "error";
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            return Tasks.forException(new ApiException(new Status(data.getIntExtra(EXTRA_ERROR, 8))));
        }
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_NAME)));
    }
}
