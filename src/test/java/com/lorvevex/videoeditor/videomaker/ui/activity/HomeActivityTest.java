package com.lorvevex.videoeditor.videomaker.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lorvevex.videoeditor.videomaker.helper.StorageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void storageFolderIsReadyAtStartWhenPermissionWasGrantedEarlier() {
        StorageConfig.folder = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNotNull(StorageConfig.folder);
        assertTrue(StorageConfig.folder.isDirectory());
    }
}
