/*
 * Exercises the sticker tool. Stickers come from a local server that serves category folders, from
 * images returned by the device picker, and from the built-in set. Layers are then manipulated
 * through touches on the preview and through the sticker menu and timeline lanes. Touches go
 * straight to the preview view as built motion events, with corner buttons found through each
 * layer's corner points in layer pixels. Network work finishes off the main thread, so waitFor
 * polls with the main looper idled. Every test reads its results back from the editor manager's
 * layer list.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import static com.brirolio.imageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.IEPreviewView;
import com.brirolio.imageeditor.animation.AnimationType;
import com.brirolio.imageeditor.layer.GifSticker;
import com.brirolio.imageeditor.layer.Layer;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StickerApiServer;

/** The sticker tool: stickers from the server, from the device and their handles on the preview. */
@RunWith(RobolectricTestRunner.class)
public class StickerToolTest extends EditorTestBase {

    /**
     * Copies the manager's layers into a fresh list, cast to Layer, so the tests can call layer
     * methods and check list membership.
     */
    private List<Layer> layers() {
        List<Layer> list = new ArrayList<>();
        EditorManager.getInstance().getLayers().forEach(l -> list.add((Layer) l));
        return list;
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each time. The
     * final assertion fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private void openAddPanel() {
        tool("sticker");
        // The first row of the sticker/text menu opens the add panel.
        click(editor.findViewById(R.id.rvStickerText), 0);
    }

    /** Adds the first built-in sticker and returns its layer. */
    private Layer addFirstSticker() {
        openAddPanel();
        click(editor.findViewById(R.id.rvSticker), 0);
        // Apply commits the sticker and closes the add panel. pickFirstSticker leaves this step
        // out, so its operator frame stays on the preview.
        editor.findViewById(R.id.ivApply).performClick();
        ShadowLooper.idleMainLooper();
        return layers().get(0);
    }

    /**
     * Puts the first built-in sticker on the preview and returns its layer; after a layout pass the frame with the
     * sticker's corner buttons lies over the preview.
     */
    private Layer pickFirstSticker() {
        openAddPanel();
        click(editor.findViewById(R.id.rvSticker), 0);
        // Idles 100 ms of looper time, so delayed posts such as the layout of the frame over the
        // preview have run.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return layers().get(0);
    }

    /** Opens the first online category once the server's category and sticker lists have arrived. */
    private void showFirstOnlineCategory(int categoryCount) throws InterruptedException {
        openAddPanel();
        RecyclerView categories = editor.findViewById(R.id.rvStickerMenu);
        // The count includes the two built-in categories. The wait ends once the server's category
        // list has been added to them.
        waitFor(() -> categories.getAdapter().getItemCount() == categoryCount);
        click(categories, 2); // after the two built-in ones
        RecyclerView stickers = editor.findViewById(R.id.rvSticker);
        // Each online category holds one sticker, the single image in its folder.
        waitFor(() -> stickers.getAdapter().getItemCount() == 1);
    }

    private void assertDownloadFailShown() throws InterruptedException {
        View root = editor.getWindow().getDecorView();
        // The wait ends when a snackbar's text view exists; its text is checked next.
        waitFor(() -> root.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView message = root.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(editor.getString(R.string.text_error_download_fail), message.getText().toString());
    }

    @Test
    public void onlineCategoryDownloadedThenStickerBecomesLayer() throws Exception {
        File api = new File(dir, "api");
        // Two category folders on the server, with one 16x16 image in each.
        for (String category : new String[]{"10_animals", "20_food"}) {
            new File(api, category).mkdirs();
            ffmpeg(new File(new File(api, category), "a.png"), "-f", "lavfi", "-i", "color=blue:s=16x16", "-frames:v", "1");
        }
        HttpServer server = StickerApiServer.start(api, 18080);
        try {
            // Two built-in categories plus the two served ones.
            showFirstOnlineCategory(4);
            editor.findViewById(R.id.tvDownload).performClick();
            // The download button hides once the download is done.
            waitFor(() -> editor.findViewById(R.id.tvDownload).getVisibility() == View.GONE);
        } finally {
            // Stopped in finally, so the server closes even when a wait fails.
            server.stop(0);
        }
        click(editor.findViewById(R.id.rvSticker), 0);
        assertEquals(1, layers().size());
        assertTrue(layers().get(0).getImagePath().endsWith("Images/10/1.png"));
        // the server is gone when the next category asks for its stickers
        click(editor.findViewById(R.id.rvStickerMenu), 3);
        assertDownloadFailShown();
    }

    @Test
    public void photoAndGifPickedBecomeStickers() throws Exception {
        openAddPanel();
        // Two frames at 5 per second over 0.4 s.
        ffmpeg(new File(dir, "s.gif"), "-f", "lavfi", "-i", "color=green:s=16x16:r=5", "-t", "0.4");
        for (String name : new String[]{"a.png", "s.gif"}) {
            editor.findViewById(R.id.tabImage).performClick();
            Intent pick = shadowOf(editor).getNextStartedActivity();
            assertEquals(104, shadowOf(editor).getNextStartedActivityForResult().requestCode);
            DataVideoObj photo = new DataVideoObj();
            photo.setIconResource(new File(dir, name).getPath());
            ArrayList<DataVideoObj> result = new ArrayList<>(List.of(photo));
            // The picker is answered with a list under the result key holding one object that
            // points at the file, as the picker returns its choice.
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result", result));
        }
        // The image becomes a plain layer at its own path. The GIF becomes a GifSticker, in pick
        // order.
        waitFor(() -> layers().size() == 2);
        assertEquals(new File(dir, "a.png").getPath(), layers().get(0).getImagePath());
        assertTrue(layers().get(1) instanceof GifSticker);
    }

    @Test
    public void handlesOnThePreviewFlipMoveTurnScaleAnimateAndDelete() {
        // The assertions below show each corner button's role: corner 3 turns the sticker by 180
        // degrees, corner 2 follows the finger, corner 1 opens the animation picker, and corner 0
        // deletes it.
        Layer layer = pickFirstSticker();
        View preview = find(editor.getWindow().getDecorView(), IEPreviewView.class);
        assertEquals(View.VISIBLE, editor.frameOperator.getVisibility());
        assertEquals(preview.getWidth(), editor.frameOperator.getWidth());
        // A new sticker starts centred on the preview.
        assertEquals(new Point(preview.getWidth() / 2, preview.getHeight() / 2), centre(layer));
        touch(MotionEvent.ACTION_DOWN, corner(layer, 3));
        assertEquals(180f, layer.getRotation(), 0.01f);
        float x = layer.getOffsetX();
        Point centre = centre(layer);
        touch(MotionEvent.ACTION_DOWN, centre);
        touch(MotionEvent.ACTION_MOVE, new Point(centre.x + 32, centre.y));
        // Offsets are fractions of the layer width. Moving 32 px right adds 32 divided by the
        // layer width.
        assertEquals(x + 32f / EditorManager.getInstance().getLayerWidth(0), layer.getOffsetX(), 0.001f);
        Point handle = corner(layer, 2);
        Point to = new Point(handle.x + 30, handle.y);
        touch(MotionEvent.ACTION_DOWN, handle);
        touch(MotionEvent.ACTION_MOVE, to);
        // After the drag, the dragged corner sits within 2 px of the finger.
        assertEquals(to.x, corner(layer, 2).x, 2);
        assertEquals(to.y, corner(layer, 2).y, 2);
        float scale = layer.getScale();
        centre = centre(layer);
        touch(MotionEvent.ACTION_DOWN, centre);
        // POINTER_DOWN with index 1 shifted in marks the second finger. The fingers start 40 px
        // apart, and the move spreads them to 80 px, so the scale doubles within 0.05.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new Point(centre.x - 20, centre.y), new Point(centre.x + 20, centre.y));
        touch(MotionEvent.ACTION_MOVE, new Point(centre.x - 40, centre.y), new Point(centre.x + 40, centre.y));
        assertEquals(2 * scale, layer.getScale(), 0.05f);
        // Corner 1 opens the animation picker, where position 1 gives FADE.
        touch(MotionEvent.ACTION_DOWN, corner(layer, 1));
        animate(1);
        assertEquals(AnimationType.FADE, layer.getAnimation().getType());
        // Deleting the last layer also hides the operator frame.
        touch(MotionEvent.ACTION_DOWN, corner(layer, 0));
        assertEquals(0, layers().size());
        assertEquals(View.GONE, editor.frameOperator.getVisibility());
    }

    @Test
    public void menuSplitsClonesDuplicatesAndDeletesTheTouchedSticker() {
        Layer layer = addFirstSticker();
        long end = layer.getEndTime();
        // the timeline is scrolled to a sixth of its length before the split
        android.widget.HorizontalScrollView timeline = editor.findViewById(R.id.flEditPanel).findViewById(R.id.customScrollView);
        int screen = editor.getResources().getDisplayMetrics().widthPixels;
        // The timeline is measured and laid out at screen width. Otherwise HorizontalScrollView
        // has no scroll range and scrollTo stays at 0.
        timeline.measure(View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY), 0);
        timeline.layout(0, 0, screen, timeline.getMeasuredHeight());
        timeline.scrollTo(editor.thumbnailBitmap.getWidth() / 6, 0);
        // The cut is the scrolled fraction of the thumbnail strip times the total length. For
        // example, a 600 px strip over 9000 ms scrolled to 100 px gives a cut at 1500 ms.
        long cut = (long) (1f * timeline.getScrollX() / editor.thumbnailBitmap.getWidth() * EditorManager.getInstance().getTotalDuration());
        touch(MotionEvent.ACTION_DOWN, centre(layer));
        RecyclerView menu = editor.findViewById(R.id.rvStickerText);
        // Menu position 3 splits the touched layer at the play head. The first piece ends at the
        // cut, and the second keeps the original end.
        click(menu, 3);
        assertEquals(2, layers().size());
        assertEquals(cut, layers().get(0).getEndTime());
        assertEquals(end, layers().get(1).getEndTime());
        Layer left = layers().get(0);
        touch(MotionEvent.ACTION_DOWN, centre(left));
        // Positions 5 and 6 each add a layer from the touched left piece. One starts at 0, and the
        // other starts at cut+1, one millisecond after the left piece ends.
        click(menu, 5);
        click(menu, 6);
        assertEquals(0, layers().get(2).getStartTime());
        assertEquals(cut + 1, layers().get(3).getStartTime());
        click(menu, 2);
        // Gives the animation picker 500 ms of looper time to open before its list is used.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        animate(2);
        assertEquals(AnimationType.ZOOM_IN, left.getAnimation().getType());
        // Back closes the picker. Menu position 4 then deletes the touched left piece, leaving
        // three layers.
        editor.onBackPressed();
        click(menu, 4);
        assertEquals(3, layers().size());
        assertTrue(!layers().contains(left));
    }

    @Test
    public void stickerDraggedOnItsLaneTakesTheTimeUnderIt() {
        Layer layer = addFirstSticker();
        long duration = layer.getDuration();
        View lanes = editor.findViewById(R.id.flEditPanel).findViewById(R.id.rev_container);
        // Drops the item at a third of the strip, on the second lane's height.
        move(lanes, ((android.view.ViewGroup) lanes).getChildAt(0), editor.thumbnailBitmap.getWidth() / 3f, 60);
        // the item is centred on the finger
        assertEquals(EditorManager.getInstance().getTotalDuration() / 3 - duration / 2, layer.getStartTime(), 5);
        assertEquals(duration, layer.getDuration());
        // its right handle, dragged 24 px to the left, ends it earlier by as much time
        android.view.ViewGroup holder = (android.view.ViewGroup) ((android.view.ViewGroup) lanes).getChildAt(0);
        holder.performClick();
        View handle = holder.getChildAt(holder.getChildCount() - 1);
        long end = layer.getEndTime();
        float right = holder.getX() + holder.getWidth();
        trim(lanes, handle, right, right - 24);
        // 24 px is worth 24 times the total length divided by the strip width, in ms.
        assertEquals(end - 24 * EditorManager.getInstance().getTotalDuration() / editor.thumbnailBitmap.getWidth(), layer.getEndTime(), 5);
    }

    /** Picks the animation at the position of the basic list of the animation picker. */
    private void animate(int position) {
        row(editor.findViewById(R.id.basic_animation_rv), position).findViewById(R.id.animation_icon).performClick();
    }

    private Point corner(Layer layer, int i) {
        EditorManager e = EditorManager.getInstance();
        // Corner points are in layer pixels. The tests use indices 0 and 2 as opposite corners.
        return layer.getCornerPoints(e.getLayerWidth(0), e.getLayerHeight(0))[i];
    }

    private Point centre(Layer layer) {
        // The midpoint of the two opposite corners 0 and 2.
        return new Point((corner(layer, 0).x + corner(layer, 2).x) / 2, (corner(layer, 0).y + corner(layer, 2).y) / 2);
    }

    /** Sends the event to the preview with one finger at each point. */
    private void touch(int action, Point... fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow argument order, so the first point is always pointer 0.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i].x;
            coords[i].y = fingers[i].y;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Precisions are 1, and meta state, buttons,
        // device, edge flags, source and flags are all 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, fingers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        find(editor.getWindow().getDecorView(), IEPreviewView.class).dispatchTouchEvent(e);
        // The event is recycled only after the synchronous dispatch has returned.
        e.recycle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void stickerDownloadThatFailsLeavesTheCategoryToDownload() throws Exception {
        File api = new File(dir, "api");
        // One served category, so three categories in all with the built-in two.
        new File(api, "30_birds").mkdirs();
        ffmpeg(new File(new File(api, "30_birds"), "a.png"), "-f", "lavfi", "-i", "color=blue:s=16x16", "-frames:v", "1");
        HttpServer server = StickerApiServer.start(api, 18080);
        try {
            // The server stops right after the lists arrive, so the later download cannot reach
            // it.
            showFirstOnlineCategory(3);
        } finally {
            server.stop(0);
        }
        // the sticker's file can no longer be fetched
        editor.findViewById(R.id.tvDownload).performClick();
        assertDownloadFailShown();
        // After the failure, the download button stays visible, so the category can still be
        // downloaded.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tvDownload).getVisibility());
    }

    @Test
    public void pinchBegunOffTheStickerLeavesItsScale() {
        Layer layer = pickFirstSticker();
        float scale = layer.getScale();
        // First pinched while the sticker is only picked. Then it is pinched again after Apply and
        // a touch that selects it again.
        pinchFromOff(layer);
        assertEquals(scale, layer.getScale(), 0.001f);
        editor.findViewById(R.id.ivApply).performClick();
        ShadowLooper.idleMainLooper();
        touch(MotionEvent.ACTION_DOWN, centre(layer));
        pinchFromOff(layer);
        assertEquals(scale, layer.getScale(), 0.001f);
    }

    @Test
    public void textPinchedFromOffItKeepsScaleAndRightAfterAPinchIsNotDragged() {
        tool("text");
        ((android.widget.EditText) editor.findViewById(R.id.edtInput)).setText("Hello Hello Hello");
        // Typing alone adds the text layer after 100 ms of looper time; it is the last layer in
        // the list.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Layer text = layers().get(layers().size() - 1);
        float scale = text.getScale();
        pinchFromOff(text);
        assertEquals(scale, text.getScale(), 0.001f);
        // one finger on the text's body starts a pinch that leaves its size, then the other lifts
        Point centre = centre(text), far = new Point(centre.x + 100, centre.y);
        touch(MotionEvent.ACTION_DOWN, centre);
        // The second finger lands 100 px right of the first. The move keeps the distance the same,
        // so the size stays, and then that finger lifts.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), centre, far);
        touch(MotionEvent.ACTION_MOVE, centre, far);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), centre, far);
        float x = text.getOffsetX();
        // A 3 px move of the remaining finger, right after the pinch, must not shift the text.
        touch(MotionEvent.ACTION_MOVE, new Point(centre.x + 3, centre.y));
        assertEquals(x, text.getOffsetX(), 0.0001f);
    }

    /** Two fingers land above and below the layer, then the first slides onto its middle. */
    private void pinchFromOff(Layer layer) {
        Point centre = centre(layer);
        // Fifty pixels above the top corner and below the bottom corner, both outside the layer,
        // before the first finger slides onto its centre.
        Point above = new Point(centre.x, corner(layer, 0).y - 50), below = new Point(centre.x, corner(layer, 2).y + 50);
        touch(MotionEvent.ACTION_DOWN, above);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), above, below);
        touch(MotionEvent.ACTION_MOVE, centre, below);
    }
}
