/*
 * Edits a text sticker's alignment, font size, letter spacing and line spacing. initData copies
 * values from the StickerItem given by setTextItem, or keeps the defaults 1, 0, 0 and 0. It then
 * puts them on three seek bars and their labels and highlights the matching align button. Each
 * change is written into adjustParameter and sent to the optional SliderListener from setListener.
 * Alignment codes are 0 for middle, 1 for left and 2 for right. setTextItem must come before
 * initData for the item's values to show, because nothing reads textItem later.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirolio.imageeditor.ops.StickerItem;
import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.listener.SliderListener;
import com.lorvevex.videoeditor.videomaker.model.AdjustParameter;

public class TextAlignFragment extends BaseOptionFragment implements View.OnClickListener {
    /**
     * Optional receiver of every change; each call checks it for null first.
     */
    private SliderListener listener;
    /**
     * Collects the latest size, spacing, line height and align code set by the controls.
     */
    private AdjustParameter adjustParameter = new AdjustParameter();
    private StickerItem textItem;
    private ImageView alignLeftButton, alignMiddleButton, alignRightButton;
    private SeekBar fontSizeSeekBar;
    private SeekBar fontSpaceSeekBar;
    private SeekBar lineSpaceSeekBar;
    private TextView fontSizeText;
    private TextView fontSpaceText;
    private TextView lineSpaceText;
    private float fontSize = 1;  // text scale, shown on the seek bar multiplied by 18
    private float fontSpace = 0; // Space
    private float lineSpace = 0; // Line Height
    /**
     * Holds the same codes onClick uses: 0 middle, 1 left, 2 right. Clicks do not update this
     * field; only initData sets it.
     */
    private int alignment = 0;   // align type

    /**
     * Highlights exactly one button for codes 0 to 2. Any other code leaves the buttons as they
     * are, which is middle from bindViews.
     */
    private void updateAlignButtons() {
        switch (alignment) {
            case 0:
                alignLeftButton.setSelected(false);
                alignMiddleButton.setSelected(true);
                alignRightButton.setSelected(false);
                break;
            case 1:
                alignLeftButton.setSelected(true);
                alignMiddleButton.setSelected(false);
                alignRightButton.setSelected(false);
                break;
            case 2:
                alignLeftButton.setSelected(false);
                alignMiddleButton.setSelected(false);
                alignRightButton.setSelected(true);
                break;
        }
    }

    /**
     * Read only in initData, so setting it afterwards does not refresh the controls.
     */
    public void setTextItem(StickerItem textItem) {
        this.textItem = textItem;
    }

    /**
     * May stay unset; the controls still update their labels and adjustParameter.
     */
    public void setListener(SliderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each button sets its own highlight, records the code in adjustParameter and sends the
        // same code through onAlignChanged.
        switch (v.getId()) {
            case R.id.btn_align_left:
                alignLeftButton.setSelected(true);
                alignMiddleButton.setSelected(false);
                alignRightButton.setSelected(false);
                adjustParameter.setAlignType(1);
                if (listener != null) {
                    listener.onAlignChanged(1);
                }
                break;
            case R.id.btn_align_middle:
                alignLeftButton.setSelected(false);
                alignMiddleButton.setSelected(true);
                alignRightButton.setSelected(false);
                adjustParameter.setAlignType(0);
                if (listener != null) {
                    listener.onAlignChanged(0);
                }
                break;
            case R.id.btn_align_right:
                alignLeftButton.setSelected(false);
                alignMiddleButton.setSelected(false);
                alignRightButton.setSelected(true);
                adjustParameter.setAlignType(2);
                if (listener != null) {
                    listener.onAlignChanged(2);
                }
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_text_align_layout;
    }

    @Override
    protected void setupListeners() {
        alignLeftButton.setOnClickListener(this);
        alignMiddleButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        // Only user drags are handled here, so setting progress from code on this bar does not
        // echo back to the listener.
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    fontSizeText.setText(String.valueOf(progress));
                    // The raw slider value, scale × 18, is passed as is; the receiver gets it
                    // through onTextSizeChanged.
                    adjustParameter.setTextSize(progress);
                    if (listener != null) {
                        Logger.debug(logTag, "onProgressChanged: " + progress);
                        listener.onTextSizeChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        fontSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Has no fromUser check. Once attached, this listener also reacts to setProgress
                // calls made from code, updating the label and adjustParameter and notifying the
                // listener.
                fontSpaceText.setText(String.valueOf(progress));
                adjustParameter.setSpacing(progress);
                if (listener != null) {
                    listener.onLetterSpacingChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        lineSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Like the letter-spacing bar, it reacts to every progress change, from the user
                // or from code.
                lineSpaceText.setText(String.valueOf(progress));
                adjustParameter.setLineHeight(progress);
                if (listener != null) {
                    listener.onLineSpacingChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void initData(Bundle arguments) {

        if (textItem != null) {
            fontSize = textItem.getFontScale();
            fontSpace = textItem.getLetterSpacing();
            lineSpace = textItem.getLineSpacing();
            alignment = textItem.getTextAlign();
        }

        // Shows the scale times 18, rounded. Example: a scale of 1 gives 18, and 1.5 gives 27.
        fontSizeSeekBar.setProgress(Math.round(fontSize * 18));
        fontSizeText.setText(String.valueOf(Math.round(fontSize * 18)));

        // The int cast truncates toward zero, so a spacing of 2.7 shows as 2.
        fontSpaceSeekBar.setProgress((int) fontSpace);
        fontSpaceText.setText(String.valueOf((int) fontSpace));

        lineSpaceSeekBar.setProgress((int) lineSpace);
        lineSpaceText.setText(String.valueOf((int) lineSpace));

        // Moves the highlight from the default middle button to the item's align code.
        updateAlignButtons();
    }

    @Override
    protected void bindViews(View view) {
        alignLeftButton = view.findViewById(R.id.btn_align_left);
        alignMiddleButton = view.findViewById(R.id.btn_align_middle);
        alignRightButton = view.findViewById(R.id.btn_align_right);

        fontSizeSeekBar = view.findViewById(R.id.font_size_seek_bar);
        fontSpaceSeekBar = view.findViewById(R.id.font_space_seek_bar);
        lineSpaceSeekBar = view.findViewById(R.id.line_space_seek_bar);
        fontSizeText = view.findViewById(R.id.font_size_tv);
        fontSpaceText = view.findViewById(R.id.font_space_tv);
        lineSpaceText = view.findViewById(R.id.line_space_tv);

        // Middle is the default highlight until initData applies the item's align code.
        alignMiddleButton.setSelected(true);
    }

    /**
     * Can be called before the views exist; then it only stores the scale. initData overwrites
     * that scale when a textItem is set. Example: 2.0 shows as 36. The progress is set from code,
     * so the font-size listener ignores it and nothing is sent back.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (fontSizeSeekBar != null && fontSizeText != null) {
            int value = Math.round(this.fontSize * 18);
            fontSizeSeekBar.setProgress(value);
            fontSizeText.setText(String.valueOf(value));
        }
    }
}
