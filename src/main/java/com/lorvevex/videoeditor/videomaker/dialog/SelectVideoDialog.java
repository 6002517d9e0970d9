/*
 * Shows the device's videos from MediaStore in a three-column grid so the user can pick one.
 * initViews converts each VideoModel into a DataVideoObj, copying path, title, both duration
 * forms, uri and type, then hands the list to VideoSelectedAdapter. Picking a video passes it to
 * the listener and closes the dialog. The extend action opens a VideoPreviewDialog over this one
 * without closing it.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.VideoUtils;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.model.VideoModel;
import com.lorvevex.videoeditor.videomaker.adapter.VideoSelectedAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectVideoDialog extends DialogFragment implements View.OnClickListener {

    private RecyclerView videoRecycler;
    private VideoSelectListener listener;
    /**
     * Appended to in initViews; the adapter receives this same list object.
     */
    private List<DataVideoObj> videos = new ArrayList<>();
    private VideoSelectedAdapter videoAdapter;

    private SelectVideoDialog(VideoSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Used when the framework recreates the dialog; having no listener, it closes itself in onCreate.
     */
    public SelectVideoDialog() {
    }

    private void initViews(View v) {
        videoRecycler = v.findViewById(R.id.rvSelectVideo);

        v.findViewById(R.id.ivCancel).setOnClickListener(v1 -> {
            onCancelClick(v1);
        });

        // A grid of three columns.
        GridLayoutManager llm = new GridLayoutManager(getContext(), 3);
        videoAdapter = new VideoSelectedAdapter(getContext());
        // Of the three adapter actions, select returns a result and closes the dialog, while
        // extend only opens a preview.
        videoAdapter.setListener(new VideoSelectedAdapter.OnVideoActionListener() {
            @Override
            public void onVideoSelected(DataVideoObj videoObj) {
                if (listener != null) {
                    listener.onVideoSelected(videoObj);
                }
                dismiss();
            }

            @Override
            public void onVideoCut(DataVideoObj videoObj) {

            }

            @Override
            public void onVideoExtend(DataVideoObj videoObj) {
                VideoPreviewDialog videoPreviewDialog = VideoPreviewDialog.newInstance(videoObj, null);
                // Shown through the parent fragment manager, the same one that holds this dialog,
                // so both stay open together.
                videoPreviewDialog.show(getParentFragmentManager(), "full");
            }
        });

        videoRecycler.setLayoutManager(llm);
        videoRecycler.setAdapter(videoAdapter);
        // Queried on the calling thread during onCreateView. An empty result leaves the grid
        // empty.
        List<VideoModel> videoList = VideoUtils.getVideosFromMediaStore(requireContext());

        for (VideoModel videoModel : videoList) {
            DataVideoObj dataVideoObj = new DataVideoObj();
            // The video's file path serves as the icon source, the same field FullImageDialog
            // loads an image from.
            dataVideoObj.setIconResource(videoModel.getPath());
            dataVideoObj.setName(videoModel.getVideoTitle());
            dataVideoObj.setDuration(videoModel.getVideoDuration());
            dataVideoObj.setUri(videoModel.getVideoUri());
            dataVideoObj.setType(videoModel.getType());
            // The numeric duration is copied alongside the display duration set above.
            dataVideoObj.setDurationLong(videoModel.getNumberDuration());
            videos.add(dataVideoObj);
        }

        videoAdapter.setItems(videos);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // No case is handled, so any view using this listener only closes the dialog.
        switch (v.getId()) {

        }

        dismiss();
    }

    public static SelectVideoDialog newInstance(VideoSelectListener listener) {
        return new SelectVideoDialog(listener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_music_select_video, container, false);
        initViews(view);
        return view;
    }

    /**
     * Receives the video the user picked from the grid.
     */
    public interface VideoSelectListener {
        void onVideoSelected(DataVideoObj video);
    }
}
