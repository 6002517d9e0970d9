/*
 * Chooses the app's root media folder, creates it if needed, and stores it in the static folder
 * field, which stays null until createFolders runs.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.brirolio.imageeditor.utils.Logger;

import java.io.File;

public class StorageConfig {
    /**
     * Evaluated once at class load, from the shared external storage root.
     */
    public static final String videoMakerPath = Environment.getExternalStorageDirectory()
            + File.separator + "Video_Maker";

    public static File folder;
    public static String themePath;
    public static String patternPath;
    public static String imagesPath;
    public static String downloadPath;
    public static String effectPath;
    public static String cachePath;

    public static void createFolders(Context context){

        // From API 29 (Q) onward, it uses the app-specific external files directory instead of the
        // shared path.
        folder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                context.getExternalFilesDir("Video_maker") :
                new File(videoMakerPath);

        if (!folder.exists()) {
            // A failure here is only logged; folder is still assigned, and callers get the path
            // either way.
            boolean wasSuccessful = folder.mkdirs();
            if (!wasSuccessful) {
                Logger.error("ttt", "setConstants: can't create folder");
            } else {
                Logger.error("ttt", "setConstants: create folder OK");
            }
        } else {
            Logger.error("ttt", "setConstants: folder exists");
        }

    }
}
