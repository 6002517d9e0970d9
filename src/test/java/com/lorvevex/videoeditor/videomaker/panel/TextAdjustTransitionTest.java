/*
 * Drives the video editor's text, filter and transition panels through their real views under
 * Robolectric and checks what lands in the shared EditorManager singleton. Each text test opens
 * the text tool with typeText, works the style tabs through page, row and drag, then commits with
 * apply, which expects exactly one layer and returns it as a StickerItem. Clip tests seek the
 * timeline into a clip before opening a tool, because the panels act on the clip under the
 * playhead. Nearly every UI step is followed by idling the main looper, so that posted work and
 * fragment transactions finish before the next lookup or assertion.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.animation.AnimationType;
import com.brirolio.imageeditor.operation.AdjustOperation;
import com.brirolio.imageeditor.ops.StickerItem;
import com.github.shchurov.horizontalwheelview.HorizontalWheelView;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.fragment.BorderFragment;
import com.lorvevex.videoeditor.videomaker.fragment.TextAlignFragment;
import com.lorvevex.videoeditor.videomaker.fragment.TextAnimationFragment;
import com.lorvevex.videoeditor.videomaker.fragment.TextColorFragment;
import com.lorvevex.videoeditor.videomaker.fragment.TextFontFragment;
import com.lorvevex.videoeditor.videomaker.fragment.TextLabelFragment;
import com.lorvevex.videoeditor.videomaker.fragment.TextOpacityFragment;
import com.lorvevex.videoeditor.videomaker.fragment.TextShadowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Text style tabs, clip adjustments and transition length, each from the editor's tool menu. */
@RunWith(RobolectricTestRunner.class)
public class TextAdjustTransitionTest extends EditorTestBase {

    /**
     * Each tab's controls are worked in turn, and only then is the text applied once, so all of
     * the picks must still be held on the same pending text layer when Apply runs.
     */
    @Test
    public void styleTabsReachTextLayer() {
        typeText("Hi", R.id.btnTextColor);
        View colour = page(TextColorFragment.class);
        // Row 1 of the colour history and row 2 of the picker are both tapped; the asserts expect
        // them to fill the from and to colours of the text layer.
        row(colour.findViewById(R.id.historyColor), 1).performClick();
        row(colour.findViewById(R.id.colorPicker), 2).performClick();
        row(page(TextLabelFragment.class).findViewById(R.id.labelShapeView), 1).performClick();
        page(TextShadowFragment.class).findViewById(R.id.shadowSwitch).performClick();
        ((HorizontalWheelView) page(BorderFragment.class).findViewById(R.id.hwvOpacity)).setDegreesAngle(144);
        ((HorizontalWheelView) page(TextOpacityFragment.class).findViewById(R.id.hwvOpacity)).setDegreesAngle(180);
        // The wheel angles 144 and 180 set just above are the inputs behind the stroke width and
        // opacity the asserts expect.
        StickerItem text = apply();
        assertEquals(3, text.getShapeType());
        assertEquals("#F44336", text.getFromColor());
        assertEquals("#FFEB3B", text.getToColor());
        assertEquals(2, text.getLabelType());
        assertEquals("#ffee58", text.getShapeFromColor());
        assertEquals(12f, text.getShadowDy(), 0.01f);
        assertEquals(12f, text.getStrokeWidth(), 0.01f);
        assertEquals(15f, text.getTextSize(), 0.01f);
        assertEquals(0.6f, text.getOpacity(), 0.01f);
    }

    /**
     * Switching from the font tab to the animation tab through the editor's own button keeps the
     * pending text, so the font pick must still be there when the text is applied.
     */
    @Test
    public void fontAndAnimationTabsReachTextLayer() {
        typeText("Hi", R.id.btnTextFont);
        // The tap goes to the picker view inside row 1, not to the row itself, which means the
        // click listener is bound to that inner view.
        row(page(TextFontFragment.class).findViewById(R.id.font_recyclerView), 1).findViewById(R.id.fonts_picker_view).performClick();
        editor.findViewById(R.id.btnTextAnimation).performClick();
        row(page(TextAnimationFragment.class).findViewById(R.id.basic_animation_rv), 1).findViewById(R.id.animation_icon).performClick();
        StickerItem text = apply();
        assertEquals("DejaVuSansMono.ttf", text.getFontName());
        assertEquals(AnimationType.FADE, text.getAnimation().getType());
    }

    /**
     * The font size, letter spacing and line spacing bars all pass through drag, so the panel sees
     * user-flagged changes; the asserts show that letter and line spacing keep the bar's raw
     * value.
     */
    @Test
    public void alignTabSetsAlignSizeAndSpacing() {
        typeText("Hi", R.id.btnTextAlign);
        View align = page(TextAlignFragment.class);
        align.findViewById(R.id.btn_align_right).performClick();
        drag(align.findViewById(R.id.font_size_seek_bar), 27);
        drag(align.findViewById(R.id.font_space_seek_bar), 10);
        drag(align.findViewById(R.id.line_space_seek_bar), 20);
        StickerItem text = apply();
        // Tapping the right-align button gives align index 2, and the stroke width and opacity
        // keep their neutral values of 0 and 1 because no other tab was touched.
        assertEquals(2, text.getAlignIndex());
        assertEquals(1.5f, text.getScaleFactor(), 0.001f);
        assertEquals(10f, text.getLetterSpacing(), 0.001f);
        assertEquals(20f, text.getLineSpacing(), 0.001f);
        assertEquals(0f, text.getStrokeWidth(), 0.001f);
        assertEquals(1f, text.getOpacity(), 0.001f);
    }

    /**
     * Apply is clicked directly here instead of through apply(), because apply() asserts exactly
     * one layer and would fail on the empty result this test expects.
     */
    @Test
    public void textErasedBeforeApplyAddsNoLayer() {
        typeText("Hi", R.id.btnTextKeyboard);
        ((EditText) editor.findViewById(R.id.edtInput)).setText("");
        editor.findViewById(R.id.btnApply).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(EditorManager.getInstance().getLayers().isEmpty());
    }

    /**
     * After the seek, the main looper is idled so that the current clip updates before the
     * transition tool is opened.
     */
    @Test
    public void lastClipOpensNoTransitionPanel() {
        // Scrolling the timeline into the last clip makes it current; no clip follows it.
        EditorManager.getInstance().seekTo(EditorManager.getInstance().getClipStartTime(2) + 100, true);
        ShadowLooper.idleMainLooper();
        tool("transition");
        // A null lookup means the transition list was never inflated into the edit panel.
        assertNull(editor.findViewById(R.id.flEditPanel).findViewById(R.id.rvTransition));
        assertNull(EditorManager.getInstance().getClip(2).getTransition());
    }

    /**
     * Clip 2 is set and applied alone first, then clip 0 is set and spread with Apply to All, so
     * the test can tell a per-clip change from a project-wide one.
     */
    @Test
    public void warmthAdjustsOneClipThenAll() {
        adjustWarmth(2, 25);
        editor.findViewById(R.id.ivApply).performClick();
        // As the asserts expect, progress 75 yields 0.125 and progress 25 yields -0.125, which is
        // symmetric around the bar's midpoint of 50.
        adjustWarmth(0, 75);
        // The Warmth row drives the engine's warm shader (GrainOperation, slot 13) over -0.25..0.25.
        assertEquals(0.125f, warmth(0), 0.001f);
        assertEquals(-0.125f, warmth(2), 0.001f);
        // Clip 1 was never adjusted, so it has no operation in that slot at all, rather than one
        // with a value of zero.
        assertNull(EditorManager.getInstance().getOperation(1, 13));
        // The panel is still open on clip 0, so Apply to All copies 0.125 onto clips 1 and 2,
        // overwriting clip 2's earlier -0.125.
        editor.findViewById(R.id.ivApplyToAll).performClick();
        assertEquals(0.125f, warmth(1), 0.001f);
        assertEquals(0.125f, warmth(2), 0.001f);
    }

    /**
     * Seeks 100 ms past the clip's start so the playhead sits inside that clip, then opens Filter,
     * switches to the Adjust list and drags the first adjust bar.
     */
    private void adjustWarmth(int clip, int progress) {
        EditorManager.getInstance().seekTo(EditorManager.getInstance().getClipStartTime(clip) + 100, true);
        tool("filter");
        editor.findViewById(R.id.tvAdjust).performClick();
        View row = row(editor.findViewById(R.id.rvFilter), 2);
        // Checks the label of row 2 before tapping it, so a reordered adjust list fails here
        // instead of silently changing a different setting.
        assertEquals(editor.getString(R.string.edit_adjust_warm), ((TextView) row.findViewById(R.id.tvAdjust)).getText().toString());
        row.performClick();
        drag(editor.findViewById(R.id.sb_adjust_bar_1), progress);
    }

    private static float warmth(int clip) {
        // Casts without a check, so it throws if the clip has no operation in that slot; this is
        // why the untouched clip is checked with getOperation directly.
        return ((AdjustOperation) EditorManager.getInstance().getOperation(clip, 13)).getValue();
    }

    /**
     * Picking a transition starts it at the full length of clip 0; the bar then counts 100 ms
     * steps above a 200 ms floor.
     */
    @Test
    public void transitionLengthFollowsBarWithinClip() {
        pickTransition();
        long clip = EditorManager.getInstance().getClipDuration(0);
        assertEquals(clip, EditorManager.getInstance().getClip(0).getTransitionDuration());
        SeekBar bar = editor.findViewById(R.id.seekBar);
        // For example, a 1000 ms clip gives a maximum of (1000 - 200) / 100 = 8 steps, so the bar
        // can never run past the clip's end.
        assertEquals((clip - 200) / 100, bar.getMax());
        drag(bar, 0);
        assertEquals(200, EditorManager.getInstance().getClip(0).getTransitionDuration());
        // Progress 3 maps to 200 + 3 × 100 = 500 ms, and that value is only read after Apply
        // confirms it.
        drag(bar, 3);
        editor.findViewById(R.id.ivApply).performClick();
        assertEquals(500, EditorManager.getInstance().getClip(0).getTransitionDuration());
    }

    /** Adds the text "Hi", picks it on its lane and taps edit in the panel's menu. */
    private void editTextFromItsLane() {
        typeText("Hi", R.id.btnTextKeyboard);
        apply();
        // Lane 0 is the first child of the timeline's lane container, which here holds the one
        // text just added.
        ViewGroup lanes = editor.findViewById(R.id.flEditPanel).findViewById(R.id.rev_container);
        lanes.getChildAt(0).performClick();
        click(editor.findViewById(R.id.rvStickerText), 2);
    }

    /**
     * The 500 ms clock advance lets delayed work from opening the edit entry run, so that the
     * input field is showing the text before it is replaced.
     */
    @Test
    public void textEditedFromItsLaneTakesNewWords() {
        editTextFromItsLane();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        ((EditText) editor.findViewById(R.id.edtInput)).setText("Yo");
        StickerItem text = apply();
        assertEquals("Yo", text.getText());
    }

    /**
     * The text is typed before the tab is chosen, and the looper is idled last, so that the tab's
     * fragment is attached before page looks for it.
     */
    private void typeText(String text, int tab) {
        tool("text");
        ((EditText) editor.findViewById(R.id.edtInput)).setText(text);
        editor.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
    }

    private StickerItem apply() {
        editor.findViewById(R.id.btnApply).performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one layer is required, so a duplicate or missing layer fails here; a non-sticker
        // layer would fail the cast below.
        assertEquals(1, EditorManager.getInstance().getLayers().size());
        return (StickerItem) EditorManager.getInstance().getLayers().get(0);
    }

    /** A finger drag of a seek bar to progress, released there. */
    private static void drag(SeekBar bar, int progress) {
        // The listener is taken from the Robolectric shadow so the callbacks can be replayed in
        // the order a finger produces them: start, change, stop.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        // setProgress reports the change with fromUser set to false; this second call repeats it
        // with true so that listeners acting only on user moves also respond.
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    /** The view of the shown fragment of that class, among the editor's fragments and theirs. */
    private View page(Class<? extends Fragment> type) {
        // Pending fragment transactions are committed first; otherwise a tab that was just
        // selected might not be among the manager's fragments yet.
        ShadowLooper.idleMainLooper();
        View view = page(editor.getSupportFragmentManager(), type);
        // The page is laid out before it is returned, so that callers can look up rows in its
        // lists.
        layout(view);
        return view;
    }

    /**
     * Depth-first search: the first fragment of the type in getFragments order wins, and only
     * added fragments have their child managers searched. It returns null when nothing matches.
     */
    private static View page(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            // requireView throws if the matching fragment has no view, which surfaces a tab that
            // was found but never inflated.
            if (type.isInstance(fragment)) return fragment.requireView();
            View inner = fragment.isAdded() ? page(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * The delete entry (row 4) is tapped right after the edit entry, with no idle in between, so
     * the delete has to win over the edit that is still pending.
     */
    @Test
    public void textDeletedRightAfterEditIsPickedClosesNothing() {
        editTextFromItsLane();
        click(editor.findViewById(R.id.rvStickerText), 4);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(EditorManager.getInstance().getLayers().isEmpty());
    }

    /**
     * Each item is tapped twice before the looper runs, so the second tap reaches a list that has
     * not yet redrawn. The asserts require the pick to stay set, not to be toggled off or lost.
     */
    @Test
    public void aFontLabelOrAnimationTappedTwiceBeforeItsListRedrawsKeepsThePick() {
        typeText("Hi", R.id.btnTextFont);
        View font = row(page(TextFontFragment.class).findViewById(R.id.font_recyclerView), 1).findViewById(R.id.fonts_picker_view);
        font.performClick();
        font.performClick();
        // The label list lives under the colour tab's button, which is why it is opened through
        // btnTextColor.
        editor.findViewById(R.id.btnTextColor).performClick();
        View label = row(page(TextLabelFragment.class).findViewById(R.id.labelShapeView), 1);
        label.performClick();
        label.performClick();
        editor.findViewById(R.id.btnTextAnimation).performClick();
        View animation = row(page(TextAnimationFragment.class).findViewById(R.id.basic_animation_rv), 1).findViewById(R.id.animation_icon);
        animation.performClick();
        animation.performClick();
        StickerItem text = apply();
        assertEquals("DejaVuSansMono.ttf", text.getFontName());
        assertEquals(2, text.getLabelType());
        assertEquals(AnimationType.FADE, text.getAnimation().getType());
    }
}
