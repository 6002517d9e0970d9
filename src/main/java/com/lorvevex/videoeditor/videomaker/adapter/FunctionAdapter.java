/*
 * Builds a fixed toolbar of seven functions with icons and labels. Sticker and text are always on,
 * and the other five are switched together by setExtraItemsEnabled. Each FunctionItem carries its
 * enabled flag, which onBindViewHolder turns into white or gray text, icon tint and the view's
 * enabled state. A tap hands the whole item to the OnFunctionClickListener, which can tell
 * functions apart by index.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * an adapter which display the function list.
 *
 */
public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder> {

    private final Context context;

    private final OnFunctionClickListener listener;

    /**
     * List order is display order, and each item's index equals its position here.
     */
    private final List<FunctionItem> items;

    public FunctionAdapter(Context context, OnFunctionClickListener listener) {
        this.context = context;
        this.listener = listener;
        items = new ArrayList<>();

        // always enabled
        items.add(new FunctionItem(R.drawable.ic_add_sticker, R.string.txt_tools_sticker, 0, true));
        items.add(new FunctionItem(R.drawable.ic_add_text, R.string.txt_tools_text, 1, true));

        // toggled by setExtraItemsEnabled
        items.add(new FunctionItem(R.drawable.ic_menu_edit, R.string.txt_tools_edit, 2, false));
        items.add(new FunctionItem(R.drawable.ic_menu_cut, R.string.txt_tools_slip, 3, false));
        items.add(new FunctionItem(R.drawable.ic_menu_delete, R.string.txt_tools_delete, 4, false));
        items.add(new FunctionItem(R.drawable.ic_menu_copy, R.string.txt_tools_copy, 5, false));
        items.add(new FunctionItem(R.drawable.ic_menu_copies, R.string.txt_tools_duplicate, 6, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionAdapter.FunctionViewHolder holder, int position) {
        FunctionAdapter.FunctionItem item = items.get(position);

        holder.icon.setImageResource(item.iconRes);
        holder.text.setText(item.textRes);
        holder.text.setTextColor(item.textColor);
        // These colors replace the textColor applied just above, so the enabled flag decides the
        // final text color.
        if (item.enabled) {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.gray));
        }

        // The icon tint follows the same rule as the text: white when enabled, gray when not.
        holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, item.enabled ? R.color.white : R.color.gray)));

        // A disabled view does not perform clicks, so taps on gray items never reach onClick.
        holder.itemView.setEnabled(item.enabled);
    }

    @NonNull
    @Override
    public FunctionAdapter.FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).
                inflate(R.layout.item_function, parent, false);

        return new FunctionAdapter.FunctionViewHolder(itemView);
    }

    /**
     * Items with index 0 and 1 are skipped. For example, setExtraItemsEnabled(false) grays indexes
     * 2 through 6 while sticker and text stay white.
     */
    public void setExtraItemsEnabled(boolean enabled) {
        for (FunctionItem item : items) {
            if (item.index != 0 && item.index != 1) {
                item.enabled = enabled;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnFunctionClickListener {
        void onFunctionClick(FunctionItem item);
    }

    public class FunctionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;

        TextView text;

        public FunctionViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivIcon);
            text = itemView.findViewById(R.id.tvText);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();

            // getAdapterPosition gives NO_POSITION (-1) while the row is being removed or re-laid
            // out; such a tap is logged and dropped.
            if (adapterPosition >= 0) {
                if (listener != null) {
                    listener.onFunctionClick(items.get(adapterPosition));
                }
            } else {
                Logger.error("FunctionAdapter", "onClick error, refreshing try later!");
            }
        }
    }

    public static class FunctionItem {
        public int iconRes;

        public int textRes;

        /**
         * Number the listener can switch on; it matches the item's place in the list built by the
         * constructor.
         */
        public int index;
        public boolean enabled;

        /**
         * Default text color; onBindViewHolder overrides it with white or gray depending on
         * enabled.
         */
        public int textColor = Color.WHITE;

        public FunctionItem(int iconRes, int textRes, int index, boolean enabled) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.index = index;
            this.enabled = enabled;
        }
    }
}
