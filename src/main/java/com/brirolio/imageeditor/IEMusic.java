/*
 * Holds one music track's metadata (path, name, timings, volume, selection flags) with
 * Lombok-generated accessors that drop the m prefix, plus a transient MediaPlayer for preview.
 * prepare creates and prepares the player from the path, so it must run before play or pause. The
 * transient fields are skipped by Java serialization.
 */
package com.brirolio.imageeditor;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 编辑音乐类，只管理entity，编辑部分，由其他业务逻辑处理
 *
 */
@lombok.Data
@lombok.experimental.Accessors(prefix = "m")
public class IEMusic {

    String mSoundId;
    String mPath;
    String mName;
    String mAuthor;
    long mDuration;
    long mDurationAudio;
    long mStartTime;
    long mEndTime;
    long mAudioStartTime;
    long mAudioEndTime;
    boolean mIsSelected;
    transient boolean mIsPlaying;
    boolean mIsDownload;
    float mVolume = 0.9f;
    String mType;
    int mLocationY;
    transient MediaPlayer mMediaPlayer;

    public void setName(String name){
        this.mName = name;
    }
    public void setPath(String path) {
        this.mPath = path;
    }
    public void setSoundId(String soundId){
        this.mSoundId = soundId;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    /**
     * The volume is stored even when no player exists yet, and prepare applies the stored value to
     * the player it creates.
     */
    public void setVolume(float volume) {
        this.mVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public void play() {
        mMediaPlayer.start();
        // mIsPlaying only mirrors calls made through play and pause, not the player's own state.
        mIsPlaying = true;
    }

    public void pause() {
        mMediaPlayer.pause();
        mIsPlaying = false;
    }

    /**
     * 准备播放
     */
    public void prepare(Context context) {
        // Any failure while setting the source or preparing is only printed, which can leave
        // mMediaPlayer assigned but unprepared.
        try {
            mMediaPlayer = new MediaPlayer();
            Uri audioUri = Uri.parse(getPath());
            mMediaPlayer.setDataSource(context, audioUri);
            mMediaPlayer.setVolume(mVolume, mVolume);

            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
