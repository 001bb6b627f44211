/*
 * Shows a rating dialog that cannot be cancelled. Its style, layout and view ids are looked up by
 * name at run time, so the host app must ship resources with those names. A Builder gathers the
 * texts and a listener, then calls the public constructor, which resolves the style and passes it
 * to the private one. onCreate inflates the layout, fills in any non-empty texts and tracks the
 * rating bar. On the evaluate button, the current star count picks between MF.evaluateByCore and
 * MF.feedback, then the stars go to the listener and the dialog closes; the close button closes
 * the dialog and reports a cancel.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.utils.ConvertUtils;

public class EvaluationDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private OnEvaluationDialogClickListener listener;
    /**
     * notice holds the title text; a null or empty title, content or button text leaves the
     * layout's own text in place.
     */
    private String notice, buttonText, content, packageName;
    private static final float FIVE_STAR = 5.0f;
    /**
     * Resource ids are filled in by onCreate, and onClick compares the clicked view's id against
     * them, so they stay zero until the dialog has been created.
     */
    private int buttonEvaluatId, buttonCloseId, titleId, contentId, ratingId;
    /**
     * Starts at five to match the rating bar set in onCreate, so pressing evaluate without
     * touching the bar counts as five stars.
     */
    private float stars = FIVE_STAR;

    public EvaluationDialog(Context context, String packageName, String title,
                            String content, String buttonText, OnEvaluationDialogClickListener listener) {
        // Looks up the style named CustomDialog in the host package; getIdentifier returns 0 when
        // it is not found, and Dialog then falls back to its default dialog theme.
        this(context, context.getResources().getIdentifier("CustomDialog",
                "style", context.getPackageName()), packageName, title, content, buttonText, listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == buttonEvaluatId) {
            // five stars: evaluate; otherwise: feedback
            if (stars == FIVE_STAR) {
                // Only exactly 5.0 takes the evaluate path; any lower rating, such as 4.5 or 0,
                // goes to feedback instead.
                MF.evaluateByCore(mContext);
            } else {
                MF.feedback(mContext);
            }
            if (listener != null) {
                listener.onEvaluat(stars);
            }
            // Here the listener hears the stars before the dialog is dismissed, while the close
            // branch dismisses first and then reports the cancel.
            dismiss();
        } else if (v.getId() == buttonCloseId) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Resources resources = getContext().getResources();
        String pk = getContext().getPackageName();
        setContentView(LayoutInflater.from(getContext()).inflate(resources.getIdentifier("dialog_evaluation", "layout", pk), null));
        // Back presses and outside taps cannot close the dialog, so for the user the two buttons
        // are the way out, and each of them reaches the listener.
        setCancelable(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixes the window width at 280dp, converted to pixels by ConvertUtils for the current
        // screen.
        lp.width = ConvertUtils.dp2px(getContext(), 280);
        dialogWindow.setAttributes(lp);
        buttonEvaluatId = resources.getIdentifier("btn_evaluat", "id", pk);
        buttonCloseId = resources.getIdentifier("btn_close", "id", pk);
        titleId = resources.getIdentifier("tv_title", "id", pk);
        contentId = resources.getIdentifier("tv_content", "id", pk);
        ratingId = resources.getIdentifier("rating_bar", "id", pk);
        TextView tvTitle = findViewById(titleId);
        // A non-empty title replaces the layout default; TextUtils.isEmpty already returns true
        // for null, so the first check only repeats it.
        if (notice != null && !TextUtils.isEmpty(notice)) {
            tvTitle.setText(notice);
        }
        TextView tvContent = findViewById(contentId);
        if (content != null && !TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        Button btnEvaluat = findViewById(buttonEvaluatId);
        if (buttonText != null && !TextUtils.isEmpty(buttonText)) {
            btnEvaluat.setText(buttonText);
        }
        Button btnClose = findViewById(buttonCloseId);
        btnEvaluat.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        RatingBar ratingBar = findViewById(ratingId);
        // Set before the change listener is attached, so no callback fires here; the stars field
        // already holds the same value.
        ratingBar.setRating(FIVE_STAR);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Keeps the latest rating for onClick to read, whether it was changed by the user
                // or by code.
                EvaluationDialog.this.stars = rating;
                Log.d("RATING", String.valueOf(rating));
            }
        });
    }

    private EvaluationDialog(Context context, int themeId, String packageName, String title,
                             String content, String buttonText, OnEvaluationDialogClickListener listener) {

        // themeId is the resolved style id, or 0 if the style was not found.
        super(context, themeId);
        this.mContext = context;
        this.notice = title;
        this.packageName = packageName;
        this.content = content;
        this.listener = listener;
        this.buttonText = buttonText;
    }

    /**
     * Collects the dialog's arguments. Texts left unset default to empty strings, except
     * buttonText, which stays null; either way the layout text is left unchanged.
     */
    public static class Builder {
        private OnEvaluationDialogClickListener listener;
        private Context context;
        private String content = "", notice = "", packageName = "", buttonText;

        /**
         * Holds the dialog from the most recent build(); getDialog returns null until build has
         * been called.
         */
        private EvaluationDialog dialog;

        public Builder(Context context) {

            this.context = context;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public EvaluationDialog build() {
            // Each call creates a new dialog and replaces the one held; nothing is shown here, so
            // the caller must call show().
            dialog = new EvaluationDialog(context, packageName, notice, content, buttonText, listener);
            return dialog;
        }

        public EvaluationDialog getDialog() {
            return dialog;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setNotice(String notice) {
            this.notice = notice;
            return this;
        }

        public Builder setOnEvaluationDialogClickListener(OnEvaluationDialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }
    }
}
