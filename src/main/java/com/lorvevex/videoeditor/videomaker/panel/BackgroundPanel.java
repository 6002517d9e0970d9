/*
 * Lets the user set the background of one clip, found by its index through EditorManager, from
 * four horizontal lists behind four tabs. Each adapter's pick is wrapped as a BackgroundChoice and
 * passed to choose. choose clears the marks in the other lists, stores the choice, applies it to
 * the clip and refreshes the preview. Apply to all replays the stored choice on every clip. On
 * opening, preselect reads the clip's effect type to mark its current background and pick the
 * first tab. attachToContainer puts the inflated view into the editor's container.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.EffectType;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.utils.GeometryUtils;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.BgColorAdapter;
import com.lorvevex.videoeditor.videomaker.adapter.BlurAdapter;
import com.lorvevex.videoeditor.videomaker.adapter.GradientAdapter;
import com.lorvevex.videoeditor.videomaker.adapter.PatternAdapter;

/**
 * Background of a clip: a colour, a gradient, a pattern image or the clip's own frame blurred.
 * A pick is applied to the clip at once; Apply closes, Apply to all gives every clip the last
 * pick and closes.
 */
public class BackgroundPanel extends BasePanel {

    /**
     * Applies the last pick to one clip, so Apply to all can repeat it on every clip.
     */
    private interface BackgroundChoice {
        void applyTo(MediaClip clip);
    }

    private final View panelView;
    private final RecyclerView backgroundList;
    private final TextView[] tabs;
    private final BgColorAdapter colorAdapter;
    private final GradientAdapter gradientAdapter;
    private final PatternAdapter patternAdapter;
    private final BlurAdapter blurAdapter;
    /**
     * Index of the edited clip; the clip is fetched again on each pick rather than kept.
     */
    private final int clipIndex;
    /**
     * Null until the first pick, so Apply to all before any pick changes nothing.
     */
    private BackgroundChoice lastChoice;

    public BackgroundPanel(Context context, PanelListener listener, int panelType, int clipIndex) {
        super(context, listener, panelType);
        this.clipIndex = clipIndex;
        panelView = LayoutInflater.from(this.context).inflate(R.layout.panel_background, container, false);
        backgroundList = panelView.findViewById(R.id.rvBackground);
        backgroundList.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
        // Tab order is colour, gradient, pattern, blur; preselect's return values and showTab's
        // adapter array use the same indexes 0 to 3.
        tabs = new TextView[]{
                panelView.findViewById(R.id.tvBgColor),
                panelView.findViewById(R.id.tvBgGradient),
                panelView.findViewById(R.id.tvBgPattern),
                panelView.findViewById(R.id.tvBgBlur)};
        // Apply only closes, because each pick was already applied when it was made; false goes to
        // the listener as fromCancel.
        panelView.findViewById(R.id.ivApply).setOnClickListener(v -> clearContainer(false));
        panelView.findViewById(R.id.ivApplyToAll).setOnClickListener(v -> applyToAll());

        colorAdapter = new BgColorAdapter(this.context);
        colorAdapter.setOnBgColorSelectedListener(color -> {
            // The colour is parsed once, here, so Apply to all replays the same int on every clip;
            // parseColor throws on text it cannot read.
            int colour = Color.parseColor(color.getFrom());
            choose(clip -> clip.applyColour(colour));
        });
        gradientAdapter = new GradientAdapter(this.context);
        gradientAdapter.setOnGradientSelectedListener(gradient -> {
            int start = Color.parseColor(gradient.getFromColor());
            int end = Color.parseColor(gradient.getToColor());
            choose(clip -> clip.applyGradient(start, end));
        });
        patternAdapter = new PatternAdapter(this.context);
        patternAdapter.setListener(pattern -> {
            String path = pattern.getBgPath();
            choose(clip -> clip.applyImage(path));
        });
        blurAdapter = new BlurAdapter(this.context);
        blurAdapter.setOnBlurSelectedListener(blur -> {
            int id = blur.getId();
            // Same radius-to-sigma mapping the clip uses for its default blur.
            float sigma = GeometryUtils.interpolateRounded(id, -1f, 5f, 0f, 6f);
            choose(clip -> clip.applyBlur(id, sigma));
        });

        // The copy in tab is needed because a lambda can only capture an effectively final
        // variable, and i changes.
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i].setOnClickListener(v -> showTab(tab));
        }
        // Opens on the tab that shows the clip's current background, with that entry already
        // marked.
        showTab(preselect(EditorManager.getInstance().getClip(clipIndex)));
    }

    /**
     * Marks the clip's current background in its adapter and returns the tab that shows it.
     */
    private int preselect(MediaClip clip) {
        EffectType type = clip.getEffectType();
        if (type == EffectType.GRADIENT) {
            gradientAdapter.selectByColors(clip.getGradientStart(), clip.getGradientEnd());
            return 1;
        } else if (type == EffectType.IMAGE) {
            patternAdapter.selectByPath(clip.getImagePath());
            return 2;
        } else if (type == EffectType.BLUR) {
            blurAdapter.selectById(clip.getBlurRadius());
            return 3;
        }
        // Any other effect type, colour included, opens the colour tab and marks nothing.
        return 0;
    }

    private void showTab(int tab) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
            tabs[i].setAlpha(i == tab ? 1f : 0.5f);
        }
        // Built in tab order, so tab must be between 0 and 3.
        RecyclerView.Adapter<?>[] adapters = {colorAdapter, gradientAdapter, patternAdapter, blurAdapter};
        backgroundList.setAdapter(adapters[tab]);
    }

    /**
     * A clip has one background, so a pick in one list clears the marks in the others.
     */
    private void choose(BackgroundChoice choice) {
        // The list on screen keeps its new mark; only the hidden lists are cleared.
        RecyclerView.Adapter<?> shown = backgroundList.getAdapter();
        if (shown != gradientAdapter) {
            gradientAdapter.clearSelection();
        }
        if (shown != patternAdapter) {
            patternAdapter.clearSelection();
        }
        if (shown != blurAdapter) {
            blurAdapter.clearSelection();
        }
        // Stored before it is applied, so Apply to all repeats exactly this pick.
        lastChoice = choice;
        choice.applyTo(EditorManager.getInstance().getClip(clipIndex));
        EditorManager.getInstance().refreshPreview();
    }

    private void applyToAll() {
        // With no pick yet the clips are left as they are, but the panel still closes.
        if (lastChoice != null) {
            for (MediaClip clip : EditorManager.getInstance().getClips()) {
                lastChoice.applyTo(clip);
            }
            EditorManager.getInstance().refreshPreview();
        }
        clearContainer(false);
    }

    /**
     * This panel takes no touch input.
     */
    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    public void attachToContainer(ViewGroup container, int width, int height) {
        // Must come first: it stores the container used below and tells the listener the panel
        // opened.
        super.attachToContainer(container, width, height);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Emptied first so that no earlier panel's view stays beside this one.
        this.container.removeAllViews();
        this.container.addView(panelView, params);
    }
}
