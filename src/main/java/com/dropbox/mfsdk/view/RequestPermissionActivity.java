/*
 * Provides an empty, title-less full-screen activity that asks for the runtime permissions named
 * in its intent extras "permissions" and "requestCode" (default 0). It passes the result to
 * MF.onRequestPermissionsResult and then closes itself.
 */
package com.dropbox.mfsdk.view;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dropbox.mfsdk.base.MF;

public class RequestPermissionActivity extends FragmentActivity {
    private void request(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout container = new FrameLayout(this);
        container.setBackground(null);
        setContentView(container);
        // A recreated activity still gets the result of the request made before, so it asks no
        // second time.
        if (savedInstanceState == null) {
            request(getIntent().getStringArrayExtra("permissions"), getIntent().getIntExtra("requestCode", 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result reaches MF while this activity is still alive, before finish is called.
        MF.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity finishes after every result, granted or denied, so it lasts for a single
        // request.
        finish();
    }
}
