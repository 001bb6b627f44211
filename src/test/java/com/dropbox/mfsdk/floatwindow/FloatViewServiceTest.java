/*
 * Drives FloatViewService through its binder under Robolectric. setUp creates the service, takes
 * the instance from onBind, and picks the FloatView it added to the window manager. Tests then
 * call showFloat, showDot, hideFloat and destroyFloat, and read views, window layout params and
 * started intents. Touches go straight to the float view's first child, covering a tap that
 * toggles the menu, a drag that docks to the nearer screen edge, and the delayed half-hide. The
 * main looper is advanced in 50 ms steps so posted and delayed work runs, and the static URL and
 * cs_ctrl fields are seeded and reset around each test.
 */
package com.dropbox.mfsdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.R;
import com.dropbox.mfsdk.SdkTestSupport;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.Utils;
import com.dropbox.mfsdk.view.MFActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** The float window that a bound FloatViewService shows, its menu, drag, dock and auto-hide. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewServiceTest {
    /**
     * Started activities are read from this application's shadow, not from an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FloatViewService> controller;
    private FloatViewService service;
    private FloatView floatView;

    @Before
    public void setUp() {
        RemoteRequestUrl.User_Center = "http://127.0.0.1/uc";
        RemoteRequestUrl.FB_Page = "http://127.0.0.1/fans";
        RemoteRequestUrl.Customer = "http://127.0.0.1/cs";
        MFContext.appid = "10001";
        MFContext.showChangeAccount = true;
        // Seeds the token that shows up as token=tok1 in the expected URLs.
        ECache.get(app).put("token", "tok1");
        controller = Robolectric.buildService(FloatViewService.class).create();
        // The onBind result is cast to the service's binder type to reach the live service
        // instance.
        service = ((FloatViewService.FloatViewServiceBinder) controller.get().onBind(new Intent())).getService();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The first view added to the window manager is taken as the float view.
        floatView = (FloatView) ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        idle();
    }

    @After
    public void tearDown() {
        // Destroying through the controller ends the service after each test.
        controller.destroy();
        RemoteRequestUrl.User_Center = RemoteRequestUrl.FB_Page = RemoteRequestUrl.Customer = "";
        UpdateInfo.cs_ctrl = "0";
    }

    @Test
    public void showHideDotAndTapMenu() {
        // The view exists but is not shown until showFloat is called.
        assertFalse(floatView.isShown());
        service.showFloat();
        idle();
        assertEquals(View.VISIBLE, floatView.getVisibility());

        service.showDot(true);
        idle();
        assertEquals(View.VISIBLE, view(R.id.feedback_red_message).getVisibility());
        // The dot shows both as the visible feedback view and as a circle drawn on the logo.
        assertTrue(dotX(view(R.id.mf_float_view_icon_imageView)) >= 0);
        service.showDot(false);
        idle();
        assertEquals(View.INVISIBLE, view(R.id.feedback_red_message).getVisibility());
        assertEquals(-1f, dotX(view(R.id.mf_float_view_icon_imageView)), 0);

        // A down and an up at the same point act as a tap: the first opens the menu and the second
        // closes it.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        idle();
        assertEquals(View.VISIBLE, view(R.id.ll_menu).getVisibility());
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_UP, 5, 5);
        idle();
        assertEquals(View.GONE, view(R.id.ll_menu).getVisibility());

        service.hideFloat();
        idle();
        assertEquals(View.GONE, floatView.getVisibility());

        service.destroyFloat(); // the page calls then do nothing, as the others do
        service.openFeedback();
        service.openFs();
        service.openUserCenter();
        // After destroyFloat, none of the three page calls starts an activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void menuEntriesOpenTheirPages() {
        service.showFloat();
        idle();
        Intent uc = click(R.id.tv_account);
        assertEquals(MFActivity.class.getName(), uc.getComponent().getClassName());
        assertEquals(102, uc.getIntExtra("V", 0));
        assertEquals("http://127.0.0.1/uc?token=tok1&device_type=0&app_id=10001", uc.getStringExtra("R"));
        // Opening a page leaves the float's menu closed.
        assertFalse(floatView.isShow());

        UpdateInfo.cs_ctrl = "0";
        Intent cs = click(R.id.tv_feedback);
        assertEquals(102, cs.getIntExtra("V", 0));
        assertEquals("http://127.0.0.1/cs?app_id=10001&token=tok1&device_type=0", cs.getStringExtra("R"));
        // cs_ctrl "1" switches feedback to view code 1021, with a URL that starts with app_id and
        // app_name and ends with the uid and username from MFContext.
        UpdateInfo.cs_ctrl = "1";
        cs = click(R.id.tv_feedback);
        assertEquals(1021, cs.getIntExtra("V", 0));
        assertTrue(cs.getStringExtra("R"), cs.getStringExtra("R").startsWith("http://127.0.0.1/cs?app_id=10001&app_name="));
        assertTrue(cs.getStringExtra("R").endsWith("&uid=" + MFContext.UID + "&username=" + MFContext.username));

        Intent fans = click(R.id.tv_fs);
        // The fan page is opened as a plain ACTION_VIEW on the URL.
        assertEquals(Intent.ACTION_VIEW, fans.getAction());
        assertEquals("http://127.0.0.1/fans?token=tok1", fans.getDataString());

        assertEquals(MFActivity.V_SWITCH, click(R.id.tv_change).getIntExtra("V", 0));
        assertEquals(MFActivity.V_BIND, click(R.id.fl_bind_account).getIntExtra("V", 0));
    }

    @Test
    public void emptyUrlShowsNotice() {
        RemoteRequestUrl.User_Center = RemoteRequestUrl.FB_Page = RemoteRequestUrl.Customer = "";
        UpdateInfo.cs_ctrl = "0";
        String notice = app.getString(R.string.warn_notice);
        for (int id : new int[]{R.id.tv_account, R.id.tv_fs, R.id.tv_feedback}) {
            // The toast log is reset for each row so the latest toast belongs to that row's click.
            ShadowToast.reset();
            assertEquals(null, click(id));
            assertEquals(notice, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void dragDocksToNearerEdgeAndHalfHidesAfterSixSeconds() {
        service.showFloat();
        service.showDot(true);
        idle();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        View logo = view(R.id.mf_float_view_icon_imageView);

        // Dropping right of centre docks the window at x = screen width, with the logo gravity set
        // to RIGHT and the dot drawn on the logo's right half.
        drag(width / 2 + 20, 100);
        assertEquals(width, params().x);
        assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) logo.getLayoutParams()).gravity);
        assertTrue(dotX(logo) > logo.getWidth() / 2f);

        // Dropping left of centre docks at x = 0. y ends at 100 - 10 = 90 because the drag began
        // at touch y 10 and moved to 100.
        drag(width / 2 - 20, 100);
        long released = System.currentTimeMillis();
        assertEquals(0, params().x);
        assertEquals(100 - 10, params().y);
        assertTrue(dotX(logo) < logo.getWidth() / 2f);
        // Right after release the logo is not scrolled, so it is still fully shown.
        assertEquals(0, logo.getScrollX());

        // The wait ends once the logo scrolls; the elapsed-time check allows 100 ms of slack under
        // six seconds.
        SdkTestSupport.await(() -> logo.getScrollX() != 0);
        assertTrue(System.currentTimeMillis() - released >= 5900);
        // The half-hide scrolls the logo by half of 48 dp and dims the window to alpha 0.7.
        assertEquals(Utils.dip2px(app, 48) / 2, logo.getScrollX());
        assertEquals(0.7f, params().alpha, 0.001f);
    }

    private void drag(int toX, int toY) {
        // The drag always starts at (10, 10), so the move and up land at the target point.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same, with meta state 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        // The event is sent to the float view's first child, not to the FloatView itself.
        floatView.getChildAt(0).dispatchTouchEvent(e);
        e.recycle();
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) floatView.getLayoutParams();
    }

    private Intent click(int id) {
        view(id).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private View view(int id) {
        return floatView.findViewById(id);
    }

    private static void idle() {
        // idleFor advances the clock by 50 ms, so short delayed tasks run as well as those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Where the logo draws its red dot (x of the circle), or -1 when it draws none. */
    public static float dotX(View logo) {
        // A one-element array lets the anonymous Canvas write the result; it starts at -1 for "no
        // circle".
        float[] x = {-1};
        // The logo is drawn onto a 96x96 bitmap canvas whose drawCircle records cx; if several
        // circles are drawn, the last one wins.
        logo.draw(new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float r, Paint paint) {
                x[0] = cx;
            }
        });
        return x[0];
    }
}
