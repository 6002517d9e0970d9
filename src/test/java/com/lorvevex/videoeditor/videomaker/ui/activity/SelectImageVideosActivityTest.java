package com.lorvevex.videoeditor.videomaker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.viewmodel.MediaViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectImageVideosActivityTest {

    @Test
    public void addedClipsCountAgainstTheProjectLimit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageVideosActivity.class)
                .putExtra("REQUEST_CODE", 114).putExtra("type", 2).putExtra("current_num_clips", 99);
        SelectImageVideosActivity activity = Robolectric.buildActivity(SelectImageVideosActivity.class, intent).setup().get();
        MediaViewModel viewModel = new ViewModelProvider(activity).get(MediaViewModel.class);
        DataVideoObj first = image("/sdcard/a.jpg");
        viewModel.setItemSelected(true, first);
        viewModel.setItemSelected(true, image("/sdcard/b.jpg"));

        activity.findViewById(R.id.ivNext).performClick();
        assertFalse(activity.isFinishing());

        viewModel.removeItem(first);
        activity.findViewById(R.id.ivNext).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("/sdcard/b.jpg", result.<DataVideoObj>getParcelableArrayListExtra("image path list").get(0).getIconResource());
    }

    private static DataVideoObj image(String path) {
        DataVideoObj obj = new DataVideoObj();
        obj.setIconResource(path);
        obj.setType("TYPE_IMAGE");
        return obj;
    }
}
