package com.lorvevex.videoeditor.videomaker.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimelineTouchTest {

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void layout(View view) {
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
        assertEquals(100 + 180 + 100, strip.getWidth());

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
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 995, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 995, 20, 0));

        assertEquals(Arrays.asList("9000.0-10000.0"), ranges);
    }
}
