package com.lorvevex.videoeditor.videomaker.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvevex.videoeditor.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OutputVideoActivityTest {

    @Test
    public void serviceBroadcastsDriveProgressThenResult() {
        OutputVideoActivity activity = Robolectric.buildActivity(OutputVideoActivity.class).setup().get();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);

        broadcasts.sendBroadcast(new Intent("ACTION_SERVICE").putExtra("ACTION_PROGRESS_DATA", 0.42f));
        ShadowLooper.idleMainLooper();
        assertEquals("42%", ((TextView) activity.findViewById(R.id.tvProgress)).getText().toString());

        broadcasts.sendBroadcast(new Intent("ACTION_SERVICE").putExtra("ACTION_SUCCESS_DATA", "/sdcard/video_maker_1.mp4"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.marView).getVisibility());
    }
}
