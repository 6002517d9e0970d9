/*
 * Shows the chosen media items as square tiles that tell images from videos, and lets the user
 * toggle selection, open an item or cut a video. setVideos copies the items into the adapter's
 * list and redraws. bind sets up each tile from the item's type and selected flag. Selection taps
 * flip the DataVideoObj's own flag and the overlay directly and go to the optional
 * OnVideoSelectListener. Extend and cut taps go to the OnVideoActionListener passed to the
 * constructor.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class SelectedVideoAdapter extends RecyclerView.Adapter<SelectedVideoAdapter.SelectedVideoViewHolder> {
    private Context context;
    private List<DataVideoObj> videos;
    /**
     * Optional and set after construction; selection events are dropped while it is null.
     */
    private OnVideoSelectListener listener;
    /**
     * Set once in the constructor and called without a null check by onExtendClicked and
     * onCutClicked, so taps on those icons need a non-null listener.
     */
    private OnVideoActionListener actionListener;

    public SelectedVideoAdapter(Context context, OnVideoActionListener listener) {
        this.context = context;
        this.videos = new ArrayList<>();
        this.actionListener = listener;
    }

    /**
     * Copies the elements into the existing list, so later changes to videoList itself do not show
     * until the next call. The DataVideoObj objects are shared, so selection flags flipped by taps
     * are also seen by the caller.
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
    public void onBindViewHolder(SelectedVideoViewHolder holder, int position) {
        holder.bind(videos.get(position));
    }

    @Override
    public SelectedVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_selected, parent, false);
        return new SelectedVideoViewHolder(view);
    }

    public void setListener(OnVideoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    public class SelectedVideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView durationText;
        public TextView numberText;
        public ImageView extendIcon;
        public ImageView cutIcon;
        public View overlayFrame;

        public SelectedVideoViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            durationText = itemView.findViewById(R.id.tv_duration);
            extendIcon = itemView.findViewById(R.id.img_extend);
            cutIcon = itemView.findViewById(R.id.img_cut_video);
            overlayFrame = itemView.findViewById(R.id.fr_overlay);
            numberText = itemView.findViewById(R.id.tv_number_choose);
        }

        /**
         * The overlay and flag flip before the listener is called, so it receives the item already
         * in its new state.
         */
        private void onSelectToggle(DataVideoObj item, View view) {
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

        private void onExtendClicked(DataVideoObj item, View view) {
            actionListener.onExtendClick(item);
        }

        private void onCutClicked(DataVideoObj item, View view) {
            actionListener.onCutClick(item);
        }

        void bind(DataVideoObj item) {
            LayoutUtils.setSquareLayout(thumbnail, context, 3);
            LayoutUtils.setSquareLayout(overlayFrame, context, 3);
            // TextUtils.equals accepts null, so an item with a null type falls into the video
            // branch and gets the duration text and the cut icon.
            if (TextUtils.equals("TYPE_IMAGE", item.getType())) {
                durationText.setVisibility(View.GONE);
                cutIcon.setVisibility(View.GONE);
                ImageLoader.loadImage(context, item.getIconResource(), thumbnail);
            } else {
                // Both branches set the visibility of the duration text and the cut icon, so a
                // recycled tile never keeps the controls of the other type.
                durationText.setVisibility(View.VISIBLE);
                durationText.setText(item.getDuration());
                cutIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithThumbnail(context, item.getIconResource(), thumbnail);
            }

            if (item.getIndexNumber() > 0) {
                numberText.setText(String.valueOf(item.getIndexNumber()));
            }

            if (item.isSelected()) {
                overlayFrame.setVisibility(View.VISIBLE);
            } else {
                overlayFrame.setVisibility(View.GONE);
            }
            // Listeners are replaced on every bind, so each one acts on the item the holder now
            // shows, not on an item it showed earlier.
            itemView.setOnClickListener((v) -> onSelectToggle(item, v));

            extendIcon.setOnClickListener((view -> onExtendClicked(item, view)));
            // The cut icon is hidden for images, so cut taps only come from video tiles.
            cutIcon.setOnClickListener((view -> onCutClicked(item, view)));
        }
    }

    public interface OnVideoSelectListener {
        void onVideoSelected(DataVideoObj obj);
        void onVideoUnselected(DataVideoObj obj);
    }

    public interface OnVideoActionListener {
        void onCutClick(DataVideoObj obj);
        void onExtendClick(DataVideoObj obj);
    }
}
