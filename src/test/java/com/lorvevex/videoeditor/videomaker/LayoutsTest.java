/*
 * Inflates every layout file the app itself ships, under the app theme, and reports all failures
 * at once with the innermost cause of each.
 */
package com.lorvevex.videoeditor.videomaker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Every layout of src/main/res/layout (R.layout also holds the libraries' layouts) inflates with
     * the app theme; a parent root lets item_mask_button's merge in.
     */
    @Test
    public void everyLayoutInflates() throws Exception {
        Properties config = new Properties();
        // Reads the test config from the classpath; the folder beside the merged manifest supplies
        // res/layout, whose file names are the layouts checked.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File layouts = new File(new File(config.getProperty("android_merged_manifest")).getParentFile(), "res/layout");
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        for (String file : layouts.list()) {
            // Strips .xml to get the R.layout field name, read by reflection; a file with no such
            // field throws a checked NoSuchFieldException, which the RuntimeException catch does
            // not take, so the test fails at once.
            String name = file.substring(0, file.length() - ".xml".length());
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), true);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
