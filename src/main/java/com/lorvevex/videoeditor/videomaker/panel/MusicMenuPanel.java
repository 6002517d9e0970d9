/*
 * Music timeline panel that mirrors the editor engine's music tracks as draggable items laid over
 * a horizontally scrolled video thumbnail strip, and writes every add, move, resize, split,
 * duplicate, removal and volume change back to EditorManager by sound id. Menu taps arrive as
 * integer types and open dialogs or run edit actions. Picked music goes through addMusic, which
 * finds a free lane, places the item at the current scroll position and registers it with the
 * engine. Selection callbacks from the drag container set selectedMusic, which the split,
 * duplicate, remove and volume actions then work on. The scrubbing flag decides whether scroll
 * gestures seek the engine.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.IEMusic;
import com.brirolio.imageeditor.ProgressListener;
import com.brirolio.imageeditor.VideoClip;
import com.brirolio.imageeditor.utils.Logger;
import com.brirolio.imageeditor.utils.TaskRunner;
import com.google.android.material.snackbar.Snackbar;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.MusicMenuAdapter;
import com.lorvevex.videoeditor.videomaker.dialog.ExtractAudioDialog;
import com.lorvevex.videoeditor.videomaker.dialog.MusicEffectDialog;
import com.lorvevex.videoeditor.videomaker.dialog.MyMusicDialog;
import com.lorvevex.videoeditor.videomaker.dialog.OnlineMusicDialog;
import com.lorvevex.videoeditor.videomaker.dialog.RecordMusicDialog;
import com.lorvevex.videoeditor.videomaker.dialog.SelectVideoDialog;
import com.lorvevex.videoeditor.videomaker.dialog.TooltipDialog;
import com.lorvevex.videoeditor.videomaker.helper.DensityUtils;
import com.lorvevex.videoeditor.videomaker.helper.ScreenUtils;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;
import com.lorvevex.videoeditor.videomaker.model.SortByIEMusic;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoGenerateNewActivity;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoUtils;
import com.lorvevex.videoeditor.videomaker.ui.view.CustomHorizontal;
import com.lorvevex.videoeditor.videomaker.ui.view.drag.ItemDragContainer;
import com.lorvevex.videoeditor.videomaker.ui.view.drag.ItemDragViewHolder;

import kotlin.Unit;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Timeline panel for music tracks. A horizontal position maps to time as x / timelineWidth *
 * ieManager.getTotalDuration(), where the width is that of the activity's thumbnail bitmap; e.g. x=300
 * on a 600 px strip of a 10000 ms project is 5000 ms. It registers as a progress listener on
 * construction and unregisters in clearContainer.
 */
public class MusicMenuPanel extends BasePanel implements ProgressListener {
    private final EditorManager ieManager = EditorManager.getInstance();
    private final View panelView;
    private CustomHorizontal scrollView;
    private ConstraintLayout volumeLayout;
    private TextView musicNameText;
    private TextView musicVolumeText;
    private TextView timeText;
    private TextView videoVolumeText;
    private ItemDragContainer dragContainer;
    private SeekBar musicVolumeSeekBar;
    private SeekBar videoVolumeSeekBar;
    private ImageView previewImage;
    /**
     * Set by onItemSelected and by addMusic, and read by the volume, split, duplicate and remove
     * actions; it keeps its last value after deselection.
     */
    private MusicModel selectedMusic;

    private MusicMenuAdapter musicAdapter;

    private final FragmentActivity host;
    /**
     * Percent values (0–100) held while the volume controls are open; saveMusicVolume divides them
     * by 100 before handing them to the engine.
     */
    private int videoVolume;
    private int musicVolume;
    /**
     * When true, onScroll and onFlingStopped turn the scroll position into an engine seek. It is
     * set on touch-down, by onProgress and by seekTo, and cleared in clearContainer.
     */
    private boolean scrubbing;
    private View maskView;

    /**
     * Last scroll X read by the gesture or fling handlers, in timeline pixels.
     */
    private float scrollOffset = 0.0F;

    public MusicMenuPanel(Context context,
                          PanelListener listener,
                          int panelType,
                          FragmentActivity host) {
        super(context, listener, panelType);
        this.context = context;
        this.host = host;
        // Inflated without attaching; attachToContainer adds it to the container later.
        panelView = LayoutInflater.from(context).inflate(R.layout.panel_music_menu, this.container, false);
        // Must run before initMusicList, because loadMusic needs the scroll view and drag
        // container that initViews looks up.
        initViews(panelView);

        initMusicList();

        // Paired with removeProgressListener in clearContainer; without that call the engine would
        // keep calling onProgress on a closed panel.
        ieManager.addProgressListener(this);
    }

    /**
     * Drag-container callback after an item view is added; copies the model's lane Y onto the
     * engine track so both agree. If the engine has no track with that sound id yet, nothing
     * changes.
     */
    private Unit onMusicAdded(View view, Boolean added) {
        MusicModel musicModel = (MusicModel) view.getTag();
        IEMusic musicTrack = ieManager.getMusicTrack(musicModel.getSoundId());
        if (musicTrack != null) {

            musicTrack.setLocationY(musicModel.getLocationY());
            Logger.debug(panelName, "added in IEManager: " + musicModel.toString() + ": " + musicTrack.getLocationY());
        }

        return null;
    }

    /**
     * Drag-container callback after an item view is removed. It disables the menu, clears the
     * selection, then deletes the engine track by sound id, logging the track count before and
     * after.
     */
    private Unit onMusicRemoved(View view) {

        removeFromContainer();
        dragContainer.clearSelection();

        StringBuilder sb = new StringBuilder();
        sb.append("remove in IEManager: ");
        sb.append("so luong ");
        sb.append(ieManager.getMusicTracks().size());

        Logger.debug(panelName, sb.toString());
        MusicModel musicModel = (MusicModel) view.getTag();
        boolean removed = ieManager.removeMusicTrack(musicModel.getSoundId());
        Logger.debug(panelName, "remove in IEManager: " + musicModel.toString() + ": " + removed);
        Logger.debug(panelName, "remove in IEManager: so luong sau khi xoa " + ieManager.getMusicTracks().size());
        return null;
    }

    /**
     * Playback is paused first so dialogs and edits start from a still frame. Types 0–7 map to
     * online, record, effect, local music, volume, split, duplicate and remove; any other value
     * does nothing.
     */
    private void onMenuItemClicked(int type) {
        ieManager.pause();

        switch (type) {
            case 0:
                showOnlineMusicDialog();
                break;
            case 1:
                showRecordDialog();
                break;
            case 2:
                showEffectDialog();
                break;
            case 3:
                showLocalMusicDialog();
                break;
            case 4:
                showVolumePanel();
                break;
            case 5:
                splitMusic();
                break;
            case 6:
                duplicateMusic();
                break;
            case 7:
                removeSelectedMusic();
                break;
        }

    }

    private void applyEffect(MusicModel music) {
        addMusic(music);

        Logger.debug(panelName, "on Apply Effect: " + music.toString());
    }

    /**
     * Used for recordings: unlike addMusic, it skips the lane check in canAddNewMusic, keeps the
     * model's own locationY and leaves the selection unchanged. The view is laid out before the
     * engine entry is saved.
     */
    private void applyMusicToTimeline(MusicModel music) {

        scrollToMusic(music);

        saveToManager(music);
    }

    /**
     * Converts the percents to the engine's 0–1 scale, e.g. 75 becomes 0.75. Video volume is saved
     * even when the music track lookup returned null.
     */
    private void saveMusicVolume(IEMusic ie, View view) {
        if (ie != null) {
            ie.setVolume(this.musicVolume * 1.0F / 100.0F);
        }

        ieManager.setVideoVolume(this.videoVolume * 1.0F / 100.0F);
        volumeLayout.setVisibility(View.GONE);
    }


    /**
     * Only hides the controls; volumes already written when a seek bar was released stay in
     * effect.
     */
    private void cancelMusicEdit(View view) {
        volumeLayout.setVisibility(View.GONE);
    }

    private void extractAudio(MusicModel music) {
        Logger.debug(panelName, "extract_audio" + music.toString());

        addMusic(music);
    }

    private void showTimeText(String s) {

        timeText.setText(s);
    }

    /**
     * Turns the stored start time into an x offset, e.g. 2500 ms of a 10000 ms project on an 800
     * px strip is 200 px. layoutMusic then recomputes the start time from that float x, so a small
     * rounding change can follow.
     */
    private void loadMusic(MusicModel music) {
        int timelineWidth = getTimelineWidth();
        Logger.debug(panelName, "loadMusic: " + timelineWidth + ":" + dragContainer.getWidth());

        long duration = ieManager.getTotalDuration();
        float startX = (float) music.getStartTime() * 1.0F / (float) duration * (float) timelineWidth;

        layoutMusic(music, startX);
    }

    /**
     * Places the item at the current scroll X; layoutMusic overwrites the model's start time to
     * match that position.
     */
    private void scrollToMusic(MusicModel music) {

        layoutMusic(music, (float) scrollView.getScrollX());
    }

    /**
     * The copy starts 1 ms after the original ends, e.g. start 1000 and duration 2000 give 3001.
     * The timeline is scrolled there first, because addMusic and canAddNewMusic place new music at
     * the scroll position.
     */
    private void duplicateMusic() {

        if (ieManager.isPlaying()) {
            ieManager.pause();
        }

        MusicModel clone = selectedMusic.clone();
        // The lane is reset; canAddNewMusic moves it only if it overlaps tracks already in a lane.
        clone.setLocationY(0);
        long startTime = selectedMusic.getStartTime() + selectedMusic.getDuration() + 1L;
        clone.setStartTime(startTime);

        float pos = (float) clone.getStartTime() * 1.0F / (float) ieManager.getTotalDuration() * (float) getTimelineWidth();
        // The extra pixel puts the scroll at or just past the computed position before rounding.
        scrollView.scrollTo(Math.round(pos + 1.0F), 0);
        addMusic(clone);

    }

    private void showEffectDialog() {

        MusicEffectDialog.newInstance((m) -> {
            applyEffect(m);
            return;
        }).show(host.getSupportFragmentManager(), "effect");

    }

    /**
     * Choosing extract audio chains three dialogs: select video, then extract audio, then
     * extractAudio, which ends in addMusic like a normal pick.
     */
    private void showLocalMusicDialog() {

        MyMusicDialog dialog = new MyMusicDialog();
        dialog.setListener(new MyMusicDialog.MyMusicListener() {
            @Override
            public void onMusicSelected(MusicModel musicModel) {
                addMusic(musicModel);
                Logger.debug(panelName, "onApplyLocalMusic: " + musicModel.toString());

            }

            @Override
            public void onExtractAudio() {
                selectLocalVideo();
            }
        });
        dialog.show(host.getSupportFragmentManager(), "my_music");
    }

    private void showOnlineMusicDialog() {

        // The online pick goes to DefaultPanelCallback.INSTANCE, not to addMusic in this panel.
        OnlineMusicDialog.newInstance((d) -> {
            DefaultPanelCallback.INSTANCE.onMusicSelected(d);
        }).show(host.getSupportFragmentManager(), "online");
    }

    /**
     * The start time is derived from x, e.g. x 200 on an 800 px strip of 10000 ms gives 2500 ms.
     * The three listeners are set again on every call, so the drop handler always holds the width
     * from the latest call.
     */
    private void layoutMusic(MusicModel music, float startX) {
        int timelineWidth = getTimelineWidth();
        long duration = ieManager.getTotalDuration();
        music.setStartTime((long) (startX * 1.0F / (float) timelineWidth * (float) duration));

        dragContainer.addMusic(startX, timelineWidth, duration, music);

        dragContainer.setOnViewSelectedListener((view, position) -> onSelectedViewChanged(view, position));
        dragContainer.setOnDropListener((view, position) -> onItemMoved(timelineWidth, view, position));

        dragContainer.setOnExpandListener((view) -> onItemExpand(view));
    }

    private void showRecordDialog() {

        RecordMusicDialog.newInstance((m) -> {
            applyMusicToTimeline(m);

            return;
        }).show(host.getSupportFragmentManager(), "record");
    }

    /**
     * Passes every model field to the engine under its sound id. Callers that change an existing
     * track, such as expandItem, remove the old entry first.
     */
    private void saveToManager(MusicModel music) {

        ieManager.addMusicTrack(music.getSoundId(),
                music.getPath(),
                music.getName(),
                music.getStartTime(),
                music.getAudioStartTime(),
                music.getDuration(),
                music.getDurationAudio(),
                music.getVolume(),
                music.getLocationY());
    }

    /**
     * The video slider is shown only if at least one clip is a VideoClip. Engine volumes are
     * turned into percents, e.g. 0.8 becomes 80. Nothing opens when the selection has no engine
     * track.
     */
    private void showVolumePanel() {
        if (ieManager.isPlaying())
            ieManager.pause();

        boolean hasVideo = false;

        List<MediaClip> clips = ieManager.getClips();
        for (MediaClip c : clips) {
            if (c instanceof VideoClip) {
                hasVideo = true;
                break;
            }
        }

        IEMusic musicTrack = ieManager.getMusicTrack(selectedMusic.getSoundId());
        if (musicTrack != null) {
            showVolumeControls(panelView, (int) (musicTrack.getVolume() * 100.0F),
                    (int) (ieManager.getVideoVolume() * 100.0F),
                    hasVideo);
        }

    }

    // Moves the new track one lane down for each overlapping track; fails once past the last lane
    private boolean canAddNewMusic(MusicModel music) {
        // The candidate's start time is taken from the scroll position, and its start time and
        // lane are changed even when the method returns false. At 3 px per dp the lane step is 108
        // px and the limit 436 px, so lanes 12, 120, 228 and 336 are allowed and a fifth at 444 is
        // refused.
        boolean isAdd;
        boolean isOver;
        int scrollX = scrollView.getScrollX();
        long startTime = (long) ((float) scrollX * 1.0F / (float) getTimelineWidth() * (float) ieManager.getTotalDuration());
        music.setStartTime(startTime);
        isAdd = true;
        int dp = DensityUtils.dpToPx(context, 4.0F);
        int laneHeight = DensityUtils.dpToPx(context, 32.0F) + DensityUtils.dpToPx(context, 4.0F);

        List<IEMusic> tracks = ieManager.getMusicTracks();
        Collections.sort(tracks, new SortByIEMusic());
        for (int i = 0; i < tracks.size(); i++) {
            MusicModel musicModel = VideoUtils.toMusicModel(tracks.get(i));
            // Exact pixel match: only tracks in the lane the candidate currently holds are
            // checked, and each bump moves it on to the next lane.
            if (dp == tracks.get(i).getLocationY()) {
                isOver = isOverlapping(music, musicModel);
                if (isOver) {
                    dp += laneHeight;
                    music.setLocationY(dp);

                    if (dp > laneHeight * 4 + 4.0F) {
                        isAdd = false;
                    }
                }
                Log.e(panelName, "canAddNewMusic: " + isOver + "//" + dp + "//" + isAdd);

            }
        }
        return isAdd;
    }

    /**
     * A selected holder enables the menu. A deselection disables it only when no other item is
     * still flagged, so a multi-item selection keeps the actions available.
     */
    private void onItemSelected(ItemDragViewHolder holder, int position) {
        boolean selected = holder.getSelectedItem();
        this.selectedMusic = (MusicModel) holder.getTag();

        Logger.debug(panelName, "ViewHolderDragHorizontal: " + position + ":" + selected + ":" + selectedMusic.toString());

        if (selected)
            this.musicAdapter.setMenuItemsEnabled(true);
        else if (dragContainer.noItemsFlagged())
            this.musicAdapter.setMenuItemsEnabled(false);
    }

    /**
     * Shown once: the flag is stored before the dialog is shown, so later attaches skip it.
     */
    private void showTooltip() {

        if (SettingsStore.getInstance(context).getBoolean("KEY_SHOW_TOOLTIP", false)) {
            return;
        }
        SettingsStore.getInstance(context).putBoolean("KEY_SHOW_TOOLTIP", true);
        TooltipDialog.newInstance(context).show();
    }

    /**
     * Splits at the playhead into two pieces that share the source audio. The first keeps the
     * audio start and ends at audioStart + firstDuration. The second begins reading where the first
     * stops. E.g. a track spanning 1000 to 5000 ms split at 3000 gives pieces of 2000 ms each.
     * Splitting exactly at an edge is refused, so neither piece has zero length.
     */
    private void splitMusic() {
        if (selectedMusic == null) {
            Logger.debug(panelName, "mSelectedMusic null");
            return;
        }

        if (ieManager.isPlaying())
            ieManager.pause();

        IEMusic musicTrack = ieManager.getMusicTrack(selectedMusic.getSoundId());
        if (musicTrack == null) {
            Logger.debug(panelName, "ie music null");
            return;
        }

        MusicModel firstPart = selectedMusic.clone();
        MusicModel secondPart = selectedMusic.clone();

        // The split point is the scroll position converted to time, the same mapping the class
        // comment gives.
        int timelineWidth = getTimelineWidth();
        float scrollX = (float) this.scrollView.getScrollX();
        long splitTime = (long) (scrollX * 1.0F / (float) timelineWidth * (float) this.ieManager.getTotalDuration());

        if (!(splitTime > musicTrack.getStartTime() && splitTime < musicTrack.getEndTime())) {
            Snackbar snackbar = Snackbar.make(panelView, R.string.txt_error_seperation_music, Snackbar.LENGTH_SHORT);
            snackbar.show();
            return;
        }

        // The two durations always add up to the original length, since both are measured from the
        // same split time.
        long firstDuration = splitTime - musicTrack.getStartTime();
        long secondDuration = musicTrack.getEndTime() - splitTime;

        firstPart.setDuration(firstDuration);
        // The first piece's audio window is cut to its new duration, e.g. audio start 0 and 2000
        // ms give an audio end of 2000.
        firstPart.setAudioEndTime(firstPart.getAudioStartTime() + firstDuration);

        secondPart.setDuration(secondDuration);
        secondPart.setStartTime(splitTime);
        // The second piece continues the source audio where the first stops, so no audio is
        // repeated or skipped.
        secondPart.setAudioStartTime(firstPart.getAudioEndTime());

        // Each clone has a sound id of its own (clone() does not copy it). The original is removed
        // from the view first, and its engine removal runs through the container's remove
        // callback. The engine adds come last.
        removeSelectedMusic();
        // loadMusic recomputes each start time from pixels, and saveToManager below stores those
        // recomputed values.
        loadMusic(secondPart);
        loadMusic(firstPart);

        saveToManager(firstPart);
        saveToManager(secondPart);
    }

    private void removeFromContainer() {
        Logger.debug(panelName, "containerRemoveItem");
        this.musicAdapter.setMenuItemsEnabled(false);
    }

    /**
     * onDown returns true so the detector goes on to receive the move events that fire onScroll.
     */
    private void initGestureDetector() {

        GestureDetector.OnGestureListener listener = new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                // The scroll view has already moved, because onTimelineTouch returns false and
                // lets it scroll. E.g. scroll X 300 on a 600 px strip of 10000 ms seeks to 5000
                // ms.
                MusicMenuPanel.this.scrollOffset = (float) MusicMenuPanel.this.scrollView.getScrollX();
                int timelineWidth = MusicMenuPanel.this.getTimelineWidth();

                Log.e(panelName, "ttt onScroll: " + scrollOffset);

                if (MusicMenuPanel.this.scrubbing) {
                    float scrollRatio = MusicMenuPanel.this.scrollOffset / (float) timelineWidth;
                    long seekTime = (long) (scrollRatio * (float) MusicMenuPanel.this.ieManager.getTotalDuration());

                    MusicMenuPanel.this.ieManager.seekTo(seekTime, MusicMenuPanel.this.scrubbing);

                    MusicMenuPanel.this.timeText.setText(TimeUtils.formatMinutesSecondsTenths(seekTime));
                }

                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
            }

            // Returning false leaves the fling to the scroll view; onFlingStopped seeks once it
            // settles.
            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                return false;
            }
        };

        gestureDetector = new GestureDetector(context, listener);
    }

    /**
     * Only the view is removed here; the engine track is deleted when the container calls back
     * into onMusicRemoved.
     */
    private void removeSelectedMusic() {
        if (ieManager.isPlaying()) {
            ieManager.pause();
        }

        dragContainer.removeMusicItem(selectedMusic);
    }

    /**
     * A left margin of half the screen width, plus equal right padding, puts the strip's start and
     * end at the screen's horizontal centre when scrolled to either end. That is why scroll X
     * equals the pixel offset used in every time conversion.
     */
    private void setPreviewMargins(int leftMargin) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) previewImage.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = 0;
        previewImage.setPadding(0, 0, leftMargin, 0);
        previewImage.setLayoutParams(layoutParams);
    }

    /**
     * Resizing can move either edge. deltaStart is positive when the left edge moves left, and the
     * audio start moves back by the same amount. E.g. start 2000, duration 3000, audio start 1000,
     * with new edges at 1500 and 5000, gives deltaStart 500 and deltaEnd 0, so audio start 500 and
     * duration 3500. The engine entry is replaced by removing it and adding it again.
     */
    private void expandItem(ItemDragViewHolder holder) {
        MusicModel tag = (MusicModel) holder.getTag();
        if (tag != null) {
            long startTime = (long) ((float) holder.getX() / (float) getTimelineWidth() * (float) ieManager.getTotalDuration());
            long right = (long) ((float) (holder.getX() + (float) holder.getWidth()) / (float) getTimelineWidth() * (float) ieManager.getTotalDuration());
            long deltaStart = tag.getStartTime() - startTime;
            long deltaEnd = tag.getStartTime() + tag.getDuration() - right;
            tag.setStartTime(startTime);
            tag.setAudioStartTime(tag.getAudioStartTime() - deltaStart);
            tag.setDuration(tag.getDuration() + deltaStart - deltaEnd);

            ieManager.removeMusicTrack(tag.getSoundId());

            saveToManager(tag);

            Logger.debug(panelName, "expandItem: delta " + deltaStart + ":" + deltaEnd);
            Logger.debug(panelName, "expandItem: " + holder.getRight() + ":" + startTime + " : " + right + "::" + tag.toString());
        }

    }

    /**
     * Pads the mask by the same half screen width as the strip so the two line up.
     */
    private void setVideoRightMargin(int rightMargin) {

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) maskView.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = rightMargin;
        maskView.setLayoutParams(lp);
    }

    /**
     * The engine track is looked up once here and captured by both the save button and the music
     * slider. Views are looked up again and listeners replaced on each opening.
     */
    private void showVolumeControls(View view, int musicVolumePercent, int videoVolumePercent, boolean hasVideo) {
        IEMusic musicTrack = ieManager.getMusicTrack(selectedMusic.getSoundId());
        this.musicVolume = musicVolumePercent;
        this.videoVolume = videoVolumePercent;
        volumeLayout.setVisibility(View.VISIBLE);
        musicVolumeSeekBar = view.findViewById(R.id.sbMusic);
        musicNameText = view.findViewById(R.id.tvMusic);
        musicVolumeText = view.findViewById(R.id.tvVolumeMusic);
        ConstraintLayout clVideo = view.findViewById(R.id.clVideo);
        videoVolumeSeekBar = view.findViewById(R.id.sbVideo);
        videoVolumeText = view.findViewById(R.id.tvVolumeVideo);
        musicNameText.setText(selectedMusic.getName());

        view.findViewById(R.id.ivSaveMusic).setOnClickListener(m -> {
                    saveMusicVolume(musicTrack, m);
                }
        );

        view.findViewById(R.id.ivCancelMusic).setOnClickListener(m -> {
                    cancelMusicEdit(m);
                }
        );


        if (!hasVideo) {
            clVideo.setVisibility(View.GONE);
        } else {
            clVideo.setVisibility(View.VISIBLE);
            videoVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    MusicMenuPanel.this.videoVolume = progress;
                    MusicMenuPanel.this.videoVolumeText.setText(String.format(Locale.getDefault(), "%d%%", progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    float volume = (float) seekBar.getProgress() * 1.0F / 100.0F;
                    MusicMenuPanel.this.ieManager.setVideoVolume(volume);
                }
            });
            // The label is also set directly, because setProgress reports a change only when the
            // value differs.
            videoVolumeSeekBar.setProgress(this.videoVolume);
            videoVolumeText.setText(String.format(Locale.getDefault(), "%d%%", this.videoVolume));
        }

        this.musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MusicMenuPanel.this.musicVolume = progress;
                MusicMenuPanel.this.musicVolumeText.setText(String.format(Locale.getDefault(), "%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float volume = (float) seekBar.getProgress() * 1.0F / 100.0F;
                if (MusicMenuPanel.this.selectedMusic != null) {
                    MusicMenuPanel.this.selectedMusic.setVolume(volume);
                }

                if (musicTrack != null) {
                    musicTrack.setVolume(volume);
                }
            }
        });
        this.musicVolumeSeekBar.setProgress(this.musicVolume);
        this.musicVolumeText.setText(String.format(Locale.getDefault(), "%d%%", this.musicVolume));
    }

    /**
     * The host must be a VideoGenerateNewActivity. The thumbnail width is the divisor in every
     * pixel-to-time conversion in this class.
     */
    private int getTimelineWidth() {
        return ((VideoGenerateNewActivity) host).thumbnailBitmap.getWidth();
    }

    private void extractAudioFromVideo(DataVideoObj dataVideoObj) {
        ExtractAudioDialog.newInstance(dataVideoObj, (music) -> {
            extractAudio(music);

            return;
        }).show(host.getSupportFragmentManager(), "extract_audio");
    }

    private void addMusic(MusicModel music) {
        if (canAddNewMusic(music)) {
            scrollToMusic(music);
            saveToManager(music);
            selectedMusic = music;
            dragContainer.setSelectedItemMusic(music);
            musicAdapter.setMenuItemsEnabled(true);
        } else {
            Snackbar.make(panelView, this.context.getString(R.string.text_error_add_music), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void selectLocalVideo() {

        SelectVideoDialog.newInstance((video) -> {
            extractAudioFromVideo(video);
            return;
        }).show(host.getSupportFragmentManager(), "select_video");

    }

    /**
     * syncScroll is posted so it runs after layout, when the scroll view can move to the playhead.
     * Each engine track is then copied into a model, keeping its sound id so later lookups match,
     * and laid out at its start time.
     */
    private void initMusicList() {
        scrollView.post(() -> {
            syncScroll();
        });

        List<IEMusic> tracks = this.ieManager.getMusicTracks();
        for (int i = 0; i < tracks.size(); i++) {
            IEMusic musicTrack = tracks.get(i);

            MusicModel music = new MusicModel();
            music.setSoundId(musicTrack.getSoundId());
            music.setName(musicTrack.getName());
            music.setPath(musicTrack.getPath());
            music.setStartTime(musicTrack.getStartTime());
            music.setAudioStartTime(musicTrack.getAudioStartTime());
            music.setAudioEndTime(musicTrack.getAudioEndTime());
            music.setDuration(musicTrack.getDuration());
            music.setDurationAudio(musicTrack.getDurationAudio());
            music.setVolume(musicTrack.getVolume());
            music.setLocationY(musicTrack.getLocationY());

            loadMusic(music);

        }
    }

    private void initViews(View view) {
        RecyclerView menuList = view.findViewById(R.id.rvMusicMenu);
        view.findViewById(R.id.ivCancel).setVisibility(View.GONE);

        // Both undo and redo listeners are set with empty bodies.
        view.findViewById(R.id.ivRedo).setOnClickListener(clicked -> {

        });

        view.findViewById(R.id.ivApply).setOnClickListener(this::onApplyClicked);


        view.findViewById(R.id.ivUndo).setOnClickListener(clicked -> {

        });

        volumeLayout = view.findViewById(R.id.clVolume);
        timeText = view.findViewById(R.id.tvTime);
        previewImage = view.findViewById(R.id.ivVideo);
        maskView = view.findViewById(R.id.ivMask);

        volumeLayout.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        menuList.setLayoutManager(layoutManager);
        scrollView = view.findViewById(R.id.customScrollView);

        scrollView.setOnFlingListener(new CustomHorizontal.FlingListener() {
            @Override
            public void onFlingStarted() {

            }

            @Override
            public void onFlingStopped() {
                MusicMenuPanel.this.scrollOffset = (float) MusicMenuPanel.this.scrollView.getScrollX();
                int timelineWidth = MusicMenuPanel.this.getTimelineWidth();

                if (MusicMenuPanel.this.scrubbing) {
                    float scrollRatio = MusicMenuPanel.this.scrollOffset / (float) timelineWidth;
                    long seekTime = (long) (scrollRatio * (float) MusicMenuPanel.this.ieManager.getTotalDuration());

                    MusicMenuPanel.this.ieManager.seekTo(seekTime, MusicMenuPanel.this.scrubbing);

                    MusicMenuPanel.this.timeText.setText(TimeUtils.formatMinutesSecondsTenths(seekTime));
                }
            }
        });

        initGestureDetector();

        scrollView.setOnTouchListener((touched, event) -> {
            return onTimelineTouch(touched, event);
        });

        // The container is given the scroll view; the add and remove callbacks are set here once,
        // while selection, drop and expand callbacks are set in layoutMusic.
        dragContainer = view.findViewById(R.id.rev_container);
        dragContainer.setHorizontalScrollView(scrollView);

        dragContainer.setOnListenerAddedMusic((added, result) -> {
            return onMusicAdded(added, result);
        });

        dragContainer.setOnContainerRemove((removed) -> onMusicRemoved(removed));

        previewImage.setImageBitmap(((VideoGenerateNewActivity) host).thumbnailBitmap);

        musicAdapter = new MusicMenuAdapter(context, (type) -> {
            onMenuItemClicked(type);
        });
        menuList.setAdapter(musicAdapter);

        int halfScreenWidth = ScreenUtils.getScreenWidth(context) / 2;

        setPreviewMargins(halfScreenWidth);
        setVideoRightMargin(halfScreenWidth);
    }

    /**
     * Times are used as rect x-coordinates. Rect.intersects needs strict overlap, so 0–2000 and
     * 2000–3000 do not count as overlapping, while 0–2000 and 1999–3000 do.
     */
    private boolean isOverlapping(MusicModel first, MusicModel second) {
        Rect firstRect = new Rect((int) first.getStartTime(), 0, (int) (first.getStartTime() + first.getDuration()), 10);
        Rect secondRect = new Rect((int) second.getStartTime(), 0, (int) (second.getStartTime() + second.getDuration()), 10);
        Logger.info("mmm", "is overlap $rect1 $rect2");
        return Rect.intersects(firstRect, secondRect) || Rect.intersects(secondRect, firstRect);
    }

    /**
     * Marks the host as not playing before the selection is handled.
     */
    private Unit onSelectedViewChanged(View view, Integer position) {
        ((VideoGenerateNewActivity) host).setPlaying(false);

        MusicMenuPanel.this.onItemSelected((ItemDragViewHolder) view, position);
        return null;
    }

    /**
     * The dropped x becomes the start time and the y becomes the lane, e.g. x 150 on a 600 px
     * strip of 8000 ms gives 2000 ms. The engine track is edited in place, and its end time is
     * moved by the same amount.
     */
    private Unit onItemMoved(int timelineWidth, View view, Integer position) {
        MusicModel musicModel = (MusicModel) view.getTag();
        if (musicModel != null) {
            long startTime = (long) (view.getX() / (float) timelineWidth * (float) this.ieManager.getTotalDuration());
            IEMusic musicTrack = ieManager.getMusicTrack(musicModel.getSoundId());
            musicTrack.setLocationY((int) view.getY());
            musicModel.setLocationY((int) view.getY());
            musicTrack.setStartTime(startTime);
            musicTrack.setEndTime(startTime + musicTrack.getDuration());
            musicModel.setStartTime(startTime);
        }

        return null;
    }

    private Unit onItemExpand(View view) {
        expandItem((ItemDragViewHolder) view);
        return null;
    }

    /**
     * Current time to scroll X, e.g. 3000 of 12000 ms on an 800 px strip gives 200.
     */
    private void syncScroll() {
        float progress = (float) ieManager.getCurrentTime() * 1.0F / (float) ieManager.getTotalDuration();
        int pos = (int) (progress * (float) getTimelineWidth());
        this.scrollView.setScrollX(pos);
    }

    /**
     * Closes the panel with true; clearContainer then resets scrubbing and unregisters the
     * progress listener.
     */
    private void onApplyClicked(View view) {
        clearContainer(true);
    }

    /**
     * Touching the timeline (ACTION_DOWN) pauses and enables seeking on scroll.
     * Returning false lets the scroll view still handle the scroll.
     */
    private boolean onTimelineTouch(View view, MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            MusicMenuPanel.this.scrubbing = true;

            ieManager.pause();

        }

        return false;
    }

    @Override
    public void clearContainer(boolean applyFilter) {
        super.clearContainer(applyFilter);
        // Cleared so scroll events after closing no longer seek the engine.
        this.scrubbing = false;

        ieManager.removeProgressListener(this);
    }

    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    public void attachToContainer(ViewGroup container, int maxWidth, int maxHeight) {
        // The tooltip appears on the first attach only; the container is emptied so the panel view
        // is its only child, full width.
        super.attachToContainer(container, maxWidth, maxHeight);

        showTooltip();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.container.removeAllViews();
        this.container.addView(panelView, layoutParams);
    }

    @Override
    public void setProgress(float scaleX) {

    }

    @Override
    public void onProgress(float progress) {
        // Any engine progress report turns on seek-on-scroll.
        scrubbing = true;
    }

    public void clearSelection() {
        dragContainer.clearSelection();
        musicAdapter.setMenuItemsEnabled(false);
    }

    /**
     * Posts to the main thread so the TextView is written there whichever thread calls.
     */
    public void setTimeText(final String text) {
        TaskRunner.postToMainThread(() -> {
            MusicMenuPanel.this.showTimeText(text);
            return;
        });
    }

    /**
     * progress is a fraction of the timeline, e.g. 0.25 on an 800 px strip scrolls to 200. The new
     * scrubbing value applies to the scroll events that follow.
     */
    @Override
    public void seekTo(float progress, boolean scrubbing) {
        int timelineWidth = getTimelineWidth();
        this.scrollView.scrollTo((int) (progress * (float) timelineWidth), 0);

        this.scrubbing = scrubbing;
    }
}
