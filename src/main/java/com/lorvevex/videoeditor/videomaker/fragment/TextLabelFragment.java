/*
 * Label tab of the text style editor: a color list and a list of label shapes that together edit
 * one LabelParameter and send it to a StyleListener after every tap. The adapters are created in
 * setupListeners rather than bindViews. initData then selects the starting label type from the
 * arguments, which works because BaseOptionFragment calls setupListeners before initData.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.listener.StyleListener;
import com.lorvevex.videoeditor.videomaker.model.LabelParameter;
import com.lorvevex.videoeditor.videomaker.model.TextPickerColor;
import com.lorvevex.videoeditor.videomaker.adapter.ColorPickerAdapter;
import com.lorvevex.videoeditor.videomaker.adapter.LabelAdapter;

public class TextLabelFragment extends BaseOptionFragment {
    private StyleListener labelCallback;
    private ColorPickerAdapter colorAdapter;
    private LabelAdapter labelAdapter;
    private RecyclerView colorRecycler, labelRecycler;
    /**
     * One mutable instance is updated in place and passed to the listener on every change, so the
     * receiver gets the same object each time.
     */
    private LabelParameter labelParameter = new LabelParameter("ic_text_color_add_1", "#00000000", "#00000000", 1);
    /**
     * Last picked color pair. A later label type tap reapplies it, so changing the shape keeps the
     * chosen colors.
     */
    private String fontColor = "#ffee58", backgroundColor = "#ffee58";

    public static TextLabelFragment newInstance(int typeLabel) {
        Bundle args = new Bundle();
        args.putInt("KEY_LABEL_TYPE", typeLabel);
        TextLabelFragment fragment = new TextLabelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setColorListener(StyleListener callback) {
        this.labelCallback = callback;
    }

    /**
     * Only valid after the view has been created, since labelAdapter is built in setupListeners
     * and is null before that.
     */
    public void setLabelType(int typeLabel) {
        Logger.error(logTag, "setLabelType: " + typeLabel);
        labelAdapter.setSelectedType(typeLabel);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_text_label_layout;
    }

    @Override
    protected void setupListeners() {
        colorAdapter = new ColorPickerAdapter(getHostActivity());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(linearLayoutManager);
        colorRecycler.setHasFixedSize(true);

        colorAdapter.setOnColorPickerListener(new ColorPickerAdapter.OnColorPickerListener() {
            @Override
            public void onColorPicked(TextPickerColor color) {
                Logger.info(logTag, "onColorPickerClickListener: ");
                // getFrom() becomes the shape's from color and getTo() its to color; the current
                // label type is kept.
                fontColor = color.getFrom();
                backgroundColor = color.getTo();
                labelParameter.setShapeFromColor(fontColor);
                labelParameter.setShapeToColor(backgroundColor);
                // labelCallback is used without a null check, so setColorListener must be called
                // before the user taps a color or a label.
                labelCallback.onLabelChanged(labelParameter);
            }
        });
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.notifyDataSetChanged();

        labelAdapter = new LabelAdapter(getHostActivity());

        LinearLayoutManager labelLayoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false);
        labelRecycler.setLayoutManager(labelLayoutManager);
        labelRecycler.setHasFixedSize(true);

        labelAdapter.setOnLabelSelectedListener(new LabelAdapter.OnLabelSelectedListener() {
            @Override
            public void onLabelSelected(LabelParameter labelParam) {
                // Only the type is taken from the tapped item. The colors come from the last color
                // pick, or from the starting values if none was made.
                labelParameter.setType(labelParam.getType());
                labelParameter.setShapeFromColor(fontColor);
                labelParameter.setShapeToColor(backgroundColor);
                labelCallback.onLabelChanged(labelParameter);
            }
        });
        labelRecycler.setAdapter(labelAdapter);
        labelAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initData(Bundle arguments) {
        int typeLabel = 0;
        if (arguments != null) {
            // Missing arguments or a missing key fall back to type 0.
            typeLabel = arguments.getInt("KEY_LABEL_TYPE", 0);
        }
        labelAdapter.setSelectedType(typeLabel);
    }

    @Override
    protected void bindViews(View view) {
        colorRecycler = view.findViewById(R.id.colorPicker);
        labelRecycler = view.findViewById(R.id.labelShapeView);
    }
}
