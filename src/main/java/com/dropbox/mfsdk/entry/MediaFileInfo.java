package com.dropbox.mfsdk.entry;

import android.net.Uri;

/**
 * 选图列表的一项: the camera item (view type 0) or a MediaStore file (view type 1).
 */
public class MediaFileInfo {
    private int viewType;
    private long id;
    private Uri uri;
    /**
     * MediaStore.Files.FileColumns.MEDIA_TYPE: 1 is an image, anything else a video.
     */
    private int mediaType;
    /**
     * A video's length shown on its item; null for images, the only files read so far.
     */
    private String duration;
    private boolean checked;

    public MediaFileInfo(int viewType, long id, Uri uri, int mediaType) {
        this.viewType = viewType;
        this.id = id;
        this.uri = uri;
        this.mediaType = mediaType;
    }

    public int getViewType() {
        return viewType;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
