/*
 * Lists saved projects with name, creation time, duration and a thumbnail taken from the first
 * clip whose file still exists on disk. The list is changed through setVideos, addVideoFirst,
 * removeVideo and refreshVideo. A row tap reports the project id, and the more button reports the
 * project together with the button view, both through OnVideoActionListener.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brirolio.imageeditor.ImageClip;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.VideoClip;
import com.brirolio.imageeditor.save.ProjectData;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * an adapter to display the videos created.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    private final Context context;

    private List<ProjectData> videos;

    private OnVideoActionListener listener;

    public VideoListAdapter(Context context) {
        this.context = context;
        videos = new ArrayList<>();
    }

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list
     * show only after setVideos runs again.
     */
    public void setVideos(List<ProjectData> videos) {
        if (this.videos == null) {
            this.videos = new ArrayList<>();
        } else {
            this.videos.clear();
        }

        this.videos.addAll(videos);

        notifyDataSetChanged();
    }

    /**
     * The new project goes to the top, and the whole list is redrawn.
     */
    public void addVideoFirst(ProjectData project) {
        videos.add(0, project);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        holder.bind(videos.get(position));
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_videos_created, parent, false);
        return new VideoViewHolder(itemView);
    }

    /**
     * The project is found by equals, removed, and the whole list is redrawn.
     */
    public void removeVideo(ProjectData project) {
        videos.remove(project);
        notifyDataSetChanged();
    }

    public void setOnVideoActionListener(OnVideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * The project is found by equals and only its row is redrawn; it must already be in the list
     * for any row to update.
     */
    public void refreshVideo(ProjectData project) {
        int index = videos.indexOf(project);
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameView;
        public TextView timeView;
        public TextView durationView;
        public ImageView moreButton;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            nameView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time_created);
            durationView = itemView.findViewById(R.id.tv_duration);
            moreButton = itemView.findViewById(R.id.img_more_info);

            itemView.setOnClickListener(this::onItemClick);
            moreButton.setOnClickListener(this::onMoreClick);
        }

        /**
         * Only the project id is passed, not the ProjectData object.
         */
        private void onItemClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onVideoClick(videos.get(position).getId());
            }
        }

        private void onMoreClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            ProjectData video = videos.get(position);

            if (listener != null) {
                // The button view is passed along with the project.
                listener.onMoreClick(video, moreButton);
            }
        }

        void bind(ProjectData video) {
            nameView.setText(video.getName());
            // The time text is set only for a non-zero timestamp. The pattern yyyy-MM-dd hh:mm
            // uses the 12-hour hour field and the device locale.
            if (video.getTimestamp() != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(video.getTimestamp());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault());
                timeView.setText(simpleDateFormat.format(calendar.getTime()));
            }
            durationView.setText(TimeUtils.formatDuration(video.getDuration()));

            String previewPath = findPreviewPath(video);
            // When no clip file exists, Glide is not called and the thumbnail keeps whatever it
            // last showed.
            if (previewPath != null) {
                Glide.with(context)
                        .load(previewPath)
                        .into(thumbnail);
            }
        }

        @Nullable
        String findPreviewPath(ProjectData video) {
            String previewUrl = "";
            for (MediaClip mediaClip : video.getClips()) {
                if (mediaClip instanceof ImageClip) {
                    previewUrl = ((ImageClip) mediaClip).getSourcePath();
                } else if (mediaClip instanceof VideoClip) {
                    previewUrl = ((VideoClip) mediaClip).getPath();
                }

                // A clip of any other type is checked against the path left from the clip before
                // it.
                File file = new File(previewUrl);
                if (file.exists()) {
                    return previewUrl;
                }
            }

            return null;
        }
    }

    public interface OnVideoActionListener {
        void onVideoClick(String projectId);

        void onMoreClick(ProjectData video, View view);
    }
}
