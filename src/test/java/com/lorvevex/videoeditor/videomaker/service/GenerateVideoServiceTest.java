/*
 * Runs one saved project from the editor's Save button through the quality dialog and the output
 * screen into GenerateVideoService, and follows the service's local broadcasts to its final state.
 * Clips are real files written by ffmpeg, and their sizes and durations are registered with
 * Robolectric's metadata retriever shadow. The service is built from the exact intent that the
 * output screen started, and it is polled on a wall-clock loop because it works off the main
 * thread. A second test starts the service with a bare intent and checks only the channel of the
 * result notification.
 */
package com.lorvevex.videoeditor.videomaker.service;

import static com.brirolio.imageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirolio.imageeditor.EditorManager;
import com.lorvevex.videoeditor.videomaker.ui.activity.EditorLaunch;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AssetCopier;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.helper.StorageConfig;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.ui.activity.OutputVideoActivity;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoGenerateNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Both tests leave the service running in the background and wait on real time, with fixed limits
 * of 60 s, so a service that posts nothing ends as an assertion failure rather than a hang.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateVideoServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Save in the editor, 720p, through the output screen and the service into the export's four
     * stages. The sound stages run ffmpeg; the render stage gets no frames from the host's GL and
     * codec stand-ins, so the export ends in the failure the code reports.
     */
    @Test
    public void savedProjectExportsThroughTheServiceToTheReportedEndState() throws Exception {
        // A plain activity hosts the storage setup and launches the editor; started activities and
        // services are then read back from each activity's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StorageConfig.createFolders(host);
        AssetCopier.copyAudioFolder(host, "default_music");
        // The shadow retriever only answers for paths registered with it, so the copied default
        // music gets a 3000 ms duration here.
        ShadowMediaMetadataRetriever.addMetadata(StorageConfig.cachePath + "default_music.mp3",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ArrayList<DataVideoObj> list = new ArrayList<>();
        // The image clip is given a duration of 0 while the video clip gets 1000; both files are
        // 64x48 as registered in media.
        list.add(clip(media("a.png", "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1"), "TYPE_IMAGE", 0));
        list.add(clip(media("b.mp4", "-f", "lavfi", "-i", "testsrc=d=1:s=64x48:r=10", "-pix_fmt", "yuv420p"), "TYPE_VIDEO", 1000));
        // Clears the editor's static start guard so that a launch left over from another test
        // cannot block this one.
        EditorLaunch.forgetRunningEditor();
        VideoGenerateNewActivity.startWithNewClips(host, 6, list, false);
        // The editor is built from the intent the host actually started, so its extras carry the
        // clip list.
        VideoGenerateNewActivity editor = Robolectric.buildActivity(VideoGenerateNewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // With 16:9 and 720p chosen, the output is 720 high and 720 × 16 / 9 = 1280 wide, as the
        // next asserts check.
        EditorManager.getInstance().setRatio("16:9");

        editor.findViewById(R.id.ivSave).performClick();
        ShadowLooper.idleMainLooper();
        // The quality dialog is found by its fragment tag after the save click has been allowed to
        // commit it.
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("Quality");
        ((RadioButton) dialog.getDialog().findViewById(R.id.rd720)).setChecked(true);
        dialog.getDialog().findViewById(R.id.tvSave).performClick();
        OutputVideoActivity screen = Robolectric.buildActivity(OutputVideoActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // The service intent is taken from the output screen, so it is the screen and not the test
        // that builds the export parameters.
        Intent start = shadowOf(screen).getNextStartedService();
        assertEquals(1280, start.getIntExtra("KEY_PREVIEW_WIDTH_OUTPUT", 0));
        assertEquals(720, start.getIntExtra("KEY_PREVIEW_HEIGHT_OUTPUT", 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.marView).getVisibility());

        // Registered before the service starts, so no broadcast from the first stage is missed.
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ACTION_SERVICE"));
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand on the service
        // created from the screen's intent.
        GenerateVideoService service = Robolectric.buildService(GenerateVideoService.class, start)
                .create().startCommand(0, 1).get();
        // The service must be in the foreground with an ongoing notification while the export
        // runs.
        assertTrue((shadowOf(service).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Waits while nothing has arrived or the latest broadcast still carries progress; it stops
        // at the first final broadcast without a progress extra, or after 60 s.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
                && (received.isEmpty() || received.get(received.size() - 1).hasExtra("ACTION_PROGRESS_DATA")); ) {
            Thread.sleep(100);
            // Idling the main looper each round delivers the local broadcasts that the worker
            // posted to it.
            ShadowLooper.idleMainLooper();
        }

        // Both sound stages (0.1 each) finished before the render reported its frames.
        float progress = 0;
        // Takes the highest progress seen; broadcasts with no progress extra count as 0.
        for (Intent intent : received) {
            progress = Math.max(progress, intent.getFloatExtra("ACTION_PROGRESS_DATA", 0));
        }
        assertTrue(progress > 0.2f);
        // The last broadcast is the final one, and it must carry the failure flag.
        assertTrue(received.get(received.size() - 1).getBooleanExtra("ACTION_FAIL_DATA", false));
        // The screen hides both the play button and the progress marquee once it learns of the
        // failure.
        assertEquals(View.GONE, screen.findViewById(R.id.ivPlay).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.marView).getVisibility());
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // The result notification is posted with id 0, separate from the foreground one checked
        // earlier.
        Notification result = shadowOf(manager).getNotification(0);
        assertEquals(host.getString(R.string.text_title_generate_fail), shadowOf(result).getContentTitle());
        Intent reopen = shadowOf(result.contentIntent).getSavedIntent();
        assertEquals(OutputVideoActivity.class.getName(), reopen.getComponent().getClassName());
        // No file was produced, so the reopen intent carries an empty path rather than leaving it
        // out.
        assertEquals("", reopen.getStringExtra("VIDEO_PATH"));
        // The notification reopens the screen in the failure state.
        OutputVideoActivity reopened = Robolectric.buildActivity(OutputVideoActivity.class, reopen).setup().get();
        // The screen is rebuilt from the saved pending intent, as tapping the notification would
        // do.
        assertEquals(View.GONE, reopened.findViewById(R.id.progress).getVisibility());
        // Reading with a default of true means only a stored false passes, proving the service
        // cleared the processing flag.
        assertFalse(SettingsStore.getInstance(host).getBoolean("GENERATE_PROCESSING", true));
    }

    private DataVideoObj clip(File file, String type, long duration) {
        DataVideoObj obj = new DataVideoObj();
        // The clip's file path is stored as its icon resource.
        obj.setIconResource(file.getPath());
        obj.setType(type);
        obj.setDurationLong(duration);
        return obj;
    }

    private File media(String name, String... input) throws Exception {
        File file = ffmpeg(new File(folder.getRoot(), name), input);
        // The 64x48 size and 1000 ms duration match the ffmpeg sources, so the app's metadata
        // reads agree with the real files.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return file;
    }

    /**
     * A bare intent with no export extras still makes the service post a result; the loop waits up
     * to 600 × 100 ms for it.
     */
    @Test
    public void resultNotificationIsPostedOnAChannelThatIsShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StorageConfig.createFolders(app);
        Robolectric.buildService(GenerateVideoService.class, new Intent(app, GenerateVideoService.class))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 600 && shadowOf(manager).getNotification(0) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Notification result = shadowOf(manager).getNotification(0);
        // A channel with IMPORTANCE_NONE would hide the result, so any other importance passes.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, manager.getNotificationChannel(result.getChannelId()).getImportance());
    }
}
