/*
 * Drives each editor tool the way a user would: a click in the tool menu, then clicks on list rows
 * and buttons. Each test then checks the resulting project through the editor manager's clips,
 * tracks, layers, filters and effects. Every test starts from the three-image project that the
 * base class opens. The last two tests click one row twice before the list can rebind, to check
 * that a repeated tap still leaves the choice applied.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.effect.timed.TimedEffect;
import com.brirolio.imageeditor.ops.StickerItem;
import com.lorvevex.videoeditor.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Each editor tool, opened from the editor's tool menu on a new project of three images, as Home opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest extends EditorTestBase {

    @Test
    public void transitionPickedThenAppliedToAll() {
        pickTransition();
        // Picking sets the transition on clip 0 only. Apply-to-all then copies it to clip 1 as
        // well.
        assertEquals(1, EditorManager.getInstance().getClip(0).getTransition().getId());
        editor.findViewById(R.id.ivApplyToAll).performClick();
        assertEquals(1, EditorManager.getInstance().getClip(1).getTransition().getId());
    }

    @Test
    public void soundEffectBecomesMusicTrack() {
        // The count is taken first, so the check below does not depend on how many default tracks
        // the project starts with.
        int tracks = EditorManager.getInstance().getMusicTracks().size();
        tool("music");
        // The first music menu entry opens the effect dialog. Its first row opens the
        // selected-effect dialog, whose first row is picked and then added with its action button.
        click(editor.findViewById(R.id.rvMusicMenu), 0);
        click(dialog("effect").findViewById(R.id.rvEffect), 0);
        click(dialog("effect_selected").findViewById(R.id.rvEffect), 0);
        dialog("effect_selected").findViewById(R.id.rvEffect).findViewById(R.id.ivActionMusic).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(tracks + 1, EditorManager.getInstance().getMusicTracks().size());
    }

    @Test
    public void builtInStickerBecomesLayer() {
        tool("sticker");
        // The first row of the sticker/text menu opens the add panel. Then the first category is
        // chosen, and the first sticker in it, which adds one layer.
        click(editor.findViewById(R.id.rvStickerText), 0);
        click(editor.findViewById(R.id.rvStickerMenu), 0);
        click(editor.findViewById(R.id.rvSticker), 0);
        assertEquals(1, EditorManager.getInstance().getLayers().size());
    }

    @Test
    public void typedTextBecomesLayer() {
        tool("text");
        ((EditText) editor.findViewById(R.id.edtInput)).setText("Hi");
        editor.findViewById(R.id.btnApply).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Hi", ((StickerItem) EditorManager.getInstance().getLayers().get(0)).getText());
    }

    @Test
    public void filterAndEffectAppliedToAllClips() {
        tool("filter");
        // Position 1 is a real filter, because position 0 clears filters, as the origin-filter
        // test below shows.
        click(editor.findViewById(R.id.rvFilter), 1);
        assertNotNull(EditorManager.getInstance().getFilterOperation(0));
        // This switches the same list from filters to effects, so position 1 now picks an effect.
        editor.findViewById(R.id.tvEffect).performClick();
        click(editor.findViewById(R.id.rvFilter), 1);
        editor.findViewById(R.id.ivApplyToAll).performClick();
        assertNotNull(EditorManager.getInstance().getFilterOperation(2));
        // Apply-to-all gives the last clip an effect of the same type as the first clip.
        assertEquals(EditorManager.getInstance().getEffect(0).getType(), EditorManager.getInstance().getEffect(2).getType());
    }

    @Test
    public void qualityDialogStartsExportAtChosenHeight() {
        // Saving opens the quality dialog. Choosing 720 and confirming starts the next activity,
        // and the default of -1 makes a missing extra fail the check.
        editor.findViewById(R.id.ivSave).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = dialog("Quality");
        dialog.findViewById(R.id.rd720).performClick();
        dialog.findViewById(R.id.tvSave).performClick();
        Intent export = shadowOf(editor).getNextStartedActivity();
        assertEquals(720, export.getIntExtra("KEY_PREVIEW_HEIGHT_OUTPUT", -1));
    }

    @Test
    public void originFilterAfterAFilterLeavesAllClipsUnfiltered() {
        tool("filter");
        click(editor.findViewById(R.id.rvFilter), 1);
        // Choosing position 0 after a filter removes it. Applying that to all clips leaves each of
        // the three clips with no filter operation.
        click(editor.findViewById(R.id.rvFilter), 0);
        editor.findViewById(R.id.ivApplyToAll).performClick();
        for (int i = 0; i < 3; i++) assertNull(EditorManager.getInstance().getFilterOperation(i));
    }

    @Test
    public void effectAppliedToAllSpansEachClip() throws Exception {
        tool("filter");
        editor.findViewById(R.id.tvEffect).performClick();
        click(editor.findViewById(R.id.rvFilter), 1);
        editor.findViewById(R.id.ivApplyToAll).performClick();
        TimedEffect effect = EditorManager.getInstance().getEffect(2);
        // The effect copied to clip 2 starts and ends exactly at that clip's bounds, not at the
        // bounds of the clip it was copied from.
        assertEquals(EditorManager.getInstance().getClipStartTime(2), time(effect, "startTime"));
        assertEquals(EditorManager.getInstance().getClipEndTime(2), time(effect, "endTime"));
    }

    /**
     * Reads the named long field by reflection. If the field is renamed, getDeclaredField throws
     * NoSuchFieldException and the test fails.
     */
    private static long time(TimedEffect effect, String name) throws Exception {
        java.lang.reflect.Field field = TimedEffect.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getLong(effect);
    }

    @Test
    public void aTransitionTappedTwiceBeforeItsListRedrawsKeepsThePick() {
        pickTransition();
        RecyclerView groups = editor.findViewById(R.id.flEditPanel).findViewById(R.id.rvTransition);
        // The row is fetched once and clicked twice with no layout in between, so both taps hit
        // the same view before the adapter rebinds. The second tap must not drop the pick.
        View transition = row(groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvTransition), 2);
        transition.performClick();
        transition.performClick();
        assertEquals(1, EditorManager.getInstance().getClip(0).getTransition().getId());
    }

    @Test
    public void aFilterOrEffectTappedTwiceBeforeItsListRedrawsIsApplied() {
        tool("filter");
        // Both taps reach the same filter row. A filter must still be set afterwards; the effect
        // list is then checked the same way.
        View filter = row(editor.findViewById(R.id.rvFilter), 1);
        filter.performClick();
        filter.performClick();
        assertNotNull(EditorManager.getInstance().getFilterOperation(0));
        editor.findViewById(R.id.tvEffect).performClick();
        View effect = row(editor.findViewById(R.id.rvFilter), 1);
        effect.performClick();
        effect.performClick();
        assertNotNull(EditorManager.getInstance().getEffect(0));
    }
}
