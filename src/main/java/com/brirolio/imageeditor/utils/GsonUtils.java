/*
 * Builds the Gson used to save and load editing state, with custom adapters for clips, edit items,
 * layers, text animations, transitions and timed effects.
 */
package com.brirolio.imageeditor.utils;

import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.animation.TextAnimation;
import com.brirolio.imageeditor.effect.timed.TimedEffect;
import com.brirolio.imageeditor.ops.EditItem;
import com.brirolio.imageeditor.ops.EditLayer;
import com.brirolio.imageeditor.transitions.TransitionEffect;
import com.brirolio.imageeditor.save.EffectAdapter;
import com.brirolio.imageeditor.save.GlobalOperatorAdapter;
import com.brirolio.imageeditor.save.IEClipAdapter;
import com.brirolio.imageeditor.save.OperatorAdapter;
import com.brirolio.imageeditor.save.TextAnimationAdapter;
import com.brirolio.imageeditor.save.TransitionAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {

    /**
     * Builds a new Gson on every call, so only instances from here carry these adapters.
     * serializeSpecialFloatingPointValues lets NaN and infinite floats be written instead of
     * making Gson throw.
     */
    public static Gson getGson() {
        // create gson for storage edit item.
        return new GsonBuilder()
                .registerTypeAdapter(MediaClip.class, new IEClipAdapter())
                .registerTypeAdapter(EditItem.class, new OperatorAdapter())
                .registerTypeAdapter(TextAnimation.class, new TextAnimationAdapter())
                .registerTypeAdapter(EditLayer.class, new GlobalOperatorAdapter())
                .registerTypeAdapter(TransitionEffect.class, new TransitionAdapter())
                .registerTypeAdapter(TimedEffect.class, new EffectAdapter())
                .serializeSpecialFloatingPointValues()
                .create();
    }

}
