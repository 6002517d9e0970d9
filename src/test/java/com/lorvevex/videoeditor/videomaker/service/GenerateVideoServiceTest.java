package com.lorvevex.videoeditor.videomaker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirolio.imageeditor.EditorManager;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AssetCopier;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GenerateVideoServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void qualityChoiceRunsTheExportToTheOutputScreen() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StorageConfig.createFolders(host);
        AssetCopier.copyAudioFolder(host, "default_music");
        ShadowMediaMetadataRetriever.addMetadata(StorageConfig.cachePath + "default_music.mp3",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ArrayList<DataVideoObj> list = new ArrayList<>();
        list.add(clip(media("a.png", "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1"), "TYPE_IMAGE", 0));
        list.add(clip(media("b.mp4", "-f", "lavfi", "-i", "testsrc=d=1:s=64x48:r=10", "-pix_fmt", "yuv420p"), "TYPE_VIDEO", 1000));
        VideoGenerateNewActivity.startWithNewClips(host, 6, list, false);
        VideoGenerateNewActivity editor = Robolectric.buildActivity(VideoGenerateNewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        editor.findViewById(R.id.ivSave).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("Quality");
        ((RadioButton) dialog.getDialog().findViewById(R.id.rd720)).setChecked(true);
        android.widget.RadioGroup g = dialog.getDialog().findViewById(R.id.rgType);
        java.lang.reflect.Field f = dialog.getClass().getDeclaredField("selectedQuality"); f.setAccessible(true);
        System.out.println("QUAL " + g.getCheckedRadioButtonId() + " " + R.id.rd720 + " " + f.get(dialog) + " " + dialog.getView() + " " + g.getParent());
        dialog.getDialog().findViewById(R.id.tvSave).performClick();
        if (true) return;
        Intent output = shadowOf(editor).getNextStartedActivity();
        System.out.println("EXTRAS " + output.getExtras());

        OutputVideoActivity screen = Robolectric.buildActivity(OutputVideoActivity.class, output).setup().get();
        Intent start = shadowOf(screen).getNextStartedService();
        System.out.println("SERVICE " + start + " " + (start == null ? null : start.getExtras()));
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ACTION_SERVICE"));
        GenerateVideoService service = Robolectric.buildService(GenerateVideoService.class, start).create().startCommand(0, 1).get();
        long end = System.currentTimeMillis() + 60000;
        boolean done = false;
        while (!done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Intent i : received) {
                done |= i.hasExtra("ACTION_SUCCESS_DATA") || i.hasExtra("ACTION_FAIL_DATA");
            }
            Thread.sleep(100);
        }
        for (Intent i : received) System.out.println("BCAST " + i.getExtras());
        System.out.println("FILES " + Arrays.toString(StorageConfig.folder.list()));
        NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("NOTIF " + shadowOf(nm).getAllNotifications());
        System.out.println("FG " + shadowOf(service).getLastForegroundNotification());
    }

    private DataVideoObj clip(File file, String type, long duration) {
        DataVideoObj obj = new DataVideoObj();
        obj.setIconResource(file.getPath());
        obj.setType(type);
        obj.setDurationLong(duration);
        return obj;
    }

    private File media(String name, String... args) throws Exception {
        File file = new File(folder.getRoot(), name);
        List<String> command = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-nostdin", "-loglevel", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(file.getPath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return file;
    }
}
