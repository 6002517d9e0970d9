/*
 * Lists fonts read from the asset file fonts/fonts2.json, each row drawing sample text in its own
 * typeface and coloring the selected row blue. selectedPosition is the only selection state.
 * selectFont sets it from a name, and a tap sets it from the row and reports the font name to the
 * OnFontSelectedListener. bind compares each row against it.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AssetReader;
import com.lorvevex.videoeditor.videomaker.model.Font;

import java.util.List;

/**
 * an adapter deal with fonts.
 *
 */
public class FontPickerAdapter extends RecyclerView.Adapter<FontPickerAdapter.FontViewHolder> {

    private final List<Font> fonts;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at the first font, so row 0 is highlighted until another is chosen.
     */
    private int selectedPosition = 0;
    private OnFontSelectedListener listener;

    public FontPickerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        fonts = AssetReader.readAssetList(context, "fonts/fonts2.json", Font.class);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fonts_picker_item_list, parent, false);
        return new FontViewHolder(view);
    }

    /**
     * Matches by exact name, taking the first font with that name; an unknown name leaves the
     * selection as it was. No notify call is made, so visible rows show the change only when they
     * are next bound.
     */
    public void selectFont(String fontName) {
        for (Font font : fonts) {
            if (font.name.equals(fontName)) {
                selectedPosition = fonts.indexOf(font);
                break;
            }
        }
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.fonts_picker_view);
            nameView.setOnClickListener(this::onItemClick);
        }

        /**
         * The listener gets the name before selectedPosition changes; the full refresh then
         * recolors both the old and the new row.
         */
        private void onItemClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener != null) {
                listener.onFontSelected(fonts.get(position).name);
            }
            selectedPosition = position;
            notifyDataSetChanged();
        }

        public void bind(int position) {
            // A new Typeface is created from the font's asset path every time a row binds.
            nameView.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts.get(position).path));
            nameView.setText("Hello world");
            if (position == selectedPosition) {
                nameView.setTextColor(ContextCompat.getColor(context, R.color.blue_color_picker));
            } else {
                nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }
    }

    public interface OnFontSelectedListener {
        void onFontSelected(String fontName);
    }
}
