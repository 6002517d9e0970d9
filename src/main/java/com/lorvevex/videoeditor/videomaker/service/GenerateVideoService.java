/*
 * Runs a video export as a started service. Each start reads input and output sizes from the
 * intent, hands them to EditorManager's export, and then promotes the service to the foreground
 * with an ongoing notification. Export callbacks report through local broadcasts with action
 * "ACTION_SERVICE": progress, the output path, or a failure flag. They also keep the
 * "GENERATE_PROCESSING" flag in SettingsStore and post a result notification that opens
 * OutputVideoActivity. Progress from several phases is folded into one fraction using the weight
 * tables filled in onCreate. A start with action "STOP_SERVICE_FOREGROUND" ends the service
 * instead.
 */
package com.lorvevex.videoeditor.videomaker.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brirolio.imageeditor.ExportListener;
import com.brirolio.imageeditor.utils.Logger;
import com.brirolio.imageeditor.EditorManager;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.StorageConfig;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.helper.VideoUtils;
import com.lorvevex.videoeditor.videomaker.ui.activity.OutputVideoActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GenerateVideoService extends Service {
    /**
     * Keyed by the subNode value the exporter reports, and each array holds one weight per phase
     * index. The entries of every array sum to 1.0, so all phases at full progress give a total of
     * 1.0.
     */
    private final Map<Integer, float[]> progressWeights = new HashMap<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only start this service with intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        progressWeights.clear();

        // Phase index is the array index, so with 3 nodes phase 1 carries 80% of the bar. For
        // example, phases at 1.0, 0.5 and 0.0 give 0.1 + 0.4 + 0 = 0.5.
        progressWeights.put(1, new float[]{1.0f});
        progressWeights.put(3, new float[]{0.1f, 0.8f, 0.1f});
        progressWeights.put(4, new float[]{0.1f, 0.1f, 0.7f, 0.1f});
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system delivers a null intent when it recreates a sticky service after killing it,
        // which carries no sizes to export, so this defers to the default handling.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        // stopSelfResult stops the service only if startId is the latest start, so a newer export
        // request keeps it running.
        if (intent.getAction() != null && intent.getAction().equals("STOP_SERVICE_FOREGROUND")) {
            stopForeground(true);
            stopSelfResult(startId);
            return START_NOT_STICKY;
        }
        // A missing extra falls back to 480, for both the preview and the output sizes.
        final int inputWidth = intent.getIntExtra("KEY_PREVIEW_WIDTH", 480);
        final int inputHeight = intent.getIntExtra("KEY_PREVIEW_HEIGHT", 480);
        final int outputWidth = intent.getIntExtra("KEY_PREVIEW_WIDTH_OUTPUT", 480);
        final int outputHeight = intent.getIntExtra("KEY_PREVIEW_HEIGHT_OUTPUT", 480);
        Log.e("ttt Service", "onStartCommand: " + inputWidth + "//" + inputHeight + "//" + outputWidth + "//" + outputHeight);
        startGeneration(inputWidth, inputHeight, outputWidth, outputHeight);
        // On Android 8 and later, a notification channel must exist before the foreground
        // notification is posted, so that path creates one first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotificationChannel();
        } else {
            startForegroundNotification();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }

    private void startGeneration(int inputWidth, int inputHeight, int outputWidth, int outputHeight) {
        // Maps each phase index to the highest progress seen for it, and is created fresh for
        // every export.
        ConcurrentHashMap<Integer, Float> progressMap = new ConcurrentHashMap<>();

        EditorManager.getInstance().export(inputWidth, inputHeight, outputWidth, outputHeight, StorageConfig.folder, StorageConfig.cachePath + "silenceTrack.opus", new ExportListener() {

            // Highest total already broadcast for this export, so a receiver only ever sees a
            // strictly rising value.
            private float lastProgress = 0f;

            @Override
            public void onExportFailed() {
                super.onExportFailed();
                // On failure, the flag is cleared, ACTION_FAIL_DATA=true is broadcast, and a
                // failure notification with empty text is posted before the service stops.
                SettingsStore.getInstance(getBaseContext().getApplicationContext()).putBoolean("GENERATE_PROCESSING", false);
                Intent intent = new Intent("ACTION_SERVICE");
                intent.putExtra("ACTION_FAIL_DATA", true);
                LocalBroadcastManager.getInstance(GenerateVideoService.this).sendBroadcast(intent);
                showResultNotification(false, "");
                stopSelf();
            }

            @Override
            public void onExportProgress(int phase, int subNode, float progress) {
                super.onExportProgress(phase, subNode, progress);
                // Set on every progress report, so the flag stays true while the export runs until
                // the success or failure callback resets it.
                SettingsStore.getInstance(getBaseContext()).putBoolean("GENERATE_PROCESSING", true);
                // The phase is registered at 0 before the range check, so even an out-of-range
                // report adds the phase to the sum with zero progress.
                if (!progressMap.containsKey(phase)) {
                    progressMap.put(phase, 0f);
                }
                if (progress < 0f || progress > 1.0f) {
                    return;
                }
                if (progressMap.get(phase) != null) {
                    // Keeps the maximum, so a lower report for a phase leaves the stored value
                    // alone and a phase never moves backwards.
                    if (progress >= progressMap.get(phase)) {
                        progressMap.put(phase, progress);
                    }
                    // Weighted sum of every phase's progress for the current node count
                    float totalProgress = 0f;
                    for (int phaseIndex : progressMap.keySet()) {
                        float phaseProgress = progressMap.get(phaseIndex);
                        // With subNode 4, phases 0 and 1 done and phase 2 at 0.5, the sum is 0.1 +
                        // 0.1 + 0.35 + 0 = 0.55.
                        float phaseWeight = progressWeights.get(subNode)[phaseIndex];
                        totalProgress = totalProgress + (phaseProgress * phaseWeight);
                    }
                    Logger.error("GenerateVideoService", "total progress = " + totalProgress);
                    // Totals that do not exceed the last broadcast value, or that go above 1.0,
                    // are not sent.
                    if (totalProgress > lastProgress && totalProgress <= 1.0f) {
                        lastProgress = totalProgress;
                        Intent intent = new Intent("ACTION_SERVICE");
                        intent.putExtra("ACTION_PROGRESS_DATA", totalProgress);
                        LocalBroadcastManager.getInstance(GenerateVideoService.this).sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onExportSuccess(File outputFile) {
                super.onExportSuccess(outputFile);
                // Success waits for the media scan callback before clearing the flag and
                // broadcasting. The broadcast carries the file's absolute path, while the
                // notification uses the path returned by the scan.
                VideoUtils.scanVideoFileWithCallback(getBaseContext(), outputFile, (path, uri) -> {
                    SettingsStore.getInstance(getBaseContext()).putBoolean("GENERATE_PROCESSING", false);
                    Intent intent = new Intent("ACTION_SERVICE");
                    intent.putExtra("ACTION_SUCCESS_DATA", outputFile.getAbsolutePath());
                    LocalBroadcastManager.getInstance(GenerateVideoService.this).sendBroadcast(intent);
                    showResultNotification(true, path);
                    // The ongoing notification (id 1 or 2) is removed here, and the result
                    // notification posted just before with id 0 stays visible.
                    stopForeground(true);
                    stopSelf();
                });
            }
        });
    }

    /**
     * CHANNEL_ID is used for the ongoing progress notification, and RESULT_CHANNEL_ID only for the
     * finished or failed notification.
     */
    private static final String CHANNEL_ID = "lorvevex.generate";
    private static final String RESULT_CHANNEL_ID = "lorvevex.generate.result";

    /**
     * On success, VIDEO_PATH is added only for a non-empty path; on failure it is set to "". The
     * notification text is the path, which is empty on failure because the caller passes "".
     */
    private void showResultNotification(boolean isSuccess, String path) {
        Context context = GenerateVideoService.this;
        String title;
        String text;
        /** Khởi tạo intent điều hướng đến màn hình cần truy cập */
        Intent notificationIntent = new Intent(context, OutputVideoActivity.class);
        if (isSuccess) {
            if (path == null || path.isEmpty()) {
            } else {
                notificationIntent.putExtra("VIDEO_PATH", path);
            }
            title = context.getString(R.string.text_title_generate_success);
            text = path;
        } else {
            title = context.getString(R.string.text_title_generate_fail);
            text = path;
            notificationIntent.putExtra("VIDEO_PATH", "");
        }
        /**
         * Khởi tạo pending intent để mở activity khi nhấn vào notification.
         * Pending intent này sẽ khởi chạy activity được chỉ định trong notificationIntent
         * */
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching pending intent gets
        // these extras instead of its old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        /**
         * PendingIntent.FLAG_UPDATE_CURRENT: nếu pendingIntent đã tồn tại, nó sẽ được cập nhật
         * với intent mới nếu có sự thay đổi trong intent. Nếu không có sự thay đổi, dữ liệu
         * trong pendingIntent hiện có sẽ được giữ nguyên.
         * */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            /** Khởi tạo kênh thông báo cho thiết bị phiên bản Android 8 và sau đó. */
            NotificationChannel channel = new NotificationChannel(RESULT_CHANNEL_ID, "VM_GEN_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            /**
             * Khởi tạo kiểu thông báo có style BigTextStyle, kiểu thông báo này sẽ hiển thị
             * nhiều dòng văn bản lớn hơn trong thông báo.
             * */
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            /** Nội dung của thông báo khi người dùng vuốt thông báo xuống. */
            bigTextStyle.bigText(text);
            /** Khởi tạo một thông báo với kênh thông báo đã tạo ở trên */
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, RESULT_CHANNEL_ID);
            builder.setSmallIcon(R.drawable.icon_small_play);
            builder.setContentTitle(title);
            builder.setContentText(text);
            // On Android 8 and later, priority is ignored and the channel's IMPORTANCE_DEFAULT
            // decides how the notification shows.
            builder.setPriority(Notification.PRIORITY_HIGH);
            /** Thiết lập mức độ ưu tiên của thông báo. */
            builder.setContentIntent(pendingIntent);
            /** pendingIntent sẽ được gọi khi người dùng nhấn vào thông báo. */
            builder.setStyle(bigTextStyle);
            builder.setAutoCancel(true);
            /** Thiết lập để khi người dùng nhấn vào thông báo, thông báo sẽ tự xóa. */
            channel.setDescription("Loading...");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The description is set before this call so it applies. Creating a channel whose id
            // already exists keeps its first importance and only refreshes name and description,
            // so repeating it on each result changes nothing else.
            manager.createNotificationChannel(channel);
            // Id 0 differs from the foreground ids 1 and 2, and a new result replaces the previous
            // result notification.
            manager.notify(0, builder.build());
        } else {
            /**
             * Trên các thiết bị phiên bản Android cũ hơn, sử dụng NotificationCompat.Builder để tạo thông báo
             * */
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Before Android 8, the builder ignores the channel id, so CHANNEL_ID here has no
            // effect on display.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.icon_small_play);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);

            notificationManager.notify(0, builder.build());
        }
    }

    /**
     * Below Android 8 no channel is needed; the ongoing notification uses id 1, and its tap intent
     * carries no VIDEO_PATH.
     */
    private void startForegroundNotification() {
        // Tạo thông báo foreground cho service
        Context context = GenerateVideoService.this;
        Intent resultIntent = new Intent(context, OutputVideoActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT cancels any existing matching pending intent and issues a new one.
        PendingIntent pendingResultIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        // While ongoing, the user cannot swipe the notification away; stopForeground(true) removes
        // it.
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.icon_small_play);
        builder.setContentTitle(getString(R.string.text_title_generate_processing));
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setContentIntent(pendingResultIntent);
        Notification notification = builder.build();
        // Bắt đầu foreground service
        startForeground(1, notification);
    }

    /**
     * Uses CHANNEL_ID, not the result notification's channel, so its importance of none does not
     * hide the result.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startForegroundNotificationChannel() {
        // Kênh thông báo cần được tạo cho Android 8.0 trở lên
        Context context = GenerateVideoService.this;
        Intent resultIntent = new Intent(context, OutputVideoActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingResultIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        CharSequence name = "My Background Service";
        int importance = NotificationManager.IMPORTANCE_NONE;

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.icon_small_play);
        builder.setContentTitle(getString(R.string.text_title_generate_processing));
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setContentIntent(pendingResultIntent);
        Notification notification = builder.build();

        // Android 8 and later use id 2 here instead of the id 1 used on older versions; both
        // differ from the result notification's id 0.
        startForeground(2, notification);
    }
}
