/*
 * Shows a vertical list of fonts and passes each chosen font name to the TextListener set with
 * setFontCallback. A name given through setFontName before initData runs is preselected and
 * scrolled into view. bindViews must run first, because initData uses the adapter it creates.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.FontPickerAdapter;
import com.lorvevex.videoeditor.videomaker.listener.TextListener;

public class TextFontFragment extends BaseOptionFragment implements FontPickerAdapter.OnFontSelectedListener {

    RecyclerView recyclerView;

    private FontPickerAdapter fontAdapter;
    private TextListener fontCallback;
    private String fontName;

    /**
     * The adapter calls this for each pick; with no callback set, the pick is dropped.
     */
    @Override
    public void onFontSelected(String fontName) {
        if (fontCallback != null) {
            fontCallback.onFontSelected(fontName);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_video_text_font_layout;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initData(Bundle arguments) {
        fontAdapter.setOnFontSelectedListener(this);
        recyclerView.setAdapter(fontAdapter);
        // When fontName is null there is no preselection, and the scroll below goes to whatever
        // position the adapter already reports as selected.
        if (fontName != null) {
            fontAdapter.selectFont(fontName);
        }
        // Refreshes the rows so the selection mark is drawn, then jumps to the selected row so it
        // is visible in a long list.
        fontAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(fontAdapter.getSelectedPosition());
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.font_recyclerView);
        fontAdapter = new FontPickerAdapter(getHostActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontCallback(TextListener fontCallback) {
        this.fontCallback = fontCallback;
    }
}
