/*
 * Video-only tab of the media picker, drawn as a three-column grid. bindViews creates the grid,
 * the adapter and the action listener. setupListeners takes the activity-scoped MediaViewModel and
 * observes videoItems and then selectedItems. videoItems replaces the shown list, and
 * selectedItems re-flags the shown items by icon resource. A selection tap sends the item's own
 * current isSelected value to the view model. Cut starts the trim screen with request code 123,
 * and expand opens the video preview dialog.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.VideoSelectedAdapter;
import com.lorvevex.videoeditor.videomaker.dialog.VideoPreviewDialog;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.ui.activity.TrimVideoActivity;
import com.lorvevex.videoeditor.videomaker.viewmodel.MediaViewModel;

import java.util.List;

public class SelectVideoFragment extends BaseOptionFragment {
    private RecyclerView recyclerView;
    private VideoSelectedAdapter adapter;
    private MediaViewModel viewModel;
    /**
     * Null until updateVideos first runs, so syncSelection relies on videoItems having delivered
     * before selectedItems.
     */
    private List<DataVideoObj> videoList;
    /**
     * Set to the item most recently sent to trimming.
     */
    private DataVideoObj currentVideo;

    /**
     * Clears then re-sets each shown item's flag whenever the shared selection changes. Index
     * numbers are not copied here.
     */
    private void syncSelection(List<DataVideoObj> selectedList) {
        for (DataVideoObj datum : videoList) {
            datum.setSelected(false);
            for (DataVideoObj selected : selectedList) {
                if (TextUtils.equals(selected.getIconResource(), datum.getIconResource())) {
                    datum.setSelected(true);
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 更新视频列表
     */
    private void updateVideos(List<DataVideoObj> videos) {
        // Keeps the delivered list so syncSelection edits the same objects; this adapter takes it
        // through setItems.
        videoList = videos;
        adapter.setItems(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_select_videos;
    }

    @Override
    protected void setupListeners() {
        viewModel = new ViewModelProvider(requireActivity()).get(MediaViewModel.class);

        // videoItems first, so on start the list is there before the selection is synced over it.
        viewModel.videoItems.observe(this, this::updateVideos);
        viewModel.selectedItems.observe(this, this::syncSelection);
    }

    @Override
    protected void initData(Bundle arguments) {

    }

    @Override
    protected void bindViews(View view) {

        recyclerView = view.findViewById(R.id.recycle_view_videos);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostActivity(), 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new VideoSelectedAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        // The adapter passes the item back on select, cut and expand.
        adapter.setListener(new VideoSelectedAdapter.OnVideoActionListener() {
            @Override
            public void onVideoSelected(DataVideoObj video) {
                // The item's own flag, as the adapter left it, decides whether the view model adds
                // or removes it.
                viewModel.setItemSelected(video.isSelected(), video);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onVideoCut(DataVideoObj data) {
                currentVideo = data;
                TrimVideoActivity.start(requireActivity(), 123, data);
            }

            @Override
            public void onVideoExtend(DataVideoObj data) {
                // Opens the preview in the activity's fragment manager, with null as the second
                // argument.
                VideoPreviewDialog.newInstance(data, null).show(requireActivity().getSupportFragmentManager(), "full_video");
            }
        });

    }


}
