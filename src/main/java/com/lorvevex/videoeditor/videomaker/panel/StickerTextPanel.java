/*
 * Shows the overlay layers (stickers and text) of the current project on a scrollable timeline and
 * lets the user pick, move, scale, turn, split, copy and delete them. Layer times and timeline
 * pixels are converted through one rule: x = time / total duration × timeline width, where the
 * width is that of the thumbnail strip. Touches on the preview surface go through handleTouch,
 * which works on the shared selectedItem. Touches on the timeline feed a gesture detector whose
 * scrolls seek the editor, but only while dragging is set. The constructor must bind the menu
 * views before initViews and loadItems, since both use those views; it also registers the panel as
 * a progress listener, and clearContainer removes it again.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.ProgressListener;
import com.brirolio.imageeditor.animation.AnimationType;
import com.brirolio.imageeditor.ops.EditLayer;
import com.brirolio.imageeditor.layer.Layer;
import com.brirolio.imageeditor.ops.StickerItem;
import com.brirolio.imageeditor.utils.Logger;
import com.google.android.material.snackbar.Snackbar;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.FunctionAdapter;
import com.lorvevex.videoeditor.videomaker.fragment.TextAnimationFragment;
import com.lorvevex.videoeditor.videomaker.helper.DensityUtils;
import com.lorvevex.videoeditor.videomaker.helper.RotationUtils;
import com.lorvevex.videoeditor.videomaker.helper.ScreenUtils;
import com.lorvevex.videoeditor.videomaker.listener.ItemChangeListener;
import com.lorvevex.videoeditor.videomaker.listener2.ImageEditListener;
import com.lorvevex.videoeditor.videomaker.ui.activity.BaseActivity;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoGenerateNewActivity;
import com.lorvevex.videoeditor.videomaker.ui.view.CustomHorizontal;
import com.lorvevex.videoeditor.videomaker.ui.view.drag.ItemDragContainer;
import com.lorvevex.videoeditor.videomaker.ui.view.drag.ItemDragViewHolder;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public class StickerTextPanel extends BasePanel implements ProgressListener, TextAnimationFragment.AnimationListener {
    private View maskView;
    private RelativeLayout lineGroup;
    private ScrollView scrollView;
    private ImageView videoView;
    private FunctionAdapter adapter;
    private RecyclerView recyclerView;
    private float scaleRatio;
    /**
     * Finger positions at the start of a pinch. Each two-finger move replaces them with the latest
     * positions, so every scale step is measured from the last move.
     */
    private Point firstPointer, secondPointer;
    private Point currentFirstPointer, currentSecondPointer;
    /**
     * Pinch distance divided by the layer's scale at the moment the second finger touched down.
     * Zero means the current pinch is ignored.
     */
    private float currentDistance;
    /**
     * Size of the current clip's drawing surface, taken in initViews and passed to every hitTest,
     * moveTo and scaleBy call.
     */
    private int surfaceWidth, surfaceHeight;
    private int lastX, lastY;
    private ItemDragContainer dragContainer;
    private CustomHorizontal horizontalScroll;
    private ImageEditListener panelCallback;
    /**
     * Layers in drawing order. The last entry is the topmost, and selectItemAt tests entries from
     * the end.
     */
    private final List<Layer> items = new ArrayList<>();
    private Layer selectedItem;
    private float scrollOffset = 0;
    private final EditorManager editor = EditorManager.getInstance();
    /**
     * While true, timeline scrolls and flings seek the editor. It is set by a touch-down on the
     * timeline or by onProgress, and cleared by clearContainer.
     */
    private boolean dragging;
    /**
     * Cleared during a pinch so that single-finger moves cannot shift the layer. It is set again
     * 500 ms after the second finger lifts.
     */
    private boolean canMove = true;
    private ItemChangeListener timelineListener;
    private final View stickerMenuView;

    public StickerTextPanel(Context context, PanelListener listener, ItemChangeListener timelineListener, int panelType) {
        super(context, listener, panelType);
        this.timelineListener = timelineListener;
        this.stickerMenuView = LayoutInflater
                .from(this.context)
                .inflate(R.layout.panel_sticker_text_menu, container, false);
        bindMenuViews(this.stickerMenuView);
        initViews();
        loadItems();
        this.editor.addProgressListener(this);
        this.editor.resetPreview();
        this.editor.refreshPreview();
    }

    private void onApplyClicked(View v) {
        dismissPanel();
    }

    private void onUndoClicked(View v) {
        emptyHook();
    }

    private void onRedoClicked(View v) {
        emptyHook();
    }

    private boolean onTimelineTouch(View v, MotionEvent event) {
        Logger.info(panelName, "initViews: Horizontal setOnTouch");
        // Returning false leaves the touch to the scroll view, which still scrolls; the detector
        // only watches it.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
            editor.pause();
        }
        return false;
    }

    private Unit onContainerRemove(View p) {
        adapter.setExtraItemsEnabled(false);
        return null;
    }

    private void loadSticker(Layer sticker) {
        int timelineWidth = getTimelineWidth();
        Logger.info(panelName, "loadSticker: " + timelineWidth + ":" + dragContainer.getWidth());
        long fullDuration = editor.getTotalDuration();
        // Example: a start time of 2500 ms in a 10000 ms project on a 1000 px timeline gives an
        // offset of 250 px.
        float offsetX = 1.0F * sticker.getStartTime() / fullDuration * timelineWidth;
        bindSticker(sticker, offsetX);
    }

    private boolean handleTouch(MotionEvent e) {
        // When no edit panel is open or nothing is selected, a touch-down first tries to pick a
        // layer. The touch is then dropped unless the chosen layer covers the current playback
        // time.
        if (!hasLayer(R.id.flEditPanel) || selectedItem == null) {
            selectItemAt(new Point((int) e.getX(), (int) e.getY()), e);
            moveSelectedToTop();
            if (selectedItem == null || !isItemAtCursor(selectedItem)) {
                return false;
            }
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = (int) e.getX();
                lastY = (int) e.getY();
                Point touch = new Point(lastX, lastY);
                int ret = selectedItem.hitTest(touch, surfaceWidth, surfaceHeight);
                Logger.debug(panelName, "onTouch: check point " + ret);
                // 3 turns the layer by 180 degrees, 1 opens its editor, 0 deletes it
                if (ret == 3) {
                    selectedItem.setRotation(selectedItem.getRotation() + 180);
                    refreshSticker();
                }
                if (ret == 1) {
                    focusItem();
                }
                if (ret == 0) {
                    deleteItem();
                    // The second argument is false only on this path; the listener's use of it is
                    // not shown here.
                    timelineListener.onItemChanged(null, false);
                    exitEdit();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Point currentPos = new Point((int) e.getX(), (int) e.getY());
                int res = selectedItem.hitTest(currentPos, surfaceWidth, surfaceHeight);
                // -1 means the touch is outside the layer
                if (res == -1) {
                    return false;
                }
                if (e.getPointerCount() == 2) {
                    // A pinch that did not start on the layer has no ratio and leaves it as it is.
                    if (scaleRatio == 0) {
                        return true;
                    }
                    currentFirstPointer = new Point((int) e.getX(0), (int) e.getY(0));
                    currentSecondPointer = new Point((int) e.getX(1), (int) e.getY(1));
                    currentDistance = RotationUtils.distance(currentFirstPointer, currentSecondPointer);
                    canMove = false;
                    // scaleRatio holds the starting distance divided by the starting scale, so
                    // this gives the starting scale times how far the fingers have spread.
                    // Example: at scale 1.5 with fingers 200 px apart the ratio is about 133.3; at
                    // 300 px the scale becomes 2.25.
                    float scale = currentDistance / scaleRatio;
                    selectedItem.scaleBy(scale, surfaceWidth, surfaceHeight,
                            firstPointer, secondPointer, currentFirstPointer, currentSecondPointer);
                    refreshSticker();
                    // The pointers are stored after scaling so that the next move compares against
                    // these positions.
                    firstPointer.set(currentFirstPointer.x, currentFirstPointer.y);
                    secondPointer.set(currentSecondPointer.x, currentSecondPointer.y);
                } else if (res == 2) {
                    // Hit code 2 places the layer at the finger position through moveTo.
                    selectedItem.moveTo(currentPos, surfaceWidth, surfaceHeight);
                    refreshSticker();
                } else if (res == 4) {
                    if (!canMove) {
                        return true;
                    } else {
                        Logger.debug(panelName, "onTouch: move ne");
                        // The drag is turned into a fraction of the layer size. Example: a 50 px
                        // drag on a 500 px wide layer adds 0.1 to offsetX. Y is subtracted, so
                        // dragging down lowers offsetY.
                        double layerOffsetX = selectedItem.getOffsetX()
                                + (e.getX() - lastX) * 1.0f / this.editor.getLayerWidth(0);
                        double layerOffsetY = selectedItem.getOffsetY()
                                - (e.getY() - lastY) * 1.0f / this.editor.getLayerHeight(0);
                        selectedItem.setOffsetX((float) layerOffsetX);
                        selectedItem.setOffsetY((float) layerOffsetY);
                        // The last position is refreshed on each move, so each step adds only the
                        // movement since the previous event.
                        lastX = (int) e.getX();
                        lastY = (int) e.getY();
                        refreshSticker();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (e.getPointerCount() == 2) {
                    firstPointer = new Point((int) e.getX(0), (int) e.getY(0));
                    secondPointer = new Point((int) e.getX(1), (int) e.getY(1));
                    // scaleRatio is set only when one finger is inside the layer (code 4); otherwise
                    // it is cleared, so the pinch leaves the layer as it is.
                    int firstHit = selectedItem.hitTest(firstPointer, surfaceWidth, surfaceHeight);
                    int secondHit = selectedItem.hitTest(secondPointer, surfaceWidth, surfaceHeight);
                    if (firstHit == 4 || secondHit == 4) {
                        scaleRatio = RotationUtils.distance(firstPointer, secondPointer);
                        scaleRatio = scaleRatio / selectedItem.getScale();
                    } else {
                        scaleRatio = 0;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The count still includes the lifting finger, so this case is two fingers going
                // down to one.
                if (e.getPointerCount() == 2) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canMove = true;
                        }
                    }, 500);
                }
                break;
            }
        }
        return true;
    }

    private void emptyHook() {

    }

    private void onStickerSelected(ItemDragViewHolder itemView, int position) {
        // The preview is reset before the selection is read, for both selecting and clearing.
        this.editor.resetPreview();
        this.editor.refreshPreview();
        boolean selected = itemView.getSelectedItem();
        Logger.info(panelName, "selectedSticker: " + position + " : " + selected);
        if (selected) {
            selectedItem = (Layer) itemView.getTag();
            Logger.info(panelName, "selectedSticker: Operator = " + selectedItem.describe());
            // Tells the listener about the new layer only if the timeline cursor is inside its
            // time range.
            updateSelectionByScroll(horizontalScroll.getScrollX());
            adapter.setExtraItemsEnabled(true);
            prepareEdit();
        } else {
            // A tap that unselects an item clears the panel selection only when no other item in
            // the container stays selected.
            if (dragContainer.noItemsFlagged()) {
                selectedItem = null;
                timelineListener.onItemChanged(null, true);
                adapter.setExtraItemsEnabled(false);
            }
        }
    }

    private void initGestureDetector() {
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
                // Scroll pixels become a time. Example: scrollX 300 on a 1200 px timeline of 60000
                // ms seeks to 15000 ms.
                scrollOffset = horizontalScroll.getScrollX();
                updateSelectionByScroll(scrollOffset);
                int timelineWidth = getTimelineWidth();
                if (dragging) {
                    long targetTime = (long) (scrollOffset / timelineWidth * editor.getTotalDuration());
                    Logger.info(panelName, "initViews image: " + StickerTextPanel.this.hashCode() + "  : " + videoView.getWidth() + ":" + timelineWidth);
                    editor.seekTo(targetTime, dragging);
                }
                Logger.info(panelName, "onScroll: detect dx =" + distanceX + "::: sx =" + scrollOffset);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
                return false;
            }

        });
    }

    /**
     * Half-screen margins let scroll position 0 line the strip's start up with the screen centre,
     * and the right padding lets the strip scroll until its end reaches the centre.
     */
    private void applyLeftMargin(int width) {
        ConstraintLayout.LayoutParams sLp = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        sLp.topMargin = DensityUtils.dpToPx(context, 152);
        sLp.leftMargin = width;
        sLp.rightMargin = 0;
        videoView.setPadding(0, 0, width, 0);
        videoView.setLayoutParams(sLp);
    }

    private void applyRightMargin(int width) {
        ConstraintLayout.LayoutParams eLp = (ConstraintLayout.LayoutParams) maskView.getLayoutParams();
        eLp.leftMargin = 0;
        eLp.rightMargin = width;
        maskView.setLayoutParams(eLp);
    }

    private void moveSelectedToTop() {
        // Moving the layer to the end of the list puts it on top for hit tests and for the order
        // of the timeline lines. Nothing happens when it is already last.
        if (selectedItem != null && items.indexOf(selectedItem) < items.size() - 1) {
            Logger.debug(panelName, "checkOperatorSelected1: " + items.indexOf(selectedItem));
            items.remove(selectedItem);
            items.add(selectedItem);
            Logger.debug(panelName, "checkOperatorSelected2: " + items.indexOf(selectedItem));
        }
    }

    private void bindSticker(Layer item, float offset) {
        int timelineWidth = getTimelineWidth();
        long totalDuration = editor.getTotalDuration();
        long duration = item.getDuration();
        // The start time is rebuilt from the pixel offset, so a start loaded through loadSticker
        // can shift by rounding. The end is always start plus the layer's duration.
        long start = (long) (1.0f * offset / timelineWidth * totalDuration);
        long end = start + duration;
        item.setStartTime(start);
        item.setEndTime(end);
        this.dragContainer.addSticker(offset, timelineWidth, totalDuration, item);
        // The listeners are set again on each bind. The drop listener keeps the timeline width
        // taken at this moment.
        this.dragContainer.setOnViewSelectedListener((p, index) -> onItemSelected(p, index));
        this.dragContainer.setOnExpandListener((p) -> onItemExpand(p));
        this.dragContainer.setOnDropListener((p, i) -> onDropped(timelineWidth, p, i));
    }

    private void refreshSticker() {
        int clipIndex = this.editor.getCurrentClipIndex();
        this.timelineListener.onItemChanged(selectedItem, true);
        // Pushes the changed layer to the editor for the current clip, after telling the timeline
        // listener it changed.
        this.editor.updateLayer(clipIndex, selectedItem, true);
    }

    private void dismissPanel() {
        clearContainer(true);
    }

    private void prepareEdit() {
        // This only runs when the layer is not already on top. A text layer gets its text replaced
        // by createEmptyText(false) before it is raised.
        if (selectedItem != null
                && items.indexOf(selectedItem) < items.size() - 1) {
            if (selectedItem.getText() != null) {
                selectedItem.setText(selectedItem.createEmptyText(false));
            }
            EditorManager.getInstance().selectLayer(selectedItem, true);
            moveSelectedToTop();
        }
    }

    private void exitEdit() {
        // Closes the edit fragment only if it is showing, using the activity's back action, and
        // then rebuilds the preview.
        if (!(context instanceof BaseActivity)) {
            return;
        }
        TextAnimationFragment animationFragment = (TextAnimationFragment) ((BaseActivity) context)
                .getSupportFragmentManager()
                .findFragmentByTag("FR_TAG_EDIT");
        if (animationFragment != null && animationFragment.isVisible()) {
            ((VideoGenerateNewActivity) context).onBackPressed();
            this.editor.resetPreview();
            this.editor.refreshPreview();
        }
    }

    private void selectItemAt(Point position, MotionEvent event) {
        // Selection happens only on a touch-down. Later events in the same gesture keep the
        // current selection.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            Layer item = items.get(i);
            int res = item.hitTest(position, surfaceWidth, surfaceHeight);
            boolean valid = isItemAtCursor(item);
            if (res != -1 && valid) {
                // Tapping the layer that is already selected again changes nothing.
                if (selectedItem != item) {
                    dragContainer.setSelectedItemOpr(item);
                    adapter.setExtraItemsEnabled(true);
                    selectedItem = item;
                    timelineListener.onItemChanged(item, true);
                    EditorManager.getInstance().selectLayer(selectedItem, true);
                }
                return;
            }
        }
    }

    private Layer copyItem(Layer item) {
        Layer sticker;
        // A StickerItem keeps its own type through StickerItem.copy. Any other layer is copied
        // into a plain Layer.
        if (item instanceof StickerItem) {
            sticker = new StickerItem();
            StickerItem.copy((StickerItem) item, (StickerItem) sticker);
        } else {
            sticker = new Layer();
            Layer.copyFields(item, sticker);
        }
        return sticker;
    }

    private void duplicateSticker() {
        if (selectedItem != null) {
            long duration = selectedItem.getEndTime() - selectedItem.getStartTime();
            Layer sticker = copyItem(selectedItem);
            // The copy starts 1 ms after the original ends and lasts as long. Example: 2000–5000
            // gives a copy at 5001–8001, before loadSticker rebuilds the times from pixels.
            sticker.setStartTime(selectedItem.getEndTime() + 1);
            sticker.setEndTime(sticker.getStartTime() + duration);
            this.editor.addLayer(sticker, true);
            loadSticker(sticker);
            items.add(sticker);
            refreshTimeline();
        }
    }

    private void cloneItem() {
        if (selectedItem != null) {
            // Unlike duplicateSticker, the clone keeps the original's times, so both sit at the
            // same timeline position.
            Layer cloned = copyItem(selectedItem);
            this.editor.addLayer(cloned, true);
            loadSticker(cloned);
            items.add(cloned);
            refreshTimeline();
        }
    }

    private void splitItem() {
        if (selectedItem != null) {
            Layer leftSticker = copyItem(selectedItem);
            Layer rightSticker = copyItem(selectedItem);
            int timelineWidth = getTimelineWidth();
            // The cut time is the timeline cursor, worked out from the scroll position.
            long seekTime = (long) (1.0f * horizontalScroll.getScrollX() / timelineWidth
                    * editor.getTotalDuration());
            // The cursor must lie strictly inside the layer. Example: a 1000–4000 layer cut at
            // 2500 becomes 1000–2500 and 2501–4000. A cut at either edge only shows the error
            // snackbar.
            if (seekTime > selectedItem.getStartTime() && seekTime < selectedItem.getEndTime()) {
                leftSticker.setStartTime(selectedItem.getStartTime());
                leftSticker.setEndTime(seekTime);
                rightSticker.setStartTime(seekTime + 1);
                rightSticker.setEndTime(selectedItem.getEndTime());
                // deleteItem removes the layer from the container, the editor and the list, and
                // clears selectedItem before the two halves are added.
                deleteItem();
                loadSticker(leftSticker);
                loadSticker(rightSticker);
                this.editor.removeLayer(selectedItem, false);
                this.editor.addLayer(leftSticker, false);
                this.editor.addLayer(rightSticker, true);
                items.remove(selectedItem);
                items.add(leftSticker);
                items.add(rightSticker);
                refreshTimeline();
                selectedItem = null;
                timelineListener.onItemChanged(null, true);
            } else {
                Snackbar.make(stickerMenuView,
                                R.string.txt_error_seperation_sticker, Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void deleteItem() {
        if (selectedItem != null) {
            this.dragContainer.removeStickerItem(selectedItem);
            this.editor.removeLayer(selectedItem, true);
            items.remove(selectedItem);
            refreshTimeline();
            selectedItem = null;
            timelineListener.onItemChanged(null, true);
        }
    }

    private void refreshTimeline() {
        // All lines are rebuilt from the items list on every call, one thin line per layer.
        lineGroup.removeAllViews();
        int margin = DensityUtils.dpToPx(context, 1);
        int maxY = margin;
        for (int i = 0; i < items.size(); i++) {
            Layer item = items.get(i);
            int width = getTimelineWidth();
            // The row is the track index divided by this slot size in whole steps, times the
            // spacing. Example: at density 2 the slot is 80 and the spacing 4 px, so track index
            // 160 draws at y = 8.
            int slot = (DensityUtils.dpToPx(context, 32) + 16);
            int spacing = DensityUtils.dpToPx(context, 2);
            long total = editor.getTotalDuration();
            float startX = 1.0f * item.getStartTime() / total * width;
            int indx = item.getTrackIndex() / slot * spacing;

            // maxY follows the lowest row so far, and the group height is set from it after each
            // line is added.
            if (maxY < indx) {
                maxY = DensityUtils.dpToPx(context, 1) + indx;
            }
            // The line's width is the layer's duration in timeline pixels, and its x is its start
            // time.
            int itemWidth = (int) (1.0f * item.getDuration() / total * width);
            View line = new View(context);
            line.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, DensityUtils.dpToPx(context, 1)));
            // text layers are drawn green, the others yellow
            if (item.getText() != null && !item.getText().isEmpty()) {
                line.setBackgroundColor(ContextCompat.getColor(context, R.color.green_200));
            } else {
                line.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_color_picker));
            }
            lineGroup.addView(line);
            lineGroup.getLayoutParams().height = maxY;
            line.setX(startX);
            line.setY(indx);
        }
    }

    private void focusItem() {
        // When the playback time lies outside the layer, the timeline scrolls to the layer's start
        // plus 2 px so the cursor lands inside it.
        if (this.editor.getCurrentTime() < selectedItem.getStartTime()
                || this.editor.getCurrentTime() > selectedItem.getEndTime()) {
            long totalDuration = this.editor.getTotalDuration();
            float startOffset = 1.0f * selectedItem.getStartTime() / totalDuration * getTimelineWidth();
            horizontalScroll.scrollTo(Math.round(startOffset + 2), 0);
        }
        if (selectedItem != null) {
            this.editor.pause();
            this.editor.selectLayer(selectedItem, true);
            this.editor.refreshPreview();
            this.reportPreview(selectedItem);
        }
        // The editor opens after 500 ms on the main thread. openTextEdit checks the selection
        // again by then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> openTextEdit(), 500);
    }

    private void updateItemTime(ItemDragViewHolder itemView) {
        Layer st = (Layer) itemView.getTag();
        if (st != null) {
            // The resized view's left and right edges become the new start and end. Example: x 200
            // and width 100 on a 1000 px, 10000 ms timeline give 2000–3000 ms.
            long startTime = (long) (itemView.getX() / getTimelineWidth() * editor.getTotalDuration());
            long endTime = (long) ((itemView.getX() + itemView.getWidth()) / getTimelineWidth() * editor.getTotalDuration());
            st.setStartTime(startTime);
            st.setEndTime(endTime);
            Logger.info(panelName, "expandItem: " + startTime + " : " + endTime + "::" + st.describe());
        }
    }

    /**
     * The thumbnail bitmap's width is the pixel length that stands for the whole project duration
     * in every time conversion.
     */
    private int getTimelineWidth() {
        ScreenUtils.getScreenWidth(context);
        return ((VideoGenerateNewActivity) context).thumbnailBitmap.getWidth();
    }

    private void updateSelectionByScroll(float scrollX) {
        if (selectedItem == null) {
            timelineListener.onItemChanged(null, true);
            return;
        }
        long time = (long) (scrollX / getTimelineWidth() * editor.getTotalDuration());
        // Both bounds are inclusive, so a cursor exactly on the start or end still counts as
        // inside the layer.
        if (time >= selectedItem.getStartTime()
                && time <= selectedItem.getEndTime()) {
            timelineListener.onItemChanged(selectedItem, true);
        } else {
            timelineListener.onItemChanged(null, true);
        }
    }

    /**
     * Only editor layers that are Layer instances are shown. They keep the editor's order, so the
     * last one is on top.
     */
    private void loadItems() {
        List<EditLayer> originalItems = EditorManager.getInstance().getLayers();
        for (EditLayer item : originalItems) {
            if (item instanceof Layer) {
                items.add((Layer) item);
                loadSticker((Layer) item);
            }
        }
        refreshTimeline();
        Logger.info(panelName, "addItem: size = " + items.size());
    }

    private void initViews() {
        // Posted so the scroll runs after the view has been laid out.
        horizontalScroll.post(() -> initScroll());
        videoView.setImageBitmap(((VideoGenerateNewActivity) context).thumbnailBitmap);
        adapter = new FunctionAdapter(context, (item) -> onAdapterItemClick(item));
        LinearLayoutManager hlm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(hlm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The surface size comes from the clip current when the panel opens, and is not updated if
        // the clip changes.
        surfaceWidth = this.editor.getClip(editor.getCurrentClipIndex()).getSurfaceWidth();
        surfaceHeight = editor.getClip(editor.getCurrentClipIndex()).getSurfaceHeight();
    }

    private void bindMenuViews(View v) {
        v.findViewById(R.id.ivCancel).setVisibility(View.GONE);
        v.findViewById(R.id.ivApply)
                .setOnClickListener((view) -> onApplyClicked(view));
        v.findViewById(R.id.ivRedo)
                .setOnClickListener((view) -> onRedoClicked(view));
        v.findViewById(R.id.ivUndo)
                .setOnClickListener((view) -> onUndoClicked(view));
        recyclerView = v.findViewById(R.id.rvStickerText);
        videoView = v.findViewById(R.id.ivVideo);
        maskView = v.findViewById(R.id.ivMask);
        horizontalScroll = v.findViewById(R.id.customScrollView);
        lineGroup = v.findViewById(R.id.rlLineGroup);
        scrollView = v.findViewById(R.id.scrollView);
        horizontalScroll.setOnFlingListener(new CustomHorizontal.FlingListener() {

            @Override
            public void onFlingStarted() {

            }

            @Override
            public void onFlingStopped() {
                // Does the same as onScroll in the gesture detector, so flings also move the
                // selection and the seek position.
                scrollOffset = horizontalScroll.getScrollX();
                updateSelectionByScroll(scrollOffset);
                int timelineWidth = getTimelineWidth();
                if (dragging) {
                    long targetTime = (long) (scrollOffset / timelineWidth * editor.getTotalDuration());
                    Logger.info(panelName, "initViews image: " + StickerTextPanel.this.hashCode() + "  : " + videoView.getWidth() + ":" + timelineWidth);
                    editor.seekTo(targetTime, dragging);
                }
            }

        });
        initGestureDetector();
        horizontalScroll.setOnTouchListener((view, event) -> onTimelineTouch(view, event));
        dragContainer = v.findViewById(R.id.rev_container);
        dragContainer.setHorizontalScrollView(horizontalScroll);
        dragContainer.setVerticalScrollView(scrollView);
        dragContainer.setOnContainerRemove((p) -> onContainerRemove(p));
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int midSpacing = screenWidth / 2;
        applyLeftMargin(midSpacing);
        applyRightMargin(midSpacing);
        timelineListener.onItemChanged(selectedItem, true);
    }

    private boolean isItemAtCursor(Layer item) {
        // True when the playback time lies within the layer's start and end, both inclusive.
        return item.getStartTime() <= this.editor.getCurrentTime()
                && item.getEndTime() >= this.editor.getCurrentTime();
    }

    private Unit onDropped(int width, View v, Integer index) {
        Layer st = (Layer) v.getTag();
        if (st != null) {
            // A drop keeps the layer's duration and moves its start to the view's x. Its vertical
            // position is stored from the view's y.
            long startTime = (long) (v.getX() / width * this.editor.getTotalDuration());
            long duration = st.getDuration();
            st.setStartTime(startTime);
            st.setEndTime(duration + startTime);
            st.setVerticalPosition((int) v.getY());
            Logger.info(panelName, "onDrop: " + startTime + " : " + st.describe());
            Logger.info(panelName, "onDrop: tag " + ((Layer) v.getTag()).describe());
        }
        refreshTimeline();
        return null;
    }

    private Unit onItemSelected(View view, Integer index) {
        onStickerSelected((ItemDragViewHolder) view, index);
        return null;
    }

    private Unit onItemExpand(View view) {
        updateItemTime((ItemDragViewHolder) view);
        refreshTimeline();
        return null;
    }

    private void openTextEdit() {
        // The layer may have been deleted or unselected during the 500 ms delay.
        if (selectedItem == null) {
            return;
        }
        this.timelineListener.onItemChanged(selectedItem, false);
        // A layer with no text opens the animation picker with its current animation, or -1 if it
        // has none. A layer with text closes the panel and passes the layer to the callback as a
        // StickerItem.
        if (selectedItem.getText() == null) {
            // An edit panel that is already showing is not opened a second time.
            if (hasLayer(R.id.flEditPanel)) {
                return;
            }
            int animationId = -1;
            if (selectedItem.getAnimation() != null) {
                animationId = selectedItem.getAnimation().getType().getValue();
            }
            TextAnimationFragment animationFragment = TextAnimationFragment.newInstance(animationId);
            animationFragment.setListener(this);
            Logger.info(panelName, "videoTextAnimation: " + animationId + "; hash =" + animationFragment.hashCode());
            showFragment(R.id.flEditPanel, animationFragment, true);
        } else {
            clearContainer(true);
            if (panelCallback != null && selectedItem != null) {
                panelCallback.onEditResult((StickerItem) selectedItem);
            }
        }
    }

    private void initScroll() {
        // Puts the timeline at the current playback time. Example: 15000 ms of 60000 ms on a 1200
        // px strip scrolls to 300.
        int startPosition = (int) (1.0f * this.editor.getCurrentTime()
                / this.editor.getTotalDuration() * getTimelineWidth());
        Logger.info(panelName, "initData: sx = " + startPosition);
        horizontalScroll.setScrollX(startPosition);
    }

    private void onAdapterItemClick(FunctionAdapter.FunctionItem item) {
        switch (item.index) {
            // Items 0 and 1 close the panel and pass their index to the callback. Items 2 to 6 act
            // on the selected layer.
            case 0:
            case 1:
                clearContainer(true);
                if (panelCallback != null) {
                    Logger.info(panelName, "onItemClicked listener: " + item.index);
                    panelCallback.onItemClicked(item.index);
                }
                break;
            case 2:
                focusItem();
                break;
            case 3:
                splitItem();
                break;
            case 4:
                deleteItem();
                break;
            case 5:
                cloneItem();
                break;
            case 6:
                duplicateSticker();
                break;
        }
    }

    @Override
    public void clearContainer(boolean animate) {
        super.clearContainer(animate);
        timelineListener.onItemChanged(null, true);
        dragging = false;
        // Removes the progress listener that the constructor added.
        this.editor.removeProgressListener(this);
    }

    @Override
    public void onTouch(MotionEvent event) {
        handleTouch(event);
    }

    @Override
    public void attachToContainer(ViewGroup container, int width, int height) {
        super.attachToContainer(container, width, height);
        this.container.addView(stickerMenuView);
    }

    public void setPanelCallback(ImageEditListener panelCallback) {
        this.panelCallback = panelCallback;
    }

    @Override
    public void setProgress(float percent) {

    }

    public void resetSelection() {
        adapter.setExtraItemsEnabled(false);
        this.dragContainer.clearSelection();
    }

    @Override
    public void onProgress(float progress) {
        dragging = true;
    }

    @Override
    public void seekTo(float percent, boolean fromUser) {
        int timeWidth = getTimelineWidth();
        horizontalScroll.scrollTo((int) (percent * timeWidth), 0);
        // Later scrolls seek the editor only if this seek came from the user.
        dragging = fromUser;
    }

    @Override
    public void onAnimationSelected(AnimationType animationType) {
        selectedItem.setAnimationType(animationType);
        refreshSticker();
        if (animationType != AnimationType.NONE) {
            long start = selectedItem.getStartTime();
            // The preview runs from the layer's start for twice the animation duration. Example:
            // start 3000 and an animation of 500 give 3000–4000.
            long end = start + selectedItem.getAnimation().getDuration() * 2L;
            this.postEventWithExtra(start, end, start, "STATUS_PREVIEW_OPERATOR", selectedItem.getKey());
        }
    }
}
