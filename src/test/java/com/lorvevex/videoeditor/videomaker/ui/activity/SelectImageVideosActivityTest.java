/*
 * Exercises SelectImageVideosActivity, the picker that gathers images and videos into a
 * MediaViewModel selection and passes it on. Two tests fill the selection straight through the
 * view model and press ivNext to check the clip limit. The others read rows from Media, an
 * in-memory ContentProvider registered under MediaStore's authority. They tap tiles that tile()
 * lays out, trim a clip in TrimVideoActivity, and follow the picks into the editor launch or
 * through a recreation. The @Before hook calls EditorLaunch.forgetRunningEditor, so state left by
 * one test cannot reach the next.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import static com.brirolio.imageeditor.TestMedia.ffmpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.viewmodel.MediaViewModel;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SelectImageVideosActivityTest {

    @Before
    public void forgetRunningEditor() throws Exception {
        EditorLaunch.forgetRunningEditor();
    }

    @Test
    public void addedClipsCountAgainstTheProjectLimit() {
        // Type 2 with 99 clips already in the project: two more picks make 101, one more makes
        // 100.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectImageVideosActivity.class)
                .putExtra("REQUEST_CODE", 114).putExtra("type", 2).putExtra("current_num_clips", 99);
        SelectImageVideosActivity activity = Robolectric.buildActivity(SelectImageVideosActivity.class, intent).setup().get();
        MediaViewModel viewModel = new ViewModelProvider(activity).get(MediaViewModel.class);
        DataVideoObj first = image("/sdcard/a.jpg");
        viewModel.setItemSelected(true, first);
        viewModel.setItemSelected(true, image("/sdcard/b.jpg"));

        // 99 + 2 = 101 clips, so the picker stays open.
        activity.findViewById(R.id.ivNext).performClick();
        assertFalse(activity.isFinishing());

        // Dropping one pick leaves 99 + 1 = 100, which is accepted, and the result carries the
        // remaining pick.
        viewModel.removeItem(first);
        activity.findViewById(R.id.ivNext).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // The path comes back through iconResource, where image() stored it.
        assertEquals("/sdcard/b.jpg", result.<DataVideoObj>getParcelableArrayListExtra("image path list").get(0).getIconResource());
    }

    @Test
    public void moreThanHundredItemsStayInThePicker() {
        SelectImageVideosActivity activity = Robolectric.buildActivity(SelectImageVideosActivity.class,
                new Intent().putExtra("REQUEST_CODE", 1000).putExtra("type", 0)).setup().get();
        MediaViewModel viewModel = new ViewModelProvider(activity).get(MediaViewModel.class);
        // i runs from 0 through 100 inclusive, so 101 items are selected.
        for (int i = 0; i <= 100; i++) {
            viewModel.setItemSelected(true, image("/sdcard/" + i + ".jpg"));
        }
        activity.findViewById(R.id.ivNext).performClick();
        assertFalse(activity.isFinishing());
        // No dialog was created at all, not even the confirm dialog that an accepted selection
        // opens.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so the generated media
     * do not outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickFromMediaStoreTrimAndGoToTheEditorWithTransitions() throws Exception {
        // Registers Media under MediaStore's authority, so the MediaStore content URIs the picker
        // queries resolve to it.
        Robolectric.setupContentProvider(Media.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues image = new ContentValues();
        // ffmpeg writes a single red 64x48 frame and returns the file, whose path becomes the
        // _data column.
        image.put("_data", ffmpeg(new File(folder.getRoot(), "a.png"), "-f", "lavfi", "-i", "color=c=red:s=64x48", "-frames:v", "1").getPath());
        image.put("_size", "1000");
        resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), image);
        ContentValues video = new ContentValues();
        video.put("_data", ffmpeg(new File(folder.getRoot(), "b.mp4"), "-f", "lavfi", "-i", "testsrc=d=2:s=64x48:r=10", "-pix_fmt", "yuv420p").getPath());
        video.put("_size", "1000");
        video.put("title", "b");
        // The duration column matches the clip: 2 s gives 2000 ms.
        video.put("duration", "2000");
        resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), video);

        SelectImageVideosActivity activity = Robolectric.buildActivity(SelectImageVideosActivity.class,
                new Intent().putExtra("REQUEST_CODE", 1000).putExtra("type", 0)).setup().get();
        // Idling lets the media loaded for the picker reach its lists.
        ShadowLooper.idleMainLooper();
        RecyclerView images = activity.findViewById(R.id.recycle_view_image);
        // Tapping a tile picks it, and img_extend opens the full preview fragment tagged full.
        tile(images).performClick();
        tile(images).findViewById(R.id.img_extend).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("full"));
        activity.findViewById(R.id.ln_tab_video).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView videos = activity.findViewById(R.id.recycle_view_videos);
        // A second tap on a picked tile unpicks it, so no videos are counted.
        tile(videos).performClick();
        tile(videos).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_number_videos).getVisibility());
        tile(videos).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1 " + activity.getString(R.string.video), ((TextView) activity.findViewById(R.id.tv_number_videos)).getText().toString());
        // The selected strip holds both the image and the video.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view_selected)).getAdapter().getItemCount());

        tile(videos).findViewById(R.id.img_extend).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("full_video"));
        // img_cut_video starts TrimVideoActivity; the test builds the trimmer from that same
        // intent and later feeds its result back.
        tile(videos).findViewById(R.id.img_cut_video).performClick();
        Intent trim = shadowOf(activity).getNextStartedActivity();
        TrimVideoActivity trimmer = Robolectric.buildActivity(TrimVideoActivity.class, trim).setup().get();
        View range = trimmer.findViewById(R.id.seekBar_CurrentTime);
        // The range bar has no size until it is laid out; at 1000 px wide, the touch x positions
        // map onto the clip's length.
        range.layout(0, 0, 1000, 100);
        long now = SystemClock.uptimeMillis();
        // Dragging from the right end (x 1000) to the middle (x 500) pulls the end thumb roughly
        // halfway, to about 1000 of the 2000 ms.
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1000, 50, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 500, 50, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 50, 0));
        trimmer.findViewById(R.id.tvEraseBlur).performClick();
        // Delivers the trimmer's result to the picker as if the trimmer had finished and returned.
        shadowOf(activity).receiveResult(trim, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());

        activity.findViewById(R.id.ivNext).performClick();
        // ivNext asks for confirmation before leaving for the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertTrue(editor.getBooleanExtra("EXTRA_ADD_TRANSITION", false));
        ArrayList<DataVideoObj> clips = editor.getParcelableArrayListExtra("image path list");
        assertEquals(2, clips.size());
        // Only a strict cut is checked: the end of the trimmed clip must fall inside (0, 2000) ms.
        assertTrue(clips.get(1).getEndTime() > 0 && clips.get(1).getEndTime() < 2000);
        assertTrue(activity.isFinishing());
    }

    private static View tile(RecyclerView list) {
        // RecyclerView creates no item views until it is measured and laid out; the width is fixed
        // at 1080 and the height may grow up to 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // The list is laid out again on every call, so tiles rebound after a click come back
        // current; an empty list has no holder at position 0.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }


    /** MediaStore's tables as the app reads them: one per media kind, rows inserted through the resolver. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts as long as the provider.
            db = SQLiteDatabase.create(null);
            // The table names match the second path segment of MediaStore's external URIs: for
            // external/images/media it is images, and likewise video and audio.
            for (String table : new String[]{"images", "video", "audio"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, artist TEXT,"
                        + " title TEXT, duration TEXT, _size TEXT, date_added INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The table comes from path segment 1, and grouping is ignored; the projection,
            // selection and order go to SQLite as given.
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the URI; SQLiteDatabase.insert returns -1 on failure, and
            // that value then becomes the id.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing, and both report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static DataVideoObj image(String path) {
        // Builds a picked image whose path is kept in iconResource, with type TYPE_IMAGE.
        DataVideoObj obj = new DataVideoObj();
        obj.setIconResource(path);
        obj.setType("TYPE_IMAGE");
        return obj;
    }

    @Test
    public void aPickShowsInEachTabOpenedOrRebuiltAfterIt() {
        Robolectric.setupContentProvider(Media.class, "media");
        ContentValues row = new ContentValues();
        row.put("_data", "/sdcard/a.jpg");
        row.put("_size", "1000");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), row);
        ActivityController<SelectImageVideosActivity> screen = Robolectric.buildActivity(SelectImageVideosActivity.class,
                new Intent().putExtra("REQUEST_CODE", 1000).putExtra("type", 0)).setup();
        // The pick goes straight into the view model, and recreate() then rebuilds the activity
        // while keeping the view model, as a configuration change does.
        new ViewModelProvider(screen.get()).get(MediaViewModel.class).setItemSelected(true, image("/sdcard/a.jpg"));
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // The rebuilt image tab shows the overlay on the picked tile.
        assertEquals(View.VISIBLE, tile(screen.get().findViewById(R.id.recycle_view_image)).findViewById(R.id.fr_overlay).getVisibility());
        screen.get().findViewById(R.id.ln_tab_video).performClick();
        ShadowLooper.idleMainLooper();
        // The tab opened after the pick numbers the same item 1 in recycle_view_all.
        assertEquals("1", ((TextView) tile(screen.get().findViewById(R.id.recycle_view_all)).findViewById(R.id.tv_number_choose)).getText().toString());
    }
}
