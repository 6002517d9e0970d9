/*
 * Copies bundled app assets onto the device and publishes the destination folders through the
 * static path fields of StorageConfig, which other code then reads. copyAssetsToDirs sorts
 * top-level assets by extension and name prefix. copyAudioFolder and copyEffectFolder walk a named
 * asset folder and pass entries without a dot to copyEffectFolder. copyPatternAssets handles the
 * "pattern" folder. Every copy skips a destination file that already exists, and a failure on one
 * file is logged while the loop moves on. Each copy routine ends by requesting a media scan.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaExtractor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.brirolio.imageeditor.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

    /**
     * Creates the working folders, records their paths in StorageConfig, then copies the matching
     * top-level assets into them, so it sets up every path the routing below needs.
     */
    public static void copyAssetsToDirs(Context context) {
        // Effect and Audio live under the app's internal files directory; Theme, Pattern, Images
        // and Download live under the app-specific external files directory.
        File tempDir = new File(context.getFilesDir() + "/Download/Effect");
        File cacheDir = new File(context.getFilesDir() + "/Download/Audio");
        File imageDir = new File(context.getExternalFilesDir(null) + "/Download/Theme");
        // patternDir is not created here; only its path is published below, and copyPatternAssets
        // creates the folder.
        File patternDir = new File(context.getExternalFilesDir(null) + "/Pattern");
        File exportDir = new File(context.getExternalFilesDir(null) + "/Download/Images");

        // musicDir is the parent of Theme and Images, so their mkdirs calls usually create it
        // already and this check mostly finds it present.
        File musicDir = new File(context.getExternalFilesDir(null) + "/Download");

        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }

        // Each path ends in a separator so callers can append a bare file name, e.g. effectPath +
        // "x.wav" gives ".../Download/Effect/x.wav".
        StorageConfig.effectPath = tempDir.getAbsolutePath() + File.separator;
        StorageConfig.cachePath = cacheDir.getAbsolutePath() + File.separator;
        StorageConfig.themePath = imageDir.getAbsolutePath() + File.separator;
        StorageConfig.patternPath = patternDir.getAbsolutePath() + File.separator;
        StorageConfig.imagesPath = exportDir.getAbsolutePath() + File.separator;
        StorageConfig.downloadPath = musicDir.getAbsolutePath() + File.separator;


        // videoMakerPath is read from StorageConfig rather than derived here, so it must already
        // hold a value before this call.
        File videoMakerDir = new File(StorageConfig.videoMakerPath);
        if (!videoMakerDir.exists()) {
            videoMakerDir.mkdirs();
        }

        AssetManager assetManager = context.getAssets();
        String[] fileList = null;
        try {
            // The empty name lists the asset root; subfolder names come back too but never match
            // the extension filter below, so they are ignored.
            fileList = assetManager.list("");
        } catch (IOException e) {
            Logger.debug("tag", "Failed to get asset file list. " + e.getLocalizedMessage());
        }
            if (fileList != null) {
            for (String fileName : fileList) {
                if (fileName.endsWith(".mp3") || fileName.endsWith(".png") || fileName.endsWith(".wav")) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open(fileName);
                        File outFile;
                        // Routing example: "a.mp3" goes to the Audio folder, "b.wav" to Effect,
                        // "theme1.png" to Theme, and any other .png such as "bg.png" to Images.
                        if (fileName.endsWith(".mp3")) {
                            outFile = new File(StorageConfig.cachePath);
                        } else if (fileName.endsWith(".wav")) {
                            outFile = new File(StorageConfig.effectPath);
                        } else if (fileName.startsWith("theme")) {
                            outFile = new File(StorageConfig.themePath);
                        } else {
                            outFile = new File(StorageConfig.imagesPath);
                        }
                        // If the folder is missing, it is created and the copy happens only when
                        // mkdirs succeeds; if that fails, the asset is skipped without a log
                        // entry.
                        if (!outFile.exists()) {
                            if (!outFile.mkdirs()) {
                            } else {
                                File imageFile = new File(outFile, fileName);
                                // An existing file with the same name is left untouched, so repeat
                                // calls do not rewrite copied assets.
                                if (!imageFile.exists()) {
                                    out = new FileOutputStream(imageFile);
                                    copyStream(in, out);
                                }
                            }
                        } else {
                            File imageFile = new File(outFile, fileName);
                            if (!imageFile.exists()) {
                                out = new FileOutputStream(imageFile);
                                copyStream(in, out);
                            }
                        }
                    } catch (IOException e) {
                        // The error is logged and the for-loop continues with the next asset name.
                        Logger.debug("tag", "Failed to copy asset file: " + fileName + " ; " + e.getLocalizedMessage());
                    } finally {
                        // Both streams are closed in finally; out stays null whenever no copy was
                        // attempted, so only opened streams are closed.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // The scan request goes out after all copies, whether or not any file was written.
        scanExternalStorage(context);
    }

    /**
     * Copies audio and image files from one asset folder into the Audio folder and refreshes
     * StorageConfig.cachePath first. Subfolders go to copyEffectFolder rather than back into this
     * method, so nested entries follow that method's rules.
     */
    public static void copyAudioFolder(Context context, String folderName) {
        File cacheDir = new File(context.getFilesDir() + "/Download/Audio");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        StorageConfig.cachePath = cacheDir.getAbsolutePath() + File.separator;

        AssetManager assetManager = context.getAssets();
        String[] fileList = null;
        try {
            fileList = assetManager.list(folderName);
        } catch (IOException e) {
            Logger.debug("tag", "Failed to get asset file list." + e.getLocalizedMessage());
        }
        if (fileList != null) {
            for (String name : fileList) {
                // An entry without a dot is treated as a folder; within it, only .wav and .mp3
                // files are copied.
                if (!name.contains(".")) {
                    copyEffectFolder(context, folderName + "/" + name);
                } else if (name.endsWith(".wav") || name.endsWith(".mp3") || name.endsWith(".opus") || name.endsWith(".jpg")) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open(folderName + "/" + name);
                        // Every accepted type, .wav and .jpg included, lands in the Audio folder
                        // here, unlike copyEffectFolder, which sends .wav to Effect.
                        File outPath = new File(StorageConfig.cachePath);
                        if (!outPath.exists()) {
                            if (!outPath.mkdirs()) {
                            } else {
                                File outFile = new File(outPath, name);
                                if (!outFile.exists()) {
                                    out = new FileOutputStream(outFile);
                                    copyStream(in, out);
                                }
                            }
                        } else {
                            File outFile = new File(outPath, name);
                            if (!outFile.exists()) {
                                out = new FileOutputStream(outFile);
                                copyStream(in, out);
                            }
                        }
                    } catch (IOException e) {
                        Logger.debug("tag", "Failed to copy asset file: " + name + e.getLocalizedMessage());
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // The scan runs once per call, after all entries of this folder have been handled.
        scanExternalStorage(context);
    }

    /**
     * Copies .wav files to the Effect folder and .mp3 files to StorageConfig.cachePath, recursing
     * into dotless entries. All levels land flat in those two folders, so if two subfolders hold
     * "x.wav", the second copy is skipped because the first already exists. Each recursive call
     * also sets effectPath again and requests its own media scan.
     */
    public static void copyEffectFolder(Context context, String folderName) {
        File tempDir = new File(context.getFilesDir() + "/Download/Effect");

        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        StorageConfig.effectPath = tempDir.getAbsolutePath() + File.separator;

        AssetManager assetManager = context.getAssets();
        String[] fileList = null;
        try {
            fileList = assetManager.list(folderName);
        } catch (IOException e) {
            Logger.debug("tag", "Failed to get asset file list. " + e.getLocalizedMessage());
        }
        if (fileList != null) {
            for (String name : fileList) {
            if (!name.contains(".")) {
                copyEffectFolder(context , folderName+ "/" + name);
            } else if (name.endsWith(".wav") || name.endsWith(".mp3")) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(folderName + "/" + name);

                    File outFile;
                    if (name.endsWith(".wav")) {
                        outFile = new File(StorageConfig.effectPath);

                    } else {
                        // cachePath is not set by this method; it relies on copyAssetsToDirs or
                        // copyAudioFolder having set it before.
                        outFile = new File(StorageConfig.cachePath);
                    }

                    if (!outFile.exists()) {
                        if (!outFile.mkdirs()) {
                        } else {
                            File imageFile = new File(outFile, name);
                            if (!imageFile.exists()) {
                                out = new FileOutputStream(imageFile);
                                copyStream(in, out);
                            }
                        }
                    } else {
                        File imageFile = new File(outFile, name);
                        if (!imageFile.exists()) {
                            out = new FileOutputStream(imageFile);
                            copyStream(in, out);
                        }
                    }
                } catch (IOException e) {
                    Logger.debug("tag", "Failed to copy asset file: " + name + " ; " + e.getLocalizedMessage());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            }
        }

        scanExternalStorage(context);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; a
     * 2500-byte asset is written as 1024, 1024 and 452. The streams are neither flushed nor closed
     * here; callers close them.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    /**
     * Copies only .png files from the "pattern" asset folder into the external Pattern folder,
     * creating the folder and setting StorageConfig.patternPath before any copy.
     */
    public static void copyPatternAssets(Context context) {
        File patternDir = new File(context.getExternalFilesDir(null) + "/Pattern");
        if (!patternDir.exists()) {
            patternDir.mkdirs();
        }

        StorageConfig.patternPath = patternDir.getAbsolutePath() + File.separator;

        AssetManager assetManager = context.getAssets();
        String[] fileList = null;
        try {
            fileList = assetManager.list("pattern");
        } catch (IOException e) {
            Logger.debug("tag", "Failed to get asset file list. " + e.getLocalizedMessage());
        }
        if (fileList != null) {
            for (String docName : fileList) {
                if (docName.endsWith(".png")) {
                    Log.e("ttt", "copyPattern: " + docName);
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open("pattern" + "/" + docName);
                        // The folder was already created at the top, so the mkdirs branch only
                        // runs if it is still missing at this point.
                        if (!patternDir.exists()) {
                            if (!patternDir.mkdirs()) {
                            } else {
                                File imageFile = new File(patternDir, docName);
                                if (!imageFile.exists()) {
                                    out = new FileOutputStream(imageFile);
                                    copyStream(in, out);
                                    Log.e("ttt", "copyPattern out: " + imageFile.getAbsolutePath());
                                }
                            }
                        } else {
                            File imageFile = new File(patternDir, docName);
                            if (!imageFile.exists()) {
                                out = new FileOutputStream(imageFile);
                                copyStream(in, out);
                                Log.e("ttt", "copyPattern out: " + imageFile.getAbsolutePath());
                            }
                        }
                    } catch (IOException e) {
                        Logger.debug("tag", "Failed to copy pattern file: " + docName + " ; " + e.getLocalizedMessage());
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        scanExternalStorage(context);
    }

    /**
     * Uses the number of tracks in the file, not a channel count: exactly 2 tracks gives true, and
     * 1 or 3 gives false. An IOException from setDataSource reaches the caller.
     */
    public static boolean isStereoAudio(String audioFilePath) throws IOException {
        // 创建 MediaExtractor 实例
        MediaExtractor mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(audioFilePath);

        boolean isStereo = false;
        int trackCount = mediaExtractor.getTrackCount();
        if (trackCount == 2) {
            isStereo = true;
        }

        mediaExtractor.release();

        return isStereo;
    }

    /**
     * Requests a scan of the external storage root with no MIME types. The callback arrives later
     * and only logs the path and Uri, so callers do not wait for it.
     */
    public static void scanExternalStorage(Context context) {
        MediaScannerConnection.scanFile(context,
                new String[]{Environment.getExternalStorageDirectory().toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.info("ExternalStorage", "Scanned " + path + ":");
                        Logger.info("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }
}
