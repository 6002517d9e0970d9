/*
 * Opacity tab of the text style editor: a rotary wheel covering 20 to 100 percent, whose changes
 * go to a StyleListener as whole percentages. initData turns the opacity from the arguments, a
 * fraction, into the wheel angle that the wheel listener maps back to the same percentage.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirolio.imageeditor.utils.Logger;
import com.github.shchurov.horizontalwheelview.HorizontalWheelView;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.PercentFormatter;
import com.lorvevex.videoeditor.videomaker.listener.StyleListener;

public class TextOpacityFragment extends BaseOptionFragment {

    private StyleListener opacityCallback;
    private HorizontalWheelView wheelView;
    private float opacity = 1;
    private TextView percentText;

    public static TextOpacityFragment newInstance(float opacity) {
        Bundle args = new Bundle();
        TextOpacityFragment fragment = new TextOpacityFragment();
        args.putFloat("KEY_INPUT_OPACITY", opacity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_text_opacity_layout;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initData(Bundle arguments) {
        if (arguments != null) {
            opacity = arguments.getFloat("KEY_INPUT_OPACITY", 1);
        }
        // 20 percent sits at angle zero and each further percent adds 4.5 degrees, so 80 percent
        // fills one turn; opacity 0.6 gives 60 percent and 180 degrees.
        int value = Math.round(opacity * 100f);
        double newRotation = (value - 20) * 4.5;
        wheelView.setDegreesAngle(newRotation);

        Logger.debug(logTag, "initData: value = " + value + ": angle = " + newRotation);

    }

    @Override
    protected void bindViews(View view) {
        wheelView = view.findViewById(R.id.hwvOpacity);
        wheelView.setListener(new HorizontalWheelView.Listener() {
            @Override
            public void onRotationChanged(double radians) {
                super.onRotationChanged(radians);
                Logger.debug(logTag, "onRotationChanged: radians = " + radians);
                // Inverse of initData: π radians gives 40 + 20 = 60, and a full turn gives 100.
                int percent = (int) Math.round((radians * 80) / 2 / Math.PI) + 20;
                percentText.setText(PercentFormatter.formatPercent(requireContext(), percent));
                if (opacityCallback != null) {
                    Logger.debug(logTag, "onRotationChanged: value = " + percent);
                    opacityCallback.onAlphaChanged(percent);
                }
            }

            @Override
            public void onScrollStateChanged(int state) {
                super.onScrollStateChanged(state);
                Logger.debug(logTag, "onScrollStateChanged: " + state);
            }
        });

        percentText = view.findViewById(R.id.tvPercent);
        // Shown until the wheel listener writes a new value; initData itself sets only the angle.
        percentText.setText(PercentFormatter.formatPercent(requireContext(), 100));

    }

    /**
     * Opacity changes are dropped while this is null.
     */
    public void setOpacityListener(StyleListener callback) {
        this.opacityCallback = callback;
    }
}
