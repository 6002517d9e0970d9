/*
 * Robolectric tests of the shared EditorManager instance, reset before each test by init and
 * newProject. They cover clip timing and seeking, clamping transition length to its clip,
 * undo/redo on a clip's operations, and a JSON save/load round trip that must rebuild shared
 * layers. They also cover the time offset and thumbnail reuse of video clips.
 */
package com.brirolio.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brirolio.imageeditor.layer.Layer;
import com.brirolio.imageeditor.operation.BrightnessOperation;
import com.brirolio.imageeditor.operation.ContrastOperation;
import com.brirolio.imageeditor.ops.EditItem;
import com.brirolio.imageeditor.save.ProjectData;
import com.brirolio.imageeditor.transition.DefaultTransition;
import com.brirolio.imageeditor.utils.GsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorManagerTest {
    /**
     * A single instance is shared by every test, so clips from one test are cleared only by
     * setUp's newProject.
     */
    private final EditorManager editor = EditorManager.getInstance();

    @Before
    public void setUp() {
        editor.init(RuntimeEnvironment.getApplication());
        editor.newProject();
    }

    @Test
    public void clipsFollowEachOtherOnTheTimeline() {
        editor.addImageClip(0, "a.png", 2000);
        editor.addImageClip(1, "b.png", 3000);
        // Inserting at index 1 pushes b to index 2, giving the order a (2000), c (1000), b (3000),
        // so clip 1 runs from 2000 to 3000.
        editor.addImageClip(1, "c.png", 1000);

        assertEquals(6000, editor.getTotalDuration());
        assertEquals(2000, editor.getClipStartTime(1));
        assertEquals(3000, editor.getClipEndTime(1));
        // 2999 is still inside clip 1, while 3000 already belongs to clip 2. A clip's end time is
        // the next clip's start.
        editor.seekTo(2999, false);
        assertEquals(1, editor.getCurrentClipIndex());
        editor.seekTo(3000, false);
        assertEquals(2, editor.getCurrentClipIndex());
        // Seeking past the end clamps to the total of 6000 and stays on the last clip.
        editor.seekTo(9000, false);
        assertEquals(6000, editor.getCurrentTime());
        assertEquals(2, editor.getCurrentClipIndex());
    }

    @Test
    public void transitionIsNoLongerThanItsClip() {
        editor.addImageClip(0, "a.png", 2000);
        editor.addImageClip(1, "b.png", 2000);

        // 5000 ms is asked for, but the transition is cut to its clip's 2000 ms.
        editor.setTransition(0, new DefaultTransition("Fade", 11), 5000, false);
        assertEquals(2000, editor.getClip(0).getTransitionDuration());
        editor.setClipDuration(0, 1000);
        // The shorter clip limits the transition only after updateTimeline recomputes timing.
        editor.updateTimeline();
        assertEquals(1000, editor.getClip(0).getTransitionDuration());
        // With its next clip gone, the last clip keeps no transition.
        editor.removeClip(1);
        assertNull(editor.getClip(0).getTransition());
    }

    @Test
    public void undoAndRedoWalkTheClipsOperations() {
        editor.addImageClip(0, "a.png", 2000);
        // A one-element array lets the anonymous listener record the callback.
        boolean[] redoEnabled = {false};
        editor.setUndoRedoListener(new UndoRedoListener() {
            @Override
            public void onRedoEnabled() {
                redoEnabled[0] = true;
            }

            @Override
            public void onUndoEnabled() {
            }
        });
        EditItem brightness = new BrightnessOperation.Builder().build();
        EditItem contrast = new ContrastOperation.Builder().build();
        editor.addOperation(0, brightness, false);
        editor.addOperation(0, contrast, false);
        // The list is kept by reference, and the asserts show undo and redo change this same list
        // in place.
        List<EditItem> operations = editor.getClip(0).getOperations();

        assertTrue(editor.undo(0, false));
        assertTrue(redoEnabled[0]);
        assertEquals(Arrays.asList(brightness), operations);
        // Redo brings contrast back, yet returns false here, and the test fixes that return value.
        assertFalse(editor.redo(0, false));
        assertEquals(Arrays.asList(brightness, contrast), operations);
        // A new operation drops what could be redone.
        editor.undo(0, false);
        editor.addOperation(0, new BrightnessOperation.Builder().build(), false);
        // The new operation left nothing to redo, so the list stays at brightness plus the new
        // operation.
        editor.redo(0, false);
        assertEquals(2, operations.size());
        assertFalse(operations.contains(contrast));
    }

    @Test
    public void projectRoundTripsThroughItsJson() {
        editor.addImageClip(0, "a.png", 2000);
        editor.addVideoClip(1, "v.mp4", 64, 64, 500, 2500, 4000);
        BrightnessOperation brightness = new BrightnessOperation.Builder().build();
        brightness.setValue(0.1f);
        editor.addOperation(0, brightness, false);
        editor.setTransition(0, new DefaultTransition("Fade", 11), 800, false);
        editor.addLayer(new Layer(), false);
        editor.addMusicTrack("id1", "m.aac", "Song", 100, 200, 1500, 3000, 0.5f, 2);
        editor.setRatio("16:9");

        // The project goes through Gson as ProjectData and is cleared by newProject. It is then
        // rebuilt by loadProject from the parsed copy.
        String json = GsonUtils.getGson().toJson(editor.saveProject());
        editor.newProject();
        editor.loadProject(GsonUtils.getGson().fromJson(json, ProjectData.class));

        assertEquals("16:9", editor.getRatio());
        // The 2000 ms image plus the 2000 ms video makes 4000.
        assertEquals(4000, editor.getTotalDuration());
        ImageClip image = (ImageClip) editor.getClip(0);
        VideoClip video = (VideoClip) editor.getClip(1);
        assertEquals("a.png", image.getSourcePath());
        assertEquals(500, video.getSourceStartTime());
        // The video starts where the 2000 ms image ends.
        assertEquals(2000, video.getStartTime());
        assertEquals(0.1f, ((BrightnessOperation) image.getOperations().get(0)).getValue(), 0f);
        assertEquals(DefaultTransition.class, image.getTransition().getClass());
        assertEquals(800, image.getTransitionDuration());
        // The layer is one object again, drawn by every clip.
        assertEquals(1, editor.getLayers().size());
        // The layer was added after brightness, so it is the image's second operation and the
        // video's first. After loading it must be the same object in both clips, not separate
        // copies.
        assertSame(editor.getLayers().get(0), image.getOperations().get(1));
        assertSame(editor.getLayers().get(0), video.getOperations().get(0));
        assertEquals(1600, editor.getMusicTrack("id1").getEndTime());
        assertEquals("Song", editor.getMusicTrack("id1").getName());
    }

    @Test
    public void videoClipBeforeItsPlayerExistsIsAtItsStart() {
        editor.addVideoClip(0, "v.mp4", 64, 64, 500, 2500, 2000);
        // Without a player the offset is 0, even though the source starts at 500.
        assertEquals(0, editor.getClip(0).getTimeOffset());
    }

    @Test
    public void unrotatedVideoAppliedAgainKeepsItsThumbnail() {
        VideoClip clip = new VideoClip("v.mp4", 0, 2000, 64, 64, 0, 2000, 2000);
        clip.setContext(RuntimeEnvironment.getApplication());
        clip.setSurface(new IEPreviewView(RuntimeEnvironment.getApplication()));
        clip.applyEffect();
        // Applied again, the clip keeps its first frame instead of decoding a new one.
        Bitmap thumbnail = clip.thumbnail;
        // The second call must reuse the thumbnail from the first call rather than recycle it and
        // decode a new one.
        clip.applyEffect();
        assertSame(thumbnail, clip.thumbnail);
        assertFalse(thumbnail.isRecycled());
    }
}
