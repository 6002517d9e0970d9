/*
 * Binds one RatioAdapter item and reads which drawable resource its ratio icon was built from, to
 * check which item shows as preselected for a given editor ratio.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.FrameLayout;

import com.lorvevex.videoeditor.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatioAdapterTest {

    private int boundIcon(String ratio, int position) {
        Context context = RuntimeEnvironment.getApplication();
        RatioAdapter adapter = new RatioAdapter(context, ratio);
        RatioAdapter.RatioViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return shadowOf(holder.ratioView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void editorRatioPreselectsItsItemElseNoFrame() {
        // "16:9" marks its own item at position 3, while "5:7", matching no item, leaves the
        // no-frame item at position 0 selected.
        assertEquals(R.drawable.ic_16_9_selected, boundIcon("16:9", 3));
        assertEquals(R.drawable.ic_no_frame_selected, boundIcon("5:7", 0));
    }
}
