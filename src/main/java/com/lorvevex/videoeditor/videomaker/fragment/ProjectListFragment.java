/*
 * Shows the user's saved editing projects, newest first, and lets the user open, rename, duplicate
 * or delete one. Each project is a JSON string in SettingsStore, stored under a key that starts
 * with "PROJECT_". onResume rebuilds the list from those entries. The adapter calls back into
 * onVideoClick and onMoreClick. onMoreClick opens a popup menu and records selectedProject, which
 * the rename, copy and delete handlers later act on. Each change writes the JSON back under the
 * project id and updates the adapter in place instead of reloading everything.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.ImageClip;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.VideoClip;
import com.brirolio.imageeditor.save.ProjectData;
import com.brirolio.imageeditor.utils.GsonUtils;
import com.google.android.material.snackbar.Snackbar;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.VideoListAdapter;
import com.lorvevex.videoeditor.videomaker.dialog.ConfirmDialog;
import com.lorvevex.videoeditor.videomaker.dialog.RenameDialog;
import com.lorvevex.videoeditor.videomaker.helper.DensityUtils;
import com.lorvevex.videoeditor.videomaker.helper.ScreenUtils;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoGenerateNewActivity;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectListFragment extends BaseOptionFragment implements VideoListAdapter.OnVideoActionListener {

    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * The same list is reused on every load: loadProjects clears it, refills it and hands this
     * list object to the adapter.
     */
    private List<ProjectData> projects = new ArrayList<>();
    private View emptyView;
    private View rootView;
    /**
     * Holds the project whose menu was opened last. The rename, copy and delete paths read it when
     * they run, not when the menu opened.
     */
    private ProjectData selectedProject;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_list_project;
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment becomes visible, so projects saved or changed elsewhere
        // show up when the user returns.
        loadProjects();
    }

    public void loadProjects() {

        // When storage permission is still needed, nothing is rebuilt. The checks below then work
        // on whatever the list already holds, which is empty on a first load, so the empty view
        // shows.
        if (!(VideoUtils.needsStoragePermission(requireContext()))) {
            // Each load replaces the adapter created in bindViews, so the listener has to be
            // attached again here.
            adapter = new VideoListAdapter(requireContext());
            adapter.setOnVideoActionListener(this);
            recyclerView.setAdapter(adapter);
            // Reads every stored setting. Only keys with the project prefix and a String value are
            // treated as projects; other settings such as MAX_ID are skipped.
            Map<String, ?> map = SettingsStore.getInstance(requireContext()).getAll();
            projects.clear();

            Set<String> set = map.keySet();

            for (String key : set) {
                if (key.startsWith("PROJECT_")) {
                    Object project = map.get(key);
                    if (project instanceof String) {
                        String projectString = String.valueOf(project);
                        try {
                            // A malformed entry throws and is only logged, so one bad project does
                            // not stop the rest from loading.
                            ProjectData projectData = GsonUtils.getGson().fromJson(projectString, ProjectData.class);
                            projects.add(projectData);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    }

                }

            }

        }
        if (projects.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            // Sorts newest first by comparing second to first: timestamps 100 and 200 sort as 200,
            // 100. Long.compare avoids the overflow that subtracting two longs could cause.
            Collections.sort(projects, (first, second) -> Long.compare(second.getTimestamp(), first.getTimestamp()));
            adapter.setVideos(projects);
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    protected void initData(Bundle arguments) {

    }

    public void showProjectMenu(View anchorView) {

        PopupWindow popupWindow = new PopupWindow();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.popup_window_project, null);

        popupView.findViewById(R.id.tvRename).setOnClickListener(view -> onRenameClicked(popupWindow, view));
        popupView.findViewById(R.id.tvDelete).setOnClickListener(view -> onDeleteClicked(popupWindow, view));
        popupView.findViewById(R.id.tvCopy).setOnClickListener(view -> onCopyClicked(popupWindow, view));

        popupWindow.setContentView(popupView);
        // The popup is 210dp by 144dp. The 144dp height is the same distance
        // calculatePopupPosition uses to lift the popup above the anchor.
        popupWindow.setWidth(DensityUtils.dpToPx(requireContext(), 210));
        popupWindow.setHeight(DensityUtils.dpToPx(requireContext(), 144));
        popupWindow.setFocusable(true);

        popupWindow.setOnDismissListener(() -> {
        });

        int[] position = calculatePopupPosition(anchorView);
        // (0, 0) is the marker calculatePopupPosition returns when there is room below, so the
        // popup drops down under the anchor.
        if (position[0] == 0 && position[1] == 0) {
            popupWindow.showAsDropDown(anchorView);
        } else {
            popupWindow.showAtLocation(anchorView, Gravity.TOP, position[0], position[1]);
        }
    }

    private void onRenameClicked(PopupWindow window, View view) {
        renameProject(selectedProject);
        window.dismiss();
    }

    private void onDeleteClicked(PopupWindow window, View view) {
        confirmDelete();
        window.dismiss();
    }

    private void onCopyClicked(PopupWindow window, View view) {
        duplicateProject(selectedProject);
        window.dismiss();
    }

    private void renameProject(ProjectData project) {
        RenameDialog.show(
                requireContext(),
                project.getName(),
                newName -> saveRename(project, newName)
        );
    }

    private void confirmDelete() {
        ConfirmDialog.show(
                requireContext(),
                null,
                () -> deleteAfterConfirm()
        );
    }

    /**
     * Returns the anchor's screen location, moved up by the popup height, when 200dp or less
     * remains below the anchor's top edge; otherwise it returns (0, 0). Example at 3 px per dp on
     * a 2000px screen: an anchor at y=1500 fails the test (1500 + 600 is not below 2000) and gets
     * y = 1500 − 432 = 1068, while an anchor at y=1000 gets (0, 0).
     */
    private int[] calculatePopupPosition(View anchorView) {
        int[] position = new int[2];
        anchorView.getLocationOnScreen(position);
        int screenHeight = ScreenUtils.getScreenHeight(requireContext());

        if (screenHeight > position[1] + DensityUtils.dpToPx(requireContext(), 200)) {
            position[0] = 0;
            position[1] = 0;
        } else {
            position[1] = position[1] - DensityUtils.dpToPx(requireContext(), 144);
        }

        return position;
    }

    private void duplicateProject(ProjectData project) {
        // MAX_ID is incremented and saved before the copy is stored. With MAX_ID at 4, the copy
        // gets id and name "PROJECT_5", and the prefix lets loadProjects find it later.
        int maxId = SettingsStore.getInstance(requireContext())
                .getInt("MAX_ID", 0) + 1;

        String newProjectId = "PROJECT_" + maxId;

        SettingsStore.getInstance(requireContext()).putInt(
                "MAX_ID",
                maxId
        );

        ProjectData copy = project.copy();
        copy.setName(newProjectId);
        copy.setId(newProjectId);
        // A fresh timestamp makes the copy the newest project, matching its insertion at the top
        // of the adapter.
        copy.setTimestamp(System.currentTimeMillis());

        String json = GsonUtils.getGson().toJson(copy);

        SettingsStore.getInstance(requireContext()).putString(
                copy.getId(),
                json
        );

        adapter.addVideoFirst(copy);
    }
    /**
     * The settings key is the project id, the same key its JSON was saved under, so removing it
     * stops loadProjects from returning it.
     */
    private void deleteProject(ProjectData project) {
        // Xoá khỏi settings
        SettingsStore.getInstance(requireContext()).remove(project.getId());
        // Xoá khỏi adapter
        adapter.removeVideo(project);

        // Cập nhật emptyView
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Mutates the same object the adapter shows, redraws its row, then rewrites the whole JSON
     * under the unchanged id. The timestamp is left as is, so the sort order does not change.
     */
    private void saveRename(ProjectData project, String newName) {
        project.setName(newName);
        adapter.refreshVideo(project);

        String json = GsonUtils.getGson().toJson(project);
        SettingsStore.getInstance(requireContext()).putString(
                project.getId(),
                json
        );
    }

    /**
     * Runs from the confirm dialog and deletes whatever selectedProject holds when the user
     * confirms.
     */
    private void deleteAfterConfirm() {
        deleteProject(selectedProject);
    }

    @Override
    protected void bindViews(View view) {
        // Kept as the anchor view for the Snackbar in onVideoClick.
        rootView=view;
        recyclerView = view.findViewById(R.id.recycle_view_image);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // Gives the list an empty adapter until loadProjects replaces it on resume.
        adapter = new VideoListAdapter(requireContext());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnVideoActionListener(this);
        emptyView = view.findViewById(R.id.ln_no_video_created);
    }

    @Override
    public void onVideoClick(String projectId) {
        // Re-reads the stored JSON by id instead of using the adapter's object; a missing key
        // falls back to the empty default.
        String json = SettingsStore.getInstance(getHostActivity()).getString(projectId, "");
        ProjectData projectData = GsonUtils.getGson().fromJson(json, ProjectData.class);
        List<MediaClip> clips = projectData.getClips();
        // Checks each image and video clip's source file, stopping at the first missing one with a
        // "damaged" message so the editor never opens with a missing file. Clips of other types
        // are not checked.
        for (int i = 0; i < clips.size(); i++) {
            MediaClip clip = clips.get(i);
            if (clip instanceof ImageClip) {
                ImageClip imageClip = (ImageClip) clip;
                String path = imageClip.getSourcePath();
                File file = new File(path);
                if (!file.exists()) {
                    Snackbar.make(rootView, R.string.text_project_damaged, Snackbar.LENGTH_SHORT).show();
                    return;
                }
            } else if (clip instanceof VideoClip) {
                VideoClip videoClip = (VideoClip) clip;
                String path = videoClip.getPath();
                File file = new File(path);
                if (!file.exists()) {
                    Snackbar.make(rootView, R.string.text_project_damaged, Snackbar.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        VideoGenerateNewActivity.startWithProjectId(requireActivity(), 6, projectId);
    }

    @Override
    public void onMoreClick(ProjectData video, View view) {
        showProjectMenu(view);
        // Assigned after the popup is shown but before any menu item can be tapped, so the
        // handlers see this project.
        selectedProject = video;
    }
}
