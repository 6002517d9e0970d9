/*
 * Drives OutputVideoActivity under Robolectric through the stages of a render. Progress, success
 * and failure arrive as local broadcasts with action ACTION_SERVICE. A finished file can be played
 * and shared, and navigation is held back until the render ends. Tests either build the screen
 * bare, which starts the rendering service, or go through openResult, which hands it a ready mp4
 * by VIDEO_PATH as the success notification does. The @Before hook runs ahead of every test, so
 * FileProvider builds content URIs from the current sandbox's folders.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import static com.brirolio.imageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.dialog.VideoPreviewDialog;
import com.lorvevex.videoeditor.videomaker.helper.StorageConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OutputVideoActivityTest {

    /** FileProvider keeps the roots of the first sandbox that used it; each test has its own folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so setAccessible is needed and get(null) reads it
        // without an instance.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void serviceBroadcastsDriveProgressThenResult() {
        OutputVideoActivity activity = Robolectric.buildActivity(OutputVideoActivity.class).setup().get();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);

        // Progress travels as a fraction: 0.42f is shown as 42%.
        broadcasts.sendBroadcast(new Intent("ACTION_SERVICE").putExtra("ACTION_PROGRESS_DATA", 0.42f));
        // LocalBroadcastManager hands broadcasts to receivers through a main-thread handler, so
        // the looper must run before the views reflect them.
        ShadowLooper.idleMainLooper();
        assertEquals("42%", ((TextView) activity.findViewById(R.id.tvProgress)).getText().toString());

        broadcasts.sendBroadcast(new Intent("ACTION_SERVICE").putExtra("ACTION_SUCCESS_DATA", "/sdcard/video_maker_1.mp4"));
        ShadowLooper.idleMainLooper();
        // A success path swaps the progress view for the play button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.marView).getVisibility());
    }

    @Test
    public void resultFromTheNotificationPlaysInThePreviewDialog() throws Exception {
        OutputVideoActivity activity = openResult();

        activity.findViewById(R.id.ivPlay).performClick();
        // Dialog fragments are committed asynchronously; idling lets the transaction run before
        // the lookup by tag.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("full_generation") instanceof VideoPreviewDialog);
    }

    @Test
    public void shareOffersTheChooserOrTheNamedAppOrItsStorePage() throws Exception {
        OutputVideoActivity activity = openResult();

        activity.findViewById(R.id.ll1).performClick();
        // ll1 starts a chooser, and the send intent it wraps carries the file as a FileProvider
        // content URI rather than a raw path.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.lorvevex.videoeditor.videomaker.fileprovider/video_maker/Video_maker/video_maker_1.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // With WhatsApp not installed, ll3 opens the store page for its package.
        activity.findViewById(R.id.ll3).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp",
                shadowOf(activity).getNextStartedActivity().getDataString());
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Adding an activity with a MAIN/LAUNCHER filter makes the package manager report WhatsApp
        // as installed, so the next click addresses the send intent to it directly.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        activity.findViewById(R.id.ll3).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
    }

    @Test
    public void backAndHomeWaitForTheVideoAndRetryReturnsToTheEditor() {
        // Gives the activity manager a single app task that reports two activities, set up before
        // the screen is built.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.numActivities = 2;
        ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
        shadowOf(appTask).setTaskInfo(task);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Arrays.asList(appTask));
        OutputVideoActivity activity = Robolectric.buildActivity(OutputVideoActivity.class,
                new Intent(context, OutputVideoActivity.class).putExtra("KEY_PREVIEW_WIDTH", 320)).setup().get();
        // Without VIDEO_PATH the screen starts rendering at once through a foreground service.
        assertEquals("START_FOREGROUND_ACTION", shadowOf(activity).getNextStartedService().getAction());

        // While rendering, back and both toolbar buttons are ignored: the screen does not finish
        // and no activity is started.
        activity.onBackPressed();
        activity.findViewById(R.id.ivBack).performClick();
        activity.findViewById(R.id.ivHome).performClick();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the failure broadcast arrives, the same buttons act.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_SERVICE").putExtra("ACTION_FAIL_DATA", true));
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.ivHome).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Comparing the whole flag word means no other flags may be set on the home intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        activity.findViewById(R.id.ivBack).performClick();
        // Back after a failure stops the service and closes the screen.
        assertEquals("STOP_SERVICE_FOREGROUND", shadowOf(activity).getNextStartedService().getAction());
        assertTrue(activity.isFinishing());
    }

    /**
     * The screen as the success notification opens it, on a small mp4 in the output folder.
     */
    private OutputVideoActivity openResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Folders are created before StorageConfig.folder is read for the output path.
        StorageConfig.createFolders(context);
        File video = new File(StorageConfig.folder, "video_maker_1.mp4");
        // One second at 10 fps gives a ten-frame 64x48 clip.
        ffmpeg(video, "-f", "lavfi", "-i", "testsrc=d=1:s=64x48:r=10", "-pix_fmt", "yuv420p");
        // Robolectric's retriever returns only metadata registered for a path, so the 1000 ms
        // duration has to be added by hand.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return Robolectric.buildActivity(OutputVideoActivity.class,
                new Intent(context, OutputVideoActivity.class).putExtra("VIDEO_PATH", video.getPath())).setup().get();
    }
}
