package com.lorvevex.videoeditor.videomaker.panel;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropPanelTest {

    /**
     * The clip's crop (cut-off share per side) becomes the rectangle; dragging a corner past the
     * opposite one stops at the minimum size, and the body cannot leave the picture.
     */
    @Test
    public void cornerDragKeepsMinimumSizeAndBodyStaysInsidePicture() {
        CropPanel.CropView view = new CropPanel.CropView(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.setInsets(0.1f, 0.2f, 0.3f, 0.4f);
        assertEquals(new RectF(0.1f, 0.2f, 0.7f, 0.6f), view.getCrop());

        view.drag(0, 0.9f, 0f);
        assertEquals(0.6f, view.getCrop().left, 1e-5f);

        view.drag(4, 0.5f, -0.5f);
        RectF crop = view.getCrop();
        assertEquals(1f, crop.right, 1e-5f);
        assertEquals(0f, crop.top, 1e-5f);
        assertEquals(0.4f, crop.height(), 1e-5f);
    }
}
