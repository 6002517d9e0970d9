/*
 * Robolectric tests of the timeline widgets, each built alone on the application context and
 * driven by synthetic events. They cover the thumbnail strip's width and taps, the ruler's value,
 * the trim bar's gap between thumbs, and how the drag container picks sticker rows and reports
 * drops. The helper tap sends a down and then an up 10 ms later at one point. layout measures
 * without limits and lays the view out at its measured size. drag hands a DragEvent to the view's
 * handler through reflection, as the window would.
 */
package com.lorvevex.videoeditor.videomaker.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.brirolio.imageeditor.layer.Layer;
import com.lorvevex.videoeditor.videomaker.ui.view.drag.ItemDragContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class TimelineTouchTest {

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void layout(View view) {
        // With UNSPECIFIED on both axes the view takes its own preferred size, which is what the
        // width check reads.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Width is start padding + the groups' thumbnails + end padding; a tap on a group boundary
     * asks for that transition, a tap inside a group selects it.
     */
    @Test
    public void stripWidthAndTapsOnGroupsAndTransitions() {
        HorizontalThumbnailListView strip = new HorizontalThumbnailListView(RuntimeEnvironment.getApplication(), null);
        strip.setAdjustable(true);
        strip.setImageWidth(60);
        strip.setImageHeight(40);
        strip.setStartPaddingWidth(100);
        strip.setEndPaddingWidth(100);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // One 60 px thumbnail is reused three times: two in group 0 and one in group 1, for 180
        // px.
        HorizontalThumbnailListView.ThumbnailItem item = new HorizontalThumbnailListView.ThumbnailItem(bitmap, 60, 40, 0, 60);
        strip.appendGroup(Arrays.asList(item, item));
        strip.appendGroup(Arrays.asList(item));
        List<String> calls = new ArrayList<>();
        strip.setImageGroupListener(new HorizontalThumbnailListView.ThumbnailGroupListener() {
            @Override
            public void onGroupClicked(int index) {
                calls.add("transition " + index);
            }

            @Override
            public void onGroupSelected(int index) {
                calls.add("select " + index);
            }
        });
        layout(strip);
        // 100 start padding, 180 of thumbnails and 100 end padding make 380.
        assertEquals(100 + 180 + 100, strip.getWidth());

        // Group 0 spans x 100..220 and group 1 spans 220..280. x=220 lies on their boundary and
        // asks for transition 0; x=250 lies inside group 1 and selects it.
        tap(strip, 220, 20);
        tap(strip, 250, 20);

        assertEquals(Arrays.asList("transition 0", "select 1"), calls);
        assertEquals(1, strip.getCurImageGroupIndex());
    }

    /**
     * The ruler value is the touched share of its width in hundredths, clamped to 0..100.
     */
    @Test
    public void rulerReportsValueUnderFinger() {
        RulerView ruler = new RulerView(RuntimeEnvironment.getApplication(), null);
        // At 400 px wide, x=100 is 100/400 of the width, which reports 25. x=900 lies past the end
        // and reports 100.
        ruler.layout(0, 0, 400, 50);
        List<Integer> values = new ArrayList<>();
        ruler.setOnCurrentRulerListener(values::add);

        tap(ruler, 100, 10);
        tap(ruler, 900, 10);

        assertEquals(Arrays.asList(25, 100), values);
    }

    /**
     * Dragging the start thumb of the trim bar past the end stops one gap before it, and the
     * kept range is reported on release.
     */
    @Test
    public void trimBarKeepsGapBetweenThumbs() {
        StickerSeekBar bar = new StickerSeekBar(RuntimeEnvironment.getApplication(), null);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        // 1000 px for 10000 units gives 10 units per pixel. The gap of 1000 keeps the start thumb
        // at least 1000 below the end.
        bar.layout(0, 0, 1000, 40);
        bar.setMaxValue(10000f);
        bar.setCurrentMaxValue(10000f);
        bar.setGap(1000f);
        bar.setCurrentMinValue(0f);
        List<String> ranges = new ArrayList<>();
        bar.setOnValueChangeListener(new StickerSeekBar.OnValueChangeListener() {
            @Override
            public void onChangingProgress(float value) {
            }

            @Override
            public void onChangedProgress(float value) {
            }

            @Override
            public void onValueChanged(float start, float end) {
                ranges.add(start + "-" + end);
            }

            @Override
            public void onValueChanging(float start, float end) {
            }
        });
        long t = SystemClock.uptimeMillis();
        // Down at x=2 grabs the start thumb at 0. Moving to x=995 would be about 9950, past 10000
        // minus the gap, so the start stops at 9000. Only the release reports the range.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 995, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 995, 20, 0));

        assertEquals(Arrays.asList("9000.0-10000.0"), ranges);
    }

    private static Layer textLayer(long start, long end) {
        Layer layer = new Layer();
        layer.setStartTime(start);
        layer.setEndTime(end);
        layer.setText("t");
        return layer;
    }

    private static ItemDragContainer dragContainer() {
        ItemDragContainer container = new ItemDragContainer(RuntimeEnvironment.getApplication(), null);
        // The container is given a parent and a vertical ScrollView before any sticker is added.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(container);
        container.setVerticalScrollView(new ScrollView(RuntimeEnvironment.getApplication()));
        return container;
    }

    /**
     * A sticker added over the whole time of one already on the row goes to the next row.
     */
    @Test
    public void stickerSpanningAnotherGoesToTheNextRow() {
        ItemDragContainer container = dragContainer();
        Layer inner = textLayer(1000, 2000);
        Layer outer = textLayer(0, 3000);
        container.addSticker(0f, 1000, 4000L, inner);
        // Both stickers get the same arguments. outer covers 0..3000, which encloses inner's
        // 1000..2000, so the two must end on different track indices.
        container.addSticker(0f, 1000, 4000L, outer);

        assertNotEquals(inner.getTrackIndex(), outer.getTrackIndex());
    }

    /**
     * An item dragged out of the container while over another slides back, and the drop is
     * reported at the place it slid back to.
     */
    @Test
    public void itemLeftOverAnotherIsReportedWhereItSlidBack() {
        ItemDragContainer container = dragContainer();
        container.addSticker(0f, 1000, 4000L, textLayer(0, 1000));
        // Only the second sticker is passed x 500, and 500 is where the drop is expected to be
        // reported.
        container.addSticker(500f, 1000, 4000L, textLayer(2000, 3000));
        layout(container);
        View dragged = container.getChildAt(1);
        List<Float> reported = new ArrayList<>();
        container.setOnDropListener((view, index) -> {
            reported.add(view.getX());
            return Unit.INSTANCE;
        });

        drag(container, DragEvent.ACTION_DRAG_ENTERED, dragged);
        // The item is moved to x=100 before it exits, so it leaves while over the other sticker.
        dragged.setX(100f);
        drag(container, DragEvent.ACTION_DRAG_EXITED, dragged);
        // The slide back plays out on the main looper, so a second of looper time is run before
        // checking.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The drop must be reported at 500, where the item slid back to, not at 100.
        assertEquals(Arrays.asList(500f), reported);
    }

    /** What the window does when a drag enters or leaves the container. */
    private static void drag(View container, int action, View dragged) {
        DragEvent event = DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged).build();
        // callDragEventHandler is a hidden View method, reached by reflection, that passes the
        // event to the view's drag handling.
        ReflectionHelpers.callInstanceMethod(container, "callDragEventHandler",
                ReflectionHelpers.ClassParameter.from(DragEvent.class, event));
    }
}
