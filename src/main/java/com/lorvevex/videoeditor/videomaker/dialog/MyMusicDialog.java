/*
 * Lists the device's music in a full-screen dialog, plays a preview when a track is tapped, and
 * hands either a chosen track or an extract-audio request to a listener. onCreateView builds the
 * views and adapter first, then fills the adapter from MusicUtils. All previews share one
 * MediaPlayer: each new preview stops and releases the previous one, onPause pauses it, and
 * onDismiss stops and releases it. With no listener, choosing a track only closes the dialog, and
 * extract-audio does nothing.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AdBannerHelper;
import com.lorvevex.videoeditor.videomaker.helper.MusicUtils;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;
import com.lorvevex.videoeditor.videomaker.adapter.OfflineMusicAdapter;

import java.io.IOException;
import java.util.List;

public class MyMusicDialog extends DialogFragment {

    private RecyclerView musicRecycler;
    private OfflineMusicAdapter musicAdapter;
    /**
     * At most one preview player exists at a time; it is null until the first preview.
     */
    private MediaPlayer mediaPlayer;
    /**
     * A plain field set through setListener, so it is null after the framework recreates the
     * dialog.
     */
    private MyMusicListener musicListener;
    private FrameLayout adContainer;

    private void loadMyMusic() {
        // Runs after initViews because musicAdapter must already exist to receive the list.
        List<MusicModel> musicList = MusicUtils.getMusicList(requireContext());
        musicAdapter.setMusicList(musicList);
    }

    private void initViews(View v) {
        musicRecycler = v.findViewById(R.id.rvMyMusic);
        v.findViewById(R.id.ivCancel).setOnClickListener(v1 -> {
            onCancelClick(v1);
        });
        v.findViewById(R.id.btnExtractAudio).setOnClickListener(v1 -> {
            onExtractAudioClick(v1);
        });
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        // The adapter reports two events. An action click passes the track to the caller and
        // closes the dialog, while a plain selection only starts a preview.
        musicAdapter = new OfflineMusicAdapter(getContext(), new OfflineMusicAdapter.OnOfflineMusicActionListener() {
            @Override
            public void onMusicActionClick(MusicModel music) {
                if (musicListener != null) {
                    musicListener.onMusicSelected(music);
                }
                dismiss();
            }

            @Override
            public void onMusicSelected(MusicModel music) {
                Logger.info("ttt", "onPlayMusicSelected: " + music.toString());
                playMusic(music);
            }
        });
        musicRecycler.setLayoutManager(llm);
        musicRecycler.setAdapter(musicAdapter);
        adContainer = v.findViewById(R.id.adContainerView);
        // Both requireActivity and the container lookup need an attached fragment and an inflated
        // view, which hold during onCreateView.
        AdBannerHelper.loadBanner(requireActivity(), adContainer);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onExtractAudioClick(View view) {
        // Without a listener the tap is ignored and the dialog stays open.
        if (musicListener != null) {
            musicListener.onExtractAudio();
            dismiss();
        }
    }


    private void playMusic(MusicModel music) {
        Uri trackUri = Uri.parse(music.getPath());
        // The previous preview is stopped and released before the next one is built, so two tracks
        // never play at once.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        // Attributes are set while the new player is still idle, before the data source and
        // prepare.
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
        );
        try {
            mediaPlayer.setDataSource(requireContext(), trackUri);
            // prepare blocks the click's thread until the track is ready. On IOException the trace
            // is printed and the new player is left unstarted.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Adds the fragment with its own transaction instead of the base show. commit throws
        // IllegalStateException once the host's state is saved; that exception is logged and the
        // dialog is simply not shown.
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("ttt", "Exception", e);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme with no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void setListener(MyMusicListener musicListener) {
        this.musicListener = musicListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_music_my, container, false);
        initViews(view);
        loadMyMusic();
        return view;
    }

    @Override
    public void onPause() {
        try {
            // isPlaying can itself throw IllegalStateException on a player in a bad state, so the
            // check is inside the try.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            Log.e("ttt", "exception");
        }

        super.onPause();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancel, selection and back all reach onDismiss, so the preview player is stopped and
        // released on every exit.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * Callbacks to the host: a chosen track, or a request to extract audio instead.
     */
    public interface MyMusicListener {
        void onMusicSelected(MusicModel music);

        void onExtractAudio();
    }
}
