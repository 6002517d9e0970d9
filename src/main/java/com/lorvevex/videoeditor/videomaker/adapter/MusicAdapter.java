/*
 * Lists the bundled music tracks and lets a tap make one of them the selected track. The list is
 * loaded once from VideoUtils.getMusicAssets in the constructor, and onBindViewHolder colours each
 * row by the track's selected flag. A tap clears every flag, sets the tapped track's flag, redraws
 * all rows and then passes that track to OnMusicClickListener, so after any tap exactly one track
 * is selected.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.VideoUtils;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    private final Context context;
    private List<MusicModel> musicList;
    private final OnMusicClickListener listener;

    public MusicAdapter(Context context, OnMusicClickListener listener) {
        this.context = context;
        // loadMusic only needs context, which is assigned on the line above; the listener is
        // stored after it.
        this.loadMusic();
        this.listener = listener;
    }

    private void loadMusic() {
        musicList = new ArrayList<>();
        musicList.addAll(VideoUtils.getMusicAssets(context));
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_online, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        // Every view is set in both branches, so a recycled row never keeps the colours or wave
        // icon of the track it showed before. A selected track gets a light_blue icon tint and
        // light_blue texts, and its wave icon is shown. Any other track gets a white icon and
        // name, light_purple author and duration, and a hidden wave icon.
        MusicModel music = musicList.get(position);
        holder.playIcon.setImageResource(R.drawable.bg_video);
        holder.nameText.setText(music.getName());
        // Every row shows the same album text from resources, not a value taken from the track.
        holder.authorText.setText(context.getString(R.string.txt_music_album_other));
        holder.durationText.setText(music.formatDuration());
        if (music.isSelected()) {
            holder.playIcon.setImageTintList(ColorStateList
                    .valueOf(ContextCompat.getColor(context, R.color.light_blue)));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
            holder.authorText.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
            holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
            holder.waveIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setImageTintList(ColorStateList
                    .valueOf(ContextCompat.getColor(context, R.color.white)));
            holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.authorText.setTextColor(ContextCompat.getColor(context, R.color.light_purple));
            holder.durationText.setTextColor(ContextCompat.getColor(context, R.color.light_purple));
            holder.waveIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The list is created in the constructor and never replaced, so no null check is needed
        // here.
        return musicList.size();
    }


    public class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView playIcon;
        ImageView waveIcon;
        TextView nameText;
        TextView authorText;
        TextView durationText;

        public MusicViewHolder(View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.ivPlay);
            waveIcon = itemView.findViewById(R.id.ivWavePlay);
            nameText = itemView.findViewById(R.id.tvName);
            authorText = itemView.findViewById(R.id.tvAuthor);
            durationText = itemView.findViewById(R.id.tvTimeMusic);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has no
            // position in the adapter, and the pos >= 0 test drops such taps.
            int pos = getAdapterPosition();
            if (pos >= 0) {
                // Clearing every flag first is what keeps the selection single. With track 2
                // selected and a tap on track 5, track 2 is set to false and track 5 to true, and
                // notifyDataSetChanged redraws both rows.
                for (MusicModel music : musicList) {
                    music.setSelected(false);
                }
                musicList.get(pos).setSelected(true);
                notifyDataSetChanged();
                if (listener != null) {
                    // The listener is called after the redraw is requested, with the list's own
                    // object, whose selected flag is already true.
                    listener.onMusicClick(musicList.get(pos));
                }
            }
        }
    }

    public interface OnMusicClickListener {
        void onMusicClick(MusicModel music);
    }
}
