/*
 * Fills a HorizontalThumbnailListView with one thumbnail group per clip of the EditorManager
 * singleton. Each load first builds thumbnails synchronously on the calling thread and inserts or
 * replaces the groups, posts decoration rendering to the view's queue, then starts a ThumbnailTask
 * on the thread pool that publishes bitmaps into the same groups. Running tasks sit in a map keyed
 * by group index, with key -1 for a task spanning as many indices as there are clips. lastVersion
 * mirrors the manager's version, and a mismatch makes a load rebuild the whole strip instead of
 * starting its own task.
 */
package com.lorvevex.videoeditor.videomaker.util.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.utils.BitmapUtils;
import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.DensityUtils;
import com.lorvevex.videoeditor.videomaker.helper.ScreenUtils;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoUtils;
import com.lorvevex.videoeditor.videomaker.ui.view.CustomHorizontal;
import com.lorvevex.videoeditor.videomaker.ui.view.HorizontalThumbnailListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailLoader {
    private EditorManager manager;

    /**
     * Shared with every ThumbnailTask created here, which removes its own entries when it
     * finishes.
     */
    private Map<Integer, AsyncTask> tasks = new HashMap<>();
    private Context context;
    private HorizontalThumbnailListView listView;
    /**
     * Set after each full sync or async load; refreshIfChanged compares it with
     * manager.getVersion().
     */
    private long lastVersion = 0;

    private int imageWidth = 0, imageHeight = 0, startPadding = 0, verticalPadding = 0;

    public ThumbnailLoader(Context context, HorizontalThumbnailListView listView) {
        // Thumbnail cells are 60 by 40 dp in pixels; the same size goes to every extraction and
        // task.
        this.imageWidth = DensityUtils.dpToPx(context, 60);
        this.imageHeight = DensityUtils.dpToPx(context, 40);
        this.startPadding = ScreenUtils.getPaddingWidth(context);
        this.verticalPadding = DensityUtils.dpToPx(context, 2);
        tasks.clear();
        this.manager = EditorManager.getInstance();
        this.listView = listView;
        this.context = context;
    }

    /**
     * Runs BitmapUtils.buildThumbnailList on the calling thread and wraps each bitmap in order, so
     * items match the bitmap list one to one.
     */
    private List<HorizontalThumbnailListView.ThumbnailItem> extractThumbnails(MediaClip mediaClip, int width, int height) {
        List<HorizontalThumbnailListView.ThumbnailItem> result = new ArrayList<>();
        List<Bitmap> bitmapList = BitmapUtils.buildThumbnailList(
                mediaClip,
                EditorManager.getInstance().getEditorConfig(),
                width,
                height
        );

        for (Bitmap bitmap : bitmapList) {
            // Create ThumbnailItem
            HorizontalThumbnailListView.ThumbnailItem thumbnailItem = VideoUtils.createThumbnailItem(
                    bitmap,
                    width,
                    height
            );
            result.add(thumbnailItem);
        }

        return result;
    }

    /**
     * Looks the clip up when the posted runnable runs, so it renders whatever clip then sits at
     * groupIndex, unlike refreshItemFromClip, which uses the clip captured at posting time.
     */
    private void refreshItem(int groupIndex) {
        listView.setGroupDecoration(groupIndex, this.manager.getClip(groupIndex).getDecoration().render(this.context));
    }

    private void refreshItemFromClip(int groupIndex, MediaClip clip) {
        listView.setGroupDecoration(groupIndex, clip.getDecoration().render(this.context));
    }

    private void refreshItemFromManager(int groupIndex, EditorManager manager) {
        listView.setGroupDecoration(groupIndex, manager.getClip(groupIndex).getDecoration().render(this.context));
    }

    private void replaceTasks(List<Integer> indices, ThumbnailTask task) {
        EditorManager manager = EditorManager.getInstance();
        Logger.debug("BitmapUtils", "indexList size = " + indices.size() + " , mIEManager.getClips().size() = " + manager.getClips().size());
        // The count alone decides: any list as long as the clip list, even a single index when
        // there is one clip, goes through slot -1, and per-index tasks are left running.
        if (indices.size() == manager.getClips().size()) {
            if (tasks.get(-1) != null && !tasks.get(-1).isCancelled()) {
                tasks.get(-1).cancel(true);
            }
            tasks.remove(-1);
            if (task != null) {
                tasks.put(-1, task);
            }
        }
        else {
            // A null task only cancels; cancelled entries stay in the map until overwritten, which
            // is why lookups also check isCancelled.
            for (int groupIndex : indices) {
                if (tasks.get(groupIndex) != null && !tasks.get(groupIndex).isCancelled()) {
                    tasks.get(groupIndex).cancel(true);
                }

                if (task != null) {
                    tasks.put(groupIndex, task);
                }
            }

        }
    }

    public boolean refreshIfChanged() {
        long version = this.manager.getVersion();
        if (version != this.lastVersion) {
            // Cancels, clears and rebuilds every group, then posts decorations and starts one
            // async task for all clips; returning true tells callers to skip their own task.
            reloadAll();
            listView.clearGroups(false);
            loadAllSync();
            refreshAllItems();
            loadAllAsync();
            this.lastVersion = version;
            return true;
        }
        return false;
    }

    public void setupView() {
        // HorizontalThumbnailListView config
        this.listView.setAdjustable(true);
        this.listView.setImageHeight(this.imageHeight);
        this.listView.setImageWidth(this.imageWidth);
        // The screen padding width is split evenly between the two ends of the strip.
        this.listView.setStartPaddingWidth(this.startPadding / 2);
        this.listView.setEndPaddingWidth(this.startPadding / 2);
        this.listView.setGroupPaddingWidth(0);
        this.listView.setPaddingVerticalHeight(this.verticalPadding);
        this.listView.setSelectedGroupBg(this.context.getResources().getDrawable(R.drawable.shape_stroke_white_corner_8));
    }

    public void loadThumbnails(List<Integer> indices, Runnable callback) {
        // All thumbnails are extracted before any group is inserted, and allItems.remove(0) pops
        // them in the order of indices, so list i goes to indices.get(i).
        List<List<HorizontalThumbnailListView.ThumbnailItem>> allItems = new ArrayList<>();
        for (int groupIndex : indices) {
            allItems.add(extractThumbnails(manager.getClip(groupIndex), this.imageWidth, this.imageHeight));
        }

        for (int groupIndex : indices) {
            this.listView.insertGroup(groupIndex, allItems.remove(0));
        }
        // Posted after the inserts, so each decoration render runs on the view's thread once its
        // group exists.
        for (int groupIndex : indices) {
            if (manager.getClip(groupIndex).getDecoration() != null) {
                listView.post(
                        () -> refreshItem(groupIndex)
                );
            }
        }

        // Posted after the decoration runnables, so the queue runs it after them.
        if (callback != null) {
            listView.post(callback);
        }

        // If the version moved, the groups just inserted are cleared with the rest and rebuilt,
        // and no per-index task starts.
        if (!refreshIfChanged()) {
            ThumbnailTask task = new ThumbnailTask(this.listView, indices, this.imageWidth, this.imageHeight, tasks);

            // Entries are per index here, even when indices cover every clip; an older task for
            // the same index is cancelled first.
            for (int groupIndex : indices) {
                if (tasks.get(groupIndex) != null && !tasks.get(groupIndex).isCancelled()) {
                    tasks.get(groupIndex).cancel(true);
                }

                tasks.put(groupIndex, task);
            }
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public void loadThumbnail(int groupIndex, Runnable callback) {
        loadThumbnails(Collections.singletonList(groupIndex), callback);
    }

    public void loadAllAsync() {
        // When the range has one entry per clip, replaceTasks files this task under key -1 and
        // cancels the previous whole-list task.
        List<Integer> indices = VideoUtils.rangeList(0, manager.getClips().size());
        ThumbnailTask task = new ThumbnailTask(this.listView, indices, this.imageWidth, this.imageHeight, tasks);
        replaceTasks(indices, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        this.lastVersion = manager.getVersion();
    }

    public void loadAllSync() {
        // Appends one group per clip in clip order and blocks the calling thread for all
        // extraction; refreshIfChanged clears the groups before calling it.
        List<MediaClip> clips = manager.getClips();
        for (MediaClip clip : clips) {
            List<HorizontalThumbnailListView.ThumbnailItem> thumbnails =
                    extractThumbnails(clip, this.imageWidth, this.imageHeight);
            this.listView.appendGroup(thumbnails);
        }

        this.lastVersion = manager.getVersion();
    }

    public void refreshAllItems() {
        List<MediaClip> clips = manager.getClips();
        for (int i = 0; i < clips.size(); i++) {
            MediaClip clip = clips.get(i);
            if (clip.getDecoration() != null) {
                // Copy of i so the lambda captures an effectively final value.
                int groupIndex = i;
                listView.post(
                        () -> refreshItemFromClip(groupIndex, clip)
                );
            }
        }
    }

    public void cancelAll() {
        // Cancels without removing entries, so the map still holds the cancelled tasks afterwards.
        if (this.tasks != null && !this.tasks.keySet().isEmpty()) {
            for (int groupIndex : this.tasks.keySet()) {
                if (this.tasks.get(groupIndex) != null & !this.tasks.get(groupIndex).isCancelled()) {
                    this.tasks.get(groupIndex).cancel(true);
                }
            }
        }
    }

    public void reloadAll() {
        // Cancels the tasks for every clip index without starting new ones.
        List<Integer> indices = VideoUtils.rangeList(0, manager.getClips().size());
        clearTasks(indices);
    }

    public void clearTasks(List<Integer> indices) {
        replaceTasks(indices, null);
    }

    /**
     * Same flow as loadThumbnails, but existing groups are replaced instead of inserted, the
     * callback is posted on recyclerView, and the task is registered through replaceTasks, so a
     * full-length list uses key -1.
     */
    public void loadThumbnailsForView (List<Integer> groupIndexes, CustomHorizontal recyclerView, Runnable callback) {
        EditorManager mgr = EditorManager.getInstance();
        ThumbnailTask task;

        List<List<HorizontalThumbnailListView.ThumbnailItem>> allItems = new ArrayList<>();
        for (int groupIndex : groupIndexes) {
            allItems.add(extractThumbnails(mgr.getClip(groupIndex), this.imageWidth, this.imageHeight));
        }

        for (int groupIndex : groupIndexes) {
            this.listView.replaceGroup(groupIndex, allItems.remove(0));
        }
        for (int groupIndex : groupIndexes) {
            if (mgr.getClip(groupIndex).getDecoration() != null) {
                listView.post(
                        () -> refreshItemFromManager(groupIndex, mgr)
                );
            }
        }

        if (callback != null) {
            recyclerView.post(callback);
        }

        if (!refreshIfChanged()) {
            task = new ThumbnailTask(this.listView, groupIndexes, this.imageWidth, this.imageHeight, this.tasks);
            replaceTasks(groupIndexes, task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void loadThumbnailForView (int groupIndex, CustomHorizontal recyclerView, Runnable callback) {
        loadThumbnailsForView(Collections.singletonList(groupIndex), recyclerView, callback);
    }
}
