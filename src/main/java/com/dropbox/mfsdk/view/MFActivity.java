/*
 * Single host activity for the SDK's screens. The int extra V picks which view to build, and
 * showView swaps that view into a root FrameLayout while pushing it onto a stack that
 * onBackPressed pops. The login and bind screens set up Google and Facebook sign-in clients.
 * onActivityResult sends Google results to switchAccount or bindAccount, depending on the view on
 * screen, sends file chooser results to the web view callback, and passes everything else to
 * Facebook. Those two methods call ApiService behind a shared progress dialog, report through MF,
 * cache the token and close. onNewIntent reuses the activity either for a new screen or for a
 * redirect carrying a message query parameter.
 */
package com.dropbox.mfsdk.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.enums.Platform;
import com.dropbox.mfsdk.floatwindow.FloatShowView;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.SDKLogger;
import com.dropbox.mfsdk.utils.UserCrypto;
import com.dropbox.mfsdk.utils.XPermissionUtils;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class MFActivity extends FragmentActivity {


    public static final int LOGIN = 301, LOGIN_FORGET = 302, LOGIN_SERVICE = 303;
    /**
     * Created only for the switch and bind screens; onActivityResult forwards results to it only
     * when it has been set.
     */
    public CallbackManager fb_callbackManager;
    public GoogleSignInClient client;
    /**
     * Stack of the views shown so far, newest last; showView appends to it, and onBackPressed
     * drops the top entry and reshows the one below.
     */
    private List<View> viewCache = new ArrayList<>();
    private FrameLayout root;
    private ForgetView forgetView;
    private RegistView registView;
    private LoginViewNew loginView;
    /**
     * Request code that Google sign-in must be started with for onActivityResult to recognise its
     * result.
     */
    public static final int RC_SIGN_IN = 1009;

    /**
     * The view at the front of root decides the call: the login screen switches accounts and the
     * bind screen binds. Google supplies no password, so token is empty and UserCrypto is skipped
     * later on.
     */
    private void handleSignInResult(GoogleSignInAccount acct) {
        if (root.getChildAt(0) instanceof LoginViewNew) {
            switchAccount(Platform.Google.name(), acct.getId(), "", acct.getEmail(), acct.getDisplayName());
        }
        if (root.getChildAt(0) instanceof RegistView) {
            bindAccount(Platform.Google.name(), acct.getId(), "", acct.getEmail(), acct.getDisplayName());
        }
    }

    /**
     * mUMA is the pending file chooser callback. Each path answers it once and then clears it so
     * the next upload can start. A cancelled or empty pick sends null, which tells the page that
     * no file was chosen.
     */
    private void handleWebViewUpload(final int requestCode, final int resultCode, final Intent data) {
        if (MFWebView.mUMA == null) {
            SDKLogger.e("PickMedia", "ValueCallback is null");
            return;
        }
        if (resultCode != RESULT_OK || data.getData() == null) {
            MFWebView.mUMA.onReceiveValue(null);
            MFWebView.mUMA = null;
            return;
        }
        Uri[] uris = new Uri[1];
        uris[0] = data.getData();
        MFWebView.mUMA.onReceiveValue(uris);
        MFWebView.mUMA = null;
    }

    private void initView(Intent intent) {
        // A missing V extra reads as -1 and falls to default, which closes the activity.
        switch (intent.getIntExtra("V", -1)) {
            case V_SWITCH:
                initGoogleClient();
                fb_callbackManager = CallbackManager.Factory.create();
                // loginView and registView are kept in fields so the account callbacks can show
                // server errors on them.
                loginView = new LoginViewNew(MFActivity.this);
                showView(loginView);
                break;
            case V_FBView:
                // R carries the URL for the web-based screens, and P carries the product id for
                // payments.
                String floatMenuUrl = intent.getStringExtra("R");
                SDKLogger.d("MFActivity", floatMenuUrl);
                showView(new FloatShowView(this, floatMenuUrl));
                break;
            case V_Pay:
            case V_MPay:
                String payUrl = intent.getStringExtra("R");
                String productId = intent.getStringExtra("P");
                SDKLogger.d("MFActivity", payUrl);
                // V_Pay and V_MPay build the same pay view, just as V_GAME and V_OTHER below build
                // the same web view.
                showView(new PayCenterView(this, this, payUrl, productId));
                break;
            case V_GAME:
            case V_OTHER:
                String url = intent.getStringExtra("R");
                SDKLogger.d("MFActivity", url);
                showView(new GameHubView(this, this, url));
                break;
            case V_BIND:
                initGoogleClient();
                fb_callbackManager = CallbackManager.Factory.create();
                registView = new RegistView(MFActivity.this);
                showView(registView);
                break;
            case V_FBView_Customer:
                String customerService = intent.getStringExtra("R");
                SDKLogger.d("MFActivity", customerService);
                showView(new FloatShowView(this, customerService));
                break;
            default:
                finish();
                break;
        }

    }


    /**
     * Links a platform account to the current user. On success the user is signed, sent to the
     * listener as event 4, and the new-user and login events fire; then the token is cached and
     * the activity closes. On failure the activity stays open, and the error is shown and reported
     * only if a bind view exists.
     */
    public void bindAccount(final String platform, final String id, final String token, final String email, final String name) {
        showProgress();
        ApiService.mfBind(platform, id, token, email, name, new IResponse<User>() {
            @Override
            public void onFailed(int code, String message) {
                if (registView != null) {
                    registView.showError(message);
                    MF.bindFailed(code, message);
                }
                dismissProgress();
            }

            @Override
            public void onSuccess(User response) {
                response.setSignature(Crypto.MakeSignature(response));
                MF.mfContext.imfListener.onSuccess(4, JSON.toJSONString(response));  //回调 4 代表绑定成功
//                如果是新用户 打新用户激活
                if (response.getNew() == 1) {
                    FBAppsflyer.getInstance().registerEvent(MFActivity.this);
                }
                FBAppsflyer.getInstance().loginEvent(MFActivity.this);
                ECache.get(MFActivity.this).put(MFContext.K_Token, response.getToken());
                //密码不为空时把账号密码进行加密保存
                if (!token.isEmpty()) {
                    UserCrypto.dataCrypto(MFActivity.this, id, token);
                }
                finish();

            }
        });
    }

    /**
     * Does nothing when the dialog is missing or already hidden, so both callbacks can call it
     * without checking first.
     */
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // Dismissing first keeps the progress dialog from outliving the activity's window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.finish();
    }

    /**
     * Creates one ForgetView on first use and reuses it afterwards, so its typed email is kept
     * between visits unless setForgetView replaces it.
     */
    public ForgetView getForgetView() {
        if (forgetView == null) {
            forgetView = new ForgetView(this);
        }
        return forgetView;
    }

    /**
     * Requests the email and an ID token for the web client id stored in the host's string
     * resources; the resulting client is kept in a field for starting sign-in.
     */
    public void initGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()

                .requestIdToken(ResourceUtils.getStringText(this, "default_web_client_id"))
                .build();
        client = GoogleSignIn.getClient(this, gso);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // RC_SIGN_IN is Google sign-in, MFWebView.FCR is the web view file chooser, and everything
        // else goes to Facebook.
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled, and that failure
            // is only logged.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                SDKLogger.d("Google login", "firebaseAuthWithGoogle:" + (account == null ? "null" : account.getId()));
                if (account != null) {
                    handleSignInResult(account);
                }
            } catch (ApiException e) {
                // Google Sign In failed

                SDKLogger.w("Google login", "Google sign in failed" + e.getMessage());
            }
        } else if (requestCode == MFWebView.FCR) {
            handleWebViewUpload(requestCode, resultCode, data);
        } else {
            try {
                if (fb_callbackManager != null) {
                    fb_callbackManager.onActivityResult(requestCode, resultCode, data);
                    // Logs the Facebook login fragment result only when the extras contain one.
                    if (data != null && data.getExtras() != null && data.getExtras().getParcelable("com.facebook.LoginFragment:Result") != null) {
                        SDKLogger.i("FACE BOOK LOGIN RESULT::", data.getExtras().getParcelable("com.facebook.LoginFragment:Result").toString());
                    }
                }
            } catch (SecurityException exception) {
                // A SecurityException is reported as a failure: event 2 with code 2001 on the
                // login screen, or event 4 with code 4001 on the bind screen.
                if (root.getChildAt(0) instanceof LoginViewNew) {
                    MF.mfContext.imfListener.onFailed(2, 2001, exception.getMessage());
                }
                if (root.getChildAt(0) instanceof RegistView) {
                    MF.mfContext.imfListener.onFailed(4, 4001, exception.getMessage());
                }
                exception.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // With views A, B and C cached, the first remove drops C; the second takes B out and
        // showView puts it back, leaving A, B with B shown. With a single cached view, the
        // activity finishes instead.
        if (viewCache.size() > 1) {
            viewCache.remove(viewCache.size() - 1);
            // showView appends the view again, so it leaves the cache before being shown.
            showView(viewCache.remove(viewCache.size() - 1));
        } else {
            finish();
        }
    }

    private CProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is called later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏

        // Whenever the system bars reappear, MF.hideNav hides them again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                MF.hideNav(MFActivity.this);
            }
        });
        // Created before any view is built, so showProgress works from the first screen onward.
        mProgressDialog = CProgressDialog.createDialog(this);

        root = new FrameLayout(this);
        root.setBackground(null);
        // Returning true consumes any touch that reaches the root without being handled by the
        // shown view.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(root);
        AndroidBug5497Workaround.assistActivity(this);
        MF.hideNav(this);
        initView(getIntent());


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A V extra is a new screen request; it is handled like a fresh launch, but the view is
        // pushed onto the existing stack.
        if (intent.getIntExtra("V", -1) != -1) {
            initView(intent);
            return;
        }
        if (intent.getData() == null)
            return;
        // A redirect whose message parameter is success closes the activity; any other message is
        // shown as a toast.
        String message = intent.getData().getQueryParameter("message");
        if ("success".equals(message)) finish();
        else Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // XPermissionUtils handles the result first, then the superclass gets its usual call.
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    public void setForgetView(ForgetView forgetView) {
        this.forgetView = forgetView;
    }

    public void showProgress() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Only the newest view stays attached to root, while earlier views are held in viewCache so
     * back navigation can reattach them.
     */
    public void showView(View view) {
        root.removeAllViews();
        root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        viewCache.add(view);
    }

    /**
     * Same flow as bindAccount, but for login: success goes to the listener as event 2, and
     * failure is shown on the login view and passed to MF.switchFailed.
     */
    public void switchAccount(final String platform, final String id, final String token, String email, String name) {
        showProgress();
        ApiService.mfSwitch(platform, id, token, email, name, new IResponse<User>() {
            @Override
            public void onFailed(int code, String message) {
                if (loginView != null) {
                    loginView.showError(message);
                    MF.switchFailed(code, message);
                }
                dismissProgress();
            }

            @Override
            public void onSuccess(final User response) {
                response.setSignature(Crypto.MakeSignature(response));
                MF.mfContext.imfListener.onSuccess(2, JSON.toJSONString(response));  //回调 2 代表登录成功
                if (response.getNew() == 1) {
                    FBAppsflyer.getInstance().registerEvent(MFActivity.this);
                }
                FBAppsflyer.getInstance().loginEvent(MFActivity.this);
                ECache.get(MFActivity.this).put(MFContext.K_Token, response.getToken());
                //密码不为空时把账号密码进行加密保存
                if (!token.isEmpty()) {
                    UserCrypto.dataCrypto(MFActivity.this, id, token);
                }
                finish();

            }
        });
    }

    /**
     * Values of the V intent extra that initView dispatches on; any other value closes the
     * activity.
     */
    public static final int V_SWITCH = 101,
            V_FBView = 102,
            V_Pay = 103,
            V_MPay = 104,
            V_GAME = 105,
            V_BIND = 106,
            V_OTHER = 109, V_FBView_Customer = 1021;


}
