/*
 * Builds the SDK's login screen as a LinearLayout hosted by an MFActivity, and turns each button
 * into a sign-in attempt. The full constructor reads the cached MFConfig, then initView looks up
 * view ids by name, inflates the layout, applies the configured login buttons, theme art, saved
 * credentials and the policy text from initPolicy, and routes every click to onClick. onClick
 * makes the sign-in buttons wait on checkAgreement, then hands off to Google, Facebook, Play
 * Games, the password form or a saved-account dialog. Password, Facebook and Play Games logins end
 * in activity.switchAccount, Google's result goes back to the activity, saved accounts go through
 * switchWithAccount, and failures are shown with showError and reported through MF.switchFailed.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.DeviceUsers;
import com.dropbox.mfsdk.entry.MFConfig;
import com.dropbox.mfsdk.entry.MFSimpleAccount;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.enums.MFTheme;
import com.dropbox.mfsdk.enums.Platform;
import com.dropbox.mfsdk.google.GameDataManager;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.SDKLogger;
import com.dropbox.mfsdk.utils.StringUtils;
import com.dropbox.mfsdk.utils.UserCrypto;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Login view that handles its own button clicks. Only the single-argument constructor inflates and
 * wires the layout.
 */
public class LoginViewNew extends LinearLayout implements View.OnClickListener {
    private static final String TAG = LoginViewNew.class.getSimpleName();
    /**
     * Host activity, cast from the constructor's Context; it supplies the progress UI,
     * switchAccount, showView, the Google client and the Facebook callback manager.
     */
    private MFActivity activity;
    /**
     * SDK configuration from the cache; initView reads its login_portal list to decide which
     * social buttons to show.
     */
    private MFConfig mfConfig;
    /**
     * View ids resolved at runtime by resource name in initView, because the layout is looked up
     * by name in the host package; onClick compares clicked views against these values.
     */
    private int backId, accountTitleId,
            loginGoogleId, loginFaceBookId, loginMoreFunId,
            loginTvGameId, policyId, forgetId, serviceId,
            clearAccountId, showPasswordId, localAccountId,loginGameId;
    private View rootView;

    private TextView error, accountTitle;
    private ImageView showPassword;
    private EditText account, password;
    private CheckBox cb_agreement;
    /**
     * Built on the first tap of the saved-accounts entry and reused after that.
     */
    private MFLocalAccountDialog localAccountDialog;
    /**
     * Agreement dialogs opened from the clickable spans in the policy text; each one is created on
     * its first tap and shown again on later taps.
     */
    private AgreementDialog serviceDialog, privacyDialog, managementDialog;
    /**
     * Saved accounts read from the cache in initView; the dialog receives this list when it is
     * first built.
     */
    private List<MFSimpleAccount> localAccounts;

    /**
     * The only constructor that builds the UI; the context must be an MFActivity or the cast
     * throws ClassCastException.
     */
    public LoginViewNew(Context context) {
        super(context);
        activity = (MFActivity) context;
        // initView calls getLogin_portal on this object without a null check, so the config must
        // already be cached before the view is built.
        mfConfig = (MFConfig) ECache.get(getContext()).getAsObject(MFContext.MF_CONFIG);
        // Must run after activity and mfConfig are assigned, because initView uses both.
        initView();
    }

    /**
     * The XML-inflation constructors only call super and do not assign activity or mfConfig or
     * inflate the layout, so a view built through them has no working login UI.
     */
    public LoginViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true when the caller must stop, and false when sign-in may go on. A checked box
     * returns false and saves the consent; an unchecked box shows a toast and returns true. A
     * missing checkbox also returns true.
     */
    private boolean checkAgreement() {
        // Clears any earlier inline error so that only the result of this attempt is shown.
        error.setText("");
        if (cb_agreement == null){
            return true;
        }
        if (cb_agreement.isChecked()) {
            // Any non-null value stored under AGREEMENT makes initPolicy pre-check the box on the
            // next launch.
            ECache.get(getContext()).put(MFContext.AGREEMENT, "agreement");
            return false;
        } else {
            String errorText = ResourceUtils.getStringText(getContext(), "toast_agreement");
            // The Ko-local, US/EU and Thai regions keep the default message; every other region
            // gets the alternate agreement text.
            if(!RemoteRequestUrl.IsKoLocal && !RemoteRequestUrl.IsUsEu && !RemoteRequestUrl.IsTh){
                errorText = ResourceUtils.getStringText(getContext(), "toast_agreement_lucy");
            }
            Toast.makeText(getContext(), errorText, Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    /**
     * Pre-checks the consent box if consent was saved, then builds the policy line with tappable
     * links that open the agreement dialogs. Link ranges are fixed character offsets into the
     * localized string, chosen by region flag and UI language.
     */
    private void initPolicy() {
        if (ECache.get(getContext()).getAsString(MFContext.AGREEMENT) != null) {
            cb_agreement.setChecked(true);
        }
        Locale mLocale;
        // From API 24 the configuration holds a locale list, and its first entry is the main UI
        // language; older versions expose only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            mLocale = getResources().getConfiguration().locale;
        }
        // Each link needs its own color and underline objects, because calling setSpan again with
        // a span object that is already attached moves it rather than copying it.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan underlineSpan2 = new UnderlineSpan();
        // Opens the terms dialog. The dialog is built lazily against the activity and kept, so
        // repeated taps reuse one instance.
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (serviceDialog == null) {
                    serviceDialog = new AgreementDialog(activity, AgreementType.terms);
                }
                serviceDialog.show();
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (privacyDialog == null) {
                    privacyDialog = new AgreementDialog(activity, AgreementType.policy);
                }
                privacyDialog.show();
            }
        };

        SpannableString policyText;
        // These three regions use the two-link text (terms and privacy); every other region uses
        // the three-link text below, which adds a rules link.
        if(RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu || RemoteRequestUrl.IsTh) {
            policyText = new SpannableString(ResourceUtils.getStringText(activity, "mf_policy"));
            // Offsets are start (inclusive) and end (exclusive) character positions in the
            // translated mf_policy string, so editing that translation means moving these numbers.
            // Languages not listed here get the text with no links.
            if (mLocale.getLanguage().equals("zh")) {
                //cn
                policyText.setSpan(foregroundColorSpan, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(serviceSpan, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan2, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan2, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacySpan, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (mLocale.getLanguage().equals("ko")) {
                // ko kr
                policyText.setSpan(foregroundColorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(serviceSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan2, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan2, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacySpan, 5, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (mLocale.getLanguage().equals("ja")) {
                //ja jp
                policyText.setSpan(foregroundColorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacySpan, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan2, 5, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan2, 5, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(serviceSpan, 5, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (mLocale.getLanguage().equals("en")) {
                //en
                policyText.setSpan(foregroundColorSpan, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(serviceSpan, 23, 39, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan2, 44, 58, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan2, 44, 58, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacySpan, 44, 58, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }else if (mLocale.getLanguage().equals("th")) {
                //th
                policyText.setSpan(foregroundColorSpan, 18, 40, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan, 18, 40, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(serviceSpan, 18, 40, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan2, 45, 68, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan2, 45, 68, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacySpan, 45, 68, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }else {
            // The alternate policy text has a third link, which opens the rules agreement through
            // its own color, underline and click spans.
            policyText = new SpannableString(ResourceUtils.getStringText(activity, "mf_policy_lucy"));
            ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.parseColor("#598eef"));
            UnderlineSpan underlineSpan3 = new UnderlineSpan();
            ClickableSpan managementSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (managementDialog == null) {
                        managementDialog = new AgreementDialog(activity, AgreementType.rules);
                    }
                    managementDialog.show();
                }
            };
            if (mLocale.getLanguage().equals("zh")) {
                //cn
                policyText.setSpan(foregroundColorSpan, 7, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan, 7, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(serviceSpan, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan2, 12, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan2, 12, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacySpan, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan3, 18, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan3, 18, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(managementSpan, 18, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (mLocale.getLanguage().equals("ko")) {
                // ko kr
                policyText.setSpan(foregroundColorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(serviceSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan2, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan2, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacySpan, 5, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan3, 14, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan3, 14, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(managementSpan, 14, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (mLocale.getLanguage().equals("ja")) {
                //ja jp
                policyText.setSpan(foregroundColorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(serviceSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan2, 5, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan2, 5, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacySpan, 5, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan3, 18, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan3, 18, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(managementSpan, 18, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (mLocale.getLanguage().equals("en")) {
                //en
                policyText.setSpan(foregroundColorSpan, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(serviceSpan, 23, 39, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan2, 41, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan2, 41, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacySpan, 41, 55, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan3, 60, 76, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan3, 60, 76, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(managementSpan, 60, 76, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (mLocale.getLanguage().equals("th")) {
                //th
                policyText.setSpan(foregroundColorSpan, 18, 40, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan, 18, 40, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(serviceSpan, 18, 40, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan2, 44, 68, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan2, 44, 68, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(privacySpan, 44, 68, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                policyText.setSpan(foregroundColorSpan3, 74, 94, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(underlineSpan3, 74, 94, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policyText.setSpan(managementSpan, 74, 94, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod, and the
        // transparent highlight color stops the pressed link from being shaded.
        TextView policy = rootView.findViewById(policyId);
        policy.setText(policyText);
        policy.setMovementMethod(LinkMovementMethod.getInstance());
        policy.setHighlightColor(getResources().getColor(android.R.color.transparent));

    }

    /**
     * Resolves ids by name, inflates the layout into this view, then applies the config, saved
     * credentials, theme and policy text before attaching click listeners. initPolicy depends on
     * cb_agreement, rootView and policyId, so it runs after they are set.
     */
    private void initView() {
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        backId = resources.getIdentifier("mf_login_back", "id", packageName);
        accountTitleId = resources.getIdentifier("mf_account_title", "id", packageName);
        loginGoogleId = resources.getIdentifier("login_google", "id", packageName);
        loginFaceBookId = resources.getIdentifier("login_facebook", "id", packageName);
        loginMoreFunId = resources.getIdentifier("login_more_fun", "id", packageName);
        loginGameId = resources.getIdentifier("login_play_game", "id", packageName);
        loginTvGameId= resources.getIdentifier("tv_play_game", "id", packageName);
        policyId = resources.getIdentifier("tv_policy", "id", packageName);
        forgetId = resources.getIdentifier("forgot_psw", "id", packageName);
        int top = resources.getIdentifier("mf_top", "id", packageName);
        int versionId = resources.getIdentifier("version", "id", packageName);
        int rootLoginId = resources.getIdentifier("root_login", "id", packageName);
        int agreementId = resources.getIdentifier("cb_agreement", "id", packageName);
        serviceId = resources.getIdentifier("mf_service", "id", packageName);
        clearAccountId = resources.getIdentifier("clear_account", "id", packageName);
        showPasswordId = resources.getIdentifier("show_password", "id", packageName);
        localAccountId = resources.getIdentifier("mf_local_account", "id", packageName);

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflating with this view as the parent attaches the layout to it and returns this view,
        // so rootView refers to the view itself.
        rootView = layoutInflater.inflate(resources.getIdentifier("mf_login_layout", "layout", packageName), this);
        TextView tvVersion = rootView.findViewById(versionId);
        tvVersion.setText(MFContext.SDK_VERSION);
        Log.e("SDK","SDK VERSION:"+MFContext.SDK_VERSION);
        // Checks are case-sensitive substring matches on the portal list; with no list, the three
        // buttons keep the visibility set in the layout.
        if(mfConfig.getLogin_portal() != null){
            if(mfConfig.getLogin_portal().contains("google")){ // only support lower case
                rootView.findViewById(loginGoogleId).setVisibility(VISIBLE);
            }else{
                rootView.findViewById(loginGoogleId).setVisibility(GONE);
            }
            if(mfConfig.getLogin_portal().contains("facebook")){
                rootView.findViewById(loginFaceBookId).setVisibility(VISIBLE);
            }else{
                rootView.findViewById(loginFaceBookId).setVisibility(GONE);
            }
            if(mfConfig.getLogin_portal().contains("playgame")){
                rootView.findViewById(loginGameId).setVisibility(VISIBLE);
            }else{
                rootView.findViewById(loginGameId).setVisibility(GONE);
            }
        }

        showPassword = rootView.findViewById(showPasswordId);
        cb_agreement = rootView.findViewById(agreementId);
        error = rootView.findViewById(resources.getIdentifier("mf_error", "id", packageName));
        TextView mf_local_account = rootView.findViewById(localAccountId);
        account = rootView.findViewById(resources.getIdentifier("account", "id", packageName));
        password = rootView.findViewById(resources.getIdentifier("password", "id", packageName));
        accountTitle = rootView.findViewById(accountTitleId);
        // The saved credentials fill both fields only when at least two entries come back, with
        // index 0 as the account and index 1 as the password.
        String[] dAccount = UserCrypto.deCrypto(activity);
        if (dAccount != null && dAccount.length > 1) {
            account.setText(dAccount[0]);
            password.setText(dAccount[1]);
        }
        TextView tvGame = rootView.findViewById(loginTvGameId);
        // Puts the Play Games display name into the localized label format.
        String gameLoginText = String.format(ResourceUtils.getStringText(activity, "mf_game_login"), MFContext.playGameDisplayName);
        tvGame.setText(gameLoginText);
        // Each theme picks a landscape or portrait header image by current orientation and sets a
        // light background. The three themes are checked one after another, and only the matching
        // one changes the screen. UpdateInfo.theme is called without a null check, so it must be
        // set.
        if (UpdateInfo.theme.equals(MFTheme.lky.string())) {
            int drawable;
            if (resources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                drawable = resources.getIdentifier("login_top_billion", "drawable", packageName);
            else
                drawable = resources.getIdentifier("login_top_billion_vertical", "drawable", packageName);
            ImageView topImage = rootView.findViewById(top);
            topImage.setImageDrawable(resources.getDrawable(drawable));
            View root = rootView.findViewById(rootLoginId);
            root.setBackgroundColor(0xfffbfbfb);
            accountTitle.setText(ResourceUtils.getStringText(getContext(), "mf_billion_login"));
        }
        if (UpdateInfo.theme.equals(MFTheme.hms.string())) {
            int drawable;
            if (resources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                drawable = resources.getIdentifier("login_top_hmz", "drawable", packageName);
            else
                drawable = resources.getIdentifier("login_top_vertical_hmz", "drawable", packageName);
            ImageView topImage = rootView.findViewById(top);
            topImage.setImageDrawable(resources.getDrawable(drawable));
            View root = rootView.findViewById(rootLoginId);
            root.setBackgroundColor(0xfffbfbfb);
            accountTitle.setText(ResourceUtils.getStringText(getContext(), "mf_hms_login"));
        }
        if (UpdateInfo.theme.equals(MFTheme.emt.string())) {
            int drawable;
            if (resources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                drawable = resources.getIdentifier("login_top_emt", "drawable", packageName);
            else
                drawable = resources.getIdentifier("login_top_vertical_emt", "drawable", packageName);
            ImageView topImage = rootView.findViewById(top);
            topImage.setImageDrawable(resources.getDrawable(drawable));
            View root = rootView.findViewById(rootLoginId);
            root.setBackgroundColor(0xfffbfbfb);
            // This theme hides the title without removing it, so the layout space stays reserved.
            accountTitle.setVisibility(INVISIBLE);
        }
        initPolicy();

        // Every button shares this listener; onClick tells them apart by view id.
        rootView.findViewById(loginGoogleId).setOnClickListener(this);
        rootView.findViewById(loginFaceBookId).setOnClickListener(this);
        rootView.findViewById(loginMoreFunId).setOnClickListener(this);
        rootView.findViewById(forgetId).setOnClickListener(this);
        rootView.findViewById(backId).setOnClickListener(this);
        rootView.findViewById(clearAccountId).setOnClickListener(this);
        rootView.findViewById(serviceId).setOnClickListener(this);
        rootView.findViewById(localAccountId).setOnClickListener(this);
        rootView.findViewById(loginGameId).setOnClickListener(this);
        showPassword.setOnClickListener(this);

        // refresh local account info
        DeviceUsers mfAccount = (DeviceUsers) ECache.get(getContext()).getAsObject(MFContext.MF_ACCOUNT);
        // The saved-accounts entry is shown only when the cache holds a non-empty list; a missing
        // cache object or an empty list hides it.
        if (mfAccount != null) {
            localAccounts = mfAccount.getAccounts();
            if (localAccounts != null && !localAccounts.isEmpty()) {
                mf_local_account.setVisibility(VISIBLE);
            } else {
                mf_local_account.setVisibility(GONE);
            }
        } else {
            mf_local_account.setVisibility(GONE);
        }
    }

    /**
     * Starts a Facebook login and reports its outcome through the callback below. Results arrive
     * only if the activity forwards onActivityResult to fb_callbackManager. Throws
     * NameNotFoundException when Messenger mode is on but no page id is set in the manifest;
     * onClick reports that as code 208.
     */
    private void setFBLoginHandle() throws PackageManager.NameNotFoundException {
        // Logging out first drops any current Facebook token, so every tap starts a new login
        // instead of reusing an old session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(activity.fb_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After login, fetches the user's profile with the new access token; the account
                // switch happens only when that request completes.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // The id and name are required and getString throws if they are
                            // absent, while email falls back to "". A failure here is shown and
                            // reported as a failed switch (2010, as for a Facebook error).
                            String sub = object.getString("id");
                            String email = object.optString("email","");
                            String name = object.getString("name");
                            activity.switchAccount(Platform.Facebook.name(), sub, "", email, name);
                        } catch (Exception e) {
                            SDKLogger.e(TAG, "--------" + e.getMessage());
                            showError("Facebook profile: " + e.getMessage());
                            MF.switchFailed(2010, "Facebook profile: " + e.getMessage());
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // More fields are requested than are read; only id, name and email are used.
                parameters.putString("fields", "name,email,gender,link");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                SDKLogger.e("FB_LOGIN", "cancel");
                String error = "Facebook login cancel";
                showError(error);
                MF.switchFailed(2009, error);
            }

            @Override
            public void onError(FacebookException exception) {
                SDKLogger.e(TAG, "FBException" + exception.toString());
                String error = "FacebookException" + exception.toString();
                showError(error);
                MF.switchFailed(2010, exception.toString());
            }
        });

        // Messenger mode adds the messenger contact permission and needs a page id from the
        // application's manifest meta-data; an empty id is treated the same as a missing one.
        if (UpdateInfo.with_messenger.equals("1")) {
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String pageId = bundle.getString("com.facebook.PAGE_ID");
            if (pageId != null && !pageId.isEmpty()){
                LoginManager.getInstance().setMessengerPageId(pageId).logInWithReadPermissions(activity, Arrays.asList("user_messenger_contact", "public_profile", "email"));
            } else {
                throw new PackageManager.NameNotFoundException("Invalid facebook page id!");
            }
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * The Google client is created on first use. The sign-in result comes back to the activity's
     * onActivityResult with MFActivity.RC_SIGN_IN.
     */
    private void signInWithGoogle() {
        if (activity.client == null) {
            activity.initGoogleClient();
        }
        Intent signInIntent = activity.client.getSignInIntent();
        activity.startActivityForResult(signInIntent, MFActivity.RC_SIGN_IN);
    }

    /**
     * Two steps run in sequence: sign in to Play Games, then load the current player. The player
     * id becomes the account subject and the display name becomes the name; email and token are
     * left empty. A failed sign-in is reported with code -1.
     */
    private void signInWithPlayGame() {
        GameDataManager.getInstance().googleGameSignIn(activity, new GameDataManager.MGoogleGameSignInCallBack() {
            @Override
            public void onSuccess() {
                GameDataManager.getInstance().getCurrentPlayer(activity, new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        activity.switchAccount(Platform.PlayGame.name(),player.getPlayerId(),"","",player.getDisplayName());
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                MF.switchFailed(-1,error);
            }
        });
    }

    /**
     * Signs in directly with a saved account through the API and shows progress while the request
     * runs. Success closes the activity; failure keeps the screen open, shows the message and
     * dismisses the progress.
     */
    private void switchWithAccount(String username, String mPlatform) {
        activity.showProgress();
        String session = "";
        // Only MBean accounts send a session, an 8-character random string; other platforms send
        // an empty one.
        if (mPlatform.equals(Platform.MBean.name())){
            session = StringUtils.getRandomString(8);
        }
        ApiService.switchWithAccount(mPlatform, username, session, new IResponse<User>() {
            @Override
            public void onFailed(int code, String message) {
                super.onFailed(code, message);
                showError(message);
                MF.switchFailed(code,message);
                activity.dismissProgress();
            }

            @Override
            public void onSuccess(User user) {
                // The signature is set on the user before serializing, so the JSON passed to the
                // listener (result code 2) includes it. The token is then cached under K_Token
                // before the activity closes.
                String signature = Crypto.MakeSignature(user);
                user.setSignature(signature);
                MF.mfContext.imfListener.onSuccess(2, JSON.toJSONString(user));
                FBAppsflyer.getInstance().loginEvent(activity);
                ECache.get(activity).put(MFContext.K_Token, user.getToken());
                activity.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == loginGoogleId) {
            if (checkAgreement()) {
                return;
            }
            signInWithGoogle();
        } else if (v.getId() == loginFaceBookId) {
            if (checkAgreement()) {
                return;
            }
            try {
                setFBLoginHandle();
            } catch (PackageManager.NameNotFoundException e) {
                SDKLogger.e("Facebook login", e.getMessage());
                showError(e.getMessage());
                MF.switchFailed(208, e.getMessage());
            }
        } else if (v.getId() == loginMoreFunId) {
            if (checkAgreement()) {
                return;
            }
            String mAccount = account.getText().toString();
            String mPassword = this.password.getText().toString();
            // Both lengths must be between 6 and 32 inclusive: a 5-character account is rejected
            // and a 32-character one is accepted. The account is checked first, so only one error
            // shows at a time.
            if (mAccount.length() < 6 || mAccount.length() > 32) {
                showError(ResourceUtils.getStringText(getContext(), "account_invalid"));
                return;
            }
            if (mPassword.length() < 6 || mPassword.length() > 32) {
                showError(ResourceUtils.getStringText(getContext(), "password_invalid"));
                return;
            }
            activity.switchAccount(Platform.MBean.name(), mAccount, mPassword, "", "");
        } else if (v.getId() == forgetId) {
            activity.showView(new ForgetView(activity));
        } else if (v.getId() == backId) {
            activity.finish();
        } else if (v.getId() == clearAccountId) {
            account.setText("");
        } else if (v.getId() == showPasswordId) {
            // The field toggles between hidden and visible only when its type exactly equals text
            // plus password; any other type, including the visible one, is switched back to
            // hidden. The icon changes to ic_show_pwd while the password is visible.
            if (this.password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                this.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPassword.setImageDrawable(ResourceUtils.getDrawable(activity, "ic_show_pwd"));
            } else {
                this.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPassword.setImageDrawable(ResourceUtils.getDrawable(activity, "ic_hide_pwd"));
            }
            // Changing the input type can move the cursor, so a focused field puts it back at the
            // end of the text.
            if (this.password.isFocused()) {
                this.password.setSelection(this.password.getText().length());
            }
        } else if (v.getId() == serviceId) {
            MF.feedback(getContext());
        } else if (v.getId() == localAccountId) {
            if (checkAgreement()) {
                return;
            }
            // The dialog is built once with the list loaded in initView and is reused on later
            // taps.
            if (localAccountDialog == null) {
                localAccountDialog = new MFLocalAccountDialog(activity, localAccounts, localAccountItemClickListener);
            }
            localAccountDialog.show();
        } else if (v.getId() == loginGameId) {
            if (checkAgreement()) {
                return;
            }
            signInWithPlayGame();
        }
    }

    /**
     * Closes the saved-accounts dialog before starting the switch, so progress and errors show on
     * this screen.
     */
    private final MFLocalAccountAdapter.OnItemClickListener localAccountItemClickListener = new MFLocalAccountAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(String username, String mPlatform) {
            if (localAccountDialog != null) {
                localAccountDialog.dismiss();
            }
            switchWithAccount(username, mPlatform);
        }
    };

    /**
     * Posts the message to the UI thread because it is called from Facebook, Graph and network
     * callbacks as well as from clicks. Does nothing when the message is null or when the error
     * view was never set up, as in the XML constructors.
     */
    public void showError(final String msg) {
        if (error != null && msg != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error.setText(msg);
                }
            });
        }
    }


}
