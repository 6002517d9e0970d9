/*
 * Shows every media item from the shared MediaViewModel in a three-column grid and mirrors the
 * shared selection onto it. bindViews builds the grid and adapter and attaches the action and
 * selection listeners, then calls setupViewModel last. From then on, sortedItems replaces the
 * shown list, and selectedItems marks each shown item selected and copies its index number. Taps
 * on items go back to the view model through setItemSelected. The cut action opens the trim
 * screen, and the expand action opens an image or a video dialog depending on the item's type
 * string.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.SelectedVideoAdapter;
import com.lorvevex.videoeditor.videomaker.dialog.FullImageDialog;
import com.lorvevex.videoeditor.videomaker.dialog.VideoPreviewDialog;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.ui.activity.TrimVideoActivity;
import com.lorvevex.videoeditor.videomaker.viewmodel.MediaViewModel;

import java.util.ArrayList;
import java.util.List;

public class SelectAllFragment extends BaseOptionFragment {
    private RecyclerView recyclerView;
    private SelectedVideoAdapter adapter;
    private List<DataVideoObj> videoList = new ArrayList<>();
    private MediaViewModel viewModel;

    /**
     * Stores the two strings under the "param1" and "param2" keys; onCreate reads them back from
     * the same keys.
     */
    public static SelectAllFragment newInstance(String param1, String param2) {
        SelectAllFragment fragment = new SelectAllFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViewModel() {
        // Scoped to the host activity (requireActivity()), so the image and video tabs see the same
        // selection and media lists.
        this.viewModel = new ViewModelProvider(requireActivity()).get(MediaViewModel.class);
        // The data observer is registered before the selection observer, so on start syncSelection
        // runs over the delivered list and not over the empty one.
        this.viewModel.sortedItems.observe(this, this::updateVideos);
        this.viewModel.selectedItems.observe(this, this::syncSelection);
        // Asks the view model to publish the sorted list. Only this tab makes the call; the image
        // and video tabs only observe.
        this.viewModel.sortAndPublishAll();
    }

    /**
     * Rebuilds every flag on each call by clearing an item and then setting it again if its icon
     * resource matches a selected entry. Example: shown A, B, C and selected [B with index 2]
     * gives B selected with number 2, and A and C cleared.
     */
    private void syncSelection(List<DataVideoObj> selectedList) {
        for (DataVideoObj datum : videoList) {
            datum.setSelected(false);
            for (DataVideoObj selected : selectedList) {
                if (datum.getIconResource().equals(selected.getIconResource())) {
                    datum.setSelected(true);
                    datum.setIndexNumber(selected.getIndexNumber());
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
        // Keeps the published list itself, so syncSelection changes the same objects the adapter
        // draws.
        videoList = videos;
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_select_all;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initData(Bundle arguments) {

    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycle_view_all);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostActivity(), 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new SelectedVideoAdapter(getHostActivity(), new SelectedVideoAdapter.OnVideoActionListener() {
            @Override
            public void onCutClick(DataVideoObj video) {
                // Passes the host activity and request code 123 with the chosen item.
                TrimVideoActivity.start(requireActivity(), 123, video);
            }

            @Override
            public void onExtendClick(DataVideoObj video) {
                // Only the exact type string "TYPE_IMAGE" opens the full-image dialog; every other
                // type goes to the video preview with a null second argument.
                if (video.getType().equals("TYPE_IMAGE")) {
                    FullImageDialog full = new FullImageDialog(video);
                    full.show(requireActivity().getSupportFragmentManager(), "full");
                } else {
                    VideoPreviewDialog.newInstance(video, null).show(requireActivity().getSupportFragmentManager(), "full_video");
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // This listener is set apart from the action listener given to the constructor. Selecting
        // also redraws the grid at once, while unselecting only informs the view model.
        adapter.setListener(new SelectedVideoAdapter.OnVideoSelectListener() {
            @Override
            public void onVideoUnselected(DataVideoObj data) {
                viewModel.setItemSelected(false, data);
            }

            @Override
            public void onVideoSelected(DataVideoObj data) {
                viewModel.setItemSelected(true, data);
                adapter.notifyDataSetChanged();
            }
        });

        // Called last because both observers call into adapter, which must already exist when
        // LiveData delivers its current value.
        setupViewModel();
    }
}
