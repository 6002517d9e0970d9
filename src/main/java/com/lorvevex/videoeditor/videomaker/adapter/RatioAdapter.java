/*
 * Offers a fixed set of aspect ratios as icons and tracks which one is chosen. buildRatios creates
 * the list once and marks the entry whose key matches the ratio text given to the constructor. A
 * tap on another row tells OnRatioSelectedListener first, then moves the selected flag and
 * selectedIndex and redraws every row. bind only picks the selected or the plain icon.
 * selectedIndex and each RatioObj's selected flag change together, so exactly one entry is
 * selected at a time.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.model.RatioObj;

import java.util.ArrayList;
import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    private Context context;
    private int selectedIndex = 0;
    /**
     * Overwritten in the constructor and only read during buildRatios.
     */
    private String selectedRatio = "0:0";
    private List<RatioObj> ratios;
    private OnRatioSelectedListener listener;

    /**
     * buildRatios reads both context and selectedRatio, so both must be assigned before it runs,
     * as they are here.
     */
    public RatioAdapter(Context context, String selectedRatio) {
        this.context = context;
        this.selectedRatio = selectedRatio;
        buildRatios();
    }

    private void buildRatios() {
        ratios = new ArrayList<>();

        ratios.add(new RatioObj(context.getString(R.string.ratio_no_frame),
                R.drawable.ic_no_frame, R.drawable.ic_no_frame_selected, "RATIO_NO_FRAME",
                false));

        ratios.add(new RatioObj(context.getString(R.string.ratio_1_1),
                R.drawable.ic_1_1, R.drawable.ic_1_1_selected, "RATIO_1_1", false));

        ratios.add(new RatioObj(context.getString(R.string.ratio_4_5),
                R.drawable.ic_4_5, R.drawable.ic_4_5_selected, "RATIO_4_5", false));

        ratios.add(new RatioObj(context.getString(R.string.ratio_16_9),
                R.drawable.ic_16_9, R.drawable.ic_16_9_selected, "RATIO_16_9", false));

        ratios.add(new RatioObj(context.getString(R.string.ratio_9_16),
                R.drawable.ic_9_16, R.drawable.ic_9_16_selected, "RATIO_9_16", false));
        ratios.add(new RatioObj(context.getString(R.string.ratio_3_4),
                R.drawable.ic_3_4, R.drawable.ic_3_4_selected, "RATIO_3_4", false));

        ratios.add(new RatioObj(context.getString(R.string.ratio_4_3),
                R.drawable.ic_4_3, R.drawable.ic_4_3_selected, "RATIO_4_3", false));
        ratios.add(new RatioObj(context.getString(R.string.ratio_2_3),
                R.drawable.ic_2_3, R.drawable.ic_2_3_selected, "RATIO_2_3", false));
        ratios.add(new RatioObj(context.getString(R.string.ratio_3_2),
                R.drawable.ic_3_2, R.drawable.ic_3_2_selected, "RATIO_3_2", false));

        ratios.add(new RatioObj(context.getString(R.string.ratio_1_2),
                R.drawable.ic_1_2, R.drawable.ic_1_2_selected, "RATIO_1_2", false));
        ratios.add(new RatioObj(context.getString(R.string.ratio_2_1),
                R.drawable.ic_2_1, R.drawable.ic_2_1_selected, "RATIO_2_1", false));

        // Falls back to the first ratio when none matches
        for (int i = 0; i < ratios.size(); i++) {
            selectedIndex = 0;
            // selectedRatio must not be null, or equals throws. It is compared with the "w:h"
            // part of the "RATIO_w_h" key in RatioObj.getType().
            if (selectedRatio.equals(ratios.get(i).getType().substring(6).replace('_', ':'))) {
                // For example, "4:5" stops the loop at i = 2: substring(6) drops the six-character
                // "RATIO_" prefix of "RATIO_4_5" to give "4_5", and replace turns that into "4:5".
                // The no-frame key becomes "NO:FRAME", so only that exact text matches it. A text
                // such as "0:0" matches nothing and leaves selectedIndex at 0.
                selectedIndex = i;
                break;
            }
        }
        // Exactly one entry starts selected, which onItemClick relies on when it clears the flag
        // at selectedIndex.
        ratios.get(selectedIndex).setSelected(true);

    }

    @Override
    public void onBindViewHolder(RatioViewHolder holder, int position) {
        holder.bind(ratios.get(position));
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ratio, parent, false);
        return new RatioViewHolder(view);
    }

    public void setListener(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return ratios != null ? ratios.size() : 0;
    }

    public class RatioViewHolder extends RecyclerView.ViewHolder {
        public ImageView ratioView;

        public RatioViewHolder(View itemView) {
            super(itemView);

            ratioView = itemView.findViewById(R.id.ivRatio);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // Clicks are ignored when no listener is set, when the row has no position or when it
            // is already selected. The selection cannot change without the listener being told.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION && selectedIndex != getAdapterPosition()) {
                // The listener runs before the flags change, so inside the callback the old entry
                // still reports itself as selected.
                listener.onRatioSelected(ratios.get(getAdapterPosition()));
                ratios.get(selectedIndex).setSelected(false);
                ratios.get(getAdapterPosition()).setSelected(true);
                selectedIndex = getAdapterPosition();
                // Redraws every row, although only the old and the new row change icon.
                notifyDataSetChanged();
            }
        }

        void bind(RatioObj item) {
            // The choice between the two drawable ids is the only state a row shows, so the redraw
            // in onItemClick is what swaps the icons.
            int img = item.isSelected() ? item.getResourceIconSelected() : item.getResourceIcon();
            ratioView.setImageResource(img);
        }
    }

    public interface OnRatioSelectedListener {
        void onRatioSelected(RatioObj obj);
    }
}
