/*
 * Displays a list of DataVideoObj entries as thumbnail rows in a RecyclerView, with a close button
 * on each row. setItems copies the given entries into the adapter's own list and redraws every
 * row. onBindViewHolder hands each entry to its holder's bind, which picks image or video
 * presentation from the entry's type. Taps on a close button pass the entry to the listener set
 * through setListener, and the adapter itself removes nothing.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.ImageLoader;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectedAdapter2 extends RecyclerView.Adapter<ImageSelectedAdapter2.ImageViewHolder> {
    /**
     * The adapter owns this list: setItems copies into it rather than keeping the caller's list,
     * so later changes to the caller's list are not seen until setItems is called again.
     */
    private List<DataVideoObj> items;
    private Context context;
    private OnImageSelectedListener listener;

    public ImageSelectedAdapter2(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * Clears and refills the same list object, then redraws all rows; a null argument fails at
     * addAll.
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

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView duration;
        public ImageView closeButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            duration = itemView.findViewById(R.id.tv_duration);
            closeButton = itemView.findViewById(R.id.image_close);

            // The listener is attached once per holder rather than on each bind, so the tapped
            // entry is looked up by position at click time instead of being captured.
            closeButton.setOnClickListener(this::onCloseClick);
        }

        private void onCloseClick(View v) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Uses the holder's current adapter position, so the item reported is whatever
                // sits at that row when the close button is tapped; a removed row reports none.
                listener.onImageSelected(items.get(getAdapterPosition()));
            }
        }

        void bind(DataVideoObj item) {
            // Only that exact type string counts as an image; any other type, including null,
            // takes the video branch with a visible duration.
            if (TextUtils.equals("TYPE_IMAGE", item.getType())){
                duration.setVisibility(View.GONE);
                ImageLoader.loadImage(context, item.getIconResource(), thumbnail);
            } else {
                ImageLoader.loadImageWithThumbnail(context, item.getIconResource(), thumbnail);
                duration.setVisibility(View.VISIBLE);
                // A positive end time marks a trimmed range, so the shown length is end minus
                // start; for example, start 2000 and end 7000 give 5000 for TimeUtils to format.
                // Otherwise the entry's own formatted duration is used.
                if (item.getEndTime() > 0){
                    long time = item.getEndTime() - item.getStartTime();
                    duration.setText(TimeUtils.formatMinutesSeconds(time));
                } else {
                    duration.setText(item.getFormattedDuration());
                }
            }
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_selected_main, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        DataVideoObj item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        // Null-safe count; returns 0 when there is no list.
        return items != null ? items.size() : 0;
    }

    public void setListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnImageSelectedListener {
        void onImageSelected(DataVideoObj item);
    }
}
