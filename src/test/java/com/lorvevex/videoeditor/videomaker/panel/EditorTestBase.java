/*
 * Builds the shared starting state for the editor tool tests. It writes a one-frame image with
 * ffmpeg, starts Home, copies the sound effects and registers every audio file's duration with the
 * media shadows. It then launches the editor from the intent Home issued and hands the preview a
 * surface. Work crosses two threads: the main looper is idled after each UI step, and an empty
 * task is run on the render thread's handler to wait for it to drain. The remaining helpers find
 * views and dialogs, lay lists out so rows exist, click tools and rows, and replay drag gestures
 * on the timeline lanes.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import static com.brirolio.imageeditor.TestMedia.ffmpeg;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.DragEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.IEPreviewView;
import com.brirolio.imageeditor.tasks.BlockingRunnable;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.StorageConfig;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.ui.activity.EditorLaunch;
import com.lorvevex.videoeditor.videomaker.ui.activity.HomeActivity;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoGenerateNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Opens the editor on a new project of three images as Home opens it; the tool tests start from here. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
    /**
     * Kept so that closeEditor can drive the editor through pause, stop and destroy in that order.
     */
    protected ActivityController<VideoGenerateNewActivity> controller;
    protected VideoGenerateNewActivity editor;
    /**
     * The app's cache directory. The test images and media are written here, and every clip path
     * points into it.
     */
    protected File dir;

    @Before
    public void openEditor() throws Exception {
        EditorLaunch.forgetRunningEditor();
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        // One red 32x32 frame. All three clips share this single file.
        ffmpeg(new File(dir, "a.png"), "-f", "lavfi", "-i", "color=red:s=32x32", "-frames:v", "1");
        ArrayList<DataVideoObj> clips = new ArrayList<>();
        for (int i = 0; i < 3; i++) clips.add(clip("a.png", "TYPE_IMAGE", 0));
        // Granted before any activity is built, so the activities find the permissions already
        // held when they start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Home is fully set up because it is the activity that launches the editor, and its assets
        // are read just below.
        Activity host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric lists asset folders with their sub-paths, so the copy the device makes at Home start is made here.
        for (String effect : host.getAssets().list("soundeffects")) {
            java.nio.file.Files.copy(host.getAssets().open("soundeffects/" + effect),
                    new File(StorageConfig.effectPath, new File(effect).getName()).toPath());
        }
        // Robolectric's media stand-ins know only what is registered: the copied music and sound effects.
        for (String folder : new String[]{StorageConfig.cachePath, StorageConfig.effectPath}) {
            // Every file in both folders gets a duration of 3000 ms from both the metadata
            // retriever and the media player. The music tests rely on this length for each default
            // track.
            for (File audio : new File(folder).listFiles()) {
                ShadowMediaMetadataRetriever.addMetadata(audio.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
        }
        // The editor is not started here. The intent Home hands to the system is taken and used to
        // build the editor activity, so the editor sees exactly the extras Home put in.
        VideoGenerateNewActivity.startWithNewClips(host, 6, clips, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoGenerateNewActivity.class, intent).setup();
        editor = controller.get();
        // Runs the work that the editor's setup posted to the main thread before the preview is
        // looked up.
        ShadowLooper.idleMainLooper();
        // The window system hands the preview its surface (Robolectric gives a TextureView none).
        TextureView preview = find(editor.getWindow().getDecorView(), IEPreviewView.class);
        // A real surface is never created, so the listener is called directly with a 360x360 size.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 360);
        // Handler messages run in order. Waiting for this empty task therefore means that
        // everything the surface callback queued on the render thread has finished. The main
        // looper is then idled for the results that thread posted back.
        BlockingRunnable.runAndWait(EditorManager.getInstance().getRenderThread().getHandler(), () -> { });
        ShadowLooper.idleMainLooper();
    }

    @After
    public void closeEditor() {
        // The engine is paused, and its render thread drained, before the activity is torn down.
        // This way no render task is still running while the activity is destroyed.
        EditorManager.getInstance().pause();
        BlockingRunnable.runAndWait(EditorManager.getInstance().getRenderThread().getHandler(), () -> { });
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first, with the view itself checked before its children in child order. Returns the
     * first match, or null when no view in the tree is of that type.
     */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Idling first lets pending fragment transactions commit. If no fragment carries the tag,
     * requireView is called on null and the test fails with an exception.
     */
    protected View dialog(String tag) {
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * Walks the menu rows and compares each row's label with the string resource label_tool_ plus
     * the name. It clicks the first match and idles. If no row matches, it fails with the name as
     * the message.
     */
    protected void tool(String name) {
        RecyclerView menu = editor.findViewById(R.id.rvMainMenu);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View row = row(menu, i);
            if (((TextView) row.findViewById(R.id.text_tools)).getText().equals(label(name))) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * An unknown name makes getIdentifier return 0, and getString then throws.
     */
    private String label(String name) {
        return editor.getString(editor.getResources().getIdentifier("label_tool_" + name, "string", editor.getPackageName()));
    }

    /** Opens the transition tool and picks the third transition of its first group for the clip under the play head. */
    protected void pickTransition() {
        tool("transition");
        RecyclerView groups = editor.findViewById(R.id.flEditPanel).findViewById(R.id.rvTransition);
        // The first click opens transition group 0. Its row holds a nested list with the same id,
        // and the third entry of that nested list is clicked.
        click(groups, 0);
        click(groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvTransition), 2);
    }

    /**
     * RecyclerView creates view holders only while laying out. The width is exactly 1080 and the
     * height is at most 1920. The list is then placed at its measured height, so rows up to that
     * height exist.
     */
    protected static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** The row at the position of a list, after scrolling to it and laying the list out. */
    protected static View row(RecyclerView list, int position) {
        // The scroll comes first, so that the position is among the laid-out children. Otherwise
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the row at the position of a list as a finger would, after laying the list out. */
    static void click(RecyclerView list, int position) {
        View row = row(list, position);
        // Some rows handle taps on an inner icon rather than on the row itself. The icon is
        // clicked only when it exists and has its own listener; otherwise the row is clicked.
        View icon = row.findViewById(R.id.iv_sticker_icon);
        (icon != null && icon.hasOnClickListeners() ? icon : row).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Long press on the lane item, then the drag events the system sends while the finger moves to x, y and lifts. */
    protected static void move(View lanes, View holder, float x, float y) {
        // The started and entered events sit at the item's current position, and the location and
        // drop events sit at the target. Idling 300 ms of looper time then runs any work the drop
        // posted with a delay.
        drag(lanes, holder, DragEvent.ACTION_DRAG_STARTED, holder.getX(), holder.getY());
        drag(lanes, holder, DragEvent.ACTION_DRAG_ENTERED, holder.getX(), holder.getY());
        drag(lanes, holder, DragEvent.ACTION_DRAG_LOCATION, x, y);
        drag(lanes, holder, DragEvent.ACTION_DROP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A lane item's handle, held at x from and let go at x to. */
    protected void trim(View lanes, View handle, float from, float to) {
        // There is no entered event, and y stays at 20. The edit panel is laid out between the
        // move and the drop, so views resized by the move have their new bounds before the drop
        // reads them.
        drag(lanes, handle, DragEvent.ACTION_DRAG_STARTED, from, 20);
        drag(lanes, handle, DragEvent.ACTION_DRAG_LOCATION, to, 20);
        layout(editor.findViewById(R.id.flEditPanel));
        drag(lanes, handle, DragEvent.ACTION_DROP, to, 20);
    }

    protected static void drag(View lanes, View dragged, int action, float x, float y) {
        // The dragged view travels as the local state, which is how the lane container can tell
        // which item is moving.
        lanes.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(dragged).build());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds an image clip that points at a file in the cache directory. The type string and
     * duration are stored exactly as given.
     */
    private DataVideoObj clip(String name, String type, long duration) {
        DataVideoObj obj = new DataVideoObj();
        obj.setIconResource(new File(dir, name).getPath());
        obj.setType(type);
        obj.setDurationLong(duration);
        return obj;
    }
}
