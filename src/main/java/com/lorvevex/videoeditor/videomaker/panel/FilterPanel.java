/*
 * Builds a per-clip editing panel with filter, adjust and effect tabs that share one horizontal
 * list and edit the clip whose index the constructor receives, through the EditorManager
 * singleton. Picking a list item goes to applyFilter, applyAdjustment or applyEffect, which add,
 * replace or remove operations on that clip. The adjust bar and the filter intensity bar then
 * change the chosen operation's value live. Adjustment operations are cached in fields as they are
 * looked up or created, so the bar handler keeps updating the same instance. clearContainer(true)
 * gathers the cached items and writes them back to this clip, and apply-to-all copies them to
 * every clip.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.ProgressListener;
import com.brirolio.imageeditor.effect.EffectType;
import com.brirolio.imageeditor.effect.timed.TimedEffect;
import com.brirolio.imageeditor.operation.BlurOperation;
import com.brirolio.imageeditor.operation.BrightnessOperation;
import com.brirolio.imageeditor.operation.ClarityOperation;
import com.brirolio.imageeditor.operation.ContrastOperation;
import com.brirolio.imageeditor.operation.CurveOperation;
import com.brirolio.imageeditor.ops.EditItem;
import com.brirolio.imageeditor.operation.GrainOperation;
import com.brirolio.imageeditor.operation.HighlightsOperation;
import com.brirolio.imageeditor.operation.NoiseOperation;
import com.brirolio.imageeditor.operation.SaturationOperation;
import com.brirolio.imageeditor.operation.ShadowsOperation;
import com.brirolio.imageeditor.operation.SharpnessOperation;
import com.brirolio.imageeditor.operation.TemperatureOperation;
import com.brirolio.imageeditor.operation.TintOperation;
import com.brirolio.imageeditor.operation.TransitionOperation;
import com.brirolio.imageeditor.operation.VibranceOperation;
import com.brirolio.imageeditor.operation.VignetteOperation;
import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.AdjustAdapter;
import com.lorvevex.videoeditor.videomaker.adapter.EffectAdapter;
import com.lorvevex.videoeditor.videomaker.adapter.FilterAdapter;
import com.lorvevex.videoeditor.videomaker.fragment.VideoEffect;
import com.lorvevex.videoeditor.videomaker.helper.AssetReader;
import com.lorvevex.videoeditor.videomaker.model.Filter;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Panel that serves as its own click, seek bar and editor progress listener; it registers with the
 * editor for progress in the constructor, and that registration ends in clearContainer.
 */
public class FilterPanel extends BasePanel
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ProgressListener {

    /**
     * Root view inflated from the panel layout; every other view field is found inside it, and
     * attachToContainer places it in the container.
     */
    private final View panelView;
    private final TextView filterButton;
    private final TextView effectButton;
    private final TextView adjustButton;
    private final ImageView applyButton;
    private final ImageView applyAllButton;
    private final RecyclerView filterList;
    private final SeekBar adjustBar;
    private final TextView adjustNameText;
    private final TextView adjustValueText;
    /**
     * Filter intensity bar, 0 to 100 once showFilterTab sets its max; its changes go to
     * progressListener, not to this class's own seek bar handler.
     */
    private SeekBar filterSeekBar;

    /**
     * Only the adapter for the open tab is on the list; each one is recreated whenever its tab is
     * opened.
     */
    private AdjustAdapter adjustAdapter;
    private FilterAdapter filterAdapter;
    private EffectAdapter effectAdapter;

    /**
     * Filter entries read from the asset file; the list is reused across tab visits, so the
     * mIsSelected flags set on these objects persist.
     */
    private List<Filter> filters;
    /**
     * One entry per EffectType, built once in the constructor; showEffectTab updates the selection
     * flags.
     */
    private List<VideoEffect> effectItems;
    /**
     * Adjustment operations for the edited clip, filled from lookups in applyAdjustment or created
     * on the first bar move; collectEffects gathers the non-null ones.
     */
    private CurveOperation curve;
    private NoiseOperation noise;
    private SaturationOperation saturation;
    private VibranceOperation vibrance;
    private SharpnessOperation sharpness;
    private ClarityOperation clarity;
    private GrainOperation grain;
    private VignetteOperation vignette;
    private ContrastOperation contrast;
    private HighlightsOperation highlights;
    private TemperatureOperation temperature;
    private ShadowsOperation shadows;
    private BrightnessOperation brightness;

    private TintOperation tint;
    /**
     * Filter operation on the clip, set by applyFilter or showFilterTab and cleared when the
     * origin filter is picked.
     */
    private TransitionOperation appliedFilter;
    /**
     * Timed effect last applied or found on the clip; null after choosing a type for which
     * TimedEffect.create returns null.
     */
    private TimedEffect currentEffect;
    private BlurOperation blur;

    /**
     * Replaced with a new list by each collectEffects call, so it never carries items from an
     * earlier call.
     */
    private List<EditItem> appliedItems = new ArrayList<>();
    /**
     * Adjustment type the adjust bar edits; -1 matches no case in onProgressChanged, so bar moves
     * before a choice change nothing.
     */
    private int selectedType = -1;
    /**
     * Shared editor instance; the effect adapter callback also passes it into applyEffect.
     */
    private EditorManager effectManager = EditorManager.getInstance();
    /**
     * Index of the clip this panel edits, used by most editor calls below.
     */
    private int position;

    /**
     * @param context        context
     * @param panelListener  callback interface
     * @param panelType      passed on to the base panel
     * @param position       index of the edited clip
     */
    public FilterPanel(Context context, PanelListener panelListener, int panelType,
                       int position) {
        // The filter and effect lists load before the views, and position is set before
        // showFilterTab, because that call reads the filter list and this.position to mark the
        // clip's current filter.
        super(context, panelListener, panelType);
        loadFilters(context);
        initEffects();
        this.position = position;
        panelView =
                LayoutInflater.from(this.context).inflate(R.layout.panel_filter, container, false);
        filterList = panelView.findViewById(R.id.rvFilter);
        filterButton = panelView.findViewById(R.id.tvFilter);
        effectButton = panelView.findViewById(R.id.tvEffect);
        adjustButton = panelView.findViewById(R.id.tvAdjust);
        applyAllButton = panelView.findViewById(R.id.ivApplyToAll);
        applyButton = panelView.findViewById(R.id.ivApply);
        adjustBar = panelView.findViewById(R.id.sb_adjust_bar_1);
        // The adjust bar reports to this class; it stays hidden until an adjust type is shown.
        adjustBar.setOnSeekBarChangeListener(this);
        adjustBar.setVisibility(View.GONE);
        adjustNameText = panelView.findViewById(R.id.tv_adjust_name_1);
        adjustValueText = panelView.findViewById(R.id.tv_adjust_value_1);
        filterSeekBar = panelView.findViewById(R.id.seekBarFilter);
        // Hidden here, then shown again by showFilterTab just below.
        filterSeekBar.setVisibility(View.GONE);
        showFilterTab();
        filterButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
        applyAllButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // progressListener is a field initializer, which runs before this constructor body, so it
        // is already non-null here.
        filterSeekBar.setOnSeekBarChangeListener(progressListener);
        // Undone by removeProgressListener in clearContainer.
        effectManager.addProgressListener(this);
    }

    /**
     * Maps the filter bar's 0 to 100 range onto the intensity of the clip's filter operation, e.g.
     * progress 60 gives 0.6, then refreshes the preview and the percent label in the filter list.
     * Moves not made by the user, such as setProgress in showFilterTab or applyFilter, are
     * ignored.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                TransitionOperation operation = effectManager.getFilterOperation(position);
                // With no filter on the clip, such as after picking the origin filter, a move
                // changes nothing.
                if (operation != null) {
                    operation.setIntensity(progress * 1.0f / 100);
                    effectManager.refreshPreview();
                    filterAdapter.setPercent(String.valueOf(progress));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Creates one VideoEffect per EffectType value, named after the constant, and selects only the
     * first; EffectType needs at least one value, as get(0) throws on an empty list.
     */
    private void initEffects() {
        effectItems = new ArrayList<>();
        for (EffectType effectType :
                EffectType.values()) {
            VideoEffect videoEffect = new VideoEffect(effectType.name(), effectType);
            videoEffect.setSelected(false);
            effectItems.add(videoEffect);
        }
        effectItems.get(0).setSelected(true);
    }

    // load filter list data
    private void loadFilters(Context context) {
        // Reads Filter entries from the JSON asset and marks the first as the default selection;
        // an empty list makes get(0) throw.
        filters =
                AssetReader.readAssetList(context, "filters/filters-video.json", Filter.class);
        filters.get(0).mIsSelected = true;
    }

    /**
     * Called by the adjust adapter with the clip index captured in showAdjustTab. It records the
     * chosen type for onProgressChanged, looks up that clip's existing operation of the matching
     * class and caches it in its field, then sets the bar and label from its value by the inverse
     * of the formula onProgressChanged uses to write it. With no operation yet, the bar goes to a
     * neutral spot, the midpoint or zero, and the label to that spot's reading.
     */
    private void applyAdjustment(int position, AdjustAdapter.AdjustItem item) {
        selectedType = item.type;

        panelView.findViewById(R.id.vw_control_params).setVisibility(View.VISIBLE);
        panelView.findViewById(R.id.vw_adjust_value_1).setVisibility(View.VISIBLE);
        adjustBar.setVisibility(View.VISIBLE);
        adjustNameText.setText(item.titleRes);

        // Types 7, 8, 9 and 14, and any value not listed, reach default, which hides the bar and
        // its value row.
        switch (selectedType) {
            case 0:
                adjustBar.setVisibility(View.VISIBLE);
                brightness =
                        (BrightnessOperation) EditorManager.getInstance().getOperation(position, 6);
                if (brightness == null) {
                    adjustValueText.setText(String.valueOf(0));
                    adjustBar.setProgress((adjustBar.getMax() / 2));
                } else {
                    // Inverse of the brightness write: with a max of 100, a value of 0.1 shows 0.1
                    // * 2.5 * 100 = 25 and puts the bar at 25 + 50 = 75.
                    adjustValueText.setText(
                            String.valueOf(Math.round(brightness.getValue() * 2.5f * adjustBar.getMax())));
                    adjustBar.setProgress(Math.round(
                            (brightness.getValue() * 2.5f * adjustBar.getMax() + (adjustBar.getMax() / 2.0f))));
                }
                break;

            case 1:
                adjustBar.setVisibility(View.VISIBLE);
                highlights = (HighlightsOperation) EditorManager.getInstance().getOperation(position, 7);
                if (highlights == null) {
                    adjustValueText.setText(String.valueOf(0));
                    adjustBar.setProgress((adjustBar.getMax() / 2));
                } else {
                    // With a max of 100, value 1.0 gives progress (1.0 - 0.5) * 100 = 50 and label
                    // 50 - 50 = 0, inverting progress / max + 0.5.
                    adjustValueText.setText(String.valueOf(
                            Math.round((highlights.getValue() - 0.5f) * adjustBar.getMax() - adjustBar.getMax() / 2.0f)));
                    adjustBar.setProgress(Math.round((highlights.getValue() - 0.5f) * adjustBar.getMax()));
                }
                break;

            case 2:
                adjustBar.setVisibility(View.VISIBLE);
                saturation = (SaturationOperation) EditorManager.getInstance().getOperation(position, 8);
                if (saturation == null) {
                    adjustValueText.setText(String.valueOf(1f));
                    adjustBar.setProgress((adjustBar.getMax() / 2));
                } else {
                    // Value 1.0 gives progress (1.0 / 2) * 100 = 50 and label 0, inverting 2 *
                    // progress / max; the null branch shows 1.0 rather than 0.
                    adjustValueText.setText(String.valueOf(
                            Math.round((saturation.getValue() / 2.0f) * adjustBar.getMax() - adjustBar.getMax() / 2.0f)));
                    adjustBar.setProgress(Math.round((saturation.getValue() / 2.0f) * adjustBar.getMax()));
                }
                break;

            case 3:
                adjustBar.setVisibility(View.VISIBLE);
                temperature = (TemperatureOperation) EditorManager.getInstance().getOperation(position, 9);
                if (temperature == null) {
                    adjustValueText.setText(String.valueOf(0));
                    adjustBar.setProgress((adjustBar.getMax() / 2));
                } else {
                    // Value 0.5 with a max of 100 shows (int) (0.5 * 50) = 25 and puts the bar at
                    // (0.5 + 1) * 0.5 * 100 = 75, the spot whose write gives 2 * (75 - 50) / 100 =
                    // 0.5.
                    adjustValueText.setText(String.valueOf((int) (temperature.getValue() * 50)));
                    adjustBar.setProgress((int) ((temperature.getValue() + 1.0f) * 0.5f * adjustBar.getMax()));
                }
                break;

            case 4:
                adjustBar.setVisibility(View.VISIBLE);
                shadows = (ShadowsOperation) EditorManager.getInstance().getOperation(position, 10);
                if (shadows == null) {
                    adjustValueText.setText(String.valueOf(0f));
                    // Shadows start with the bar at zero rather than the midpoint.
                    adjustBar.setProgress(0);
                } else {
                    // Shadows are stored inverted: a value of 0.7 shows 0.3, rounded to two
                    // places, and sets progress 30 of 100.
                    adjustValueText.setText(String.valueOf(VideoUtils.roundToPrecision((1.0f - shadows.getValue()), 2)));
                    adjustBar.setProgress((int) ((1.0f - shadows.getValue()) * adjustBar.getMax()));
                }
                break;

            case 5:
                adjustBar.setVisibility(View.VISIBLE);
                vibrance = (VibranceOperation) EditorManager.getInstance().getOperation(position, 11);
                if (vibrance == null) {
                    adjustValueText.setText(String.valueOf(0));
                    adjustBar.setProgress(0);
                } else {
                    // Vibrance maps straight onto the bar: a value of 0.4 gives progress 40 of 100
                    // and shows 0.4; clarity below works the same way.
                    adjustValueText.setText(String.valueOf(vibrance.getValue()));
                    adjustBar.setProgress((int) (vibrance.getValue() * adjustBar.getMax()));
                }
                break;

            case 6:
                adjustBar.setVisibility(View.VISIBLE);
                clarity = (ClarityOperation) EditorManager.getInstance().getOperation(position, 12);
                if (clarity == null) {
                    adjustValueText.setText(String.valueOf(0));
                    adjustBar.setProgress(0);
                } else {
                    adjustValueText.setText(String.valueOf(clarity.getValue()));
                    adjustBar.setProgress((int) (clarity.getValue() * adjustBar.getMax()));
                }
                break;

            case 10:
                adjustBar.setVisibility(View.VISIBLE);
                sharpness = (SharpnessOperation) EditorManager.getInstance().getOperation(position, 14);
                if (sharpness == null) {
                    // With no sharpness operation the label reads -50 while the bar sits at zero.
                    adjustValueText.setText(String.valueOf(-50));
                    adjustBar.setProgress(0);
                } else {
                    // Value 1.0 shows (int) (50 - 50) = 0 and sets progress 100 / 2 = 50,
                    // inverting progress * 2 / max.
                    adjustValueText.setText(String.valueOf((int) (sharpness.getValue() * 50 - 50)));
                    adjustBar.setProgress((int) (sharpness.getValue() * adjustBar.getMax() / 2));
                }
                break;

            case 11:
                panelView.findViewById(R.id.vw_adjust_value_1).setVisibility(View.VISIBLE);
                // Replaces the title set from the item with the red curve label.
                adjustNameText.setText(context.getResources().getText(R.string.edit_adjust_curve_red));
                adjustBar.setVisibility(View.VISIBLE);
                curve = (CurveOperation) EditorManager.getInstance().getOperation(position, 23);

                if (curve == null) {
                    adjustValueText.setText(String.valueOf(0.0));
                    adjustBar.setProgress(0);
                } else {
                    adjustValueText.setText(String.valueOf(curve.getValue()));
                    adjustBar.setProgress((int) (adjustBar.getMax() * (curve.getValue())));
                }

                break;

            case 12:
                adjustBar.setVisibility(View.VISIBLE);
                grain = (GrainOperation) EditorManager.getInstance().getOperation(position, 13);
                if (grain == null) {
                    adjustValueText.setText(String.valueOf(0));
                    adjustBar.setProgress((adjustBar.getMax() / 2));
                } else {
                    // Value 0.125 with a max of 100 gives progress (0.25 + 0.5) * 100 = 75 and
                    // label 25, inverting ((progress / max) - 0.5) / 2.
                    adjustValueText.setText(String.valueOf(
                            Math.round((grain.getValue() * 2f + 0.5f) * adjustBar.getMax() - adjustBar.getMax() / 2.0f)));
                    adjustBar.setProgress(Math.round((grain.getValue() * 2f + 0.5f) * adjustBar.getMax()));
                }
                break;

            case 13:
                adjustBar.setVisibility(View.VISIBLE);
                contrast = (ContrastOperation) EditorManager.getInstance().getOperation(position, 16);
                if (contrast == null) {
                    adjustValueText.setText(String.valueOf(0));
                    adjustBar.setProgress((adjustBar.getMax() / 2));
                } else {
                    // Same mapping as highlights: value 1.0 sits at the midpoint and reads 0.
                    adjustValueText.setText(String.valueOf(
                            Math.round((contrast.getValue() - 0.5f) * adjustBar.getMax() - adjustBar.getMax() / 2.0f)));
                    adjustBar.setProgress(Math.round((contrast.getValue() - 0.5f) * adjustBar.getMax()));

                }
                break;

            case 15:
                adjustBar.setVisibility(View.VISIBLE);
                vignette = (VignetteOperation) EditorManager.getInstance().getOperation(position, 15);
                if (vignette == null) {
                    adjustValueText.setText(String.valueOf(0.0));
                    adjustBar.setProgress(adjustBar.getMax() / 2);
                } else {
                    adjustValueText.setText(String.valueOf(vignette.getValue()));
                    // Vignette spans -2 to 2 across the bar: value 1.0 gives progress 100 * (3 *
                    // 0.25) = 75, while the label shows the raw value.
                    adjustBar.setProgress((int) (adjustBar.getMax() * ((vignette.getValue() + 2.0f) * 0.25f)));
                }
                break;

            default:
                adjustValueText.setText("0");
                panelView.findViewById(R.id.vw_adjust_value_1).setVisibility(View.GONE);
                adjustBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Replaces the clip's timed effect with a new one of the chosen type spanning the clip's start
     * and end times, or removes the effect when create returns null for that type. The list
     * position argument goes unused; the panel's own clip index is used instead.
     */
    private void applyEffect(EditorManager effectManager, int position, EffectType type) {
        Logger.debug("VideoEffect", type.name());
        TimedEffect timedEffect = TimedEffect.create(type);
        if (timedEffect != null) {
            currentEffect = timedEffect;
            timedEffect.setStartTime(effectManager.getClipStartTime(this.position));
            timedEffect.setEndTime(effectManager.getClipEndTime(this.position));
            effectManager.setEffect(this.position, currentEffect, true);
        } else {
            currentEffect = null;
            effectManager.removeEffect(this.position, true);
        }
    }

    /**
     * Puts the chosen filter on the clip as a TransitionOperation built from the filter's asset
     * image at full intensity, after removing any filter already there, and resets the intensity
     * bar to full to match. The origin code instead removes the current filter and hides the bar.
     */
    private void applyFilter(int position, Filter filter) {
        Logger.debug(panelName, filter.mName);
        if (filter.mCode.equals(Filter.ORIGIN_CODE)) {
            // if origin filter be chosen, remove attached effect.
            // remove applied effect whether it's.
            if (effectManager.getFilterOperation(this.position) != null) {
                effectManager.removeOperation(this.position,
                        effectManager.getFilterOperation(this.position), true);
            }
            appliedFilter = null;
            filterSeekBar.setVisibility(View.GONE);
            return;
        } else {
            filterSeekBar.setVisibility(View.VISIBLE);
        }

        // If the asset cannot be opened, effect stays null: the old filter is still removed below,
        // nothing is added, and appliedFilter keeps its previous value.
        TransitionOperation effect = null;
        try {
            TransitionOperation.Builder builder =
                    new TransitionOperation.Builder();
            builder.setContext(context);
            builder.setBitmap(BitmapFactory.decodeStream(context.getAssets().open(filter.mAssetPath)));
            builder.setAssetPath(filter.mAssetPath);
            builder.setIntensity(1.0F);
            builder.setCode(filter.mCode);
            effect = builder.build();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // remove applied filter whether it's.
        if (effectManager.getFilterOperation(this.position) != null) {
            effectManager.removeOperation(this.position,
                    effectManager.getFilterOperation(this.position), false);
        }
        if (effect != null) {
            appliedFilter = effect;
            effectManager.addOperation(this.position, effect, true);
        }
        // Not a user move, so progressListener ignores it; the bar now matches the 1.0 intensity
        // set on the builder.
        filterSeekBar.setProgress(filterSeekBar.getMax());
    }

    /**
     * Gathers every non-null cached item into a new list in a fixed order: adjustments first, then
     * the filter, then the timed effect. Items never looked up or created are left out.
     */
    private void collectEffects() {
        appliedItems = new ArrayList<>();

        if (brightness != null) {
            appliedItems.add(brightness);
        }
        if (vignette != null) {
            appliedItems.add(vignette);
        }
        if (contrast != null) {
            appliedItems.add(contrast);
        }
        if (highlights != null) {
            appliedItems.add(highlights);
        }
        if (saturation != null) {
            appliedItems.add(saturation);
        }
        if (temperature != null) {
            appliedItems.add(temperature);
        }
        if (shadows != null) {
            appliedItems.add(shadows);
        }
        if (vibrance != null) {
            appliedItems.add(vibrance);
        }
        if (clarity != null) {
            appliedItems.add(clarity);
        }
        if (grain != null) {
            appliedItems.add(grain);
        }
        if (sharpness != null) {
            appliedItems.add(sharpness);
        }
        if (blur != null) {
            appliedItems.add(blur);
        }
        if (noise != null) {
            appliedItems.add(noise);
        }
        if (curve != null) {
            appliedItems.add(curve);
        }
        if (tint != null) {
            appliedItems.add(tint);
        }
        if (appliedFilter != null) {
            appliedItems.add(appliedFilter);
        }
        if (currentEffect != null) {
            appliedItems.add(currentEffect);
        }
    }

    /**
     * Resets all three tab labels to the unselected drawable before onClick highlights one.
     */
    private void resetTabBackgrounds() {

        filterButton.setBackgroundResource(R.drawable.button);
        adjustButton.setBackgroundResource(R.drawable.button);
        effectButton.setBackgroundResource(R.drawable.button);
    }

    /**
     * Opens the adjust controls on brightness, type 0, like applyAdjustment case 0, but for the
     * editor's current clip index and with the filter bar hidden.
     */
    private void showBrightness() {
        selectedType = 0;
        panelView.findViewById(R.id.vw_control_params).setVisibility(View.VISIBLE);
        panelView.findViewById(R.id.vw_adjust_value_1).setVisibility(View.VISIBLE);
        adjustBar.setVisibility(View.VISIBLE);
        filterSeekBar.setVisibility(View.GONE);
        adjustNameText.setText(R.string.edit_adjust_brightness);
        brightness = (BrightnessOperation) EditorManager.getInstance()
                    .getOperation(EditorManager.getInstance().getCurrentClipIndex(), 6);
        if (brightness == null) {
            adjustValueText.setText(String.valueOf(0));
            adjustBar.setProgress((adjustBar.getMax() / 2));
        } else {
            adjustValueText.setText(String.valueOf(Math.round(brightness.getValue() * 2.5f * adjustBar.getMax())));
            adjustBar.setProgress(Math.round((brightness.getValue() * 2.5f * adjustBar.getMax() + (adjustBar.getMax() / 2.0f))));
        }
    }

    /**
     * The clip index is read once here and captured by the adapter callback, so every adjust
     * choice during this tab visit targets that clip.
     */
    private void showAdjustTab() {
        LinearLayoutManager adjustLayoutManager = new LinearLayoutManager(context);
        adjustLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        filterList.setLayoutManager(adjustLayoutManager);

        showBrightness();

        int position = EditorManager.getInstance().getCurrentClipIndex();
        adjustAdapter = new AdjustAdapter(context, item -> applyAdjustment(position, item));
        filterList.setAdapter(adjustAdapter);
    }

    /**
     * Hides all value controls, marks the effect item whose name matches the clip's current effect
     * type, ignoring case, and scrolls to it. With no effect on the clip, the selection flags are
     * left as they were.
     */
    private void showEffectTab() {
        panelView.findViewById(R.id.vw_control_params).setVisibility(View.GONE);
        panelView.findViewById(R.id.vw_adjust_value_1).setVisibility(View.GONE);
        adjustBar.setVisibility(View.GONE);
        filterSeekBar.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        filterList.setLayoutManager(linearLayoutManager);
        // Local scroll target, not the clip index held in the field of the same name.
        int position = 0;
        if (effectManager.getEffect(this.position) != null) {
            currentEffect = effectManager.getEffect(this.position);
            for (VideoEffect videoEffect : effectItems) {
                if (videoEffect.getVideoEffectName().equalsIgnoreCase(effectManager.getEffect(this.position).getType().name())) {
                    videoEffect.setSelected(true);
                    position = effectItems.indexOf(videoEffect);
                } else {
                    videoEffect.setSelected(false);
                }
            }
        }

        // The callback's item position is passed on, but applyEffect works on the field's clip
        // index.
        effectAdapter = new EffectAdapter(context, (itemPosition, type) -> applyEffect(effectManager, itemPosition, type));
        filterList.setAdapter(effectAdapter);
        effectAdapter.setItems(effectItems);
        filterList.scrollToPosition(position);
    }

    /**
     * Shows the filter bar at 100 by default. If the clip already has a filter, it selects the
     * entry whose code matches and sets the bar and percent label from its intensity, e.g. 0.6
     * gives 60. Apart from the first entry, flags on other entries are not cleared here.
     */
    private void showFilterTab() {
        panelView.findViewById(R.id.vw_control_params).setVisibility(View.GONE);
        panelView.findViewById(R.id.vw_adjust_value_1).setVisibility(View.GONE);
        adjustBar.setVisibility(View.GONE);
        filterSeekBar.setVisibility(View.VISIBLE);
        filterSeekBar.setMax(100);
        filterSeekBar.setProgress(100);
        adjustNameText.setText(R.string.edit_adjust_brightness);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        filterList.setLayoutManager(layoutManager);
        int position = 0;
        TransitionOperation operation = effectManager.getFilterOperation(this.position);
        String percent = "100";
        if (operation != null) {
            // Clears the default selection set in loadFilters; if no code matches, no entry is
            // left selected.
            filters.get(0).mIsSelected = false;
            for (Filter filter : filters) {
                if (filter.mCode.equals(operation.getCode())) {
                    position = filters.indexOf(filter);
                    filter.mIsSelected = true;
                    filterSeekBar.setProgress((int)(operation.getIntensity() * 100));
                    percent = String.valueOf((int)(operation.getIntensity() * 100));
                    // Caches the clip's existing filter so collectEffects keeps it on write-back.
                    appliedFilter = operation;

                }
            }
        }
        filterAdapter = new FilterAdapter(context, (filterPosition, filter) -> applyFilter(filterPosition, filter));
        filterList.setAdapter(filterAdapter);
        filterAdapter.setFilters(filters);
        filterList.scrollToPosition(position);
        filterAdapter.setPercent(percent);
    }

    @Override
    public void clearContainer(boolean apply) {
        super.clearContainer(apply);
        effectManager.removeProgressListener(this);
        if (apply) {
            collectEffects();
            effectManager.setOperations(position, appliedItems, true);
            brightness = null;
            vignette = null;
            contrast = null;
            highlights = null;
            saturation = null;
            temperature = null;
            shadows = null;
            vibrance = null;
            clarity = null;
            grain = null;
            sharpness = null;
            curve = null;
            appliedFilter = null;
            currentEffect = null;
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
    }

    @Override
    public void attachToContainer(ViewGroup parent, int width, int height) {
        super.attachToContainer(parent, width, height);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.removeAllViews();
        container.addView(panelView, layoutParams);
    }

    @Override
    public void setProgress(float value) {

    }

    @Override
    public void onProgress(float value) {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Copies this clip's settings to every clip. Adjustments, as the same instances, replace
            // each clip's own of their kind. Effects are recreated per clip by type, and filters are
            // copied per clip, because both are excluded from the shared loop.
            case R.id.ivApplyToAll:
                // Gathers the cached items before pausing and copying, so the loops below see the
                // latest adjustment instances.
                collectEffects();
                effectManager.pause();

                int size = this.effectManager.getClips().size();
                for (EditItem item : appliedItems) {
                    // Effects and filters are handled by the two blocks below instead.
                    if (!(item instanceof TimedEffect || item instanceof TransitionOperation)) {
                        for (int i = 0; i < size; i++) {
                            this.effectManager.setOperations(i, Collections.singletonList(item), false);
                        }
                    }
                }

                if (currentEffect != null) {
                    for (int i = 0; i < size; i++) {
                        // A fresh effect for each clip, timed to that clip's own start and end.
                        TimedEffect newEffect =
                                TimedEffect.create(currentEffect.getType());
                        newEffect.setStartTime(this.effectManager.getClipStartTime(i));
                        newEffect.setEndTime(this.effectManager.getClipEndTime(i));
                        this.effectManager.setEffect(i, newEffect, false);
                    }
                } else {
                    // With no current effect, the effect is removed from every clip.
                    for (int i = 0; i < size; i++) {
                        this.effectManager.removeEffect(i, true);
                    }
                }

                if (appliedFilter != null) {
                    for (int i = 0; i < size; i++) {
                        if (this.effectManager.getClip(i).getFilterOperation() != null) {
                            effectManager.removeOperation(i,
                                    this.effectManager.getClip(i).getFilterOperation(), false);
                        }
                        // Each clip gets its own copy of the filter rather than the shared
                        // instance.
                        effectManager.addOperation(i, appliedFilter.copy(context), true);
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        if (effectManager.getFilterOperation(i) != null) {
                            effectManager.removeOperation(i,
                                    this.effectManager.getFilterOperation(i), false);
                        }

                    }
                }
            // The apply-to-all case has no break and falls through to here, so it also ends with
            // clearContainer(false).
            case R.id.ivApply:
                clearContainer(false);
                break;
            case R.id.tvFilter:
                resetTabBackgrounds();
                filterButton.setBackgroundResource(R.drawable.button_select);
                showFilterTab();
                break;
            case R.id.tvAdjust:
                resetTabBackgrounds();
                adjustButton.setBackgroundResource(R.drawable.button_select);
                showAdjustTab();
                break;
            case R.id.tvEffect:
                resetTabBackgrounds();
                effectButton.setBackgroundResource(R.drawable.button_select);
                showEffectTab();
                break;
            default:
                break;
        }
    }


    /**
     * Writes the adjust bar's position into the operation for selectedType on this panel's clip.
     * The first move for a type with no cached operation builds one with default settings and adds
     * it; every move then sets the new value, updates the label and calls updateOperation. Only
     * user moves count, so the setProgress calls in applyAdjustment write nothing back.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        switch (selectedType) {
            case 0:
                if (brightness == null) {
                    brightness = new BrightnessOperation.Builder().build();
                    effectManager.addOperation(position, brightness, false);
                }
                adjustValueText.setText(String.valueOf(progress - (seekBar.getMax() / 2)));
                brightness.setValue(
                        ((progress - (seekBar.getMax() / 2.0f)) / seekBar.getMax()) / 2.5f);
                effectManager.updateOperation(position, brightness, true);
                break;

            case 1:
                if (highlights == null) {
                    highlights = new HighlightsOperation.Builder().build();
                    effectManager.addOperation(position, highlights, false);
                }
                adjustValueText.setText(String.valueOf(progress - (seekBar.getMax() / 2)));
                // Values run from 0.5 at zero to 1.5 at max, with 1.0 at the midpoint.
                highlights.setValue(progress * 1.0f / seekBar.getMax() + 0.5f);
                effectManager.updateOperation(position, highlights, true);
                break;

            case 2:
                if (saturation == null) {
                    saturation = new SaturationOperation.Builder().build();
                    effectManager.addOperation(position, saturation, false);
                }
                adjustValueText.setText(String.valueOf(progress - (seekBar.getMax() / 2)));
                // Progress 50 of 100 gives 1.0; the full range is 0 to 2.
                saturation.setValue(2 * progress / (float) seekBar.getMax());
                effectManager.updateOperation(position, saturation, true);
                break;

            case 3:
                if (temperature == null) {
                    temperature = new TemperatureOperation.Builder().build();
                    effectManager.addOperation(position, temperature, false);
                }
                adjustValueText.setText(String.valueOf(progress - (seekBar.getMax() / 2)));
                // The subtraction is done in integers, then divided as float: progress 75 of 100
                // gives 2 * 25 / 100 = 0.5, so the range is -1 to 1.
                temperature.setValue( 2 * (progress - (seekBar.getMax() / 2)) / (float) seekBar.getMax());
                effectManager.updateOperation(position, temperature, true);
                break;

            case 4:
                if (shadows == null) {
                    shadows = new ShadowsOperation.Builder().build();
                    effectManager.addOperation(position, shadows, false);
                }
                adjustValueText.setText(String.valueOf(progress * 1.0f / seekBar.getMax()));
                // Inverted: progress 30 of 100 stores 0.7 while the label shows 0.3.
                shadows.setValue(1.0f - progress * 1.0f / seekBar.getMax());
                effectManager.updateOperation(position, shadows, true);
                break;

            case 5:
                if (vibrance == null) {
                    vibrance = new VibranceOperation.Builder().build();
                    effectManager.addOperation(position, vibrance, false);
                }
                adjustValueText.setText(String.valueOf(progress * 1.0f / seekBar.getMax()));
                vibrance.setValue(progress * 1.0f / seekBar.getMax());
                effectManager.updateOperation(position, vibrance, true);
                break;

            case 6:
                if (clarity == null) {
                    clarity = new ClarityOperation.Builder().build();
                    effectManager.addOperation(position, clarity, false);
                }
                adjustValueText.setText(String.valueOf(progress * 1.0f / seekBar.getMax()));
                clarity.setValue(progress * 1.0f / seekBar.getMax());
                effectManager.updateOperation(position, clarity, true);
                break;

            case 10:
                if (sharpness == null) {
                    sharpness = new SharpnessOperation.Builder().build();
                    effectManager.addOperation(position, sharpness, false);
                }
                adjustValueText.setText(String.valueOf(progress - (seekBar.getMax() / 2)));
                // Progress 50 of 100 gives 1.0; the range is 0 to 2.
                sharpness.setValue(progress * 2 / (float) seekBar.getMax());
                effectManager.updateOperation(position, sharpness, true);
                break;

            case 11:
                if (curve == null) {
                    curve = new CurveOperation();
                    effectManager.addOperation(position, curve, false);
                }
                // Only the adjust bar writes the curve value; any other bar id leaves it unchanged
                // but still triggers the update below.
                switch (seekBar.getId()) {
                    case R.id.sb_adjust_bar_1:
                        adjustValueText.setText(String.valueOf(progress * 1.0f / seekBar.getMax()));
                        curve.setValue(progress * 1.0f / seekBar.getMax());
                        break;
                }
                effectManager.updateOperation(position, curve, true);
                break;

            case 12:
                if (grain == null) {
                    grain = new GrainOperation.Builder().build();
                    effectManager.addOperation(position, grain, false);
                }
                adjustValueText.setText(String.valueOf(progress - (seekBar.getMax() / 2)));
                // Progress 75 of 100 gives (0.75 - 0.5) / 2 = 0.125; the range is -0.25 to 0.25.
                grain.setValue(((progress / 1.0f / seekBar.getMax()) - 0.5f) / 2.0f);
                effectManager.updateOperation(position, grain, true);
                break;

            case 13:
                if (contrast == null) {
                    contrast = new ContrastOperation.Builder().build();
                    effectManager.addOperation(position, contrast, false);
                }
                adjustValueText.setText(String.valueOf(progress - (seekBar.getMax() / 2)));
                contrast.setValue(progress / 1.0f / seekBar.getMax() + 0.5f);
                effectManager.updateOperation(position, contrast, true);
                break;

            case 15:
                if (vignette == null) {
                    vignette = new VignetteOperation.Builder().build();
                    effectManager.addOperation(position, vignette, false);
                }
                adjustValueText.setText(String.valueOf(4 * (progress - (seekBar.getMax() / 2)) / (float) seekBar.getMax()));
                // Progress 75 of 100 gives 4 * 25 / 100 = 1.0; the range is -2 to 2, and the label
                // shows the same number.
                vignette.setValue(4 * (progress - (seekBar.getMax() / 2)) / (float) seekBar.getMax());
                effectManager.updateOperation(position, vignette, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * When the playback fraction times the total duration passes this clip's end time, playback
     * pauses and jumps back to the clip's start, which keeps the preview inside the clip. For
     * example, 0.5 of a total of 20000 is 10000, which is past an end of 8000.
     */
    @Override
    public void seekTo(float progress, boolean byUser) {
        // jump back to the clip start once playback passes the clip end
        if ((long) (progress * effectManager.getTotalDuration()) > effectManager.getClipEndTime(this.position)) {
            effectManager.pause();
            effectManager.seekTo(effectManager.getClipStartTime(this.position), true);
        }
    }
}
