/*
 * Shows a replaceable list of local music tracks, highlights the chosen one, and reports picks and
 * action-icon taps to a listener. setMusicList copies the given tracks into the adapter's own list
 * and forgets the remembered position. bind picks a thumbnail drawable by list index and styles
 * the row from the track's selected flag. A tap on a different row clears every track's flag, sets
 * the tapped one, redraws the list and notifies the listener, while a repeated tap on the same row
 * does nothing.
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

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.ImageLoader;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;

import java.util.ArrayList;
import java.util.List;

public class OfflineMusicAdapter extends RecyclerView.Adapter<OfflineMusicAdapter.OfflineMusicViewHolder> {

    private final Context context;
    /**
     * Owned by the adapter; setMusicList copies entries into it instead of keeping the caller's
     * list.
     */
    private List<MusicModel> musicList = new ArrayList<>();
    /**
     * May be null; taps then still change the selection.
     */
    private final OnOfflineMusicActionListener listener;

    /**
     * Index of the last row clicked; -1 until the first click and after each setMusicList.
     */
    private int selectedPosition = -1;

    public interface OnOfflineMusicActionListener {
        void onMusicActionClick(MusicModel music);
        void onMusicSelected(MusicModel music);
    }

    public OfflineMusicAdapter(Context context, OnOfflineMusicActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public class OfflineMusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView actionButton;
        ImageView playButton;
        ImageView waveIcon;
        ImageView bgPlayerView;
        ImageView statusIcon;
        TextView nameView;
        TextView authorView;
        TextView durationView;

        public OfflineMusicViewHolder(@NonNull View itemView) {
            super(itemView);
            actionButton = itemView.findViewById(R.id.ivActionMusic);
            playButton = itemView.findViewById(R.id.ivPlay);
            waveIcon = itemView.findViewById(R.id.ivWavePlay);
            bgPlayerView = itemView.findViewById(R.id.ivBgPlayer);
            statusIcon = itemView.findViewById(R.id.ivStatusPlayer);
            nameView = itemView.findViewById(R.id.tvName);
            authorView = itemView.findViewById(R.id.tvAuthor);
            durationView = itemView.findViewById(R.id.tvTimeMusic);

            itemView.setOnClickListener(this);
            // Handled separately, so tapping the action icon neither selects the row nor calls
            // onMusicSelected.
            actionButton.setOnClickListener(this::onActionClick);
        }

        private void onActionClick(View v) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onMusicActionClick(musicList.get(getAdapterPosition()));
            }
        }

        public void bind(MusicModel music) {
            // indexOf scans the list with equals, so a track equal to an earlier one gets that
            // earlier index. Example: index 0 gives "ic_thumb_song1", index 9 gives
            // "ic_thumb_song10", and index 10 wraps back to "ic_thumb_song1".
            int imageIndex = musicList.indexOf(music) % 10 + 1;
            String res = "ic_thumb_song" + imageIndex;
            // The drawable is looked up by its resource name through ImageLoader.getDrawableId.
            playButton.setImageResource(ImageLoader.getDrawableId(context, res));
            nameView.setText(music.getName());

            // An empty or missing author clears the text, so a recycled row shows no earlier author.
            if (music.getAuthor() != null && !music.getAuthor().isEmpty()) {
                authorView.setText(music.getAuthor());
            } else {
                authorView.setText("");
            }
            durationView.setText(music.formatDuration());

            // The selected row shows three overlay views and light blue text. Every other row
            // hides them and resets the colours, so each bind fully overwrites a recycled row.
            if (music.isSelected()) {
                nameView.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
                authorView.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
                durationView.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
                waveIcon.setVisibility(View.VISIBLE);
                bgPlayerView.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
            } else {
                nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
                authorView.setTextColor(ContextCompat.getColor(context, R.color.light_purple));
                durationView.setTextColor(ContextCompat.getColor(context, R.color.light_purple));
                waveIcon.setVisibility(View.GONE);
                bgPlayerView.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap on the row already recorded as selected is ignored, so the listener is not
            // called twice for it.
            if (position >= 0 && position != selectedPosition) {
                // Reset all selections
                for (MusicModel music : musicList) {
                    music.setSelected(false);
                }

                // Select current item
                MusicModel currentMusic = musicList.get(position);
                currentMusic.setSelected(true);

                // A full refresh, so the row highlighted before is redrawn unselected.
                notifyDataSetChanged();

                // Notify listener
                if (listener != null) {
                    listener.onMusicSelected(currentMusic);
                }

                // Recorded only after the listener call; the next tap is compared against it.
                selectedPosition = position;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull OfflineMusicViewHolder holder, int position) {
        MusicModel music = musicList.get(position);
        holder.bind(music);
    }

    @NonNull
    @Override
    public OfflineMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_offline, parent, false);
        return new OfflineMusicViewHolder(view);
    }

    public void setMusicList(List<MusicModel> content) {
        musicList.clear();
        musicList.addAll(content);
        // Resets only the remembered position; each track's selected flag stays as it was passed
        // in, so the next tap on any row counts as new.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }
}
