package com.dropbox.mfsdk.myinterface;

/**
 * 评分弹窗回调: the stars given when the player confirms, or a close.
 */
public interface OnEvaluationDialogClickListener {
    void onEvaluat(float stars);

    void onCancel();
}
