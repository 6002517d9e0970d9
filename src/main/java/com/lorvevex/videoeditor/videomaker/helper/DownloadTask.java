/*
 * Downloads one URL to a file on whichever thread runs it and reports the outcome through a
 * Handler. run calls downloadSafely, which wraps download. download reads the whole response into
 * memory, creates the directory part of savePath, then writes the bytes out. An exception in
 * either layer sets failed, and run then posts a message whose what is threadId and whose obj is a
 * status string.
 */
package com.lorvevex.videoeditor.videomaker.helper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadTask implements Runnable {

    Handler handler;
    int threadId;

    String url;
    String marker;
    String savePath;
    /**
     * This flag is only ever set to true and never cleared, so once set it stays set for the life
     * of the instance.
     */
    boolean failed;

    public DownloadTask(
            int threadId,
            String url,
            String marker,
            String savePath,
            Handler handler
    ) {
        this.threadId = threadId;
        this.handler = handler;
        this.url = url;
        this.marker = marker;
        this.savePath = savePath;
        Log.e("DownloadThread", "DownloadThread: " + "///" + url + "///" + marker + "///" + savePath);
    }

    private void download(String url, String marker, String savePath) {
        try (InputStream input = new URL(url).openStream()) {
            Log.d("DownloadThread", "on do in background, url get input stream");
            BufferedInputStream bis = new BufferedInputStream(input);
            Log.d("DownloadThread", "on do in background, create buffered input stream");

            //find path by marker
            int markerIndex = savePath.indexOf(marker);
            // Keeps everything before the first occurrence of marker; with savePath "/x/y/a.png"
            // and marker "a.png", the directory is "/x/y/".
            String directoryPath = savePath.substring(0, markerIndex);
            File f = new File(directoryPath);
            // mkdirs returns false both when it fails and when the directory already exists, and
            // the download carries on either way.
            boolean wasSuccessful = f.mkdirs();
            Log.e("ttt", wasSuccessful ? " getBitmap: path exists" : " getBitmap: path not exists");
            // collect the whole download in memory
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Log.d("DownloadThread", "on do in background, create buffered array output stream");
            Log.d("DownloadThread", "on do in background, write byte to baos");
            while (true) {
                int data = bis.read();
                if (data == -1) break;   //if at the end => break
                else baos.write(data);

            }
            Log.d("DownloadThread", "on do in background, done write");
            Log.d("DownloadThread", "on do in background, create fos");
            // The file is opened only after the full body is in memory, so an error during the
            // transfer leaves no partial file behind.
            File myFile = new File(savePath);
            try (FileOutputStream fos = new FileOutputStream(myFile)) {
                fos.write(baos.toByteArray());
            }

        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }

    }

    /**
     * Catches runtime exceptions such as a bad marker so run still posts its report; the result is
     * always null.
     */
    private Bitmap downloadSafely(String url, String marker, String savePath) {

        try {
            download(url, marker, savePath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ttt", "Exception getBitmap: " + e.getMessage());
            failed = true;
        }
        return null;
    }

    public void postProgress(int threadId, String status) {
        // The message is handled on the handler's own thread, where threadId arrives as what and
        // status arrives as obj.
        handler.obtainMessage(threadId, status).sendToTarget();

    }

    @Override
    public void run() {
        Log.i("DownloadThread", "Starting Thread : " + threadId);

        // A message is posted whether or not the download succeeded; its status tells the two
        // apart.
        downloadSafely(url, marker, savePath);

        //report back to handler
        postProgress(threadId, failed ? "Thread Failed" : "Thread Completed");

        Log.i("DownloadThread", "Thread Completed " + threadId);

    }

}
