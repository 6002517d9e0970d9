/*
 * Shows a grid of media thumbnails that the user toggles in and out of a selection, and reports
 * each toggle and each preview tap to one OnImageSelectListener. setVideos copies the given items
 * into the adapter's own list and redraws everything. bind then loads each thumbnail, shows the
 * overlay for selected items and writes the item's index number. A tap flips the item's own
 * selected flag and the overlay at once, without notifying the adapter, so the DataVideoObj
 * objects shared with the caller are what carry the selection state.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.ImageLoader;
import com.lorvevex.videoeditor.videomaker.helper.LayoutUtils;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectedAdapter extends RecyclerView.Adapter<ImageSelectedAdapter.ImageSelectedViewHolder> {
    private final Context context;
    /**
     * The adapter's own list, created in the constructor and refilled by setVideos; getItemCount
     * still returns 0 if it is null.
     */
    private List<DataVideoObj> videos;
    /**
     * Optional; every call site checks it for null, so events are dropped while it is unset.
     */
    private OnImageSelectListener listener;

    public ImageSelectedAdapter(Context context) {
        this.context = context;
        this.videos = new ArrayList<>();
    }

    /**
     * Copies the elements into the existing list instead of keeping videoList itself, so later
     * adds or removes on the caller's list do not show until the next call. A null videoList makes
     * addAll throw after the list has already been cleared.
     */
    public void setVideos(List<DataVideoObj> videoList) {
        if (videos == null) {
            this.videos = new ArrayList<>();
        } else {
            videos.clear();
        }
        videos.addAll(videoList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ImageSelectedViewHolder holder, int position) {
        holder.bind(videos.get(position));
    }

    @Override
    public ImageSelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_selected, parent, false);
        return new ImageSelectedViewHolder(view);
    }

    public void setListener(OnImageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    public class ImageSelectedViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView numberText;
        public ImageView extendIcon;
        public View overlayFrame;

        public ImageSelectedViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            extendIcon = itemView.findViewById(R.id.img_extend);
            overlayFrame = itemView.findViewById(R.id.fr_overlay);
            numberText = itemView.findViewById(R.id.tv_number_choose);
        }

        private void onPreviewClick(DataVideoObj item, View view) {
            if (listener != null) {
                listener.onVideoPreview(item);
            }
        }

        /**
         * Runs on every bind, so the click listeners are replaced each time; a recycled holder
         * then acts on the item it now shows, not on the one it showed before.
         */
        void bind(DataVideoObj item) {
            LayoutUtils.setSquareLayout(thumbnail, context, 3);
            LayoutUtils.setSquareLayout(overlayFrame, context, 3);
            ImageLoader.loadImage(context, item.getIconResource(), thumbnail);

            if (item.isSelected()) {
                overlayFrame.setVisibility(View.VISIBLE);
            } else {
                overlayFrame.setVisibility(View.GONE);
            }
            if (item.getIndexNumber() > 0) {
                numberText.setText(String.valueOf(item.getIndexNumber()));
            }
            if (item.isSelected()) {
                overlayFrame.setVisibility(View.VISIBLE);
            } else {
                overlayFrame.setVisibility(View.GONE);
            }
            // The overlay and flag change before the listener hears onVideoUnselected or
            // onVideoSelected, so the listener receives the object already in its new state.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isSelected()) {
                        overlayFrame.setVisibility(View.GONE);
                        item.setSelected(false);
                        if (listener != null) {
                            listener.onVideoUnselected(item);
                        }
                    } else {
                        overlayFrame.setVisibility(View.VISIBLE);
                        item.setSelected(true);
                        if (listener != null) {
                            listener.onVideoSelected(item);
                        }
                    }
                }
            });
            // The preview icon only reports the item; it leaves the selection as it is.
            extendIcon.setOnClickListener((v) -> onPreviewClick(item, v));
        }
    }

    public interface OnImageSelectListener {
        void onVideoSelected(DataVideoObj obj);
        void onVideoUnselected(DataVideoObj obj);
        void onVideoPreview(DataVideoObj obj);
    }
}
