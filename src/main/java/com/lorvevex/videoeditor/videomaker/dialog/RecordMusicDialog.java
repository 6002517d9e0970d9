/*
 * Records microphone audio into a 3GP file in the app's files directory, and lets the user play it
 * back, re-record over it, or apply it. One record button toggles recording. Stopping swaps in the
 * play button and action row; Record again swaps back and sets restartRequested, so the next start
 * reuses outputPath. Apply turns the file into a MusicModel through MusicUtils and gives it to the
 * listener. RECORD_AUDIO is requested when the view is created, a refusal closes the dialog, and
 * onDestroy releases any recorder or player still held.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.MusicUtils;
import com.lorvevex.videoeditor.videomaker.permission.PermissionUtils;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;

import java.io.IOException;
import java.util.UUID;

public class RecordMusicDialog extends DialogFragment {

    private static final String[] permissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Set only by the permission callback, so it stays false when permission was already held and
     * no request was made.
     */
    private boolean permissionGranted = false;
    private boolean isRecording = false;
    /**
     * Set by Record again and cleared after the next record tap.
     */
    private boolean restartRequested = false;

    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    /**
     * Path of the current recording. It is null until the first start and is kept across restarts.
     */
    private String outputPath;

    private RecordListener listener;

    private ImageView playButton, recordButton;
    private ConstraintLayout actionLayout;


    /**
     * Private constructor holding the listener.
     */
    private RecordMusicDialog(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Used when the framework recreates the dialog; having no listener, it closes itself in onCreate.
     */
    public RecordMusicDialog() {
    }

    private void initViews(View v) {
        playButton = v.findViewById(R.id.ivPlayRecord);
        actionLayout = v.findViewById(R.id.clAction);
        recordButton = v.findViewById(R.id.ivRecord);
        // Starts in record mode: the record button is shown, and the play button and action row
        // are hidden.
        updateButtons(false);
        recordButton.setOnClickListener(v1 -> {
            onRecordClick(v1);
        });

        v.findViewById(R.id.ivCancel).setOnClickListener(v1 -> {
            onCancelClick(v1);
        });
        v.findViewById(R.id.ivApply).setOnClickListener(v1 -> {
            onApplyClick(v1);
        });
        v.findViewById(R.id.ivRecordAgain).setOnClickListener(v1 -> {
            onRecordAgainClick(v1);
        });

        playButton.setOnClickListener(v1 -> {
            onPlayClick(v1);
        });
    }

    private void onRecordClick(View v) {
        // The flag flips before startRecording so that a failed prepare inside it can reset the
        // flag to false.
        if (!isRecording) {
            isRecording = true;
            startRecording(restartRequested);
        } else {
            isRecording = false;
            stopRecording();
            // stop recording -> we need to show edit view.
            updateButtons(true);
        }

        // Cleared after either branch, so reusing outputPath applies to one start only.
        restartRequested = false;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onApplyClick(View v) {
        if (listener != null) {
            // The model is built from the file at outputPath, the path chosen by the last new
            // recording.
            listener.onRecordSaved(MusicUtils.getMusicFromFile(requireContext(), outputPath));
        }

        dismiss();
    }

    private void onRecordAgainClick(View v) {
        // Shows the record button again; the next start then overwrites the same outputPath instead
        // of creating a new file.
        restartRequested = true;
        updateButtons(false);
    }

    private void onPlayClick(View v) {
        startPlayback();
    }

    private void onPlaybackComplete(MediaPlayer mediaPlayer) {
        stopPlayback();
    }

    private void startPlayback() {
        // Each play tap builds a new player and assigns it to the field. When playback completes,
        // stopPlayback releases it.
        player = new MediaPlayer();
        try {
            player.setDataSource(outputPath);
            player.setOnCompletionListener(mp -> onPlaybackComplete(mp));
            player.prepare();
            player.start();
        } catch (IOException e) {
            Logger.error("PlayRecord", "prepare() failed " + e.getLocalizedMessage());
        }
    }

    /**
     * true shows the play button and action row in place of the record button, and false does the
     * reverse. GONE removes the hidden views from the layout.
     */
    private void updateButtons(boolean canEdit) {
        if (canEdit) {
            recordButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
        }
    }

    public static RecordMusicDialog newInstance(RecordListener listener) {
        return new RecordMusicDialog(listener);
    }

    private void startRecording(boolean restartRequested) {
        if (!restartRequested) {
            // A random UUID gives each new recording a distinct file name, Record_ followed by the
            // UUID and .3gp, under getFilesDir.
            String token = UUID.randomUUID().toString();
            String fileName = "Record_" + token;
            outputPath = requireContext().getFilesDir() + "/" + fileName + ".3gp";
            Logger.debug("Record", outputPath);
        }
        // The setters follow the order MediaRecorder requires: audio source, then output format,
        // then output file and encoder, all before prepare.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // A failed prepare releases the recorder without starting it, so the next tap records anew.
        try {
            recorder.prepare();
        } catch (IOException e) {
            Logger.error("Recoding", "prepare() failed" + e.getLocalizedMessage());
            stopRecording();
            isRecording = false;
            return;
        }

        recorder.start();
    }

    private void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            // Does nothing when no recorder exists, so callers can invoke it without checking.
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_music_record, container, false);
        // Asks only when not already granted. The answer arrives in onRequestPermissionsResult
        // with request code 200.
        if (!PermissionUtils.hasPermission(requireActivity(), permissions[0])) {
            requestPermissions(permissions, 200);
        }
        initViews(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // An interrupted request delivers empty results
            permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }

        // This check runs for any request code, so a result carrying another code also closes the
        // dialog unless permission was granted earlier.
        if (!permissionGranted) {
            dismiss();
        }
    }

    /**
     * Cancel, back and apply all end here, so a recording or playback still running is released.
     */
    @Override
    public void onDestroy() {
        stopRecording();
        stopPlayback();
        super.onDestroy();
    }

    /**
     * Receives the applied recording as a MusicModel.
     */
    public interface RecordListener {
        void onRecordSaved(MusicModel musicModel);
    }
}
