/*
 * Exercises the floating menu view inflated from its layout inside a Robolectric activity. Each
 * test seeds static fields on RemoteRequestUrl, MFContext and UpdateInfo, inflates a fresh menu,
 * then clicks rows or checks row visibility and reads the activity the click started. Because
 * those fields are static and outlive a test, setUp seeds them and tearDown puts them back. The
 * last test links the menu's feedback dot to the logo of the float window that FloatViewService
 * shows, reading the logo's dot through the same circle-recording helper as FloatViewServiceTest.
 */
package com.dropbox.mfsdk.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.dropbox.mfsdk.R;
import com.dropbox.mfsdk.SdkTestSupport;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.MFConfig;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.floatwindow.FloatView;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.request.AutoSelectHost;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import mfserver.MFServer;

/** MenuView inflated from a layout, and the red total it drives through FloatManager. */
@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {
    /**
     * Host activity for every inflation, rebuilt before each test so no content view carries over.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The version name "2.0" is what the fan-page test compares verify_version against: "1.0"
        // differs and shows the row, "2.0" matches and hides it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.0";
        // The page rows need non-empty URLs; blanking User_Center later makes a click start
        // nothing and toast warn_notice instead.
        RemoteRequestUrl.User_Center = "http://127.0.0.1/uc";
        RemoteRequestUrl.FB_Page = "http://127.0.0.1/fans";
        RemoteRequestUrl.Customer = "http://127.0.0.1/cs";
        MFContext.appid = "10001";
        MFContext.showChangeAccount = true;
        MFContext.userType = "Visitor";
    }

    @After
    public void tearDown() {
        // Chained assignment blanks all three URLs, and cs_ctrl goes back to "0" because the
        // feedback checks switch it to "1".
        RemoteRequestUrl.User_Center = RemoteRequestUrl.FB_Page = RemoteRequestUrl.Customer = "";
        UpdateInfo.cs_ctrl = "0";
        MFContext.userType = null;
        MFContext.showChangeAccount = true;
    }

    @Test
    public void entriesOpenTheirPages() {
        // The cached token is what appears as token=tok1 in every expected URL below.
        ECache.get(activity).put("token", "tok1");
        MenuView menu = inflate();
        Intent uc = click(menu, R.id.tv_account);
        assertEquals(MFActivity.class.getName(), uc.getComponent().getClassName());
        // The started MFActivity gets a view code in extra "V" and the page URL in extra "R".
        assertEquals(102, uc.getIntExtra("V", 0));
        assertEquals("http://127.0.0.1/uc?token=tok1&dv_type=0&app_id=10001", uc.getStringExtra("R"));
        // Opening a page also hides the menu itself.
        assertEquals(View.GONE, menu.getVisibility());

        // With cs_ctrl "0" feedback opens the customer URL built from app_id, token and
        // device_type; with "1" it uses view code 1021 instead.
        UpdateInfo.cs_ctrl = "0";
        assertEquals("http://127.0.0.1/cs?app_id=10001&token=tok1&device_type=0",
                click(menu, R.id.tv_feedback).getStringExtra("R"));
        UpdateInfo.cs_ctrl = "1";
        assertEquals(1021, click(menu, R.id.tv_feedback).getIntExtra("V", 0));
        // The fan page is opened through the intent's data URI rather than the "R" extra.
        assertEquals("http://127.0.0.1/fans?token=tok1", click(menu, R.id.tv_fs).getDataString());
        assertEquals(MFActivity.V_SWITCH, click(menu, R.id.tv_change).getIntExtra("V", 0));
        assertEquals(MFActivity.V_BIND, click(menu, R.id.fl_bind_account).getIntExtra("V", 0));

        RemoteRequestUrl.User_Center = "";
        // A blank user-center URL starts no activity, so click returns null, and the warning toast
        // is shown.
        assertEquals(null, click(menu, R.id.tv_account));
        assertEquals(activity.getString(R.string.warn_notice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fanPageRowFollowsVerifyModeAndVersion() {
        // With no MFConfig cached yet, the fan-page row stays hidden.
        assertEquals(View.GONE, inflate().findViewById(R.id.tv_fs).getVisibility());
        MFConfig config = new MFConfig();
        config.setVerify_mode("off");
        config.setVerify_version("1.0");
        // Each inflate reads the cached config afresh, so the config is put back after every
        // change to take effect on the next inflation.
        ECache.get(activity).put(MFContext.MF_CONFIG, config);
        assertEquals(View.VISIBLE, inflate().findViewById(R.id.tv_fs).getVisibility());
        config.setVerify_version("2.0");
        ECache.get(activity).put(MFContext.MF_CONFIG, config);
        assertEquals(View.GONE, inflate().findViewById(R.id.tv_fs).getVisibility());
        // verify_mode "on" hides the row even though "1.0" differs from the app version.
        config.setVerify_mode("on");
        config.setVerify_version("1.0");
        ECache.get(activity).put(MFContext.MF_CONFIG, config);
        assertEquals(View.GONE, inflate().findViewById(R.id.tv_fs).getVisibility());
    }

    @Test
    public void bindRowOnlyForVisitor() {
        // userType is cleared so that only the login below sets it.
        MFContext.userType = null;
        // The debug host type points requests at the local test server, and AutoSelect runs the
        // device's entry login against it.
        RemoteRequestUrl.setHostType(MFHostType.debug);
        MFServer server = SdkTestSupport.startServerAndInit();
        try {
            AutoSelectHost.AutoSelect(activity, true);
            SdkTestSupport.awaitCall("success 1"); // a fresh device's entry logs in a Visitor
        } finally {
            server.stop();
            // setHostType(debug) turned debug on, so it is switched off again before other tests
            // run.
            RemoteRequestUrl.IsDebug = false;
        }
        MenuView menu = inflate();
        // After a Visitor login both the change-account and bind rows are shown.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_change).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.fl_bind_account).getVisibility());
        // Any other user type, here "MBean", hides only the bind row.
        MFContext.userType = "MBean";
        assertEquals(View.GONE, inflate().findViewById(R.id.fl_bind_account).getVisibility());
        MFContext.userType = "Visitor";
        // Turning showChangeAccount off hides both rows, even for a Visitor.
        MFContext.showChangeAccount = false;
        menu = inflate();
        assertEquals(View.GONE, menu.findViewById(R.id.tv_change).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.fl_bind_account).getVisibility());
    }

    @Test
    public void feedbackDotDrivesTheFloatRedTotal() {
        // Creating the service adds its FloatView to the window manager, and the logo is found by
        // filtering the shadow's added views for that type.
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        View logo = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
                .filter(v -> v instanceof FloatView).findFirst().get().findViewById(R.id.mf_float_view_icon_imageView);
        service.showFloat();
        service.showDot(true);
        idle();
        // A drawn circle gives an x of zero or more, while -1 means no dot was drawn.
        assertTrue(dotX(logo) >= 0);

        MenuView menu = inflate();
        // Turning the menu dot on and then opening feedback clears both the menu's dot (INVISIBLE)
        // and the logo's dot (-1).
        menu.showRedDot(true);
        click(menu, R.id.tv_feedback);
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.feedback_red_message).getVisibility());
        assertEquals(-1f, dotX(logo), 0);
        service.onDestroy();
    }

    private MenuView inflate() {
        // setContentView inflates the layout anew, so each call returns a new MenuView that reads
        // the static state as it is now.
        activity.setContentView(R.layout.mf_float_menu);
        idle();
        return activity.findViewById(R.id.mf_menu_view);
    }

    private Intent click(MenuView menu, int id) {
        menu.findViewById(id).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so each click sees only its own
        // start, or null when nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void idle() {
        // idle runs only tasks that are due now and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float dotX(View logo) {
        // Delegates so both test classes measure the logo's dot in the same way.
        return com.dropbox.mfsdk.floatwindow.FloatViewServiceTest.dotX(logo);
    }
}
