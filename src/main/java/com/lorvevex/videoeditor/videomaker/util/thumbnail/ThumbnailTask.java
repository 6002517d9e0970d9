/*
 * Generates thumbnails for a set of group indices off the main thread and puts each bitmap into
 * its group as soon as it is ready. The constructor snapshots the target groups and clips on the
 * calling thread; doInBackground streams bitmaps through publishProgress, onProgressUpdate turns
 * each into an item on the UI thread, and onPostExecute removes this task from the map it shares
 * with ThumbnailLoader.
 */
package com.lorvevex.videoeditor.videomaker.util.thumbnail;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.utils.BitmapUtils;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoUtils;
import com.lorvevex.videoeditor.videomaker.ui.view.HorizontalThumbnailListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ThumbnailTask extends AsyncTask<Void, ThumbnailResult, Void> {

    /**
     * Held weakly so a running task does not keep the view alive.
     */
    private final WeakReference<HorizontalThumbnailListView> listViewRef;
    private final WeakHashMap<Integer, HorizontalThumbnailListView.ThumbnailGroup> groupsByIndex;
    private final Map<Integer, AsyncTask> tasks;
    private final List<MediaClip> clips;
    private final List<Integer> indices;
    private final int width;
    private final int height;

    public ThumbnailTask(
            HorizontalThumbnailListView listView,
            List<Integer> indices,
            int width,
            int height,
            Map<Integer, AsyncTask> tasks
    ) {
        this.listViewRef = new WeakReference<>(listView);
        this.groupsByIndex = new WeakHashMap<>();
        this.clips = new ArrayList<>();

        // Chỉ xử lý các index hợp lệ
        for (Integer groupIndex : indices) {
            // An index is kept only if it exists in both the view's group list and the manager's
            // clip list; a rejected index gets no group and no clip.
            if (groupIndex >= 0
                    && groupIndex < listView.getImageGroupList().size()
                    && groupIndex < EditorManager.getInstance().getClips().size()) {

                HorizontalThumbnailListView.ThumbnailGroup group =
                        listView.getImageGroupList().get(groupIndex);
                groupsByIndex.put(groupIndex, group);
                // clips stays compact and in order, and doInBackground pairs it by position with
                // indices.
                clips.add(EditorManager.getInstance().getClip(groupIndex));
            }
        }

        // The full, unfiltered list is kept; onPostExecute uses it for map cleanup.
        this.indices = indices;
        this.width = width;
        this.height = height;
        this.tasks = tasks;
    }

    private void publishThumbnail(Bitmap bitmap, int index, int position) {
        this.publishProgress(new ThumbnailResult(bitmap, index, position));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (int i = 0; i < indices.size(); i++) {
            int groupIndex = indices.get(i);
            if (i < clips.size()) {
                MediaClip clip = clips.get(i);
                // Cancellation is checked before each clip, and isCancelled is also handed to
                // generateThumbnails as its check.
                if (isCancelled())
                    return null;
                BitmapUtils.generateThumbnails(
                        groupIndex,
                        clip,
                        EditorManager.getInstance().getEditorConfig(),
                        this.width,
                        this.height,
                        this::publishThumbnail,
                        this::isCancelled
                );
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs only if the task was not cancelled. The count is compared with the clip count at
        // finish time: equal removes key -1, otherwise each of its indices.
        if (this.indices.size() == EditorManager.getInstance().getClips().size()) {
            this.tasks.remove(-1);
        }
        else {
            for (int groupIndex : this.indices) {
                this.tasks.remove(groupIndex);
            }
        }
    }

    @Override
    protected void onProgressUpdate(ThumbnailResult... values) {
        super.onProgressUpdate(values);
        // publishThumbnail sends exactly one result per call, so only the first element is read.
        ThumbnailResult result = values[0];
        HorizontalThumbnailListView.ThumbnailItem item = VideoUtils.createThumbnailItem(
                result.getBitmap(),
                this.width,
                this.height
        );
        // The group comes from the constructor's snapshot, so results for rejected indices are
        // dropped.
        if (this.groupsByIndex.get(result.getIndex()) != null) {
            HorizontalThumbnailListView.ThumbnailGroup group =
                    this.groupsByIndex.get(result.getIndex());
            HorizontalThumbnailListView listView = this.listViewRef.get();
            if (group != null && listView != null) {
                // The weak reference is cleared once the view is gone, and then the frame is
                // dropped.
                listView.setImage(
                        group,
                        result.getPosition(),
                        item
                );
            }
        }
    }
}
