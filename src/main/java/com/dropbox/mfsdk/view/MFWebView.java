package com.dropbox.mfsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.SDKLogger;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MFWebView extends WebView {
    /**
     * Takes the simple name of WebView, so log lines are tagged "WebView", not this subclass.
     */
    private static final String TAG = WebView.class.getSimpleName();
    private Activity activity;
    /**
     * The request code on every picker launch here, so the hosting activity's onActivityResult can
     * match the result.
     */
    public static final int FCR = 9001;
    /**
     * File Uri of the camera photo file, set in showChooser when a temp image file is made.
     */
    public static Uri mCM;
    /**
     * Pending callback from the openFileChooser overloads, which take a single Uri.
     */
    public static ValueCallback<Uri> mUM;

    /**
     * Pending callback from onShowFileChooser. It is static, so all instances share it and only
     * one file request can be pending at a time.
     */
    public static ValueCallback<Uri[]> mUMA;

    public MFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A context that is not an Activity throws ClassCastException here.
        activity = (Activity) context;
        init();
    }

    public MFWebView(@NonNull Context context) {
        super(context);
        activity = (Activity) context;
        init();
    }

    private void init() {
        //預設為100%的大小
        this.setInitialScale(100);
        // The nested clients are inner classes, so they reach this view's activity and settings.
        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new WrapWebClient());
        this.getSettings().setJavaScriptEnabled(true); //啟動javascript；
        this.getSettings().setBuiltInZoomControls(true); //打開縮放機能（內建）
        //開啟縮放機制
        this.getSettings().setSupportZoom(true);
        this.getSettings().setUseWideViewPort(true);
        // With these two on, window.open and target links go to onCreateWindow below instead of
        // loading in this view.
        this.getSettings().setSupportMultipleWindows(true);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        this.getSettings().setLoadsImagesAutomatically(true);
        //是否在觸摸對可編輯元素時提供一點點觸覺反饋
        this.getSettings().setLightTouchEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setAllowFileAccess(true);
        //調整到適合webview的大小
        this.getSettings().setLoadWithOverviewMode(true);

    }

    private boolean equalList(List list1, List list2) {
        // This is true when list1 holds every element of list2, even if list1 has more. For
        // example, [a,b] against [a] is true, but [a] against [a,b] is false.
        return list1.containsAll(list2);
    }

    public class WrapWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Network images are turned back on every time a page finishes loading.
            MFWebView.this.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);

            if (url.contains("notice/detail")) {
                String strings[] = url.split("noticeID=");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {

            // Web links load here, except the LINE Pay link, which opens its app below.
            if ((url.startsWith("http:") || url.startsWith("https:")) && !url.startsWith("https://web-pay.line.me")) {
                // Returning false lets this WebView load the link itself.
                return false;
            }
            if (url.startsWith("sms")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The sms: URL is sent with the messaging MIME type, so a messaging app handles
                // it.
                intent.setDataAndType(Uri.parse(url), "vnd.android-dir/mms-sms");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Context context = view.getContext();
                try {
                    // If no app takes it, the error is logged. True is still returned so the view
                    // never tries to load the sms: URL.
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    SDKLogger.i(TAG, e.getMessage());
                }
                return true;
            }
            if (url.startsWith("https://web-pay.line.me")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Context context = view.getContext();
                // Any app that handles the link opens it, and the page stays as it is.
                context.startActivity(intent);
                return true;
            }
            if (url.startsWith("fb:")) {
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    // After the app opens, the hosting activity is finished, which closes this
                    // page. If no app handles the link, the activity stays open.
                    MFWebView.this.getContext().startActivity(appIntent);
                    ((Activity) MFWebView.this.getContext()).finish();
                } catch (ActivityNotFoundException e) {
                    SDKLogger.i(TAG, e.getMessage());
                }
                return true;
            }
            if (url.startsWith("intent://")) {
                try {
                    // Parses the intent: URI. The category and cleared component and selector mean
                    // it resolves only to browsable activities chosen by the system, not to a
                    // class named in the URL.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    MFWebView.this.getContext().startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    SDKLogger.i(TAG, e.getMessage());
                }
                return true;
            }
            //處理其他的連結
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A scheme that no installed app handles leaves the page as it is.
            try {
                MFWebView.this.getContext().startActivity(appIntent);
            } catch (ActivityNotFoundException e) {
                SDKLogger.i(TAG, e.getMessage());
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient behavior cancels the load on a certificate error.
            super.onReceivedSslError(view, handler, error);
        }

    }

    private File createImageFile() throws IOException {
        SimpleDateFormat timeStamp =
                new SimpleDateFormat("yyyyMMdd_HHmmss");
        String imageFileName = "img_" + timeStamp.format(new Date()) + "_";
        File storageDir =
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {

            // An older request still waiting is answered with null first, because WebView expects
            // every callback to be answered once.
            if (mUMA != null) {
                mUMA.onReceiveValue(null);
            }
            mUMA = filePath;

            // Whether the picker opens or the request is answered empty is decided in the
            // permission listener below.
            requestMediaPermission();

            // True tells WebView that this code will answer filePath later.
            return true;
        }

        /**
         * These overloads keep the callback in mUM and open the system chooser for openable
         * images. Any accept type or capture argument is ignored.
         */
        public void openFileChooser(ValueCallback<Uri> mUploadMessage) {
            mUM = mUploadMessage;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FCR);
        }


        public void openFileChooser(ValueCallback mUploadMessage, String acceptType) {
            mUM = mUploadMessage;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FCR);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUM = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FCR);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Holds the one child window. Each onCreateWindow call replaces this reference.
         */
        public WebView newWebView = null;

        /**
         * 移除由onCreateWindow建立的子視窗
         */
        @Override
        public void onCloseWindow(WebView window) {
            // Removes whichever child onCreateWindow created last. The window argument is not
            // compared.
            if (newWebView != null) {
                newWebView.setVisibility(View.GONE);

                ((ViewGroup) newWebView.getParent()).removeView(newWebView);
                newWebView.destroy();
                newWebView = null;

            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture,
                                      Message resultMsg) {
            // The child is a full MFWebView, so it gets the same settings and clients, including
            // the link routing.
            newWebView = new MFWebView(MFWebView.this.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) view).addView(newWebView, params);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            // Passing the new view through the transport and sending the message completes window
            // creation. Returning true confirms that a window was made.
            resultMsg.sendToTarget();

            return true;
        }

    }


    private void requestMediaPermission() {
        String[] permissions = null;
        // Below API 33 the legacy storage permissions are requested. API 33 asks for images only,
        // and API 34 and up also asks for the partial "selected photos" access.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {//Android 33
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {//Android 34
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            };
        }

        MF.requestPermissionsWithDialog(activity, new MF.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                // The chosen media comes back to the activity's onActivityResult under FCR, where
                // the pending callback is answered.
                Intent intent = new Intent(activity, PickMediaActivity.class);
                activity.startActivityForResult(intent, FCR);
            }

            @Override
            public void onPermissionDenied() {
                // The page's file input is answered with no file, so it can be used again.
                if (mUMA != null) {
                    mUMA.onReceiveValue(null);
                    mUMA = null;
                }
                // runOnUiThread shows the toast whether or not this callback arrives on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, ResourceUtils.getStringText(activity, "permission_denied_toast"), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onAlwaysDeniedAndCancel() {
                // The page's file input is answered with no file, so it can be used again.
                if (mUMA != null) {
                    mUMA.onReceiveValue(null);
                    mUMA = null;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, ResourceUtils.getStringText(activity, "permission_denied_toast"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "mf_media_permission_explain", "mf_media_permission_explain", permissions);
    }


    /**
     * Builds a system chooser whose main target picks a video. It also offers camera capture, when
     * isImage is set, a camera app exists and a temp file is made, and an image pick. All results
     * return under FCR.
     */
    private void showChooser(final boolean isImage) {

        Intent takeCameraPhotoIntent = null;
        if (isImage) {
            takeCameraPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takeCameraPhotoIntent.resolveActivity(activity.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takeCameraPhotoIntent.putExtra("PhotoPath", mCM);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    SDKLogger.e("Image file creation failed", ex.getMessage());
                }
                if (photoFile != null) {
                    // The camera writes the photo to this file's Uri, which is also kept in mCM
                    // for reading back.
                    mCM = Uri.fromFile(photoFile);
                    takeCameraPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    // If the temp file could not be made, the camera is left out instead of
                    // offering a capture with no output file.
                    takeCameraPhotoIntent = null;
                }
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent contentSelectionIntentVideo = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);


        List<Intent> allIntents = new ArrayList<>();
        if (takeCameraPhotoIntent != null) {
            allIntents.add(takeCameraPhotoIntent);
        }
        allIntents.add(contentSelectionIntent);

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        // EXTRA_INTENT holds the video pick. EXTRA_INITIAL_INTENTS adds the camera and image
        // options, which are listed first.
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntentVideo);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Intent[0]));

        activity.startActivityForResult(chooserIntent, FCR);
    }

}
