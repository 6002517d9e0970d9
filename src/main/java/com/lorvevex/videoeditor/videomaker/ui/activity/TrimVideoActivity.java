/*
 * Lets the user pick a time range of one video and returns either that range (trim) or the parts
 * outside it (cut) to the launching activity. start() packs the video object and request code into
 * the intent. initViews reads them, sets the range, builds the player and the seek bar, and
 * setupListeners then connects the seek bar, play button, mode menu and apply/save controls.
 * Playback position is counted by a 20 ms Timer in currentPosition rather than read from the
 * player, and the timer thread hands UI work back through runOnUiThread. Saving stops playback,
 * releases the player and finishes with the chosen pieces in the "result" extra.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brirolio.imageeditor.utils.Logger;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AdBannerHelper;
import com.lorvevex.videoeditor.videomaker.helper.DensityUtils;
import com.lorvevex.videoeditor.videomaker.helper.ScreenUtils;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;
import com.lorvevex.videoeditor.videomaker.helper.VideoFrameUtils;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.ui.view.StickerSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrimVideoActivity extends BaseActivity implements Player.EventListener {
    private DataVideoObj videoData;
    private ImageView applyButton;
    private TextView menuButton;
    private TextView eraseBlurText;
    private LinearLayout videoContainer;
    private PlayerView playerView;
    private StickerSeekBar seekBar;
    private TextView startTimeText, endTimeText, totalTimeText;
    private ImageView playButton;
    private SimpleExoPlayer player;
    /**
     * Range at entry, kept so saveTrim can tell whether the user moved it.
     */
    private long originalStart = 0;
    private long originalEnd = 0;
    /**
     * Current selection in milliseconds; the timer runs the playhead between these bounds.
     */
    private long trimStart = 0;
    private long trimEnd = 0;
    /**
     * Playhead estimate advanced by the progress timer. It is reset to trimStart whenever the
     * range changes or playback reaches trimEnd.
     */
    private long currentPosition = 0;
    private int editMode = 1; // 0: cut, 1: trim
    /**
     * At most one timer is live: it is cancelled before a new one starts and on pause, stop and
     * destroy.
     */
    private Timer progressTimer = null;
    /**
     * Set by startPlayback and cleared by pausePlayback; the play button uses it to choose between
     * them.
     */
    private boolean playing = false;
    private ConstraintLayout titleLayout, bottomLayout;
    private FrameLayout adContainer;

    @Override
    protected void initViews() {
        videoData = getIntent().getParcelableExtra("video_data");
        // The request code decides the layout. The trim request code shows the title and bottom
        // bars; any other code shows only the erase-blur text, whose click also saves a trim.
        int rc = getIntent().getIntExtra("EXTRA_RC", 0);

        totalTimeText = findViewById(R.id.tvTotalTime);
        startTimeText = findViewById(R.id.tvStartTime);
        endTimeText = findViewById(R.id.tvEndTime);
        videoContainer = findViewById(R.id.linearVideo);
        eraseBlurText = findViewById(R.id.tvEraseBlur);
        menuButton = findViewById(R.id.tvDeleteConfirm);
        seekBar = findViewById(R.id.seekBar_CurrentTime);
        playerView = findViewById(R.id.playerView);
        playButton = findViewById(R.id.ivPause);
        adContainer = findViewById(R.id.adContainerView);
        applyButton = findViewById(R.id.ivApply);
        titleLayout = findViewById(R.id.clTitle);
        bottomLayout = findViewById(R.id.clBottom);

        if (rc == VideoGenerateNewActivity.REQ_TRIM_VIDEO) {
            titleLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            eraseBlurText.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            eraseBlurText.setVisibility(View.VISIBLE);
        }

        // The range must be set before initPlayer, which seeks to trimStart.
        initTrimRange();
        initPlayer(videoData);
        initSeekBar();

        AdBannerHelper.loadBanner(this, adContainer);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_trim_video;
    }

    @Override
    protected void onViewsReady() {

    }

    @Override
    protected void setupListeners() {
        applyButton.setOnClickListener(this::onApplyClick);

        // There are two kinds of drag. The progress thumb (onChangingProgress, onChangedProgress)
        // moves the playhead, while the range handles (onValueChanging, onValueChanged) move
        // trimStart and trimEnd. Both kinds pause while dragging and resume playback on release.
        seekBar.setOnValueChangeListener(new StickerSeekBar.OnValueChangeListener() {
            @Override
            public void onChangingProgress(float current) {
                pausePlayback();
                Logger.debug("ttt", "onChangingProgress: " + current);
            }

            @Override
            public void onChangedProgress(float value) {
                Logger.debug("ttt", "onChangedProgress: " + value);
                // The player seek casts the float to int, so the position is truncated to whole
                // milliseconds.
                currentPosition = (long) value;
                player.seekTo((int) value);
                startPlayback();
            }

            @Override
            public void onValueChanged(float start, float end) {
                Logger.debug("ttt", "onValueChanged: " + start + ":::" + end);
                // Resets currentPosition and the player to the new start before playback resumes,
                // so playback restarts at the left handle.
                setTrimRange(start, end);
                totalTimeText.setText(TimeUtils.formatMinutesSecondsTenths((long) (end - start)));
                startTimeText.setText(TimeUtils.formatMinutesSecondsTenths((long) start));
                endTimeText.setText(TimeUtils.formatMinutesSecondsTenths((long) end));
                startPlayback();
            }

            @Override
            public void onValueChanging(float start, float end) {
                Logger.debug("ttt", "onValueChanging: " + start + ":::" + end);
                pausePlayback();
                totalTimeText.setText(TimeUtils.formatMinutesSecondsTenths((long) (end - start)));
                startTimeText.setText(TimeUtils.formatMinutesSecondsTenths((long) start));
                endTimeText.setText(TimeUtils.formatMinutesSecondsTenths((long) end));
            }
        });

        playButton.setOnClickListener(this::onPlayPauseClick);

        menuButton.setOnClickListener(this::showMenu);

        eraseBlurText.setOnClickListener(this::onSaveClick);
    }


    /**
     * A -1 in either time means no saved range, and the whole video is selected.
     */
    private void initTrimRange() {
        if (videoData.getStartTime() == -1 || videoData.getEndTime() == -1) {
            trimStart = 0;
            trimEnd = videoData.getDurationLong();
        } else {
            trimStart = videoData.getStartTime();
            trimEnd = videoData.getEndTime();
        }
        currentPosition = trimStart;

        originalStart = trimStart;
        originalEnd = trimEnd;

        // The thumbnail strip width is the screen width minus 36 dp.
        int screenWidth = ScreenUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 36);
        // Frames may arrive off the main thread, so each one is posted to the UI thread before its
        // view is added.
        VideoFrameUtils.extractFrames(videoData, (bitmap, index) -> {
            postAddThumbnail(screenWidth, bitmap, index);
        });
    }

    private void initPlayer(DataVideoObj videoData) {
        player = new SimpleExoPlayer.Builder(this).build();
        String userAgent = Util.getUserAgent(this, "video_maker");
        DefaultDataSourceFactory dataSource = new DefaultDataSourceFactory(getApplicationContext(), userAgent);
        // The media is read from the local file path returned by getIconResource.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSource).createMediaSource(Uri.fromFile(new File(videoData.getIconResource())));
        player.prepare(mediaSource);
        // The player is prepared paused and positioned at trimStart; playback starts only through
        // startPlayback.
        player.setPlayWhenReady(false);
        playerView.setPlayer(player);
        player.seekTo(trimStart);
        player.addListener(this);
    }

    private void initSeekBar() {
        // Applies the same -1 rule as initTrimRange to set the seek bar bounds.
        long start = videoData.getStartTime() != -1 ? videoData.getStartTime() : 0;
        long end = videoData.getEndTime() != -1 ? videoData.getEndTime() : videoData.getDurationLong();

        seekBar.setMaxValue(videoData.getDurationLong());
        seekBar.setCurrentMaxValue(videoData.getDurationLong());
        seekBar.setGap(1000);
        seekBar.setCurrentMinValue(start);
        seekBar.setCurrentMaxValue(end);
        // Progress begins at the range start, matching the player seek in initPlayer.
        seekBar.setProgress(start);
        seekBar.setProgressEnabled(true);

        totalTimeText.setText(TimeUtils.formatMinutesSecondsTenths(end - start));
        startTimeText.setText(TimeUtils.formatMinutesSecondsTenths(start));
        endTimeText.setText(TimeUtils.formatMinutesSecondsTenths(end));
    }

    private void onApplyClick(View v){
        // editMode 0 saves a cut and any other value saves a trim; the default is trim.
        if (editMode == 0){
            saveCut();
        }else {
            saveTrim();
        }
    }

    private void onPlayPauseClick(View v) {
        if (playing) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void onSaveClick(View v) {
        saveTrim();
    }


    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void startProgressTimer() {
        // Cancelling first keeps a single timer running even when startPlayback is called
        // repeatedly.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each 20 ms tick moves the playhead estimate 20 ms. Once it reaches trimEnd it
                // jumps back to trimStart and posts a reset that pauses and seeks the player.
                // Example with range 1000–5000: the tick at 5000 sets 1000, then adds 20, and the
                // reset cancels this timer, so playback stops back at the start.
                if (currentPosition >= trimEnd) {
                    currentPosition = trimStart;
                    postResetToStart();
                } else {
                    postSeekUpdate();
                }
                currentPosition += 20;
            }
        }, 0, 20);
    }


    private void addThumbnail(int screenWidth, int index, Bitmap bitmap) {
        // Add timeline bitmap
        ImageView imageView = new ImageView(TrimVideoActivity.this);
        // Each thumbnail gets screenWidth divided by the index the frame callback passed, and
        // fills the strip's height; for example, 1000 px and 10 give 100 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth / index,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        videoContainer.addView(imageView);
    }

    private void postAddThumbnail(int screenWidth, Bitmap bitmap, int index) {
        runOnUiThread(() -> addThumbnail(screenWidth, index, bitmap));
    }


    private void updateSeekPosition(){
        seekBar.setProgress(currentPosition);
    }

    private void postSeekUpdate() {
        runOnUiThread(() -> updateSeekPosition());
    }

    private void resetToStart() {
        // Pausing also cancels the timer, so the playhead stays at trimStart until the user
        // presses play again.
        pausePlayback();
        player.seekTo(trimStart);
        seekBar.setProgress(trimStart);
    }

    private void postResetToStart() {
        runOnUiThread(() -> resetToStart());
    }

    /**
     * Called from the seek bar, the play button, the reset and both save paths; each of these
     * stops the timer, so the seek bar stops moving.
     */
    private void pausePlayback() {
        playing = false;
        playButton.setImageResource(R.drawable.ic_play);
        player.setPlayWhenReady(false);
        cancelProgressTimer();
    }

    private void startPlayback() {
        playing = true;
        playButton.setImageResource(R.drawable.ic_pause);
        // The timer continues from whatever currentPosition callers left, for example the start
        // set by setTrimRange.
        startProgressTimer();
        player.setPlayWhenReady(true);
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void setTrimRange(float start, float end) {
        // Float handle values are truncated to whole milliseconds, so 1234.9 becomes 1234.
        trimStart = (long) start;
        trimEnd = (long) end;
        currentPosition = trimStart;
        player.seekTo((int) trimStart);
    }

    /**
     * The request code is sent both as the request code and as an extra, because initViews needs
     * it to choose the layout.
     */
    public static void start(Activity activity, int rc, DataVideoObj data) {
        Intent intent = new Intent(activity, TrimVideoActivity.class);
        intent.putExtra("video_data", data);
        intent.putExtra("EXTRA_RC", rc);
        activity.startActivityForResult(intent, rc);
    }

    public void showMenu(View v) {
        PopupWindow popupWindow = new PopupWindow();
        LayoutInflater inflater = LayoutInflater.from(TrimVideoActivity.this);
        View popupView = inflater.inflate(R.layout.popup_confirm_cut_video, null);
        ImageView selectCut = popupView.findViewById(R.id.ivCut);
        ImageView selectTrim = popupView.findViewById(R.id.ivTrim);

        popupView.findViewById(R.id.tvCut).setOnClickListener(view -> selectCutMode(popupWindow, view));
        popupView.findViewById(R.id.tvTrim).setOnClickListener(view -> selectTrimMode(popupWindow, view));
        // The radio icons show the current mode. Choosing an entry sets editMode, relabels
        // menuButton and closes the popup.
        if (editMode == 0) {
            selectCut.setImageResource(R.drawable.ic_radio_select);
            selectTrim.setImageResource(R.drawable.ic_radio_unselect);
        } else {
            selectTrim.setImageResource(R.drawable.ic_radio_select);
            selectCut.setImageResource(R.drawable.ic_radio_unselect);
        }
        popupWindow.setContentView(popupView);
        //set width and height for pop up menu
        popupWindow.setWidth(DensityUtils.dpToPx(TrimVideoActivity.this, 230));
        popupWindow.setHeight(DensityUtils.dpToPx(TrimVideoActivity.this, 96));
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(() -> {

        });

        // A result of {0, 0} from calcPopupPosition means there is room below, so the popup drops
        // down from the view; otherwise it is placed at the returned coordinates.
        int[] topMargin = calcPopupPosition(v);
        if (topMargin[0] == 0 && topMargin[1] == 0) {
            popupWindow.showAsDropDown(v);
        } else {
            popupWindow.showAtLocation(v, Gravity.TOP, topMargin[0], topMargin[1]);
        }
    }

    private int[] calcPopupPosition(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        int x = loc[0];
        int y = loc[1];
        // There is room below when the view's top plus 170 dp is still above the screen bottom;
        // otherwise the popup goes 96 dp, its own height, above the view. Example at 3 px per dp:
        // screen 2000 px and view top 1600 px give 1600 + 510 > 2000, so the popup is drawn at y
        // 1312.
        if (ScreenUtils.getScreenHeight(TrimVideoActivity.this) > y + DensityUtils.dpToPx(TrimVideoActivity.this, 170)) {
            return new int[]{0, 0};
        } else {
            loc[1] = y - DensityUtils.dpToPx(TrimVideoActivity.this, 96);
            return loc;
        }
    }

    private void selectCutMode(PopupWindow popupWindow, View view) {
        menuButton.setText(R.string.txt_cut_video);
        editMode = 0;
        popupWindow.dismiss();
    }

    private void selectTrimMode(PopupWindow popupWindow, View view) {
        menuButton.setText(R.string.txt_trim_video);
        editMode = 1;
        popupWindow.dismiss();
    }

    private void saveTrim() {
        pausePlayback();
        player.release();
        // Ranges are compared in 100 ms steps, so moves within the same tenth of a second count as
        // unchanged; for example, 1234 and 1299 both give 12. Without a change the activity
        // finishes without calling setResult.
        boolean trimAreaChanged = trimStart / 100 != originalStart / 100 || trimEnd / 100 != originalEnd / 100;
        if (trimAreaChanged) {
            videoData.setStartTime(trimStart);
            videoData.setEndTime(trimEnd);

            ArrayList<DataVideoObj> list = new ArrayList<>();
            list.add(videoData);

            Intent intent = getIntent();
            // The launching intent is reused to carry a result list holding the one updated video.
            intent.putParcelableArrayListExtra("result", list);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    private void saveCut() {
        pausePlayback();
        player.release();
        // A cut keeps what lies outside the selection. With duration 10000 and range 2000–7000,
        // the parts are 0–2000 and 7000–10000. A part exists only if the range leaves video on
        // that side, and the second part's index follows the first only when both exist.
        DataVideoObj firstPart = videoData.clone();
        DataVideoObj secondPart = videoData.clone();

        boolean haveFirstPart = trimStart > 0;
        boolean haveSecondPart = trimEnd < videoData.getDurationLong();

        if (haveFirstPart) {
            firstPart.setStartTime(0);
            firstPart.setEndTime(trimStart);
        }

        if (haveSecondPart) {
            secondPart.setStartTime(trimEnd);
            secondPart.setEndTime(videoData.getDurationLong());
            if (haveFirstPart) {
                secondPart.setIndexNumber(firstPart.getIndexNumber() + 1);
            }
        }

        ArrayList<DataVideoObj> list = new ArrayList<>();
        if (haveFirstPart){
            list.add(firstPart);
        }
        if (haveSecondPart){
            list.add(secondPart);
        }

        // When the range covers the whole video no part remains, and no result is set.
        if (list.size() > 0){
            Intent intent = getIntent();
            intent.putParcelableArrayListExtra("result", list);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Here the timer is cancelled and the player released; releasePlayer nulls the field so it
        // does not release a second time.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onSeekProcessed() {
        // Each Player.EventListener override in this class only forwards to the interface default
        // and adds no behaviour.
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.EventListener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.EventListener.super.onPlaybackStateChanged(playbackState);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.EventListener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onEvents(Player eventPlayer, Player.Events events) {
        Player.EventListener.super.onEvents(eventPlayer, events);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.EventListener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelections) {
        Player.EventListener.super.onTracksChanged(trackGroupArray, trackSelections);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.EventListener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onStop() {
        // Stops the playhead timer and pauses the player if it is playing; the base class then
        // hides the loading dialog.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        try {
            if (player != null && player.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_play);
                player.pause();
            }
        } catch (Exception e) {
            Log.e("ttt", "exception");
        }
        super.onStop();
    }

    @Override
    public void onStaticMetadataChanged(List list) {
        Player.EventListener.super.onStaticMetadataChanged(list);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Player.EventListener.super.onPlayerError(error);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

}
