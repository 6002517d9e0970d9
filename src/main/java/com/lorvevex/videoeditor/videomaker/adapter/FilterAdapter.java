/*
 * Shows a row of video filter thumbnails and tracks one selected filter plus a percent label drawn
 * on it. setFilters fills the list. A tap on a row tells the OnFilterSelectedListener, clears
 * every mIsSelected flag, marks the tapped filter and resets the percent to "100". bind then draws
 * the mask and percent from those flags, and setPercent later changes the label on the first
 * selected row only. The selection flags live on the Filter objects themselves, so anyone holding
 * the same objects sees them change.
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
import com.lorvevex.videoeditor.videomaker.model.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display video filter
 *
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private Context context;

    private List<Filter> filters;

    private OnFilterSelectedListener listener;

    /**
     * Text shown on the selected row; it is shared by all rows but only drawn where mIsSelected is
     * set and the filter is not the origin one.
     */
    private String selectedPercent = "100";

    public FilterAdapter(Context context, OnFilterSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        filters = new ArrayList<>();
    }

    /**
     * Copies the given references into the adapter's own list, so later changes to the caller's
     * list show only after setFilters runs again; a null argument makes addAll throw.
     */
    public void setFilters(List<Filter> filters) {
        if (this.filters == null) {
            this.filters = new ArrayList<>();
        } else {
            this.filters.clear();
        }

        this.filters.addAll(filters);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        holder.bind(filters.get(position));
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.video_filter_item, parent, false);
        return new FilterViewHolder(itemView);
    }


    /**
     * Only the first row flagged as selected is redrawn. For example, with filter 3 selected,
     * setPercent("60") rebinds position 3 and its label reads 60. With none selected nothing is
     * redrawn, but the text is kept for the next bind.
     */
    public void setPercent(String percent) {
        selectedPercent = percent;
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).mIsSelected) {
                notifyItemChanged(i);
                break;
            }
        }
    }
    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView thumbView;
        public View maskView;
        public TextView  percentView;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.filter_name);
            percentView = itemView.findViewById(R.id.tvPercent);
            thumbView = itemView.findViewById(R.id.ivVideo);
            maskView = itemView.findViewById(R.id.mask);
            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * The listener runs before the flags change, so inside the callback the previously chosen
         * filter still has mIsSelected set.
         */
        private void onItemClick(View v) {
            // A row being removed or not yet laid out has no adapter position, so the tap is
            // dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            int position = Math.max(0, getAdapterPosition());
            if (getAdapterPosition() > getItemCount()) {
                position = Math.min(filters.size(), getAdapterPosition());
            }
            if (listener != null) {
                listener.onFilterSelected(position, filters.get(position));
            }
            for (Filter filter : filters) {
                filter.mIsSelected = false;
            }
            filters.get(position).mIsSelected = true;
            // Each new pick starts back at "100", whatever setPercent set for the previous filter.
            selectedPercent = "100";
            // A full refresh is used because both the old selected row and the new one change
            // appearance.
            notifyDataSetChanged();
        }

        void bind(Filter filter) {
            // The origin filter shows a localized label instead of its own mName.
            if (filter.mCode.equals(Filter.ORIGIN_CODE)) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(R.string.text_filter_origin);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(filter.mName);
            }

            thumbView.setImageResource(filter.getThumbnailRes(context));

            if (filter.mIsSelected) {
                maskView.setVisibility(View.VISIBLE);
                // The origin filter gets the mask but never the percent text.
                if (filter.mCode.equals(Filter.ORIGIN_CODE)) {
                    percentView.setVisibility(View.GONE);
                }else {
                    percentView.setVisibility(View.VISIBLE);
                    percentView.setText(selectedPercent);
                }

            } else {
                maskView.setVisibility(View.GONE);
                percentView.setVisibility(View.GONE);
            }

        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int index, Filter filter);
    }
}
