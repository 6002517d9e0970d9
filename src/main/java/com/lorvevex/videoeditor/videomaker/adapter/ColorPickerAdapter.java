/*
 * Lists swatches for text color, each drawn as a vertical gradient between two colors, and reports
 * the tapped swatch to a listener. Swatches come either from the color/picker.json asset, read
 * when the one-argument constructor runs, or from a list the caller passes. The listener is stored
 * separately through setOnColorPickerListener and read on each click, so it can be replaced at any
 * time.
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

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorPickerViewHolder> {
    private List<TextPickerColor> colors;
    private Context context;
    private OnColorPickerListener listener;

    public ColorPickerAdapter(Context context) {
        // loadColors runs before the two-argument constructor, so the asset is read and parsed on
        // whatever thread creates the adapter.
        this(context, loadColors(context));
        this.context = context;
    }

    public ColorPickerAdapter(Context context, List<TextPickerColor> items) {
        this.context = context;
        colors = items;
    }

    /**
     * Being static, this lets callers get the parsed list without building an adapter, for example
     * to pass it to the two-argument constructor.
     */
    public static List<TextPickerColor> loadColors(Context context) {
        String content = AssetReader.readAssetText(context, "color/picker.json");
        return JsonUtils.parseList(content, TextPickerColor.class);
    }

    @Override
    public void onBindViewHolder(ColorPickerViewHolder holder, int position) {
        // Both ends are parsed on every bind. With from #FF0000 and to #0000FF, the row fades from
        // red at the top to blue at the bottom.
        final int[] colorlist = {Color.parseColor(colors.get(position).getFrom()), Color.parseColor(colors.get(position).getTo())};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorlist);
        gradient.setCornerRadius(0f);
        holder.view.setBackground(gradient);
    }

    @Override
    public ColorPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.color_picker_item_list, parent, false);
        return new ColorPickerViewHolder(view);
    }

    public void setOnColorPickerListener(OnColorPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public interface OnColorPickerListener {
        void onColorPicked(TextPickerColor textPickerColor);
    }

    class ColorPickerViewHolder extends RecyclerView.ViewHolder {
        View view;

        public ColorPickerViewHolder(View itemView) {
            super(itemView);
            this.view = itemView.findViewById(R.id.color_picker_view);

            itemView.setOnClickListener(v -> {
                onItemClick(v);
            });

        }

        private void onItemClick(View view) {
            // An unbound holder has no position (-1), and its click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The swatch is looked up by the current position, not by anything saved at bind time,
            // so it matches the row as it stands when tapped.
            listener.onColorPicked(colors.get(getAdapterPosition()));
        }
    }
}
