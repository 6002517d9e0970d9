/*
 * Drives the music tool on the base project. Tracks are added from the device's songs, extracted
 * from device videos, re-levelled, split, duplicated, deleted, moved across lanes and trimmed.
 * Device media is made with ffmpeg and inserted into a media provider for the app to list. Lane
 * gestures are replayed as drag events. Pixel offsets map to time at 9000 ms over 288 px, which is
 * 31.25 ms per px. Results are read back from the editor manager's track list, and tracks are
 * found by their start time.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import static com.brirolio.imageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.IEMusic;
import com.brirolio.imageeditor.tasks.BlockingRunnable;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.ui.activity.SelectImageVideosActivityTest;
import com.lorvevex.videoeditor.videomaker.ui.view.drag.ItemDragContainer;
import com.lorvevex.videoeditor.videomaker.ui.view.drag.MaskButtonLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/** The music tool on a new project of 9000 ms: three default tracks of 3000 ms side by side on the first lane (288 px). */
@RunWith(RobolectricTestRunner.class)
public class MusicToolTest extends EditorTestBase {

    @Test
    public void myMusicFillsTheFreeLanesThenIsRefused() throws Exception {
        // A two-second sine tone, hence the 2000 ms duration checked at the end. media() lists it
        // in the audio table, so the my-music dialog shows it.
        File song = media("song.m4a", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "-f", "lavfi", "-i", "sine=d=2");
        tool("music");
        // The song goes under the default tracks on each of the four free lanes; the fifth time no lane is left.
        for (int i = 0; i < 5; i++) {
            // Menu position 1 reopens the my-music dialog on each pass, and its first row's action
            // button adds the song.
            menu(1);
            row(dialog("my_music").findViewById(R.id.rvMyMusic), 0).findViewById(R.id.ivActionMusic).performClick();
            ShadowLooper.idleMainLooper();
        }
        // The three default tracks plus one song on each of the four free lanes make 7. The fifth
        // add only shows the error.
        assertEquals(7, tracks().size());
        assertTrue(shows(editor.getWindow().getDecorView(), R.string.text_error_add_music));
        assertEquals(song.getPath(), tracks().get(6).getPath());
        assertEquals(2000, tracks().get(6).getDuration());
    }

    @Test
    public void audioExtractedFromVideoBecomesTrack() throws Exception {
        extractFrom("clip.mp4", true);
        // Extraction finishes off the main thread. The loop polls for a fourth track for up to 200
        // times 50 ms, idling the main looper each time.
        for (int i = 0; i < 200 && tracks().size() == 3; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        IEMusic extracted = tracks().get(3);
        // The extracted file must sit in the app's files folder under an Extract_ name of digits
        // with an aac extension, and must not be empty.
        assertTrue(extracted.getPath().matches(".*/files/Extract_\\d+\\.aac") && new File(extracted.getPath()).length() > 0);
        assertEquals(2000, extracted.getDuration());
    }

    @Test
    public void videoWithoutSoundIsRefused() throws Exception {
        extractFrom("mute.mp4", false);
        // The refusal text is searched for in the window that holds the extract dialog.
        assertTrue(shows(dialog("extract_audio").getRootView(), R.string.error_video_no_audio));
    }

    @Test
    public void volumeOfSelectedTrackAndOfVideoSaved() throws Exception {
        // A two-second 64x48 video at 10 frames per second.
        ffmpeg(new File(dir, "v.mp4"), "-f", "lavfi", "-i", "testsrc=d=2:s=64x48:r=10", "-pix_fmt", "yuv420p");
        // The project gets a video clip, so the panel offers the video's volume too.
        EditorManager.getInstance().addVideoClip(3, new File(dir, "v.mp4").getPath(), 64, 48, 0, 2000, 2000);
        // Waits until the clip added on the render thread is in place before the panel is opened.
        BlockingRunnable.runAndWait(EditorManager.getInstance().getRenderThread().getHandler(), () -> { });
        select(0);
        menu(2);
        ((SeekBar) editor.findViewById(R.id.sbMusic)).setProgress(40);
        ((SeekBar) editor.findViewById(R.id.sbVideo)).setProgress(30);
        editor.findViewById(R.id.ivSaveMusic).performClick();
        assertEquals(0.4f, tracks().get(0).getVolume(), 1e-6);
        assertEquals(0.3f, EditorManager.getInstance().getVideoVolume(), 1e-6);
    }

    @Test
    public void splitAtPlayHeadOnlyInsideTrack() {
        select(0);
        // The play head is still at 0, the track's very start. The split is refused, the count
        // stays at 3, and the error text shows.
        menu(3);
        assertEquals(3, tracks().size());
        assertTrue(shows(editor.getWindow().getDecorView(), R.string.txt_error_seperation_music));
        // 48 px times 31.25 ms puts the play head at 1500 ms, inside the first 0–3000 ms track.
        scrollTo(48);
        menu(3);
        assertEquals(4, tracks().size());
        IEMusic first = track(0);
        IEMusic second = track(1500);
        assertEquals(1500, first.getDuration());
        assertEquals(1500, second.getDuration());
        // The second piece starts playing its file 1500 ms in, so it continues where the first
        // piece stops.
        assertEquals(1500, second.getAudioStartTime());
    }

    @Test
    public void duplicateGoesAfterOriginalAndDeleteRemoves() {
        select(0);
        menu(4);
        assertEquals(4, tracks().size());
        IEMusic copy = tracks().get(3);
        // The copy starts after the 3000 ms end of the original, keeps its 3000 ms length, and
        // sits on a lower lane.
        assertTrue(copy.getStartTime() > 3000 && copy.getDuration() == 3000 && copy.getLocationY() > tracks().get(0).getLocationY());
        select(0);
        menu(5);
        assertEquals(3, tracks().size());
        // No other track starts at 0, so the lookup returns null once the selected track is
        // deleted.
        assertEquals(null, track(0));
    }

    @Test
    public void dragMovesTrackToOtherTimeAndLane() {
        tool("music");
        ItemDragContainer lanes = lanes();
        // The second lane item, which is the 3000–6000 ms track.
        View holder = lanes.getChildAt(1);
        // A drop onto the first track is refused, a drop on the second lane moves it there.
        move(lanes, holder, 96, 20);
        // The item is centred on the finger. 96 px is 3000 ms, so the track would start at 1500 ms
        // and overlap the first track. The drop is refused, and the track keeps its 3000–6000 ms
        // place.
        assertEquals(6000, track(3000).getEndTime());
        move(lanes, holder, 192, 60);
        // 192 px is 6000 ms. Centring a 3000 ms track there gives 4500–7500 ms. y 60 falls in the
        // second lane, whose location is 40.
        IEMusic moved = track(4500);
        assertEquals(7500, moved.getEndTime());
        assertEquals(40, moved.getLocationY());
        holder.performClick();
        // Selects the moved track and puts the play head at 6000 ms, inside its 4500–7500 ms span,
        // so the split succeeds.
        scrollTo(192);
        menu(3);
        // Both pieces stay on the lane the track was moved to.
        assertEquals(40, track(4500).getLocationY());
        // The new piece is appended at the end of the track list, so the last entry is the second
        // half.
        assertEquals(40, tracks().get(tracks().size() - 1).getLocationY());
    }

    @Test
    public void rightHandleTrimsTrack() {
        select(0);
        ViewGroup holder = (ViewGroup) lanes().getChildAt(0);
        // The last child is the trim handle. Checking getTouchLeft shows it is the right one.
        View handle = holder.getChildAt(holder.getChildCount() - 1);
        assertTrue(handle instanceof MaskButtonLayout && !((MaskButtonLayout) handle).getTouchLeft());
        // Dragging from 96 to 72 px is 24 px, or 750 ms. The 3000 ms track becomes 2250 ms, and no
        // track is added.
        trim(lanes(), handle, 96, 72);
        assertEquals(2250, track(0).getDuration());
        assertEquals(3, tracks().size());
    }

    private static List<IEMusic> tracks() {
        return EditorManager.getInstance().getMusicTracks();
    }

    private void menu(int position) {
        click(editor.findViewById(R.id.rvMusicMenu), position);
    }

    private void scrollTo(int x) {
        // The timeline scroll decides where the play head is; x is in pixels.
        editor.findViewById(R.id.flEditPanel).findViewById(R.id.customScrollView).scrollTo(x, 0);
    }

    /** Picks a device video, with or without sound, through my music and applies the extraction. */
    private void extractFrom(String name, boolean sound) throws Exception {
        // With sound, the sine input is muxed in and -shortest cuts both streams to two seconds.
        // Without sound, -an leaves the audio out.
        File video = media(name, MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), "-f", "lavfi", "-i",
                "testsrc=d=2:s=64x48:r=10", "-f", "lavfi", "-i", "sine=d=2", "-pix_fmt", "yuv420p", sound ? "-shortest" : "-an");
        // The streams Android's extractor finds in the file.
        DataSource source = DataSource.toDataSource(video.getPath());
        // The extractor shadow reports only registered tracks. A video track is always registered,
        // and an audio track only with sound, which is how the mute file reads as having no audio.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), new byte[0]);
        if (sound) ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[0]);
        tool("music");
        menu(1);
        dialog("my_music").findViewById(R.id.btnExtractAudio).performClick();
        click(dialog("select_video").findViewById(R.id.rvSelectVideo), 0);
        // Picks the first video from the select dialog, then applies it in the extract dialog.
        dialog("extract_audio").findViewById(R.id.ivApply).performClick();
    }

    private ItemDragContainer lanes() {
        return editor.findViewById(R.id.rev_container);
    }

    /** Opens the music tool and taps the lane item at that index. */
    private void select(int index) {
        // Opens the tool first, so that the lanes exist before the item is tapped.
        tool("music");
        lanes().getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    private IEMusic track(long start) {
        // Returns the first track in list order that starts at exactly that time, or null if none
        // does.
        for (IEMusic music : tracks()) if (music.getStartTime() == start) return music;
        return null;
    }

    private boolean shows(View view, int message) {
        // A depth-first search for any text view whose text equals the message exactly.
        if (view instanceof TextView && editor.getString(message).contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), message)) return true;
        }
        return false;
    }

    /** Makes the file with ffmpeg and lists it in the device's media store, as a phone's media scanner would. */
    private File media(String name, Uri table, String... input) throws Exception {
        File file = ffmpeg(new File(dir, name), input);
        // Registers the media provider from another test under the media authority, so that the
        // insert below and the app's queries reach it.
        Robolectric.setupContentProvider(SelectImageVideosActivityTest.Media.class, "media");
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("title", name);
        // Stored as text in the provider row.
        row.put("duration", "2000");
        row.put("_size", String.valueOf(file.length()));
        editor.getContentResolver().insert(table, row);
        return file;
    }

    @Test
    public void aSongWithoutArtistShowsNoneOnARecycledRow() {
        Robolectric.setupContentProvider(SelectImageVideosActivityTest.Media.class, "media");
        for (int i = 100; i < 200; i++) {
            ContentValues row = new ContentValues();
            row.put("_data", new File(dir, i + ".m4a").getPath());
            row.put("_display_name", i + ".m4a");
            row.put("title", i);
            row.put("duration", "2000");
            // Every song has an artist except the last one, 199, whose artist is null.
            row.put("artist", i < 199 ? "Band" : null);
            editor.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        tool("music");
        menu(1);
        // Scrolled down in two steps, so the last row is bound on a row used before.
        row(dialog("my_music").findViewById(R.id.rvMyMusic), 50);
        View last = row(dialog("my_music").findViewById(R.id.rvMyMusic), 99);
        assertEquals("", ((TextView) last.findViewById(R.id.tvAuthor)).getText().toString());
    }
}
