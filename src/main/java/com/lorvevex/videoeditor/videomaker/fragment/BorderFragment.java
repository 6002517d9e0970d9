/*
 * Border tab of the text style editor: a horizontal color list and a rotary wheel for the border
 * width, both forwarding changes to a StyleListener. The width is shown as a percentage of 30, and
 * one full turn of the wheel stands for 100 percent. initData and setBorderWidth turn a width into
 * a wheel angle with the same formula the wheel listener inverts.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.utils.Logger;
import com.github.shchurov.horizontalwheelview.HorizontalWheelView;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.PercentFormatter;
import com.lorvevex.videoeditor.videomaker.listener.StyleListener;
import com.lorvevex.videoeditor.videomaker.model.TextPickerColor;
import com.lorvevex.videoeditor.videomaker.adapter.ColorPickerAdapter;

public class BorderFragment extends BaseOptionFragment {

    private RecyclerView colorRecycler;
    private TextView percentText;
    private HorizontalWheelView wheelView;
    private StyleListener colorListener;
    /**
     * Default border width; 30 is also the width that counts as 100 percent.
     */
    private float borderWidth = 30;

    public static BorderFragment newInstance(float borderValue) {
        Bundle args = new Bundle();
        BorderFragment fragment = new BorderFragment();
        args.putFloat("KEY_INPUT_BORDER", borderValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_text_border_layout;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initData(Bundle arguments) {
        ColorPickerAdapter adapter = new ColorPickerAdapter(requireContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(linearLayoutManager);
        colorRecycler.setHasFixedSize(true);

        adapter.setOnColorPickerListener(this::onColorSelected);
        colorRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (arguments != null) {
            // Falls back to 30, i.e. 100 percent, when the key is missing.
            borderWidth = arguments.getFloat("KEY_INPUT_BORDER", 30);
        }
        // Width to percent, then 3.6 degrees per percent: a width of 15 gives 50 percent and an
        // angle of 180 degrees.
        int value = Math.round((borderWidth / 30) * 100);
        double newRotation = value * 3.6;
        percentText.setText(PercentFormatter.formatPercent(requireContext(), value));
        wheelView.setDegreesAngle(newRotation);

        Logger.error(logTag, "initData: value = " + value + ": angle = " + newRotation);
    }

    @Override
    protected void bindViews(View view) {
        colorRecycler = view.findViewById(R.id.borderColorPicker);
        percentText = view.findViewById(R.id.tvPercent);
        // Placeholder until initData sets the real percentage.
        percentText.setText(PercentFormatter.formatPercent(requireContext(), 0));

        wheelView = view.findViewById(R.id.hwvOpacity);
        wheelView.setListener(new HorizontalWheelView.Listener() {
            @Override
            public void onRotationChanged(double radians) {
                super.onRotationChanged(radians);
                Logger.error(logTag, "onRotationChanged: radians = " + radians);
                // One full turn, 2π radians, maps to 100, and π radians gives 50. The listener
                // receives this percentage rather than the raw width passed to newInstance.
                int percent = (int) Math.round((radians * 100) / 2 / Math.PI);
                percentText.setText(PercentFormatter.formatPercent(requireContext(), percent));
                if (colorListener != null) {
                    Logger.error(logTag, "onRotationChanged: value = " + percent);
                    colorListener.onBorderWidthChanged(percent);
                }
            }

            @Override
            public void onScrollStateChanged(int state) {
                super.onScrollStateChanged(state);

                Logger.error(logTag, "onScrollStateChanged: " + state);

            }
        });
    }

    /**
     * Can be set at any time; width and color changes are dropped while it is null.
     */
    public void setColorListener(StyleListener callback) {
        this.colorListener = callback;
    }

    /**
     * Same mapping as initData, for updating a tab that already exists. The views must already be
     * bound, and the borderWidth field is left unchanged.
     */
    public void setBorderWidth(float borderWidth) {
        int value = Math.round((borderWidth / 30) * 100);
        double newRotation = value * 3.6;
        percentText.setText(PercentFormatter.formatPercent(requireContext(), value));
        wheelView.setDegreesAngle(newRotation);

        Logger.error(logTag, "initData: value = " + value + ": angle = " + newRotation);
    }

    private void onColorSelected(TextPickerColor color) {
        Logger.info("BorderImageTextColor", "Border: ");
        if (colorListener != null) {
            colorListener.onBorderColorSelected(color);
        }

    }
}
