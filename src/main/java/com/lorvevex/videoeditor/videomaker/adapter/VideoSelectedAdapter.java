/*
 * Shows DataVideoObj entries as square thumbnail cells with a duration, an order number and a
 * selection overlay. setItems copies entries into the adapter's list and redraws. Each bind sizes
 * the cell, fills it from the entry and attaches click handlers that capture that entry. Tapping a
 * cell toggles the entry's selected flag and overlay in place, while the extend and cut buttons
 * only forward the entry; all three go to the OnVideoActionListener set through setListener.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.ImageLoader;
import com.lorvevex.videoeditor.videomaker.helper.LayoutUtils;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectedAdapter extends RecyclerView.Adapter<VideoSelectedAdapter.VideoViewHolder> {
    /**
     * The adapter owns this list; setItems refills it instead of keeping the caller's list.
     */
    private List<DataVideoObj> items;
    private Context context;
    private OnVideoActionListener listener;

    public VideoSelectedAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Keeps the same list object and refills it; a null argument fails at addAll.
     */
    public void setItems(List<DataVideoObj> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView duration;
        public ImageView extendButton;
        public ImageView cutButton;
        public View overlay;
        public TextView numberText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            duration = itemView.findViewById(R.id.tv_duration);
            extendButton = itemView.findViewById(R.id.img_extend);
            cutButton = itemView.findViewById(R.id.img_cut_video);
            overlay = itemView.findViewById(R.id.fr_overlay);
            numberText = itemView.findViewById(R.id.tv_number_choose);
        }

        /**
         * Flips the flag and overlay directly on this row without any notify call, then reports
         * the entry with its new state. Other rows are left untouched, so several entries can be
         * selected at once.
         */
        private void onSelectToggle(DataVideoObj item, View v) {
            if (item.isSelected()) {
                overlay.setVisibility(View.GONE);
                item.setSelected(false);
            } else {
                overlay.setVisibility(View.VISIBLE);
                item.setSelected(true);
            }
            if (listener != null) {
                listener.onVideoSelected(item);
            }
        }

        private void onExtendClick(DataVideoObj item, View v) {
            if (listener != null) {
                listener.onVideoExtend(item);
            }
        }

        private void onCutClick(DataVideoObj item, View v) {
            if (listener != null) {
                listener.onVideoCut(item);
            }
        }

        void bind(DataVideoObj item) {
            // Sizing runs on every bind, for both the thumbnail and the overlay that covers it, so
            // a recycled cell always gets the same square size.
            LayoutUtils.setSquareLayout(thumbnail, context, 3);
            LayoutUtils.setSquareLayout(overlay, context, 3);
            ImageLoader.loadImageWithThumbnail(context, item.getIconResource(), thumbnail);
            // The duration is shown as the entry supplies it, with no start/end arithmetic.
            duration.setText(item.getDuration());

            // Only positive index numbers are written to the label.
            if (item.getIndexNumber() > 0){
                numberText.setText(String.valueOf(item.getIndexNumber()));
            }

            // Restores the overlay from the entry, so a recycled holder does not keep the previous
            // entry's overlay.
            overlay.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

            // Handlers are replaced on each bind and capture the bound entry, so a tap acts on the
            // entry most recently bound to this holder.
            itemView.setOnClickListener(v -> onSelectToggle(item, v));
            extendButton.setOnClickListener(v -> onExtendClick(item, v));
            cutButton.setOnClickListener(v -> onCutClick(item, v));
        }
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_videos_selected, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        DataVideoObj item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        // Null-safe count; returns 0 when there is no list.
        return items != null ? items.size() : 0;
    }

    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * onVideoSelected fires for both selecting and deselecting, with the entry's flag already
     * updated.
     */
    public interface OnVideoActionListener {
        void onVideoSelected(DataVideoObj item);
        void onVideoCut(DataVideoObj item);
        void onVideoExtend(DataVideoObj item);
    }
}
