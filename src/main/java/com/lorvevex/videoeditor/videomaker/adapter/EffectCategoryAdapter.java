/*
 * Shows a fixed list of eight sound-effect categories as a single-choice list and reports the
 * tapped one to a listener. The constructor builds the list once from localized strings and icon
 * drawables. A tap marks only the tapped entry as selected, redraws every row, and then passes
 * that entry to the listener. Each entry keeps its own selected flag, and onBindViewHolder copies
 * that flag to the row view's selected state, so state-aware styling in the row layout shows the
 * choice.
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

import java.util.ArrayList;
import java.util.List;

public class EffectCategoryAdapter extends RecyclerView.Adapter<EffectCategoryAdapter.EffectCategoryViewHolder> {

    private final Context context;
    /**
     * Built once in the constructor and never replaced; each entry's selected flag is the only
     * selection state the adapter keeps.
     */
    private List<EffectCategory> categories;
    /**
     * May be null; taps then still move the selection but nothing is reported.
     */
    private final OnCategorySelectedListener listener;

    public interface OnCategorySelectedListener {
        void onCategorySelected(EffectCategory category);
    }

    public EffectCategoryAdapter(Context context, OnCategorySelectedListener listener) {
        this.context = context;
        // Runs before the listener is assigned; it reads only context, which must already be set.
        initCategories();
        this.listener = listener;
    }

    private void initCategories() {
        categories = new ArrayList<>();
        // The order of these calls fixes the display order and the positions the view holder
        // indexes. The third argument is the key string that reaches the listener inside the
        // entry.
        categories.add(new EffectCategory(R.drawable.ic_nature, context.getString(R.string.txt_effect_music_nature), EffectCategory.CATEGORY_NATURE));
        categories.add(new EffectCategory(R.drawable.ic_technology, context.getString(R.string.txt_effect_music_technology), EffectCategory.CATEGORY_TECHNOLOGY));
        categories.add(new EffectCategory(R.drawable.ic_animals, context.getString(R.string.txt_effect_music_animals), EffectCategory.CATEGORY_ANIMALS));
        categories.add(new EffectCategory(R.drawable.ic_transport, context.getString(R.string.txt_effect_music_transport), EffectCategory.CATEGORY_TRANSPORT));
        categories.add(new EffectCategory(R.drawable.ic_human, context.getString(R.string.txt_effect_music_human), EffectCategory.CATEGORY_HUMAN));
        categories.add(new EffectCategory(R.drawable.ic_warfare, context.getString(R.string.txt_effect_music_warfare), EffectCategory.CATEGORY_WARFARE));
        categories.add(new EffectCategory(R.drawable.ic_instrument, context.getString(R.string.txt_effect_music_instrument), EffectCategory.CATEGORY_INSTRUMENT));
        categories.add(new EffectCategory(R.drawable.ic_game, context.getString(R.string.txt_effect_music_game), EffectCategory.CATEGORY_GAME));
    }

    /**
     * Inner, not static, so it can reach the adapter's categories and listener when a row is
     * tapped.
     */
    public class EffectCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;

        public EffectCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivEffectMusic);
            nameView = itemView.findViewById(R.id.tvEffectMusic);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Returns NO_POSITION (-1) when the holder has no current position, for example while
            // it is being removed, and the check below drops such taps.
            int position = getAdapterPosition();
            if (position >= 0) {
                // Reset all selections
                for (EffectCategory category : categories) {
                    category.selected = false;
                }

                // Select current item
                categories.get(position).selected = true;
                // A full refresh is needed because the row that was highlighted before may be held
                // by another holder and must be redrawn unselected.
                notifyDataSetChanged();

                // Notify listener
                if (listener != null) {
                    // The listener receives the list's own entry object, with selected already
                    // true.
                    listener.onCategorySelected(categories.get(position));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull EffectCategoryViewHolder holder, int position) {
        EffectCategory category = categories.get(position);
        holder.iconView.setImageResource(category.iconRes);
        holder.nameView.setText(category.name);
        // Set on every bind so a recycled holder does not keep the selected state of a row it
        // showed earlier.
        holder.itemView.setSelected(category.selected);
    }

    @NonNull
    @Override
    public EffectCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_effect, parent, false);
        return new EffectCategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    // Inner class để đại diện cho một danh mục hiệu ứng
    public static class EffectCategory {
        /**
         * Key strings stored in an entry's category field and handed back to the listener with it.
         */
        public static String CATEGORY_NATURE = "nature";
        public static String CATEGORY_TECHNOLOGY = "technology";
        public static String CATEGORY_ANIMALS = "animals";
        public static String CATEGORY_TRANSPORT = "transport";
        public static String CATEGORY_HUMAN = "human";
        public static String CATEGORY_WARFARE = "warfare";
        public static String CATEGORY_INSTRUMENT = "instrument";
        public static String CATEGORY_GAME = "game";

        public int iconRes;
        public String name;
        public String category;
        /**
         * False after construction, so no category is selected until the first tap.
         */
        public boolean selected;

        public EffectCategory(int iconRes, String name, String category) {
            this.iconRes = iconRes;
            this.name = name;
            this.category = category;
        }

    }
}
