/*
 * Robolectric tests for two flows: the permission request made through
 * MF.requestPermissionsWithDialog, and the media choice made through MFWebView's file chooser and
 * PickMediaActivity. A fake MediaStore provider is registered for every test and supplies the
 * image rows and the camera's inserted row. Each permission callback, and the chooser's callback,
 * appends one word to heard, and the tests compare that whole list. answerRequest drives one full
 * round: it checks the explanation dialog, presses OK, builds the RequestPermissionActivity that
 * the host started, and answers its request. openPicker waits until the picker's list has loaded
 * three items, then lays the list out so that item views exist to click.
 */
package com.dropbox.mfsdk.media;

import static com.dropbox.mfsdk.SdkTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.view.MFWebView;
import com.dropbox.mfsdk.view.PickMediaActivity;
import com.dropbox.mfsdk.view.RequestPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionMediaTest {
    /**
     * The single permission that the dialog tests request; the file chooser tests request
     * READ_MEDIA_VISUAL_USER_SELECTED as well.
     */
    private static final String PERM = Manifest.permission.READ_MEDIA_IMAGES;
    /**
     * Expected result URIs are this base with a row id appended, e.g. IMAGES/12 for the provider's
     * second image or IMAGES/20 for the camera's photo.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Outcomes are kept in order, and tests compare the whole list, so a repeated or extra
     * callback makes the assertion fail.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Built fresh for each test; the activities that the code under test starts are read back from
     * this activity's shadow.
     */
    private Activity host;

    /** The device's MediaStore: two images, and a row per insert (the camera's photo). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Starts with ids 11 and 12. Each insert appends 20, so a query made after the camera
         * insert returns three rows.
         */
        final List<Long> ids = new ArrayList<>(List.of(11L, 12L));
        public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order, and returns a single _ID column with one row
         * per id, in insertion order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            for (long id : ids) cursor.addRow(new Object[]{id});
            return cursor;
        }
        /**
         * Returns id 20 whatever values are passed, and records it so that later queries include
         * the new photo.
         */
        public Uri insert(Uri uri, ContentValues values) {
            ids.add(20L);
            return ContentUris.withAppendedId(uri, 20);
        }
        /**
         * The remaining operations return fixed null or zero results and change nothing.
         */
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Binds the fake provider to MediaStore.AUTHORITY, so resolver calls on MediaStore URIs
        // such as IMAGES reach MediaStoreProvider instead of a real store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each callback maps to a distinct word, so heard shows both which outcome arrived and how
     * often.
     */
    private MF.OnPermissionListener listener() {
        return new MF.OnPermissionListener() {
            public void onPermissionGranted() { heard.add("granted"); }
            public void onPermissionDenied() { heard.add("denied"); }
            public void onAlwaysDeniedAndCancel() { heard.add("always denied"); }
        };
    }

    /**
     * Presses a button of the newest AlertDialog, then idles the main looper so that work posted
     * by the click, such as starting an activity or calling the listener, runs before the test
     * asserts.
     */
    private void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The explanation is shown; OK opens RequestPermissionActivity, which asks and gets result. */
    private void answerRequest(String[] expected, int result) {
        assertEquals(ResourceUtils.getStringText(app, "mf_media_permission_explain"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        // Robolectric records started activities without launching them, so the intent started by
        // OK is fed into a newly built RequestPermissionActivity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        RequestPermissionActivity asker = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asker).getLastRequestedPermission();
        assertArrayEquals(expected, request.requestedPermissions);
        // Every requested permission receives the same result, e.g. both media permissions are
        // denied together in the file chooser tests.
        int[] results = new int[expected.length];
        Arrays.fill(results, result);
        asker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(asker.isFinishing());
    }

    /**
     * Passes resource names rather than text: the first names the explanation message, and the
     * second the message shown once the permission is denied for good.
     */
    private void request() {
        MF.requestPermissionsWithDialog(host, listener(), "mf_media_permission_explain", "permission_denied_toast", PERM);
    }

    @Test
    public void grantedPermissionsAnswerAtOnce() {
        // With the permission already granted, the listener hears "granted" straight away and no
        // explanation dialog is ever created.
        shadowOf(app).grantPermissions(PERM);
        request();
        assertEquals(List.of("granted"), heard);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deniedReachesListener() {
        // A true rationale flag makes a denial count as ordinary, so only "denied" is reported.
        // With the default false, as in alwaysDeniedOffersSettingsAndCancelReachesListener, the
        // denial is treated as permanent.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, true);
        request();
        answerRequest(new String[]{PERM}, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("denied"), heard);
    }

    @Test
    public void recreatedAskerDoesNotAskAgain() {
        request();
        click(AlertDialog.BUTTON_POSITIVE);
        ActivityController<RequestPermissionActivity> asker =
                Robolectric.buildActivity(RequestPermissionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertArrayEquals(new String[]{PERM}, shadowOf(asker.get()).getLastRequestedPermission().requestedPermissions);
        // After the activity is recreated the new instance makes no request of its own, so a
        // configuration change does not show the system prompt twice.
        asker.recreate();
        assertNull(shadowOf(asker.get()).getLastRequestedPermission());
    }

    @Test
    public void alwaysDeniedOffersSettingsAndCancelReachesListener() {
        request();
        // The rationale flag is left unset, so this denial counts as permanent: a second dialog
        // appears instead of a callback.
        answerRequest(new String[]{PERM}, PackageManager.PERMISSION_DENIED);
        assertEquals(ResourceUtils.getStringText(app, "permission_denied_toast"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is reported while the second dialog is open; the listener hears "always denied"
        // only once Cancel is pressed.
        assertTrue(heard.isEmpty());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("always denied"), heard);
    }

    /**
     * Calls the chrome client's onShowFileChooser directly with null chooser parameters. The
     * callback records "no file" for a null result and "file" otherwise.
     */
    private void showFileChooser() {
        MFWebView web = new MFWebView(host);
        web.getWebChromeClient().onShowFileChooser(web, uris -> heard.add(uris == null ? "no file" : "file"), null);
    }

    /**
     * Three items are expected: the two provider images plus the item at position 0, which starts
     * the camera. The list is measured and laid out at 1080x1920 so that
     * findViewHolderForAdapterPosition returns bound holders.
     */
    private PickMediaActivity openPicker(Intent intent) {
        PickMediaActivity picker = Robolectric.buildActivity(PickMediaActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(ResourceUtils.getId(picker, "mf_recycler"));
        await(() -> list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return picker;
    }

    /**
     * Only valid after openPicker has laid the list out; otherwise no view holder may exist for
     * the position.
     */
    private View item(PickMediaActivity picker, int position) {
        RecyclerView list = picker.findViewById(ResourceUtils.getId(picker, "mf_recycler"));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void fileChooserAsksThenPicksAnImage() {
        showFileChooser();
        // The file chooser asks for both media permissions, in this order.
        String[] media = {PERM, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        answerRequest(media, PackageManager.PERMISSION_GRANTED);
        // A grant makes the host start the picker for a result under MFWebView.FCR.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MFWebView.FCR, started.requestCode);
        assertEquals(PickMediaActivity.class.getName(), started.intent.getComponent().getClassName());

        PickMediaActivity picker = openPicker(started.intent);
        Button confirm = picker.findViewById(ResourceUtils.getId(picker, "btn_confirm"));
        // Confirming with nothing selected shows the mf_media_pick_alert toast and leaves the
        // picker open.
        confirm.performClick();
        assertEquals(ResourceUtils.getStringText(app, "mf_media_pick_alert"), ShadowToast.getTextOfLatestToast());
        // Position 2 is the second image, id 12, which is why the result URI below is IMAGES/12.
        item(picker, 2).findViewById(ResourceUtils.getId(picker, "mf_item_media_click")).performClick();
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(ContentUris.withAppendedId(IMAGES, 12), shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void fileChooserDeniedShowsToast() {
        String[] media = {PERM, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        // A true rationale flag for both permissions makes the denial ordinary. The chooser then
        // shows the denied toast and calls back with null, which records "no file".
        for (String permission : media) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        showFileChooser();
        answerRequest(media, PackageManager.PERMISSION_DENIED);
        assertEquals(ResourceUtils.getStringText(app, "permission_denied_toast"), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("no file"), heard);
    }

    @Test
    public void cameraItemReturnsTheCapturedPhoto() {
        // The camera path checks the older storage permissions, so they are granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers a fake camera activity that resolves ACTION_IMAGE_CAPTURE, so the picker finds
        // an app to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        PickMediaActivity picker = openPicker(new Intent(app, PickMediaActivity.class));
        item(picker, 0).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picker creates the output row before starting the camera; the fake provider's insert
        // yields IMAGES/20.
        assertEquals(ContentUris.withAppendedId(IMAGES, 20), photo);
        // The camera returns RESULT_OK with no data, so the URI in the picker's result can only
        // come from its own EXTRA_OUTPUT.
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        assertEquals(photo, shadowOf(picker).getResultIntent().getData());
    }
}
