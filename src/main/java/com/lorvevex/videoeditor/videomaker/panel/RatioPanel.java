/*
 * Aspect-ratio picker panel. It lists ratios with the engine's current ratio marked, and reports
 * each tapped ratio to the listener at once as a string such as "16:9". Apply just closes the
 * panel; cancel closes it and reports the ratio read at construction again, bringing back the
 * starting value.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.RatioAdapter;
import com.lorvevex.videoeditor.videomaker.model.RatioObj;

public class RatioPanel extends BasePanel {
    private final View panelView;
    private RecyclerView ratioList;
    private RatioAdapter ratioAdapter;
    /**
     * Engine ratio read at construction; taps never change it, so it is the value that cancel
     * reports.
     */
    private String selectedRatio;
    /**
     * May be null, in which case ratio changes are not reported.
     */
    private RatioSelectListener ratioListener;

    public RatioPanel(Context context,
                      PanelListener listener,
                      int panelType) {
        super(context, listener, panelType);

        panelView = LayoutInflater.from(context).inflate(R.layout.panel_ratio, this.container, false);

        panelView.findViewById(R.id.ivApply).setOnClickListener(view -> onApplyClicked(view));
        panelView.findViewById(R.id.ivCancel).setOnClickListener(view -> onCancelClicked(view));
        ratioList = panelView.findViewById(R.id.rvRatio);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ratioList.setLayoutManager(layoutManager);

        selectedRatio = EditorManager.getInstance().getRatio();
        ratioAdapter = new RatioAdapter(context, selectedRatio);
        ratioList.setAdapter(ratioAdapter);
        ratioAdapter.setListener(ratioObj -> onRatioClicked(ratioObj));
    }

    private void notifyListener(String ratio) {
        if (this.ratioListener != null) {
            this.ratioListener.onRatioSelected(ratio);
        }

    }

    /**
     * Ratio text of the first clip; needs the project to have at least one clip.
     */
    private String getDefaultRatio() {
        return EditorManager.getInstance().getClip(0).getRatioText();
    }


    /**
     * Passes false, so no ratio is reported on apply; the last tapped ratio was already sent.
     */
    private void onApplyClicked(View view) {
        clearContainer(false);
    }


    /**
     * Passes true, so clearContainer reports the starting ratio again.
     */
    private void onCancelClicked(View view) {
        clearContainer(true);
    }

    private void onRatioClicked(RatioObj ratioObj) {
        selectRatio(ratioObj.getType());
    }

    @Override
    public void clearContainer(boolean applyFilter) {
        super.clearContainer(applyFilter);
        if (applyFilter) {

            if (this.ratioListener != null)
                ratioListener.onRatioSelected(selectedRatio);
        }

    }

    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    public void attachToContainer(ViewGroup container, int width, int height) {
        super.attachToContainer(container, width, height);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.container.removeAllViews();
        this.container.addView(panelView, layoutParams);
    }


    /**
     * Maps the type key to a ratio string; RATIO_NO_FRAME uses the first clip's own ratio, and an
     * unknown key returns without notifying.
     */
    public void selectRatio(String type) {
        Logger.info(this.panelName, "selected " + type);
        String values;
        switch (type) {
            case "RATIO_NO_FRAME":
                values = this.getDefaultRatio();
                break;
            case "RATIO_1_1":
                values = "1:1";
                break;
            case "RATIO_2_3":
                values = "2:3";
                break;
            case "RATIO_3_2":
                values = "3:2";
                break;
            case "RATIO_4_5":
                values = "4:5";
                break;
            case "RATIO_2_1":
                values = "2:1";
                break;
            case "RATIO_3_4":
                values = "3:4";
                break;
            case "RATIO_4_3":
                values = "4:3";
                break;
            case "RATIO_1_2":
                values = "1:2";
                break;
            case "RATIO_9_16":
                values = "9:16";
                break;
            case "RATIO_16_9":
                values = "16:9";
                break;
            default:
                return;
        }


        // The listener hears each tap at once, before Apply or Cancel.
        notifyListener(values);
    }

    public void setListener(RatioSelectListener listener) {
        this.ratioListener = listener;
    }

    public interface RatioSelectListener {
        void onRatioSelected(String ratio);
    }
}
