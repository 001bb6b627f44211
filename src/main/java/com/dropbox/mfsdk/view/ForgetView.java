/*
 * Password recovery screen hosted inside MFActivity. It inflates a layout by resource name, wires
 * up the back, submit and clear-email buttons, and picks a header image to match the current theme
 * and orientation. Submitting sends the typed email through ApiService.forgotPassword while the
 * activity's progress dialog is shown. On failure the server message goes into the error text; on
 * success a toast appears and a new LoginViewNew replaces this screen. The context passed in must
 * be an MFActivity, since the constructor casts it.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.enums.MFTheme;
import com.dropbox.mfsdk.response.IResponse;

public class ForgetView extends LinearLayout implements View.OnClickListener {
    private Resources resources;
    private String packageName;
    private int id_back, id_clear, id_find_psw;
    private View rootView;
    private Context context;
    private MFActivity activity;
    private EditText email;
    private TextView error;

    public ForgetView(Context context) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException for any other context; the activity supplies the
        // progress dialog, navigation and UI-thread access.
        this.activity = (MFActivity) context;
        initView();
    }

    /**
     * Posts the text to the UI thread because it is called from the network response callback; a
     * missing error view or a null message is ignored.
     */
    private void showError(String content) {
        if (error != null && content != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error.setText(content);
                }
            });

        }
    }

    public void initView() {
        resources = context.getResources();
        packageName = context.getPackageName();
        id_find_psw = resources.getIdentifier("mf_next", "id", packageName);
        id_back = resources.getIdentifier("mf_back", "id", packageName);
        id_clear = resources.getIdentifier("clear_email", "id", packageName);
        int id_top = resources.getIdentifier("mf_top", "id", packageName);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the parent attaches the layout to this LinearLayout and returns
        // this view, so rootView is the view itself.
        rootView = inflater.inflate(resources.getIdentifier("mf_forgot_password_layout", "layout", packageName), this);
        email = rootView.findViewById(resources.getIdentifier("email", "id", packageName));
        error = rootView.findViewById(resources.getIdentifier("mf_error", "id", packageName));
        rootView.findViewById(id_back).setOnClickListener(ForgetView.this);
        rootView.findViewById(id_find_psw).setOnClickListener(ForgetView.this);
        rootView.findViewById(id_clear).setOnClickListener(ForgetView.this);
        // Each of the three themes below picks a landscape or a vertical header drawable, and any
        // other theme keeps the layout's own image. Orientation is read once here, so a rotation
        // only shows up when a new ForgetView is built.
        if (UpdateInfo.theme.equals(MFTheme.lky.string())) {
            int resource;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resource = resources.getIdentifier("login_top_billion", "drawable", packageName);
            } else {
                resource = resources.getIdentifier("login_top_billion_vertical", "drawable", packageName);
            }

            ImageView img = rootView.findViewById(id_top);
            img.setImageDrawable(resources.getDrawable(resource));
        }
        if (UpdateInfo.theme.equals(MFTheme.hms.string())) {
            int resource;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resource = resources.getIdentifier("login_top_hmz", "drawable", packageName);
            } else {
                resource = resources.getIdentifier("login_top_vertical_hmz", "drawable", packageName);
            }

            ImageView img = rootView.findViewById(id_top);
            img.setImageDrawable(resources.getDrawable(resource));
        }
        if (UpdateInfo.theme.equals(MFTheme.emt.string())) {
            int resource;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resource = resources.getIdentifier("login_top_emt", "drawable", packageName);
            } else {
                resource = resources.getIdentifier("login_top_vertical_emt", "drawable", packageName);
            }

            ImageView img = rootView.findViewById(id_top);
            img.setImageDrawable(resources.getDrawable(resource));
        }
    }


    @Override
    public void onClick(View v) {
        // Any click first clears the previous error.
        if (error != null)
            error.setText("");
        if (v.getId() == id_back) {
            // Back goes through the activity's view stack, which either returns to the previous
            // screen or finishes the activity.
            activity.onBackPressed();
        } else if (v.getId() == id_find_psw) {
            // The email is sent exactly as typed, with no local check; an empty value still goes
            // to the server, and its error message is shown.
            final String emailStr = email.getText().toString();
            activity.showProgress();
            ApiService.forgotPassword(emailStr, new IResponse<String>() {
                @Override
                public void onFailed(int code, String message) {
                    showError(message);
                    activity.dismissProgress();
                }

                @Override
                public void onSuccess(String response) {
                    // This makeText overload takes a string resource id, looked up here by name in
                    // the host package.
                    Toast.makeText(getContext(), resources.getIdentifier("mf_send_email_success", "string", packageName), Toast.LENGTH_LONG).show();
                    // A fresh login view replaces this one and is pushed onto the activity's view
                    // stack.
                    activity.showView(new LoginViewNew(activity));
                    activity.dismissProgress();
                }

            });
        } else if (v.getId() == id_clear) {
            email.setText("");
        }
    }
}
