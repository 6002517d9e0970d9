/*
 * Shows one row of transition icons and reports a tapped transition, with its position, to the
 * listener. setItems logs the count, adds the elements to the adapter's list and redraws. A tap
 * does not change any selection flag here. bind reads each item's selected flag, so the highlight
 * shows whatever other code set before the refresh.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.model.TransitionObj;

import java.util.ArrayList;
import java.util.List;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.TransitionViewHolder> {
    private List<TransitionObj> items;
    private final Context context;
    private final OnTransitionSelectedListener listener;

    /**
     * items stays null until setItems runs, which is why getItemCount checks for null and reports
     * zero rows.
     */
    public TransitionAdapter(Context context, OnTransitionSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<TransitionObj> payload) {
        // payload.size() is read first, so a null payload throws here before the list is touched.
        Logger.debug("TransitionAdapter", "setItems: " + payload.size());
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(payload);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TransitionViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public TransitionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_transition_item, parent, false);
        return new TransitionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public interface OnTransitionSelectedListener {
        void onTransitionSelected(int index, TransitionObj transition);
    }

    public class TransitionViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public TransitionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.animation_icon);

            itemView.setOnClickListener(view -> {
                onItemClick(view);
            });
        }

        private void onItemClick(View view) {
            // A stale holder has no position (-1) and its tap is ignored.
            int selectedIndex = getAdapterPosition();
            if (selectedIndex == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener != null) {
                // The listener runs first and may change selection flags. The full refresh that
                // follows redraws every icon using those flags.
                listener.onTransitionSelected(selectedIndex, items.get(selectedIndex));
            }

            notifyDataSetChanged();
        }

        void bind(TransitionObj item) {
            // The drawable id comes from the item itself by way of the context. setSelected sets
            // the icon view's selected state from the item's flag.
            icon.setImageResource(item.getResourceId(context));
            icon.setSelected(item.isSelected());
        }
    }
}
