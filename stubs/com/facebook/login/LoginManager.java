/*
 * Stand-in for the Facebook SDK's LoginManager: starts the login Intent (ACTION_LOGIN, request
 * code REQUEST_CODE) for the host to answer. The host's result Intent carries the identity in the
 * extras EXTRA_ID, EXTRA_NAME, EXTRA_EMAIL (and EXTRA_TOKEN); a cancelled result is a cancel, an
 * EXTRA_ERROR message an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_ID = "id", EXTRA_NAME = "name", EXTRA_EMAIL = "email",
            EXTRA_TOKEN = "token", EXTRA_ERROR = "error";
    private static final LoginManager INSTANCE = new LoginManager();
    private String messengerPageId;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        // no session is kept between logins
    }

    public LoginManager setMessengerPageId(String pageId) {
        messengerPageId = pageId;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                            data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL))));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        if (messengerPageId != null) {
            intent.putExtra("messenger_page_id", messengerPageId);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
