/*
 * Robolectric tests of layer geometry and copying. They check corner points and hit codes before
 * and after a turn, pinch scale and rotation about the centre, and resizing by dragging a corner.
 * They also check copying a text StickerItem, clearing its animation, and mapping time to a GIF
 * frame.
 */
package com.brirolio.imageeditor.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.brirolio.imageeditor.animation.AnimationType;
import com.brirolio.imageeditor.ops.StickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LayerTest {

    /**
     * A 400x200 sticker whose bottom-left corner sits at (0.3, 0.4) of a 1000x1000 view, so its
     * centre is at (500, 500) in view pixels.
     */
    private static ImageSticker sticker() {
        ImageSticker.Builder builder = new ImageSticker.Builder();
        builder.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        builder.setPosition(0.3f, 0.4f);
        builder.setScale(1f);
        builder.setTimeRange(1000, 4000);
        return builder.build();
    }

    @Test
    public void cornersAndHitCodesFollowTheTurn() {
        ImageSticker layer = sticker();
        // The 400x200 box spans x 300..700 and y 400..600, with corners listed in this order.
        assertEquals(Arrays.asList(new Point(300, 400), new Point(700, 400), new Point(700, 600), new Point(300, 600)),
                Arrays.asList(layer.getCornerPoints(1000, 1000)));
        // A point near corner 0 hits code 0, a point inside the body hits 4, and (500, 680) below
        // the box misses with -1.
        assertEquals(0, layer.hitTest(new Point(310, 395), 1000, 1000));
        assertEquals(4, layer.hitTest(new Point(600, 500), 1000, 1000));
        assertEquals(-1, layer.hitTest(new Point(500, 680), 1000, 1000));

        // Turning 90 degrees about (500, 500) moves corner 0's offset (-200, -100) to (100, -200),
        // giving (600, 300). The box now spans y 300..700, so (500, 680) falls inside.
        layer.setRotation(90);
        assertEquals(new Point(600, 300), layer.getCornerPoints(1000, 1000)[0]);
        assertEquals(4, layer.hitTest(new Point(500, 680), 1000, 1000));
    }

    @Test
    public void pinchScalesAboutTheCentreAndTurnsWithTheFingers() {
        ImageSticker layer = sticker();
        // The fingers turn from horizontal to vertical, so the layer turns 90 degrees and is
        // scaled by 2. Corner 2's offset (200, 100) becomes (400, 200) after scaling and (-200,
        // 400) after turning, which gives (300, 900).
        layer.scaleBy(2f, 1000, 1000, new Point(400, 500), new Point(600, 500),
                new Point(500, 400), new Point(500, 600));
        assertEquals(90f, layer.getRotation(), 0.01f);
        assertEquals(new Point(300, 900), layer.getCornerPoints(1000, 1000)[2]);
    }

    @Test
    public void handleDragPutsTheResizeCornerUnderTheFinger() {
        ImageSticker layer = sticker();
        Point finger = new Point(500, 947);
        // The finger is 447 px from the centre, twice the box's half-diagonal of about 223.6, so
        // the scale becomes 2. Corner 2 also turns to land under the finger.
        layer.moveTo(finger, 1000, 1000);
        assertEquals(2f, layer.getScale(), 0.01f);
        Point handle = layer.getCornerPoints(1000, 1000)[2];
        assertEquals(finger.x, handle.x, 1);
        assertEquals(finger.y, handle.y, 1);
    }

    @Test
    public void copyIsANewLayerWithTheSameFieldsAndText() {
        StickerItem text = new StickerItem.Builder().position(0.45f, 0.45f).text("Hi").time(0, 3000).build();
        text.setFromColor("#FF00FF00");
        text.setAnimationType(AnimationType.FADE);
        StickerItem copy = new StickerItem();
        StickerItem.copy(text, copy);
        // The copy gets a fresh key but keeps the text, duration, colour and animation.
        assertNotEquals(text.getKey(), copy.getKey());
        assertEquals("Hi", copy.getText());
        assertEquals(3000, copy.getDuration());
        assertEquals("#FF00FF00", copy.getFromColor());
        assertEquals(AnimationType.FADE, copy.getAnimation().getType());

        copy.setAnimationType(AnimationType.NONE);
        // Setting NONE removes the animation object instead of keeping one of type NONE.
        assertNull(copy.getAnimation());
    }

    @Test
    public void gifFramesShareTheGifDurationAndRepeat() {
        GifSticker.Builder builder = new GifSticker.Builder();
        builder.setBitmaps(Collections.nCopies(4, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        builder.setDuration(1000);
        GifSticker gif = builder.build();
        // Four frames share 1000 ms, 250 ms each. 200 falls in frame 0, and 1300 wraps to 300,
        // which is frame 1.
        assertEquals(0, gif.getFrameIndex(200));
        assertEquals(1, gif.getFrameIndex(1300));
    }
}
