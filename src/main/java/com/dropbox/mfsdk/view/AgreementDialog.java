/*
 * Shows one agreement text in a dialog built in code: a white, padded column with a scrolling
 * TextView above an OK button that dismisses it. onCreate lays out the views first, then asks
 * ApiService for the agreements in the language of the device's first locale. On a success status
 * with data, it shows the field named after the AgreementType constant; otherwise it shows the
 * server's message or the failure text.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;

import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.utils.ConvertUtils;

/**
 * 协议弹窗: the server's text of one agreement (terms, policy or rules) in the device language,
 * fetched when the dialog is first shown.
 */
public class AgreementDialog extends Dialog {
    private final MFActivity activity;
    private final AgreementType type;
    private TextView text;

    public AgreementDialog(MFActivity activity, AgreementType type) {
        // The style is looked up by name; if CustomDialog does not exist the id is 0 and Dialog
        // uses the default dialog theme.
        super(activity, activity.getResources().getIdentifier("CustomDialog", "style", activity.getPackageName()));
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp of padding, for example 48px at density 3.
        int pad = ConvertUtils.dp2px(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(activity);
        text = new TextView(activity);
        text.setTextColor(Color.DKGRAY);
        scroll.addView(text);
        // Height 0 with weight 1 lets the scroll area take whatever height the button leaves, so
        // the button stays on screen for long texts.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button close = new Button(activity);
        close.setText(android.R.string.ok);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close);
        // Fixed at 320 by 400 dp, for example 960 by 1200 px at density 3.
        setContentView(root, new ViewGroup.LayoutParams(ConvertUtils.dp2px(activity, 320), ConvertUtils.dp2px(activity, 400)));
        // Only the language code of the first locale is sent, so a region such as in zh-TW is
        // dropped.
        String language = ConfigurationCompat.getLocales(activity.getResources().getConfiguration()).get(0).getLanguage();
        ApiService.getAgreement(language, new IResponse<BaseResponse<JSONObject>>() {
            @Override
            public void onSuccess(BaseResponse<JSONObject> response) {
                // If the data lacks the key, getString gives null and the TextView shows nothing.
                text.setText("success".equals(response.status) && response.data != null
                        ? response.data.getString(type.name()) : response.message);
            }

            @Override
            public void onFailed(int code, String msg) {
                text.setText(msg);
            }
        });
    }
}
