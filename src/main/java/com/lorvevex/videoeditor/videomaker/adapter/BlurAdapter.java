package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AssetReader;
import com.lorvevex.videoeditor.videomaker.helper.DensityUtils;
import com.lorvevex.videoeditor.videomaker.helper.JsonUtils;
import com.lorvevex.videoeditor.videomaker.model.BlurPicker;

import java.util.List;

/**
 * Selection is tracked by index; index 1 starts selected, and -1 means none.
 */
public class BlurAdapter extends RecyclerView.Adapter<BlurAdapter.BlurViewHolder> {
    private LayoutInflater inflater;
    private List<BlurPicker> items;
    private OnBlurSelectedListener listener;
    private int selectedIndex = 1;

    public BlurAdapter(Context ctx) {
        // Reads the list from assets. The inflater is also set in the delegated constructor, so
        // the second assignment is redundant.
        this(ctx, loadBlurList(ctx));

        inflater = LayoutInflater.from(ctx);
    }

    public BlurAdapter(Context ctx, List<BlurPicker> data) {
        inflater = LayoutInflater.from(ctx);
        this.items = data;
    }

    private static List<BlurPicker> loadBlurList(Context ctx) {
        String content = AssetReader.readAssetText(ctx, "blur/blur_list.json");
        return JsonUtils.parseList(content, BlurPicker.class);
    }

    /**
     * Returns -1 for an empty or null list, which is the same id used for the "no blur" entry.
     */
    public int getLastBlurId() {
        if (items == null || items.isEmpty()) {
            return -1;
        }

        return items.get(items.size() - 1).getId();
    }

    public int getFirstBlurId() {
        if (items == null || items.isEmpty()) {
            return -1;
        }

        return items.get(0).getId();
    }

    @Override
    public void onBindViewHolder(BlurViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public BlurViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_list_blur, parent, false);
        return new BlurViewHolder(view);
    }

    public void clearSelection() {
        int previous = selectedIndex;
        selectedIndex = -1;

        // Only the old row is redrawn; a negative index means there was nothing to clear.
        if (previous > -1) {
            notifyItemChanged(previous);
        }
    }

    /**
     * An unknown id leaves the current selection and display unchanged. Otherwise the old row is
     * redrawn without its stroke.
     */
    public void selectById(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).getId()) {
                clearSelection();
                this.selectedIndex = i;
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnBlurSelectedListener(OnBlurSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnBlurSelectedListener {
        void onBlurSelected(BlurPicker blurPicker);
    }

    class BlurViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView icon;

        public BlurViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.blurView);

            itemView.setOnClickListener(view -> {
                onItemClick(view);
            });
        }

        private void onItemClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            int previous = selectedIndex;
            // The old and new rows are each redrawn, which avoids a full refresh.
            selectedIndex = getAdapterPosition();

            if (previous > -1) {
                BlurAdapter.this.notifyItemChanged(previous);
            }

            BlurAdapter.this.notifyItemChanged(selectedIndex);

            if (listener != null) {
                listener.onBlurSelected(items.get(getAdapterPosition()));
            }
        }

        public void bind(BlurPicker blurPicker, int index) {
            // An id of -1 shows the "no blur" icon instead of loading a resource.
            if (blurPicker.getId() == -1) {
                icon.setImageResource(R.drawable.ic_no_blur);
            } else {
                icon.setImageResource(blurPicker.getResourceId(itemView.getContext()));
            }

            // A 2dp stroke marks the selected row; other rows get a width of 0.
            icon.setStrokeWidth(selectedIndex == index ? DensityUtils.dpToPx(itemView.getContext(), 2.0F) : 0);
        }
    }
}
