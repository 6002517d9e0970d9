/*
 * Shows video effects as thumbnails with a label and puts a mask over the selected one. Items are
 * replaced through setItems. bind finds the thumbnail resource from the effect name. A click marks
 * every effect that shares the clicked name as selected with animation type 1 and sets all others
 * to unselected with -1. The listener then gets the position and the effect type, and a full
 * refresh redraws the masks.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.effect.EffectType;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.ImageLoader;
import com.lorvevex.videoeditor.videomaker.fragment.VideoEffect;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
    private List<VideoEffect> items;
    private final Context context;
    private final OnEffectSelectedListener listener;

    public EffectAdapter(Context context, OnEffectSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * The elements are added into the adapter's existing list; the caller's list object itself is
     * not kept.
     */
    public void setItems(List<VideoEffect> payload) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(payload);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_effect_item, parent, false);
        return new EffectViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public interface OnEffectSelectedListener {
        void onEffectSelected(int position, EffectType effect);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView label;
        public View mask;

        public EffectViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivEffect);
            label = itemView.findViewById(R.id.tvSelected);
            mask = itemView.findViewById(R.id.mask);

            itemView.setOnClickListener(view -> {
                onItemClick(view);
            });
        }

        private void onItemClick(View view) {
            // A row whose position is unknown while the list is refreshed is ignored.
            int selectedIndex = getAdapterPosition();
            if (selectedIndex == RecyclerView.NO_POSITION) {
                return;
            }
            for (VideoEffect videoEffect : items) {
                boolean selected = false;
                // Names are compared with equals, so two entries with the same name are both
                // selected. An item whose name is null throws NullPointerException here.
                if (videoEffect.getVideoEffectName().equals(items.get(selectedIndex).getVideoEffectName())) {
                    selected = true;
                    // The animation type mirrors the selected flag: 1 for a match and -1
                    // otherwise.
                    videoEffect.setAnimationType(1);
                } else {
                    videoEffect.setAnimationType(-1);
                }
                videoEffect.setSelected(selected);
            }


            if (listener != null) {
                listener.onEffectSelected(selectedIndex, items.get(selectedIndex).getVideoEffectType());
            }

            // The listener runs before this refresh, so it already sees the updated flags while
            // the screen still shows the old mask.
            notifyDataSetChanged();
        }

        void bind(VideoEffect item) {
            // The drawable is looked up by a name built from the effect name, so an effect named
            // Blur resolves img_effect_blur. The same lower-cased text is used as the label.
            icon.setImageResource(ImageLoader.getDrawableId(context, "img_effect_" + item.getVideoEffectName().toLowerCase()));
            label.setText(item.getVideoEffectName().toLowerCase());
            // The mask reads the selected flag and is shown only on selected items.
            mask.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        }
    }
}
