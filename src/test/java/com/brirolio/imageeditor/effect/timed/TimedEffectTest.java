/*
 * Tests TimedEffect: NONE creates no effect, the elapsed time counts from the window start and is
 * -1 outside it, and type and window survive Gson as an EditItem.
 */
package com.brirolio.imageeditor.effect.timed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brirolio.imageeditor.effect.EffectType;
import com.brirolio.imageeditor.ops.EditItem;
import com.brirolio.imageeditor.utils.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class TimedEffectTest {

    @Test
    public void noneClearsTheEffect() {
        // NONE yields null rather than an effect object, so callers must handle a missing effect.
        assertNull(TimedEffect.create(EffectType.NONE));
    }

    @Test
    public void effectClockRunsFromTheClipStartInsideItsWindowOnly() {
        TimedEffect effect = TimedEffect.create(EffectType.SEPIA);
        effect.setStartTime(1000);
        effect.setEndTime(5000);
        effect.setTime(3500);
        // Elapsed time is the time minus the start: 3500 - 1000 = 2500.
        assertEquals(2500, effect.getElapsed());
        effect.setTime(500);
        assertEquals(-1, effect.getElapsed());
        effect.setTime(5001);
        // One millisecond past the end already gives -1, like a time before the start.
        assertEquals(-1, effect.getElapsed());
    }

    @Test
    public void effectAmongClipOperationsRoundTripsWithTypeAndWindow() {
        TimedEffect effect = TimedEffect.create(EffectType.GLOW);
        effect.setStartTime(1000);
        effect.setEndTime(3000);
        Gson gson = GsonUtils.getGson();
        // The list is written and read as the base type EditItem, yet must come back as a
        // TimedEffect with its type and window, as the cast and asserts require.
        Type type = new TypeToken<List<EditItem>>() { }.getType();

        List<EditItem> back = gson.fromJson(gson.toJson(Collections.singletonList(effect), type), type);
        TimedEffect restored = (TimedEffect) back.get(0);
        assertEquals(EffectType.GLOW, restored.getType());
        restored.setTime(2000);
        // The restored window still starts at 1000, so time 2000 gives 1000 elapsed.
        assertEquals(1000, restored.getElapsed());
    }
}
