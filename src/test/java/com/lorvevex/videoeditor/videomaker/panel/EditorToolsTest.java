package com.lorvevex.videoeditor.videomaker.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.view.TextureView;
import android.view.ViewGroup;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.IEPreviewView;
import com.brirolio.imageeditor.tasks.BlockingRunnable;
import com.lorvevex.videoeditor.videomaker.ui.activity.EditorLaunch;
import com.lorvevex.videoeditor.videomaker.helper.StorageConfig;
import com.lorvevex.videoeditor.videomaker.ui.activity.HomeActivity;
import com.brirolio.imageeditor.ops.StickerItem;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.ui.activity.VideoGenerateNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/** Each editor tool, opened from the editor's tool menu on a new project of three images, as Home opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    private ActivityController<VideoGenerateNewActivity> controller;
    private VideoGenerateNewActivity editor;
    private File dir;

    @Before
    public void openEditor() throws Exception {
        EditorLaunch.forgetRunningEditor();
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        ffmpeg("-f", "lavfi", "-i", "color=red:s=32x32", "-frames:v", "1", new File(dir, "a.png").getPath());
        ArrayList<DataVideoObj> clips = new ArrayList<>();
        for (int i = 0; i < 3; i++) clips.add(clip("a.png", "TYPE_IMAGE", 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric lists asset folders with their sub-paths, so the copy the device makes at Home start is made here.
        for (String effect : host.getAssets().list("soundeffects")) {
            java.nio.file.Files.copy(host.getAssets().open("soundeffects/" + effect),
                    new File(StorageConfig.tempPath, new File(effect).getName()).toPath());
        }
        // Robolectric's media stand-ins know only what is registered: the copied music and sound effects.
        for (String folder : new String[]{StorageConfig.cachePath, StorageConfig.tempPath}) {
            for (File audio : new File(folder).listFiles()) {
                ShadowMediaMetadataRetriever.addMetadata(audio.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
        }
        VideoGenerateNewActivity.startWithNewClips(host, 6, clips, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(VideoGenerateNewActivity.class, intent).setup();
        editor = controller.get();
        ShadowLooper.idleMainLooper();
        // The window system hands the preview its surface (Robolectric gives a TextureView none).
        TextureView preview = find(editor.getWindow().getDecorView(), IEPreviewView.class);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 360);
        BlockingRunnable.runAndWait(EditorManager.getInstance().getRenderThread().getHandler(), () -> { });
        ShadowLooper.idleMainLooper();
    }

    @After
    public void closeEditor() {
        EditorManager.getInstance().pause();
        BlockingRunnable.runAndWait(EditorManager.getInstance().getRenderThread().getHandler(), () -> { });
        controller.pause().stop().destroy();
    }

    @Test
    public void transitionPickedThenAppliedToAll() {
        tool("TOOL_TRANSITION");
        RecyclerView groups = editor.findViewById(R.id.flEditPanel).findViewById(R.id.rvTransition);
        click(groups, 0);
        click(groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvTransition), 2);
        assertEquals(1, EditorManager.getInstance().getClip(0).getTransition().getId());
        editor.findViewById(R.id.ivApplyToAll).performClick();
        assertEquals(1, EditorManager.getInstance().getClip(1).getTransition().getId());
    }

    @Test
    public void soundEffectBecomesMusicTrack() {
        int tracks = EditorManager.getInstance().getMusicTracks().size();
        tool("TOOL_MUSIC");
        click(editor.findViewById(R.id.rvMusicMenu), 0);
        click(dialog("effect").findViewById(R.id.rvEffect), 0);
        click(dialog("effect_selected").findViewById(R.id.rvEffect), 0);
        dialog("effect_selected").findViewById(R.id.rvEffect).findViewById(R.id.ivActionMusic).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(tracks + 1, EditorManager.getInstance().getMusicTracks().size());
    }

    @Test
    public void builtInStickerBecomesLayer() {
        tool("TOOL_STIKER");
        click(editor.findViewById(R.id.rvStickerText), 0);
        click(editor.findViewById(R.id.rvStickerMenu), 0);
        click(editor.findViewById(R.id.rvSticker), 0);
        assertEquals(1, EditorManager.getInstance().getLayers().size());
    }

    @Test
    public void typedTextBecomesLayer() {
        tool("TOOL_TEXT");
        ((EditText) editor.findViewById(R.id.edtInput)).setText("Hi");
        editor.findViewById(R.id.btnApply).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Hi", ((StickerItem) EditorManager.getInstance().getLayers().get(0)).getText());
    }

    @Test
    public void filterAndEffectAppliedToAllClips() {
        tool("TOOL_FILTER");
        click(editor.findViewById(R.id.rvFilter), 1);
        assertNotNull(EditorManager.getInstance().getFilterOperation(0));
        editor.findViewById(R.id.tvEffect).performClick();
        click(editor.findViewById(R.id.rvFilter), 1);
        editor.findViewById(R.id.ivApplyToAll).performClick();
        assertNotNull(EditorManager.getInstance().getFilterOperation(2));
        assertEquals(EditorManager.getInstance().getEffect(0).getType(), EditorManager.getInstance().getEffect(2).getType());
    }

    @Test
    public void qualityDialogStartsExportAtChosenHeight() {
        editor.findViewById(R.id.ivSave).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = dialog("Quality");
        dialog.findViewById(R.id.rd720).performClick();
        dialog.findViewById(R.id.tvSave).performClick();
        Intent export = shadowOf(editor).getNextStartedActivity();
        assertEquals(720, export.getIntExtra("KEY_PREVIEW_HEIGHT_OUTPUT", -1));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private View dialog(String tag) {
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private void tool(String type) {
        RecyclerView menu = editor.findViewById(R.id.rvMainMenu);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            layout(menu);
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.text_tools)).getText().equals(label(type))) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(type);
    }

    private String label(String type) {
        int id = Map.of("TOOL_TRANSITION", R.string.label_tool_transition, "TOOL_MUSIC", R.string.label_tool_music,
                "TOOL_STIKER", R.string.label_tool_sticker, "TOOL_TEXT", R.string.label_tool_text,
                "TOOL_FILTER", R.string.label_tool_filter).get(type);
        return editor.getString(id);
    }

    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** Clicks the row at the position of a list as a finger would, after laying the list out. */
    static void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View icon = row.findViewById(R.id.iv_sticker_icon);
        (icon != null && icon.hasOnClickListeners() ? icon : row).performClick();
        ShadowLooper.idleMainLooper();
    }

    private DataVideoObj clip(String name, String type, long duration) {
        DataVideoObj obj = new DataVideoObj();
        obj.setIconResource(new File(dir, name).getPath());
        obj.setType(type);
        obj.setDurationLong(duration);
        return obj;
    }

    private static void ffmpeg(String... args) throws Exception {
        ArrayList<String> command = new ArrayList<>(java.util.List.of("/usr/bin/ffmpeg", "-y", "-v", "error"));
        command.addAll(java.util.List.of(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
