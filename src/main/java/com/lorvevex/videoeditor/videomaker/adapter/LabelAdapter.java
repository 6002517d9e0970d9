/*
 * Shows label icons, loaded by default from color/label_picker.json, tinting the selected one
 * white and the rest gray. Selection is held twice: selectedIndex in the adapter and a selected
 * flag on each LabelItem. setSelectedType and a tap both keep the two in step, and bind reads only
 * the flag. A tap on a different row reports its LabelParameter to the OnLabelSelectedListener.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AssetReader;
import com.lorvevex.videoeditor.videomaker.helper.JsonUtils;
import com.lorvevex.videoeditor.videomaker.model.LabelParameter;

import java.util.List;

/**
 * an adapter deal with labels.
 */
public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

    private Context context;
    private List<LabelItem> labels;
    private OnLabelSelectedListener listener;
    private LayoutInflater inflater;
    /**
     * Starts at 0 while no flag is set, so no row is tinted white until setSelectedType or a tap.
     */
    private int selectedIndex = 0;

    public LabelAdapter(Context context) {
        this(context, loadLabels(context));
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public LabelAdapter(Context context, List<LabelItem> labels) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.labels = labels;
    }

    /**
     * Returns the position of the first label whose type matches, or -1 when the list is null or
     * nothing matches.
     */
    private int findIndexOfType(int type) {
        if (labels == null) {
            return -1;
        }

        for (LabelParameter label : labels) {
            if (label.getType() == type) {
                return labels.indexOf(label);
            }
        }

        return -1;
    }

    private static List<LabelItem> loadLabels(Context context) {
        String content = AssetReader.readAssetText(context, "color/label_picker.json");
        return JsonUtils.parseList(content, LabelItem.class);
    }

    @Override
    public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
        holder.bind(labels.get(position), position);
    }

    @NonNull
    @Override
    public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.history_picker_item_list, parent, false);
        return new LabelViewHolder(itemView);
    }


    public void setOnLabelSelectedListener(OnLabelSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * With types [1, 3, 5], setSelectedType(3) gives selectedIndex 1, and the loop below leaves
     * only row 1 with selected true. An unmatched type gives -1 and clears every flag.
     */
    public void setSelectedType(int labelType) {
        selectedIndex = findIndexOfType(labelType);
        if (selectedIndex >= 0) {
            labels.get(selectedIndex).selected = true;
        }

        for (int i = 0; i < labels.size(); i++) {
            labels.get(i).selected = (i == selectedIndex);
        }

        Logger.debug("LabelAdapter", "setSelectedType: " + selectedIndex);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.color_picker_view);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Tapping the row already at selectedIndex returns here without calling the listener.
            // For example, right after construction selectedIndex is 0, so a first tap on row 0
            // does nothing.
            int oldIndex = selectedIndex;
            selectedIndex = getAdapterPosition();
            if (oldIndex == selectedIndex) {
                return;
            }
            // oldIndex is -1 after setSelectedType found no match, and then there is no old flag
            // to clear.
            if (oldIndex != -1) {
                labels.get(oldIndex).selected = false;
            }
            labels.get(selectedIndex).selected = true;
            if (listener != null) {
                listener.onLabelSelected(labels.get(selectedIndex));
            }

            notifyDataSetChanged();
        }

        public void bind(LabelItem item, int position) {
            // The drawable is looked up by the name from getRes in the app's own package;
            // getIdentifier returns 0 when no drawable has that name.
            imageView.setImageResource(context.getResources().getIdentifier(item.getRes(), "drawable", context.getPackageName()));
            if (!item.selected) {
                imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)));
            } else {
                imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
            }

        }
    }

    /**
     * Adds a display-only selected flag to the parsed label data.
     */
    private static class LabelItem extends LabelParameter {
        public boolean selected = false;
    }

    public interface OnLabelSelectedListener {
        void onLabelSelected(LabelParameter label);
    }

}
