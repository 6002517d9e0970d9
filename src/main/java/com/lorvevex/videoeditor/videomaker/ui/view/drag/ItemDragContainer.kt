/*
 * Shows music clips and stickers as horizontal bars on a timeline. Each bar is an
 * ItemDragViewHolder tagged with its MusicModel or Layer; its width is its duration's share of
 * containerWidth, and it is pushed down rows until it clears the items already placed. addMusic
 * and addSticker set containerWidth and duration, build the view and hand it to addItemVertical,
 * which picks the row and writes the y back to the model through setYToModel. One drag listener,
 * installed by either scroll-view setter, handles moving a whole holder and resizing one by a
 * handle view inside it. originX/originY, dragging, holdingLeftSide and lastDragX carry state
 * between drag events, and results leave through the callbacks.
 */
package com.lorvevex.videoeditor.videomaker.ui.view.drag

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.brirolio.imageeditor.layer.GifSticker
import com.brirolio.imageeditor.layer.Layer
import com.brirolio.imageeditor.utils.Logger
import com.lorvevex.videoeditor.videomaker.R
import com.lorvevex.videoeditor.videomaker.helper.DensityUtils
import com.lorvevex.videoeditor.videomaker.helper.ScreenUtils
import com.lorvevex.videoeditor.videomaker.model.MusicModel
import java.io.File
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The only constructor takes an AttributeSet, so the container is built from a layout or with an
 * explicit (possibly null) attrs argument; every child is later cast to ItemDragViewHolder, so
 * only holders may be added.
 */
class ItemDragContainer : RelativeLayout {

    /**
     * 148dp, set in the constructor; addItemVertical raises contentHeight to at least this, and
     * updateHeight adds 8 px only when content is taller.
     */
    private var minHeight = 0
    /**
     * Full timeline width in pixels, taken from the last addMusic or addSticker call; it maps time
     * to x (time * containerWidth / duration) and bounds the auto-scroll and moveHolder.
     */
    private var containerWidth = 0
    /**
     * Bottom of the lowest placed row plus one itemHeight; updateContentHeight only ever raises
     * it.
     */
    private var contentHeight = 0
    /**
     * Set true when a drag exits and false when it enters; while true, DRAG_LOCATION events of a
     * holder drag no longer move the holder.
     */
    private var dragging = false
    /**
     * Position animateBack returns a holder to; recorded when a visible holder's drag enters and
     * when a holder reports selection.
     */
    private var originX = 0f
    private var originY = 0f
    /**
     * True when the resize handle is a MaskButtonLayout with touchLeft set; it decides which edge
     * a resize moves and which edge scrollToHolder scrolls to.
     */
    private var holdingLeftSide = false
    /**
     * mOldY starts as itemHeight * 4 + 16 * 3 on the first entered drag, e.g. itemHeight 64 px
     * gives 304; each later entry subtracts the vertical scroll and itemHeight + 16.
     */
    var mOldX = 0f
    var mOldY = 0f
    /**
     * 4dp gap between rows; also added to a holder's y when a move ends without overlap.
     */
    private var itemSpacing = 0

    private var itemHeight = 0
    var lastDragX = 0f
    var lastDragY = 0f
    /**
     * Total timeline duration; the divisor in computeBarrierPositions, so addMusic or addSticker
     * must run before a music resize starts.
     */
    private var duration: Long = 0

    /**
     * Resize barriers set by computeBarriers: xMaxToScale is the leftmost x the left edge may
     * reach, xMinToScale the rightmost x the right edge may reach.
     */
    var xMaxToScale = -1
    var xMinToScale = 0
    /**
     * Overwritten with the y of every holder-drag event before its action is handled, and read by
     * moveHolder.
     */
    private var dragStartY = 0f

    /**
     * Receives the moved holder and its viewIndex when a move drag ends, whether by drop or exit.
     */
    private var onDropListener: ((View, Int) -> Unit)? = null

    private var onViewSelectedListener: ((View, Int) -> Unit)? = null

    fun isHoldingLeftSideValue() = holdingLeftSide

    /**
     * The drag listener overwrites this on DRAG_STARTED and on each resize DRAG_LOCATION, so an
     * outside value lasts only until the next resize event.
     */
    fun setHoldingLeftSide(value: Boolean) {
        holdingLeftSide = value
    }

    /**
     * Receives the removed view from the remove methods, and also the new holder when
     * addItemVertical finds no free music row.
     */
    private var onContainerRemove: ((View) -> Unit)? = null
    /**
     * Called when a resize drag ends, and forwarded from each holder's own expand callback.
     */
    private var onExpandListener: ((View) -> Unit)? = null
    /**
     * Scrolled by the auto-scroll helpers and scrollToHolder; those calls do nothing while it is
     * unset.
     */
    private var horizontalScrollView: HorizontalScrollView? = null
    /**
     * Only its scrollY is read, when mOldY is adjusted.
     */
    private var verticalScrollView: ScrollView? = null
    /**
     * Called with (holder, true) every time a music holder's y is written to its model, which can
     * happen several times in one addItemVertical.
     */
    private var onListenerAddedMusic: ((View, Boolean) -> Unit)? = null

    /**
     * Upper bound in pixels for one proportional auto-scroll step in scrollItemsHorizontal.
     */
    private val MAX_SCROLL_STEP = 40

    /**
     * Handles two kinds of drag: the local state is a whole ItemDragViewHolder (move), or a handle
     * view inside one (resize). It returns true so the view keeps receiving events, and false for
     * null input or a handle already detached from its parent.
     */
    private val dragListener = OnDragListener { v, dragEvent ->
        if (v == null) return@OnDragListener false
        if (dragEvent == null) return@OnDragListener false
        if (dragEvent.localState is ItemDragViewHolder) {
            val holder = dragEvent.localState as ItemDragViewHolder
            dragStartY = dragEvent.y
            when (dragEvent.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    // Only a visible holder records its start position for a later snap back; the
                    // alpha is dimmed either way.
                    if (holder.visibility == View.VISIBLE) {
                        originX = holder.x
                        originY = holder.y
                        mOldX = holder.x
                        if (mOldY == 0f) {
                            mOldY = (itemHeight * 4 + 16 * 3).toFloat()
                        } else {
                            mOldY -= verticalScrollView?.scrollY ?: 0
                            mOldY -= (itemHeight + 16)
                        }
                        holder.invalidate()
                    }
                    holder.alpha = 0.6f
                    dragging = false
                }
                DragEvent.ACTION_DROP -> {
                    holder.alpha = 1.0f
                    // A drop that intersects any other child snaps the holder back to
                    // originX/originY and returns without calling onDropListener.
                    if (hasOverlapWith(holder)) {
                        Logger.debug("mmm", "is overlap true")
                        animateBack(holder)
                        return@OnDragListener true
                    }
                    holder.y = holder.y + itemSpacing
                    onDropListener?.invoke(holder, holder.viewIndex)
                }
                DragEvent.ACTION_DRAG_LOCATION -> {
                    // Auto-scroll runs on every location event, but the holder follows the finger
                    // only until the drag has exited.
                    scrollItemsHorizontal(dragEvent, 5)
                    if (!dragging)
                        moveHolder(dragEvent, holder)
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    var slidingBack = false
                    if (holder.visibility == View.VISIBLE) {
                        // An overlapping holder reports only when its slide back ends, so the
                        // listener sees the restored position.
                        if (hasOverlapWith(holder)) {
                            slidingBack = true
                            animateBack(holder) { onDropListener?.invoke(holder, holder.viewIndex) }
                        } else {
                            holder.y = holder.y + itemSpacing
                        }
                        holder.alpha = 1.0f
                    } else {
                        holder.invalidate()
                    }
                    dragging = true
                    // The drop listener fires on exit as well as on drop, so the holder's position
                    // is reported either way; an item sliding back reports once it is back.
                    if (!slidingBack) onDropListener?.invoke(holder, holder.viewIndex)
                }
            }
        } else {
            // Resize branch: the handle's parent is cast both to RelativeLayout and to
            // ItemDragViewHolder, so the holder must be both; its first child is the bar whose
            // width changes.
            if (dragEvent.localState is View) {
                if ((dragEvent.localState as View).parent == null) return@OnDragListener false
                val displayLayout =
                    ((dragEvent.localState as View).parent as RelativeLayout).getChildAt(0)
                var row = (dragEvent.localState as View).parent as ItemDragViewHolder

                when (dragEvent.action) {
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        dragging = false
                    }
                    DragEvent.ACTION_DRAG_STARTED -> {
                        // lastDragX holds the x of the last handled event; each DRAG_LOCATION applies
                        // only the change since then and stores the new x at the end.
                        lastDragX = dragEvent.x
                        lastDragY = dragEvent.y
                        row = (dragEvent.localState as View).parent as ItemDragViewHolder
                        computeBarriers(row, row.viewIndex)
                        // Any handle other than a MaskButtonLayout with touchLeft counts as the
                        // right handle.
                        holdingLeftSide =
                            dragEvent.localState.let { it is MaskButtonLayout && it.touchLeft }

                        // With the left handle, pivotX moves right by the bar's width so the pivot
                        // sits at the fixed right edge; exit and drop reset it to 0.
                        if (holdingLeftSide) {
                            displayLayout.pivotX += displayLayout.width
                        }
                    }

                    // Exit also sets dragging so a following holder drag does not move, then
                    // scrolls to the edge that was dragged before notifying onExpandListener.
                    DragEvent.ACTION_DRAG_EXITED -> {
                        //END DRAG EVENT
                        displayLayout.pivotX = 0f
                        dragging = true
                        scrollToHolder(dragEvent)
                        onExpandListener?.invoke((dragEvent.localState as View).parent as ItemDragViewHolder)
                    }

                    DragEvent.ACTION_DROP -> {
                        //END DRAG EVENT
                        displayLayout.pivotX = 0f
                        scrollToHolder(dragEvent)
                        onExpandListener?.invoke((dragEvent.localState as View).parent as ItemDragViewHolder)
                    }

                    // The bar never gets narrower than 60dp (120 px at density 2). With the left
                    // handle the right edge (row.x + row.width) stays fixed; with the right handle
                    // row.x stays fixed.
                    DragEvent.ACTION_DRAG_LOCATION -> {
                        holdingLeftSide =
                            dragEvent.localState.let { it is MaskButtonLayout && it.touchLeft }
                        val dragX = dragEvent.x

                        if (dragX > lastDragX) {
                            val step = (dragX - lastDragX).roundToInt()
                            // Left handle moving right shrinks from the left. E.g. row.x 100,
                            // width 400, end 500, dragX 350, step 10: 350 + 120 is not past 500
                            // and 400 > 120, so x becomes 110 and width 390.
                            if (holdingLeftSide) {
                                val end = row.x + row.width
                                if (dragX + DensityUtils.dpToPx(context, 60f) > end) {
                                    row.x = end - DensityUtils.dpToPx(context, 60f)
                                    displayLayout.layoutParams.width =
                                        DensityUtils.dpToPx(context, 60f)
                                }
                                if (displayLayout.layoutParams.width > DensityUtils.dpToPx(
                                        context,
                                        60f
                                    )
                                ) {
                                    row.x =
                                        row.x + step
                                    displayLayout.layoutParams.width -= step
                                } else {
                                    row.x = end - DensityUtils.dpToPx(context, 60f)
                                    displayLayout.layoutParams.width =
                                        DensityUtils.dpToPx(context, 60f)
                                }
                            } else {
                                // Right handle grows until it would reach xMinToScale, then stops
                                // 1 px before it. E.g. row.x 100, width 300, step 20: with barrier
                                // 450 the width becomes 320; with barrier 410 it is set to 309.
                                if ((row.x + (row.width + step)) < xMinToScale) {
                                    displayLayout.layoutParams.width += step
                                } else {
                                    displayLayout.layoutParams.width =
                                        (xMinToScale - row.x - 1).toInt()
                                }

                                scrollRightEdgeImpl(dragEvent, 5)
                            }

                        } else {
                            // shrink
                            val step = (dragX - lastDragX).roundToInt()
                            if (!holdingLeftSide) {
                                // Dragging the right handle to within 60dp of the bar's left side
                                // pins the width at 60dp.
                                if (row.x + DensityUtils.dpToPx(context, 60f) > dragX) {
                                    displayLayout.layoutParams.width =
                                        DensityUtils.dpToPx(context, 60f)
                                }
                                if (displayLayout.layoutParams.width > DensityUtils.dpToPx(
                                        context,
                                        60f
                                    )
                                ) {
                                    displayLayout.layoutParams.width += step

                                } else {
                                    displayLayout.layoutParams.width =
                                        DensityUtils.dpToPx(context, 60f)
                                }
                            } else {
                                if (dragX != 0f) {
                                    val end = row.width + row.x

                                    // Left handle moving left grows the bar until row.x reaches
                                    // abs(xMaxToScale) + 1. E.g. barrier 200, row.x 300, end 400,
                                    // dragX 290, step -10: 280 > 200, so x becomes 290 and width
                                    // 110.
                                    if (row.x <= abs(xMaxToScale)) {
                                        row.x = abs(xMaxToScale).toFloat() + 1
                                        displayLayout.layoutParams.width =
                                            (end - row.x).toInt()
                                    } else {
                                        if (dragX + step > abs(xMaxToScale)) {
                                            row.x += step
                                            displayLayout.layoutParams.width -= step
                                        } else {
                                            row.x =
                                                abs(xMaxToScale).toFloat() + 1
                                            displayLayout.layoutParams.width =
                                                (end - row.x).toInt()
                                        }
                                    }

                                    scrollRightEdgeImpl(dragEvent, 5)
                                }
                            }
                        }
                        // Width changes go through layoutParams, so a layout pass is requested to
                        // apply them.
                        displayLayout.requestLayout()
                        lastDragX = dragX
                    }
                }
            }
        }
        return@OnDragListener true
    }

    // Finds the free horizontal range on the item's row that it may be resized into
    private fun computeBarriers(view: View, index: Int) {
        // For music, computeBarrierPositions first narrows the range to the extent of the audio
        // source, then neighbours on the same row narrow it further. The sticker branch does the
        // same scan without the audio bounds.
        if (view.tag is MusicModel) {
            xMaxToScale = 0
            // Starts the right barrier half a screen past the timeline width and the left barrier
            // at 0, so an item alone on its row is limited only by those.
            xMinToScale = (containerWidth + ScreenUtils.getScreenWidth(context) / 2)
            computeBarrierPositions(view)
            var viewX = view.x.roundToInt()
            var viewY = view.y.roundToInt()
            for (i in 0 until childCount) {
                // A row is the set of children whose rounded y equals this view's; the dragged
                // view is skipped by viewIndex.
                if (getChildAt(i).y.roundToInt() == viewY) {
                    if ((getChildAt(i) as ItemDragViewHolder).viewIndex != index) {
                        // Items left of the view raise the left barrier to the largest right edge
                        // among them; items at or right of it lower the right barrier to the
                        // smallest x among them.
                        if (getChildAt(i).x < viewX) {
                            if ((getChildAt(i).x + getChildAt(i).width) > xMaxToScale) {
                                xMaxToScale =
                                    (getChildAt(i).x + getChildAt(i).width).roundToInt()
                            }
                        } else {
                            if (xMinToScale == 0 || getChildAt(i).x < xMinToScale) {
                                Logger.debug("ttt", "barrierMin1 : $i : $xMinToScale")
                                xMinToScale = (getChildAt(i).x).roundToInt()
                            }
                        }
                    }
                }
            }
            Logger.debug("ttt", "barrierView2: $xMaxToScale : $xMinToScale")
        } else {
            xMaxToScale = 0
            xMinToScale = (containerWidth + ScreenUtils.getScreenWidth(context) / 2)
            var viewX = view.x.roundToInt()
            var viewY = view.y.roundToInt()
            for (i in 0 until childCount) {
                if (getChildAt(i).y.roundToInt() == viewY) {
                    if ((getChildAt(i) as ItemDragViewHolder).viewIndex != index) {
                        if (getChildAt(i).x < viewX) {
                            if ((getChildAt(i).x + getChildAt(i).width) > xMaxToScale) {
                                xMaxToScale =
                                    (getChildAt(i).x + getChildAt(i).width).roundToInt()
                            }
                        } else {
                            if (xMinToScale == 0 || getChildAt(i).x < xMinToScale) {
                                xMinToScale = (getChildAt(i).x).roundToInt()
                            }
                        }
                    }
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        minHeight = DensityUtils.dpToPx(context, 148f)
        itemSpacing = DensityUtils.dpToPx(context, 4f)
        itemHeight = DensityUtils.dpToPx(context, 32f)
    }

    /**
     * Tests the holder's current rectangle against every other child; Rect.intersects needs a
     * positive-area overlap, so bars that only touch edges do not count.
     */
    private fun hasOverlapWith(holder: ItemDragViewHolder): Boolean {
        if (childCount > 0) {
            for (index in 0 until childCount) {
                val anotherView = getChildAt(index)
                Logger.debug("mmm", "is overlap loop")
                if (anotherView == holder)
                    continue
                Logger.debug("mmm", "is overlap action")
                if (isViewOverlap(holder, anotherView)) {
                    Logger.debug("mmm", "is overlap action = true")
                    return true
                }

            }
        }
        return false
    }

    /**
     * Two stickers overlap when they share a y and one of o1's endpoints lies inside o2's time
     * range, or o1's range contains o2's.
     */
    private fun isStickerOverlap(o1: Layer, o2: Layer): Boolean {
        // Bounds are inclusive: on the same track, 2000–4000 against 3000–5000 overlaps through
        // o1's end, and one ending at 3000 overlaps one starting at 3000.
        Logger.debug("ttt", "isOverlapSticker: ${o1.describe()} ::: ${o2.describe()}")

        return (o1.getTrackIndex() == o2.getTrackIndex() &&
                ((o1.getStartTime() <= o2.getEndTime() && o1.getStartTime() >= o2.getStartTime()) ||
                        (o1.getEndTime() <= o2.getEndTime() && o1.getEndTime() >= o2.getStartTime()) ||
                        (o1.getStartTime() <= o2.getStartTime() && o1.getEndTime() >= o2.getEndTime()))
                )

    }

    /**
     * Rectangles use x and y, which include translation, plus the measured size, each truncated to
     * int.
     */
    private fun isViewOverlap(view: View, other: View): Boolean {
        val rect1 = Rect(
            view.x.toInt(),
            view.y.toInt(),
            view.x.toInt() + view.width,
            view.y.toInt() + view.height
        )
        val rect2 = Rect(
            other.x.toInt(),
            other.y.toInt(),
            other.x.toInt() + other.width,
            other.y.toInt() + other.height
        )
        Logger.debug("mmm", "is overlap $rect1 $rect2")
        return (Rect.intersects(rect1, rect2) || Rect.intersects(rect2, rect1))
    }

    /**
     * Tests view with the given width and other's height, so a new item can be checked before
     * it has been measured.
     */
    private fun isOverlapWidth(view: View, width: Int, other: View): Boolean {
        val rect1 = Rect(
            view.x.toInt(),
            view.y.toInt(),
            view.x.toInt() + width,
            view.y.toInt() + other.height
        )
        val rect2 = Rect(
            other.x.toInt(),
            other.y.toInt(),
            other.x.toInt() + other.width,
            other.y.toInt() + other.height
        )
        Logger.debug("mmm", "is overlap $rect1 $rect2")
        return (Rect.intersects(rect1, rect2) || Rect.intersects(rect2, rect1))
    }

    /**
     * Auto-scrolls the timeline while a holder is moved. The event x is shifted by half a screen
     * and the scroll offset; near the right side it scrolls right, and when the finger is more
     * than 100 px left of scrollX it scrolls left.
     */
    private fun scrollItemsHorizontal(dragEvent: DragEvent, scrollDx: Int) {
        var halfScreenWidth = ScreenUtils.getScreenWidth(context) / 2
        val eventX = dragEvent.x.roundToInt()
        val scrollX = horizontalScrollView?.scrollX ?: 0
        var scrollDragItemHolder = eventX + halfScreenWidth - scrollX
        val widthDragItemHolder =
            min(halfScreenWidth, (dragEvent.localState as View).width / 2)

        val draggedX = (dragEvent.localState as View).x

        val eventY = dragEvent.y.roundToInt()
        val verticalScrollY = verticalScrollView?.scrollY ?: 0
        val eventYScroll = eventY - verticalScrollY
        val heightDragItemHolder = (dragEvent.localState as View).height / 2

        Logger.debug(
            "ttt",
            "scrollItemVertical: $eventY : $verticalScrollY : $eventYScroll : $heightDragItemHolder : ${(dragEvent.localState as View).y}"
        )

        Logger.debug(
            "ttt",
            "scrollDragItemHolder: $eventX : $halfScreenWidth : $scrollDragItemHolder : $widthDragItemHolder : $scrollX : $draggedX"
        )

        // At scroll 0, any x past half a screen minus 100 nudges right by scrollDx.
        if (scrollX == 0 && eventX > halfScreenWidth - 100) {
            horizontalScrollView?.smoothScrollBy(scrollDx, 0)
        } else {
            if (scrollX < containerWidth - halfScreenWidth &&
                halfScreenWidth * 2 - 80 < scrollDragItemHolder
            ) {

                // Proportional speed, capped at MAX_SCROLL_STEP: containerWidth 3000 and scrollX
                // 2700 give min(40, 300 / 15) = 20 px.
                val speed = min(MAX_SCROLL_STEP, (containerWidth - scrollX) / 15)
                horizontalScrollView?.smoothScrollBy(speed, 0)
                Logger.debug("ttt", "scroll item: $speed")

            } else {
                if (scrollX > containerWidth - halfScreenWidth) {
                    horizontalScrollView?.smoothScrollBy(scrollDx, 0)
                }
            }
        }

        if (eventX < scrollX - 100 && scrollX < halfScreenWidth && draggedX > 0f) {
            horizontalScrollView?.smoothScrollBy(-scrollDx, 0)
        } else {
            // Left speed is a sixth of the distance, capped at -MAX_SCROLL_STEP: eventX 800 and
            // scrollX 1000 give max(-40, -33) = -33.
            if (eventX < scrollX - 100 && scrollX > halfScreenWidth) {
                val speed = max(-MAX_SCROLL_STEP, (eventX - scrollX) / 6)

                horizontalScrollView?.smoothScrollBy(speed, 0)
                Logger.debug("ttt", "scroll item: $speed")
            }
        }
    }

    /**
     * Auto-scroll while a resize handle moves. Half the handle's width, capped at half a screen,
     * sets the margins: a handle 80 px wide scrolls left when the shifted x is under 20 and right
     * when that x + 40 passes the screen width.
     */
    private fun scrollRightEdgeImpl(dragEvent: DragEvent, scrollDx: Int) {

        var halfScreenWidth = ScreenUtils.getScreenWidth(context) / 2
        val eventX = dragEvent.x.roundToInt()
        var widthDragItemHolder = (dragEvent.localState as View).width / 2

        val scrollX = horizontalScrollView?.scrollX ?: 0

        val scrollXRight = eventX + halfScreenWidth - scrollX

        if (widthDragItemHolder > halfScreenWidth) {
            widthDragItemHolder = halfScreenWidth
        }
        Logger.debug("ttt", "scrollRight: $eventX : $scrollXRight : $widthDragItemHolder")
        if (scrollXRight < widthDragItemHolder / 2) { // scroll left
            horizontalScrollView?.smoothScrollBy(-scrollDx, 0)
        } else if (scrollXRight + widthDragItemHolder > halfScreenWidth * 2) { // scroll right
            horizontalScrollView?.smoothScrollBy(scrollDx, 0)
        }
    }

    /**
     * After a resize, brings the dragged edge into view: row.x for the left handle, row.x +
     * row.width for the right.
     */
    private fun scrollToHolder(dragEvent: DragEvent) {
        val row = (dragEvent.localState as View).parent as ItemDragViewHolder
        if (holdingLeftSide) {
            horizontalScrollView?.smoothScrollTo(row.x.toInt(), 0)
        } else {
            horizontalScrollView?.smoothScrollTo((row.x + row.width).toInt(), 0)
        }
    }

    /**
     * Sets only the layout params' height, so the container must already have layout params.
     */
    private fun updateHeight() {
        if (contentHeight > minHeight)
            layoutParams.height = contentHeight + 8
        else layoutParams.height = contentHeight
    }

    fun setOnDropListener(listener: (View, Int) -> Unit) {
        onDropListener = listener
    }

    fun setOnContainerRemove(onViewRemoveItem: (View) -> Unit) {
        onContainerRemove = onViewRemoveItem
    }

    fun setOnExpandListener(onListenerExpand: (View) -> Unit) {
        onExpandListener = onListenerExpand
    }

    fun setOnListenerAddedMusic(listenerAdded: (View, Boolean) -> Unit) {
        onListenerAddedMusic = listenerAdded
    }

    fun setOnViewSelectedListener(onViewSelected: (View, Int) -> Unit) {
        onViewSelectedListener = onViewSelected
    }


    /**
     * Hides the selection on every holder, finds the holder whose tag equals the model, shifts the
     * index by the count of non-holder children, removes that child and passes it to
     * onContainerRemove.
     */
    fun removeMusicItem(item: MusicModel) {
        if (childCount < 1) return
        var index = 0
        var removeIndex = -1
        var viewRemove: View? = null
        if (childCount > 0) {
            for (i in 0 until childCount) {
                if (getChildAt(i) !is ItemDragViewHolder) {
                    ++index
                } else {
                    (getChildAt(i) as ItemDragViewHolder).hideSelection()
                    if (getChildAt(i).tag == item) {
                        removeIndex = i
                    }
                }
            }
        }

        removeIndex += index
        viewRemove = getChildAt(removeIndex)
        removeViewAt(removeIndex)
        onContainerRemove?.invoke(viewRemove)
    }

    /**
     * Same steps as removeMusicItem, matching a Layer tag.
     */
    fun removeStickerItem(item: Layer) {
        if (childCount < 1) return
        var index = 0
        var removeIndex = -1
        var viewRemove: View? = null
        if (childCount > 0) {
            for (i in 0 until childCount) {
                if (getChildAt(i) !is ItemDragViewHolder) {
                    ++index
                } else {
                    (getChildAt(i) as ItemDragViewHolder).hideSelection()
                    if (getChildAt(i).tag == item) {
                        removeIndex = i
                    }
                }
            }
        }

        removeIndex += index
        viewRemove = getChildAt(removeIndex)
        removeViewAt(removeIndex)
        onContainerRemove?.invoke(viewRemove)
    }

    /**
     * Either scroll-view setter installs the drag listener, so no drag is handled until one of
     * them has been called.
     */
    fun setHorizontalScrollView(hScrollView: HorizontalScrollView) {
        horizontalScrollView = hScrollView
        setOnDragListener(dragListener)
    }

    fun setVerticalScrollView(vScrollView: ScrollView) {
        verticalScrollView = vScrollView
        setOnDragListener(dragListener)
    }



    /**
     * Orders holders by ascending y so addItemVertical checks existing items from the top row
     * down.
     */
    internal class YComparator : Comparator<ItemDragViewHolder> {
        override fun compare(
            first: ItemDragViewHolder,
            second: ItemDragViewHolder
        ): Int {
            return compareValues(first.y, second.y)
        }
    }


    /**
     * Casts every child to ItemDragViewHolder and clears both its selected flag and its visible
     * selection.
     */
    fun clearSelection() {
        if (childCount > 0) {
            for (i in 0 until childCount) {
                (getChildAt(i) as ItemDragViewHolder).setSelectedItem(false)
                (getChildAt(i) as ItemDragViewHolder).hideSelection()
            }
        }
    }

    /**
     * Slides the view to originX/originY over 200 ms; onEnd runs through withEndAction, which runs
     * only if the animation ends normally.
     */
    private fun animateBack(view: View, onEnd: () -> Unit = {}) {
        view.animate().x(originX).y(originY).setDuration(200).withEndAction { onEnd() }.start()
    }

    /**
     * Maps the span the audio file could cover onto pixels. E.g. containerWidth 1000, duration
     * 10000, startTime 3000, audioStartTime 1000, durationAudio 5000: that span is 2000–7000, so
     * the barriers become at least 200 and at most 700.
     */
    private fun computeBarrierPositions(view: View) {
        val model = (view.tag as MusicModel)
        val videoStartTime = model.getStartTime() - model.getAudioStartTime()
        val videoEndTime = videoStartTime + model.getDurationAudio()
        xMaxToScale = max(xMaxToScale, (videoStartTime * containerWidth / duration).toInt())
        xMinToScale = min(xMinToScale, (videoEndTime * containerWidth / duration).toInt())
        Logger.debug(
            "ttt",
            "barrierPositionX: $model : $containerWidth : $duration : $videoStartTime : ${view.x} : $xMaxToScale : $xMinToScale"
        )
    }

    /**
     * The width argument becomes containerWidth. A clip's width is its share of the duration:
     * width 2000, duration 60000 and a 15000 clip give 500 px, the same value createMusicView
     * gives the wave.
     */
    fun addMusic(leftOffset: Float, width: Int, duration: Long, musicModel: MusicModel) {
        containerWidth = width
        this.duration = duration
        val musicDuration = musicModel.getDurationAlt()
        val view = createMusicView(musicModel, duration, width)
        view.tag = musicModel
        Log.e("ttt", "volume music: $musicModel")

        val musicWidth = (1f * width * musicDuration / duration).roundToInt()
        addItemVertical(
            view as ItemDragViewHolder,
            leftOffset,
            musicModel.getLocationY(),
            musicWidth,
        )
    }

    /**
     * The width is computed before the view, since createStickerView sizes the bar from it; the
     * layer's track index is passed as the stored row position.
     */
    fun addSticker(leftOffset: Float, width: Int, duration: Long, operator: Layer) {
        containerWidth = width
        this.duration = duration
        val stickerDuration = operator.getDuration()
        val stickerWidth = (1f * width * stickerDuration / duration).roundToInt()
        val view = createStickerView(operator, stickerWidth)
        view.tag = operator
        addItemVertical(
            view as ItemDragViewHolder,
            leftOffset,
            operator.getTrackIndex(),
            stickerWidth
        )
    }

    /**
     * Selects and shows every holder whose tag equals the model and clears all others, so the
     * selection ends up matching exactly one model.
     */
    fun setSelectedItemMusic(musicModel: MusicModel) {
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val holder = getChildAt(i) as ItemDragViewHolder
                if (holder.tag == musicModel) {
                    holder.setSelectedItem(true)
                    holder.showSelection()
                } else {
                    holder.setSelectedItem(false)
                    holder.hideSelection()
                }
            }
        }
    }

    fun setSelectedItemOpr(layer: Layer) {
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val holder = getChildAt(i) as ItemDragViewHolder
                if (holder.tag == layer) {
                    holder.setSelectedItem(true)
                    holder.showSelection()
                } else {
                    holder.setSelectedItem(false)
                    holder.hideSelection()
                }
            }
        }
    }

    /**
     * False for an empty container; otherwise true only when no child reports itself selected.
     */
    fun noItemsFlagged(): Boolean {
        if (childCount < 1) {
            return false
        }
        var numUnFlagged = 0
        if (childCount > 0) {
            for (i in 0 until childCount) {
                if (!((getChildAt(i) as ItemDragViewHolder).isItemSelected())) {
                    numUnFlagged++
                }
            }
        }

        if (numUnFlagged >= childCount) {
            return true
        }
        return false
    }

    /**
     * The view is added before anything else, so childCount already counts it: viewIndex becomes
     * its child position and id that position + 1. A storedY of 0 places the item in the top row
     * at itemSpacing.
     */
    private fun addItemVertical(holder: ItemDragViewHolder, offset: Float, storedY: Int, width: Int) {
        contentHeight = max(contentHeight, minHeight)
        addView(holder, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        holder.setOnExpandListener { h ->
            onExpandListener?.invoke(h)
        }
        // Records the selected holder's position as the snap-back origin and hides every selection
        // before forwarding to onViewSelectedListener.
        holder.setOnViewSelectedListener { v, index ->
            originX = v.x
            originY = v.y
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    (getChildAt(i) as ItemDragViewHolder).hideSelection()
                }
            }
            onViewSelectedListener?.invoke(v, index)
        }
        Logger.debug("tttContainer", "addItemViewVertical1: $childCount")
        holder.viewIndex = childCount - 1
        holder.id = childCount
        if (childCount == 1) {
            holder.x = offset
            val rowY: Float = if (storedY == 0) {
                itemSpacing.toFloat()
            } else {
                storedY.toFloat()
            }
            holder.y = rowY
            setYToModel(holder)
            updateContentHeight(rowY)
            updateHeight()

        } else {
            var rowY = 0f
            rowY = if (storedY == 0) {
                itemSpacing.toFloat()
            } else {
                storedY.toFloat()
            }

            var listAllHolders = mutableListOf<ItemDragViewHolder>()
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    if (getChildAt(i) is ItemDragViewHolder)
                        listAllHolders.add(getChildAt(i) as ItemDragViewHolder)
                }
            }
            if (listAllHolders.size > 1)
                listAllHolders.sortWith(YComparator())

            for (i in 0 until listAllHolders.size) {
                val anotherView = listAllHolders[i]
                if (anotherView == holder) {
                    continue
                }
                // x and y are reset on each pass, but rowY carries over, so each overlap found
                // pushes the holder one row further down.
                holder.x = offset
                holder.y = rowY
                // Assumes every other holder's tag is a Layer. An overlap in time moves the
                // sticker down by itemHeight + itemSpacing, e.g. from 8 to 80 with 64 px rows and
                // 8 px gaps.
                if (holder.tag is Layer) {
                    setYToModel(holder)
                    val layer = holder.tag as Layer
                    val otherLayer = anotherView.tag as Layer
                    val overlap = isStickerOverlap(layer, otherLayer)
                    if (overlap) {
                        rowY += itemHeight + itemSpacing
                        holder.y = rowY
                        setYToModel(holder)
                    }
                    updateContentHeight(rowY)
                    updateHeight()
                }
                if (holder.tag !is MusicModel) continue
                // Music uses a rectangle test with the computed width, since the new view is not
                // yet measured.
                val overlap = isOverlapWidth(holder, width, anotherView)
                if (!overlap) {
                    setYToModel(holder)
                    Logger.debug("ttt", "addItemViewVertical1: overlap = $overlap")
                    continue
                }
                rowY += (anotherView.height + itemSpacing)
                // Limit of four row steps: with 64 px rows and 8 px gaps the limit is 288, so rows
                // at 8, 80, 152 and 224 fit, and a fourth bump to 296 removes the new holder (the
                // last child) and reports it.
                if (rowY > (anotherView.height + itemSpacing) * 4) {
                    removeViewAt(childCount - 1)
                    onContainerRemove?.invoke(holder)
                    break
                }
                holder.y = rowY
                setYToModel(holder)
            }

            val oneDp = DensityUtils.dpToPx(context, 1f)
            Logger.debug("ttt", "check5: $rowY : $contentHeight : $oneDp")
        }
    }

    /**
     * Stores the holder's y, as an int pixel value, in its model; only music also notifies
     * onListenerAddedMusic.
     */
    private fun setYToModel(holder: ItemDragViewHolder) {
        if (holder.tag is MusicModel) {
            (holder.tag as MusicModel).setLocationYAlt(holder.y.toInt())
            onListenerAddedMusic?.invoke(holder, true)
        }
        if (holder.tag is Layer) {
            (holder.tag as Layer).setVerticalPosition(holder.y.toInt())
        }

    }

    /**
     * Centers the holder on the touch using at most half a screen of its width, keeping x within
     * 0..containerWidth. The row is (height + itemSpacing) times rowsMoved plus touchY / (height +
     * 16); e.g. height 64, itemSpacing 8, touchY 150, rowsMoved 0 give row 1, y 72.
     */
    private fun moveHolder(dragEvent: DragEvent, holder: ItemDragViewHolder) {

        val touchX = dragEvent.x
        val dragWidth =
            min(holder.width, ScreenUtils.getScreenWidth(context) / 2)
        val touchY = dragEvent.y
        val height = (dragEvent.localState as View).height
        Logger.debug(
            "ttt",
            "onDrag_LOCATION: y = $touchY ;; hv = $height"
        )
        val dragDistanceY = abs(touchY - dragStartY)
        var rowsMoved =
            ((dragEvent.localState as View).height.let { dragDistanceY / it }).roundToInt()
        var rowY = (height + itemSpacing.toFloat()) * (rowsMoved + (touchY / (height + 16)).toInt())
        Logger.debug(
            "ttt",
            "onDrag: isExited = $touchX : $rowY : $containerWidth : ${holder.width}"
        )

        var newHolderX = touchX - dragWidth / 2
        if (newHolderX < 0) {
            newHolderX = 0f
        } else if (newHolderX > containerWidth) {
            newHolderX = containerWidth.toFloat()
        }

        if (holder.tag is MusicModel) {
            // Music holders cannot go below rowsMoved + 3 rows.
            if (rowY > (itemSpacing + height) * (rowsMoved + 3))
                rowY = (itemSpacing + height) * (rowsMoved + 3f)
        }
        holder.x = newHolderX
        holder.y = rowY
        mOldX = touchX
    }

    /**
     * Grows only: contentHeight 296 and a row at y 296 give 360 with 64 px rows; a row above the
     * current bottom leaves it unchanged.
     */
    private fun updateContentHeight(y: Float) {
        if (contentHeight <= y) contentHeight = y.toInt() + itemHeight
    }

    /**
     * The layout is inflated without a parent and its root is cast to ItemDragViewHolder.
     * requireViewById throws if either view is missing, and the wave width uses the same formula
     * as addMusic.
     */
    private fun createMusicView(model: MusicModel, duration: Long, width: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_music_drag, null, false)
        val ivWave = view.requireViewById<ImageView>(R.id.ivWave)
        val tvName = view.requireViewById<TextView>(R.id.tvName)
        tvName.text = model.getName()
        ivWave.layoutParams.width = (1f * width * model.getDurationAlt() / duration).roundToInt()
        ivWave.requestLayout()
        (view as ItemDragViewHolder).setExpandMode(true)
        return view
    }

    private fun createStickerView(operator: Layer, width: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sticker_drag, null, false)
        val ivWave = view.requireViewById<ImageView>(R.id.ivWave)
        val ivIcon = view.requireViewById<ImageView>(R.id.ivIcon)
        val tvText = view.requireViewById<TextView>(R.id.tvText)

        // A layer with no text shows its image, loaded from the app's assets unless it is a local
        // file, and as a GIF for GifSticker; a text layer shows its text on a different
        // background.
        if (operator.getText().isNullOrEmpty()) {
            ivIcon.visibility = View.VISIBLE
            tvText.visibility = View.GONE
            val file = if (!operator.isLocalFile()) {
                Uri.parse("file:///android_asset/" + operator.getStickerPath())
            } else {
                Uri.fromFile(File(operator.getStickerPath()))
            }
            val request = if (operator is GifSticker) {
                Glide.with(this).asGif().load(file)
            } else {
                Glide.with(this).load(file)
            }
            request.into(ivIcon)
            ivWave.background = ContextCompat.getDrawable(context, R.drawable.bg_green_lemon)
        } else {
            ivIcon.visibility = View.GONE
            tvText.visibility = View.VISIBLE
            tvText.text = operator.getText()
            ivWave.background = ContextCompat.getDrawable(context, R.drawable.bg_green_200)
        }


        ivWave.layoutParams.width = width
        ivWave.requestLayout()
        (view as ItemDragViewHolder).setExpandMode(true)
        return view
    }
}
