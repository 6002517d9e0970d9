/*
 * Lists the videos the app has exported and lets the user preview, rename, delete or share one, or
 * show its path. onResume reads the last exported file's URI from SettingsStore, passes it to
 * VideoUtils and reloads the list through queryVideos, which chooses its source by Android
 * version. Each row's "more" button opens a popup; every action gets the row's VideoModel through
 * its click lambda. Rename and delete change the file on disk, ask VideoUtils to rescan it, then
 * update the model or adapter in place.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.utils.Logger;
import com.google.android.material.snackbar.Snackbar;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.VideoListAdapter2;
import com.lorvevex.videoeditor.videomaker.dialog.ConfirmDialog;
import com.lorvevex.videoeditor.videomaker.dialog.RenameDialog;
import com.lorvevex.videoeditor.videomaker.dialog.VideoPreviewDialog;
import com.lorvevex.videoeditor.videomaker.helper.DensityUtils;
import com.lorvevex.videoeditor.videomaker.helper.ScreenUtils;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.helper.VideoUtils;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.model.VideoModel;

import java.io.File;
import java.util.List;

public class VideoListFragment extends BaseOptionFragment {

    private RecyclerView recyclerView;
    private VideoListAdapter2 adapter;
    private View emptyView;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_list_video;
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty string here means no file has been recorded yet. The list is reloaded on every
        // resume either way.
        String filename = SettingsStore.getInstance(requireContext()).getString("KEY_LAST_FILE", "");
        if (!filename.isEmpty()) {
            VideoUtils.getVideoFromUri(requireContext(), Uri.parse(filename));
        }
        loadVideos(Uri.parse(filename));
    }

    @Override
    protected void initData(Bundle arguments) {
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycle_view_image);
        emptyView = view.findViewById(R.id.ln_no_video_created);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Created once. Later loads only swap its contents through setVideos.
        adapter = new VideoListAdapter2(requireContext(), new VideoListAdapter2.OnVideoActionListener() {

            @Override
            public void onMoreInfoClick(VideoModel video, View view) {
                showVideoMenu(video, view);
            }

            @Override
            public void onVideoClick(VideoModel video) {
                // Builds the preview data from the row: its path, its content URI and its duration
                // as a number. The dialog is shown with the tag "full".
                DataVideoObj obj = new DataVideoObj();
                obj.setIconResource(video.getPath());
                obj.setUri(video.getVideoUri());
                obj.setDurationLong(video.getNumberDuration());
                VideoPreviewDialog.newInstance(obj, null).show(getParentFragmentManager(), "full");
            }

        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Each menu item's lambda captures this video, so the action targets the row whose button was
     * tapped.
     */
    public void showVideoMenu(VideoModel video, View anchorView) {
        PopupWindow popupWindow = new PopupWindow();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_window_action, null);

        popupView.findViewById(R.id.tvRename).setOnClickListener(view -> onRenameClicked(video, popupWindow, view));
        popupView.findViewById(R.id.tvDelete).setOnClickListener(view -> onDeleteClicked(video, popupWindow, view));
        popupView.findViewById(R.id.tvShare).setOnClickListener(view -> onShareClicked(video, popupWindow, view));
        popupView.findViewById(R.id.tvInfo).setOnClickListener(view -> onInfoClicked(video, popupWindow, view));

        popupWindow.setContentView(popupView);
        popupWindow.setWidth(DensityUtils.dpToPx(requireContext(), 210));
        // The height wraps its content, but calculatePopupPosition still lifts the popup by a
        // fixed 192dp.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        int[] position = calculatePopupPosition(anchorView);
        if (position[0] == 0 && position[1] == 0) {
            popupWindow.showAsDropDown(anchorView);
        } else {
            popupWindow.showAtLocation(anchorView, Gravity.TOP, position[0], position[1]);
        }
    }

    private void onRenameClicked(VideoModel video, PopupWindow window, View v) {
        renameVideo(video);
        window.dismiss();
    }

    private void onDeleteClicked(VideoModel video, PopupWindow window, View v) {
        confirmDelete(video);
        window.dismiss();
    }

    private void onShareClicked(VideoModel video, PopupWindow window, View v) {
        shareVideo(video);
        window.dismiss();
    }

    private void onInfoClicked(VideoModel video, PopupWindow window, View v) {
        showPathInfo(video);
        window.dismiss();
    }

    /**
     * Returns (0, 0), meaning drop down, when more than 250dp is free below the anchor's top edge;
     * otherwise it returns the anchor position moved up 192dp. Example at 2 px per dp on a 1600px
     * screen: an anchor at y=1200 fails the test (1200 + 500 is not below 1600) and gets y = 1200
     * − 384 = 816.
     */
    private int[] calculatePopupPosition(View anchorView) {
        int[] position = new int[2];
        anchorView.getLocationOnScreen(position);
        int screenHeight = ScreenUtils.getScreenHeight(requireContext());

        if (screenHeight > position[1] + DensityUtils.dpToPx(requireContext(), 250)) {
            position[0] = 0;
            position[1] = 0;
        } else {
            position[1] = position[1] - DensityUtils.dpToPx(requireContext(), 192);
        }

        return position;
    }

    private void renameVideo(VideoModel video) {
        RenameDialog.show(
                requireContext(),
                video.getVideoTitle(),
                newName -> renameFile(video, newName)
        );
    }

    private void shareVideo(VideoModel video) {
        File file = new File(video.getPath());
        // The authority has to match a FileProvider declared by the app. FileProvider throws
        // IllegalArgumentException for a file outside its configured paths.
        Uri uri = FileProvider.getUriForFile(
                requireContext(),
                "com.lorvevex.videoeditor.videomaker.fileprovider",
                file
        );

        ShareCompat.IntentBuilder shareBuilder = new ShareCompat.IntentBuilder(requireContext());
        shareBuilder.setStream(uri);
        shareBuilder.setType("video/mp4");
        shareBuilder.setChooserTitle("Share video...");
        shareBuilder.startChooser();
    }

    @SuppressLint("StringFormatInvalid")
    private void showPathInfo(VideoModel video) {
        Snackbar snackBar = Snackbar.make(
                requireView(),
                getString(R.string.txt_path_video, video.getPath()),
                Snackbar.LENGTH_LONG
        );

        View snackView = snackBar.getView();
        // snackbar_text is the Material Snackbar's message view. Raising its line limit lets a
        // long path show in full.
        TextView tv = snackView.findViewById(R.id.snackbar_text);
        tv.setMaxLines(4);
        snackBar.show();
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
    private void confirmDelete(VideoModel video) {
        ConfirmDialog.show(
                requireContext(),
                getString(R.string.dialog_delete_confirm_video),
                () -> deleteVideo(video)
        );
    }

    private void renameFile(VideoModel video, String newFileName) {
        String currentPath = video.getPath();
        File from = new File(currentPath);

        // Example: "/sdcard/Movies/a.mp4" renamed to "b" becomes "/sdcard/Movies/b.mp4", and
        // ".mp4" is always appended. A path with no "/" makes substring(0, -1) throw.
        int separatorIndex = currentPath.lastIndexOf("/");
        // Only the last path segment is swapped, so a parent folder with the same name stays.
        String toPath = currentPath.substring(0, separatorIndex) + "/" + newFileName + ".mp4";

        File to = new File(toPath);

        Logger.debug(this.logTag, "rename: OK" + currentPath+":::"+toPath);

        // Refuses to overwrite an existing file and tells the user instead.
        if (to.exists()) {
            Snackbar.make(
                    requireView(),
                    getString(R.string.txt_error_video_exist),
                    Snackbar.LENGTH_SHORT
            ).show();

            return;
        }

        // If the source file is already gone, nothing happens and no message is shown.
        if (from.exists()) {
            if (from.renameTo(to)) {
                // The media store is asked to scan the new path, and the model is updated in place
                // so the row shows the new title and path without a reload.
                VideoUtils.scanVideoFile(requireContext(), to);
                video.setVideoTitle(newFileName);
                video.setPath(toPath);
                video.setVideoUri(Uri.parse(toPath));
                adapter.notifyDataSetChanged();
                Logger.debug(this.logTag, "renameFile: OK");
            } else {
                Logger.debug(this.logTag, "renameFile: Fail");
            }
        }
    }

    private void deleteVideo(VideoModel video) {
        File file = new File(video.getPath());

        if (file.exists()) {
            if (file.delete()) {
                // Scanning the deleted path lets the media store drop its entry. The row is
                // removed only when the delete succeeds.
                VideoUtils.scanVideoFile(requireContext(), file);
                adapter.removeVideo(video);

                if (adapter.isVideoListEmpty()) {
                    showEmptyState();
                }

                Logger.debug(this.logTag, "deleteVideo: OK");
            } else {
                Logger.debug(this.logTag, "deleteVideo: Fail");
            }
        }
    }

    private void loadVideos(Uri lastFileUri) {
        List<VideoModel> videos = queryVideos(
                requireContext(),
                lastFileUri
        );

        // Both views are always set, because showEmptyState hides the list; without this a later
        // non-empty load would stay invisible.
        if (videos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setVideos(videos);
        }
    }

    private List<VideoModel> queryVideos(Context context, Uri lastFileUri) {
        // Android 10 and up list the app's own export folder; older versions query the media store,
        // given the last file's URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return VideoUtils.getCreatedVideosExternal(context);
        } else {
            return VideoUtils.getCreatedVideos(
                    context,
                    true,
                    lastFileUri
            );
        }
    }
}
