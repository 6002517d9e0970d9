/*
 * Shows a list of pattern thumbnails and marks at most one of them with a stroke view. The
 * selection lives only in selectedIndex, with -1 meaning none, and not in the PatternPicker
 * objects; bind compares each position with it. A tap moves selectedIndex, redraws the old and new
 * rows and reports the pattern. selectByPath and clearSelection move or clear the selection from
 * code without calling the listener. The list comes either from the caller or from
 * defaultPatterns.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.StorageConfig;
import com.lorvevex.videoeditor.videomaker.model.PatternPicker;

import java.util.ArrayList;
import java.util.List;

public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternViewHolder> {
    private LayoutInflater inflater;
    private OnPatternSelectedListener listener;
    /**
     * Held as given, not copied, so changes the caller makes to this list are not redrawn unless
     * the adapter is notified.
     */
    private List<PatternPicker> patterns;
    /**
     * Position of the row that shows the stroke, or -1 for none. It holds a position, not an item,
     * so it does not follow an item if the list is reordered.
     */
    private int selectedIndex = -1;

    public PatternAdapter(Context context, List<PatternPicker> patterns) {
        inflater = LayoutInflater.from(context);
        this.patterns = patterns;
    }

    /**
     * Builds the adapter on the fixed list from defaultPatterns.
     */
    public PatternAdapter(Context context) {
        this(context, defaultPatterns());
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each entry pairs a thumbnail drawable with a 512 image path under StorageConfig.patternPath.
     * selectByPath matches against that path.
     */
    private static List<PatternPicker> defaultPatterns() {
        List<PatternPicker> patterns = new ArrayList<>();
        patterns.add(new PatternPicker(R.drawable.ic_pattern_1, StorageConfig.patternPath + "ic_pattern_512_1.png", 0));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_2, StorageConfig.patternPath + "ic_pattern_512_2.png", 0));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_3, StorageConfig.patternPath + "ic_pattern_512_3.png", 0));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_4, StorageConfig.patternPath + "ic_pattern_512_4.png", 0));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_6, StorageConfig.patternPath + "ic_pattern_512_6.png", 0));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_7, StorageConfig.patternPath + "ic_pattern_512_7.png", 0));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_8, StorageConfig.patternPath + "ic_pattern_512_8.png", 0));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_10, StorageConfig.patternPath + "ic_pattern_512_10.png", 1));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_11, StorageConfig.patternPath + "ic_pattern_512_11.png", 2));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_13, StorageConfig.patternPath + "ic_pattern_512_13.png", 3));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_14, StorageConfig.patternPath + "ic_pattern_512_14.png", 4));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_18, StorageConfig.patternPath + "ic_pattern_512_18.png", 5));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_19, StorageConfig.patternPath + "ic_pattern_512_19.png", 6));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_22, StorageConfig.patternPath + "ic_pattern_512_22.png", 9));
        patterns.add(new PatternPicker(R.drawable.ic_pattern_24, StorageConfig.patternPath + "ic_pattern_512_24.png", 11));
        return patterns;
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_list_pattern, parent, false);
        return new PatternViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PatternViewHolder holder, int position) {
        holder.bind(patterns.get(position), position);
    }

    /**
     * Only the previous row can show a stroke, so it is the only row that needs a redraw. With
     * selectedIndex 4, the index resets to -1 and row 4 is redrawn without its stroke. When
     * nothing is selected, nothing is redrawn.
     */
    public void clearSelection() {
        final int previous = selectedIndex;
        selectedIndex = -1;
        if (previous > -1) {
            notifyItemChanged(previous);
        }
    }

    public void setListener(OnPatternSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The first pattern with an equal path wins, and the old row is redrawn without its stroke. If
     * none matches, selectedIndex and the views are left as they were.
     */
    public void selectByPath(String path) {
        for (PatternPicker pattern : patterns) {
            if (pattern.getBgPath().equals(path)) {
                clearSelection();
                // selectedIndex is assigned after clearSelection, because clearSelection resets it
                // to -1 and redraws the old row first.
                selectedIndex = patterns.indexOf(pattern);
                notifyItemChanged(selectedIndex);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    class PatternViewHolder extends RecyclerView.ViewHolder {
        ImageView patternView;
        View strokeView;

        public PatternViewHolder(View itemView) {
            super(itemView);
            patternView = itemView.findViewById(R.id.patternView);
            strokeView = itemView.findViewById(R.id.viewStroke);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // A tap while the row has no adapter position is ignored, so a click never sets
            // selectedIndex to NO_POSITION.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Both rows are redrawn, the old one to hide its stroke and the new one to show it.
            // Tapping the selected row again redraws that row twice and keeps it selected, so a
            // tap never turns the selection off.
            int previous = selectedIndex;
            selectedIndex = getAdapterPosition();
            if (previous > -1) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(selectedIndex);
            if (listener != null) {
                // The listener is called on every accepted tap, including a repeat tap on the row
                // that is already selected.
                listener.onPatternSelected(patterns.get(getAdapterPosition()));
            }
        }

        public void bind(PatternPicker item, int pos) {
            patternView.setImageResource(item.getRes());
            // Visibility is set in both cases, so a recycled view never keeps a stroke from
            // another position.
            strokeView.setVisibility(selectedIndex == pos ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnPatternSelectedListener {
        void onPatternSelected(PatternPicker pattern);
    }
}
