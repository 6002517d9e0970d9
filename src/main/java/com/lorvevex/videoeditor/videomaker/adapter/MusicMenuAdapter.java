/*
 * Builds a fixed six-entry music tool menu, greys out disabled entries, and reports the id of a
 * tapped entry to a listener. The entries have ids 2 to 7. The first two are always enabled, and
 * the last four start disabled until setMenuItemsEnabled switches them together. Each tap marks
 * one entry selected and redraws the list. bind draws only the icon, the title and the enabled
 * state, so the selected flag is stored but not read when drawing.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;

import java.util.ArrayList;
import java.util.List;

public class MusicMenuAdapter extends RecyclerView.Adapter<MusicMenuAdapter.MusicMenuViewHolder> {

    private final Context context;
    private List<MusicMenuItem> menuItems;
    private final OnMusicMenuClickListener listener;
    /**
     * Last value passed to setMenuItemsEnabled; it starts false, matching the initial disabled
     * state of the entries at positions 2 to 5.
     */
    private boolean itemsEnabled = false;

    public interface OnMusicMenuClickListener {
        void onMenuItemClick(int menuId);
    }

    public MusicMenuAdapter(Context context, OnMusicMenuClickListener listener) {
        this.context = context;
        initMenuItems();
        this.listener = listener;
    }

    private void initMenuItems() {
        menuItems = new ArrayList<>();
        // The first argument is the id passed back through onMenuItemClick; it is not the
        // position. The last argument is the starting enabled state.
        menuItems.add(new MusicMenuItem(
                2,
                R.drawable.ic_effect,
                context.getString(R.string.txt_music_effect),
                true
        ));
        menuItems.add(new MusicMenuItem(
                3,
                R.drawable.ic_my_music,
                context.getString(R.string.txt_music_my_music),
                true
        ));
        menuItems.add(new MusicMenuItem(
                4,
                R.drawable.ic_volume,
                context.getString(R.string.txt_music_volume),
                false
        ));
        menuItems.add(new MusicMenuItem(
                5,
                R.drawable.ic_separation,
                context.getString(R.string.txt_music_separation),
                false
        ));
        menuItems.add(new MusicMenuItem(
                6,
                R.drawable.ic_replication,
                context.getString(R.string.txt_music_replication),
                false
        ));
        menuItems.add(new MusicMenuItem(
                7,
                R.drawable.ic_delete_music,
                context.getString(R.string.txt_tools_delete),
                false
        ));
    }

    public class MusicMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView titleView;

        public MusicMenuViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_sticker_icon);
            titleView = itemView.findViewById(R.id.tvItemName);

            itemView.setOnClickListener(this);
        }

        public void bind(MusicMenuItem item) {
            iconView.setImageResource(item.iconRes);
            titleView.setText(item.title);
            // Android does not deliver tap clicks to a disabled view, so onClick only runs for
            // enabled entries.
            itemView.setEnabled(item.enabled);
            // Both branches set the tint and the text colour, so a recycled holder never keeps the
            // grey of a disabled row.
            if (!item.enabled) {
                iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray)));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.gray));
            } else {
                iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
                titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position >= 0) {
                // Reset all selections
                for (MusicMenuItem item : menuItems) {
                    item.selected = false;
                }

                // Select current item
                menuItems.get(position).selected = true;
                notifyDataSetChanged();

                // Notify listener
                if (listener != null) {
                    // Reports the entry's id, not its position; for example, tapping the first row
                    // reports 2.
                    listener.onMenuItemClick(menuItems.get(position).id);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MusicMenuViewHolder holder, int position) {
        MusicMenuItem menuItem = menuItems.get(position);
        holder.bind(menuItem);
    }

    @NonNull
    @Override
    public MusicMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_menu, parent, false);
        return new MusicMenuViewHolder(view);
    }

    public void setMenuItemsEnabled(boolean enabled) {
        this.itemsEnabled = enabled;
        // The guard expects exactly the six entries from initMenuItems. Positions 2 to 5 hold ids
        // 4 to 7, and the first two entries are never changed here.
        if (menuItems.size() == 6) {
            menuItems.get(2).enabled = itemsEnabled;
            menuItems.get(3).enabled = itemsEnabled;
            menuItems.get(4).enabled = itemsEnabled;
            menuItems.get(5).enabled = itemsEnabled;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    // Inner class to represent a menu item
    public static class MusicMenuItem {
        /**
         * The default -1 is always overwritten, because the only constructor assigns id.
         */
        public int id = -1;
        public int iconRes;
        public String title;
        public boolean selected;
        public boolean enabled;

        public MusicMenuItem(int id, int iconRes, String title, boolean enabled) {
            this.id = id;
            this.iconRes = iconRes;
            this.title = title;
            this.enabled = enabled;
        }
    }
}
