/*
 * Runs three FFmpeg-backed export stages one at a time against tiny media generated by ffmpeg in a
 * temporary folder, then inspects their output files with ffprobe. Each test builds its inputs
 * with make, calls the task directly through call(), and checks the returned label or text and the
 * streams or duration of the result. All tasks share one ExportVideoThread over a one-clip
 * project.
 */
package com.brirolio.imageeditor.tasks;

import static com.brirolio.imageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.ExportListener;
import com.brirolio.imageeditor.FFmpegUtils.AudioInput;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The FFmpeg stages of an export, run on small files made with ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportStagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ExportVideoThread thread;

    @Before
    public void setUp() {
        // EditorManager comes from getInstance, so the same instance is initialised and given a
        // new project before every test; the single 1000 ms image clip gives the timeline its
        // length.
        EditorManager editor = EditorManager.getInstance();
        editor.init(RuntimeEnvironment.getApplication());
        editor.newProject();
        editor.addImageClip(0, "none.png", 1000);
        thread = new ExportVideoThread(editor, 64, 64, 64, 64, folder.getRoot(), null, new ExportListener());
    }

    @Test
    public void preProcessGivesASilentVideoASoundTrack() throws Exception {
        File video = make("silent.mp4", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=25", "-t", "1", "-pix_fmt", "yuv420p");
        File silence = make("silenceTrack.opus", "-f", "lavfi", "-i", "anullsrc=r=48000:cl=stereo", "-t", "1");
        List<AudioInput> inputs = new ArrayList<>();
        // A video-only input: lavfi testsrc produces no audio stream, so the clip has nothing for
        // the silence file to stand in for but itself.
        inputs.add(new AudioInput(video.getPath(), 0, 1000, 0, 1000, 1f, 1f, AudioInput.VIDEO_TYPE));

        new AudioPreProcessTask(thread, inputs, folder.getRoot(), silence.getPath(), new ExportListener(), 0, 4).call();

        // After the call, the first entry of inputs must name a new preprocess_video_ file rather
        // than silent.mp4.
        assertTrue(new File(inputs.get(0).getPath()).getName().startsWith("preprocess_video_"));
        assertEquals("video,audio", probe(new File(inputs.get(0).getPath()), "stream=codec_type"));
    }

    @Test
    public void audioMergeMixesTheInputsOverTheTimeline() throws Exception {
        File tone = make("tone.aac", "-f", "lavfi", "-i", "sine=frequency=440:duration=2");
        // Both inputs read the same 2 s tone, which is longer than the 1 s timeline, so the
        // duration check below shows the cut.
        List<AudioInput> inputs = Arrays.asList(
                new AudioInput(tone.getPath(), 0, 1000, 0, 1000, 1f, 0.5f, AudioInput.AUDIO_TYPE),
                new AudioInput(tone.getPath(), 500, 1000, 0, 1000, 2f, 1f, AudioInput.AUDIO_TYPE));
        File out = new File(folder.getRoot(), "audio_merged.aac");

        TextTask result = new AudioMergeTask(thread, inputs, out, new ExportListener(), 1, 4).call();

        assertEquals(out.getAbsolutePath(), result.getText());
        // The mix is cut to the editor's 1 s timeline.
        assertEquals(1.0, Double.parseDouble(probe(out, "format=duration")), 0.1);
    }

    @Test
    public void audioVideoMergePutsTheSoundUnderTheVideo() throws Exception {
        File video = make("video_edited_only.mp4", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=25", "-t", "1", "-pix_fmt", "yuv420p");
        File audio = make("audio_merged.aac", "-f", "lavfi", "-i", "sine=frequency=440:duration=1");
        File out = new File(folder.getRoot(), "video_maker.mp4");

        // The cast assumes call() returns a LabelTask for this stage.
        LabelTask result = (LabelTask) new AudioVideoMergeTask(thread, audio.getPath(), video.getPath(), out,
                new ExportListener(), 3, 4).call();

        assertEquals(out.getAbsolutePath(), result.getLabel());
        assertEquals("video,audio", probe(out, "stream=codec_type"));
    }

    private File make(String name, String... args) throws Exception {
        return ffmpeg(new File(folder.getRoot(), name), args);
    }

    /**
     * Lists only the requested entries as bare CSV values (p=0 drops the section name) and joins
     * output lines with commas, so two streams read as "video,audio". The output is read fully
     * before waitFor so ffprobe cannot stall on a full output pipe.
     */
    private static String probe(File file, String entries) throws Exception {
        Process process = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "csv=p=0", file.getPath()).start();
        String out = new String(process.getInputStream().readAllBytes()).trim().replace('\n', ',');
        process.waitFor();
        return out;
    }
}
