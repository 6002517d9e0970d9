/*
 * Drives the home screen with its two pages, saved projects and exported videos, through real
 * rows, popup menus, dialogs and snackbars, and checks the results in SettingsStore and on disk.
 * Projects are written into the store the same way the editor saves them, videos are made with
 * ffmpeg in the storage folder, and the category tests serve folders over a local HTTP server. The
 * store and FileProvider keep static state across tests in one process, so clearSettings resets
 * both before every test. Lists are measured and laid out by hand before rows are read, because
 * rows only exist once the RecyclerView has bound them.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.TestMedia;
import com.brirolio.imageeditor.save.ProjectData;
import com.brirolio.imageeditor.utils.GsonUtils;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.fragment.ProjectListFragment;
import com.lorvevex.videoeditor.videomaker.fragment.VideoListFragment;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.helper.StorageConfig;
import com.lorvevex.videoeditor.videomaker.model.Category;
import com.lorvevex.videoeditor.videomaker.service.GenerateVideoService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StickerApiServer;

/**
 * Storage permissions start denied in each test; tests that touch files call grant first.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * SettingsStore is reached through getInstance, so every test and the activity share the same
     * store object.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsStore store = SettingsStore.getInstance(app);

    /** The store keeps the first test's preferences, so each test starts from none. */
    @Before
    public void clearSettings() throws Exception {
        // Clears the editor's static start guard, which a test that only checks the editor intent
        // never resets.
        EditorLaunch.forgetRunningEditor();
        // The keys are copied into a new list first, so removing them does not change the map
        // being iterated.
        for (String key : new ArrayList<>(store.getAll().keySet())) store.remove(key);
        // FileProvider keeps the roots of the first sandbox that used it; each test has its own folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The FileProvider cache is static and private, so it is reached by reflection and emptied
        // before each test.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void storageFolderIsReadyAtStartWhenPermissionWasGrantedEarlier() {
        // The folder is cleared first, so only startup can set it, and only because the permission
        // was already granted.
        StorageConfig.folder = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNotNull(StorageConfig.folder);
        assertTrue(StorageConfig.folder.isDirectory());
    }

    @Test
    public void tabsAndSwipesSwitchPageAndHighlightAndTheExtraPicksTheFirstPage() {
        // The KEY_DATA_POSITION extra opens the pager on page 1, the videos page.
        HomeActivity home = home(1);
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Your projects", ((TextView) home.findViewById(R.id.tv_tab_your_project)).getText().toString());
        assertEquals("Your videos", ((TextView) home.findViewById(R.id.tv_tab_your_video)).getText().toString());
        home.findViewById(R.id.ln_tab_project).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Picking the projects tab hides the videos underline; swiping back shows it again and
        // turns the videos label white.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.line_bottom_tab_video).getVisibility());
        pager.setCurrentItem(1, true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.line_bottom_tab_video).getVisibility());
        assertEquals(home.getColor(R.color.white), ((TextView) home.findViewById(R.id.tv_tab_your_video)).getCurrentTextColor());
    }

    /**
     * Timestamps of 1000 and 2000 make PROJECT_2 the newest, so it fills row 0.
     */
    @Test
    public void savedProjectsAreListedNewestFirstAndOpenedRenamedCopiedAndDeleted() throws Exception {
        grant();
        saveProject(1, image("a.png"), 1000);
        saveProject(2, image("b.png"), 2000);
        HomeActivity home = home(0);
        RecyclerView list = list(home, ProjectListFragment.class);
        row(list, 0).performClick();
        assertEquals("PROJECT_2", shadowOf(home).getNextStartedActivity().getStringExtra("PROJECT_ID"));

        Dialog rename = menu(list, 0, R.id.tvRename);
        EditText name = rename.findViewById(R.id.edt_text);
        // A blank name is refused with a snackbar shown on the rename dialog's own window, not the
        // activity's.
        name.setText(" ");
        name.requestFocus();
        rename.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Name must not be empty", snackbar(rename.getWindow().getDecorView()));
        name.setText("Trip");
        rename.findViewById(R.id.btn_confirm).performClick();
        // The rename is read back from the stored JSON, not from the list row.
        assertEquals("Trip", project("PROJECT_2").getName());

        // Copying takes the next id after MAX_ID 2, so the copy is PROJECT_3 and is named after
        // its id.
        menu(list, 1, R.id.tvCopy);
        assertEquals("PROJECT_3", project("PROJECT_3").getName());
        assertEquals(3, list.getAdapter().getItemCount());
        // The asserts show that row 2 then holds PROJECT_1: deleting it empties its stored entry
        // and leaves two rows.
        menu(list, 2, R.id.tvDelete).findViewById(R.id.btn_confirm).performClick();
        assertEquals("", store.getString("PROJECT_1", ""));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * The project entry stays in the store but its clip file is removed, so opening it fails the
     * file check.
     */
    @Test
    public void aProjectWithAMissingFileIsReportedDamagedAndNotOpened() throws Exception {
        grant();
        File clip = image("a.png");
        saveProject(1, clip, 1000);
        assertTrue(clip.delete());
        HomeActivity home = home(0);
        row(list(home, ProjectListFragment.class), 0).performClick();
        ShadowLooper.idleMainLooper();
        // No activity is started at all, so the editor never opens a project with a missing clip.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Project file is damaged", snackbar(home.getWindow().getDecorView()));
    }

    @Test
    public void exportedVideosAreListedPlayedRenamedSharedShownAndDeleted() throws Exception {
        grant();
        StorageConfig.createFolders(app);
        // The file is named like an export and placed in the storage folder, which is where the
        // videos page looks.
        File video = ffmpeg(new File(StorageConfig.folder, "video_maker_1.mp4"), "testsrc=d=1:s=64x48:r=10");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        HomeActivity home = home(1);
        RecyclerView list = list(home, VideoListFragment.class);
        row(list, 0).performClick();
        ShadowLooper.idleMainLooper();
        Fragment preview = home.getSupportFragmentManager().findFragmentByTag("full");
        // The registered 1000 ms is shown as 00:01 in the full-screen preview that the row tap
        // opens.
        assertEquals("00:01", ((TextView) preview.requireView().findViewById(R.id.tvMusicDuration)).getText().toString());

        Dialog rename = menu(list, 0, R.id.tvRename);
        ((EditText) rename.findViewById(R.id.edt_text)).setText("trip");
        rename.findViewById(R.id.btn_confirm).performClick();
        File renamed = new File(StorageConfig.folder, "trip.mp4");
        // Renaming to "trip" keeps the .mp4 extension on disk.
        assertTrue(renamed.exists());

        menu(list, 0, R.id.tvShare);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The share chooser wraps the real send intent, and the stream URI is read from that inner
        // intent.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lorvevex.videoeditor.videomaker.fileprovider", stream.getAuthority());
        menu(list, 0, R.id.tvInfo);
        ShadowLooper.idleMainLooper();
        assertEquals("Path: " + renamed.getPath(), snackbar(home.getWindow().getDecorView()));

        menu(list, 0, R.id.tvDelete).findViewById(R.id.btn_confirm).performClick();
        assertFalse(renamed.exists());
        // Deleting the only video shows the empty-list placeholder.
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.ln_no_video_created).getVisibility());
    }

    /**
     * Walks the permission flow: a first request, then an explanation dialog once denied, then app
     * settings, with each grant opening the picker.
     */
    @Test
    public void createVideoAsksForStorageThenExplainsThenSendsToSettingsAndOpensThePicker() {
        HomeActivity home = home(0);
        home.findViewById(R.id.rl_create_video).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        grant();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(SelectImageVideosActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.rl_create_video).performClick();
        // With the permission now denied, the click shows the explanation dialog, and its confirm
        // button leads to app settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        grant();
        // Coming back from settings, even with RESULT_CANCELED, rechecks the permission; it is now
        // granted, so the picker opens with request code 1000.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(1000, shadowOf(home).getNextStartedActivity().getIntExtra("REQUEST_CODE", 0));
    }

    /**
     * rate() resets the rating to 1 and the later time to 0 on each call, so every call shows the
     * dialog again on back.
     */
    @Test
    public void backShowsTheRatingDialogWhoseAnswersOpenTheStoreOrWaitOrStop() {
        HomeActivity home = rate(R.id.tvRating);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        home = rate(R.id.tvLater);
        assertTrue(home.isFinishing());
        // A fresh screen after Later finishes on back as well.
        home = home(0);
        home.onBackPressed();
        assertTrue(home.isFinishing());
        rate(R.id.tvThank);
        // Thank stores a rating of 2.
        assertEquals(2, store.getRating());
    }

    @Test
    public void categoriesAreFetchedFromTheServerAndTheirThumbnailsDownloadedAndSaved() throws Exception {
        // Each folder name under api becomes a category served by the local server; both logos are
        // 8x8 red PNGs, so they are the same size.
        File logo = ffmpeg(new File(folder.newFolder("api", "10_animals"), "logo.png"), "color=c=red:s=8x8");
        ffmpeg(new File(folder.newFolder("api", "20_food"), "logo.png"), "color=c=red:s=8x8");
        HttpServer server = StickerApiServer.start(new File(folder.getRoot(), "api"), 18080);
        try {
            home(0);
            // Waits up to 200 × 50 ms for the category list to be saved, idling the looper so
            // main-thread callbacks run.
            for (int i = 0; i < 200 && store.getList("KEY_CATEGORY", Category.class) == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // The server is stopped in finally so its port is free for the next test even when the
            // wait throws.
            server.stop(0);
        }
        List<Category> saved = store.getList("KEY_CATEGORY", Category.class);
        assertEquals(2, saved.size());
        // Each saved category points to a local file as large as the logo served, showing the
        // download finished.
        for (Category c : saved) assertEquals(logo.length(), new File(c.getLocalPath()).length());
    }

    @Test
    public void categoriesWithAThumbnailThatFailsAreNotSaved() throws Exception {
        ffmpeg(new File(folder.newFolder("api", "10_animals"), "logo.png"), "color=c=red:s=8x8");
        // The second category has no logo file, so its thumbnail download fails.
        folder.newFolder("api", "20_food"); // no logo to download
        HttpServer server = StickerApiServer.start(new File(folder.getRoot(), "api"), 18080);
        try {
            home(0);
            // A list that is never saved cannot be polled for, so the test waits a fixed 40 × 50
            // ms before checking.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            server.stop(0);
        }
        // One failed thumbnail keeps the whole list out of the store, not just the failed
        // category.
        assertNull(store.getList("KEY_CATEGORY", Category.class));
    }

    @Test
    public void aResultNotificationOpensTheOutputScreen() throws Exception {
        // An initialised, empty project gives the service something to export; the bare intent
        // carries no export extras.
        EditorManager.getInstance().init(app);
        EditorManager.getInstance().newProject();
        GenerateVideoService service = Robolectric.buildService(GenerateVideoService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Waits up to 200 × 50 ms for result notification 0 without idling the looper.
        for (int i = 0; i < 200 && shadowOf(manager).getNotification(0) == null; i++) {
            Thread.sleep(50);
        }
        Notification result = shadowOf(manager).getNotification(0);
        Intent open = shadowOf(result.contentIntent).getSavedIntent();
        assertEquals(OutputVideoActivity.class.getName(), open.getComponent().getClassName());
        // A result with no output file carries an empty VIDEO_PATH.
        assertEquals("", open.getStringExtra("VIDEO_PATH"));
    }

    private HomeActivity home(int page) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("KEY_DATA_POSITION", page)).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private HomeActivity rate(int answer) {
        store.setRating(1);
        store.setRateLaterTime(0);
        HomeActivity home = home(0);
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Home");
        dialog.requireView().findViewById(answer).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns the list of the first fragment of that class, and fails the test if the page is not
     * attached.
     */
    private static RecyclerView list(HomeActivity home, Class<? extends Fragment> page) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.requireView().findViewById(R.id.recycle_view_image);
        }
        throw new AssertionError(page + " not shown");
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out at 1080x1920 so the holder for the position is bound; an unbound
        // position returns null and the access below throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps "more" on a row, then the menu entry, and returns the dialog it opens. */
    private Dialog menu(RecyclerView list, int position, int entry) {
        row(list, position).findViewById(R.id.img_more_info).performClick();
        // The menu entry is found in the latest popup window that the shadow application recorded.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the most recent dialog, which is the one the entry opened for rename and delete.
        return ShadowDialog.getLatestDialog();
    }

    private static String snackbar(View root) {
        TextView text = root.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar text view is found in that view tree.
        return text == null ? null : text.getText().toString();
    }

    private ProjectData project(String id) {
        return GsonUtils.getGson().fromJson(store.getString(id, ""), ProjectData.class);
    }

    /** Saves a one-image project as the editor does on leaving it. */
    private void saveProject(int n, File clip, long time) {
        EditorManager editor = EditorManager.getInstance();
        // Each call re-initialises the editor and starts a new project, so saved projects never
        // share clips.
        editor.init(app);
        editor.newProject();
        // Adds one image clip of 3000 ms at index 0.
        editor.addImageClip(0, clip.getPath(), 3000);
        ProjectData data = editor.saveProject();
        data.setName("PROJECT_" + n);
        data.setId("PROJECT_" + n);
        data.setTimestamp(time);
        store.putString(data.getId(), GsonUtils.getGson().toJson(data));
        // MAX_ID is set to this project's number, which decides the next id a copy receives.
        store.putInt("MAX_ID", n);
    }

    private File image(String name) throws Exception {
        return ffmpeg(new File(folder.getRoot(), name), "color=c=red:s=64x48");
    }

    private static File ffmpeg(File out, String source) throws Exception {
        // PNG targets get one frame; other targets get yuv420p pixel format.
        String[] frames = out.getName().endsWith(".png") ? new String[]{"-frames:v", "1"} : new String[]{"-pix_fmt", "yuv420p"};
        return TestMedia.ffmpeg(out, "-f", "lavfi", "-i", source, frames[0], frames[1]);
    }

    /**
     * A copy is started and then, before the looper runs, the old row is tapped twice; neither tap
     * may act on a list that is about to change.
     */
    @Test
    public void aRowTappedWhileItsListRedrawsIsIgnored() throws Exception {
        grant();
        saveProject(1, image("a.png"), 1000);
        StorageConfig.createFolders(app);
        ffmpeg(new File(StorageConfig.folder, "video_maker_1.mp4"), "testsrc=d=1:s=64x48:r=10");
        HomeActivity home = home(0);
        RecyclerView projects = list(home, ProjectListFragment.class);
        View project = row(projects, 0);
        project.findViewById(R.id.img_more_info).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tvCopy).performClick();
        // This tap and the more-button tap below come before any idle, while the copy's redraw is
        // still pending.
        project.performClick();
        project.findViewById(R.id.img_more_info).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        RecyclerView videos = list(home, VideoListFragment.class);
        View video = row(videos, 0);
        menu(videos, 0, R.id.tvDelete).findViewById(R.id.btn_confirm).performClick();
        // After deleting the video, the detached row's view is tapped; the preview fragment must
        // not open.
        video.performClick();
        video.findViewById(R.id.img_more_info).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("full"));
    }
}
