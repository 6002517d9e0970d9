/*
 * Same flow as the all-media tab, but for images only. The grid follows the view model's
 * imageItems, and the shared selectedItems marks the matching entries. Matching uses
 * TextUtils.equals, and no index number is copied. Select and unselect both report to the view
 * model and redraw, and a preview tap opens a full-image dialog. bindViews gives the adapter an
 * empty list, attaches the listener and calls setupViewModel at the end, so observers always find
 * a ready adapter.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.ImageSelectedAdapter;
import com.lorvevex.videoeditor.videomaker.dialog.FullImageDialog;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.viewmodel.MediaViewModel;

import java.util.ArrayList;
import java.util.List;

public class SelectImageFragment extends BaseOptionFragment {
    private RecyclerView recyclerView;
    private ImageSelectedAdapter adapter;
    private MediaViewModel viewModel;
    private List<DataVideoObj> videoList = new ArrayList<>();

    public static SelectImageFragment newInstance(String param1, String param2) {
        SelectImageFragment fragment = new SelectImageFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViewModel() {
        this.viewModel = new ViewModelProvider(requireActivity()).get(MediaViewModel.class);
        // imageItems first, so on start the list is there before the selection is synced over it.
        this.viewModel.imageItems.observe(this, this::updateVideos);
        this.viewModel.selectedItems.observe(this, this::syncSelection);
    }

    /**
     * TextUtils.equals compares without throwing on null, and two null icon resources count as a
     * match. Example: with selection [X], only the shown item whose icon resource equals X's stays
     * selected. Every other item is cleared.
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
        // Replaces the empty starting list with the view model's list, so later syncSelection
        // calls flag the objects that are on screen.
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
        return R.layout.fragment_select_image;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initData(Bundle arguments) {

    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycle_view_image);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostActivity(), 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ImageSelectedAdapter(getHostActivity());
        // Hands the adapter the empty starting list, so it has something to draw before imageItems
        // first delivers.
        adapter.setVideos(videoList);
        recyclerView.setAdapter(adapter);

        // Both selection paths send the new state to the shared view model and redraw the grid
        // right away.
        adapter.setListener(new ImageSelectedAdapter.OnImageSelectListener() {
            @Override
            public void onVideoUnselected(DataVideoObj data) {
                viewModel.setItemSelected(false, data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onVideoSelected(DataVideoObj data) {
                viewModel.setItemSelected(true, data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onVideoPreview(DataVideoObj data) {
                FullImageDialog full = new FullImageDialog(data);
                // Shown through the parent fragment manager rather than the activity's one used in the other tabs.
                full.show(getParentFragmentManager(), "full");
            }
        });

        adapter.notifyDataSetChanged();

        // Comes after the adapter is built and bound, because the observers call into it on their
        // first delivery.
        setupViewModel();
    }
}
