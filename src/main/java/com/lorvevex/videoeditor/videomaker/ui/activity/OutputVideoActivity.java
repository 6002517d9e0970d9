/*
 * Shows the progress of a video being built by GenerateVideoService, then the finished result with
 * playback and sharing. The service reports through local broadcasts on the ACTION_SERVICE action
 * that carry progress, a result path or a failure flag. Those broadcasts drive the same failed and
 * result screen states that the launch intent can set directly. Calling start with a non-zero
 * preview width begins a new generation, while a VIDEO_PATH extra shows an existing result or
 * failure. The generationEnded and generateFailed flags, the loading view's visibility and
 * videoPath decide whether back, home, play and share actions go ahead or show a snackbar.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.snackbar.Snackbar;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.ImageLoader;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.service.GenerateVideoService;
import com.lorvevex.videoeditor.videomaker.dialog.VideoPreviewDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OutputVideoActivity extends BaseActivity {

    private TextView tvProgress;
    private ImageView ivBack, ivPlay, ivVideoCreate;
    private ProgressBar progressBar;
    private View loadingView;
    private String videoPath;
    private ConstraintLayout rootLayout;
    private boolean generationEnded = false, generateFailed = false;

    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        // Progress is a fraction, so 0.42 shows as "42%". A failure is recorded in generateFailed,
        // so sharing is refused after it.
        @Override public void onReceive(Context context, Intent intent) {
            float progress = intent.getFloatExtra("ACTION_PROGRESS_DATA", 0);
            String path = intent.getStringExtra("ACTION_SUCCESS_DATA");
            boolean isFailed = intent.getBooleanExtra("ACTION_FAIL_DATA", false);
            Log.e("ttt", "onReceive: " + isFailed);
            if (isFailed) showGenerateFailed();
            generateFailed = isFailed;
            tvProgress.setText((int) (progress * 100) + "%");
            // A non-empty path means the video is done, so the foreground service is told to stop
            // before the result is shown.
            if (path != null && !path.isEmpty()) {
                stopGenerateService();
                showGenerateResult(path);
            }
        }
    };

    private void populateNativeAd(NativeAd ad) {
        com.google.android.ads.nativetemplates.NativeTemplateStyle styles =
                new com.google.android.ads.nativetemplates.NativeTemplateStyle.Builder().build();
        TemplateView template = findViewById(R.id.my_template);
        // Uses the template's default style with no custom colours or fonts.
        template.setStyles(styles);
        template.setNativeAd(ad);
    }

    private void loadNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new
                com.google.android.gms.ads.AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forNativeAd(this::populateNativeAd);
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override public void onAdFailedToLoad(LoadAdError adError) {
                // When loading fails, the template view is removed from the layout so no empty ad
                // slot remains.
                findViewById(R.id.my_template).setVisibility(View.GONE);
            }
        });
        builder.withNativeAdOptions(new NativeAdOptions.Builder().build());
        com.google.android.gms.ads.AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override protected int getLayoutResId() {
        return R.layout.activity_output_video;
    }

    @Override protected void setupListeners() {
        // ll1 goes to the generic share chooser; ll2 to ll5 each target one installed app.
        findViewById(R.id.ll1).setOnClickListener(this::onShareFacebookClick);
        findViewById(R.id.ll2).setOnClickListener(this::onShareInstagramClick);
        findViewById(R.id.ll3).setOnClickListener(this::onShareWhatsAppClick);
        findViewById(R.id.ll4).setOnClickListener(this::onShareFacebookAppClick);
        findViewById(R.id.ll5).setOnClickListener(this::onShareMessengerClick);
        findViewById(R.id.ivBack).setOnClickListener(this::onBackClick);
        findViewById(R.id.ivHome).setOnClickListener(this::onHomeClick);
        findViewById(R.id.ivPlay).setOnClickListener(this::onPlayClick);
    }

    @Override protected void onViewsReady() {
        loadNativeAd();
        // A zero or missing KEY_PREVIEW_WIDTH skips generation, as when an already built video is
        // opened.
        if (getIntent().getIntExtra("KEY_PREVIEW_WIDTH", 0) != 0) showProgressState();
        String path = getIntent().getStringExtra("VIDEO_PATH");
        if (path != null) {
            // An empty VIDEO_PATH stands for a failed generation, a non-empty one for a finished
            // file, and no extra at all leaves the loading view up.
            if (path.isEmpty()) showGenerateFailed();
            else showGenerateResult(path);
        } else loadingView.setVisibility(View.VISIBLE);
    }

    @Override protected void initViews() {
        tvProgress = findViewById(R.id.tvProgress);
        ivBack = findViewById(R.id.ivBack);
        ivPlay = findViewById(R.id.ivPlay);
        ivVideoCreate = findViewById(R.id.ivVideoCreate);
        progressBar = findViewById(R.id.progress);
        loadingView = findViewById(R.id.marView);
        rootLayout = findViewById(R.id.clRoot);
        IntentFilter intentFilter = new IntentFilter("ACTION_SERVICE");
        // The receiver stays registered for the whole lifetime of the activity and is removed in
        // onDestroy.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, intentFilter);
    }

    private void shareToApp(String packageName) {
        // A launch intent exists only for installed apps; otherwise the app's store page opens in
        // a browser.
        if (getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            try {
                Intent shareVideo = new Intent();
                shareVideo.setAction(Intent.ACTION_SEND);
                shareVideo.setPackage(packageName);
                shareVideo.setType("video/*");
                Uri uriToVideo = FileProvider.getUriForFile(this,
                        "com.lorvevex.videoeditor.videomaker.fileprovider", new File(videoPath));
                // Below Android N a plain file Uri is shared; from N on, the FileProvider content
                // Uri is kept and the receiver gets temporary read access through the flag.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uriToVideo = Uri.fromFile(new File(videoPath));
                } else {
                    shareVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                shareVideo.putExtra(Intent.EXTRA_STREAM, uriToVideo);
                startActivity(Intent.createChooser(shareVideo,
                        getString(R.string.txt_title_share_video)));
            } catch (Exception e) {
                // Any failure while building or starting the share is only logged, so the tap does
                // nothing visible.
                com.brirolio.imageeditor.utils.Logger.error("ttt", e.toString());
            }
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void shareToWhatsApp() { shareToApp("com.whatsapp"); }
    private void shareToInstagram() { shareToApp("com.instagram.android"); }
    private void shareToMessenger() { shareToApp("com.facebook.orca"); }
    private void shareToFacebook() { shareToApp("com.facebook.katana"); }

    private void shareGeneric() {
        Uri uri = FileProvider.getUriForFile(this,
                "com.lorvevex.videoeditor.videomaker.fileprovider", new File(videoPath));
        // Unlike shareToApp, this lets the user choose any app that accepts an mp4 stream.
        ShareCompat.IntentBuilder intent = new ShareCompat.IntentBuilder(this);
        intent.setStream(uri);
        intent.setType("video/mp4");
        intent.setChooserTitle(getString(R.string.txt_title_share_video));
        intent.startChooser();
    }

    private void shareMore() { shareGeneric(); }

    /**
     * Back is ignored while a generation is running, until a result or failure sets
     * generationEnded.
     */
    private void handleBackPress() { if (generationEnded) finishToHome(); }

    @Override public void onBackPressed() { handleBackPress(); }

    private void finishToHome() {
        // Clears the stored processing flag and stops the service before leaving, so no generation
        // is left marked as running.
        SettingsStore.getInstance(getBaseContext())
                .putBoolean("GENERATE_PROCESSING", false);
        stopGenerateService();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> references = manager.getAppTasks();
        int count = 0;
        // Only the last task's activity count survives the loop, and below Android M the count
        // stays 0, which always leads to goToHome.
        for (ActivityManager.AppTask task : references)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) count = task.getTaskInfo().numActivities;
        // Go back when another activity is in the task, otherwise open the home screen
        if (count > 1) super.onBackPressed();
        else goToHome();
    }

    private void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task makes the new home screen the only activity left, so back from it does
        // not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Routes through onBackPressed so the generationEnded check applies to the back icon too.
     */
    private void goBack() { onBackPressed(); }

    @Override protected void onDestroy() {
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    }

    private void startGenerateService() {
        Log.e("ttt", "startService: ");
        // Reuses this activity's own launch intent, changing its target class, so the preview and
        // output size extras reach the service unchanged.
        Intent startIntent = getIntent().setClass(this, GenerateVideoService.class);
        startIntent.setAction("START_FOREGROUND_ACTION");
        startService(startIntent);
    }

    private void stopGenerateService() {
        Intent stopIntent = new Intent(this, GenerateVideoService.class);
        stopIntent.setAction("STOP_SERVICE_FOREGROUND");
        // Stopping is requested through startService with a stop action; the service itself
        // handles that action.
        startService(stopIntent);
    }

    private void showGenerateFailed() {
        generationEnded = true;
        tvProgress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        ivPlay.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        // The back icon switches to a rotate icon after a failure.
        ivBack.setImageResource(R.drawable.icon_rotate);
        Snackbar.make(rootLayout,
                getString(R.string.txt_error_generate_video_failed), Snackbar.LENGTH_SHORT).show();
    }

    private void showGenerateResult(String path) {
        if (path != null && !path.isEmpty()) {
            generationEnded = true;
            ImageLoader.loadImageWithThumbnail(this, path, ivVideoCreate);
            tvProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            ivBack.setImageResource(R.drawable.ic_back);
            // Stored last; sharing and play read videoPath, so they stay blocked until a real
            // result has arrived.
            videoPath = path;
        }
    }

    private boolean showExportRequiredMessage() {
        String msg;
        // An active generation takes priority: while loading, the wait message shows even if a
        // failure flag is also set.
        if (loadingView.getVisibility() == View.VISIBLE)
            msg = getString(R.string.txt_error_please_wait_generate);
        else if (generateFailed || videoPath == null)
            msg = getString(R.string.txt_error_export_video_before);
        else return false;
        // Returning true tells the caller a message was shown and the share must not proceed.
        Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).show();
        return true;
    }

    private boolean showWaitingMessage() {
        // Back and home are blocked only while the loading view is visible, whatever the result
        // was.
        if (loadingView.getVisibility() == View.VISIBLE) {
            String msg = getString(R.string.txt_error_please_wait_generate);
            Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * A non-zero previewWidth triggers generation.
     */
    public static void start(Context context, int previewWidth, int previewHeight, int outputWidth, int outputHeight) {
        Intent intent = new Intent(context, OutputVideoActivity.class);
        intent.putExtra("KEY_PREVIEW_WIDTH", previewWidth);
        intent.putExtra("KEY_PREVIEW_HEIGHT", previewHeight);
        intent.putExtra("KEY_PREVIEW_WIDTH_OUTPUT", outputWidth);
        intent.putExtra("KEY_PREVIEW_HEIGHT_OUTPUT", outputHeight);
        context.startActivity(intent);
    }

    /**
     * Clears generationEnded so back is ignored until a result or failure arrives.
     */
    private void showProgressState() {
        generationEnded = false;
        progressBar.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        startGenerateService();
    }

    private void showFullGeneration() {
        DataVideoObj dataVideoObj = new DataVideoObj();
        dataVideoObj.setIconResource(videoPath);
        dataVideoObj.setUri(Uri.parse(videoPath));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        // The duration comes back as text in milliseconds, for example "12500", which is parsed to
        // 12500L below.
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // release is wrapped because it is declared to throw IOException; a failure there is only
        // logged.
        try {
            retriever.release();
        } catch (IOException e) {
            Log.e("ttt", e.toString());
        }
        long timeInmillisec = Long.parseLong(time);
        dataVideoObj.setDurationLong(timeInmillisec);
        // The preview dialog plays the whole video from its start.
        dataVideoObj.setStartTime(0L);
        VideoPreviewDialog dialog = VideoPreviewDialog.newInstance(dataVideoObj, null);
        dialog.show(getSupportFragmentManager(),"full_generation");
    }

    private void onShareFacebookClick(View view) { 
        if (!showExportRequiredMessage()) shareMore();
    }

    private void onShareInstagramClick(View view) { 
        if (!showExportRequiredMessage()) shareToInstagram();
    }

    private void onShareWhatsAppClick(View view) { 
        if (!showExportRequiredMessage()) shareToWhatsApp();
    }

    private void onShareFacebookAppClick(View view) {
        if (!showExportRequiredMessage()) shareToFacebook();
    }

    private void onShareMessengerClick(View view) { 
        if (!showExportRequiredMessage()) shareToMessenger();
    }

    private void onBackClick(View view) { 
        if (!showWaitingMessage()) goBack();
    }

    private void onHomeClick(View view) {
        if (!showWaitingMessage()) goToHome();
    }

    private void onPlayClick(View view) {
        // Play needs a stored result path; before one exists the tap does nothing.
        if (videoPath != null && !videoPath.isEmpty()) showFullGeneration();
    }
}
