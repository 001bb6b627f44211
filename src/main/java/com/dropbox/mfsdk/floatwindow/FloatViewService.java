/*
 * Owns one FloatView, built in onCreate() with the application context and torn down in
 * onDestroy(). Bound clients reach the service through FloatViewServiceBinder.getService() and
 * call its public methods. Show, hide and dot changes are posted to handler so they run on the
 * main thread; the open and bind-visibility calls go straight to the view. If construction throws,
 * mFloatView stays null and each call does nothing.
 */
package com.dropbox.mfsdk.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class FloatViewService extends Service {
    private FloatView mFloatView;
    /**
     * Message codes for handler; they only need to differ from each other.
     */
    private final int SHOW_FB = 11111;
    private final int HIDE_FB = 11110;
    private final int ShowDot = 12221;
    private final int NotShowDot = 12220;

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }

    public void destroyFloat() {
        if (mFloatView != null) {
            mFloatView.destroy();
        }
        // Nulled so later calls through this service do nothing.
        mFloatView = null;
    }

    public void hideFloat() {
        handler.sendEmptyMessage(HIDE_FB);
    }

    public boolean isShow() {
        if (mFloatView != null) {
            return mFloatView.isShow();
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FloatViewServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mFloatView = new FloatView(getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFloat();
    }

    public void openFeedback() {
        if (mFloatView != null) {
            mFloatView.openFeedback();
        }
    }

    public void openFs() {
        if (mFloatView != null) {
            mFloatView.openFs();
        }
    }

    public void openUserCenter() {
        if (mFloatView != null) {
            mFloatView.openUserCenter();
        }
    }

    public void setBindVisible(boolean visible) {
        if (mFloatView != null) {
            mFloatView.setBindVisible(visible);
        }
    }

    public void showDot(boolean isShow) {
        if (isShow) {
            handler.sendEmptyMessage(ShowDot);
        } else {
            handler.sendEmptyMessage(NotShowDot);
        }
    }

    public void showFloat() {
        handler.sendEmptyMessage(SHOW_FB);
    }

    /**
     * Created when the system instantiates the service, so it runs on the main looper; exceptions
     * from the view are logged, not rethrown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (mFloatView != null) {
                    if (msg.what == SHOW_FB) {
                        mFloatView.show();
                    } else if (msg.what == HIDE_FB) {
                        mFloatView.hide();
                    } else if (msg.what == ShowDot) {
                        mFloatView.showRedDot(true);
                    } else if (msg.what == NotShowDot) {
                        mFloatView.showRedDot(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
