/*
 * Shows a blank screen that absorbs touches, with a hidden spinner, while the shared billing
 * manager buys the product named by the "sku" intent extra. Purchases the manager reports are
 * forwarded to the SDK listener and show the spinner. A verified purchase or any error is reported
 * to that listener with type 3 and closes the activity.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.utils.SDKLogger;

import java.util.List;

public class GPBridgeActivity extends Activity {
    private ProgressBar progressBar;
    private String sku;
    @Override
    public void finish() {
       // Calls MF.hideNav with this activity after each finish, including the ones that follow a
       // verify result or an error.
       super.finish();
        MF.hideNav(this);
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
        SDKLogger.i("GPBridgeActivity","onBackPressed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundDrawable(null);
        progressBar = new ProgressBar(this);
        linearLayout.addView(progressBar);
        progressBar.setVisibility(View.GONE);
        // Returning true consumes every touch, so taps on the blank screen do nothing while
        // billing runs.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(linearLayout);

        // Only sku is used; the other three extras are read and their values discarded.
        sku = getIntent().getStringExtra("sku");
        getIntent().getStringExtra("extInfo");
        getIntent().getStringExtra("price");
        getIntent().getStringExtra("orderId");
        // getInstance keeps an existing manager together with the activity that created it, so the
        // purchase screen opens on that activity unless it was cleared by destroy.
        BillingManagerNew
                .getInstance(this)
                .setBillingUpdatesListener(billingUpdatesListener)
                .googleBilling(sku);

    }

    /**
     * Only onVerifySuccess and onError close the activity. A purchase that is pending, or whose
     * cached order belongs to another user, leaves it open with the spinner shown.
     */
    private final BillingManagerNew.BillingUpdatesListener billingUpdatesListener = new BillingManagerNew.BillingUpdatesListener() {

        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onConsumeFinished(String token, int result, String purchaseId) {

        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase p : purchases){
                // Each purchase reaches the SDK listener before the server has verified it.
                MF.mfContext.imfListener.onPurchasesUpdate(p);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onVerifySuccess(String responseJsonStr) {

            MF.mfContext.imfListener.onSuccess(3,responseJsonStr);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            finish();
        }

        @Override
        public void onError(int error, String message) {
            MF.mfContext.imfListener.onFailed(3,error,message);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            finish();
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKLogger.i("GPBridgeActivity","onDestroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        SDKLogger.i("GPBridgeActivity","onKey"+keyCode);
          return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKLogger.i("GPBridgeActivity","onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKLogger.i("GPBridgeActivity","onResume");
    }
}
