/*
 * Holds one editing session in a process-wide singleton: a timeline of clips laid end to end,
 * layers shared by every clip, music tracks, a playhead and preview playback. Editing methods
 * change these lists directly and then queue a redraw. Drawing runs in tasks on the render thread
 * that init starts, and frames go to whatever target editRoom holds; with none, nothing is drawn.
 * Playback is a tick on that thread that reposts itself, moves currentTime by elapsed wall-clock
 * time, draws the clip under it and starts or pauses music, while listeners get progress through
 * posts to the main thread. Export opens and later finishes an encoder surface through
 * setExportConfig and collects its audio from getAudioInputs.
 */
package com.brirolio.imageeditor;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.TextureView;

import com.brirolio.imageeditor.effect.timed.TimedEffect;
import com.brirolio.imageeditor.operation.EffectItem;
import com.brirolio.imageeditor.operation.TransitionOperation;
import com.brirolio.imageeditor.ops.EditItem;
import com.brirolio.imageeditor.ops.EditLayer;
import com.brirolio.imageeditor.render.RenderCallback;
import com.brirolio.imageeditor.save.ProjectData;
import com.brirolio.imageeditor.tasks.BlockingRunnable;
import com.brirolio.imageeditor.tasks.ExportVideoThread;
import com.brirolio.imageeditor.transitions.TransitionEffect;
import com.brirolio.imageeditor.utils.GsonUtils;
import com.brirolio.imageeditor.utils.Logger;
import com.brirolio.imageeditor.utils.TaskRunner;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The editor ("IEManager"): one project's clips on a timeline, the layers and music over it, the
 * preview playback and the export. Clip i starts where clip i-1 ends. All GL work runs on the
 * render thread; progress listeners are told on the main thread.
 */
public class EditorManager {
    /**
     * Tag for the encoder and music errors logged below.
     */
    private static final String TAG = "IEManager";
    /**
     * Playback draws a frame every 40 ms, 25 fps like the export.
     */
    private static final long FRAME_INTERVAL = 40L;
    /**
     * Length offered to callers for a new image clip; addImageClip itself uses whatever duration
     * it is given.
     */
    private static final long IMAGE_CLIP_DURATION = 3000L;
    /**
     * Limits that callers read through the getters; setClipDuration does not clamp to them.
     */
    private static final long MAX_CLIP_DURATION = 10000L;
    private static final long MIN_CLIP_DURATION = 1000L;
    /**
     * Length of a new sticker or text layer.
     */
    private static final long DEFAULT_LAYER_DURATION = 3000L;

    /**
     * Created lazily; getInstance is synchronized so two threads cannot each build a manager.
     */
    private static EditorManager instance;

    /**
     * The application context, so the singleton keeps no activity alive.
     */
    private Context context;
    /**
     * List order is timeline order, and a position here is the clipIndex most methods take.
     */
    private final List<MediaClip> clips = new ArrayList<>();
    /**
     * Each layer here is also in every clip's operation list, which is how saveProject can strip
     * layers from the clip copies.
     */
    private final List<EditLayer> layers = new ArrayList<>();
    /**
     * Copy-on-write lets syncMusic iterate on the render thread while tracks are added or removed
     * elsewhere without a ConcurrentModificationException.
     */
    private final List<IEMusic> musicTracks = new CopyOnWriteArrayList<>();
    /**
     * Iterated inside main-thread posts while listeners may be added or removed.
     */
    private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private UndoRedoListener undoRedoListener;
    /**
     * Only stored, saved and restored here; no drawing code in this class reads it.
     */
    private String ratio = "1:1";
    /**
     * Volume given to the audio of every video clip in the export.
     */
    private float videoVolume = 1f;
    /**
     * Only ever increases, so a reader can tell a change happened by comparing it with a value it
     * kept.
     */
    private long version;

    /**
     * Volatile because the tick writes it on the render thread while main-thread code reads and
     * seeks it.
     */
    private volatile long currentTime;
    private volatile boolean playing;
    /**
     * Timeline time where the current playback stops, fixed by play and raised by seekTo.
     */
    private long playEnd;
    /**
     * Uptime of the previous tick; playback advances by real elapsed time, so a late frame does
     * not slow the timeline.
     */
    private long lastTick;
    /**
     * Clip drawn last, -1 when none; drawFrame uses it to pause a video clip the playhead has
     * left.
     */
    private int renderedIndex = -1;
    /**
     * Preview window set by a panel: playback runs previewDuration ms from where it starts, then
     * rests at previewStart. -1 means none.
     */
    private long previewStart = -1;
    private long previewDuration = -1;
    private EditLayer activeLayer;
    /**
     * Set by previewOperator and cleared with the preview window.
     */
    private Object activeLayerKey;

    /**
     * Created once by init; until then runOnRenderThread drops every task.
     */
    private RenderThread renderThread;
    private IEPreviewView previewView;
    /**
     * In this class its surface is read and set only inside render-thread tasks.
     */
    private final EditRoom editRoom = new EditRoom();
    /**
     * Non-null together with exportSurface from a successful setExportConfig(config) until
     * setExportConfig(null).
     */
    private ExportConfig exportConfig;
    private ExportSurface exportSurface;

    /**
     * One shared Runnable, so pause can cancel the pending post with removeCallbacks(tick); a new
     * lambda per post would not match.
     */
    private final Runnable tick = this::onTick;

    public static synchronized EditorManager getInstance() {
        if (instance == null) {
            instance = new EditorManager();
        }
        return instance;
    }

    // ---- lifecycle and project ----

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // A second init reuses the running thread instead of starting another.
        if (renderThread == null) {
            renderThread = new RenderThread();
            renderThread.start();
        }
    }

    public Context getContext() {
        return context;
    }

    public void newProject() {
        // Stops the tick before the lists it reads are cleared.
        pause();
        for (MediaClip clip : clips) {
            // Each queued task holds its clip object, so clearing the list afterwards does not
            // stop the texture deletes.
            runOnRenderThread(clip::deleteTexture);
        }
        // Must run before musicTracks.clear(), since it walks that list to release the players.
        releaseMusic(musicTracks);
        clips.clear();
        layers.clear();
        musicTracks.clear();
        ratio = "1:1";
        videoVolume = 1f;
        currentTime = 0;
        renderedIndex = -1;
        resetPreview();
        // Tells readers the timeline changed.
        version++;
    }

    /**
     * Frees textures and players but keeps the clips, layers and render thread.
     */
    public void release() {
        pause();
        // Copied because the task runs later, after the list may have changed.
        List<MediaClip> released = new ArrayList<>(clips);
        runOnRenderThread(() -> {
            for (MediaClip clip : released) {
                clip.deleteTexture();
            }
        });
        releaseMusic(musicTracks);
    }

    /**
     * The project as it stands now; the caller names it and gives it its id.
     */
    public ProjectData saveProject() {
        Gson gson = GsonUtils.getGson();
        List<MediaClip> saved = new ArrayList<>();
        for (MediaClip clip : clips) {
            // Round-trips through JSON to get a separate copy, so removing layers from the copy
            // leaves the live clip's operations alone.
            MediaClip copy = gson.fromJson(gson.toJson(clip, MediaClip.class), MediaClip.class);
            // Layers are saved once, with the project, not with every clip that draws them.
            List<EditItem> shared = new ArrayList<>();
            // Walks the live list and the copy by the same index: the copy holds new objects that
            // layers.contains would not match, but its operations keep the live order.
            for (int i = 0; i < clip.getOperations().size(); i++) {
                if (layers.contains(clip.getOperations().get(i))) {
                    shared.add(copy.getOperations().get(i));
                }
            }
            copy.removeOperations(shared);
            saved.add(copy);
        }
        ProjectData data = new ProjectData();
        data.setClips(saved);
        // A new list, but the layer objects in it are the live ones.
        data.setLayers(new ArrayList<>(layers));
        data.setMusicTracks(new ArrayList<>(musicTracks));
        data.setRatio(ratio);
        data.setVideoVolume(videoVolume);
        // Computed from the live durations at save time.
        data.setDuration(getTotalDuration());
        data.setTimestamp(System.currentTimeMillis());
        return data;
    }

    public void loadProject(ProjectData data) {
        // Empties the session first, including the render thread's textures and the music players.
        newProject();
        for (MediaClip clip : data.getClips()) {
            clip.setContext(context);
            for (EditItem op : clip.getOperations()) {
                // Each loaded operation is linked back to its clip and given the context before it
                // draws.
                op.setClip(clip);
                op.setContext(context);
                if (op instanceof EffectItem) {
                    ((EffectItem) op).prepare();
                }
            }
            if (clip.getTransition() != null) {
                clip.getTransition().setClip(clip);
            }
            clips.add(clip);
            // Binds the clip only if a surface exists; otherwise startPreview binds every clip
            // when a view appears.
            prepareClip(clip);
        }
        // Added after all clips so each layer reaches every clip, the reverse of what saveProject
        // strips out.
        for (EditLayer layer : data.getLayers()) {
            layer.setContext(context);
            layers.add(layer);
            for (MediaClip clip : clips) {
                clip.addOperation(layer);
            }
        }
        musicTracks.addAll(data.getMusicTracks());
        // A missing ratio keeps the "1:1" newProject set.
        if (data.getRatio() != null) {
            ratio = data.getRatio();
        }
        videoVolume = data.getVideoVolume();
        // Computes each clip's start and end from its duration and bumps the version.
        updateTimeline();
    }

    /**
     * Bumped on every change of the clip list or the timeline.
     */
    public long getVersion() {
        return version;
    }

    /**
     * What the thumbnail builders read the timeline from.
     */
    public EditorManager getEditorConfig() {
        return this;
    }

    public void executeCommand(Context context, String command, EditListener listener) {
        // Hands the command and listener straight to FFmpegUtils.
        FFmpegUtils.executeCommand(context, command, listener);
    }

    // ---- clips and timeline ----

    public List<MediaClip> getClips() {
        // The live list; changes made through it skip updateTimeline and the version count.
        return clips;
    }

    public MediaClip getClip(int index) {
        return clips.get(index);
    }

    public MediaClip getCurrentClip() {
        int index = getCurrentClipIndex();
        // Null only when there are no clips, since getClipIndexAt otherwise falls back to the last
        // clip.
        return index < 0 ? null : clips.get(index);
    }

    /**
     * Index of the clip under the playhead, -1 without clips.
     */
    public int getCurrentClipIndex() {
        return getClipIndexAt(currentTime);
    }

    public void addImageClip(int index, String path, long duration) {
        // The start passed here is overwritten by updateTimeline inside insertClip.
        ImageClip clip = new ImageClip(path, 0, duration);
        clip.setContext(context);
        insertClip(index, clip);
    }

    public void addVideoClip(int index, String path, int width, int height, long trimStart, long trimEnd,
                             long videoDuration) {
        // The timeline length is the trimmed span: trimStart 2000 and trimEnd 7000 give a 5000 ms
        // clip.
        VideoClip clip = new VideoClip(path, 0, trimEnd - trimStart, width, height, trimStart, trimEnd, videoDuration);
        clip.setContext(context);
        insertClip(index, clip);
    }

    public void insertImageClip(int index, ImageClip clip) {
        insertClip(index, clip);
    }

    public void insertVideoClip(int index, VideoClip clip) {
        insertClip(index, clip);
    }

    public void removeClip(int index) {
        MediaClip clip = clips.remove(index);
        // Queued so the GL delete runs on the render thread that owns the texture.
        runOnRenderThread(clip::deleteTexture);
        // The clip before the removed last one has nothing left to transition into.
        if (index == clips.size() && index > 0) {
            clips.get(index - 1).clearTransition();
        }
        updateTimeline();
    }

    public void setClipDuration(int index, long duration) {
        // Start and end times stay as they were until updateTimeline runs.
        clips.get(index).setDuration(duration);
    }

    public long getClipDuration(int index) {
        return clips.get(index).getDuration();
    }

    /**
     * Lays the clips end to end from 0 by their durations, and shortens any transition longer
     * than its clip.
     */
    public void updateTimeline() {
        // Durations 3000 and 5000 give ranges [0, 3000) and [3000, 8000), each end being the next
        // start.
        long start = 0;
        for (MediaClip clip : clips) {
            clip.setStartTime(start);
            clip.setEndTime(start + clip.getDuration());
            start += clip.getDuration();
            // A 4000 ms transition on a 3000 ms clip is attached again at 3000 ms.
            if (clip.getTransition() != null && clip.getTransitionDuration() > clip.getDuration()) {
                clip.attachTransition(clip.getTransition(), clip.getDuration());
            }
        }
        version++;
    }

    public long getClipStartTime(int index) {
        // Index -1 yields 0, so asking for the clip before the first one still gives a time.
        return index < 0 ? 0 : clips.get(index).getStartTime();
    }

    public long getClipEndTime(int index) {
        return clips.get(index).getEndTime();
    }

    /**
     * Length of the timeline: the sum of the clip durations.
     */
    public long getTotalDuration() {
        // Equals the last clip's end time once updateTimeline has run.
        long duration = 0;
        for (MediaClip clip : clips) {
            duration += clip.getDuration();
        }
        return duration;
    }

    public long getImageClipDuration() {
        return IMAGE_CLIP_DURATION;
    }

    public long getMaxClipDuration() {
        return MAX_CLIP_DURATION;
    }

    public long getMinClipDuration() {
        return MIN_CLIP_DURATION;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    // ---- playback and preview ----

    /**
     * Shows the view's frames once its surface exists: sets up GL on the render thread, moves
     * every clip onto it, draws clip clipIndex and then calls onReady on the main thread.
     */
    public void attachPreviewView(IEPreviewView view, int clipIndex, Callback onReady) {
        // Kept so getPreviewSurface can return it.
        previewView = view;
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Runs for a view whose texture was created after the listener was set.
                startPreview(view, clipIndex, onReady);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // The size change only redraws the frame at the playhead.
                refreshPreview();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Stops the tick so it does not draw while the surface is being torn down.
                pause();
                // The surface goes once this returns, so its GL is released first.
                BlockingRunnable.runAndWait(renderThread.getHandler(), () -> {
                    // Cleared only if the room still points at this view, so a newer target is not
                    // dropped.
                    if (editRoom.getSurface() == view) {
                        editRoom.setSurface(null);
                    }
                    view.release();
                });
                // True lets TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // If the texture exists already, its available callback will not come, so preview starts
        // at once.
        if (view.getSurfaceTexture() != null) {
            startPreview(view, clipIndex, onReady);
        }
    }

    public void detachPreviewView(IEPreviewView view) {
        // Stops the tick before the view's textures are deleted on the render thread.
        pause();
        view.setSurfaceTextureListener(null);
        if (previewView == view) {
            previewView = null;
        }
        // Copied because the task runs later on the render thread.
        List<MediaClip> detached = new ArrayList<>(clips);
        runOnRenderThread(() -> {
            for (MediaClip clip : detached) {
                clip.deleteTexture();
            }
            if (editRoom.getSurface() == view) {
                editRoom.setSurface(null);
            }
            view.release();
        });
    }

    public void play() {
        // A second play while playing, or play with no clips, changes nothing.
        if (playing || clips.isEmpty()) {
            return;
        }
        long total = getTotalDuration();
        // Only normal playback rewinds: at 8000 on an 8000 ms timeline it restarts from 0.
        if (previewDuration == -1 && currentTime >= total) {
            currentTime = 0;
        }
        // A 3000 ms window from 2000 ends at 5000; from 7000 on an 8000 ms timeline it is cut to
        // 8000.
        playEnd = previewDuration != -1 ? Math.min(total, currentTime + previewDuration) : total;
        playing = true;
        // The first tick then advances only by the time since this call.
        lastTick = SystemClock.uptimeMillis();
        float progress = getProgressFraction();
        // Progress is read now and posted, so listeners see the start position.
        TaskRunner.postToMainThread(() -> {
            for (ProgressListener listener : progressListeners) {
                listener.setProgress(progress);
            }
        });
        // Draws the first frame at once; each tick queues the next.
        runOnRenderThread(tick);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        // Cleared first, so a tick that still runs returns at its own check.
        playing = false;
        if (renderThread != null) {
            // Cancels the queued next tick.
            renderThread.getHandler().removeCallbacks(tick);
        }
        // Pauses every video clip, not only the one drawn last.
        for (MediaClip clip : clips) {
            if (clip instanceof VideoClip) {
                ((VideoClip) clip).pause();
            }
        }
        // With play false every playing track is paused.
        syncMusic(currentTime, false);
        float progress = getProgressFraction();
        TaskRunner.postToMainThread(() -> {
            for (ProgressListener listener : progressListeners) {
                // Pause reports through onProgress, while play used setProgress.
                listener.onProgress(progress);
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long time, boolean fromUser) {
        // Clamped: -500 becomes 0 and 9000 on an 8000 ms timeline becomes 8000.
        currentTime = Math.max(0, Math.min(time, getTotalDuration()));
        if (playing) {
            // Tracks restart at the new place on the next frame.
            syncMusic(currentTime, false);
            // Raised when seeking past the end, so playback does not stop early; seeking back
            // keeps the old end.
            playEnd = Math.max(playEnd, currentTime);
        } else {
            // While paused nothing else draws, so the new frame is drawn here.
            renderAt(currentTime);
        }
        notifySeek(fromUser);
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Called for every frame a video clip draws; during an export it is that frame's
     * presentation time.
     */
    public void setCurrentTime(long time) {
        // The tick and seekTo write currentTime too; this write just sets it.
        currentTime = time;
        if (exportSurface != null) {
            exportSurface.setPresentationTime(time);
        }
    }

    /**
     * Draws the frame at time, without telling the listeners.
     */
    public void renderAt(long time) {
        // False takes drawFrame's paused path, where a video clip seeks instead of resuming.
        runOnRenderThread(() -> drawFrame(time, false));
    }

    public void refreshPreview() {
        renderAt(currentTime);
    }

    public void resetPreview() {
        // Back to normal playback: play runs to the end of the timeline.
        previewStart = -1;
        previewDuration = -1;
        activeLayer = null;
        activeLayerKey = null;
    }

    /**
     * End of a panel's edit: tells the listener what the current clip can undo and redo now.
     */
    public void commitEdit() {
        // Only turns undo and redo on; nothing here turns them off.
        MediaClip clip = getCurrentClip();
        if (undoRedoListener == null || clip == null) {
            return;
        }
        if (!clip.getOperations().isEmpty()) {
            undoRedoListener.onUndoEnabled();
        }
        // Read straight from the clip's public field.
        if (!clip.undoneOperations.isEmpty()) {
            undoRedoListener.onRedoEnabled();
        }
    }

    public void setPreviewStart(long time) {
        previewStart = time;
    }

    public void setPreviewDuration(long duration) {
        previewDuration = duration;
    }

    /**
     * Plays the preview window from startTime with the layer of that key selected.
     */
    public void previewOperator(long startTime, Object layerKey) {
        // Pause first so play's guard passes and playEnd is recomputed from the new start.
        pause();
        activeLayerKey = layerKey;
        // Clamped like seekTo; play then uses the window set by setPreviewDuration, or the end of
        // the timeline at -1.
        currentTime = Math.max(0, Math.min(startTime, getTotalDuration()));
        play();
    }

    public void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
    }

    // ---- layers ----

    public List<EditLayer> getLayers() {
        return layers;
    }

    /**
     * A layer lies over the whole timeline, so every clip draws it at the timeline time.
     */
    public void addLayer(EditLayer layer, boolean refresh) {
        // Given the context before any clip draws it.
        layer.setContext(context);
        layers.add(layer);
        for (MediaClip clip : clips) {
            // The same object goes to every clip, so a change to it shows in all of them.
            clip.addOperation(layer);
        }
        // Undo is offered only when some clip received the layer.
        if (undoRedoListener != null && !clips.isEmpty()) {
            undoRedoListener.onUndoEnabled();
        }
        if (refresh) {
            refreshPreview();
        }
    }

    public void updateLayer(int clipIndex, EditLayer layer, boolean refresh) {
        // The clips hold the layer object itself, so a redraw is all it takes.
        if (refresh) {
            refreshPreview();
        }
    }

    public void removeLayer(EditLayer layer, boolean refresh) {
        layers.remove(layer);
        // Taken out of every clip, since addLayer put it into every clip.
        for (MediaClip clip : clips) {
            clip.removeOperation(layer);
            clip.onOperationRemoved(layer);
        }
        // Drops the selection if it pointed at the removed layer.
        if (activeLayer == layer) {
            activeLayer = null;
        }
        if (refresh) {
            refreshPreview();
        }
    }

    public void selectLayer(EditLayer layer, boolean refresh) {
        activeLayer = layer;
        if (refresh) {
            refreshPreview();
        }
    }

    public long getDefaultDuration() {
        return DEFAULT_LAYER_DURATION;
    }

    /**
     * Width in px of the surface clip index draws on, to normalise drags over the preview.
     */
    public int getLayerWidth(int index) {
        // Read from the clip's surface at call time.
        return clips.get(index).getSurfaceWidth();
    }

    public int getLayerHeight(int index) {
        return clips.get(index).getSurfaceHeight();
    }

    // ---- operations, effects, transitions ----

    /**
     * The clip's operation in that adjustment slot (Brightness 6 ... Curve 23), or null.
     */
    public EditItem getOperation(int clipIndex, int typeId) {
        // Returns the first operation with that id.
        for (EditItem op : clips.get(clipIndex).getOperations()) {
            if (op.getTypeId() == typeId) {
                return op;
            }
        }
        return null;
    }

    public void addOperation(int clipIndex, EditItem op, boolean refresh) {
        MediaClip clip = clips.get(clipIndex);
        // Adding the same object again neither duplicates it nor offers undo again.
        if (!clip.getOperations().contains(op)) {
            op.setContext(context);
            clip.addOperation(op);
            if (undoRedoListener != null) {
                undoRedoListener.onUndoEnabled();
            }
        }
        if (refresh) {
            refreshPreview();
        }
    }

    public void updateOperation(int clipIndex, EditItem op, boolean refresh) {
        // The clip holds the operation object, so a redraw shows its new values.
        if (refresh) {
            refreshPreview();
        }
    }

    public void removeOperation(int clipIndex, EditItem op, boolean refresh) {
        MediaClip clip = clips.get(clipIndex);
        clip.removeOperation(op);
        // Told after removal, matching the order in removeLayer and setOperations.
        clip.onOperationRemoved(op);
        if (refresh) {
            refreshPreview();
        }
    }

    /**
     * Makes items the clip's edits: each replaces the clip's operation in the same slot (same
     * adjustment id, or for the filter and the effect the same class) and is added otherwise.
     */
    public void setOperations(int clipIndex, List<EditItem> items, boolean refresh) {
        MediaClip clip = clips.get(clipIndex);
        for (EditItem item : items) {
            // An item already in the clip is left where it is.
            if (clip.getOperations().contains(item)) {
                continue;
            }
            List<EditItem> replaced = new ArrayList<>();
            for (EditItem op : clip.getOperations()) {
                // Id 6 replaces the clip's id-6 operation; an item with id 0 replaces operations
                // of its exact class.
                if (item.getTypeId() != 0 ? op.getTypeId() == item.getTypeId() : op.getClass() == item.getClass()) {
                    replaced.add(op);
                }
            }
            // Removed first, then each is told, then the new item is added.
            clip.removeOperations(replaced);
            for (EditItem op : replaced) {
                clip.onOperationRemoved(op);
            }
            // Refresh is false here, so the list costs one redraw at the end.
            addOperation(clipIndex, item, false);
        }
        if (refresh) {
            refreshPreview();
        }
    }

    public TransitionOperation getFilterOperation(int clipIndex) {
        return clips.get(clipIndex).getFilterOperation();
    }

    /**
     * Returns the first timed effect found.
     */
    public TimedEffect getEffect(int clipIndex) {
        for (EditItem op : clips.get(clipIndex).getOperations()) {
            if (op instanceof TimedEffect) {
                return (TimedEffect) op;
            }
        }
        return null;
    }

    public void setEffect(int clipIndex, TimedEffect effect, boolean refresh) {
        // Removing the old one first leaves one timed effect after this call.
        removeEffect(clipIndex, false);
        addOperation(clipIndex, effect, refresh);
    }

    public void removeEffect(int clipIndex, boolean refresh) {
        TimedEffect effect = getEffect(clipIndex);
        if (effect != null) {
            removeOperation(clipIndex, effect, false);
        }
        if (refresh) {
            refreshPreview();
        }
    }

    /**
     * Puts a transition at the end of clip index, at most as long as the clip.
     */
    public void setTransition(int index, TransitionEffect effect, long duration, boolean refresh) {
        MediaClip clip = clips.get(index);
        // A 4000 ms transition on a 3000 ms clip is stored as 3000 ms.
        clip.attachTransition(effect, Math.min(duration, clip.getDuration()));
        if (refresh) {
            refreshPreview();
        }
    }

    public void removeTransition(int index, boolean refresh) {
        clips.get(index).clearTransition();
        if (refresh) {
            refreshPreview();
        }
    }

    // ---- undo and redo ----

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    /**
     * Takes back the clip's last operation. Returns whether more can be undone.
     */
    public boolean undo(int clipIndex, boolean refresh) {
        MediaClip clip = clips.get(clipIndex);
        // Read before clip.undo changes the list, to know whether anything was taken back.
        boolean undone = !clip.getOperations().isEmpty();
        boolean more = clip.undo();
        if (refresh) {
            refreshPreview();
        }
        // Redo is offered only when something was there to undo.
        if (undone && undoRedoListener != null) {
            undoRedoListener.onRedoEnabled();
        }
        return more;
    }

    /**
     * Puts back the clip's last undone operation. Returns whether more can be redone.
     */
    public boolean redo(int clipIndex, boolean refresh) {
        MediaClip clip = clips.get(clipIndex);
        // Read before clip.redo changes the list.
        boolean redone = !clip.undoneOperations.isEmpty();
        boolean more = clip.redo();
        if (refresh) {
            refreshPreview();
        }
        if (redone && undoRedoListener != null) {
            undoRedoListener.onUndoEnabled();
        }
        return more;
    }

    // ---- music ----

    public void addMusicTrack(String soundId, String path, String name, long startTime, long audioStartTime,
                              long duration, long durationAudio, float volume, int locationY) {
        IEMusic music = new IEMusic();
        music.setSoundId(soundId);
        music.setPath(path);
        music.setName(name);
        music.setStartTime(startTime);
        // Start 2000, audio start 10000 and duration 5000 play source 10000 to 15000 over timeline
        // 2000 to 7000.
        music.setEndTime(startTime + duration);
        music.setAudioStartTime(audioStartTime);
        music.setAudioEndTime(audioStartTime + duration);
        music.setDuration(duration);
        music.setDurationAudio(durationAudio);
        music.setVolume(volume);
        music.setLocationY(locationY);
        musicTracks.add(music);
    }

    public List<IEMusic> getMusicTracks() {
        return musicTracks;
    }

    /**
     * Returns the first track with that id.
     */
    public IEMusic getMusicTrack(String soundId) {
        for (IEMusic music : musicTracks) {
            if (music.getSoundId().equals(soundId)) {
                return music;
            }
        }
        return null;
    }

    public boolean removeMusicTrack(String soundId) {
        IEMusic music = getMusicTrack(soundId);
        if (music == null) {
            return false;
        }
        List<IEMusic> removed = new ArrayList<>();
        removed.add(music);
        // Its player is freed before the track leaves the list.
        releaseMusic(removed);
        // False if another thread removed the track in between.
        return musicTracks.remove(music);
    }

    // ---- export ----

    public void export(int previewWidth, int previewHeight, int width, int height, File directory,
                       String silencePath, ExportListener listener) {
        // Runs on its own thread; this call returns at once.
        new ExportVideoThread(this, previewWidth, previewHeight, width, height, directory, silencePath, listener).start();
    }

    /**
     * The sound of the export: every video clip's own audio and every music track, each placed at
     * its timeline range.
     */
    public List<FFmpegUtils.AudioInput> getAudioInputs() {
        List<FFmpegUtils.AudioInput> inputs = new ArrayList<>();
        for (MediaClip clip : clips) {
            if (clip instanceof VideoClip) {
                VideoClip video = (VideoClip) clip;
                // Each video input carries the clip's timeline range, its source range, its speed
                // and the shared video volume.
                inputs.add(new FFmpegUtils.AudioInput(video.getPath(), video.getStartTime(), video.getEndTime(),
                        video.getSourceStartTime(), video.getSourceEndTime(), video.getSpeed(), videoVolume,
                        FFmpegUtils.AudioInput.VIDEO_TYPE));
            }
        }
        for (IEMusic music : musicTracks) {
            // Music runs at speed 1 and its source end is its audio start plus duration.
            inputs.add(new FFmpegUtils.AudioInput(music.getPath(), music.getStartTime(), music.getEndTime(),
                    music.getAudioStartTime(), music.getAudioStartTime() + music.getDuration(), 1f,
                    music.getVolume(), FFmpegUtils.AudioInput.AUDIO_TYPE));
        }
        return inputs;
    }

    public RenderThread getRenderThread() {
        return renderThread;
    }

    public ExportSurface getExportSurface() {
        return exportSurface;
    }

    public RenderTarget getPreviewSurface() {
        return previewView;
    }

    public EditRoom getEditRoom() {
        return editRoom;
    }

    /**
     * With a config, opens the encoder and its surface (on the render thread, while the preview
     * context is current). With null, finishes the file and reports to the config's callback
     * before returning: save on success, stop on failure.
     */
    public void setExportConfig(ExportConfig config) {
        if (config != null) {
            exportConfig = config;
            try {
                // Created on the caller's thread; the doc above asks for the render thread with
                // the preview context current.
                exportSurface = new ExportSurface(config);
                exportSurface.setCallback(new RenderCallback() {
                });
            } catch (IOException | RuntimeException e) {
                // On failure neither field is kept, and the callback stops the export.
                Logger.error(TAG, "Can not start the encoder: " + e.getMessage());
                exportSurface = null;
                exportConfig = null;
                config.getCallback().stop();
            }
            return;
        }
        // Nothing to finish if the encoder never opened or was already finished.
        if (exportSurface == null) {
            return;
        }
        boolean written = exportSurface.finish();
        // Read before the fields are cleared.
        SaveCallback callback = exportConfig.getCallback();
        File target = exportConfig.getTargetFile();
        // Cleared before the callback runs, so presentation times stop going to the old surface.
        exportSurface = null;
        exportConfig = null;
        if (written) {
            callback.save(target);
        } else {
            callback.stop();
        }
    }

    public void setPresentationTime(long time) {
        if (exportSurface != null) {
            exportSurface.setPresentationTime(time);
        }
    }

    // ---- internals ----

    private void insertClip(int index, MediaClip clip) {
        // A new clip gets the shared layers first, so it draws them like the others.
        for (EditLayer layer : layers) {
            clip.addOperation(layer);
        }
        // Later clips move up one place; an index equal to the size appends.
        clips.add(index, clip);
        prepareClip(clip);
        updateTimeline();
    }

    /**
     * Moves a clip onto the surface being drawn, if any, and loads its textures there.
     */
    private void prepareClip(MediaClip clip) {
        // Queued, so it sees the surface startPreview set even if preview is still starting.
        runOnRenderThread(() -> {
            RenderTarget surface = editRoom.getSurface();
            if (surface != null) {
                clip.setSurface(surface);
                clip.onSurfaceReady(false);
                clip.applyEffect();
            }
        });
    }

    private void startPreview(IEPreviewView view, int clipIndex, Callback onReady) {
        runOnRenderThread(() -> {
            view.setCallback(new RenderCallback() {
            });
            // The room points at the view before clips are bound, so prepareClip tasks queued
            // later bind to it too.
            editRoom.setSurface(view);
            for (MediaClip clip : clips) {
                clip.setSurface(view);
                // Passes true where prepareClip passes false.
                clip.onSurfaceReady(true);
                clip.applyEffect();
            }
            // An index out of range, such as -1, keeps the playhead where it is.
            if (clipIndex >= 0 && clipIndex < clips.size()) {
                currentTime = clips.get(clipIndex).getStartTime();
            }
            // Draws the paused frame at once, before onReady is posted.
            drawFrame(currentTime, false);
            if (onReady != null) {
                TaskRunner.postToMainThread(onReady::onCompleted);
            }
        });
    }

    private void onTick() {
        // A tick queued before pause returns here without reposting.
        if (!playing) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // At 1000 with lastTick 10000 and now 10045 the playhead moves to 1045, but never past
        // playEnd.
        currentTime = Math.min(playEnd, currentTime + now - lastTick);
        lastTick = now;
        drawFrame(currentTime, true);
        syncMusic(currentTime, true);
        // Sent even when the playhead has not moved, so listeners follow playback.
        notifySeek(false);
        // Reaching playEnd stops playback.
        if (currentTime >= playEnd) {
            pause();
            if (previewStart != -1) {
                // A preview window rests at its start, drawn by seekTo since playing is now false.
                seekTo(previewStart, false);
            }
            return;
        }
        // Next frame in 40 ms; the real gap is measured on the next tick.
        renderThread.getHandler().postDelayed(tick, FRAME_INTERVAL);
    }

    /**
     * Draws the clip under time on the render thread, if there is a surface to draw on.
     */
    private void drawFrame(long time, boolean play) {
        int index = getClipIndexAt(time);
        // No clips or no surface: nothing is drawn and renderedIndex is kept.
        if (index < 0 || editRoom.getSurface() == null) {
            return;
        }
        // The playhead left a video clip, so that clip is paused before the next one draws.
        if (renderedIndex != index && renderedIndex >= 0 && renderedIndex < clips.size()
                && clips.get(renderedIndex) instanceof VideoClip) {
            ((VideoClip) clips.get(renderedIndex)).pause();
        }
        renderedIndex = index;
        MediaClip clip = clips.get(index);
        // Time inside the clip: start 3000 and time 4200 give 1200.
        long clipTime = time - clip.getStartTime();
        if (clip instanceof VideoClip) {
            VideoClip video = (VideoClip) clip;
            if (play) {
                // Resumed in case it was paused while the playhead was elsewhere.
                video.resume();
                video.onRender(true, clipTime, time);
            } else {
                // Paused drawing seeks the video to the frame at that time instead of playing.
                video.seek(true, clipTime, time);
            }
        } else {
            clip.onRender(true, clipTime, time);
        }
        clip.finishRender(true);
    }

    /**
     * Plays each music track while time is inside its range, and pauses the others.
     */
    private synchronized void syncMusic(long time, boolean play) {
        // Synchronized with releaseMusic, so neither runs while the other changes these players.
        for (IEMusic music : musicTracks) {
            try {
                MediaPlayer player = music.getMediaPlayer();
                // The range is half-open, so a track ending at 7000 pauses at 7000.
                if (play && time >= music.getStartTime() && time < music.getEndTime()) {
                    // The player is made only when a track first plays.
                    if (player == null) {
                        music.prepare(context);
                        player = music.getMediaPlayer();
                    }
                    // Seeks only when starting, so a running track is not moved every frame; start
                    // 2000, audio 10000, time 3500 seek to 11500.
                    if (!player.isPlaying()) {
                        player.seekTo((int) (music.getAudioStartTime() + time - music.getStartTime()));
                        music.play();
                    }
                } else if (player != null && player.isPlaying()) {
                    music.pause();
                }
            } catch (IllegalStateException e) {
                Logger.error(TAG, "Can not play " + music.getPath() + ": " + e.getMessage());
            }
        }
    }

    private synchronized void releaseMusic(List<IEMusic> tracks) {
        for (IEMusic music : tracks) {
            // The player is set to null, so syncMusic will prepare a new one if the track plays
            // again.
            if (music.getMediaPlayer() != null) {
                music.getMediaPlayer().release();
                music.setMediaPlayer(null);
            }
        }
    }

    /**
     * The clip with start <= time < end; the last clip at the very end of the timeline.
     */
    private int getClipIndexAt(long time) {
        for (int i = 0; i < clips.size(); i++) {
            // With [0, 3000) and [3000, 8000), time 3000 gives clip 1.
            if (time >= clips.get(i).getStartTime() && time < clips.get(i).getEndTime()) {
                return i;
            }
        }
        // Time 8000 there also gives clip 1; with no clips this is -1.
        return clips.size() - 1;
    }

    private float getProgressFraction() {
        long total = getTotalDuration();
        // 2000 on an 8000 ms timeline gives 0.25; an empty timeline gives 0, not a division by
        // zero.
        return total == 0 ? 0f : currentTime * 1f / total;
    }

    private void notifySeek(boolean fromUser) {
        float progress = getProgressFraction();
        // Computed now and posted, so listeners get the value from the moment of the seek.
        TaskRunner.postToMainThread(() -> {
            for (ProgressListener listener : progressListeners) {
                listener.seekTo(progress, fromUser);
            }
        });
    }

    private void runOnRenderThread(Runnable task) {
        // Before init a task is dropped without any error.
        if (renderThread != null) {
            renderThread.getHandler().post(task);
        }
    }
}
