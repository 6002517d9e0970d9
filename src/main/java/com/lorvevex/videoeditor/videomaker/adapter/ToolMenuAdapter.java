/*
 * Provides a fixed list of fourteen editing tools, each with a localized label, an icon and a key
 * string, and forwards a tapped tool to a listener set after construction. The listener field is
 * read at the moment of the tap, so setting or replacing it through setOnToolClickListener also
 * affects rows that are already bound.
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
import com.lorvevex.videoeditor.videomaker.model.MenuLayoutObj;

import java.util.ArrayList;
import java.util.List;

public class ToolMenuAdapter extends RecyclerView.Adapter<ToolMenuAdapter.ToolViewHolder> {

    private Context context;
    private List<MenuLayoutObj> menuItems;
    /**
     * Null until setOnToolClickListener is called; taps before that are ignored.
     */
    private OnToolClickListener listener;

    public ToolMenuAdapter(Context context) {
        this.context = context;
        initMenuItems();
    }

    private void initMenuItems() {
        menuItems = new ArrayList<>();
        // The order of these calls is the display order. The third argument is the key the
        // listener receives through the entry, passed on exactly as written here.
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_ratio), R.drawable.ic_tools_ratio, "TOOL_RATIO"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_music), R.drawable.ic_tools_music, "TOOL_MUSIC"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_transition), R.drawable.ic_tool_transition, "TOOL_TRANSITION"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_sticker), R.drawable.ic_tools_sticker, "TOOL_STIKER"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_text), R.drawable.ic_tools_text, "TOOL_TEXT"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_filter), R.drawable.ic_tools_filter, "TOOL_FILTER"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_background), R.drawable.ic_tool_background, "TOOL_BG"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_duration), R.drawable.ic_tools_duration, "TOOL_DURATION"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_duplicate), R.drawable.ic_tools_duplicate, "TOOL_DUPLICATE"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_crop), R.drawable.ic_tools_crop, "TOOL_CROP"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_rotation), R.drawable.ic_tools_rotation, "TOOL_ROTATION"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_flip), R.drawable.ic_tools_flip, "TOOL_FLIP"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.label_tool_cut), R.drawable.ic_tools_cut, "TOOL_CUT"));
        menuItems.add(new MenuLayoutObj(context.getString(R.string.txt_tools_delete), R.drawable.ic_delete_music, "TOOL_DELETE"));
    }

    public class ToolViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public ToolViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_tools);
            titleView = itemView.findViewById(R.id.text_tools);
        }

        void bind(MenuLayoutObj menuItem) {
            iconView.setImageResource(menuItem.getResourceIcon());
            titleView.setText(menuItem.getName());
            // A new click listener is attached on each bind and captures the entry bound now, so a
            // recycled holder reports its current entry rather than the first one it showed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read when the tap happens, not at bind time.
                    if (listener != null) {
                        listener.onToolClick(menuItem);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        MenuLayoutObj menuItem = menuItems.get(position);
        holder.bind(menuItem);
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_menu_layout_view, parent, false);
        return new ToolViewHolder(view);
    }

    /**
     * Can be called at any time, including with null to stop reporting taps.
     */
    public void setOnToolClickListener(OnToolClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return menuItems != null ? menuItems.size() : 0;
    }

    public interface OnToolClickListener {
        void onToolClick(MenuLayoutObj tool);
    }
}
