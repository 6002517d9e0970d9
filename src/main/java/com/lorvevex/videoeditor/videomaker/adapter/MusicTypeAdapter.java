/*
 * Shows a fixed row of eight music tool labels and tracks which one is highlighted. loadTypes
 * builds the labels once with type codes 0 to 7. A tap marks only the tapped item, redraws all
 * rows and sends that item's code to OnTypeSelectedListener. No item starts selected, so every
 * label is gray until the first tap.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;

import java.util.ArrayList;
import java.util.List;

public class MusicTypeAdapter extends RecyclerView.Adapter<MusicTypeAdapter.TypeViewHolder> {

    private final Context context;
    private List<TypeItem> types;
    private final OnTypeSelectedListener listener;

    public MusicTypeAdapter(Context context, OnTypeSelectedListener listener) {
        this.context = context;
        this.loadTypes();
        this.listener = listener;
    }

    private void loadTypes() {
        types = new ArrayList<>();
        // The first argument is the code the listener receives. It equals the row position in this
        // list, so the last row sends 7, but it is the stored value that is sent, not the
        // position.
        types.add(new TypeItem(0, R.drawable.ic_online, context.getString(R.string.txt_music_online)));
        types.add(new TypeItem(1, R.drawable.ic_record, context.getString(R.string.txt_music_record)));
        types.add(new TypeItem(2, R.drawable.ic_effect, context.getString(R.string.txt_music_effect)));
        types.add(new TypeItem(3, R.drawable.ic_my_music, context.getString(R.string.txt_music_my_music)));
        types.add(new TypeItem(4, R.drawable.ic_volume, context.getString(R.string.txt_music_volume)));
        types.add(new TypeItem(5, R.drawable.ic_separation, context.getString(R.string.txt_music_separation)));
        types.add(new TypeItem(6, R.drawable.ic_replication, context.getString(R.string.txt_music_replication)));
        types.add(new TypeItem(7, R.drawable.ic_delete_music, context.getString(R.string.txt_tools_delete)));
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_type, parent, false);
        return new TypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        TypeItem item = types.get(position);
        holder.labelView.setText(item.label);
        // setSelected sets the view's selected state, which state_selected entries in a selector
        // drawable or colour list can react to. The text colour is also set directly, white when
        // selected and gray otherwise.
        holder.labelView.setSelected(item.selected);
        holder.labelView.setTextColor(ContextCompat.getColor(context, item.selected ? R.color.white : R.color.gray));
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView labelView;

        public TypeViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tvType);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is -1, so the pos >= 0 test drops taps on rows that have no adapter
            // position.
            int pos = getAdapterPosition();
            if (pos >= 0) {
                // Clearing every flag before setting one keeps at most one label white.
                for (TypeItem item : types) item.selected = false;
                types.get(pos).selected = true;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onTypeSelected(types.get(pos).type);
                }
            }
        }
    }

    private static class TypeItem {
        /**
         * The -1 default is always overwritten, because each entry is built through this
         * constructor.
         */
        public int type = -1;
        public String label;
        public boolean selected;

        public TypeItem(int type, int icon, String label) {
            this.type = type;
            this.label = label;
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int type);
    }
}
