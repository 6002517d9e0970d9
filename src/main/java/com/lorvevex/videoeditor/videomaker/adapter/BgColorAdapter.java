/*
 * Offers gradient swatches for picking a background, each made from a pair of colors. The
 * one-argument constructor loads the swatches from a JSON asset through AssetReader and JsonUtils,
 * and the two-argument constructor takes a ready list. Each row is painted as a top-to-bottom
 * gradient from its from color to its to color. A click passes that row's TextPickerColor to the
 * listener set through setOnBgColorSelectedListener.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AssetReader;
import com.lorvevex.videoeditor.videomaker.helper.JsonUtils;
import com.lorvevex.videoeditor.videomaker.model.TextPickerColor;

import java.util.List;

public class BgColorAdapter extends RecyclerView.Adapter<BgColorAdapter.BgColorViewHolder> {
    private List<TextPickerColor> colors;
    private Context context;
    private OnBgColorSelectedListener listener;

    public BgColorAdapter(Context context) {
        // The asset is read before the object is built, which is why loadBgColors is static and
        // takes the context as an argument.
        this(context, loadBgColors(context));
        this.context = context;
    }

    public BgColorAdapter(Context context, List<TextPickerColor> items) {
        this.context = context;
        colors = items;
    }

    /**
     * Being public and static, this lets other code read the same swatch list without an adapter.
     * It returns whatever JsonUtils.parseList gives for the asset text.
     */
    public static List<TextPickerColor> loadBgColors(Context context) {
        String content = AssetReader.readAssetText(context, "color/color_BG_picker.json");
        return JsonUtils.parseList(content, TextPickerColor.class);
    }

    @Override
    public void onBindViewHolder(BgColorViewHolder holder, int position) {
        // Color.parseColor takes strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on text it cannot parse, so a single bad entry in the asset
        // fails that bind.
        final int[] colorlist = {Color.parseColor(colors.get(position).getFrom()), Color.parseColor(colors.get(position).getTo())};
        // A new drawable is built on each bind so that every row owns its gradient. TOP_BOTTOM
        // places the from color at the top edge.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorlist);
        gradient.setCornerRadius(0f);
        holder.view.setBackground(gradient);
    }

    @Override
    public BgColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.color_picker_item_list, parent, false);
        return new BgColorViewHolder(view);
    }

    public void setOnBgColorSelectedListener(OnBgColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public interface OnBgColorSelectedListener {
        void onBgColorSelected(TextPickerColor textPicker);
    }

    /**
     * The holder is an inner class, so a click reads the adapter's current colors list and its
     * current listener.
     */
    class BgColorViewHolder extends RecyclerView.ViewHolder {
        View view;

        public BgColorViewHolder(View itemView) {
            super(itemView);
            this.view = itemView.findViewById(R.id.color_picker_view);

            itemView.setOnClickListener(v -> {
                onItemClick(v);
            });

        }

        private void onItemClick(View view) {
            // There is no null-listener guard here, so a click can throw NullPointerException. A
            // row with no position during a refresh is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onBgColorSelected(colors.get(getAdapterPosition()));
        }
    }
}
