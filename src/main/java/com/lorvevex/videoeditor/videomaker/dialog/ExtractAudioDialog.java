/*
 * Lets the user trim a range of a video's audio and extract it as music. An ExoPlayer previews the
 * video while an AudioSeekBar picks the start and end in milliseconds, kept in startTime, endTime
 * and selectedDuration. A Timer estimates the playback position and rewinds to the start once the
 * end is passed. Apply runs an FFmpeg extraction through MusicUtils; its callback shows a progress
 * dialog, then on success stamps the range onto the returned MusicModel, calls the listener and
 * dismisses. Dismissing cancels the timer and releases the player.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brirolio.imageeditor.EditListener;
import com.brirolio.imageeditor.FFmpegUtils;
import com.brirolio.imageeditor.utils.Logger;
import com.brirolio.imageeditor.utils.TaskRunner;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.snackbar.Snackbar;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AssetCopier;
import com.lorvevex.videoeditor.videomaker.helper.MusicUtils;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;
import com.lorvevex.videoeditor.videomaker.ui.view.AudioSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ExtractAudioDialog extends DialogFragment implements View.OnClickListener{
	private DataVideoObj video;
	private OnAudioExtractedListener listener;
	/**
	 * Both flags start true and are replaced by checkEnvironment during view setup; Apply needs
	 * both to run the extraction.
	 */
	private boolean hasFFmpeg = true;
	private boolean hasAudio = true;
	private View rootView;

	private AudioSeekBar seekBar;
	private ProgressDialog progressDialog;
	private TextView timerView;
	private TextView totalDurationView;
	private ImageView playButton;
	private PlayerView playerView;
	private SimpleExoPlayer player;

	private long startTime;
	private long endTime;
	private long selectedDuration;
	private Timer timer = null;
	/**
	 * Estimated playback position in ms. It is seeded from the player on each start and advanced
	 * 20 ms per timer tick.
	 */
	private long position = 0;

	/**
	 * Set by Apply from MusicUtils.extractMusic. deliverResult copies the trim range into it and
	 * passes it on only when it is non-null.
	 */
	private MusicModel result;
	/**
	 * Callbacks that touch the progress dialog or the fragment post their work through
	 * TaskRunner.postToMainThread instead of acting directly.
	 */
	private EditListener ffmpegCallback = new EditListener() {
		@Override
		public void onFailure(String uuid) {
			Logger.info("ExtractAudioMusicDialog", "FAILED with output : " + uuid);
		}

		@Override
		public void onFinish() {
			Logger.info("ExtractAudioMusicDialog", "Finished command : ffmpeg ");
			TaskRunner.postToMainThread(() -> dismissProgress());
		}

		@Override
		public void onProgress(String uuid) {
			Logger.info("ExtractAudioMusicDialog", "Started command : ffmpeg " + uuid);
		}

		@Override
		public void onStart() {
			TaskRunner.postToMainThread(() -> showProgress());
		}

		// FFmpegUtils.executeCommand calls onSuccess only when the command succeeds; a failure comes
		// through onFailure, so the listener is called and the dialog closed only on success.
		@Override
		public void onSuccess(String error) {
			TaskRunner.postToMainThread(() -> {
				deliverResult(error);
			});
		}

		private void dismissProgress() {
			progressDialog.dismiss();
		}

		private void showProgress() {
			Logger.info("ExtractAudioMusicDialog", "Started command : ffmpeg ");
			progressDialog.setMessage(getString(R.string.dialog_msg_load));
			progressDialog.show();
		}

		// The listener gets the range the user last dragged. For example, dragging to 2000 and
		// 9000 gives start 2000, end 9000, and duration and audio duration 7000. The progress
		// dialog is hidden, then the whole dialog is dismissed.
		private void deliverResult(String output) {
			Logger.info("ExtractAudioMusicDialog", "SUCCESS with output : " + output);
			if (null != listener && result != null) {
				result.setDuration(selectedDuration);
				result.setDurationAudio(selectedDuration);
				result.setAudioStartTime(startTime);
				result.setAudioEndTime(endTime);
				listener.onMusicExtracted(result);
			}
			progressDialog.hide();
			dismiss();
		}
	};

	private ExtractAudioDialog(DataVideoObj video, OnAudioExtractedListener listener) {
		this.video = video;
		this.listener = listener;
	}

	/**
	 * Used when the framework recreates the dialog; having no video, it closes itself in onCreate.
	 */
	public ExtractAudioDialog() {
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * isStereoAudio is read from the video's file path (getIconResource). If it throws, hasAudio
	 * keeps its previous value.
	 */
	private void checkEnvironment() {
		hasFFmpeg = FFmpegUtils.checkFFmpegSupport(getContext());
		try {
			hasAudio = AssetCopier.isStereoAudio(video.getIconResource());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a player for the local file and starts playback, which sets the pause icon and the
	 * timer. Only then does it attach the view and seek to 0, so the preview opens at the
	 * beginning.
	 */
	private void preparePlayer(DataVideoObj video) {
		player = new SimpleExoPlayer.Builder(requireContext()).build();
		String userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(requireContext(), "video_maker");
		ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(requireContext(), userAgent));
		ProgressiveMediaSource videoSource = mediaSourceFactory.createMediaSource(Uri.fromFile(new File(video.getIconResource())));
		player.prepare(videoSource);
		startPlayback();
		playerView.setPlayer(player);
		player.seekTo(0);
	}

	/**
	 * Starts with the whole video selected: start 0 and end equal to its duration, in the same
	 * millisecond units the player uses for seeking.
	 */
	private void initSeekBar() {
		selectedDuration = video.getDurationLong();
		startTime = 0L;
		endTime = selectedDuration;
		timerView.setText(TimeUtils.formatMinutesSeconds(0L));
		totalDurationView.setText(TimeUtils.formatMinutesSeconds(selectedDuration));
		seekBar.setMaxValue(selectedDuration);
		seekBar.setCurrentMaxValue(selectedDuration);
		seekBar.setGap(1000);
		seekBar.setCurrentMinValue(0);
		seekBar.setProgressValue(0);
	}

	private void initViews(View view) {
		rootView = view.findViewById(R.id.clRoot);
		timerView = view.findViewById(R.id.tvTimer);
		totalDurationView = view.findViewById(R.id.tvTotalDuration);
		playButton = view.findViewById(R.id.ivPlay);
		view.findViewById(R.id.ivCancel).setOnClickListener(this);
		view.findViewById(R.id.ivApply).setOnClickListener(this);
		seekBar = view.findViewById(R.id.asb);
		playerView = view.findViewById(R.id.playerView);
		// initSeekBar runs before preparePlayer, so endTime is set before the timer started by
		// startPlayback first compares against it.
		initSeekBar();
		preparePlayer(video);
		playButton.setOnClickListener(v -> onPlayClicked(v));

		seekBar.setOnValueChangeListener(new AudioSeekBar.OnValueChangeListener() {
			@Override
			public void onTrackingStart(float value) {
				pausePlayback();
			}

			@Override
			public void onTrackingStop(float value) {
				startPlayback();
			}

			@Override
			public void onValueChanged(float minValue, float maxValue) {
				Logger.debug("ttt", "onValueChanged: " + minValue + ":::" + maxValue);
				// Seeks to the new start so the preview begins at the trimmed range. startPlayback
				// then reseeds position from the player.
				player.seekTo((long) minValue);
				totalDurationView.setText(TimeUtils.formatMinutesSecondsTenths((long) (maxValue - minValue)));
				timerView.setText(TimeUtils.formatMinutesSecondsTenths((long) minValue));
				startPlayback();
			}

			@Override
			public void onValueChanging(float minValue, float maxValue) {
				// Values come from the seek bar in milliseconds; these fields are what deliverResult
				// copies into the result.
				startTime = (long) minValue;
				endTime = (long) maxValue;
				selectedDuration = (long) (maxValue - minValue);
				timerView.setText(TimeUtils.formatMinutesSecondsTenths(startTime));
				totalDurationView.setText(TimeUtils.formatMinutesSecondsTenths(selectedDuration));
				pausePlayback();
			}
		});

		// Not cancelable, so the user cannot close it while FFmpeg runs; only the callback shows
		// and closes it.
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setTitle(null);
		progressDialog.setCancelable(false);
		checkEnvironment();
	}

	private void onPlayClicked(View view) {
		if (player.isPlaying()) {
			pausePlayback();
		} else {
			startPlayback();
		}
	}

	private void resetToStart() {
		// A reset posted before the dialog was dismissed may run after the player is released.
		if (player == null) {
			return;
		}
		pausePlayback();
		player.seekTo(startTime);
	}

	private void pausePlayback() {
		stopTimer();
		playButton.setImageResource(R.drawable.ic_play);
		player.pause();
	}

	/**
	 * Seeds position from the player before the timer restarts, so the estimate continues from
	 * where playback actually is.
	 */
	private void startPlayback() {
		playButton.setImageResource(R.drawable.ic_pause);
		position = player.getCurrentPosition();
		startTimer();
		player.play();
	}

	// Estimates the playback position every 20 ms to stop at the selected end
	private void startTimer() {
		stopTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread. For example, with position 5000 and endTime 15000 the
				// end is reached after 500 ticks, about 10 s. onPlaybackEnd then pauses and seeks
				// back to startTime on the UI thread, and the pause also cancels this timer.
				if (position >= endTime) {
					onPlaybackEnd();
				}
				position += 20L;
			}
		}, 0, 20);
	}

	public static ExtractAudioDialog newInstance(DataVideoObj video, OnAudioExtractedListener listener) {
		return new ExtractAudioDialog(video, listener);
	}

	private void onPlaybackEnd() {
		// Skips the UI reset once the fragment is no longer added, since there would be no activity
		// to post to.
		if (isAdded()) {
			requireActivity().runOnUiThread(() -> resetToStart());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		if (video == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_extract_audio, container, false);
		initViews(view);
		return view;
	}

	/**
	 * Going through pausePlayback also stops the timer and restores the play icon, so nothing
	 * rewinds the player while the dialog is hidden.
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivApply:
				// If hasAudio is false, the snackbar reports that the video has no audio, whatever
				// the FFmpeg flag says. Otherwise it reports that FFmpeg is not supported.
				if (hasFFmpeg && hasAudio) {
                    result = MusicUtils.extractMusic(ffmpegCallback, getContext(), video);
                } else {
					Snackbar snackbar = hasAudio ? Snackbar.make(rootView, R.string.error_ffmpeg_not_support, Snackbar.LENGTH_SHORT) :
                            Snackbar.make(rootView, R.string.error_video_no_audio, Snackbar.LENGTH_SHORT);
					snackbar.show();
				}
				break;
			case R.id.ivCancel:
				dismiss();
				break;
		}
	}

	/**
	 * Runs on cancel and apply, and also on back, outside touch and when the view goes away.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The timer goes before the player is released and cleared, so no tick posts a new reset;
		// one already posted finds the player null in resetToStart.
		stopTimer();
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDismiss(dialog);
	}

	public interface OnAudioExtractedListener {
		void onMusicExtracted(MusicModel model);
	}
}
