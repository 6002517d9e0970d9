/*
 * Lists the sound effects of one category and tracks which one is selected and whether it is
 * playing. The constructor loads the effects once from VideoUtils.getSoundEffects, using the
 * lower-cased category name as the folder name. Tapping a row selects it, toggles or starts
 * playback state, redraws the list and reports the effect with that state. Tapping the action icon
 * reports the effect through a separate callback. The adapter-wide fields selectedPosition and
 * isPlaying are shared by every holder and decide which icon the selected row shows.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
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
import com.lorvevex.videoeditor.videomaker.helper.VideoUtils;
import com.lorvevex.videoeditor.videomaker.model.EffectMusicObj;

import java.util.ArrayList;
import java.util.List;

public class MusicEffectAdapter extends RecyclerView.Adapter<MusicEffectAdapter.MusicEffectViewHolder> {

    private final Context context;
    private List<EffectMusicObj> effects;
    private final OnMusicEffectActionListener listener;
    /**
     * Must be non-null, because loadEffects calls toLowerCase on it during construction.
     */
    private String categoryName;

    /**
     * Position of the last tapped row; -1 means none yet, so the first tap always counts as a new
     * row.
     */
    private int selectedPosition = -1;
    /**
     * One play flag for the whole list; only the selected row's icon reflects it.
     */
    private boolean isPlaying = false;

    public interface OnMusicEffectActionListener {
        void onEffectActionClick(EffectMusicObj effect);
        void onEffectPlayChanged(EffectMusicObj effect, boolean playing);
    }

    public MusicEffectAdapter(Context context, OnMusicEffectActionListener listener, String categoryName) {
        this.context = context;
        this.categoryName = categoryName;
        // Runs before the listener is set and needs context and categoryName already assigned.
        loadEffects();
        this.listener = listener;
    }

    private void loadEffects() {
        effects = new ArrayList<>();
        // For example, "Nature" is looked up as the folder "nature".
        String folderName = categoryName.toLowerCase();
        effects.addAll(VideoUtils.getSoundEffects(context, folderName));
    }

    public class MusicEffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView playButton;
        ImageView waveIcon;
        TextView nameView;
        ImageView actionButton;

        public MusicEffectViewHolder(@NonNull View itemView) {
            super(itemView);
            playButton = itemView.findViewById(R.id.ivPlay);
            waveIcon = itemView.findViewById(R.id.ivWavePlay);
            nameView = itemView.findViewById(R.id.tvName);
            actionButton = itemView.findViewById(R.id.ivActionMusic);

            itemView.setOnClickListener(this);
            // A separate handler, so a tap on the action icon neither selects the row nor changes
            // the play state.
            actionButton.setOnClickListener(this::onActionClick);
        }

        private void onActionClick(View v) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                EffectMusicObj effect = effects.get(getAdapterPosition());
                // The listener receives the list's own object after VideoUtils.withDuration has
                // been applied to it.
                VideoUtils.withDuration(effect);
                listener.onEffectActionClick(effect);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position >= 0) {
                // Reset all selections
                for (EffectMusicObj effect : effects) {
                    effect.setSelected(false);
                }

                // Select current item
                EffectMusicObj currentEffect = effects.get(position);
                currentEffect.setSelected(true);

                // Toggle play state if same item, otherwise play new item
                if (position == selectedPosition) {
                    isPlaying = !isPlaying;
                } else {
                    isPlaying = true;
                }

                // Redraws after isPlaying is updated, so the selected row's play or pause icon
                // matches the state sent to the listener.
                notifyDataSetChanged();

                // Notify listener
                if (listener != null) {
                    Logger.debug("MusicEffectAdapter", "onClick: " + isPlaying);
                    listener.onEffectPlayChanged(effects.get(position), isPlaying);
                }

                // Updated after the listener call, so the next tap is compared against this row.
                selectedPosition = position;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MusicEffectViewHolder holder, int position) {
        EffectMusicObj effect = effects.get(position);
        holder.nameView.setText(effect.getName());

        // The selected row shows pause while isPlaying is true and play otherwise. Every other row
        // is reset to play, white text and a hidden wave icon, so recycled holders carry no stale
        // look.
        if (effect.isSelected()) {
            holder.playButton.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
            holder.waveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.waveIcon.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public MusicEffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_effect_select, parent, false);
        return new MusicEffectViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }
}
