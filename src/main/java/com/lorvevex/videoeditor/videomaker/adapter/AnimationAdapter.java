/*
 * Lists animation presets as icons and tracks selection through each item's selected index, where
 * 1 means selected and -1 means not. The list starts empty and is replaced as a whole by setItems.
 * clearSelection and selectItem change the highlight from outside, and a click does the same from
 * inside and then tells the listener the position and the item's animation. Every change ends with
 * notifyDataSetChanged, and bind turns the index into the icon's selected state.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.animation.AnimationType;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.fragment.EffectItem;

import java.util.ArrayList;
import java.util.List;

public class AnimationAdapter extends RecyclerView.Adapter<AnimationAdapter.AnimationViewHolder> {
    private List<EffectItem> items;
    private Context context;
    private OnAnimationSelectedListener listener;

    public AnimationAdapter(Context context, OnAnimationSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();
    }

    /**
     * The payload's elements are added to the adapter's own list, so later additions to or
     * removals from the caller's list are not seen. A null payload throws NullPointerException in
     * addAll.
     */
    public void setItems(List<EffectItem> payload) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(payload);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AnimationViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public AnimationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_animation_item, parent, false);
        return new AnimationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void clearSelection() {
        if (items != null) {
            for (EffectItem item : items) {
                item.setSelectedIndex(-1);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * indexOf finds the first equal item, so when two entries are equal only the first one at that
     * index gets 1. For example, selectItem(2) on three distinct items marks only the third. An
     * index outside the list leaves every item at -1.
     */
    public void selectItem(int index) {
        if (items != null) {
            for (EffectItem item : items) {
                item.setSelectedIndex(items.indexOf(item) == index ? 1 : -1);
            }
        }

        notifyDataSetChanged();
    }

    public interface OnAnimationSelectedListener {
        void onItemSelected(int position, AnimationType animation);
    }

    public class AnimationViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public AnimationViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.animation_icon);
        }


        /**
         * item is the object captured at bind time and supplies the animation sent to the
         * listener, while the selection is worked out from the current position.
         */
        private void onItemClick(EffectItem item, View view) {
            // A row with no position (-1), e.g. while it is being removed, is ignored.
            int selectedIndex = getAdapterPosition();
            if (selectedIndex == RecyclerView.NO_POSITION) {
                return;
            }
            for (EffectItem eItem : items) {
                // Matching is by icon, so every item sharing the clicked icon is marked selected.
                eItem.setSelectedIndex(eItem.getIconRes() == items.get(selectedIndex).getIconRes() ? 1 : -1);
            }

            if (listener != null) {
                listener.onItemSelected(selectedIndex, item.effect);
            }

            notifyDataSetChanged();
        }

        void bind(EffectItem item) {
            icon.setImageResource(item.getIconRes());

            // The listener is placed on the icon rather than the whole row. It is replaced on each
            // bind so that the lambda captures the item this holder now shows.
            icon.setOnClickListener(v -> onItemClick(item, v));
            // Any index other than -1 counts as selected.
            icon.setSelected(item.getSelectedIndex() != -1);
        }
    }
}
