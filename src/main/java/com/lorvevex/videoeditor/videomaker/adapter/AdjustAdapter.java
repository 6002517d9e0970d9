/*
 * Shows a fixed list of adjustment tools as icon-and-label rows and keeps exactly one of them
 * selected. The constructor builds the list once, with the first entry already selected. Binding
 * tints a row white when it is selected and gray otherwise. A click clears every flag, sets the
 * clicked row's flag, redraws the whole list and then passes the clicked item to the listener, so
 * the listener sees the new selection already stored.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;

import java.util.ArrayList;
import java.util.List;

public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.AdjustViewHolder> {
    private Context context;
    private List<AdjustItem> items;
    private OnAdjustSelectedListener listener;

    public AdjustAdapter(Context context, OnAdjustSelectedListener listener) {
        this.context = context;

        initItems();

        this.listener = listener;
    }

    /**
     * Each item's type code is what the listener receives, and the codes do not follow list order:
     * the third row carries 12 and the last carries 15. A row's position therefore cannot stand in
     * for its type.
     */
    private void initItems() {
        items = new ArrayList<>();
        AdjustItem item = new AdjustItem(0, R.drawable.ic_adjust_brightness, R.string.edit_adjust_brightness);
        // Only the first row starts selected, so the bar opens with one highlighted entry before
        // any click.
        item.selected = true;
        items.add(item);
        items.add(new AdjustItem(1, R.drawable.ic_adjust_contrast, R.string.edit_adjust_contrast));
        items.add(new AdjustItem(12, R.drawable.ic_adjust_warm, R.string.edit_adjust_warm));
        items.add(new AdjustItem(13, R.drawable.ic_adjust_color, R.string.edit_adjust_gamma));
        items.add(new AdjustItem(2, R.drawable.ic_adjust_saturation, R.string.edit_adjust_saturation));
        items.add(new AdjustItem(6, R.drawable.ic_adjust_highlights, R.string.edit_adjust_highlight));
        items.add(new AdjustItem(5, R.drawable.ic_adjust_shadow, R.string.edit_adjust_shadow));
        items.add(new AdjustItem(10, R.drawable.ic_adjust_hue, R.string.edit_adjust_hue));
        items.add(new AdjustItem(4, R.drawable.ic_adjust_print_color, R.string.edit_adjust_dark_corner));
        items.add(new AdjustItem(3, R.drawable.ic_adjust_shappen, R.string.edit_adjust_sharpen));
        items.add(new AdjustItem(15, R.drawable.icon_adjust_exposure, R.string.edit_adjust_exposure));
    }

    @Override
    public void onBindViewHolder(AdjustViewHolder holder, int position) {
        AdjustItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.titleRes);
        // Gray is the default tint and a selected item switches to white, with the icon and the
        // title sharing the same color.
        var colorId = R.color.gray;
        if (item.selected) {
            colorId = R.color.white;
        }

        // The tint is set on every bind, not only for the selected row, because a recycled holder
        // would otherwise keep the tint of the row it showed before.
        holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorId)));
        holder.title.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, colorId)));
    }

    @Override
    public AdjustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_adjust_item, parent, false);
        return new AdjustViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * The holder is an inner class so that a click can read and change the adapter's items, reach
     * its listener and trigger its refresh.
     */
    public class AdjustViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;

        public AdjustViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            icon = itemView.findViewById(R.id.ivAdjust);
            title = itemView.findViewById(R.id.tvAdjust);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 (NO_POSITION) for a holder no longer tied to a current
            // row, and the check below skips that case.
            int position = getAdapterPosition();
            if (position >= 0) {
                // Clearing all flags before setting one keeps at most one item selected. Clicking
                // the row that is already selected just sets the same flag again.
                for (AdjustItem item : items) {
                    item.selected = false;
                }
                items.get(position).selected = true;
                // A full refresh is used because the previously selected position is not stored,
                // so the old row cannot be redrawn on its own.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onAdjustSelected(items.get(position));
                }
            }
        }
    }

    public interface OnAdjustSelectedListener {
        void onAdjustSelected(AdjustItem item);
    }

    /**
     * type is the code reported to the listener, iconRes and titleRes are resource ids, and
     * selected decides the tint in onBindViewHolder.
     */
    public static class AdjustItem {
        public int type;
        public int iconRes;
        public int titleRes;
        public boolean selected;

        public AdjustItem(int type, int iconRes, int titleRes) {
            this.type = type;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }
}
