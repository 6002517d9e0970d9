/*
 * Shows the user's created videos with title, creation time, duration and thumbnail, and forwards
 * row taps and taps on a more-info icon to a listener. setVideos replaces the list contents and
 * removeVideo drops one entry, and each is followed by a full refresh. isVideoListEmpty lets
 * callers check for an empty list. Both click handlers look up the video by the holder's current
 * adapter position at the moment of the tap.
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
import com.lorvevex.videoeditor.videomaker.helper.ImageLoader;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;
import com.lorvevex.videoeditor.videomaker.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.VideoViewHolder> {

    private final Context context;
    /**
     * Owned by the adapter; setVideos copies the given videos into it instead of keeping the
     * caller's list.
     */
    private List<VideoModel> videos = new ArrayList<>();
    private OnVideoActionListener listener;

    public interface OnVideoActionListener {
        void onVideoClick(VideoModel video);
        /**
         * Also receives the tapped more-info icon view as an anchor.
         */
        void onMoreInfoClick(VideoModel video, View anchor);
    }

    public VideoListAdapter2(Context context, OnVideoActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_created, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoModel video = videos.get(position);
        holder.bind(video);
    }

    public void removeVideo(VideoModel video) {
        // List.remove(Object) drops only the first entry equal to video; if none matches, the list
        // stays the same but is still refreshed.
        videos.remove(video);
        notifyDataSetChanged();
    }

    public void setVideos(List<VideoModel> videoList) {
        videos.clear();
        videos.addAll(videoList);
        // A full refresh, since any number of rows may have changed.
        notifyDataSetChanged();
    }

    public boolean isVideoListEmpty() {
        return videos.isEmpty();
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;
        public TextView createdTimeText;
        public TextView durationText;
        public ImageView moreInfoButton;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            nameText = itemView.findViewById(R.id.tv_name);
            createdTimeText = itemView.findViewById(R.id.tv_time_created);
            durationText = itemView.findViewById(R.id.tv_duration);
            moreInfoButton = itemView.findViewById(R.id.img_more_info);

            itemView.setOnClickListener(this::onItemClick);
            // The icon has its own handler, so tapping it does not also fire onVideoClick.
            moreInfoButton.setOnClickListener(this::onMoreInfoClick);
        }

        private void onItemClick(View view) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position is read at click time, so a row that has moved since binding still
                // maps to the current list entry; a removed row has none and is ignored.
                VideoModel video = videos.get(getAdapterPosition());
                listener.onVideoClick(video);
            }
        }

        private void onMoreInfoClick(View view) {
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                VideoModel video = videos.get(getAdapterPosition());
                // Passes the icon view itself as the anchor.
                listener.onMoreInfoClick(video, moreInfoButton);
            }
        }

        void bind(VideoModel video) {
            nameText.setText(video.getVideoTitle());
            // The stored value is multiplied by 1000 before formatting, so it is treated as
            // seconds and formatted as milliseconds; for example, 1,000 becomes 1,000,000. A value
            // of zero skips setting this text.
            if (video.getDateAdded() != 0L) {
                createdTimeText.setText(TimeUtils.formatDateTime(video.getDateAdded() * 1000L));
            }
            durationText.setText(TimeUtils.formatDuration(video.getNumberDuration()));
            // The thumbnail is loaded from the video's file path through ImageLoader.
            ImageLoader.loadImageWithThumbnail(context, video.getPath(), thumbnail);
        }
    }
}
