/*
 * A lane item that owns its selection state and starts platform drag-and-drop for itself or its
 * edge handles. A click toggles selectedItem and calls the selection listener, then shows or hides
 * the outline. A long click drags the whole holder, passing it as local state. The outline and
 * handles are built on the first showSelection, added after the content child and aligned to it by
 * id, then only toggled between VISIBLE and GONE. Each handle starts its own drag on touch down,
 * with the handle as local state.
 */
package com.lorvevex.videoeditor.videomaker.ui.view.drag;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvevex.videoeditor.videomaker.helper.DensityUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * One item (sticker, text or music) on a lane of ItemDragContainer. Its first child is the content
 * whose width the container sets. A tap toggles the selection, a long press drags the whole item,
 * and in expand mode a selected item shows a handle at each end that drags to trim or extend it.
 */
public class ItemDragViewHolder extends RelativeLayout {

    /**
     * Converted to pixels through DensityUtils when each handle is created.
     */
    private static final float HANDLE_WIDTH_DP = 16f;

    /**
     * Position of the item in its lane, passed to the selection listener on each tap.
     */
    private int viewIndex;
    private boolean selectedItem;
    private boolean expandMode;
    private StrokeGrayView selectionView;
    private MaskButtonLayout leftHandle;
    private MaskButtonLayout rightHandle;
    private Function1<View, Unit> onExpandListener;
    private Function2<View, Integer, Unit> onViewSelectedListener;

    public ItemDragViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> onTap());
        // The clip data is empty; the dragged view goes as the local state argument. The drag's
        // start result doubles as whether the long click was consumed.
        setOnLongClickListener(v -> startDragAndDrop(ClipData.newPlainText("", ""), new ViewDragShadow(this), this, 0));
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    public boolean getSelectedItem() {
        return selectedItem;
    }

    /**
     * Changes only the flag. The outline stays as it is until showSelection or hideSelection is
     * called.
     */
    public void setSelectedItem(boolean selectedItem) {
        this.selectedItem = selectedItem;
    }

    public boolean isItemSelected() {
        return selectedItem;
    }

    /**
     * Read only inside showSelection. Turning it off leaves visible handles shown until
     * hideSelection runs.
     */
    public void setExpandMode(boolean expandMode) {
        this.expandMode = expandMode;
    }

    public void setOnExpandListener(Function1<View, Unit> listener) {
        this.onExpandListener = listener;
    }

    public void setOnViewSelectedListener(Function2<View, Integer, Unit> listener) {
        this.onViewSelectedListener = listener;
    }

    /**
     * Toggles the selection; the listener runs first (the container clears every outline there),
     * then this item's outline follows its new state.
     */
    private void onTap() {
        // The flag flips before the listener runs, so the listener sees the new state through
        // getSelectedItem.
        selectedItem = !selectedItem;
        if (onViewSelectedListener != null) {
            onViewSelectedListener.invoke(this, viewIndex);
        }
        if (selectedItem) {
            showSelection();
        } else {
            hideSelection();
        }
    }

    public void showSelection() {
        // The content must be child 0. The outline and handles are added later, so they never take
        // that index.
        View content = getChildAt(0);
        if (content == null) {
            return;
        }
        // RelativeLayout alignment rules refer to views by id, so content without one gets a
        // generated id.
        if (content.getId() == View.NO_ID) {
            content.setId(View.generateViewId());
        }
        // Built once and reused; later calls only change its visibility.
        if (selectionView == null) {
            selectionView = new StrokeGrayView(getContext());
            addView(selectionView, alignedTo(content, LayoutParams.MATCH_PARENT, false, false));
        }
        selectionView.setVisibility(View.VISIBLE);
        if (expandMode) {
            if (leftHandle == null) {
                // Both handles are created together, so rightHandle is non-null whenever
                // leftHandle is, as hideSelection assumes.
                leftHandle = createHandle(content, true);
                rightHandle = createHandle(content, false);
            }
            leftHandle.setVisibility(View.VISIBLE);
            rightHandle.setVisibility(View.VISIBLE);
        }
    }

    public void hideSelection() {
        if (selectionView != null) {
            selectionView.setVisibility(View.GONE);
        }
        if (leftHandle != null) {
            leftHandle.setVisibility(View.GONE);
            rightHandle.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private MaskButtonLayout createHandle(View content, boolean left) {
        MaskButtonLayout handle = new MaskButtonLayout(getContext());
        handle.setTouchLeft(left);
        int width = DensityUtils.dpToPx(getContext(), HANDLE_WIDTH_DP);
        addView(handle, alignedTo(content, width, true, left));
        // The handle, not the holder, travels as local state. That is what tells a trim drag apart
        // from a whole-item drag. Only ACTION_DOWN is consumed.
        handle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                return v.startDragAndDrop(ClipData.newPlainText("", ""), new ViewDragShadow(v), v, 0);
            }
            return false;
        });
        return handle;
    }

    /**
     * Layout params covering the content's height; full width, or one edge for a handle.
     */
    private LayoutParams alignedTo(View content, int width, boolean edge, boolean left) {
        LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_TOP, content.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, content.getId());
        // For the outline (edge false) both left and right rules apply, stretching it across the
        // content. A handle keeps its fixed width and gets only the left or the right rule, so it
        // sits on that edge.
        if (!edge || left) {
            params.addRule(RelativeLayout.ALIGN_LEFT, content.getId());
        }
        if (!edge || !left) {
            params.addRule(RelativeLayout.ALIGN_RIGHT, content.getId());
        }
        return params;
    }
}
