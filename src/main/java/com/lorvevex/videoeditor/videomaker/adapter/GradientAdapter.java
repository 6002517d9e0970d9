/*
 * Shows two-color gradient swatches, loaded by default from gradient/gradient_list.json, and
 * outlines at most one selected swatch. selectedPosition is -1 when nothing is chosen. A tap,
 * selectByColors and clearSelection each change it and notify only the rows whose outline changes.
 * bind draws each swatch top to bottom from its color strings and shows the stroke on the selected
 * one.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AssetReader;
import com.lorvevex.videoeditor.videomaker.helper.JsonUtils;
import com.lorvevex.videoeditor.videomaker.model.GradientPicker;

import java.util.List;

/**
 * an adapter to deal with gradients
 **/
public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientViewHolder> {

    private List<GradientPicker> gradients;
    private OnGradientSelectedListener listener;
    private LayoutInflater inflater;

    /**
     * -1 means no swatch is selected.
     */
    private int selectedPosition = -1;

    public GradientAdapter(Context context) {
        this(context, loadGradients(context));
        inflater = LayoutInflater.from(context);
    }

    /**
     * Uses the given list as is, without copying it.
     */
    public GradientAdapter(Context context, List<GradientPicker> templates) {
        inflater = LayoutInflater.from(context);
        gradients = templates;
    }

    private static List<GradientPicker> loadGradients(Context context) {
        String content = AssetReader.readAssetText(context, "gradient/gradient_list.json");
        return JsonUtils.parseList(content, GradientPicker.class);
    }

    @Override
    public void onBindViewHolder(@NonNull GradientViewHolder holder, int position) {
        holder.bind(gradients.get(position), position);
    }

    @NonNull
    @Override
    public GradientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_list_gradient, parent, false);
        return new GradientViewHolder(itemView);
    }

    /**
     * Redraws only the previously outlined row, and only if there was one.
     */
    public void clearSelection() {
        int oldPos = selectedPosition;
        selectedPosition = -1;
        if (oldPos > -1) {
            notifyItemChanged(oldPos);
        }
    }

    /**
     * Colors in the asset file are parsed on every comparison; the first gradient whose start and
     * end both match wins. The old row is redrawn without its stroke.
     */
    public void selectByColors(int fromColor, int toColor) {
        for (GradientPicker gradient : gradients) {
            if (Color.parseColor(gradient.getFromColor()) == fromColor && Color.parseColor(gradient.getToColor()) == toColor) {
                clearSelection();
                selectedPosition = gradients.indexOf(gradient);
                notifyItemChanged(selectedPosition);
                break;
            }
        }

    }

    public void setOnGradientSelectedListener(OnGradientSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return gradients.size();
    }

    class GradientViewHolder extends RecyclerView.ViewHolder {
        View gradientView;
        View strokeView;

        public GradientViewHolder(@NonNull View itemView) {
            super(itemView);
            gradientView = itemView.findViewById(R.id.viewGr);
            strokeView = itemView.findViewById(R.id.viewStroke);
            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * Old and new rows are redrawn separately. Tapping the already selected swatch just
         * redraws it and fires the listener again.
         */
        private void onItemClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            int oldPos = selectedPosition;
            selectedPosition = getAdapterPosition();
            if (oldPos > -1) {
                notifyItemChanged(oldPos);
            }
            notifyItemChanged(selectedPosition);

            if (listener != null) {
                listener.onGradientSelected(gradients.get(getAdapterPosition()));
            }
        }

        public void bind(GradientPicker gradientPicker, int position) {
            // Color strings are parsed on every bind; Color.parseColor throws
            // IllegalArgumentException for a string it does not recognize.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor(gradients.get(position).getFromColor()), Color.parseColor(gradients.get(position).getToColor())});
            gradientView.setBackground(gradientDrawable);
            // The stroke is set explicitly both ways, so a recycled view never keeps an outline
            // from the row it showed before.
            if (selectedPosition == position) {
                strokeView.setVisibility(View.VISIBLE);
            } else {
                strokeView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnGradientSelectedListener {
        void onGradientSelected(GradientPicker gradient);
    }

}
