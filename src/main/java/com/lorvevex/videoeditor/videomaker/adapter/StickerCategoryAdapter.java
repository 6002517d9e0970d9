/*
 * Shows sticker categories as icons in a RecyclerView and moves a single selection between them on
 * tap. The list starts with two built-in asset categories created in the constructor, and
 * addCategories appends more after them. A tap clears every category's selected flag, sets it on
 * the tapped one, redraws all rows and then reports that category to the listener. selectCategory
 * marks the category with a given id as downloaded and redraws its row, which hides its download
 * indicator.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.model.Category;

import java.util.ArrayList;
import java.util.List;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {
    /**
     * Selection and download state live on the Category objects themselves and bind reads them
     * back, so rows stay consistent when holders are recycled.
     */
    private List<Category> categories = new ArrayList<>();
    private Context context;
    private OnCategorySelectedListener listener;

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon, downloadIcon;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_sticker_icon);
            downloadIcon = itemView.findViewById(R.id.ivDownload);
            // Only the icon reacts to taps; the download indicator has no listener of its own.
            icon.setOnClickListener(this);
        }

        void bind(Category category) {
            // A non-empty local path is used before the remote thumbnail URL; either source is
            // requested at 120 by 120.
            if (!TextUtils.isEmpty(category.getLocalPath())){
                Glide.with(context)
                        .load(category.getLocalPath())
                        .apply(new RequestOptions().override(120, 120))
                        .into(icon);
            } else {
                Glide.with(context)
                        .load(category.getLogoUrlThumbnail())
                        .apply(new RequestOptions().override(120, 120))
                        .into(icon);
            }
            // The download indicator is visible only for categories not yet marked downloaded.
            downloadIcon.setVisibility(category.isDownload() ? View.GONE: View.VISIBLE);
            icon.setSelected(category.isSelected());
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Ignores taps that arrive while the holder has no position (NO_POSITION is -1).
            if (position >= 0) {
                // Deselect all categories
                for (Category item : categories) {
                    item.setSelected(false);
                }

                // Select the clicked category
                categories.get(position).setSelected(true);

                // Update UI
                notifyDataSetChanged();

                // The listener is called after the flags are updated and the redraw is requested,
                // so it sees the new selection already applied.
                if (listener != null) {
                    listener.onCategorySelected(categories.get(position));
                }
            }
        }
    }

    public StickerCategoryAdapter(Context context, OnCategorySelectedListener listener) {
        this.context = context;
        // Defaults are added before the listener is stored, and nothing is reported for the
        // initial selection.
        initDefaultCategories();
        this.listener = listener;
    }

    private void initDefaultCategories() {
        Category emojis = new Category();
        emojis.setId(1111L);
        // The emoji category starts selected, and both built-ins are flagged as downloaded, so
        // neither shows the download indicator; their thumbnails are asset URIs that Glide loads
        // directly.
        emojis.setSelected(true);
        emojis.setDownload(true);
        emojis.setLogoUrlThumbnail("file:///android_asset/stickers/emoji/emoji_1.png");

        Category stickers = new Category();
        stickers.setId(2222L);
        stickers.setSelected(false);
        stickers.setDownload(true);
        stickers.setLogoUrlThumbnail("file:///android_asset/stickers/cute/1.png");

        categories.add(emojis);
        categories.add(stickers);

    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_menu, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Category category = categories.get(position);
        holder.bind(category);
    }

    /**
     * Appends without checking for repeated ids, then redraws every row.
     */
    public void addCategories(List<Category> list){
        categories.addAll(list);
        notifyDataSetChanged();
    }

    // Marks the matching category as downloaded and refreshes its row (row 0 if none matches)
    public void selectCategory(long categoryId){
        int index = 0;
        for (Category category:categories) {
            if (category.getId() == categoryId){
                category.setDownload(true);
                // The loop stops at the first matching id, and indexOf then gives that category's
                // row.
                index = categories.indexOf(category);
                break;
            }
        }
        // Only this one row is redrawn, because no selected flags change here.
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(Category category);
    }
}
