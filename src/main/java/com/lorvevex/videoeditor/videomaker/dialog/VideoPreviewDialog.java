/*
 * Full-screen dialog fragment that plays one video with ExoPlayer and drives its own seek bar and
 * time labels. When the view is created, the layout is bound and a banner is loaded. If a
 * DataVideoObj came in the arguments, the progress range is set and the player is built and
 * started. Progress is not read from the player: a java.util.Timer ticks every 20 ms on a
 * background thread, adds 20 to currentPosition and posts UI updates to the main thread, while
 * pause, seek and the play button stop, restart or resync that counter. Dismissing stops the timer
 * and releases the player.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.brirolio.imageeditor.utils.Logger;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AdBannerHelper;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.ui.view.SeekBarSlideshow;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPreviewDialog extends DialogFragment {

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private SeekBarSlideshow seekBar;
    private ImageView cancelButton, pauseButton;
    private TextView totalTimeText, currentTimeText;

    private Timer progressTimer = null;
    private DataVideoObj videoObj;
    private Uri videoUri;
    /**
     * Playback clock in milliseconds, shared by the UI thread and the timer thread. The timer
     * advances it in 20 ms steps, and it is set from the player's position only when the user
     * pauses or seeks.
     */
    private long currentPosition = 0;
    private long startPosition = 0;
    private long endPosition = 0;
    private FrameLayout adContainer;


    public static VideoPreviewDialog newInstance(DataVideoObj data, Uri uri) {
        Bundle args = new Bundle();
        VideoPreviewDialog fragment = new VideoPreviewDialog();
        args.putParcelable("KEY_VIDEO", data);
        args.putParcelable("KEY_URI", uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with state loss allowed, so showing after the host has saved its state does not
        // throw. An IllegalStateException from the transaction is logged, and the dialog is then
        // not shown.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("ttt", "Exception", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialog style without a title
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Full_Screen_Dialog);

        if (getArguments() != null) {
            videoObj = getArguments().getParcelable("KEY_VIDEO");
            videoUri = getArguments().getParcelable("KEY_URI");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_full_video, container, false);
        bindViews(view);
        bindListeners();
        return view;
    }

    private void bindViews(View view) {
        playerView = view.findViewById(R.id.playerView);

        seekBar = view.findViewById(R.id.seekBar_progress);
        totalTimeText = view.findViewById(R.id.tvMusicDuration);
        currentTimeText = view.findViewById(R.id.tvCurrentDuration);
        adContainer = view.findViewById(R.id.adContainerView);
        pauseButton = view.findViewById(R.id.ivPause);
        cancelButton = view.findViewById(R.id.ivCancel);
        AdBannerHelper.loadBanner(requireActivity(), adContainer);
        // Runs only after every view above is found, because initData writes the seek bar and time
        // labels, and preparePlayer starts playback, which sets the pause button's icon. Without a
        // video object the player stays null, and every player call below checks for that.
        if (videoObj != null) {
            initData();
            preparePlayer(videoObj);
        }
    }

    private void bindListeners() {
        pauseButton.setOnClickListener(this::onPauseClick);
        cancelButton.setOnClickListener(this::onCancelClick);

        seekBar.setOnSeekListener(new SeekBarSlideshow.OnSeekListener() {
            @Override
            public void onSeeking(float value) {
                // Dragging pauses playback and the timer and only shows the dragged time; the
                // player is not moved until the drag ends.
                currentPosition = (long) value;
                pausePlayback();
                currentTimeText.setText(TimeUtils.formatMinutesSeconds(currentPosition));
            }

            @Override
            public void onSeekEnd(float value) {
                currentPosition = (long) value;
                currentTimeText.setText(TimeUtils.formatMinutesSeconds(currentPosition));
                // After the drag the player jumps to the new position but stays paused. The user
                // resumes with the play button, and the timer then continues from currentPosition.
                seekTo(currentPosition);
            }
        });
    }

    private void initData() {
        setProgressRange(videoObj.getStartTime(), videoObj.getDurationLong());
        startPosition = videoObj.getStartTime();
        endPosition = videoObj.getDurationLong();
    }

    private void setProgressRange(long start, long end) {
        // The seek bar maximum is the duration minus the start time, and the total label shows the
        // duration itself; e.g. start 1000 and duration 6000 give a maximum of 5000 and a total of
        // 6000.
        seekBar.setMaxValue(end - start);
        seekBar.setProgress(0);
        currentTimeText.setText(TimeUtils.formatMinutesSeconds(start));
        totalTimeText.setText(TimeUtils.formatMinutesSeconds(end));
    }

    private void preparePlayer(DataVideoObj videoObj) {
        player = new SimpleExoPlayer.Builder(requireContext()).build();
        String userAgent = Util.getUserAgent(requireContext(), "video_maker");
        // With no URI in the arguments, the model's getIconResource() is treated as a local file
        // path and turned into a file URI.
        if (videoUri == null) {
            videoUri = Uri.fromFile(new File(videoObj.getIconResource()));
        }
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(requireContext(), userAgent))
                .createMediaSource(MediaItem.fromUri(videoUri));
        player.setMediaSource(mediaSource);

        player.prepare();
        startPlayback();
        playerView.setPlayer(player);
    }

    private void onCancelClick(View view) {
        pausePlayback();
        dismiss();
    }


    private void onPauseClick(View view) {
        if (player != null && player.isPlaying()) {
            // Before pausing, the counter is resynced to the player's real position, so the next
            // timer run starts from where the video actually stopped.
            currentPosition = player.getCurrentPosition();
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void pausePlayback() {
        pauseButton.setImageResource(R.drawable.icon_small_play);

        if (player != null) {
            player.pause();
        }
        stopTimer();
    }

    private void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    private void startTimer() {
        // Cancels any running timer first, so at most one ticker advances currentPosition; two
        // would move it 40 ms every 20 ms.
        stopTimer();

        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // At or past the end, the counter goes back to startPosition and a reset is
                // posted. The += below still runs, so the next tick starts 20 ms after
                // startPosition. E.g. with endPosition 5000, the tick at 4980 posts progress and
                // the tick at 5000 resets.
                if (currentPosition >= endPosition) {
                    currentPosition = startPosition;
                    postReset();
                } else {
                    Logger.debug("ttt", "run : " + currentPosition);
                    postProgress(currentPosition);
                }

                currentPosition += 20L;
            }
        }, 0, 20L);
    }

    private void startPlayback() {
        pauseButton.setImageResource(R.drawable.icon_small_pause);
        startTimer();
        if (player != null) {
            player.play();
        }
    }


    private void postProgress(long currentPosition) {
        // Timer ticks run on a background thread, so view updates are handed to the UI thread.
        // requireActivity() throws if the fragment is no longer attached.
        requireActivity().runOnUiThread(() -> updateProgress(currentPosition));
    }

    private void updateProgress(long currentPosition) {
        currentTimeText.setText(TimeUtils.formatMinutesSeconds(currentPosition));
        seekBar.setProgress(currentPosition);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void postReset() {
        requireActivity().runOnUiThread(this::resetPlayback);
    }

    private void resetPlayback() {
        // Pauses playback and stops the timer, then moves the player, seek bar and label back to
        // zero. Playback stays stopped until the play button is pressed.
        pausePlayback();
        Log.e("ttt", "updateStartAgain: " + startPosition);
        seekTo(0);
        seekBar.setProgress(0);
        currentTimeText.setText(TimeUtils.formatMinutesSeconds(0));
    }

    private void stopTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Playback is paused when the fragment stops. Any exception here is swallowed so the
     * superclass call still runs.
     */
    @Override
    public void onStop() {
        try {
            if (player != null && player.isPlaying()) {
                pausePlayback();
            }
        } catch (Exception e) {
            Log.e("ttt", "exception");
        }

        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The timer is stopped first, so no tick posts work after the player is released.
        stopTimer();
        releasePlayer();
        super.onDismiss(dialog);
    }
}
