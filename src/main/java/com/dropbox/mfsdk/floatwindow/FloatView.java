/*
 * Puts a draggable logo button in its own window through WindowManager, with a popup menu whose
 * items open the user center, a web page, feedback, account switching and account binding. The
 * constructor builds the view tree, adds this layout to the window manager and starts hidden;
 * show() makes it visible and, on its first call only, starts the auto-hide timer. Touch handling
 * moves the window with the finger, snaps it to the nearer side edge on release and re-arms the
 * hide timer. The Timer thread never touches views: its tasks post HANDLER_TYPE_HIDE_LOGO to
 * mTimerHandler, which slides the logo half off the edge and dims the window while mCanHide is
 * set. mIsRight, mWmParams and mCanHide are the state these paths share.
 */
package com.dropbox.mfsdk.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.floatview.LogoImageView;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.Utils;
import com.dropbox.mfsdk.view.MFActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends FrameLayout implements View.OnTouchListener {

    /**
     * Handled by mTimerHandler, which only acts while mCanHide is true, so repeats after the first
     * are ignored until timerForHide() runs again.
     */
    private final int HANDLER_TYPE_HIDE_LOGO = 100;                           //延迟影藏Logo一侧
    /**
     * Sent once, 3000 ms after the first show(), to clear mShowLoader.
     */
    private final int HANDLER_TYPE_CANCEL_ANIM = 101;                         //取消第一次的动画效果

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    private LogoImageView mIvFloatLogo;
    private ImageView feedback_red_message;
    private FrameLayout mFlFloatLogo;
    private FrameLayout mTvFeedback;
    private TextView mTvFs, mTvAccount, mTvChange;
    private FrameLayout flBind;
    private LinearLayout mLlFloatMenu;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Pixel size of the default display, refreshed on configuration change; mScreenWidth / 2 is
     * the line that decides which edge a released logo snaps to.
     */
    private int mScreenHeight, mScreenWidth;
    /**
     * Touch-down position inside the view, subtracted from raw screen coordinates while dragging
     * so the window keeps the same grab point.
     */
    private float mTouchStartX, mTouchStartY;
    private boolean mIsRight = false;
    /**
     * Set by timerForHide() and cleared by the first HIDE_LOGO message it lets through, so
     * showHalf() is not applied twice, since scrollBy offsets add up.
     */
    private boolean mCanHide;
    /**
     * True once a touch has moved past the 3 px threshold; the click listener checks it so a drag
     * does not also toggle the menu.
     */
    private boolean mDraging;
    /**
     * True until the first show(), so only that call arms the hide timer.
     */
    private boolean mShowLoader = true;
    /**
     * Logo width in pixels (48dp); showHalf() scrolls by half of it. Still 0 while init() runs.
     */
    private int mLogoSize = 0;
    private Context mContext;
    /**
     * Toast text used when a target URL is empty.
     */
    private String mDevNotice = "";

    public FloatView(Context context) {
        super(context);
        // init() runs before mDevNotice and mLogoSize are set, but mTimerHandler already exists
        // because field initializers run right after super(). Its hide() call queues HIDE_LOGO,
        // which does nothing here because mCanHide is still false.
        init(context);
        mDevNotice = ResourceUtils.getStringText(context, "warn_notice");
        mLogoSize = Utils.dip2px(context, 48);
    }

    private View createView(Context context) {

        // Inflated with no parent, so the root's XML layout params are not applied; init() adds
        // the view to this FrameLayout.
        final View mView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "mf_widget_float_view"),
                null);
        mFlFloatLogo = mView.findViewById(ResourceUtils.getId(context, "mf_float_view"));
        mIvFloatLogo = mView.findViewById(ResourceUtils
                .getId(context, "mf_float_view_icon_imageView"));
        if (RemoteRequestUrl.IsChessClass) {
            mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(context, "bz_logo"));
        }
        mLlFloatMenu = mView.findViewById(ResourceUtils
                .getId(context, "ll_menu"));
        mTvAccount = mView.findViewById(ResourceUtils
                .getId(context, "tv_account"));
        // Each menu item closes the menu; the open methods also hide the whole float when they
        // start an activity.
        mTvAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlFloatMenu.setVisibility(View.GONE);
                openUserCenter();
            }
        });

        mTvFs = mView.findViewById(ResourceUtils
                .getId(context, "tv_fs"));
        mTvFs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openFs();
                mLlFloatMenu.setVisibility(View.GONE);
            }
        });
        feedback_red_message = mView.findViewById(ResourceUtils.getId(context, "feedback_red_message"));
        mTvFeedback = mView.findViewById(ResourceUtils
                .getId(context, "tv_feedback"));
        mTvFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeedback();
                mLlFloatMenu.setVisibility(View.GONE);
                // Opening feedback clears the red dot on both the logo and this menu item.
                showRedDot(false);
            }
        });

        mTvChange = mView.findViewById(ResourceUtils
                .getId(context, "tv_change"));
        mTvChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openChangeAccount();
                mLlFloatMenu.setVisibility(View.GONE);
            }
        });

        flBind = mView.findViewById(ResourceUtils.getId(context, "fl_bind_account"));
        flBind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                bindAccount();
                // Unlike the other items, bind hides the whole float view rather than only the
                // menu.
                hide();
            }
        });

        //需要时显示切换账号和绑定账号
        if (MFContext.showChangeAccount) {
            mTvChange.setVisibility(View.VISIBLE);
            flBind.setVisibility(View.VISIBLE);
        }

        // The touch listener returns false, so the click listener below still receives taps; the
        // two share mDraging to tell a drag from a tap.
        mView.setOnTouchListener(this);
        mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDraging) {
                    return;
                }
                if (mLlFloatMenu.getVisibility() == View.VISIBLE) {
                    mLlFloatMenu.setVisibility(View.GONE);
                } else {
                    mLlFloatMenu.setVisibility(View.VISIBLE);
                }
            }
        });
        // Measured with UNSPECIFIED specs so the view has a measured size before it is attached to
        // a window.
        mView.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED));
        // Must come after mIvFloatLogo and feedback_red_message are looked up, since showRedDot()
        // uses both.
        showRedDot(false);
        return mView;
    }

    /**
     * 打开切换账号功能
     */
    private void openChangeAccount() {
        MF.switchMFAccount(getContext());
    }

    private void init(Context context) {
        mContext = context;
        // Window manager and screen size come from the given context; FloatViewService passes the
        // application context.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mWmParams = new WindowManager.LayoutParams();
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWmParams.format = PixelFormat.RGBA_8888;
        //需要隐藏底部导航栏时，使用半透明导航栏
        if (MFContext.IsNeedHideNav) {
            // FLAG_NOT_FOCUSABLE keeps key input going to the window behind, so the float never
            // takes focus from it.
            mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else {
            mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        // With LEFT|TOP gravity, x and y are the window's offset from the screen's top-left
        // corner, which is what onTouch() writes.
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Overwrites the height read from the metrics above; the start position is the left edge
        // at half this height.
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mWmParams.x = 0;
        mWmParams.y = mScreenHeight / 2;
        mWmParams.width = LayoutParams.WRAP_CONTENT;
        mWmParams.height = LayoutParams.WRAP_CONTENT;
        // The content must be added before this layout goes to the window manager, and mTimer must
        // exist before show() or timerForHide() schedule on it.
        addView(createView(context));
        mWindowManager.addView(this, mWmParams);
        mTimer = new Timer();
        // Starts hidden; show() must be called to make it visible.
        hide();
    }

    /**
     * 刷新浮窗菜单
     *
     * @param isRight 是否在右侧
     */
    private void refreshFloatMenu(boolean isRight) {
        // Moves the logo and its frame to the chosen side, then sets menu margins: 52dp goes on
        // mTvChange's right when docked right and on mTvAccount's left when docked left, and all
        // others are 4dp. At density 2 that is 104 px and 8 px, truncated by the int cast.
        if (isRight) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIvFloatLogo.getLayoutParams();
            lp.gravity = Gravity.RIGHT;
            mIvFloatLogo.setLayoutParams(lp);

            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) mFlFloatLogo.getLayoutParams();
            ll.gravity = Gravity.RIGHT;
            mFlFloatLogo.setLayoutParams(ll);

            int minMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mContext.getResources()
                    .getDisplayMetrics());
            int maxMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, mContext.getResources()
                    .getDisplayMetrics());

            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mTvAccount.getLayoutParams();
            lp1.rightMargin = minMargin;
            lp1.leftMargin = minMargin;
            mTvAccount.setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mTvChange.getLayoutParams();
            lp2.rightMargin = maxMargin;
            lp2.leftMargin = minMargin;
            mTvChange.setLayoutParams(lp2);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIvFloatLogo.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            lp.gravity = Gravity.LEFT;
            mIvFloatLogo.setLayoutParams(lp);

            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) mFlFloatLogo.getLayoutParams();
            ll.gravity = Gravity.LEFT;
            mFlFloatLogo.setLayoutParams(ll);

            int minMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mContext.getResources()
                    .getDisplayMetrics());
            int maxMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, mContext.getResources()
                    .getDisplayMetrics());
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mTvAccount.getLayoutParams();
            lp1.rightMargin = minMargin;
            lp1.leftMargin = maxMargin;
            mTvAccount.setLayoutParams(lp1);

            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mTvChange.getLayoutParams();
            lp2.rightMargin = minMargin;
            lp2.leftMargin = minMargin;
            mTvChange.setLayoutParams(lp2);
        }
    }

    private void removeFloatView() {
        try {
            // Throws if the view is not attached, for example on a second destroy(); the exception
            // is only logged.
            mWindowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消计时任务
     */
    private void removeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 半隐藏，显示到屏幕外
     */
    private void showHalf() {
        // scrollBy moves content opposite to the offset: +half slides the logo left past the left
        // edge, -half slides it right past the right edge. With mLogoSize 96 px the shift is 48
        // px; showWhole() undoes it.
        if (mIsRight) {
            mIvFloatLogo.scrollBy(-mLogoSize / 2, 0);
        } else {
            mIvFloatLogo.scrollBy(mLogoSize / 2, 0);
        }
    }

    /**
     * 全显
     */
    private void showWhole() {
        mIvFloatLogo.scrollTo(0, 0);
    }

    /**
     * Cancels any pending hide task and schedules a new one, first run after 6000 ms and then
     * every 3000 ms. Each run only posts HIDE_LOGO; the handler acts on the first and ignores the
     * rest once mCanHide is false.
     */
    private void timerForHide() {
        mCanHide = true;
        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();//将原任务从队列中移除
                mTimerTask = null;
            } catch (Exception e) {
            }
        }
        // A cancelled TimerTask cannot be scheduled again, so a fresh one is built each time.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts to the handler, which touches views
                // on its own thread.
                Message message = mTimerHandler.obtainMessage();
                message.what = HANDLER_TYPE_HIDE_LOGO;
                mTimerHandler.sendMessage(message);
            }
        };
        if (mCanHide) {
            mTimer.schedule(mTimerTask, 1000 * 6, 1000 * 3);
        }
    }

    /**
     * 绑定账号
     */
    protected void bindAccount() {
        MF.bindMFAccount(getContext());
    }

    public void destroy() {
        // Order: hide, detach from the window manager, stop the hide task and the Timer thread,
        // then drop queued HIDE_LOGO messages, including the one hide() just sent, so none reaches
        // handleMessage after detaching.
        hide();
        removeFloatView();
        removeTimerTask();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        try {
            mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
        } catch (Exception ex) {

        }
    }

    /**
     * Sets GONE and queues one HIDE_LOGO, so a logo that was armed to hide is half-hidden and
     * dimmed before the next show(); then cancels the repeating timer task.
     */
    public void hide() {
        this.setVisibility(View.GONE);
        Message message = mTimerHandler.obtainMessage();
        message.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(message);
        removeTimerTask();
    }

    public boolean isShow() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // A right-docked logo is pinned to the new width so it stays on the right edge after
        // rotation; y and a left-side x are kept. Example: right-docked, width 1080 becomes 1920,
        // so x goes from 1080 to 1920.
        int x = mWmParams.x;
        int y = mWmParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:   //横屏
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = y;
                } else {
                    mWmParams.x = x;
                    mWmParams.y = y;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:   //竖屏
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = y;
                } else {
                    mWmParams.x = x;
                    mWmParams.y = y;
                }

                break;
        }
        mWindowManager.updateViewLayout(this, mWmParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch cancels the pending hide task; ACTION_UP re-arms it.
        removeTimerTask();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer edge by the window's x: with width 1080, x = 600 is at least
                // 540, so it moves to x = 1080 and docks right; x = 300 moves to 0 and docks left.
                if (mWmParams.x >= mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth;
                    mIsRight = true;
                    mIvFloatLogo.setLogoRightDot();
                } else if (mWmParams.x < mScreenWidth / 2) {
                    mIsRight = false;
                    mWmParams.x = 0;
                    mIvFloatLogo.setLogoLeftDot();
                }
                refreshFloatMenu(mIsRight);
                timerForHide();
                mWindowManager.updateViewLayout(this, mWmParams);
                mTouchStartX = mTouchStartY = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                // getX and getY are relative to the view, giving the grab point inside the logo.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                showWhole();
                // Touching restores the full position and opacity that the hide handler took away.
                mWmParams.alpha = 1.0f;
                mWindowManager.updateViewLayout(this, mWmParams);
                mDraging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Both axes must move more than 3 px from the down point; smaller or single-axis
                // moves leave mDraging false, so the gesture still counts as a click.
                if (Math.abs(mTouchStartX - moveX) > 3
                        && Math.abs(mTouchStartY - moveY) > 3) {
                    mDraging = true;
                    // New top-left is the finger's screen position minus the grab offset, so raw
                    // (500, 800) with grab (20, 30) puts the window at (480, 770).
                    mWmParams.x = (int) (rawX - mTouchStartX);
                    mWmParams.y = (int) (rawY - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    mLlFloatMenu.setVisibility(View.GONE);
                }
                break;
        }
        // Returns false so the view's click listener still gets the gesture.
        return false;
    }

    protected void openFeedback() {
        // An empty customer URL means feedback has no target; the toast shows mDevNotice instead.
        if (!RemoteRequestUrl.customerUrl().equals("")) {
            String token = ECache.get(mContext).getAsString(MFContext.K_Token);
            Intent intent = new Intent(getContext(), MFActivity.class);
            // cs_ctrl "0" loads the page with the cached token; any other value loads the customer
            // view with URL-encoded app name, SNAME, ROLE and username plus the raw UID.
            if ("0".equals(UpdateInfo.cs_ctrl)) {
                intent.putExtra("V", MFActivity.V_FBView);
                intent.putExtra(
                        "R",
                        RemoteRequestUrl.customerUrl() + "?app_id="
                                + MFContext.appid + "&token=" + token + "&device_type=0");
            } else {
                intent.putExtra("V", MFActivity.V_FBView_Customer);
                try {
                    intent.putExtra(
                            "R",
                            RemoteRequestUrl.customerUrl() + "?app_id="
                                    + MFContext.appid + "&app_name="
                                    + URLEncoder.encode(AppUtils.getAppName(getContext()), "UTF-8") + "&sname="
                                    + URLEncoder.encode(MFContext.SNAME, "UTF-8")
                                    + "&role="
                                    + URLEncoder.encode(MFContext.ROLE, "UTF-8")
                                    + "&uid=" + MFContext.UID + "&username="
                                    + URLEncoder.encode(MFContext.username, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // setFlags replaces all flags. SINGLE_TOP reuses MFActivity if it is already on top of
            // the stack; NEW_TASK because the context is the application, not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(getContext(),
                    mDevNotice,
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void openFs() {
        if (!RemoteRequestUrl.FB_Page.equals("")) {
            // The token comes from the ECache store and is appended without URL encoding.
            String token = ECache.get(mContext).getAsString(MFContext.K_Token);
            String url = RemoteRequestUrl.FB_Page + "?token=" + token;
            // ACTION_VIEW hands the URL to whichever app handles it; NEW_TASK is needed when
            // starting from a non-activity context.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(getContext(), mDevNotice, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    protected void openUserCenter() {
        // Same pattern as the first feedback branch: an empty URL shows a toast; otherwise
        // MFActivity opens the user center with token, device_type=0 and app_id, and the float
        // hides.
        if (!RemoteRequestUrl.User_Center
                .equals("")) {
            String token = ECache.get(getContext()).getAsString(MFContext.K_Token);
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", MFActivity.V_FBView);
            intent.putExtra("R", RemoteRequestUrl.User_Center + "?token="
                    + token + "&device_type=0&app_id=" + MFContext.appid);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(getContext(), mDevNotice, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置绑定账号模块是否显示
     */
    public void setBindVisible(boolean visible) {
        if (flBind == null) {
            return;
        }
        if (visible) {
            flBind.setVisibility(View.VISIBLE);
        } else {
            flBind.setVisibility(View.GONE);
        }
    }

    public void show() {
        // Only acts when hidden. The first call sets full opacity, arms the hide timer and
        // schedules HANDLER_TYPE_CANCEL_ANIM after 3000 ms; later calls only change visibility, so
        // the logo keeps whatever half-hidden state it had.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            if (mShowLoader) {
                mWmParams.alpha = 1f;
                mWindowManager.updateViewLayout(this, mWmParams);
                timerForHide();
                mShowLoader = false;
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mTimerHandler.sendEmptyMessage(HANDLER_TYPE_CANCEL_ANIM);
                    }
                }, 3000);
            }
        }
    }

    public void showRedDot(boolean show) {
        // The dot is drawn both by the logo view and on the feedback item; INVISIBLE keeps the
        // item's space in the layout.
        mIvFloatLogo.setIsShowDot(show);
        if (show) {
            feedback_red_message.setVisibility(VISIBLE);
        } else {
            feedback_red_message.setVisibility(INVISIBLE);
        }
        this.invalidate();
    }

    /**
     * Uses the looper of the thread that constructs FloatView, so view updates triggered by timer
     * tasks run there.
     */
    @SuppressLint("HandlerLeak")
    final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_TYPE_HIDE_LOGO) {
                if (mCanHide) {
                    // Cleared first so the repeating timer's later messages do nothing until
                    // timerForHide() sets it again.
                    mCanHide = false;
                    showHalf();
                    mWmParams.alpha = 0.7f;
                    mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                    refreshFloatMenu(mIsRight);
                    mLlFloatMenu.setVisibility(View.GONE);
                }
            } else if (msg.what == HANDLER_TYPE_CANCEL_ANIM) {
                mShowLoader = false;
            }
            super.handleMessage(msg);
        }
    };
}
