/*
 * Feeds a media-picker grid. View type 0 is a camera tile, and type 1 is a thumbnail tile with a
 * duration label and a checkbox; each item's type comes from its MediaFileInfo. Every tile is
 * forced to a square mItemSize pixels wide. A tap calls OnItemCheckListener with the tapped
 * position, the previous one kept in oldPosition, and the media Uri; the camera tile reports
 * position 0 with a null Uri and clears oldPosition. Data arrives only through setData.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.entry.MediaFileInfo;

import java.io.IOException;
import java.util.List;

public class MediaPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MediaFileInfo> data;
    private Context context;
    /**
     * The side length in pixels used for both width and height of every tile.
     */
    private int mItemSize;

    private OnItemCheckListener itemCheckListener;
    /**
     * Position of the last tapped media tile. It is INVALID_POSITION (-1) before any tap and after
     * a camera tap.
     */
    private int oldPosition = AdapterView.INVALID_POSITION;


    /**
     * data stays null until setData, and getItemCount reports 0 until then.
     */
    public MediaPickAdapter(Context context, int mItemSize, OnItemCheckListener itemCheckListener) {
        this.context = context;
        this.mItemSize = mItemSize;
        this.itemCheckListener = itemCheckListener;
    }

    private void resetLayoutParams(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Views inflated with a null parent have no LayoutParams, so new ones are made. For
        // example, mItemSize 270 gives a 270x270 tile.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(mItemSize, mItemSize);
        } else {
            layoutParams.width = mItemSize;
            layoutParams.height = mItemSize;
        }
        view.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        if (data == null) return 0;
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the data item. onCreateViewHolder builds real layouts only for 0 and
        // 1.
        return data.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera tile reports position 0, the previous tap and a null Uri. After
                    // that no earlier selection is remembered.
                    itemCheckListener.onItemChecked(0, oldPosition, null);
                    oldPosition = AdapterView.INVALID_POSITION;
                }
            });

            resetLayoutParams(holder.itemView);
            return;
        }
        MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
        //設置內容
        if (data.get(holder.getAdapterPosition()).getDuration() != null) {
            mediaViewHolder.textView.setText(data.get(holder.getAdapterPosition()).getDuration());
            mediaViewHolder.textView.setVisibility(View.VISIBLE);
        } else {
            mediaViewHolder.textView.setVisibility(View.INVISIBLE);
        }

        try {
            // On API 30 and up, the thumbnail is loaded from the content Uri at a requested
            // 400x400. Older versions read the MediaStore micro thumbnail by id, from Images when
            // the media type is 1 and from Video otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bitmap bitmap = context.getContentResolver().loadThumbnail(data.get(holder.getAdapterPosition()).getUri(), new Size(400, 400), null);
                mediaViewHolder.imageView.setImageBitmap(bitmap);
            } else { // API < 30
                if (data.get(holder.getAdapterPosition()).getMediaType() == 1) {
                    mediaViewHolder.imageView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), data.get(position).getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
                } else {
                    mediaViewHolder.imageView.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), data.get(position).getId(), MediaStore.Video.Thumbnails.MICRO_KIND, null));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A recycled holder must not keep the previous item's thumbnail.
            mediaViewHolder.imageView.setImageBitmap(null);
        }
        // The checkbox reflects the item's stored isChecked flag each time the tile is bound.
        mediaViewHolder.checkBox.setChecked(data.get(holder.getAdapterPosition()).isChecked());
        mediaViewHolder.fl_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flips only the checkbox, to the opposite of the stored flag. The item's
                // isChecked value is not changed here.
                if (data.get(holder.getAdapterPosition()).isChecked()) {
                    mediaViewHolder.checkBox.setChecked(false);
                } else {
                    mediaViewHolder.checkBox.setChecked(true);
                }
                // The old position is read before it is overwritten. For example, tapping 3 and
                // then 5 reports (5, 3, uri of 5), and oldPosition becomes 5.
                itemCheckListener.onItemChecked(holder.getAdapterPosition(), oldPosition, data.get(holder.getAdapterPosition()).getUri());
                oldPosition = holder.getAdapterPosition();
            }
        });

        //設置大小
        resetLayoutParams(holder.itemView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("mf_item_media_camera", "layout", context.getPackageName()), null);
            return new CameraViewHolder(view);
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("mf_item_media", "layout", context.getPackageName()), null);
            return new MediaViewHolder(view);
        }

        return new MediaViewHolder(null);
    }

    public void setData(List<MediaFileInfo> data) {
        // Only the reference is swapped. No change notification is sent, so the grid redraws after
        // a notify call.
        this.data = data;
    }

    class CameraViewHolder extends RecyclerView.ViewHolder {

        public CameraViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;
        private CheckBox checkBox;
        private FrameLayout fl_click;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each of these IDs is looked up by name once when the holder is created.
            imageView = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_image", "id", context.getPackageName()));
            textView = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_duration", "id", context.getPackageName()));
            checkBox = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_checkbox", "id", context.getPackageName()));
            fl_click = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_click", "id", context.getPackageName()));
        }
    }

    /**
     * position is the tapped adapter position, or 0 for the camera tile. oldPosition is the
     * previous media tap or -1, and uri is null for the camera tile.
     */
    public interface OnItemCheckListener {
        void onItemChecked(int position, int oldPosition, Uri uri);
    }
}
