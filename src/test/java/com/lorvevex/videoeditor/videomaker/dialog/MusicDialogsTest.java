/*
 * Shows dialog fragments on a bare FragmentActivity to check how they survive recreation and how
 * the record dialog toggles its controls. The recreation test opens seven dialogs with distinct
 * tags, recreates the activity, and looks each tag up in the new activity's fragment manager.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import static com.brirolio.imageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.EffectCategoryAdapter;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicDialogsTest {

    @Test
    public void dialogsOpenWhenTheActivityIsRecreatedDoNotCrashIt() throws Exception {
        // Granted before any dialog is shown, so the recording dialog finds the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DataVideoObj video = new DataVideoObj();
        // ffmpeg writes a real 1 s, 64x48, 10 fps clip into the cache dir, and the duration is set
        // to the matching 1000 ms, so dialogs reading the video have a file to open.
        video.setIconResource(ffmpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4"),
                "-f", "lavfi", "-i", "testsrc=d=1:s=64x48:r=10", "-pix_fmt", "yuv420p").getPath());
        video.setDurationLong(1000);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        new FullImageDialog(video).show(manager, "full");
        MusicEffectDialog.newInstance(music -> { }).show(manager, "effect");
        EffectSelectDialog.newInstance(EffectCategoryAdapter.EffectCategory.CATEGORY_NATURE, effect -> { }).show(manager, "effect_selected");
        SelectVideoDialog.newInstance(picked -> { }).show(manager, "select_video");
        ExtractAudioDialog.newInstance(video, music -> { }).show(manager, "extract_audio");
        RecordMusicDialog.newInstance(music -> { }).show(manager, "record");
        OnlineMusicDialog.newInstance(music -> { }).show(manager, "online");
        // Idling commits the pending show transactions so every dialog is attached before the
        // recreate.
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys this activity and builds a new one with its own fragment manager, so
        // the old manager reference is stale afterward.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the online music dialog, which keeps no listener, stays; the others have lost theirs and close.
        manager = controller.get().getSupportFragmentManager();
        for (String tag : new String[]{"full", "effect", "effect_selected", "select_video", "extract_audio", "record"}) {
            assertNull(tag, manager.findFragmentByTag(tag));
        }
        assertTrue(manager.findFragmentByTag("online").isVisible());
    }

    @Test
    public void recordAgainShowsTheRecordButton() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecordMusicDialog dialog = RecordMusicDialog.newInstance(music -> { });
        dialog.show(host.getSupportFragmentManager(), "record");
        shadowOf(Looper.getMainLooper()).idle();
        // The same view object is checked again after ivRecordAgain, so the dialog must show this
        // view again rather than inflate a new one.
        View record = dialog.requireView().findViewById(R.id.ivRecord);
        record.performClick();
        record.performClick();
        assertEquals(View.GONE, record.getVisibility());
        dialog.requireView().findViewById(R.id.ivRecordAgain).performClick();
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.clAction).getVisibility());
    }
}
