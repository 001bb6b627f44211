/*
 * Lets the user pick one media item from a four-column grid, or take a new photo, and returns its
 * Uri as the activity result. onCreate shows a progress dialog, starts a loader backed by
 * ReadMediaFileTask and builds the grid. onLoadFinished hands the loaded list to the adapter and
 * closes the dialog. Taps go through itemCheckListener, which keeps at most one item checked and
 * mirrors the choice in chosenData and in whether the confirm button is shown. Tapping the item
 * with no Uri asks for storage permissions and then opens the camera, and a successful capture
 * returns the new photo's Uri at once.
 */
package com.dropbox.mfsdk.view;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.MediaFileInfo;
import com.dropbox.mfsdk.readfile.ReadMediaFileTask;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.SDKLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PickMediaActivity extends androidx.appcompat.app.AppCompatActivity implements LoaderManager.LoaderCallbacks<List<MediaFileInfo>> {

    private static final String TAG = "PickMediaActivity";
    private static final int REQUEST_CAPTURE_PHOTO_CODE = 9002;
    private static final int LOADER_ID = 1;
    private MediaPickAdapter adapter;
    private Button buttonConfirm;
    private List<MediaFileInfo> data;
    /**
     * Holds the Uri to return. It is set by checking a grid item or by capturePhoto, and cleared
     * when the checked item is unchecked.
     */
    private Uri chosenData;
    private ProgressDialog progressDialog;

    private void capturePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String errorMessage = "";
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Keep the error message so it can be shown in a toast
                SDKLogger.e("Image file creation failed", ex.getMessage());
                errorMessage = ex.getMessage();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                    chosenData = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    chosenData = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, chosenData);
            } else {
                // The intent is cleared only when file creation fails, so the toast below shows
                // that exception's message.
                takePictureIntent = null;
            }
        }
        // 启动相机程序
        if (takePictureIntent != null) {
            startActivityForResult(takePictureIntent, REQUEST_CAPTURE_PHOTO_CODE);
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_"+ timeStamp + "_";
        File storageDir = getExternalFilesDir(null);
        // createTempFile inserts a random part between the prefix and ".jpg", so two captures
        // within the same second still get distinct files in the app's external files folder.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    private void initView() {
        View cancelButton = findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消数据选择，直接finish
                finish();
            }
        });
        buttonConfirm = findViewById(getResources().getIdentifier("btn_confirm", "id", getPackageName()));
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 数据选择确认，返回Intent数据，包含用户选择的资源uri
                resultData();
            }
        });

        RecyclerView recyclerView = findViewById(getResources().getIdentifier("mf_recycler", "id", getPackageName()));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        // Each cell is a quarter of the screen width, matching the four grid columns; on a screen
        // 1080 pixels wide that is 270 pixels.
        int itemSize = getResources().getDisplayMetrics().widthPixels/4;
        recyclerView.setAdapter(adapter = new MediaPickAdapter(this, itemSize, itemCheckListener));
    }

    private void requestMediaPermission() {
        MF.requestPermissionsWithDialog(this, new MF.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                capturePhoto();
            }

            @Override
            public void onAlwaysDeniedAndCancel() {
            }

            @Override
            public void onPermissionDenied() {
            }
        }, "mf_media_permission_explain", "mf_media_permission_explain", Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Toggles the tapped item. An item that is already checked is unchecked and clears the choice;
     * otherwise it becomes the only checked item and its Uri becomes the choice. For example,
     * tapping position 5 while 2 is checked sets chosenData to 5's Uri and unchecks 2.
     */
    private MediaPickAdapter.OnItemCheckListener itemCheckListener = new MediaPickAdapter.OnItemCheckListener() {
        @Override
        public void onItemChecked(int checkedPos, int oldPos, Uri resourceUri) {
            // 资源选中或者取消选中，更新UI
            if (data.get(checkedPos).isChecked()) {
                // 取消当前选中项
                data.get(checkedPos).setChecked(false);
                chosenData = null;
            } else {
                // 选中当前项
                data.get(checkedPos).setChecked(true);
                chosenData = resourceUri;
                // 取消旧的选中条目
                resetOldItemView(checkedPos, oldPos);
            }
            SDKLogger.i("PickMedia", "chosen:" + chosenData);
            if (chosenData == null) {
                buttonConfirm.setVisibility(View.GONE);
            } else {
                buttonConfirm.setVisibility(View.VISIBLE);
            }
            // Any tap on the item with no Uri, whether it checks or unchecks it, starts the
            // permission request. chosenData stays null, so confirm remains hidden until a photo
            // is taken.
            if (resourceUri == null) {
                // the camera item: take a photo and return it
                requestMediaPermission();
            }
        }
    };

    private void resetOldItemView(int newPos, int oldPos) {
        // INVALID_POSITION means nothing was checked before. An equal position means the same item
        // was tapped, and that item was already updated by the caller.
        if (oldPos != AdapterView.INVALID_POSITION && newPos != oldPos) {
            data.get(oldPos).setChecked(false);
            adapter.notifyItemChanged(oldPos);
        }
    }

    // 资源选择完毕后，返回Intent数据
    private void resultData() {
        // Without a choice the screen stays open and a toast asks the user to pick something.
        if (chosenData != null) {
            // 选中图片的uri
            Intent intent = new Intent();
            // 以Data的方式返回
            intent.setData(chosenData);

            // 返回结果
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, ResourceUtils.getStringText(this, "mf_media_pick_alert"), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote into chosenData's Uri, so a successful capture returns that Uri. A
        // cancelled capture leaves the screen open.
        if (requestCode == REQUEST_CAPTURE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            SDKLogger.i("PickMedia", "chosen:" + chosenData);
            resultData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("activity_pick_media", "layout", getPackageName()));
        progressDialog = new ProgressDialog(this);
        // The dialog stays up until onLoadFinished dismisses it.
        progressDialog.show();
        // Reusing the same LOADER_ID lets an existing loader keep its data instead of being
        // created again.
        getLoaderManager().initLoader(LOADER_ID, null, this);
        initView();
    }

    @Override
    public ReadMediaFileTask onCreateLoader(int id, Bundle args) {
        SDKLogger.e(TAG, "onLoaderReset");
        return new ReadMediaFileTask(this);
    }

    @Override
    public void onLoadFinished(Loader<List<MediaFileInfo>> loader, List<MediaFileInfo> data) {
        SDKLogger.i(TAG, "deliverResult  size : " + (data == null ? 0 : data.size()));
        // Stored for itemCheckListener, which reads and updates check state by position in this
        // same list that the adapter shows; a null list is logged as size 0.
        this.data = data;
        // 刷新列表
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread posts this refresh to the main thread, or runs it immediately when
                // already there.
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing is released here; the activity keeps its own reference to the last list in data.
        SDKLogger.e(TAG, "onLoaderReset");
    }
}
