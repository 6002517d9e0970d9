/*
 * Shows shape icons, loaded by default from color/shape_picker.json, and reports the tapped
 * ShapePicker to the OnShapeClickListener. No selection is kept, so every row binds the same way
 * and taps only forward the item.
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
import com.lorvevex.videoeditor.videomaker.helper.AssetReader;
import com.lorvevex.videoeditor.videomaker.helper.ImageLoader;
import com.lorvevex.videoeditor.videomaker.helper.JsonUtils;
import com.lorvevex.videoeditor.videomaker.model.ShapePicker;

import java.util.List;

/**
 * an adapter deal with shapes.
 */

public class  ShapeAdapter  extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {
    private Context context;
    private OnShapeClickListener listener;
    private List<ShapePicker> shapes ;
    private LayoutInflater inflater;

    /**
     * Constructor
     *
     * @param context the context
     */
    public ShapeAdapter(Context context) {
        this(context, loadShapes(context));
        this.context=context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Uses the given list directly, without copying it.
     */
    public ShapeAdapter(Context context, List<ShapePicker> shapes) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.shapes = shapes;
    }

    private static List<ShapePicker> loadShapes(Context context) {
        String content = AssetReader.readAssetText(context, "color/shape_picker.json");
        return JsonUtils.parseList(content, ShapePicker.class);
    }
    @Override
    public void onBindViewHolder( ShapeViewHolder holder, int position) {
        // The icon id comes from ImageLoader.getDrawableId, given the shape's getRes value.
        holder.imageView.setImageResource(ImageLoader.getDrawableId(context,shapes.get(position).getRes()));
    }

    @NonNull
    @Override
    public  ShapeViewHolder  onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Shares its item layout with LabelAdapter; the layout's name text is hidden in the
        // holder.
        View itemView = inflater.inflate(R.layout.history_picker_item_list, parent, false);
        return new  ShapeViewHolder(itemView);
    }


    public void setOnShapeClickListener(OnShapeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }


    class ShapeViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView  nameView;


        public ShapeViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView  = itemView.findViewById(R.id.color_picker_view);
            nameView = itemView.findViewById(R.id.tvName);
            // Hidden once per holder; binding never shows it again.
            nameView.setVisibility(View.GONE);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View v) {
            // Taps are dropped when no listener is set or the row has no adapter position.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onShapeClick(shapes.get(getAdapterPosition()));
            }
        }
    }

    public interface OnShapeClickListener {
        void onShapeClick(ShapePicker shape);
    }


}
