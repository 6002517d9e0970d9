/*
 * Robolectric tests that drive the video editor screen through its own buttons and lists, then
 * check the result on the EditorManager instance the activity edits. Each test first calls start,
 * which writes real image and video files with ffmpeg into a temporary folder and registers their
 * size and duration with Robolectric's media shadows. It then launches the activity through
 * startWithNewClips and hands the preview a surface. Tools are picked by adapter position in the
 * main menu through tool, and list items are tapped through click, which lays the list out first.
 * tearDown closes whatever controller the last launch left.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import static com.brirolio.imageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.VideoClip;
import com.brirolio.imageeditor.tasks.BlockingRunnable;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AssetCopier;
import com.lorvevex.videoeditor.videomaker.helper.ScreenUtils;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.helper.StorageConfig;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoGenerateNewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Read after each UI action to see what the activity changed in the project.
     */
    private final EditorManager editor = EditorManager.getInstance();
    /**
     * Set by start, or directly by tests that build the activity themselves. It is replaced when a
     * test relaunches, and tearDown closes it.
     */
    private ActivityController<VideoGenerateNewActivity> controller;

    @After
    public void tearDown() {
        // This is null only when a test failed before any launch.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void newProjectGetsSquareRatioDefaultMusicAndTransitionsAndIsSavedOnStop() throws Exception {
        // With true, transitions are requested. a.png becomes clip 0 and b.mp4 becomes a VideoClip
        // at index 1.
        start(true, media("a.png"), media("b.mp4"));
        assertEquals(2, editor.getClips().size());
        assertTrue(editor.getClip(1) instanceof VideoClip);
        assertEquals("1:1", editor.getRatio());
        assertFalse(editor.getMusicTracks().isEmpty());
        assertNotNull(editor.getClip(0).getTransition());

        // Saving happens on stop. The JSON is read back under "PROJECT_" plus the stored MAX_ID,
        // with 0 when MAX_ID is absent.
        controller.pause().stop();
        String json = SettingsStore.getInstance(controller.get()).getString("PROJECT_" + SettingsStore.getInstance(controller.get()).getInt("MAX_ID", 0), "");
        // Passing json as the message prints the saved text if the check fails.
        assertTrue(json, json.contains("b.mp4"));
    }


    @Test
    public void savedProjectReopensWithItsClipsAndEdits() throws Exception {
        start(false, media("a.png"), media("b.mp4"));
        // Tool 10 rotates the current clip; one use leaves clip 0 at 270 degrees, which must
        // survive the save and reload.
        tool(10);
        controller.pause().stop().destroy();
        // A plain host activity is needed to call the static start helper. Robolectric records the
        // Intent it starts instead of launching it, so the test builds the editor from that
        // Intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The key must be the one the stop above wrote, so it is rebuilt from MAX_ID the same way.
        VideoGenerateNewActivity.startWithProjectId(host, 7, "PROJECT_" + SettingsStore.getInstance(host).getInt("MAX_ID", 0));
        controller = Robolectric.buildActivity(VideoGenerateNewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertEquals(2, editor.getClips().size());
        assertEquals(270f, editor.getClip(0).getRotation(), 0f);
        assertEquals("1:1", editor.getRatio());
    }

    @Test
    public void playPauseAndUndoRedoOfAnOperation() throws Exception {
        VideoGenerateNewActivity activity = start(false, media("a.png"), media("c.png"));
        // One button toggles: the first click plays and the second pauses.
        activity.findViewById(R.id.ivPlayControl).performClick();
        assertTrue(editor.isPlaying());
        activity.findViewById(R.id.ivPlayControl).performClick();
        assertFalse(editor.isPlaying());
        // Tool 5 opens the filter list. Item 1 is picked and ivApply commits it as one operation
        // on clip 0, which undo removes and redo restores.
        tool(5);
        click(activity.findViewById(R.id.rvFilter), 1);
        activity.findViewById(R.id.ivApply).performClick();
        assertEquals(1, editor.getClip(0).getOperations().size());
        activity.findViewById(R.id.ivUndo).performClick();
        assertEquals(0, editor.getClip(0).getOperations().size());
        assertTrue(activity.findViewById(R.id.ivRedo).isEnabled());
        activity.findViewById(R.id.ivRedo).performClick();
        assertEquals(1, editor.getClip(0).getOperations().size());
    }

    @Test
    public void draggingTheTimelineSeeks() throws Exception {
        VideoGenerateNewActivity activity = start(false, media("a.png"), media("c.png"));
        View timeline = activity.findViewById(R.id.customScrollView);
        long now = android.os.SystemClock.uptimeMillis();
        // A finger goes down at x=300 and makes ten moves left in 20 px steps down to x=100. The
        // event time now+300-x gives the moves 20, 40 ... 200 ms. No up event is sent, so any
        // scroll comes from the moves alone. The editor's current time must follow the scroll.
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        for (int x = 280; x >= 100; x -= 20) {
            timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 300 - x, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        assertTrue(timeline.getScrollX() > 0);
        assertTrue(editor.getCurrentTime() > 0);
    }

    @Test
    public void duplicateRotateFlipAndDeleteButNotTheLastClip() throws Exception {
        start(false, media("a.png"));
        // Tool 8 duplicates the only clip, giving two.
        tool(8);
        assertEquals(2, editor.getClips().size());
        // Tool 10 rotates and tool 11 flips.
        tool(10);
        tool(11);
        // The playhead moved onto the copy, so the copy turns.
        assertEquals(270f, editor.getClip(1).getRotation(), 0f);
        assertEquals(180, editor.getClip(1).getFlipAngle());
        tool(13);
        // Tool 13 deletes, and it is pressed twice on two clips; one clip must remain.
        tool(13);
        assertEquals(1, editor.getClips().size());
    }

    @Test
    public void pickedClipsAreAddedToTheProject() throws Exception {
        VideoGenerateNewActivity activity = start(false, media("a.png"));
        // The picker must be asked for type 2. It is then answered with one picked video.
        activity.findViewById(R.id.ivAddImage).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, picker.getIntExtra("type", 0));
        ArrayList<DataVideoObj> picked = new ArrayList<>();
        picked.add(item(media("b.mp4")));
        // The extra key "image path list" must be the one the activity reads back from the result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("image path list", picked));
        // The result is handled through the main looper, so the looper is drained before counting.
        ShadowLooper.idleMainLooper();
        assertEquals(2, editor.getClips().size());
        // The picked video must end up first, ahead of a.png.
        assertTrue(editor.getClip(0) instanceof VideoClip);
    }

    @Test
    public void cutKeepsThePartAfterTheCutRange() throws Exception {
        VideoGenerateNewActivity activity = start(false, media("b.mp4"));
        // Tool 12 starts TrimVideoActivity for the single video. The recorded Intent is built into
        // a real trimmer here, because Robolectric does not start it.
        tool(12);
        Intent trim = shadowOf(activity).getNextStartedActivity();
        TrimVideoActivity trimmer = Robolectric.buildActivity(TrimVideoActivity.class, trim).setup().get();
        trimmer.findViewById(R.id.tvDeleteConfirm).performClick();
        // tvDeleteConfirm opens a popup window. The popup's tvCut item is reached through the
        // application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvCut).performClick();
        View range = trimmer.findViewById(R.id.seekBar_CurrentTime);
        // The range bar is given a 1000 px width so touch positions map across the 2000 ms clip.
        // The swipe drags from the right end to the middle.
        range.layout(0, 0, 1000, 100);
        swipe(range, 1000, 50, 500, 50);
        trimmer.findViewById(R.id.ivApply).performClick();
        // The trimmer's result Intent is fed back to the editor as if the trimmer had finished.
        shadowOf(activity).receiveResult(trim, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(1, editor.getClips().size());
        long kept = editor.getClip(0).getDuration();
        // What is kept must be neither empty nor the whole 2000 ms.
        assertTrue(String.valueOf(kept), kept > 0 && kept < 2000);
    }

    @Test
    public void ratioPickedAppliesToTheProject() throws Exception {
        VideoGenerateNewActivity activity = start(false, media("a.png"));
        // Tool 0 is the ratio list, and item 2 must be a ratio other than the 1:1 a new project
        // starts with.
        tool(0);
        click(activity.findViewById(R.id.rvRatio), 2);
        activity.findViewById(R.id.ivApply).performClick();
        assertFalse("1:1".equals(editor.getRatio()));
    }

    @Test
    public void durationForOneImageAndSpeedForAllVideos() throws Exception {
        VideoGenerateNewActivity activity = start(false, media("a.png"), media("b.mp4"), media("c.mp4"));
        // Tool 7 opens on clip 0, the image, where the bar sets duration. Progress 5 is expected
        // to give the minimum clip duration plus 1000 ms.
        tool(7);
        android.widget.SeekBar bar = activity.findViewById(R.id.sbDuration);
        bar.setProgress(5);
        // setProgress does not end a touch, so the stop-tracking callback is called by hand, as a
        // finger lift would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(editor.getMinClipDuration() + 1000, editor.getClip(0).getDuration());
        activity.findViewById(R.id.ivApply).performClick();
        ShadowLooper.idleMainLooper();
        // Seeking 10 ms into clip 1 (b.mp4) makes the tool reopen on a video, where the same bar
        // sets speed.
        editor.seekTo(editor.getClipStartTime(1) + 10, true);
        tool(7);
        bar = activity.findViewById(R.id.sbDuration);
        bar.setProgress(bar.getMax());
        activity.findViewById(R.id.ivApplyToAll).performClick();
        // Max progress with apply-to-all must give speed 4. This is checked on clip 2 (c.mp4),
        // which was never the current clip.
        assertEquals(4f, ((VideoClip) editor.getClip(2)).getSpeed(), 0f);
    }

    @Test
    public void cropAndBackgroundChangeTheClip() throws Exception {
        VideoGenerateNewActivity activity = start(false, media("a.png"));
        tool(9);
        // The crop view is the first child of flCrop. At 400×300 and dragged 100 px right and down
        // from its top-left corner, it must leave a left crop above zero.
        View crop = ((ViewGroup) activity.findViewById(R.id.flCrop)).getChildAt(0);
        crop.layout(0, 0, 400, 300);
        swipe(crop, 0, 0, 100, 100);
        activity.findViewById(R.id.ivApply).performClick();
        assertTrue(editor.getClip(0).getCropLeft() > 0f);
        tool(6);
        // Each tab (blur, colour, gradient, pattern) changes what rvBackground lists. The picked
        // item sets the clip's effect type, while a pattern sets an image path under patternPath
        // instead.
        activity.findViewById(R.id.tvBgBlur).performClick();
        click(activity.findViewById(R.id.rvBackground), 2);
        assertEquals(com.brirolio.imageeditor.EffectType.BLUR, editor.getClip(0).getEffectType());
        activity.findViewById(R.id.tvBgColor).performClick();
        click(activity.findViewById(R.id.rvBackground), 1);
        assertEquals(com.brirolio.imageeditor.EffectType.COLOUR, editor.getClip(0).getEffectType());
        activity.findViewById(R.id.tvBgGradient).performClick();
        click(activity.findViewById(R.id.rvBackground), 1);
        assertEquals(com.brirolio.imageeditor.EffectType.GRADIENT, editor.getClip(0).getEffectType());
        activity.findViewById(R.id.tvBgPattern).performClick();
        click(activity.findViewById(R.id.rvBackground), 1);
        assertEquals(StorageConfig.patternPath + "ic_pattern_512_2.png", editor.getClip(0).getImagePath());
    }

    @Test
    public void newProjectWithNoClipsBacksOut() throws Exception {
        // Here the activity is built directly rather than through start, because an empty clip
        // list must make it finish during setup.
        EditorLaunch.forgetRunningEditor();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoGenerateNewActivity.startWithNewClips(host, 6, new ArrayList<>(), false);
        controller = Robolectric.buildActivity(VideoGenerateNewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aToolMakesTheSelectedClipCurrent() throws Exception {
        VideoGenerateNewActivity activity = start(false, media("a.png"), media("c.png"), media("d.png"));
        // The playhead is moved onto clip 2 first, so the tap below has to change the current
        // clip.
        editor.seekTo(editor.getClipStartTime(2) + 10, true);
        ShadowLooper.idleMainLooper();
        View strip = activity.findViewById(R.id.htlvThumbnail);
        // x is half the start padding plus 5 px, the point this test uses to hit clip 0's
        // thumbnails.
        float x = ScreenUtils.getPaddingWidth(activity) / 2f + 5;
        long now = android.os.SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 10, 0));
        // The rotate that follows must act on clip 0, which shows the tap made it current.
        tool(10);
        assertEquals(0, editor.getCurrentClipIndex());
        assertEquals(270f, editor.getClip(0).getRotation(), 0f);
    }

    /**
     * Positions are fixed tool indices. If the main menu is reordered, every test that calls this
     * must change.
     */
    private void tool(int position) {
        click(controller.get().findViewById(R.id.rvMainMenu), position);
    }

    private static void click(RecyclerView list, int position) {
        // Scrolling, then measuring at 1080 px wide and laying out, binds the item now. Without
        // this, findViewHolderForAdapterPosition could give null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Click handlers may post work, so the looper is drained before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds the picker record for a file. A name ending in .mp4 becomes TYPE_VIDEO of 2000 ms,
     * matching what media registers; any other name becomes TYPE_IMAGE with 0.
     */
    private static DataVideoObj item(File file) {
        DataVideoObj obj = new DataVideoObj();
        obj.setIconResource(file.getPath());
        boolean video = file.getName().endsWith(".mp4");
        obj.setType(video ? "TYPE_VIDEO" : "TYPE_IMAGE");
        obj.setDurationLong(video ? 2000 : 0);
        return obj;
    }

    private VideoGenerateNewActivity start(boolean transitions, File... files) throws Exception {
        EditorLaunch.forgetRunningEditor();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The default music is copied into the cache. Its 3000 ms length is then given to both the
        // metadata retriever shadow and the media player shadow, which know nothing of the file
        // otherwise.
        AssetCopier.copyAudioFolder(host, "default_music");
        ShadowMediaMetadataRetriever.addMetadata(StorageConfig.cachePath + "default_music.mp3",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StorageConfig.cachePath + "default_music.mp3"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ArrayList<DataVideoObj> list = new ArrayList<>();
        for (File file : files) {
            list.add(item(file));
        }
        // Robolectric only records the Intent the host starts. It is taken back from the host's
        // shadow and used to build the editor.
        VideoGenerateNewActivity.startWithNewClips(host, 6, list, transitions);
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoGenerateNewActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // The window system hands the preview its surface (Robolectric gives a TextureView none).
        TextureView preview = (TextureView) ((ViewGroup) controller.get().findViewById(R.id.frContainPreview)).getChildAt(0);
        // Listener and TextureView are taken as the editor set them up. A 360×360 surface is
        // passed in, then an empty task is run on the render thread and waited for, so work queued
        // there before it has run.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 360);
        BlockingRunnable.runAndWait(editor.getRenderThread().getHandler(), () -> { });
        // Draining the main looper lets anything the render thread posted back reach the UI.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** A finger put down at one point, moved to another and lifted there. */
    private static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long now = android.os.SystemClock.uptimeMillis();
        // All three events carry the same time, and there is a single move.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private File media(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        // A video is 2 s of ffmpeg's test pattern at 64×48 and 10 fps. An image is one red 64×48
        // frame.
        String[] input = name.endsWith(".mp4")
                ? new String[]{"-f", "lavfi", "-i", "testsrc=d=2:s=64x48:r=10", "-pix_fmt", "yuv420p"}
                : new String[]{"-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1"};
        ffmpeg(file, input);
        // Shadow metadata is keyed by the file path. Every file, images too, is reported as 64×48
        // and 2000 ms.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return file;
    }
}
