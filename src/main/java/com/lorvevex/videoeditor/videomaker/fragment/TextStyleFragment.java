/*
 * Hosts five style tabs (text color, border, shadow, label and opacity) in a non-swipeable pager
 * and acts as the StyleListener for each of them, forwarding every change to the delegate.
 * Starting values travel from newInstance through the arguments into fields in initData, and
 * onResume builds the child fragments from those fields, so the fields are set before the pager is
 * built. A shape pick also pushes a border width and a label type back into the border and label
 * tabs. Each forwarding call goes to delegate without a null check, so setDelegate must be called
 * before any child reports a change.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brirolio.imageeditor.utils.Logger;
import com.google.android.material.tabs.TabLayout;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.TabPagerAdapter;
import com.lorvevex.videoeditor.videomaker.listener.StyleListener;
import com.lorvevex.videoeditor.videomaker.model.LabelParameter;
import com.lorvevex.videoeditor.videomaker.model.ShadowParameter;
import com.lorvevex.videoeditor.videomaker.model.ShapePicker;
import com.lorvevex.videoeditor.videomaker.model.TextPickerColor;
import com.lorvevex.videoeditor.videomaker.ui.view.NonSwipeableViewPager;

public class TextStyleFragment extends BaseOptionFragment implements StyleListener {

    /**
     * Recreated on every onResume together with the five child fragments.
     */
    TabPagerAdapter pagerAdapter;

    TabLayout tabLayout;
    NonSwipeableViewPager viewPager;

    private BorderFragment borderFragment;
    private TextColorFragment textFragment;
    private TextLabelFragment labelFragment;
    private TextOpacityFragment opacityFragment;
    private TextShadowFragment shadowFragment;

    private StyleListener delegate;
    /**
     * These initial values apply only when arguments are null; initData overwrites them whenever
     * arguments exist.
     */
    private float strokeWidth = 0;
    private float alpha = 1;
    private int labelType = 0;
    private float shadowX = 0;
    private float shadowY = 0;
    private float shadowRadius = 0;

    /**
     * These values seed the child tabs. newInstance stores them as arguments, and initData copies
     * them into the fields.
     */
    public static TextStyleFragment newInstance(float strokeWidth, float shadowX, float shadowY, float shadowRadius, int labelType, float alpha) {
        TextStyleFragment fragment = new TextStyleFragment();
        Bundle args = new Bundle();
        args.putFloat("KEY_STROKE", strokeWidth);
        args.putFloat("KEY_SHADOW_X", shadowX);
        args.putFloat("KEY_SHADOW_Y", shadowY);
        args.putFloat("KEY_RADIUS", shadowRadius);
        args.putInt("KEY_LABEL_TYPE", labelType);
        args.putFloat("KEY_ALPHA", alpha);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the tabs that setupWithViewPager creates, so it runs after setupViewPager; each tab
     * gets a custom view, and its title TextView is also stored as the tab's tag.
     */
    private void initTabs() {

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.text_tab_layout, null);
            TextView tabTitle = view.findViewById(R.id.tab_title);
            tabTitle.setText(pagerAdapter.getPageTitle(i));
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setTag(tabTitle);
                tab.setCustomView(view);
            }
        }

    }

    /**
     * The children are built first so they exist when added; the add order sets the tab order,
     * with text at 0 and opacity at 4.
     */
    private void setupViewPager(ViewPager viewPager) {

        initTextFragment();
        initBorderFragment();
        initShadowFragment();
        initLabelFragment();
        initOpacityFragment();

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(textFragment, getString(R.string.tab_label_text));
        pagerAdapter.addFragment(borderFragment, getString(R.string.tab_label_border));
        pagerAdapter.addFragment(shadowFragment, getString(R.string.tab_label_shadow));
        pagerAdapter.addFragment(labelFragment, getString(R.string.tab_label_label));
        pagerAdapter.addFragment(opacityFragment, getString(R.string.tab_label_opacity));
        viewPager.setAdapter(pagerAdapter);
        // With five pages, a limit of 5 keeps all of them instantiated, so the border and label
        // fragments exist when onShapeSelected updates them.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter.notifyDataSetChanged();
        // Creates one tab per adapter page using the adapter's titles; initTabs then replaces each
        // tab's view.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initBorderFragment() {
        borderFragment = BorderFragment.newInstance(strokeWidth);
        borderFragment.setColorListener(this);
    }

    private void initTextFragment() {
        textFragment = new TextColorFragment();
        textFragment.setColorListener(this);
    }

    private void initLabelFragment() {
        labelFragment = TextLabelFragment.newInstance(labelType);
        labelFragment.setColorListener(this);
    }

    private void initOpacityFragment() {
        opacityFragment = TextOpacityFragment.newInstance(alpha);
        opacityFragment.setOpacityListener(this);
    }

    private void initShadowFragment() {
        shadowFragment = TextShadowFragment.newInstance(shadowX, shadowY, shadowRadius);
        shadowFragment.setShadowListener(this);
    }

    public void setDelegate(StyleListener delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_video_text_style_layout;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initData(Bundle arguments) {
        // Missing keys fall back to these defaults, which differ from the field initializers: with
        // arguments present but no KEY_LABEL_TYPE, labelType becomes -1, and missing shadow
        // offsets become 50 rather than 0.
        if (arguments != null) {
            strokeWidth = arguments.getFloat("KEY_STROKE", 0);
            alpha = arguments.getFloat("KEY_ALPHA", 1);
            labelType = arguments.getInt("KEY_LABEL_TYPE", -1);
            shadowX = arguments.getFloat("KEY_SHADOW_X", 50);
            shadowY = arguments.getFloat("KEY_SHADOW_Y", 50);
            shadowRadius = arguments.getFloat("KEY_RADIUS", 0);
            Logger.info(logTag, "initData: " + shadowX + ":" + shadowY + ":" + shadowRadius);
        }
    }

    @Override
    protected void bindViews(View view) {
        tabLayout = view.findViewById(R.id.textTabLayout);
        viewPager = view.findViewById(R.id.text_viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning to this screen rebuilds the pager with fresh child
        // fragments seeded from the current fields.
        setupViewPager(viewPager);
        initTabs();
    }

    @Override
    public void onBorderWidthChanged(int sizeChange) {
        delegate.onBorderWidthChanged(sizeChange);
    }

    @Override
    public void onTextColorSelected(TextPickerColor color) {
        delegate.onTextColorSelected(color);
    }

    @Override
    public void onAlphaChanged(int progress) {
        delegate.onAlphaChanged(progress);
    }

    /**
     * For example, a stroke color of "#FF000000" sets the border tab to 15, while exactly
     * "#00000000" sets it to 0, because the match is an exact string comparison.
     */
    @Override
    public void onShapeSelected(ShapePicker picker) {
        delegate.onShapeSelected(picker);
        // A visible stroke color gets a default border width, a transparent one none
        if (!picker.getStrokeColor().equals("#00000000")) {
            borderFragment.setBorderWidth(15f);
        } else {
            borderFragment.setBorderWidth(0f);
        }
        // The shape's type syncs the label tab with the chosen shape.
        labelFragment.setLabelType(picker.getType());
    }

    @Override
    public void onLabelChanged(LabelParameter labelParameter) {
        delegate.onLabelChanged(labelParameter);
    }

    @Override
    public void onBorderColorSelected(TextPickerColor color) {
        delegate.onBorderColorSelected(color);
    }

    @Override
    public void onShadowChanged(ShadowParameter shadowParameter) {
        delegate.onShadowChanged(shadowParameter);
    }
}
