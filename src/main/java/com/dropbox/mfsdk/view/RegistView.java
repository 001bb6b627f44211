/*
 * Shows a registration form that binds an account either from typed credentials or through Google,
 * Facebook or Play Games sign-in, and each route ends in activity.bindAccount or MF.bindFailed.
 * The constructor reads the cached MFConfig and then calls initView, which finds every view id by
 * name in the host package and inflates the layout. initView then sets which sign-in buttons show
 * and applies the theme, sends all clicks to the single onClick, and finally calls initPolicy to
 * build the agreement text with its links. Each bind route first passes checkAgreement, which
 * saves acceptance in ECache so that initPolicy ticks the box on the next visit. Errors appear in
 * the error TextView through showError, which posts to the UI thread.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.MFConfig;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.enums.MFTheme;
import com.dropbox.mfsdk.enums.Platform;
import com.dropbox.mfsdk.google.GameDataManager;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.SDKLogger;
import com.dropbox.mfsdk.utils.StringUtils;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so every clickable view registered in initView is told apart
 * only by comparing view ids in onClick.
 */
public class RegistView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = RegistView.class.getSimpleName();

    /**
     * Found in initView after inflation; they stay null until then, so onClick and showError
     * depend on initView having run.
     */
    private EditText account, password, re_password, email;
    private ImageView showPassword, showConfirmPassword;
    private CheckBox cb_agreement;
    private TextView error;

    /**
     * Resource ids are looked up by name at runtime with getIdentifier. getIdentifier returns 0
     * when a name is missing, and findViewById then returns null for it.
     */
    private int id_back, id_sign_up,
            policyId, loginGoogleId, loginFaceBookId,
            loginGameId, loginTvGameId,
            clearAccountId, clearEmailId, showPasswordId, showConfirmPasswordId, accountTitleId;

    private Resources resources;
    private View rootView;
    private String packageName;
    private MFActivity activity;
    private final MFConfig mfConfig;

    /**
     * Filled only on the sign-up path, after the agreement check passes, and then kept as the last
     * values submitted.
     */
    String s_account;
    String s_password;

    /**
     * Each dialog is created on the first tap of its link and reused for later taps.
     */
    private AgreementDialog serviceDialog, privacyDialog, managementDialog;

    public RegistView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the host is an MFActivity, whose Google
        // client, Facebook callback manager and bindAccount are used below.
        activity = (MFActivity) context;
        // initView calls methods on mfConfig directly, so the config must already be cached under
        // MFContext.MF_CONFIG before this view is built.
        mfConfig = (MFConfig) ECache.get(getContext()).getAsObject(MFContext.MF_CONFIG);
        initView();
    }

    //check agreement
    private boolean checkAgreement() {
        // Returns true when the caller must stop and false when it may go on. A layout with no
        // checkbox returns true here, so every guarded action stops early.
        if (null == cb_agreement)
            return true;
        if (cb_agreement.isChecked()) {
            // Any non-null value works as the marker, because initPolicy only checks whether
            // AGREEMENT is null.
            ECache.get(getContext()).put(MFContext.AGREEMENT, "agreement");
            return false;
        }

        String toastStr;
        // The same region test picks mf_policy or mf_policy_lucy in initPolicy, so the toast text
        // matches the agreement text that is shown.
        if (RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu || RemoteRequestUrl.IsTh) {
            toastStr = ResourceUtils.getStringText(getContext(), "toast_agreement");
        } else {
            toastStr = ResourceUtils.getStringText(getContext(), "toast_agreement_lucy");
        }
        Toast.makeText(getContext(), toastStr, Toast.LENGTH_SHORT).show();

        return true;
    }

    /**
     * Builds the agreement sentence with clickable, coloured and underlined links to the terms,
     * policy and, in the lucy text, rules dialogs, and ticks the checkbox if acceptance was saved
     * earlier.
     */
    private void initPolicy() {
        String localAgreement = ECache.get(getContext()).getAsString(MFContext.AGREEMENT);
        if (localAgreement != null) {
            cb_agreement.setChecked(true);
        }

        Locale locale;
        // From API level N the primary locale comes from getLocales; older releases only have the
        // deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        // A span object can only be attached to one range at a time, because setting it again
        // moves it. That is why each link gets its own colour and underline spans.
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan us1 = new UnderlineSpan();
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan us2 = new UnderlineSpan();

        // Each tap first checks for an existing dialog, so repeated taps show one dialog instead
        // of building new ones.
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (serviceDialog == null)
                    serviceDialog = new AgreementDialog(activity, AgreementType.terms);
                serviceDialog.show();
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (privacyDialog == null)
                    privacyDialog = new AgreementDialog(activity, AgreementType.policy);
                privacyDialog.show();
            }
        };

        SpannableString ss;
        // The span ranges are fixed character offsets into the localized string resource, so they
        // must be changed whenever that text changes. An end index past the string length makes
        // setSpan throw. For example, in English characters 23 to 39 (16 characters) become the
        // terms link.
        if (RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu || RemoteRequestUrl.IsTh) {
            ss = new SpannableString(ResourceUtils.getStringText(activity, "mf_policy"));
            // Only zh, ko, ja, en and th get links. Any other language shows the sentence as plain
            // text with no clickable parts.
            if (locale.getLanguage().equals("zh")) {
                ss.setSpan(fcs1, 7, 11, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.setSpan(us1, 7, 11, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.setSpan(serviceSpan, 7, 11, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs2, 12, 17, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.setSpan(us2, 12, 17, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                ss.setSpan(privacySpan, 12, 17, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ko")) {
                ss.setSpan(fcs1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(serviceSpan, 0, 4, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs2, 5, 13, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us2, 5, 13, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(privacySpan, 5, 13, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ja")) {
                ss.setSpan(fcs1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                // In the Japanese mf_policy text the first link opens the privacy dialog and the
                // second opens the terms dialog, the reverse of the order used for the other
                // languages.
                ss.setSpan(privacySpan, 0, 4, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs2, 5, 15, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us2, 5, 15, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(serviceSpan, 5, 15, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("en")) {
                ss.setSpan(fcs1, 23, 39, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us1, 23, 39, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(serviceSpan, 23, 39, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs2, 44, 58, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us2, 44, 58, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(privacySpan, 44, 58, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("th")) {
                ss.setSpan(fcs1, 18, 40, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us1, 18, 40, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(serviceSpan, 18, 40, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs2, 45, 68, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us2, 45, 68, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(privacySpan, 45, 68, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            // The lucy text has a third link that opens the rules dialog, placed after the terms
            // and policy links.
            ss = new SpannableString(ResourceUtils.getStringText(activity, "mf_policy_lucy"));
            ForegroundColorSpan fcs3 = new ForegroundColorSpan(Color.parseColor("#598eef"));
            UnderlineSpan us3 = new UnderlineSpan();
            ClickableSpan managementSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (managementDialog == null)
                        managementDialog = new AgreementDialog(activity, AgreementType.rules);
                    managementDialog.show();
                }
            };
            if (locale.getLanguage().equals("zh")) {
                ss.setSpan(fcs1, 7, 11, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us1, 7, 11, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(serviceSpan, 7, 11, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs2, 12, 17, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us2, 12, 17, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(privacySpan, 12, 17, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs3, 18, 22, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us3, 18, 22, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(managementSpan, 18, 22, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ko")) {
                ss.setSpan(fcs1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(serviceSpan, 0, 4, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs2, 5, 13, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us2, 5, 13, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(privacySpan, 5, 13, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs3, 14, 18, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us3, 14, 18, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(managementSpan, 14, 18, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ja")) {
                ss.setSpan(fcs1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us1, 0, 4, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(serviceSpan, 0, 4, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs2, 5, 15, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us2, 5, 15, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(privacySpan, 5, 15, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs3, 18, 22, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us3, 18, 22, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(managementSpan, 18, 22, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("en")) {
                ss.setSpan(fcs1, 23, 39, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us1, 23, 39, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(serviceSpan, 23, 39, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs2, 41, 55, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us2, 41, 55, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(privacySpan, 41, 55, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs3, 60, 76, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us3, 60, 76, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(managementSpan, 60, 76, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("th")) {
                ss.setSpan(fcs1, 18, 40, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us1, 18, 40, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(serviceSpan, 18, 40, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs2, 44, 68, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us2, 44, 68, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(privacySpan, 44, 68, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

                ss.setSpan(fcs3, 74, 94, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(us3, 74, 94, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(managementSpan, 74, 94, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        // ClickableSpan only receives taps when LinkMovementMethod is set. The transparent
        // highlight stops a tapped link from keeping a coloured background.
        TextView policy = rootView.findViewById(policyId);
        policy.setText(ss);
        policy.setMovementMethod(LinkMovementMethod.getInstance());
        policy.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    //login with facebook
    private void setFBLoginHandle() throws PackageManager.NameNotFoundException {
        // logout first
        LoginManager.getInstance().logOut();

        // The Facebook SDK sends the login result to this callback through
        // activity.fb_callbackManager, so the activity must pass its activity results on to that
        // manager.
        LoginManager.getInstance().registerCallback(activity.fb_callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After login succeeds, a Graph "me" request for the fields set below
                        // fetches the profile used to bind the account.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {
                                        try {
                                            // getString throws when id or name is missing, and a
                                            // null object throws when dereferenced. Both are
                                            // caught below and reported as bindFailed(4011). Email
                                            // is optional and defaults to an empty string.
                                            String fb_id = object.getString("id");
                                            String fb_email = object.optString("email", "");
                                            String name = object.getString("name");

                                            // Social bindings pass an empty password; the Facebook
                                            // id is the account key.
                                            activity.bindAccount(Platform.Facebook.name(), fb_id, "", fb_email, name);
                                        } catch (Exception e) {
                                            showError(e.getMessage());
                                            MF.bindFailed(4011, e.getMessage());
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "name,email,gender,link");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login is shown to the user and reported through
                        // bindFailed(4009).
                        SDKLogger.e("FB_LOGIN", "cancel");
                        showError("Facebook login cancel");
                        MF.bindFailed(4009, "Facebook login cancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        SDKLogger.e(TAG, "FBException" + e.toString());
                        showError("FacebookException" + e.getMessage());
                        MF.bindFailed(4010, e.getMessage());
                    }
                });
        //pull up login view
        if (UpdateInfo.with_messenger.equals("1")) {
            //reads `com.facebook.PAGE_ID` from the application meta-data
            PackageManager pm = activity.getPackageManager();
            // The Messenger variant needs a non-empty com.facebook.PAGE_ID meta-data entry. The
            // exception thrown when it is missing is turned into bindFailed(208) by onClick.
            ApplicationInfo appInfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // The page id read here is passed to setMessengerPageId below when the Messenger
            // variant is on.
            String msPageId = appInfo.metaData.getString("com.facebook.PAGE_ID");
            if (msPageId == null || msPageId.isEmpty()) {
                throw new PackageManager.NameNotFoundException("Invalid facebook page id!");
            }
            // The Messenger variant also asks for the user_messenger_contact permission in
            // addition to public_profile and email.
            LoginManager.getInstance()
                    .setMessengerPageId(msPageId)
                    .logInWithReadPermissions(activity, Arrays.asList("user_messenger_contact", "public_profile", "email"));
        } else {
            LoginManager.getInstance()
                    .logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    //使用google账号登录
    private void signInWithGoogle() {
        // The Google client is created on first use only.
        if (null == activity.client) {
            activity.initGoogleClient();
        }

        Intent signInIntent = activity.client.getSignInIntent();
        // The result comes back in the activity's onActivityResult under MFActivity.RC_SIGN_IN.
        activity.startActivityForResult(signInIntent, MFActivity.RC_SIGN_IN);
    }

    //signInWithPlayGame
    private void signInWithPlayGame() {
        // Runs in two steps: Play Games sign-in first, then a lookup of the current player whose
        // id and display name are bound. A sign-in failure is reported as bindFailed(-1, msg).
        GameDataManager.getInstance().googleGameSignIn(activity, new GameDataManager.MGoogleGameSignInCallBack() {
            @Override
            public void onSuccess() {
                GameDataManager.getInstance().getCurrentPlayer(activity, new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        activity.bindAccount(Platform.PlayGame.name(), player.getPlayerId(), "", "", player.getDisplayName());
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                MF.bindFailed(-1, msg);
            }
        });
    }

    //init
    public void initView() {
        // Every id is resolved against the host package's resources, so the layout and drawables
        // must exist under these exact names there.
        resources = activity.getResources();
        packageName = activity.getPackageName();

        id_back = resources.getIdentifier("mf_back", "id", packageName);
        id_sign_up = resources.getIdentifier("sign_up", "id", packageName);
        policyId = resources.getIdentifier("tv_policy", "id", packageName);

        loginGoogleId = resources.getIdentifier("login_google", "id", packageName);
        loginFaceBookId = resources.getIdentifier("login_facebook", "id", packageName);
        loginGameId = resources.getIdentifier("login_play_game", "id", packageName);
        loginTvGameId = resources.getIdentifier("tv_play_game", "id", packageName);

        int id_agreement = resources.getIdentifier("cb_agreement", "id", packageName);
        int id_bg = resources.getIdentifier("register_top", "id", packageName);
        int id_register_root = resources.getIdentifier("root_register", "id", packageName);

        clearAccountId = resources.getIdentifier("clear_account", "id", packageName);
        clearEmailId = resources.getIdentifier("clear_email", "id", packageName);
        showPasswordId = resources.getIdentifier("show_password", "id", packageName);
        showConfirmPasswordId = resources.getIdentifier("show_confirm_password", "id", packageName);
        accountTitleId = resources.getIdentifier("mf_account_title", "id", packageName);

        // With this view passed as root, the layout's children are attached to this LinearLayout
        // and inflate returns this same view. That is why findViewById on this and on rootView
        // give the same results.
        rootView = LayoutInflater.from(activity).inflate(
                resources.getIdentifier(
                        "mf_register_layout",
                        "layout",
                        packageName
                ),
                this
        );

        // The matching is by substring, so a portal string holding "google" shows the Google
        // button. When login_portal is null, every sign-in button keeps the visibility set in the
        // layout.
        if (mfConfig.getLogin_portal() != null) {
            if (mfConfig.getLogin_portal().contains("google"))
                rootView.findViewById(loginGoogleId).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(loginGoogleId).setVisibility(View.GONE);

            if (mfConfig.getLogin_portal().contains("facebook"))
                rootView.findViewById(loginFaceBookId).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(loginFaceBookId).setVisibility(View.GONE);

            if (mfConfig.getLogin_portal().contains("playgame"))
                rootView.findViewById(loginGameId).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(loginGameId).setVisibility(View.GONE);
        }
        //初始化
        account = rootView.findViewById(
                resources.getIdentifier("account", "id", packageName)
        );
        password = rootView.findViewById(resources.getIdentifier("password", "id", packageName));
        re_password = rootView.findViewById(resources.getIdentifier("re_password", "id", packageName));
        email = rootView.findViewById(resources.getIdentifier("email", "id", packageName));
        cb_agreement = rootView.findViewById(id_agreement);
        showPassword = findViewById(showPasswordId);
        showConfirmPassword = findViewById(showConfirmPasswordId);
        error = rootView.findViewById(resources.getIdentifier("mf_error", "id", packageName));
        TextView accountTitle = rootView.findViewById(accountTitleId);

        TextView tv_version = rootView.findViewById(resources.getIdentifier("tv_version", "id", packageName));
        // Shows the SDK version string in the form.
        tv_version.setText(MFContext.SDK_VERSION);

        TextView tv_game = rootView.findViewById(loginTvGameId);
        // mf_game_login is a format string, and MFContext.playGameDisplayName fills its
        // placeholder.
        tv_game.setText(String.format(ResourceUtils.getStringText(activity, "mf_game_login"), MFContext.playGameDisplayName));

        // For each theme, the header drawable is chosen by the orientation at build time and the
        // root background is replaced. The view does not update on rotation unless it is rebuilt.
        if (UpdateInfo.theme.equals(MFTheme.lky.string())) {
            int drawableId;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                drawableId = resources.getIdentifier("login_top_billion", "drawable", packageName);
            } else {
                drawableId = resources.getIdentifier("login_top_billion_vertical", "drawable", packageName);
            }
            Drawable ld = resources.getDrawable(drawableId);
            ImageView iv_bg = rootView.findViewById(id_bg);
            iv_bg.setImageDrawable(ld);
            //background
            rootView.findViewById(id_register_root).setBackgroundColor(0xfffbfbfb);
            accountTitle.setText(ResourceUtils.getStringText(getContext(), "mf_billion_bind"));
        }
        if (UpdateInfo.theme.equals(MFTheme.hms.string())) {
            int drawableId;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                drawableId = resources.getIdentifier("login_top_hmz", "drawable", packageName);
            } else {
                drawableId = resources.getIdentifier("login_top_vertical_hmz", "drawable", packageName);
            }
            Drawable ld = resources.getDrawable(drawableId);
            ImageView iv_bg = rootView.findViewById(id_bg);
            iv_bg.setImageDrawable(ld);
            //background
            rootView.findViewById(id_register_root).setBackgroundColor(0xfffbfbfb);
            accountTitle.setText(ResourceUtils.getStringText(getContext(), "mf_hms_bind"));
        }
        if (UpdateInfo.theme.equals(MFTheme.emt.string())) {
            int drawableId;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                drawableId = resources.getIdentifier("login_top_emt", "drawable", packageName);
            } else {
                drawableId = resources.getIdentifier("login_top_vertical_emt", "drawable", packageName);
            }
            Drawable ld = resources.getDrawable(drawableId);
            ImageView iv_bg = rootView.findViewById(id_bg);
            iv_bg.setImageDrawable(ld);
            //background
            rootView.findViewById(id_register_root).setBackgroundColor(0xfffbfbfb);
            // INVISIBLE hides the title but keeps its space in the layout, unlike GONE.
            accountTitle.setVisibility(INVISIBLE);
        }

        // The tv_play_game label gets no listener; only the login_play_game view starts Play Games
        // sign-in.
        rootView.findViewById(id_back).setOnClickListener(this);
        rootView.findViewById(id_sign_up).setOnClickListener(this);
        rootView.findViewById(loginFaceBookId).setOnClickListener(this);
        rootView.findViewById(loginGoogleId).setOnClickListener(this);

        rootView.findViewById(clearAccountId).setOnClickListener(this);
        rootView.findViewById(clearEmailId).setOnClickListener(this);
        rootView.findViewById(showPasswordId).setOnClickListener(this);
        rootView.findViewById(showConfirmPasswordId).setOnClickListener(this);
        rootView.findViewById(loginGameId).setOnClickListener(this);

        //策略
        initPolicy();
    }

    @Override
    public void onClick(View v) {
        // Every listener registered in initView lands here; the branch is picked by comparing the
        // clicked view's id.
        if (v.getId() == id_back) {
            activity.finish();
        } else if (v.getId() == id_sign_up) {
            // Sign-up is refused until the agreement box is ticked.
            if (checkAgreement())
                return;

            // Checks run in order (account length, email format, password length, password match),
            // and only the first failure is shown.
            s_account = account.getText().toString();
            s_password = password.getText().toString();
            String s_repass = re_password.getText().toString();
            String s_email = email.getText().toString();

            //长度
            if (s_account.length() < 6 ||
                    s_account.length() > 18) {
                showError(ResourceUtils.getStringText(getContext(), "account_invalid"));
                return;
            }

            // The email field is optional; it is checked only when it is not empty.
            if (!s_email.isEmpty()) {//邮箱不为空
                //邮箱合法性
                if (!StringUtils.checkEmail(s_email)) {
                    showError(ResourceUtils.getStringText(getContext(), "email_invalid"));
                    return;
                }
            }
            //密码长度
            if (s_password.length() < 6 ||
                    s_password.length() > 18) {
                showError(ResourceUtils.getStringText(getContext(), "password_invalid"));
                return;
            }

            //密码不一致
            if (!s_password.equals(s_repass)) {
                // Only the first password goes to bindAccount; the confirmation is used just for
                // this comparison.
                showError(ResourceUtils.getStringText(getContext(), "password_inconsistency"));
                return;
            }

            // A bind from typed credentials uses the MBean platform with an empty display name.
            activity.bindAccount(Platform.MBean.name(), s_account, s_password, s_email, "");
        } else if (v.getId() == loginGoogleId) {
            if (checkAgreement())
                return;
            signInWithGoogle();
        } else if (v.getId() == loginFaceBookId) {
            if (checkAgreement())
                return;
            // Missing package info or a missing Messenger page id ends up here and is reported
            // through bindFailed(208).
            try {
                setFBLoginHandle();
            } catch (PackageManager.NameNotFoundException e) {
                SDKLogger.e("Facebook login", e.getMessage());
                MF.bindFailed(208, e.getMessage());
            }
        } else if (v.getId() == clearAccountId) {
            //clear account or email
            account.setText("");
        } else if (v.getId() == clearEmailId) {
            email.setText("");
        } else if (v.getId() == showPasswordId ||
                v.getId() == showConfirmPasswordId) {
            // The toggle reads only the password field and updates both fields and both icons
            // together, so they stay in step. If the layout's starting input type is not exactly
            // text plus password, the first tap hides the text.
            if (password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                re_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPassword.setImageDrawable(ResourceUtils.getDrawable(activity, "ic_show_pwd"));
                showConfirmPassword.setImageDrawable(ResourceUtils.getDrawable(activity, "ic_show_pwd"));
            } else {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                re_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPassword.setImageDrawable(ResourceUtils.getDrawable(activity, "ic_hide_pwd"));
                showConfirmPassword.setImageDrawable(ResourceUtils.getDrawable(activity, "ic_hide_pwd"));
            }

            // Changing the input type moves the cursor, so the focused field's cursor is put back
            // at the end of its text.
            if (password.isFocused()) {
                password.setSelection(password.getText().length());
            }
            if (re_password.isFocused()) {
                re_password.setSelection(re_password.getText().length());
            }
        } else if (v.getId() == loginGameId) {
            if (checkAgreement())
                return;
            signInWithPlayGame();
        }
    }

    /**
     * Facebook callbacks may call this off the UI thread, so the text is set through
     * runOnUiThread. A null message or a missing error view is ignored.
     */
    public void showError(final String str) {
        if (error != null && str != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error.setText(str);
                }
            });
        }
    }
}
