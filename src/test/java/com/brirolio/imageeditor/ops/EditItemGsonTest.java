/*
 * Serializes lists of editor objects through the shared Gson from GsonUtils and parses them back
 * under the same declared base type. Each test checks that every element returns as its own
 * subclass with its fields intact. Clip operations go through List<EditItem>, layers through
 * List<EditLayer>, and a q0 through TransitionEffect.
 */
package com.brirolio.imageeditor.ops;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.brirolio.imageeditor.animation.AnimationType;
import com.brirolio.imageeditor.layer.ImageSticker;
import com.brirolio.imageeditor.layer.Layer;
import com.brirolio.imageeditor.m1.q0;
import com.brirolio.imageeditor.operation.BrightnessOperation;
import com.brirolio.imageeditor.operation.TransitionOperation;
import com.brirolio.imageeditor.transitions.TransitionEffect;
import com.brirolio.imageeditor.utils.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditItemGsonTest {
    private final Gson gson = GsonUtils.getGson();

    /**
     * Writes and reads with the same explicit Type, which names only the base class, so the JSON
     * itself must record which concrete class each element was.
     */
    private <T> T roundTrip(T value, Type type) {
        return gson.fromJson(gson.toJson(value, type), type);
    }

    @Test
    public void clipOperationsComeBackAsTheirOwnClasses() {
        BrightnessOperation brightness = new BrightnessOperation.Builder().build();
        brightness.setValue(0.1f);
        TransitionOperation.Builder builder = new TransitionOperation.Builder();
        builder.setCode("a01");
        builder.setIntensity(0.6f);

        // The anonymous TypeToken subclass captures the generic List<EditItem> type, which a plain
        // class literal cannot express.
        List<EditItem> back = roundTrip(Arrays.asList(brightness, builder.build()),
                new TypeToken<List<EditItem>>() { }.getType());
        // Each cast throws ClassCastException if an element came back as a different EditItem
        // subclass, and the delta of 0 demands the exact float.
        assertEquals(0.1f, ((BrightnessOperation) back.get(0)).getValue(), 0f);
        assertEquals("a01", ((TransitionOperation) back.get(1)).getCode());
        assertEquals(0.6f, ((TransitionOperation) back.get(1)).getIntensity(), 0f);
    }

    @Test
    public void layersKeepGeometryTimeTextAndAnimation() {
        ImageSticker.Builder builder = new ImageSticker.Builder();
        builder.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        builder.setAsset("stickers/cat.png");
        builder.setPosition(0.2f, 0.3f);
        builder.setTimeRange(500, 2500);
        builder.setRotation(30f);
        ImageSticker sticker = builder.build();
        // Set after build(), so the animation is state held on the layer object and has to travel
        // through the JSON on its own.
        sticker.setAnimationType(AnimationType.HEART_BEAT);
        StickerItem text = new StickerItem.Builder().text("Hello").time(0, 1000).build();
        text.setShapeType(3);

        List<EditLayer> back = roundTrip(Arrays.asList(sticker, text),
                new TypeToken<List<EditLayer>>() { }.getType());
        Layer image = (ImageSticker) back.get(0);
        assertEquals(sticker.getKey(), image.getKey());
        assertEquals("stickers/cat.png", image.getStickerPath());
        // Duration is derived from the time range: 2500 - 500 = 2000.
        assertEquals(2000, image.getDuration());
        assertEquals(AnimationType.HEART_BEAT, image.getAnimation().getType());
        // Compares one corner computed for a 100 by 100 frame, so position and rotation must both
        // come back for the two results to match.
        assertEquals(sticker.getCornerPoints(100, 100)[2], image.getCornerPoints(100, 100)[2]);
        assertEquals("Hello", ((StickerItem) back.get(1)).getText());
        assertEquals(3, ((StickerItem) back.get(1)).getShapeType());
    }

    @Test
    public void transitionComesBackAsItsPanelClass() {
        TransitionEffect back = roundTrip(new q0("Heart", 52), TransitionEffect.class);
        assertEquals(q0.class, back.getClass());
        assertEquals(52, back.getId());
    }
}
