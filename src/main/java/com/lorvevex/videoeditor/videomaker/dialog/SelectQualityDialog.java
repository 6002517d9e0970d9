/*
 * Lets the user pick a video quality from four radio buttons and returns it to the host as an
 * index: 0 for 480, 1 for 720, 2 for 1080, 3 for 2K. The radio group's change listener keeps
 * selectedQuality up to date. Save passes that value to a listener supplied by the host context in
 * onAttach, and both Save and Cancel close the dialog. The dialog is not cancelable and is sized
 * from dimension resources when it starts.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorvevex.videoeditor.videomaker.R;

public class SelectQualityDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Defaults to 0. The change listener fires only on a change, so saving without touching the
     * group reports 480 whatever button the layout marks checked.
     */
    private int selectedQuality = 0;
    private QualityListener listener;
    private RadioGroup qualityGroup;

    private void onQualityChanged(RadioGroup group, int id) {
        // Reads the group's checked id rather than the id argument. Any id outside the four cases
        // leaves the value unchanged.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.rd480:
                selectedQuality = 0;
                break;

            case R.id.rd720:
                selectedQuality = 1;
                break;

            case R.id.rd1080:
                selectedQuality = 2;
                break;

            case R.id.rd2k:
                selectedQuality = 3;
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof QualityListener) {
            this.listener = (QualityListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog);
        // Back presses and outside taps do not close it, so Save and Cancel are the only exits.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_select_quality_video, container, false);
        qualityGroup = v.findViewById(R.id.rgType);

        v.findViewById(R.id.tvSave).setOnClickListener(this);
        v.findViewById(R.id.tvCancel).setOnClickListener(this);
        qualityGroup.setOnCheckedChangeListener((group, checkedId) -> onQualityChanged(group, checkedId));

        return v;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        // Width and height are fixed to the popup_width and popup_height dimensions, in pixels.
        params.width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.popup_height);
        window.setAttributes(params);

        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Only Save reports a value; Cancel and any other view fall through to dismiss.
        switch (v.getId()) {
            case R.id.tvSave:
                if (listener != null) {
                    listener.onQualitySelected(selectedQuality);
                }
                break;
        }

        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared so the dialog keeps no reference to the host after closing.
        listener = null;
    }

    public interface QualityListener {
        void onQualitySelected(int quality);
    }

}
