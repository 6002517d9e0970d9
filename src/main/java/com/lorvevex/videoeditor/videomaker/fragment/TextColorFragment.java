/*
 * Color tab of the text style editor with two horizontal lists, one of text colors and one of
 * shapes, whose taps are forwarded to a StyleListener. Both lists are built in initData, which
 * BaseOptionFragment calls after bindViews has found the two recycler views.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.listener.StyleListener;
import com.lorvevex.videoeditor.videomaker.model.ShapePicker;
import com.lorvevex.videoeditor.videomaker.model.TextPickerColor;
import com.lorvevex.videoeditor.videomaker.adapter.ColorPickerAdapter;
import com.lorvevex.videoeditor.videomaker.adapter.ShapeAdapter;

public class TextColorFragment extends BaseOptionFragment {

    /**
     * Set from outside through setColorListener. Shape taps check it for null but text color taps
     * do not, so it must be set before a color can be picked.
     */
    private StyleListener colorCallback;
    private ColorPickerAdapter colorAdapter;
    private ShapeAdapter shapeAdapter;
    private RecyclerView colorRecyclerView, shapeRecyclerView;


    public void setColorListener(StyleListener listener) {
        colorCallback = listener;
    }

    private void onTextColorSelected(TextPickerColor color) {
        Logger.info("ImageTextColor", "onColorPickerClickListener: ");
        colorCallback.onTextColorSelected(color);

    }

    private void onShapeSelected(ShapePicker shape) {
        if (colorCallback != null) {
            colorCallback.onShapeSelected(shape);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_text_color_layout;
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void initData(Bundle arguments) {
        // Adapters are built with getHostActivity(), so this must run after the fragment
        // is attached.
        colorAdapter = new ColorPickerAdapter(getHostActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false);
        colorRecyclerView.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells RecyclerView that item changes do not alter the list's own size,
        // so it can skip relayout of the list itself.
        colorRecyclerView.setHasFixedSize(true);

        colorAdapter.setOnColorPickerListener(this::onTextColorSelected);
        colorRecyclerView.setAdapter(colorAdapter);
        colorAdapter.notifyDataSetChanged();

        shapeAdapter = new ShapeAdapter(getHostActivity());
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false);
        shapeRecyclerView.setLayoutManager(shapeLayoutManager);
        shapeRecyclerView.setHasFixedSize(true);

        shapeAdapter.setOnShapeClickListener(this::onShapeSelected);
        shapeRecyclerView.setAdapter(shapeAdapter);
        shapeAdapter.notifyDataSetChanged();

    }

    @Override
    protected void bindViews(View view) {
        colorRecyclerView = view.findViewById(R.id.colorPicker);
        // The shape list is the view with id historyColor in the tab layout.
        shapeRecyclerView = view.findViewById(R.id.historyColor);

    }


}
