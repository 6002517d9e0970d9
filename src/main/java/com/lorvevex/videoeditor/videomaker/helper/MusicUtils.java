/*
 * Builds MusicModel objects for background audio from three sources: the device's MediaStore audio
 * table, a bundled default track whose copy sits in the cache directory, and single .3gp
 * recordings given by path. It can also start an FFmpeg job that pulls the audio track out of a
 * video into a new .aac file in app-private storage. The lookups report failure by printing the
 * stack trace and returning an empty list or null rather than throwing.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.brirolio.imageeditor.EditListener;
import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.FFmpegUtils;
import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicUtils {

    /**
     * Returns an empty list without querying when the storage-permission check says access is
     * still needed. Rows come back sorted by title, and the column indices 0 to 3 read below
     * follow the order of the projection array: name, artist, file path, duration.
     */
    public static List<MusicModel> getMusicList(Context context) {
        if (VideoUtils.needsStoragePermission(context)) return new ArrayList<>();
        List<MusicModel> listSongs = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION};
        String selection = null;
        String sortOrder = MediaStore.Audio.Media.TITLE;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
        if (c != null) {
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Rows whose duration is null are skipped. A non-null string goes through
                    // parseLongSafe and is stored both as the playable duration and as the audio's
                    // full duration.
                    String durationStr = c.getString(3);
                    if (durationStr != null) {
                        long duration = TimeUtils.parseLongSafe(durationStr);
                        MusicModel musicModel = new MusicModel();
                        musicModel.setName(stripExtension(c.getString(0)));
                        musicModel.setAuthor(c.getString(1));
                        musicModel.setPath(c.getString(2));
                        musicModel.setDuration(duration);
                        musicModel.setDurationAudio(duration);
                        listSongs.add(musicModel);
                    }
                    c.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return listSongs;
    }

    /**
     * Cuts at the first dot, not the last, so "live.at.home.mp3" becomes "live", then trims
     * surrounding spaces.
     */
    private static String stripExtension(String str) {
        if (str.contains(".")) {
            int index = str.indexOf(".");
            str = str.substring(0, index);
        }
        return str.trim();
    }

    /**
     * Picks a destination that does not exist yet. With seconds 1234 the first try is
     * "Extract_1234.aac", and after that the counter is appended with no separator, giving
     * "Extract_12341.aac", "Extract_12342.aac" and so on. The returned model holds the full path
     * and the base name without counter or extension. The listener is handed to executeCommand
     * together with the built command.
     */
    public static MusicModel extractMusic(EditListener listener, Context context, DataVideoObj videoObj) {
        String outputDir = context.getFilesDir().getPath();
        String outputName = "Extract";
        outputName += "_" + System.currentTimeMillis() / 1000;
        String src = videoObj.getUri().getPath();
        File dest = new File(outputDir, outputName + ".aac");
        int i = 0;
        while (dest.exists()) {
            i++;
            dest = new File(outputDir, outputName + i + ".aac");
        }
        Logger.debug("MusicUtils", "startTrim: src: " + src);
        Logger.debug("MusicUtils", "startTrim: dest: " + dest.getAbsolutePath());
        String path = dest.getAbsolutePath();
        String cmd = FFmpegUtils.getExtractMusicFromVideoCmd(src, path);
        EditorManager.getInstance().executeCommand(context, cmd, listener);
        MusicModel musicModel = new MusicModel();
        musicModel.setName(outputName);
        musicModel.setPath(path);
        return musicModel;
    }

    public static MusicModel getDefaultMusic(Context context) {
        try {
            // The asset listing only confirms that "default_music.mp3" (matched
            // case-insensitively) is bundled. The file actually read is the copy under
            // StorageConfig.cachePath, so null is returned until that copy exists.
            for (String file : context.getAssets().list("default_music")) {
                if (file.equalsIgnoreCase("default_music.mp3")) {
                    File file1 = new File(StorageConfig.cachePath + file);
                    if (file1.exists()) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(file1.getAbsolutePath());
                        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long time = TimeUtils.parseLongSafe(duration);
                        MusicModel musicObject = new MusicModel();
                        musicObject.setDuration(time);
                        musicObject.setPath(file1.getAbsolutePath());
                        musicObject.setStartTime(0);
                        musicObject.setVolume(1f);
                        musicObject.setName("default");
                        return musicObject;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static MusicModel getMusicFromFile(Context context, String s) {
        try {
            // Only paths containing ".3gp" are accepted. The name is the last path segment cut
            // before its last ".3gp", so "/rec/take1.3gp" gives "take1". The model is marked as
            // downloaded and not selected, and a missing file or any exception yields null.
            if (s.contains(".3gp")) {
                File file = new File(s);
                if (file.exists()) {
                    String[] seg = s.split("/");
                    String name = seg[seg.length - 1];
                    name = name.substring(0, name.lastIndexOf((".3gp")));
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(file.getAbsolutePath());
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long time = TimeUtils.parseLongSafe(duration);
                    MusicModel musicObject = new MusicModel();
                    musicObject.setDuration(time);
                    musicObject.setPath(s);
                    musicObject.setName(name);
                    musicObject.setDownload(true);
                    musicObject.setSelected(false);
                    return musicObject;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
