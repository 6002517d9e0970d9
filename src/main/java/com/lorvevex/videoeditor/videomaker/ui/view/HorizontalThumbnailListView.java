/*
 * Timeline strip that draws clip groups from left to right. Each group's left edge and the total
 * width are recomputed from the group widths on every call, not cached. Transition icons and
 * decorations live in maps keyed by group index, and insertions and removals renumber those keys.
 * A GestureDetector turns touches into taps: onTap tests transition icons first, then groups.
 * onMeasure sizes the view to exactly the content, so a scrolling parent can scroll across it.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's timeline strip: one group of thumbnails per clip, side by side between a start and
 * an end padding, the selected group framed, a transition icon on each boundary between groups and
 * an optional decoration over a group. A tap on a transition icon reports the boundary's left
 * group, a tap on a group selects it.
 */
public class HorizontalThumbnailListView extends View {

    public static class ThumbnailItem {
        private Bitmap bitmap;
        private final int width;
        private final int height;
        /**
         * offset is the x position in the bitmap where a width by height source region starts.
         * That region is stretched to displayWidth px on the strip.
         */
        private final int offset;
        private final int displayWidth;

        public ThumbnailItem(Bitmap bitmap, int width, int height, int offset, int displayWidth) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            this.offset = offset;
            this.displayWidth = displayWidth;
        }

        public void recycle() {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // The reference is cleared so onDraw treats the item as a placeholder and skips it.
            bitmap = null;
        }
    }

    public static class ThumbnailGroup {
        private final List<ThumbnailItem> thumbnails;

        ThumbnailGroup(List<ThumbnailItem> thumbnails) {
            // The group copies the list, so later changes go through setImage rather than the
            // caller's list.
            this.thumbnails = new ArrayList<>(thumbnails);
        }

        public List<ThumbnailItem> getThumbnails() {
            return thumbnails;
        }

        int getWidth() {
            int width = 0;
            for (ThumbnailItem item : thumbnails) {
                width += item.displayWidth;
            }
            return width;
        }
    }

    /**
     * Callbacks of the strip; every method does nothing unless overridden.
     */
    public static class ThumbnailGroupListener {
        public void onUserScrollStarted() {
        }

        public void onGroupClicked(int index) {
        }

        public void onGroupSelected(int index) {
        }
    }

    private final List<ThumbnailGroup> groups = new ArrayList<>();
    /**
     * Keys are group indices. A transition icon belongs to the boundary after its key. A null icon
     * value, stored when resId is 0, draws nothing.
     */
    private final Map<Integer, Drawable> transitionIcons = new HashMap<>();
    private final Map<Integer, Object> decorations = new HashMap<>();
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final GestureDetector gestureDetector;
    private ThumbnailGroupListener listener;
    private Drawable selectedGroupBg;
    private boolean adjustable;
    private int imageWidth;
    private int imageHeight;
    private int startPaddingWidth;
    private int endPaddingWidth;
    private int groupPaddingWidth;
    private int paddingVerticalHeight;
    private int curGroupIndex = 0;

    public HorizontalThumbnailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event is what lets the detector follow the gesture and report
                // onSingleTapUp.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setImageGroupListener(ThumbnailGroupListener listener) {
        this.listener = listener;
    }

    public List<ThumbnailGroup> getImageGroupList() {
        return groups;
    }

    public int getCurImageGroupIndex() {
        return curGroupIndex;
    }

    public void setAdjustable(boolean adjustable) {
        this.adjustable = adjustable;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
        requestLayout();
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        requestLayout();
    }

    public void setStartPaddingWidth(int startPaddingWidth) {
        this.startPaddingWidth = startPaddingWidth;
        requestLayout();
    }

    public void setEndPaddingWidth(int endPaddingWidth) {
        this.endPaddingWidth = endPaddingWidth;
        requestLayout();
    }

    public void setGroupPaddingWidth(int groupPaddingWidth) {
        this.groupPaddingWidth = groupPaddingWidth;
        requestLayout();
    }

    public void setPaddingVerticalHeight(int paddingVerticalHeight) {
        this.paddingVerticalHeight = paddingVerticalHeight;
        requestLayout();
    }

    public void setSelectedGroupBg(Drawable selectedGroupBg) {
        this.selectedGroupBg = selectedGroupBg;
        invalidate();
    }

    /**
     * Icon of the transition after group index (the boundary to index + 1).
     */
    public void setTransitionThumbnail(int index, int resId) {
        transitionIcons.put(index, resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
        invalidate();
    }

    /**
     * Decoration drawn over group index: a Drawable fills the group, a Bitmap sits at its start.
     */
    public void setGroupDecoration(int index, Object decoration) {
        decorations.put(index, decoration);
        invalidate();
    }

    public void insertGroup(int index, List<ThumbnailItem> items) {
        groups.add(index, new ThumbnailGroup(items));
        // Entries for groups at or after index move up one, so they stay with their groups.
        shiftKeys(index, 1);
        changed();
    }

    public void appendGroup(List<ThumbnailItem> items) {
        groups.add(new ThumbnailGroup(items));
        changed();
    }

    public void replaceGroup(int index, List<ThumbnailItem> items) {
        groups.set(index, new ThumbnailGroup(items));
        changed();
    }

    public void removeImageGroup(int index) {
        groups.remove(index);
        // The removed group's entries go first, then later keys move down one. For example,
        // removing 1 from keys {0,1,2,3} drops 1 and renumbers 2→1 and 3→2. The selection is then
        // pulled back inside the list, or to 0 when it is empty.
        transitionIcons.remove(index);
        decorations.remove(index);
        shiftKeys(index + 1, -1);
        if (curGroupIndex >= groups.size()) {
            curGroupIndex = Math.max(0, groups.size() - 1);
        }
        changed();
    }

    /**
     * Drops every group; with recycle true their bitmaps are recycled too.
     */
    public void clearGroups(boolean recycle) {
        if (recycle) {
            for (ThumbnailGroup group : groups) {
                for (ThumbnailItem item : group.thumbnails) {
                    item.recycle();
                }
            }
        }
        groups.clear();
        decorations.clear();
        changed();
    }

    /**
     * Puts a loaded thumbnail in place of the placeholder at position of the group.
     */
    public void setImage(ThumbnailGroup group, int position, ThumbnailItem item) {
        if (position < group.thumbnails.size()) {
            group.thumbnails.set(position, item);
        } else {
            // A position past the end appends the item instead.
            group.thumbnails.add(item);
        }
        changed();
    }

    /**
     * Moves the per-group entries at or after from by delta, after an insert or a removal.
     */
    private void shiftKeys(int from, int delta) {
        shift(transitionIcons, from, delta);
        shift(decorations, from, delta);
    }

    private static <T> void shift(Map<Integer, T> map, int from, int delta) {
        Map<Integer, T> moved = new HashMap<>();
        // The loop runs over a copy of the entries so removing from the map is allowed. Moved
        // entries are collected and added only at the end, so a shifted key cannot overwrite an
        // entry that has not been read yet. For example, inserting at 1 with keys {0,1,2} moves
        // 1→2 and 2→3 without losing the old value at 2.
        for (Map.Entry<Integer, T> e : new ArrayList<>(map.entrySet())) {
            if (e.getKey() >= from) {
                map.remove(e.getKey());
                moved.put(e.getKey() + delta, e.getValue());
            }
        }
        map.putAll(moved);
    }

    private void changed() {
        requestLayout();
        invalidate();
    }

    /**
     * Left edge of group index in px.
     */
    int getGroupLeft(int index) {
        // For example, with start padding 100, group widths 300 and 200, and a group gap of 20,
        // group 2 starts at 100 + 320 + 220 = 640.
        int x = startPaddingWidth;
        for (int i = 0; i < index; i++) {
            x += groups.get(i).getWidth() + groupPaddingWidth;
        }
        return x;
    }

    int getContentWidth() {
        int width = startPaddingWidth + endPaddingWidth;
        for (ThumbnailGroup group : groups) {
            width += group.getWidth();
        }
        // Only n-1 gaps sit between n groups, and an empty strip is just the two paddings.
        return width + Math.max(0, groups.size() - 1) * groupPaddingWidth;
    }

    /**
     * Half size of the transition icon, centred on a group boundary.
     */
    private int getIconHalf() {
        return imageHeight / 4;
    }

    /**
     * The boundary whose icon is under x (its left group), else -1.
     */
    int findTransitionAt(float x) {
        // Each icon centre is the middle of the gap before group i+1. With group 1 at 420, a gap
        // of 20 and imageHeight 80, the centre is 410, the half size is 20, and x from 390 to 430
        // hits.
        for (int i = 0; i < groups.size() - 1; i++) {
            float center = getGroupLeft(i + 1) - groupPaddingWidth / 2f;
            if (Math.abs(x - center) <= getIconHalf()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The group under x, else -1.
     */
    int findGroupAt(float x) {
        for (int i = 0; i < groups.size(); i++) {
            int left = getGroupLeft(i);
            // The test is half-open, so a boundary pixel belongs to the right-hand group. Gaps and
            // paddings return -1.
            if (x >= left && x < left + groups.get(i).getWidth()) {
                return i;
            }
        }
        return -1;
    }

    private void onTap(float x, float y) {
        int transition = findTransitionAt(x);
        // Transition icons win over groups, because an icon can overlap the edges of its
        // neighbours.
        if (transition != -1) {
            if (listener != null) {
                listener.onGroupClicked(transition);
            }
            return;
        }
        int group = findGroupAt(x);
        // Selection only happens when adjustable is true; transition taps are reported either way.
        if (group != -1 && adjustable) {
            curGroupIndex = group;
            invalidate();
            if (listener != null) {
                listener.onGroupSelected(group);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            // This is reported on every down, including one that ends as a tap.
            listener.onUserScrollStarted();
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the width is always the full content and the height is
        // imageHeight plus padding above and below.
        setMeasuredDimension(getContentWidth(), imageHeight + 2 * paddingVerticalHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = paddingVerticalHeight;
        for (int i = 0; i < groups.size(); i++) {
            ThumbnailGroup group = groups.get(i);
            int left = getGroupLeft(i);
            if (i == curGroupIndex && selectedGroupBg != null) {
                // The selection background extends paddingVerticalHeight past each side of the
                // group and covers the full view height.
                selectedGroupBg.setBounds(left - paddingVerticalHeight, 0,
                        left + group.getWidth() + paddingVerticalHeight, getHeight());
                selectedGroupBg.draw(canvas);
            }
            int x = left;
            for (ThumbnailItem item : group.thumbnails) {
                if (item.bitmap != null && !item.bitmap.isRecycled()) {
                    // The source region is clipped to the bitmap, so an offset or size past its
                    // edge does not read outside it.
                    srcRect.set(item.offset, 0, Math.min(item.bitmap.getWidth(), item.offset + item.width),
                            Math.min(item.bitmap.getHeight(), item.height));
                    dstRect.set(x, top, x + item.displayWidth, top + imageHeight);
                    canvas.drawBitmap(item.bitmap, srcRect, dstRect, null);
                }
                // x advances even for placeholders, so loaded thumbnails land in their final
                // places.
                x += item.displayWidth;
            }
            Object decoration = decorations.get(i);
            if (decoration instanceof Drawable) {
                ((Drawable) decoration).setBounds(left, top, left + group.getWidth(), top + imageHeight);
                ((Drawable) decoration).draw(canvas);
            } else if (decoration instanceof Bitmap && !((Bitmap) decoration).isRecycled()) {
                canvas.drawBitmap((Bitmap) decoration, left, top, null);
            }
        }
        int half = getIconHalf();
        int cy = top + imageHeight / 2;
        // Icons are drawn after all groups, so they sit on top of the neighbouring thumbnails.
        // Each is a square imageHeight/2 wide, centred on the strip.
        for (int i = 0; i < groups.size() - 1; i++) {
            Drawable icon = transitionIcons.get(i);
            if (icon != null) {
                int center = Math.round(getGroupLeft(i + 1) - groupPaddingWidth / 2f);
                icon.setBounds(center - half, cy - half, center + half, cy + half);
                icon.draw(canvas);
            }
        }
    }
}
