/*
 * Text-sticker editor panel that edits a working StickerItem, either newly built or a copy of the
 * item passed in, and keeps the editor layer and the preview in step with every change. Keystrokes
 * and the style fragments' callbacks change the working item and call refreshPreview.
 * refreshPreview rebuilds the bitmap, adds or updates the layer in EditorManager, notifies the
 * preview listener and posts an OperatorEvent on the session bus. Touch events drag, resize,
 * pinch-scale or delete the sticker, hit-testing against the surface size read in restoreState.
 * clearContainer ends the session: the cancel path removes the working copy, and the apply path
 * removes the original so the edited copy takes its place.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelLinearLayout;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.animation.AnimationType;
import com.brirolio.imageeditor.ops.StickerItem;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;
import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.TabPagerAdapter;
import com.lorvevex.videoeditor.videomaker.dialog.KeyboardHeightPopup;
import com.lorvevex.videoeditor.videomaker.fragment.TextAlignFragment;
import com.lorvevex.videoeditor.videomaker.fragment.TextAnimationFragment;
import com.lorvevex.videoeditor.videomaker.fragment.TextFontFragment;
import com.lorvevex.videoeditor.videomaker.fragment.TextStyleFragment;
import com.lorvevex.videoeditor.videomaker.event.OperatorEvent;
import com.lorvevex.videoeditor.videomaker.helper.EditorSessionProvider;
import com.lorvevex.videoeditor.videomaker.helper.RotationUtils;
import com.lorvevex.videoeditor.videomaker.listener.FilterListener;
import com.lorvevex.videoeditor.videomaker.listener.ItemChangeListener;
import com.lorvevex.videoeditor.videomaker.listener.RangeListener;
import com.lorvevex.videoeditor.videomaker.listener.SliderListener;
import com.lorvevex.videoeditor.videomaker.listener.StyleListener;
import com.lorvevex.videoeditor.videomaker.listener.TextListener;
import com.lorvevex.videoeditor.videomaker.model.LabelParameter;
import com.lorvevex.videoeditor.videomaker.model.ShadowParameter;
import com.lorvevex.videoeditor.videomaker.model.ShapePicker;
import com.lorvevex.videoeditor.videomaker.model.TextPickerColor;
import com.lorvevex.videoeditor.videomaker.ui.view.NonSwipeableViewPager;
import com.lorvevex.videoeditor.videomaker.ui.view.TabImageButton;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

/**
 * Acts as its own tab click listener and as the callback target of the style, font, align and
 * animation fragments; every style callback returns at once when no working sticker exists yet.
 */
public class TextPanel extends BasePanel implements
        View.OnClickListener,
        RangeListener, TextListener, FilterListener, SliderListener,
        StyleListener {

    private static final String TAG = "TextPanel";

    // State Management
    public StickerItem operator;                    // Current text operator being edited
    /**
     * Null when new text is being created. On apply, or when the delete handle is touched, this
     * item is removed from the editor, so the working copy is what remains.
     */
    public StickerItem originalOperator;            // Item passed in for editing
    /**
     * Stays -1 unless the edited item already has an animation; setupViewPager passes it to
     * TextAnimationFragment as the initial choice.
     */
    private int animationIndex = -1;                // Current animation effect
    /**
     * True until the first bitmap refresh. That refresh adds the working copy to the editor with
     * addLayer instead of updating it, because the copy is not registered yet.
     */
    private boolean editingExisting;

    // UI Components - Tab Buttons
    private TabImageButton textKeyboardButton;
    /**
     * These four style tabs are dimmed to half alpha and disabled by updateTabsEnabled while the
     * text is blank; the keyboard tab stays usable.
     */
    private TabImageButton textColorButton;
    private TabImageButton textFontButton;
    private TabImageButton textAlignButton;
    private TabImageButton textAnimationButton;

    // UI Components - Content
    private KPSwitchFSPanelLinearLayout panelLayout; // Container for panel layout (according to keyboard)
    private EditText inputEditText;            // Text input field
    /**
     * Page index equals tab index 0 to 4, as used by selectTab and onClick.
     */
    private NonSwipeableViewPager viewPager;        // Tab content container

    // Dependencies
    private final androidx.fragment.app.FragmentActivity activity;
    /**
     * Created in initPanelLayout, shown once the input view has run its posted task, and dismissed
     * in clearContainer.
     */
    private KeyboardHeightPopup keyboardHelper;
    /**
     * Told about the working sticker after each change, and given null when the cancel path
     * removes it.
     */
    private ItemChangeListener previewListener;
    /**
     * Inflated once in the constructor without attaching; attachToContainer adds it to the
     * container.
     */
    private final View contentView;

    /**
     * Kept so pinch and resize gestures can push the sticker's new scale into its font-size
     * control.
     */
    private TextAlignFragment alignFragment;
    private TextAnimationFragment animationFragment;

    // Touch Interaction State
    private int lastX, lastY;
    /**
     * Finger positions from the previous pinch step, first set on the second finger's down event
     * and overwritten after each scale, so scaleBy always gets the previous and the current pair.
     */
    private Point firstPointer, secondPointer;
    private Point currentFirstPointer, currentSecondPointer;
    /**
     * startScale is the finger distance divided by the sticker scale when the pinch starts, so
     * current distance divided by it gives the absolute scale. Example: fingers 300 px apart at
     * scale 1.5 give 200; at 400 px apart the scale becomes 2.
     */
    private float startScale, currentDistance;

    // Surface Dimensions
    private int surfaceWidth;
    /**
     * Read from the current clip in restoreState; every hit test measures touches against these.
     */
    private int surfaceHeight;

    // Flags
    private boolean moveEnabled = true;             // Enable/disable movement
    /**
     * Set once a positive keyboard bottom is reported, so a later zero report means the keyboard
     * was hidden rather than never shown.
     */
    private boolean keyboardShown;                  // Keyboard visibility state
    /**
     * True while a style tab is showing; hiding the keyboard is then intended and must not close
     * the panel.
     */
    private boolean styleTabOpen = false;           // Style tab visibility state

    public TextPanel(Context context,
                     PanelListener panelListener,
                     ItemChangeListener previewListener,
                     androidx.fragment.app.FragmentActivity activity,
                     int panelType,
                     StickerItem operator) {
        super(context, panelListener, panelType);

        this.context = context;
        this.activity = activity;

        // A passed item is edited through a copy, so the original layer is untouched until apply;
        // editingExisting makes the copy's first refresh add it as a new layer.
        if (operator != null) {
            this.originalOperator = operator;
            this.operator = new StickerItem();
            StickerItem.copy(this.originalOperator, this.operator);
            editingExisting = true;
        }
        this.previewListener = previewListener;

        this.contentView = LayoutInflater.from(this.context)
                .inflate(R.layout.panel_text_layout, container, false);

        // Order matters here. bindViews builds the pager, and setupViewPager reads operator, so
        // operator must be set first. initPanelLayout uses the buttons and the input field bound
        // here. restoreState later calls animationFragment, which setupViewPager creates.
        bindViews(contentView);
        initPanelLayout(contentView);
        setupListeners();
        // Needs panelLayout, which initPanelLayout has just bound, because showKeyboard hides it.
        requestInputFocus();
        restoreState();
        reportPreview(this.operator);
    }

    /**
     * Page 0 is a blank Fragment because the keyboard tab shows the input field instead of pager
     * content.
     */
    private void setupViewPager(ViewPager viewPager) {
        Fragment editTextFragment = new Fragment();

        TextStyleFragment textStyleFragment;
        if (operator == null) {
            textStyleFragment = new TextStyleFragment();
        } else {
            Logger.info(TAG, "createViewPager: " + operator.getStrokeColor());
            textStyleFragment = TextStyleFragment
                    .newInstance(operator.getStrokeWidth(),
                            operator.getShadowDx(),
                            operator.getShadowDy(),
                            operator.getShadowRadius(),
                            operator.getLabelType(),
                            operator.getOpacity());
            // Only an existing animation changes animationIndex; otherwise the animation fragment
            // opens with -1.
            if (operator.getAnimation() != null) {
                animationIndex = operator.getAnimation().getType().getValue();
            }
        }

        TextFontFragment textFontFragment = new TextFontFragment();
        alignFragment = new TextAlignFragment();

        if (null != operator) {
            alignFragment.setTextItem(operator);
            textFontFragment.setFontName(operator.getFontName());
        }
        animationFragment = TextAnimationFragment.newInstance(animationIndex, TextPanel.class.getSimpleName());

        // All four content fragments report back to this panel, which applies each change to the
        // working sticker.
        textStyleFragment.setDelegate(this);
        textFontFragment.setFontCallback(this);
        alignFragment.setListener(this);
        animationFragment.setCallback(this);

        TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager());

        // This order fixes the tab positions that selectTab and onClick use.
        adapter.addFragment(editTextFragment, "Tab 0");
        adapter.addFragment(textStyleFragment, "Tab 1");
        adapter.addFragment(textFontFragment, "Tab 2");
        adapter.addFragment(alignFragment, "Tab 3");
        adapter.addFragment(animationFragment, "Tab 4");
        viewPager.setAdapter(adapter);
        // All five pages are kept alive, so each fragment receives its callbacks even when it is
        // not on screen. restoreState relies on this when it calls animationFragment.
        viewPager.setOffscreenPageLimit(5);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called with whether the text has non-blank content, e.g. "   " disables the style tabs and
     * "Hi" enables them.
     */
    private void updateTabsEnabled(boolean enabled) {

        textColorButton.setAlpha(enabled ? 1f : 0.5f);
        textFontButton.setAlpha(enabled ? 1f : 0.5f);
        textAlignButton.setAlpha(enabled ? 1f : 0.5f);
        textAnimationButton.setAlpha(enabled ? 1f : 0.5f);

        textColorButton.setEnabled(enabled);
        textFontButton.setEnabled(enabled);
        textAlignButton.setEnabled(enabled);
        textAnimationButton.setEnabled(enabled);
    }


   /**
    * Reads the bitmap width for its log, so it has to run after the bitmap is set; refreshPreview
    * calls it after updateOperatorBitmap. The event carries the working sticker itself.
    */
   private void postOperatorEvent() {
        Logger.info(TAG, "--->" + operator.getBitmap().getWidth() + "//" + operator.getTextSize() + "//" + operator.getScale());
        OperatorEvent operatorEvent = new OperatorEvent();
        operatorEvent.setOperator((operator));
        EditorSessionProvider.getEventBus().post(operatorEvent);
    }

    /**
     * The page listener does nothing; tab and page changes are driven only by onClick.
     */
    private void setupListeners() {
        // View Pager Listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The first keystroke on new text builds the sticker at relative position 0.45,
                // 0.45, starting at the playhead and lasting the editor's default duration, and
                // initialises it with the context before the first refresh.
                if (operator == null) {
                    long startTime = EditorManager.getInstance().getCurrentTime();
                    Logger.debug(TAG, "afterTextChanged: startTime : " + startTime);
                    StickerItem.Builder builder = new StickerItem.Builder();
                    builder.position(0.45f, 0.45f);
                    builder.text(inputEditText.getText().toString());
                    // End time is the start plus the default duration converted to milliseconds.
                    builder.time(startTime, startTime + TimeUtils.asMillis(EditorManager.getInstance().getDefaultDuration()));
                    operator = builder.build();
                    operator.init(context);
                } else {
                    operator.setText(inputEditText.getText().toString());
                }

                updateTabsEnabled(!inputEditText.getText().toString().trim().isEmpty());
                // Every text change rebuilds the bitmap and pushes it to the editor and the
                // preview.
                refreshPreview(true);
            }
        });
    }

    /**
     * Pauses playback, reads the surface size for hit testing and, when editing, shows the stored
     * text, seeks to the sticker's start and restores the animation choice.
     */
    private void restoreState() {
        int targetTrackIndex = EditorManager.getInstance().getCurrentClipIndex();

        surfaceWidth = EditorManager.getInstance().getClip(targetTrackIndex)
                .getSurfaceWidth();
        surfaceHeight = EditorManager.getInstance().getClip(targetTrackIndex)
                .getSurfaceHeight();

        EditorManager.getInstance().pause();
        EditorManager.getInstance().refreshPreview();
        if (operator != null) {
            // The watcher from setupListeners fires on this setText, so the copy is already
            // written back and refreshed once before the explicit refresh below.
            inputEditText.setText(operator.getText());
            previewListener.onItemChanged(operator, false);
            // Seeking to the sticker's start puts the playhead where the sticker is visible in the
            // preview.
            EditorManager.getInstance().seekTo(operator.getStartTime(), false);
            EditorManager.getInstance().refreshPreview();

            refreshPreview(true);

            // Puts the cursor after the restored text.
            inputEditText.setSelection(inputEditText.getText().length());
        } else {
            // New text starts with the style tabs disabled until something is typed.
            updateTabsEnabled(false);
        }
        if (operator != null && operator.getAnimation() != null) {
            animationFragment.selectAnimationType(operator.getAnimation().getType().getValue());
        }
    }

    private void initPanelLayout(View currentPanel) {
        keyboardHelper = new KeyboardHeightPopup(activity);
        // The popup is shown from a task posted on the input view, after the present work on that
        // view's thread finishes.
        inputEditText.post(() -> onKeyboardReady());
        keyboardHelper.setKeyboardListener(this);

        panelLayout = currentPanel.findViewById(R.id.panel_root);

        // Links the panel container to the keyboard library so its height can follow the keyboard.
        KeyboardUtil.attach(activity, panelLayout);

        // The panel opens on the keyboard tab.
        textKeyboardButton.setSelected(true);
    }

    /**--------------------- UI and Interaction Setup -------------------------*/
    private void bindViews(View currentPanel) {
        currentPanel.findViewById(R.id.btnCancel).setOnClickListener(view -> onCancelClicked(currentPanel, view));
        currentPanel.findViewById(R.id.btnApply).setOnClickListener(view -> onApplyClicked(currentPanel, view));

        textKeyboardButton = currentPanel.findViewById(R.id.btnTextKeyboard);
        textColorButton = currentPanel.findViewById(R.id.btnTextColor);
        textFontButton = currentPanel.findViewById(R.id.btnTextFont);
        textAlignButton = currentPanel.findViewById(R.id.btnTextAlign);
        textAnimationButton = currentPanel.findViewById(R.id.btnTextAnimation);
        inputEditText = currentPanel.findViewById(R.id.edtInput);

        textKeyboardButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        textFontButton.setOnClickListener(this);
        textAlignButton.setOnClickListener(this);
        textAnimationButton.setOnClickListener(this);

        viewPager = currentPanel.findViewById(R.id.viewPager);

        // Runs last, after the tab buttons are bound, because it builds every pager fragment.
        setupViewPager(viewPager);
    }

    private void onKeyboardReady() {
        keyboardHelper.showAtAnchor();
    }

    /**
     * Cancel takes the path that removes only the working sticker; an original item, if any, keeps
     * its layer.
     */
    private void onCancelClicked(View currentPanel, View view) {
        KeyboardUtil.hideKeyboard(currentPanel);
        clearContainer(true);
    }

    /**
     * Non-empty text is rendered once more with register false and the original is removed, so the
     * copy replaces it. Without text it behaves like cancel. The check has no trim, so text of
     * only spaces still counts as content.
     */
    private void onApplyClicked(View currentPanel, View view) {
        KeyboardUtil.hideKeyboard(currentPanel);
        boolean shouldDismiss = true;

        if (operator != null
                && operator.getText() != null
                && !operator.getText().isEmpty()) {
            shouldDismiss = false;
            refreshPreview(false);
        }

        clearContainer(shouldDismiss);
    }

    /**
     * Posted 500 ms after one of two pinch fingers lifts, so the remaining finger cannot drag
     * right away.
     */
    private void enableMove() {
        moveEnabled = true;
    }

    // Border types: -1 outside the item, 0 delete handle, 2 resize handle, 4 inside the item
    private boolean handleTouch(MotionEvent event) {
        if (operator == null) {
            return false;
        }
        int action = event.getActionMasked();
        Logger.info(TAG, "onTouchEvent : " + action);
        switch (action) {
            // Records the drag anchor. A press on the delete handle removes the original, if any,
            // and then the working copy through clearContainer.
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                Point touchPointDown = new Point(lastX, lastY);
                if (operator.hitTest(touchPointDown, surfaceWidth, surfaceHeight)
                        == 0) {
                    if (originalOperator != null) {
                        EditorManager.getInstance().removeLayer(originalOperator, true);
                    }
                    clearContainer(true);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                Point touchPoint = new Point((int) event.getX(), (int) event.getY());
                // Touches outside the sticker return false and leave it unchanged.
                int borderType = operator.hitTest(touchPoint, surfaceWidth, surfaceHeight);
                if (borderType == -1) {
                    return false;
                }
                if (event.getPointerCount() == 2) {
                    // A pinch that did not start on the sticker has no start scale and leaves it
                    // as it is.
                    if (startScale == 0) {
                        return true;
                    }
                    currentFirstPointer = new Point((int) event.getX(0), (int) event.getY(0));
                    currentSecondPointer = new Point((int) event.getX(1), (int) event.getY(1));
                    currentDistance = RotationUtils.distance(currentFirstPointer, currentSecondPointer);
                    moveEnabled = false;
                    // Example: startScale 200 and fingers now 400 px apart give scale 2.
                    float scale = currentDistance / startScale;
                    operator.scaleBy(scale, surfaceWidth, surfaceHeight, firstPointer, secondPointer, currentFirstPointer, currentSecondPointer);
                    alignFragment.setFontSize(scale);
                    refreshOperator();

                    // Stores the current pair as the previous pair for the next move step.
                    if (firstPointer == null || secondPointer == null) {
                        firstPointer = new Point(currentFirstPointer);
                        secondPointer = new Point(currentSecondPointer);
                    } else {
                        firstPointer.set(currentFirstPointer.x, currentFirstPointer.y);
                        secondPointer.set(currentSecondPointer.x, currentSecondPointer.y);
                    }

                } else if (operator.hitTest(touchPoint, surfaceWidth, surfaceHeight)
                        == 2) {
                    // A touch on the resize handle reshapes the sticker to the touch point, and
                    // the align fragment then shows the resulting scale.
                    operator.moveTo(touchPoint, surfaceWidth, surfaceHeight);
                    alignFragment.setFontSize(operator.getScale());
                    refreshOperator();

                } else if (operator.hitTest(touchPoint, surfaceWidth, surfaceHeight)
                        != 4 || !moveEnabled) {
                    // Drag applies only inside the item, and not during the 500 ms after a pinch.
                    return true;
                } else {
                    // Converts the finger movement in pixels to a fraction of layer 0's size.
                    // Example: 54 px to the right on a 1080 px wide layer adds 0.05. Y is
                    // subtracted because a downward finger movement lowers offsetY.
                    float offsetX =
                            operator.getOffsetX() + (event.getX() - lastX) * 1f
                                    / EditorManager.getInstance().getLayerWidth(0);
                    float offsetY =
                            operator.getOffsetY() - (event.getY() - lastY) * 1f
                                    / EditorManager.getInstance().getLayerHeight(0);
                    operator.setOffsetX(offsetX);
                    operator.setOffsetY(offsetY);
                    // The anchor moves with each step, so each step adds only the movement since
                    // the last event.
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    refreshOperator();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count on a pointer-up still includes the lifting finger, so 2 means
                // one of a two-finger pinch is leaving.
                if (event.getPointerCount() == 2) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(this::enableMove, 500);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pointer count includes the new finger, so 2 means a pinch is starting.
                if (event.getPointerCount() == 2) {
                    firstPointer = new Point((int) event.getX(0), (int) event.getY(0));
                    secondPointer = new Point((int) event.getX(1), (int) event.getY(1));

                    // The base scale is captured only when one of the fingers lands inside the
                    // sticker; otherwise it is cleared.
                    int firstHit = operator.hitTest(firstPointer, surfaceWidth, surfaceHeight);
                    int secondHit = operator.hitTest(secondPointer, surfaceWidth, surfaceHeight);
                    if (firstHit == 4
                            || secondHit == 4) {
                        // Dividing by the current scale makes later ratios absolute. Example: 300
                        // px at scale 1.5 stores 200.
                        startScale = RotationUtils.distance(firstPointer, secondPointer);
                        startScale /= operator.getScale();
                    } else {
                        startScale = 0;
                    }
                }
                break;

            default:
        }

        return true;
    }

    private void clearTabSelection() {
        textKeyboardButton.setSelected(false);
        textColorButton.setSelected(false);
        textFontButton.setSelected(false);
        textAlignButton.setSelected(false);
        textAnimationButton.setSelected(false);
    }

    /**
     * Clears every tab first so exactly one of positions 0 to 4 is shown as selected; other
     * positions leave none selected.
     */
    private void selectTab(int position) {
        clearTabSelection();
        switch (position) {
            case 0:
                textKeyboardButton.setSelected(true);
                break;
            case 1:
                textColorButton.setSelected(true);
                break;
            case 2:
                textFontButton.setSelected(true);
                break;
            case 3:
                textAlignButton.setSelected(true);
                break;
            case 4:
                textAnimationButton.setSelected(true);
                break;
            default:
        }
    }

    private void showKeyboard(View view) {
        // The style panel is hidden before focus is requested and the soft keyboard is forced
        // open.
        panelLayout.setVisibility(View.GONE);
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void requestInputFocus() {
        inputEditText.requestFocus();
        showKeyboard(inputEditText);
    }

    private void updateOperatorBitmap(Bitmap operatorBmp) {
        // The first bitmap, or the first refresh of an edited copy, registers the sticker with
        // addLayer. After that, refreshes only update it on the current track.
        if (null == operator.getBitmap()
                || editingExisting) {
            operator.setBitmap(operatorBmp);
            EditorManager.getInstance().addLayer(operator, true);
            editingExisting = false;
        } else {
            operator.setBitmap(operatorBmp);
            EditorManager.getInstance()
                    .updateLayer(EditorManager.getInstance()
                                    .getCurrentClipIndex(),
                            operator,
                            true);
        }
        Logger.debug(TAG, "updateOperatorManager: " + EditorManager.getInstance().getCurrentTime());
        // The preview listener sees the sticker after each bitmap change.
        previewListener.onItemChanged(operator, false);
    }

    /**
     * Pushes position and scale changes from gestures without rebuilding the bitmap or posting an
     * OperatorEvent.
     */
    private void refreshOperator() {
        int index = EditorManager.getInstance()
                .getCurrentClipIndex();
        previewListener.onItemChanged(operator, false);
        EditorManager.getInstance()
                .updateLayer(index, operator, true);
    }

    @Override
    public  void clearContainer(boolean backToMain) {
        // Closes the keyboard, detaches the keyboard library and dismisses the popup on both the
        // cancel and the apply path.
        KeyboardUtil.hideKeyboard(inputEditText);
        KeyboardUtil.detach(activity, null);
        keyboardHelper.clearAndDismiss();

        // Apply path: the original is removed so the edited copy, already in the editor, replaces
        // it.
        if (!backToMain) {
            if (null != originalOperator ) {
                EditorManager.getInstance().removeLayer(originalOperator, true);
            }
        }

        // Cancel path: the working copy is removed and set to null, so later style callbacks
        // return at once.
        if (backToMain) {
            if (operator != null) {

                EditorManager.getInstance().removeLayer(operator, true);

                operator = null;
                previewListener.onItemChanged(null, false);
            }
        }

        super.clearContainer(backToMain);
    }

    @Override
    public void onTouch(MotionEvent event) {
        // The true or false result of handleTouch is not passed on.
        handleTouch(event);
    }

    @Override
    public void attachToContainer(ViewGroup container,
                                  int width,
                                  int height) {
        super.attachToContainer(container, width, height);
        // The content view was inflated with attachToRoot false, so it is added here.
        this.container.addView(contentView);
    }

    @Override
    public void onKeyboardHeightChanged(int visibleBottom,
                               int totalHeight) {
        Logger.debug(TAG, "onKeyboardHeightChanged:"
                + visibleBottom + ": ::" + totalHeight);
        // A positive visible bottom is taken to mean the keyboard is open.
        if (visibleBottom > 0) {
            keyboardShown = true;
            Logger.debug(TAG, "onKeyboardHeightChanged: true");
        } else {
            Logger.debug(TAG, "onKeyboardHeightChanged: false " + keyboardShown + " : " + styleTabOpen);
            // Once the keyboard has been shown, hiding it while no style tab is open closes the
            // panel on the cancel path, which removes the working sticker.
            if (keyboardShown && !styleTabOpen) {
                keyboardShown = false;
                clearContainer(true);
            }
        }
    }

    @Override
    public void onAlignChanged(int index) {
        if (operator == null) {
            return;
        }
        operator.setAlignIndex(index);
        refreshPreview(true);
    }

    @Override
    public void onLineSpacingChanged(float lineSpacing) {
        if (operator == null) {
            return;
        }
        operator.setLineSpacing(lineSpacing);
        refreshPreview(true);
    }

    @Override
    public void onBorderWidthChanged(int size) {
        if (operator == null) {
            return;
        }
        // Maps the border wheel to a stroke width: 0 to 100 becomes 0 to 30, so 50 gives 15.
        operator.setStrokeWidth(size * 30f / 100f);
        refreshPreview(true);
    }

    /**
     * The register flag goes to createBitmap unchanged; the apply path passes false and edits pass
     * true.
     */
    public void refreshPreview(boolean register) {
        if (operator == null) {
            return;
        }

        Bitmap bitmap = operator.createBitmap(register);

        updateOperatorBitmap(bitmap);
        postOperatorEvent();
    }

    @Override
    public void onFontSelected(String text) {
        if (operator == null) {
            return;
        }
        // Sets the font named by the fragment's string and re-renders.
        operator.setFont(text);

        refreshPreview(true);
    }

    @Override
    public void onShapeSelected(ShapePicker items) {
        if (operator == null) {
            return;
        }
        // A shape choice replaces the shape type, both shape colors, the text gradient colors and
        // the stroke color in one step.
        operator.setShapeType(items.getType());
        operator.setShapeFromColor(items.getShapeFromColor());
        operator.setShapeToColor(items.getShapeToColor());
        operator.setFromColor(items.getFromColor());
        operator.setToColor(items.getToColor());
        operator.setStrokeColor(items.getStrokeColor());
        refreshPreview(true);
    }

    @Override
    public void onTextColorSelected(TextPickerColor item) {
        if (operator == null) {
            return;
        }
        // Text color is a two-stop gradient taken from the picker item.
        operator.setFromColor(item.getFrom());
        operator.setToColor(item.getTo());
        refreshPreview(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTextKeyboard:
                // Clears the style flag before the keyboard opens, so a later keyboard hide closes
                // the panel again.
                styleTabOpen = false;
                selectTab(0);
                inputEditText.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                requestInputFocus();
                break;

            case R.id.btnTextColor:
                // The flag is set before the keyboard is hidden, so the resulting zero-height
                // report does not close the panel.
                styleTabOpen = true;
                selectTab(1);
                KeyboardUtil.hideKeyboard(contentView);
                panelLayout.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(1);
                break;

            case R.id.btnTextFont:
                styleTabOpen = true;
                selectTab(2);
                KeyboardUtil.hideKeyboard(contentView);
                panelLayout.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(2);
                break;

            case R.id.btnTextAlign:
                styleTabOpen = true;
                selectTab(3);
                KeyboardUtil.hideKeyboard(contentView);
                panelLayout.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(3);
                break;

            case R.id.btnTextAnimation:
                styleTabOpen = true;
                selectTab(4);
                KeyboardUtil.hideKeyboard(contentView);
                panelLayout.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(4);
                break;

        }
    }


    @Override
    public void onAlphaChanged(int alpha) {
        if (operator == null) {
            return;
        }
        // Wheel percent to the 0 to 1 text opacity the painter reads, e.g. 40 gives 0.4.
        operator.setOpacity(alpha / 100f);
        refreshPreview(true);
    }

    @Override
    public void onLabelChanged(LabelParameter labelParameter) {
        if (operator == null) {
            return;
        }
        Logger.info(TAG, "Label parameters = " + labelParameter);

        // A label choice sets the label type and its two shape colors; the text colors stay
        // unchanged.
        operator.setLabelType(labelParameter.getType());
        operator.setShapeFromColor(labelParameter.getShapeFromColor());
        operator.setShapeToColor(labelParameter.getShapeToColor());
        refreshPreview(true);
    }

    @Override
    public void onShadowChanged(ShadowParameter shadowParameter) {
        if (operator == null) {
            return;
        }
        Logger.info(TAG, "parameters = " + shadowParameter.toString());

        // Shadow offsets scale by 20 / 50, e.g. 25 gives 10 and 50 gives 20. The radius scales by
        // 20 / 100 plus 0.02, so 50 gives 10.02 and 0 gives 0.02, never exactly zero.
        operator.setShadowDx(shadowParameter.getX() * 20f / 50f);
        operator.setShadowDy(shadowParameter.getY() * 20f / 50f);
        operator.setShadowRadius(shadowParameter.getRadius() * 20f / 100f + 0.02f);
        refreshPreview(true);
    }

    @Override
    public void onTextSizeChanged(float textSize) {
        if (operator == null) {
            return;
        }
        // Text scale is the size slider value divided by 18, e.g. 36 gives 2.
        operator.setScaleFactor(textSize / 18f);
        refreshPreview(true);
    }

    @Override
    public void onBorderColorSelected(TextPickerColor item) {
        if (operator == null) {
            return;
        }
        // A border color takes only the picker item's first color.
        operator.setStrokeColor(item.getFrom());
        refreshPreview(true);
    }

    @Override
    public void onLetterSpacingChanged(float letterSpacing) {
        if (operator == null) {
            return;
        }
        operator.setLetterSpacing(letterSpacing);
        refreshPreview(true);
    }

    @Override
    public void onTextAnimationSelected(AnimationType animationType) {
        if (operator == null) {
            return;
        }
        // The animation is stored and re-rendered first, so the preview range below reads the
        // sticker's new animation duration.
        operator.setAnimationType(animationType);
        refreshPreview(true);

        // After an animation is applied, the preview runs from the sticker start for twice its
        // animation duration. Example: start 1000 and duration 500 give a preview from 1000 to
        // 2000.
        if (animationType != AnimationType.NONE) {
            long startTime = operator.getStartTime();
            long endTime = operator.getStartTime() + operator
                    .getAnimation()
                    .getDuration() * 2L;
            // The range is sent with the current start and the sticker's key; choosing NONE sends
            // no preview.
            postEventWithExtra(startTime, endTime, startTime, "STATUS_PREVIEW_OPERATOR", operator.getKey());
        }
    }
}
