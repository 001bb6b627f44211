/*
 * Drives the SDK's login screen (MFActivity opened with V_SWITCH) against the test server that
 * ScreenTestBase starts, with the device's visitor already signed in and the recorded calls empty.
 * Each test fills the fields and clicks through the helpers. It then waits on SdkTestSupport.calls
 * for the line the screen reports and checks the text shown in mf_error or a toast. Tests that
 * sign in more than once clear calls between attempts, so each awaitCall sees only the newest
 * line.
 */
package com.dropbox.mfsdk.view;

import static com.dropbox.mfsdk.SdkTestSupport.awaitCall;
import static com.dropbox.mfsdk.SdkTestSupport.calls;
import static com.dropbox.mfsdk.SdkTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.SdkTestSupport;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.utils.ECache;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends ScreenTestBase {

    /**
     * Ticks the agreement before typing, because with the box unticked the screen shows a toast
     * and sends nothing. Returns the screen so callers can check whether it finished.
     */
    private static MFActivity login(String account, String password) {
        MFActivity a = open(MFActivity.V_SWITCH, null, null);
        agree(a);
        type(a, "account", account);
        type(a, "password", password);
        click(a, "login_more_fun");
        return a;
    }

    @Test
    public void mbeanLoginCachesTokenAndPrefillsNextTime() {
        bindMBean("player01", "secret01", "p1@example.com");
        // Switching account is expected to start MFActivity with V set to V_SWITCH; the 0 default
        // makes a missing extra fail the check.
        MF.switchMFAccount(RuntimeEnvironment.getApplication());
        assertEquals(MFActivity.V_SWITCH, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("V", 0));
        MFActivity a = login("player01", "secret01");
        // A login from this screen is recorded as "success 2", unlike the "success 1" that
        // ScreenTestBase waits for at entry.
        User u = user(awaitCall("success 2"));
        assertEquals("player01", u.getUsername());
        assertEquals(u.getToken(), ECache.get(a).getAsString("token"));
        assertTrue(a.isFinishing());
        // A new screen prefills both the account and the password from the last successful login.
        MFActivity next = open(MFActivity.V_SWITCH, null, null);
        assertEquals("player01", ((TextView) find(next, "account")).getText().toString());
        assertEquals("secret01", ((TextView) find(next, "password")).getText().toString());
    }

    @Test
    public void screenRefusesUntickedAgreementAndShortFields() {
        MFActivity a = open(MFActivity.V_SWITCH, null, null);
        type(a, "account", "player01");
        type(a, "password", "secret01");
        click(a, "login_more_fun");
        assertEquals(text(a, "toast_agreement_lucy"), ShadowToast.getTextOfLatestToast());
        agree(a);
        // A five-character account is refused while the eight characters of player01 pass; the
        // password check below refuses five characters as well.
        type(a, "account", "short");
        click(a, "login_more_fun");
        assertEquals(text(a, "account_invalid"), error(a));
        type(a, "account", "player01");
        type(a, "password", "12345");
        click(a, "login_more_fun");
        assertEquals(text(a, "password_invalid"), error(a));
        // Validation stops before any request: no callback was recorded and the screen stays open.
        assertTrue(calls.isEmpty() && !a.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        bindMBean("player01", "secret01", "");
        MFActivity a = login("player01", "secret02");
        // The server's code 2002 and its message reach the callback, and the same message is shown
        // on the screen.
        assertEquals("failed 2 2002 wrong password", awaitCall("failed 2"));
        assertEquals("wrong password", error(a));
    }

    @Test
    public void localAccountItemLogsIn() {
        MFActivity a = open(MFActivity.V_SWITCH, null, null);
        agree(a);
        click(a, "mf_local_account");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = find(dialog.getWindow().getDecorView(), "mf_recycler");
        // The RecyclerView creates its item views only while it is laid out, so without measure
        // and layout getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        // Only the visitor from ScreenTestBase is stored on the device, and it is labelled with a
        // "(Visitor)" suffix.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(visitor.getUsername() + "(Visitor)", ((TextView) find(list.getChildAt(0), "mf_account")).getText().toString());
        find(list.getChildAt(0), "mf_sign_in").performClick();
        assertEquals(visitor.getUid(), user(awaitCall("success 2")).getUid());
        assertTrue(!dialog.isShowing() && a.isFinishing());
    }

    @Test
    public void googleFacebookAndPlayGamesLogIn() {
        MFActivity a = open(MFActivity.V_SWITCH, null, null);
        agree(a);
        click(a, "login_google");
        answer(a, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-100").putExtra(GoogleSignIn.EXTRA_EMAIL, "g@example.com"));
        assertEquals("Google", user(awaitCall("success 2")).getUser_type());
        // Cleared so the next awaitCall cannot match the Google success.
        calls.clear();
        // The later screens are not ticked again, and these sign-ins are still expected to
        // succeed.
        a = open(MFActivity.V_SWITCH, null, null);
        click(a, "login_facebook");
        answer(a, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ID, "fb-7").putExtra(LoginManager.EXTRA_NAME, "Fay"));
        User fb = user(awaitCall("success 2"));
        assertEquals("Facebook/Fay", fb.getUser_type() + "/" + fb.getUsername());
        calls.clear();
        a = open(MFActivity.V_SWITCH, null, null);
        click(a, "login_play_game");
        assertEquals("PlayGame", user(awaitCall("success 2")).getUser_type());
    }

    @Test
    public void facebookCancelReports2009AndProfileWithoutName2010() {
        MFActivity a = open(MFActivity.V_SWITCH, null, null);
        agree(a);
        click(a, "login_facebook");
        // A canceled result is reported as code 2009. An OK result with an id but no name, below,
        // is reported as 2010, and only its message prefix is checked.
        answer(a, Activity.RESULT_CANCELED, null);
        assertEquals("failed 2 2009 Facebook login cancel", awaitCall("failed 2"));
        assertEquals("Facebook login cancel", error(a));
        calls.clear();
        click(a, "login_facebook");
        answer(a, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ID, "fb-8"));
        assertTrue(awaitCall("failed 2").startsWith("failed 2 2010 Facebook profile: "));
        assertTrue(error(a).startsWith("Facebook profile: "));
    }

    @Test
    public void backLeavesForgotPasswordThenFinishes() {
        MFActivity a = open(MFActivity.V_SWITCH, null, null);
        click(a, "forgot_psw");
        // The first back returns from the forgot-password view to the login view in the same
        // activity; only the second back finishes it.
        a.onBackPressed();
        assertTrue(find(a, "login_more_fun") != null && !a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgotPasswordMailsKnownAddressOnly() {
        bindMBean("player01", "secret01", "p1@example.com");
        MFActivity a = open(MFActivity.V_SWITCH, null, null);
        click(a, "forgot_psw");
        type(a, "email", "nobody@example.com");
        click(a, "mf_next");
        // The server answers an unknown address with "email not found", and await polls because
        // the reply is not there at once.
        SdkTestSupport.await(() -> error(a).equals("email not found"));
        type(a, "email", "p1@example.com");
        click(a, "mf_next");
        SdkTestSupport.await(() -> text(a, "mf_send_email_success").equals(ShadowToast.getTextOfLatestToast()));
        // After the mail is sent the screen is back on the login view and the forgot-password form
        // is gone.
        assertTrue(find(a, "login_more_fun") != null && find(a, "mf_next") == null);
    }
}
