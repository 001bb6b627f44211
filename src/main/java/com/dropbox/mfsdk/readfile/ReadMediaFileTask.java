/*
 * Loads the picker's list off the main thread. Item 0 is always the camera entry, followed by one
 * item per image in MediaStore, newest first. The result is kept, so when loading starts again the
 * same list is handed back instead of querying again.
 */
package com.dropbox.mfsdk.readfile;

import android.content.AsyncTaskLoader;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dropbox.mfsdk.entry.MediaFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取设备上的图片: the camera item first, then the MediaStore's images, newest first.
 */
public class ReadMediaFileTask extends AsyncTaskLoader<List<MediaFileInfo>> {
    private List<MediaFileInfo> result;

    public ReadMediaFileTask(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<MediaFileInfo> data) {
        result = data;
        super.deliverResult(data);
    }

    @Override
    public List<MediaFileInfo> loadInBackground() {
        List<MediaFileInfo> list = new ArrayList<>();
        // View type 0, with no id and no Uri, marks the camera cell.
        list.add(new MediaFileInfo(0, 0, null, 0));
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the _ID column is read; each item's Uri is built from it with ContentUris.
        Cursor cursor = getContext().getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list holding just the camera item.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                list.add(new MediaFileInfo(1, id, ContentUris.withAppendedId(images, id), 1));
            }
            cursor.close();
        }
        return list;
    }
}
