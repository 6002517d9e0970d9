/*
 * Lists the stickers of one category in a RecyclerView and lets the user pick one. setItems
 * replaces the shown stickers. Binding loads each image from a local file when it exists on disk,
 * otherwise from its thumbnail URL, and paints a highlight behind the selected sticker. A tap
 * moves the selected flag to the tapped sticker, redraws all rows and reports it to the listener,
 * while setEnabled turns all icons on or off together.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.model.StickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder> {
    private final Context context;
    private final OnStickerSelectedListener listener;
    private List<StickerItem> items = new ArrayList<>();
    /**
     * Applied to each icon on every bind, so a change only reaches the screen through the full
     * redraw that setEnabled requests.
     */
    private boolean enabled = true;

    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;

        public StickerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_sticker_icon);
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps without a valid adapter position are ignored; a disabled icon delivers no
            // clicks, so setEnabled(false) also blocks selection here.
            if (position >= 0) {
                // Deselect all stickers
                for (StickerItem item : items) {
                    item.setSelected(false);
                }

                // Select the clicked sticker
                items.get(position).setSelected(true);

                // Update UI
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onStickerSelected(items.get(position));
                }
            }
        }
    }

    public StickerListAdapter(Context context, OnStickerSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private boolean isFileExisting(String path) {
        // A null path counts as missing, which sends bind to the remote URL.
        if (path == null) return false;
        File file = new File(path);
        return file.exists();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        holder.icon.setEnabled(enabled);
        StickerItem item = items.get(position);
        // The file is checked on every bind, so a deleted local file falls back to the thumbnail
        // URL; the placeholder shows until either load finishes.
        if (isFileExisting(item.getLocalPath())) {
            Glide.with(context)
                    .load(item.getLocalPath())
                    .placeholder(R.drawable.ic_add_sticker)
                    .apply(new RequestOptions().override(120, 120))
                    .into(holder.icon);
        } else {
            Glide.with(context)
                    .load(item.getImageThumbnailUrl())
                    .placeholder(R.drawable.ic_add_sticker)
                    .apply(new RequestOptions().override(120, 120))
                    .into(holder.icon);
        }

        // Highlight selected sticker
        if (item.isSelected()) {
            holder.icon.setBackgroundColor(ContextCompat.getColor(context, R.color.pink_1));
        } else {
            holder.icon.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    /**
     * Stores the flag, copies it onto every item and redraws all rows, so onBindViewHolder
     * reapplies it to each icon.
     */
    public void setEnabled(boolean enable){
        Log.e("StickerListAdapter", "setEnabled: " + enable );
        this.enabled = enable;
        for (StickerItem item:items) {
            item.setEnable(this.enabled);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies into the adapter's own list; the selected flags carried by the given items decide
     * which sticker starts highlighted.
     */
    public void setItems(List<StickerItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(StickerItem item);
    }
}
