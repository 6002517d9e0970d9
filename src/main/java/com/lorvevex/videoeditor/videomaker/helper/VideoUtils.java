/*
 * Gathers media for the editor from several places: sound-effect and music tracks from assets that
 * were copied to local storage, images and videos from MediaStore, the app's rendered videos from
 * MediaStore or straight from StorageConfig.folder, and a single video from a content Uri. Each
 * video becomes a VideoModel tagged "TYPE_VIDEO", holding the numeric duration, the text from
 * formatDuration and a date-added value in seconds. The scan helpers register new output files
 * with the media scanner, and one of them records the resulting Uri in SettingsStore under
 * "KEY_LAST_FILE".
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.listener.FileListener;
import com.lorvevex.videoeditor.videomaker.model.EffectMusicObj;
import com.lorvevex.videoeditor.videomaker.model.ImageModel;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;
import com.lorvevex.videoeditor.videomaker.model.VideoModel;
import static com.lorvevex.videoeditor.videomaker.ui.activity.VideoUtils.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUtils {
    /**
     * Text that formatTitle removes from asset file names before display.
     */
    private static final String PREFIX = "mixkit";
    /**
     * A space followed by one or more digits; formatTitle drops the first such match.
     */
    private static final String SPLIT_BLANK = " [0-9]+";

    /**
     * Turns an asset file name into a display title. For "mixkit-rain-loop-2393.wav", dropping the
     * prefix and turning dashes into spaces gives " rain loop 2393.wav". Cutting at the first dot
     * gives " rain loop 2393", removing " 2393" and trimming gives "rain loop", and capitalizing
     * gives "Rain loop". If nothing is left, as with a name like ".wav", charAt(0) throws and the
     * exception reaches the caller.
     */
    private static String formatTitle(String nameOrigin) {
        String nameNew = nameOrigin;
        if (nameOrigin.contains(PREFIX)) {
            nameNew = nameOrigin.replace(PREFIX, "");
        }
        if (nameNew.contains("_")) {
            nameNew = nameNew.replace("_", " ");
        }
        if (nameNew.contains("-")) {
            nameNew = nameNew.replace("-", " ");
        }
        if (nameNew.contains(".")) {
            nameNew = nameNew.substring(0, nameNew.indexOf("."));
        }
        Pattern pattern = Pattern.compile(SPLIT_BLANK);
        Matcher matcher = pattern.matcher(nameNew);
        if (matcher.find()) {
            String textFound = matcher.group(0);
            // replace removes every occurrence of the matched text, not only the one that was
            // found.
            nameNew = nameNew.replace(textFound, "").trim();
        }

        // Check if the first character is a lowercase letter
        if (nameNew.charAt(0) >= 'a' && nameNew.charAt(0) <= 'z') {
            // Convert it to uppercase
            nameNew = nameNew.replaceFirst("^[a-z]", String.valueOf((char) (nameNew.charAt(0) - 32)));
        }
        return nameNew.trim();
    }

    /**
     * Opens the file with a MediaPlayer, prepares it synchronously and reads its duration, also
     * writing that duration into the model. Any failure leaves the result at 0.
     */
    private static int readDuration(EffectMusicObj musicModel) {
        int duration = 0;
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(musicModel.getPath());
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
            musicModel.setDuration(duration);
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Tries getVideoDuration first and falls back to a MediaPlayer only when that gives 0. The
     * same object is updated and returned.
     */
    public static EffectMusicObj withDuration(EffectMusicObj inputMusicModel) {
        long duration = getVideoDuration(inputMusicModel.getPath());
        if (duration == 0) {
            duration = readDuration(inputMusicModel);
        }
        inputMusicModel.setDuration(duration);
        return inputMusicModel;
    }

    public static List<EffectMusicObj> getSoundEffects(Context context, String name) {
        List<EffectMusicObj> userMusicModelList = new ArrayList<>();
        try {
            // Lists the asset subfolder "soundeffects/<name>". An exception anywhere, including in
            // formatTitle, ends the loop and returns the effects gathered so far.
            for (String file : context.getAssets().list("soundeffects/" + name)) {
                if (file.endsWith(".wav")) {
                    // Only wav files that already exist in StorageConfig.effectPath are listed, and
                    // they are looked up by asset file name alone.
                    File file1 = new File(StorageConfig.effectPath + file);
                    if (file1.exists()) {
                        String nameMusic = formatTitle(file);
                        EffectMusicObj musicModel = new EffectMusicObj();
                        musicModel.setPath(file1.getAbsolutePath());
                        musicModel.setName(nameMusic);
                        musicModel.setSelected(false);
                        Logger.debug("ttt", "changeNameEffectMusic: " + musicModel.toString());
                        userMusicModelList.add(musicModel);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userMusicModelList;
    }

    public static List<MusicModel> getMusicAssets(Context context) {
        List<MusicModel> userMusicModelList = new ArrayList<>();
        try {
            // Scans the root of the assets for .mp3 names and keeps only those whose copy exists
            // under StorageConfig.cachePath.
            for (String file : context.getAssets().list("")) {
                if (file.endsWith(".mp3")) {
                    File file1 = new File(StorageConfig.cachePath + file);
                    if (file1.exists()) {
                        long duration2 = getVideoDuration(file1.getAbsolutePath());
                        MusicModel userModel = new MusicModel();
                        // The value is divided by 1000, so a raw value of 185000 from
                        // getVideoDuration is stored as 185. MusicUtils stores MediaStore
                        // durations without this division.
                        userModel.setDuration(duration2 / 1000);
                        userModel.setPath(StorageConfig.cachePath + file);
                        // The name is the file name before its last ".mp3", e.g. "calm.mp3" gives
                        // "calm".
                        userModel.setName(file.substring(0, file.lastIndexOf(".mp3")));
                        userModel.setDownload(true);
                        userModel.setSelected(false);
                        userMusicModelList.add(userModel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userMusicModelList;
    }

    public static List<ImageModel> getImages(Context mContext) {
        List<ImageModel> arrayListImage = new ArrayList<>();

        String[] projection = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED};

        Uri images;
        // From Android Q on, the content Uri for the general external volume is built explicitly;
        // older releases use the legacy constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            images = MediaStore.Images.Media.getContentUri(MediaStore
                    .VOLUME_EXTERNAL);
        } else {
            images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        // Only path, id, size and date-added are requested, and rows are ordered by _ID.
        Cursor cur = mContext.getContentResolver().query(images, projection,
                null, null, MediaStore.Images.ImageColumns._ID);

        if (cur != null) {
            int count = cur.getCount();
            for (int i = 0; i < count; i++) {
                cur.moveToPosition(i);
                int dataColumnIndex = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int sizeColumnIndex = cur.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
                int columnDateAdded = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                String path = cur.getString(dataColumnIndex);
                String size = cur.getString(sizeColumnIndex);
                long dateAdded = cur.getLong(columnDateAdded);
                // Keeps rows with a non-empty path and a size of at least 100 bytes.
                // Long.parseLong runs only after the null and empty checks have passed.
                if (((path != null && !path.isEmpty() && size != null && !size.isEmpty() && Long.parseLong(size) >= 100))) {
                    ImageModel listPhotoName = new ImageModel();
                    listPhotoName.setImagePath(path);
                    listPhotoName.setType("TYPE_IMAGE");
                    listPhotoName.setDateAdded(dateAdded);
                    arrayListImage.add(listPhotoName);
                    Log.e("ttt", "getListPhoto: " + path + "//" + size);
                }
            }
            cur.close();
        }
        return arrayListImage;
    }

    public static List<VideoModel> getVideosFromMediaStore(Context context) {
        List<VideoModel> videoList = new ArrayList<>();
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Video.Media.getContentUri(MediaStore
                    .VOLUME_EXTERNAL);
        } else {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        // A null projection asks for every column. Rows come oldest first by DATE_ADDED because no
        // sort direction is given.
        Cursor cursor = context.getContentResolver().query(
                contentUri,
                null,
                null,
                null,
                MediaStore.Video.Media.DATE_ADDED
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int titleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                        int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                        int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                        int columnDateAdded = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);

                        String title = cursor.getString(titleIndex);
                        long duration = TimeUtils.parseLongSafe(cursor.getString(durationIndex));
                        String path = cursor.getString(dataIndex);
                        String size = cursor.getString(sizeIndex);
                        long dateAdded = cursor.getLong(columnDateAdded);

                        // Rows need a title, a path and a size of at least 100 bytes. The path
                        // string itself is parsed as the video Uri.
                        if (title != null && path != null && size != null && Long.parseLong(size) >= 100) {
                            VideoModel video = new VideoModel();
                            video.setVideoTitle(title);
                            video.setVideoUri(Uri.parse(path));
                            video.setNumberDuration(duration);
                            video.setVideoDuration(formatDuration(duration));
                            video.setPath(path);
                            video.setType("TYPE_VIDEO");
                            video.setDateAdded(dateAdded);
                            videoList.add(video);
                            Log.e("ttt", "getListVideos: " + path + "//" + size);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
               if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable x) {
                        e.addSuppressed(x);
                    }
                }
                throw e;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return videoList;
    }

    public static List<VideoModel> getCreatedVideos(Context context, Boolean isExternal, Uri uri) {
        //Check permission
        if (needsStoragePermission(context)) {
            Log.e("ttt", "checkSelfPermission: false");
            return new ArrayList<>();
        }
        List<VideoModel> finalList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uriVideo;
        // On Q and later, isExternal selects the primary external volume instead of all external
        // volumes; older releases have only one Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uriVideo = MediaStore.Video.Media.getContentUri(isExternal ?
                    MediaStore.VOLUME_EXTERNAL_PRIMARY : MediaStore.VOLUME_EXTERNAL);
        } else {
            uriVideo = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        Log.e("ttt", "bindAllSongs: uri " + uriVideo);
        // Only videos whose file path contains "Video_maker" are returned, newest first.
        Cursor cursorTrack = contentResolver.query(uriVideo, null, MediaStore.Video.Media.DATA + " like?", new String[]{"%Video_maker%"}, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursorTrack != null && cursorTrack.moveToFirst()) {
            do {
                //Get info
                String durationStr = cursorTrack.getString(cursorTrack.getColumnIndex(MediaStore.Video.Media.DURATION));
                long duration = TimeUtils.parseLongSafe(durationStr);
                String url = cursorTrack.getString(cursorTrack.getColumnIndex(MediaStore.Video.Media.DATA));
                long dateAdded = cursorTrack.getLong(cursorTrack.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                // When the parsed duration is 0 and a Uri was given, the duration is read from
                // that Uri with MediaMetadataRetriever. The retriever is released in finally, and
                // a failure leaves the duration at 0.
                if (uri != null && duration == 0) {
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(context, uri);
                            String duration2 = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            duration = TimeUtils.parseLongSafe(duration2);
                        } finally {
                            retriever.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //Add to list
                if (url != null) {
                    // The title is the last path segment with ".mp4" removed, e.g.
                    // "/x/Video_maker/trip.mp4" gives "trip".
                    String name = url.substring(url.lastIndexOf("/") + 1);

                    VideoModel model = new VideoModel();
                    model.setVideoTitle(name.replace(".mp4", ""));
                    model.setVideoUri(Uri.parse(url));
                    model.setNumberDuration(duration);
                    model.setVideoDuration(formatDuration(duration));
                    model.setPath(url);
                    model.setType("TYPE_VIDEO");
                    model.setDateAdded(dateAdded);
                    finalList.add(model);
                }
            } while (cursorTrack.moveToNext());

        }
        if (cursorTrack != null) {
            cursorTrack.close();
        }
        Log.e("ttt", "getListVideosCreated: size = " + finalList.size());
        return finalList;
    }

    public static List<VideoModel> getCreatedVideosExternal(Context context) {
        //Check permission
        if (needsStoragePermission(context)) {
            Log.e("ttt", "getListVideosCreatedExternal: false");
            return new ArrayList<>();
        }
        List<VideoModel> finalList = new ArrayList<>();
        // Reads the output folder directly instead of MediaStore. list() returns null when the
        // folder cannot be listed, which skips the block.
        if (StorageConfig.folder.exists() && StorageConfig.folder.list() != null) {
            List<String> myList = sortByModified(StorageConfig.folder.list());
            for (String name : myList) {
                // Names containing ".mp4" anywhere qualify. No video Uri is set on these models,
                // only the path.
                if (!name.isEmpty() && name.contains(".mp4")) {
                    String path = StorageConfig.folder.getAbsolutePath() + File.separator + name;
                    File file = new File(path);
                    long duration = getVideoDuration(path);
                    // lastModified is in milliseconds, so dividing by 1000 gives seconds, matching
                    // MediaStore's DATE_ADDED column used by the other loaders.
                    long dateAdded = file.lastModified() / 1000;

                    VideoModel model = new VideoModel();
                    model.setVideoTitle(name.replace(".mp4", ""));
                    model.setNumberDuration(duration);
                    model.setVideoDuration(formatDuration(duration));
                    model.setPath(path);
                    model.setType("TYPE_VIDEO");
                    model.setDateAdded(dateAdded);
                    finalList.add(model);
                }
            }
        }
        Log.e("ttt", "getListVideosCreated123: size = " + finalList.size());
        return finalList;
    }

    /**
     * Returns the first row with a non-null DATA path. It returns null when permission is needed,
     * when the query yields no cursor or no rows, or when no row has a path. The finally block
     * closes the cursor on every return.
     */
    public static VideoModel getVideoFromUri(Context context, Uri uri) {
        if (needsStoragePermission(context)) return null;
        Log.e("ttt", "getVideoFromUri: " + uri);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String durationStr = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        long duration = TimeUtils.parseLongSafe(durationStr);
                        String url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                        if (url != null) {
                            String name = url.substring(url.lastIndexOf("/") + 1);
                            VideoModel model = new VideoModel();
                            model.setVideoTitle(name.replace(".mp4", ""));
                            model.setVideoUri(Uri.parse(url));

                            model.setNumberDuration(duration);
                            model.setVideoDuration(formatDuration(duration));
                            model.setPath(url);
                            model.setType("TYPE_VIDEO");
                            model.setDateAdded(dateAdded);
                            return model;
                        }
                    } while (cursor.moveToNext());
                }
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public static void scanVideoFile(Context context, File file) {
        // new File(file, "") yields the same path as file. The callback only logs the path and the
        // Uri the scanner assigned.
        MediaScannerConnection.scanFile(context, new String[]{new File(file, "").toString()}, new String[]{"video/*"}, (path, uri) -> {
            Log.i("ttt", "Scanned " + path + ":");
            Log.i("ttt", "-> uri=" + uri);
        });
    }

    public static void scanVideoFileWithCallback(Context context, File file, FileListener listener) {
        // The listener receives the scanned path and Uri first. Then the Uri text, or null when
        // the scanner returned none, is stored under "KEY_LAST_FILE".
        MediaScannerConnection.scanFile(context, new String[]{new File(file, "").toString()}, new String[]{"video/*"}, (path, uri) -> {
            listener.onFileSelected(path, uri);
            String strUri = null;
            if (uri != null) {
                strUri = uri.toString();
            }
            SettingsStore.getInstance(context).putString("KEY_LAST_FILE", strUri);
        });
        // An ACTION_MEDIA_SCANNER_SCAN_FILE broadcast for the same file is sent in addition to the
        // scanner call above.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    // Sắp xếp file
    private static List<String> sortByModified(String[] files) {
        // Arrays.asList wraps the array itself, so sorting also reorders the passed array. The
        // order is newest lastModified first, with each name resolved inside StorageConfig.folder.
        List<String> results = Arrays.asList(files);
        Collections.sort(results, (o1, o2) -> {
            File o11 = new File(StorageConfig.folder.getAbsolutePath() + File.separator + o1);
            File o21 = new File(StorageConfig.folder.getAbsolutePath() + File.separator + o2);
            return Long.compare(o21.lastModified(), o11.lastModified());
        });
        return results;
    }

    /**
     * Converts milliseconds to "mm:ss", or to "hh:mm:ss" once an hour is reached. For example,
     * 65000 gives "01:05", and 3723000 gives hour 1, minute 2, second 3, so "01:02:03". The value
     * is cast to int first, so it must fit in an int.
     */
    public static String formatDuration(long mCurrentDuration) {
        int duration = (int) mCurrentDuration;
        int hour = duration / 3600000;
        int min = (duration / 60000) % 60;
        int second = (duration % 60000) / 1000;
        String result;
        if (hour > 0) {
            result = String.format("%02d:%02d:%02d", hour, min, second);
        } else {
            result = String.format("%02d:%02d", min, second);
        }
        return result;
    }
}
