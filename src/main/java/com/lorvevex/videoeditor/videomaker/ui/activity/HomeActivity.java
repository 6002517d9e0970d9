/*
 * Runs the home screen: a two-page pager of project and video lists with tab labels kept in step,
 * a create button that shows an interstitial ad and then gates storage permission before opening
 * the media picker, and a one-time download of category thumbnails. The category list is fetched
 * only when none is stored and the network is up. Each thumbnail downloads on a thread pool and
 * reports back through handleMessage, and the list is saved only after every download succeeds.
 * Pressing back may show a non-cancelable rating dialog instead of leaving.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.client.ApiClient;
import com.lorvevex.videoeditor.videomaker.client.ResponseCallback;
import com.lorvevex.videoeditor.videomaker.response.CategoryResponse;
import com.lorvevex.videoeditor.videomaker.helper.AdBannerHelper;
import com.lorvevex.videoeditor.videomaker.helper.AssetCopier;
import com.lorvevex.videoeditor.videomaker.helper.DownloadTask;
import com.lorvevex.videoeditor.videomaker.helper.NetworkUtils;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.helper.StorageConfig;
import com.lorvevex.videoeditor.videomaker.model.Category;
import com.lorvevex.videoeditor.videomaker.adapter.FragmentListAdapter;
import com.lorvevex.videoeditor.videomaker.dialog.PermissionInfoDialog;
import com.lorvevex.videoeditor.videomaker.dialog.RatingDialog;
import com.lorvevex.videoeditor.videomaker.fragment.ProjectListFragment;
import com.lorvevex.videoeditor.videomaker.fragment.VideoListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handler.Callback lets this activity receive the per-download messages, and RatingListener
 * receives the choice made in the rating dialog.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener,
        RatingDialog.RatingListener, Handler.Callback {

    private View rlCreateVideo;
    private TextView tvTabProject, tvTabVideo;
    private FrameLayout adContainer;
    private View lineBottomTabImage, lineBottomTabVideo;
    private ViewPager viewPager;
    private ProjectListFragment projectFragment;
    private VideoListFragment videoFragment;
    private InterstitialAd interstitialAd;
    /**
     * Holds the fetched categories, with local paths filled in, until every thumbnail has arrived
     * and the list is stored.
     */
    private List<Category> categories;
    /**
     * Page the pager returns to on creation and on every resume, taken from the launch intent.
     */
    private int startPosition = 0;
    /**
     * Set once the interstitial has appeared, so the ad's dismiss callback opens the picker only
     * after a real showing.
     */
    private boolean adShown = false;

    /**
     * Index 0 (read) is the only permission checked before opening the picker; both are requested
     * together.
     */
    private final String[] storagePermissions = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Both launchers are registered as field initializers, so registration happens during
     * construction, before the activity starts, as the result API requires.
     */
    private final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    private final androidx.activity.result.ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Page 1 is the video list and any other page is the project list, matching the order
        // fragments are added in setupViewPager.
        @Override
        public void onPageSelected(int position) {
            if (position == 1) {
                showVideoTab();
            } else {
                showProjectTab();
            }
        }
        @Override public void onPageScrolled(int position, float offset, int pixels) {}
        @Override public void onPageScrollStateChanged(int state) {}
    };

    @Override protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    /**
     * The storage folder (when permission was granted on an earlier run), the web API client and the
     * bundled pattern, sound effect and default music assets are set up here, before any listener is attached.
     */
    @Override protected void setupListeners() {
        // Depends on initViews having already assigned rlCreateVideo and viewPager, since both get
        // listeners below.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, storagePermissions[0]) == PackageManager.PERMISSION_GRANTED) StorageConfig.createFolders(this);
        ApiClient.init(getApplicationContext());
        AssetCopier.copyPatternAssets(this);
        AssetCopier.copyEffectFolder(this, "soundeffects");
        AssetCopier.copyAudioFolder(this,  "default_music");
        rlCreateVideo.setOnClickListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override protected void onViewsReady() {
        projectFragment = new ProjectListFragment();
        videoFragment = new VideoListFragment();
        // A missing KEY_DATA_POSITION extra opens the project page (0).
        if (getIntent() != null)
            startPosition = getIntent().getIntExtra("KEY_DATA_POSITION", 0);
        setupViewPager();
        viewPager.setCurrentItem(startPosition);
        // The interstitial is loaded once here; after it is shown or fails, interstitialAd stays
        // null and later clicks go straight to the permission check.
        loadInterstitialAd(this);
        AdBannerHelper.loadBanner(this, adContainer);
        fetchCategories();
    }

    @Override protected void initViews() {
        rlCreateVideo = findViewById(R.id.rl_create_video);
        tvTabProject = findViewById(R.id.tv_tab_your_project);
        tvTabVideo = findViewById(R.id.tv_tab_your_video);
        adContainer = findViewById(R.id.adContainerView);
        lineBottomTabImage = findViewById(R.id.line_bottom_tab_image);
        lineBottomTabVideo = findViewById(R.id.line_bottom_tab_video);
        // The tab containers are wired here rather than in setupListeners; onClick tells them
        // apart by view id.
        findViewById(R.id.ln_tab_project).setOnClickListener(this);
        findViewById(R.id.ln_tab_video).setOnClickListener(this);
        viewPager = findViewById(R.id.viewPager);
    }

    private void setupViewPager() {
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());
        // The adapter is attached while still empty, so notifyDataSetChanged is needed for the
        // pager to pick up the two fragments added afterwards.
        viewPager.setAdapter(adapter);
        adapter.addFragment(projectFragment);
        adapter.addFragment(videoFragment);
        adapter.notifyDataSetChanged();
    }

    /**
     * Used both by tab clicks and by the page listener, so the tab colours and underline follow
     * swipes as well as taps.
     */
    public void showProjectTab() {
        viewPager.setCurrentItem(0);
        tvTabProject.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        tvTabVideo.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_2));
        lineBottomTabImage.setVisibility(View.VISIBLE);
        lineBottomTabVideo.setVisibility(View.INVISIBLE);
    }

    public void showVideoTab() {
        viewPager.setCurrentItem(1);
        tvTabVideo.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        tvTabProject.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_2));
        lineBottomTabImage.setVisibility(View.INVISIBLE);
        lineBottomTabVideo.setVisibility(View.VISIBLE);
    }

    /**
     * With no loaded ad, the create button goes straight to the permission check; otherwise the
     * ad's callbacks continue the flow.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            checkStoragePermissionAndOpen();
        }
    }

    private void loadInterstitialAd(Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                interstitialAd = null;
                // adShown is false on the first load, so a failure at that point only clears the
                // ad and does not open the picker by itself.
                if (adShown) checkStoragePermissionAndOpen();
            }
            @Override public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                Log.i("TAG", "onAdLoaded");
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                        // A show failure still opens the picker, so the user is not left waiting
                        // after tapping create.
                        checkStoragePermissionAndOpen();
                    }
                    @Override public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                        adShown = true;
                    }
                    @Override public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                        // After dismissal the field is null, so the next create tap skips the ad
                        // entirely.
                        if (adShown) checkStoragePermissionAndOpen();
                    }
                });
            }
        });
    }

    public void checkStoragePermissionAndOpen() {
        int read  = androidx.core.content.ContextCompat.checkSelfPermission(this, storagePermissions[0]);
        // Only read permission is checked here; below Android M nothing happens when it is not
        // granted, because runtime requests do not exist there.
        if (read == PackageManager.PERMISSION_GRANTED) {
            SelectImageVideosActivity.startForAll(this, 1000);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionWithRationale();
        }
    }

    private void requestPermissionWithRationale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The stored KEY_SAVE_PERMISSION flag marks that the system prompt was already shown
            // once, so every later attempt goes through the explanation dialog first.
            if (shouldShowRequestPermissionRationale(storagePermissions[0]) ||
                    SettingsStore.getInstance(this).getBoolean("KEY_SAVE_PERMISSION", false)) {
                showPermissionRationale();
            } else {
                SettingsStore.getInstance(this).putBoolean("KEY_SAVE_PERMISSION", true);
                permissionLauncher.launch(storagePermissions);
            }
        }
    }

    private void showPermissionRationale() {
        PermissionInfoDialog.show(this, () -> requestStoragePermission()).show();
    }

    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the system no longer offers a rationale after a prior request, a new prompt
            // would not appear, so the user is sent to the app's settings page instead.
            if (!shouldShowRequestPermissionRationale(storagePermissions[0])) {
                openAppSettings();
            } else {
                permissionLauncher.launch(storagePermissions);
            }
        }
    }

    private void onPermissionsResult(Map<String, Boolean> results) {
        // Checks for null first because the result map may lack the key, and unboxing a missing
        // Boolean would throw.
        if (results.get(storagePermissions[0]) != null &&
                results.get(storagePermissions[0])) {
            StorageConfig.createFolders(this);
            SelectImageVideosActivity.startForAll(this, 1000);
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        settingsLauncher.launch(intent);
    }

    private void onSettingsResult(ActivityResult result) {
        // Continues to folder creation and the picker only when both read and write are granted by
        // the time the settings screen returns and the result code is not RESULT_OK.
        if (result.getResultCode() != Activity.RESULT_OK
                && androidx.core.content.ContextCompat.checkSelfPermission(this, storagePermissions[0]) == PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(this, storagePermissions[1]) == PackageManager.PERMISSION_GRANTED) {
            StorageConfig.createFolders(this);
            SelectImageVideosActivity.startForAll(this, 1000);
        }
    }

    private boolean showRateDialogIfDue() {
        // The rate-later time is compared in seconds, and 30 * 60 is 1800 seconds. For example, a
        // stored time 2000 seconds ago with a rating of 1 shows the dialog.
        long secondsSinceRateLater = System.currentTimeMillis() / 1000 - SettingsStore.getInstance(this).getRateLaterTime();
        if (SettingsStore.getInstance(this).getRating() == 1 && secondsSinceRateLater > 30 * 60) {
            showRateDialog();
            // Returning true makes onBackPressed consume the back press, so the activity stays
            // open behind the dialog.
            return true;
        }
        return false;
    }

    @Override public void onRated(int rating) {
        SettingsStore.getInstance(this).setRating(rating);
        // A rating of 0 opens the store page and leaves this activity open; any other value stores
        // the rating and closes the screen.
        if (rating == 0) goToPlayStore();
        else finish();
    }

    private void goToPlayStore() {
        final String app = getPackageName();
        Log.e("ttt", "goToPlayStore: " + app);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
        } catch (final android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app)));
        }
    }

    private void showRateDialog() {
        androidx.fragment.app.DialogFragment d = RatingDialog.newInstance();
        d.setCancelable(false);
        d.show(getSupportFragmentManager(), "Home");
    }

    private void startCategoryDownloads(List<Category> list) {
        // Set before any task is queued so handleMessage divides by the full count even if a
        // download finishes at once.
        totalCategories = list.size();
        int cores = Runtime.getRuntime().availableProcessors();
        // Pool size is twice the core count, for example 8 threads on 4 cores; the unbounded queue
        // holds any categories beyond that.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(cores * 2, cores * 2,
                60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        Log.e("ttt", "start first downloadDataThread: " + System.currentTimeMillis() + ":" + cores);
        for (int i = 0; i < totalCategories; i++) {
            String url = list.get(i).getLogoUrlThumbnail();
            // Each task gets its index, remote thumbnail URL, target file name and path, and a
            // Handler whose callback is this activity.
            pool.execute(new DownloadTask(i, url, list.get(i).getFilename(),
                    list.get(i).getLocalPath(), new Handler(this)));
        }
    }

    private void fetchCategories() {
        List<Category> saved = SettingsStore.getInstance(this).getList("KEY_CATEGORY", Category.class);
        Log.e("ttt", "downloadFirst: " + saved);
        // A stored non-empty list means a previous run finished every download, so nothing is
        // fetched again.
        if (saved != null && !saved.isEmpty()) return;
        if (!NetworkUtils.isNetworkAvailable(this)) return;

        ApiClient.getApi().getCategories(30)
                .enqueue(new ResponseCallback<CategoryResponse>() {
                    @Override public void onSuccess(CategoryResponse entity) {
                        Log.e("ttt", "onSuccess: " + entity);
                        if (entity.getResults() != null) {
                            Log.e("ttt", "onSuccess: " + entity.getResults().size());
                            List<Category> list = entity.getResults();
                            List<String> logos = new ArrayList<>();
                            int index = 0;
                            for (Category c : list) {
                                // Incremented before use, so names start at 1: the third category
                                // becomes 3.png under the external files Downloads/Images/CATEGORY
                                // folder.
                                index += 1;
                                logos.add(c.getLogoUrlThumbnail());
                                c.setLocalPath(getExternalFilesDir(null) + File.separator +
                                        Environment.DIRECTORY_DOWNLOADS + "/Images/CATEGORY/" + index + ".png");
                                c.setFilename(index + ".png");
                            }
                            // Kept in the field because handleMessage saves this same list once
                            // the last download reports.
                            categories = list;
                            startCategoryDownloads(list);
                        }
                    }
                    @Override public void onError(String error) {
                        Log.e("ttt", "onError: " + error);
                    }
                });
    }

    /**
     * Written by handleMessage and startCategoryDownloads; a null entity result leaves both at
     * zero and no task runs.
     */
    private int downloadedCount = 0, totalCategories = 0;
    @Override public boolean handleMessage(Message msg) {
        // A failed thumbnail never counts, so the list is not saved and the next start fetches again.
        if ("Thread Failed".equals(msg.obj)) return true;
        downloadedCount += 1;
        // Integer division: reaches 100 only once every download task has reported back
        float percent = downloadedCount / totalCategories * 100;
        // With 5 categories, four successes give 4 / 5 = 0, so 0%; the fifth gives 1 * 100 = 100.
        if (percent >= 100) {
            Log.e("ttt", "All item download: " + System.currentTimeMillis());
            SettingsStore.getInstance(this).putList("KEY_CATEGORY", categories);
        }
        return true;
    }

    @Override public void onBackPressed() {
        // The rating dialog takes the place of leaving when it is due.
        if (!showRateDialogIfDue()) super.onBackPressed();
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.ln_tab_project) showProjectTab();
        else if (v.getId() == R.id.ln_tab_video) showVideoTab();
        else if (v.getId() == R.id.rl_create_video) showInterstitialAd();
    }

    @Override protected void onResume() {
        super.onResume();
        // Resets the page to the intent's start position on every resume, so a tab the user picked
        // is not kept after returning to this screen.
        viewPager.setCurrentItem(startPosition);
    }
}
