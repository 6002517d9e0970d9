/*
 * Edits either the display time of an image clip or the playback speed of any other clip with a
 * single SeekBar mapped to fixed steps. refreshValues reads the clip at itemIndex from the
 * EditorManager singleton, picks the mode, sets the bar's range and position, and saves the
 * starting value in duration or speed. While the bar is dragged only the text changes, and the
 * listener gets the new value when the touch ends. Closing with triggerListener set re-sends the
 * saved starting value, while the apply buttons close without it.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.ImageClip;
import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.VideoClip;
import com.lorvevex.videoeditor.videomaker.R;

public class DurationPanel extends BasePanel {
    private View panelView;
    private SeekBar seekBar;
    private TextView valueText;
    private TextView labelText;
    private ImageView applyButton;
    private ImageView applyAllButton;
    private final DurationListener durationListener;
    /**
     * Set by refreshValues, which runs at the end of the constructor, so the seek and click
     * handlers always see a loaded clip.
     */
    private MediaClip item;
    /**
     * The starting value in milliseconds, or for speed the starting factor, kept so clearContainer
     * can restore it.
     */
    private long duration;
    private float speed;
    private int itemIndex;

    public interface DurationListener {
        void onDurationChanged(long duration);

        void onDurationApplyAll(long duration);

        void onSpeedChanged(float speed);

        void onSpeedApplyAll(float speed);
    }

    /**
     * Shows duration controls when the item at itemIndex is an ImageClip, otherwise speed controls.
     * durationListener may be null; every callback checks it.
     */
    public DurationPanel(Context context, PanelListener listener, DurationListener durationListener, int panelType, int itemIndex) {
        super(context, listener, panelType);
        this.durationListener = durationListener;
        // The layout is inflated once here and only added to the container in attachToContainer.
        panelView = LayoutInflater.from(this.context).inflate(R.layout.panel_duration, container, false);
        seekBar = panelView.findViewById(R.id.sbDuration);
        valueText = panelView.findViewById(R.id.tvDuration);
        labelText = panelView.findViewById(R.id.tvLabelDuration);
        applyButton = panelView.findViewById(R.id.ivApply);
        applyAllButton = panelView.findViewById(R.id.ivApplyToAll);
        this.itemIndex = itemIndex;
        applyButton.setOnClickListener(view -> onApplyClick(view));
        applyAllButton.setOnClickListener(view -> onApplyAllClick(durationListener, view));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (item instanceof ImageClip) {
                    // Duration is in milliseconds and shown in seconds, e.g. progress 10 with a
                    // 1000 ms minimum gives 3000 ms, shown as 3.0.
                    valueText.setText(DurationPanel.this.context.getString(R.string.text_duration_format, progressToDuration(progress)
                            * 1.0f / 1000));
                } else {
                    valueText.setText(DurationPanel.this.context.getString(R.string.text_speed_format, progressToSpeed(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (item instanceof ImageClip) {
                    if (durationListener != null) {
                        // The listener hears about a change only when the drag ends, not on every
                        // progress step.
                        durationListener.onDurationChanged(progressToDuration(seekBar.getProgress()));
                    }
                } else {
                    if (durationListener != null) {
                        durationListener.onSpeedChanged(progressToSpeed(seekBar.getProgress()));
                    }
                }
            }
        });

        refreshValues();
    }

    private int getTotalDuration() {
        return (int) EditorManager.getInstance().getMaxClipDuration();
    }

    private int getMaxProgress() {
        // The number of 200 ms steps between the minimum and maximum clip duration, e.g. 1000 to
        // 10000 ms gives 45.
        return (getTotalDuration() - getStartOffset()) / 200;
    }

    private int getStartOffset() {
        return (int) EditorManager.getInstance().getMinClipDuration();
    }

    private void onApplyClick(View view) {
        // Passing false keeps the value already sent on touch release instead of restoring the
        // saved one.
        clearContainer(false);
    }

    private void onApplyAllClick(DurationListener listener, View view) {
        if (item instanceof ImageClip) {
            if (listener != null) {
                // Reads the bar's current position rather than a stored field, so it works even if
                // the bar was never moved.
                listener.onDurationApplyAll(progressToDuration(seekBar.getProgress()));
            }
        } else {
            if (listener != null) {
                listener.onSpeedApplyAll(progressToSpeed(seekBar.getProgress()));
            }
        }

        clearContainer(false);
    }

    // one progress step is 200 ms above the start offset
    private int durationToProgress(long s) {
        // Integer division truncates, so 1300 ms above the offset maps to progress 6, which is
        // 1200 ms.
        return (int) ((s - getStartOffset()) / 200L);
    }

    private int progressToDuration(int p) {
        return p * 200 + getStartOffset();
    }

    // one progress step is 0.05x above the minimum speed of 0.25x
    private float progressToSpeed(int p) {
        // Progress 15 gives 1.0x, and the maximum of 75 set in refreshValues gives 4.0x.
        return p * 0.05f + 0.25f;
    }

    private int speedToProgress(float s) {
        return (int) ((s - 0.25f) / 0.05f);
    }

    private void refreshValues() {
        duration = EditorManager.getInstance().getClipDuration(itemIndex);
        // The clip's type decides the mode, and every handler checks it again through this field.
        item = EditorManager.getInstance().getClip(itemIndex);
        if (item instanceof ImageClip) {
            labelText.setText(R.string.text_duration);
            seekBar.setMax(getMaxProgress());
            seekBar.setProgress(durationToProgress(duration));
            valueText.setText(context.getString(R.string.text_duration_format, Math.round(duration) * 1.0f / 1000));
        } else {
            labelText.setText(R.string.text_speed);
            // Any item that is not an ImageClip is cast to VideoClip, so another item type would throw
            // ClassCastException here.
            speed = ((VideoClip) item).getSpeed();
            // 75 steps of 0.05 above 0.25 cover speeds from 0.25x to 4.0x.
            seekBar.setMax(75);
            seekBar.setProgress(speedToProgress(speed));
            valueText.setText(context.getString(R.string.text_speed_format, speed));
        }
    }

    @Override
    public void clearContainer(boolean triggerListener) {
        super.clearContainer(triggerListener);
        if (triggerListener) {
            if (durationListener != null) {
                // discard the changes
                if (item instanceof VideoClip) {
                    // Any clip that is a VideoClip gets its speed restored, and any other clip
                    // gets its duration restored.
                    durationListener.onSpeedChanged(speed);
                } else {
                    durationListener.onDurationChanged(duration);
                }
            }
        }
    }

    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    public void attachToContainer(ViewGroup parent, int layoutTopMargin, int parentHeight) {
        super.attachToContainer(parent, layoutTopMargin, parentHeight);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing first leaves only this panel's view in the shared container.
        container.removeAllViews();
        container.addView(panelView, params);
    }
}
