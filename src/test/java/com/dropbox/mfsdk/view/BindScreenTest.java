/*
 * Screen tests for MFActivity's bind view, built on ScreenTestBase's helpers for opening screens,
 * typing, clicking and reading errors. Invalid input is refused on screen without any server call.
 * A valid MBean bind keeps the visitor's uid, changes the user type, stores the credentials and
 * closes the screen. Google and Facebook binds are driven by faked sign-in results, and a server
 * refusal is both shown and reported as a bind failure with code 4.
 */
package com.dropbox.mfsdk.view;

import static com.dropbox.mfsdk.SdkTestSupport.awaitCall;
import static com.dropbox.mfsdk.SdkTestSupport.calls;
import static com.dropbox.mfsdk.SdkTestSupport.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.utils.UserCrypto;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BindScreenTest extends ScreenTestBase {

    /**
     * The email may be empty: the last test binds with "" and still reaches the server.
     */
    private static void fill(MFActivity a, String account, String email, String password, String again) {
        type(a, "account", account);
        type(a, "email", email);
        type(a, "password", password);
        type(a, "re_password", again);
        click(a, "sign_up");
    }

    @Test
    public void checksThenBindsAndSavesCredentials() {
        // Binding from an Application starts MFActivity with extra V set to V_BIND.
        MF.bindMFAccount(RuntimeEnvironment.getApplication());
        assertEquals(MFActivity.V_BIND, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("V", 0));
        MFActivity a = open(MFActivity.V_BIND, null, null);
        agree(a);
        // Each row gives account, email, password, repeated password, and the resource name of the
        // expected error. The four rows are a 20-character account, a malformed email, a
        // 5-character password and a mismatched repeat.
        String[][] refused = {{"player01234567890123", "", "secret01", "secret01", "account_invalid"},
                {"player01", "not-an-email", "secret01", "secret01", "email_invalid"},
                {"player01", "", "12345", "12345", "password_invalid"}, {"player01", "", "secret01", "secret02", "password_inconsistency"}};
        for (String[] r : refused) {
            fill(a, r[0], r[1], r[2], r[3]);
            assertEquals(text(a, r[4]), error(a));
        }
        // None of the refused inputs reached the server: no callback was recorded.
        assertTrue(calls.isEmpty());
        fill(a, "player01", "p1@example.com", "secret01", "secret01");
        User u = user(awaitCall("success 4"));
        // Binding keeps the visitor's uid but changes its type to MBean and its username to the
        // new account.
        assertEquals(visitor.getUid() + " MBean player01", u.getUid() + " " + u.getUser_type() + " " + u.getUsername());
        // The account and password are saved, and UserCrypto.deCrypto returns them in that order.
        assertArrayEquals(new String[]{"player01", "secret01"}, UserCrypto.deCrypto(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void googleAndFacebookBind() {
        MFActivity a = open(MFActivity.V_BIND, null, null);
        agree(a);
        click(a, "login_google");
        // The Google result is faked by an id extra alone; Facebook also carries a name.
        answer(a, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-200"));
        assertEquals(visitor.getUid() + " Google", uidAndType(awaitCall("success 4")));
        // Clears the recorded calls so that the next wait matches only the Facebook bind.
        calls.clear();
        a = open(MFActivity.V_BIND, null, null);
        click(a, "login_facebook");
        answer(a, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ID, "fb-8").putExtra(LoginManager.EXTRA_NAME, "Fred"));
        assertEquals(visitor.getUid() + " Facebook", uidAndType(awaitCall("success 4")));
    }

    private static String uidAndType(String call) {
        User u = user(call);
        return u.getUid() + " " + u.getUser_type();
    }

    @Test
    public void refusedBindIsShownAndReportedAsBindFailure() {
        // Binds player01 beforehand, so the second bind of that account is refused by the server
        // with 2004.
        bindMBean("player01", "secret01", "");
        MFActivity a = open(MFActivity.V_BIND, null, null);
        agree(a);
        fill(a, "player01", "", "secret01", "secret01");
        assertEquals("failed 4 2004 account exists", awaitCall("failed"));
        assertEquals("account exists", error(a));
    }
}
