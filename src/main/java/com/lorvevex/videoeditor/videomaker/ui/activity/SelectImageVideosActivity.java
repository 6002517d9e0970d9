/*
 * Lets the user pick images and videos from paged tabs, then either returns the selection to the
 * caller or starts video generation with it. The launch helpers put three extras, which initViews
 * reads while it binds the views. onViewsReady then builds the pages and the horizontal strip of
 * chosen items, and only then subscribes to MediaViewModel. Each list the view model emits
 * replaces the local selectedItems copy and refreshes the strip, the counts and the labels. For
 * the images-only type, each emission instead goes straight to confirmSelection. confirmSelection
 * chooses by type whether to start generation or to set a result, and under which extra key.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brirolio.imageeditor.utils.Logger;
import com.google.android.material.snackbar.Snackbar;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.FragmentListAdapter;
import com.lorvevex.videoeditor.videomaker.adapter.ImageSelectedAdapter2;
import com.lorvevex.videoeditor.videomaker.dialog.TransitionAutoConfirmDialog;
import com.lorvevex.videoeditor.videomaker.fragment.SelectAllFragment;
import com.lorvevex.videoeditor.videomaker.fragment.SelectImageFragment;
import com.lorvevex.videoeditor.videomaker.fragment.SelectVideoFragment;
import com.lorvevex.videoeditor.videomaker.helper.AdBannerHelper;
import com.lorvevex.videoeditor.videomaker.helper.AssetCopier;
import com.lorvevex.videoeditor.videomaker.helper.PercentFormatter;
import com.lorvevex.videoeditor.videomaker.viewmodel.MediaViewModel;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

import java.util.ArrayList;
import java.util.List;

public class SelectImageVideosActivity extends BaseActivity implements View.OnClickListener {

    private View imgBack;
    private View nextButton;
    private ViewPager viewPager;
    private View tabImageLayout;
    private View tabVideoLayout;
    private View tabAllLayout;
    private TextView tabImageText;
    private TextView tabVideoText;
    private TextView tabAllText;
    private View tabImageLine;
    private View tabVideoLine;
    private View tabAllLine;
    private MediaViewModel viewModel;
    private int requestCode;
    private SelectImageFragment imageFragment;
    private SelectVideoFragment videoFragment;
    private SelectAllFragment allFragment;
    private TextView videoCountText, imageCountText;
    private View selectedContainer;
    private FrameLayout adContainer;

    private RecyclerView selectedRecycler;
    private ImageSelectedAdapter2 selectedAdapter;

    private int type;
    /**
     * Keeps the tab highlight in step with swipes. Page 1 is video and page 2 is all; position 0
     * and any other value fall back to the image tab.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 1:
                    selectVideoTab();
                    break;
                case 2:
                    selectAllTab();
                    break;
                default:
                    selectImageTab();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };
    /**
     * Local copy of the latest list emitted by the view model. It is passed on to generation and
     * put in the result intents, so it is refreshed wholesale and never edited item by item.
     */
    private final ArrayList<DataVideoObj> selectedItems = new ArrayList<>();
    private int videoCount = 0;
    private int imageCount = 0;
    /**
     * Number of clips the caller already has, read from the "current_num_clips" extra. Only the
     * type 2 limit check uses it.
     */
    private int currentClipCount = 0;

    /**
     * Recomputes both counts from scratch on each call. Only an exact "TYPE_IMAGE" type counts as
     * an image; any other type, including null, counts as a video. For example, two image items
     * and one video item give imageCount 2 and videoCount 1.
     */
    private void countMedia() {
        imageCount = 0;//reset image count
        videoCount = 0;//reset video count
        for (DataVideoObj item : selectedItems) {
            if (TextUtils.equals("TYPE_IMAGE", item.getType())) {
                imageCount++;//count image
            } else {
                videoCount++;//count video
            }
        }
    }


    /**
     * The activity is the lifecycle owner, so onMediaLoaded only receives emissions while the
     * activity is active. Both the image load and the video load are started after the observer is
     * registered.
     */
    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(MediaViewModel.class);
        viewModel.selectedItems.observe(this, this::onMediaLoaded);
        viewModel.loadImages(this);
        viewModel.loadVideos(this);
    }


    /**
     * Called by the transition dialog with the user's choice. finish() removes this picker from
     * the back stack, so returning from generation does not land here.
     */
    private void goToGenerate(boolean autoTransition) {
        showProgressDialog(true);
        VideoGenerateNewActivity.startWithNewClips(this, 6, selectedItems, autoTransition);
        finish();
    }

    /**
     * Only the view model is changed here. The list and counts refresh when selectedItems emits
     * again and onMediaLoaded runs.
     */
    private void removeItem(DataVideoObj item) {
        viewModel.removeItem(item);
    }

    /**
     * The copy is cleared and refilled instead of merged, so removals and replacements made in the
     * view model show up here.
     */
    private void onMediaLoaded(List<DataVideoObj> items) {
        selectedItems.clear();
        selectedItems.addAll(items);

        if (type == 1) {
            confirmSelection();
        } else {
            // Cập nhật recycler view với danh sách ảnh đã chọn
            selectedAdapter.setItems(items);

            // Tự động cuộn đến item được chọn cuối cùng
            if (!items.isEmpty()) {
                // Scrolls so the newest item is visible. The isEmpty guard avoids passing -1 when
                // the list is empty.
                selectedRecycler.scrollToPosition(items.size() - 1);
            }
            countMedia();
            updateCountLabels();
        }
    }

    /**
     * With nothing selected, the container, the next button and the strip are all hidden.
     * Otherwise, each label shows a count followed by the singular string for exactly 1 or the
     * plural string above 1. For example, 3 images give the photos string and 1 gives the photo
     * string.
     */
    private void updateCountLabels() {
        if (imageCount == 0 && videoCount == 0) {
            selectedContainer.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            selectedRecycler.setVisibility(View.GONE);
        } else {
            selectedContainer.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            selectedRecycler.setVisibility(View.VISIBLE);
            // When the caller's request code is REQ_SELECT_STICKER, the video label is left
            // untouched and only the image label is updated.
            if (requestCode != VideoGenerateNewActivity.REQ_SELECT_STICKER) {
                //video count
                if (videoCount > 0) {
                    videoCountText.setVisibility(View.VISIBLE);
                    videoCountText.setText(videoCount > 1 ? PercentFormatter.concat(String.valueOf(videoCount), " ", getString(R.string.videos)) : PercentFormatter.concat(String.valueOf(videoCount), " ", getString(R.string.video)));

                } else {
                    videoCountText.setVisibility(View.GONE);
                }
            }

            //image count
            if (imageCount > 0) {
                imageCountText.setVisibility(View.VISIBLE);
                imageCountText.setText(imageCount > 1 ? PercentFormatter.concat(String.valueOf(imageCount), " ", getString(R.string.photos)) : PercentFormatter.concat(String.valueOf(imageCount), " ", getString(R.string.photo)));

            } else {
                imageCountText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The extra keys here must match the ones read in initViews. The same request code is passed
     * to startActivityForResult, so the caller's onActivityResult receives it back.
     */
    public static void launch(Activity activity, int requestCode, int type, int currentClipCount) {
        Intent intent = new Intent(activity, SelectImageVideosActivity.class);
        intent.putExtra("REQUEST_CODE", requestCode);
        intent.putExtra("type", type);
        intent.putExtra("current_num_clips", currentClipCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Type 2 adds clips to an existing project, so it carries the caller's clip count for the
     * limit of 100.
     */
    public static void startForClips(Activity activity, int requestCode, int currentClipCount) {
        launch(activity, requestCode, 2, currentClipCount);
    }

    /**
     * Type 1 picks a single image, and the clip count does not matter.
     */
    public static void startForImagesOnly(Activity activity, int requestCode) {
        launch(activity, requestCode, 1, 0);
    }

    /**
     * Type 0 starts a new project from the selection.
     */
    public static void startForAll(Activity activity, int requestCode) {
        launch(activity, requestCode, 0, 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_image_videos;
    }

    @Override
    protected void setupListeners() {
        imgBack.setOnClickListener(this);
        tabImageLayout.setOnClickListener(this);
        tabVideoLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        tabAllLayout.setOnClickListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);

    }

    /**
     * For type 1 only the image page is created, so videoFragment and allFragment stay null and
     * setupTabs adds only one page. The strip adapter starts bound to selectedItems, and a tap on
     * its remove action goes to removeItem.
     */
    @Override
    protected void onViewsReady() {
        if (type == 1) {
            imageFragment = SelectImageFragment.newInstance("", "");
        } else {
            imageFragment = SelectImageFragment.newInstance("", "");
            videoFragment = new SelectVideoFragment();
            allFragment = SelectAllFragment.newInstance("", "");
        }
        setupTabs();

        selectedRecycler = findViewById(R.id.recycler_view_selected);
        selectedRecycler.setHasFixedSize(true);
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new ImageSelectedAdapter2(this);
        selectedAdapter.setItems(selectedItems);
        selectedRecycler.setAdapter(selectedAdapter);
        selectedAdapter.setListener(this::removeItem);
        selectedAdapter.notifyDataSetChanged();

        // Called last because onMediaLoaded uses selectedAdapter and selectedRecycler, which must
        // exist before the first emission arrives.
        observeViewModel();


    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Each missing extra defaults to 0, so a bare intent behaves like startForAll with no
        // existing clips.
        requestCode = intent.getIntExtra("REQUEST_CODE", 0);

        type = intent.getIntExtra("type", 0);
        currentClipCount = intent.getIntExtra("current_num_clips", 0);

        imgBack = findViewById(R.id.img_back);
        nextButton = findViewById(R.id.ivNext);
        viewPager = findViewById(R.id.viewPager);
        tabImageLayout = findViewById(R.id.ln_tab_image);
        tabVideoLayout = findViewById(R.id.ln_tab_video);
        tabAllLayout = findViewById(R.id.ln_tab_all);
        tabImageText = findViewById(R.id.tv_tab_image);
        tabVideoText = findViewById(R.id.tv_tab_video);
        tabAllText = findViewById(R.id.tv_tab_all);
        tabImageLine = findViewById(R.id.line_bottom_tab_image);
        tabVideoLine = findViewById(R.id.line_bottom_tab_video);
        tabAllLine = findViewById(R.id.line_bottom_tab_all);
        selectedRecycler = findViewById(R.id.recycler_view_selected);
        selectedContainer = findViewById(R.id.constraint_image_video_selected);

        videoCountText = findViewById(R.id.tv_number_videos);
        imageCountText = findViewById(R.id.tv_number_images);

        adContainer = findViewById(R.id.adContainerView);

        // In images-only mode the video and all tabs are made INVISIBLE, which keeps their space,
        // and the selection area is hidden.
        if (type == 1) {
            tabVideoLayout.setVisibility(View.INVISIBLE);
            tabAllLayout.setVisibility(View.INVISIBLE);
            selectedContainer.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            selectedRecycler.setVisibility(View.GONE);
        }
        // Both counts are still 0 at this point, so this call hides the container, the next button
        // and the strip until a non-empty list arrives.
        updateCountLabels();

        AssetCopier.copyAssetsToDirs(getApplicationContext());

        // load Banner Ad
        AdBannerHelper.loadBanner(this, adContainer);
    }

    /**
     * Each select*Tab method moves the pager to its page and highlights its own tab: white text
     * and a visible underline for that tab, gray_2 text and an invisible underline for the other
     * two. Page indices 0, 1 and 2 match the order of pages in setupTabs.
     */
    public void selectAllTab() {
        viewPager.setCurrentItem(2);
        tabAllText.setTextColor(ContextCompat.getColor(this, R.color.white));
        tabImageText.setTextColor(ContextCompat.getColor(this, R.color.gray_2));
        tabVideoText.setTextColor(ContextCompat.getColor(this, R.color.gray_2));
        tabImageLine.setVisibility(View.INVISIBLE);
        tabVideoLine.setVisibility(View.INVISIBLE);
        tabAllLine.setVisibility(View.VISIBLE);
    }

    public void selectImageTab() {
        viewPager.setCurrentItem(0);
        tabImageText.setTextColor(ContextCompat.getColor(this, R.color.white));
        tabVideoText.setTextColor(ContextCompat.getColor(this, R.color.gray_2));
        tabAllText.setTextColor(ContextCompat.getColor(this, R.color.gray_2));
        tabImageLine.setVisibility(View.VISIBLE);
        tabVideoLine.setVisibility(View.INVISIBLE);

        tabAllLine.setVisibility(View.INVISIBLE);
    }

    public void selectVideoTab() {
        viewPager.setCurrentItem(1);
        tabVideoText.setTextColor(ContextCompat.getColor(this, R.color.white));
        tabImageText.setTextColor(ContextCompat.getColor(this, R.color.gray_2));
        tabAllText.setTextColor(ContextCompat.getColor(this, R.color.gray_2));
        tabImageLine.setVisibility(View.INVISIBLE);
        tabVideoLine.setVisibility(View.VISIBLE);
        tabAllLine.setVisibility(View.INVISIBLE);
    }


    /**
     * Each limit check shows a Snackbar and returns before finish(), so the user stays on the
     * screen. Type 0 allows at most 100 items; 101 is rejected. With two or more items it asks
     * about auto transition, and goToGenerate then finishes. With zero or one item it starts
     * generation without a transition and finishes below. Any unknown type does nothing.
     */
    public void confirmSelection() {
        switch (type) {
            case 0:
                // Kiểm tra số lượng tối đa
                if (selectedItems.size() > 100) {
                    Snackbar.make(viewPager.getRootView(), R.string.txt_error_max_item, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // Nếu có nhiều hơn 1 item thì show dialog
                if (selectedItems.size() > 1) {
                    TransitionAutoConfirmDialog.showDialog(this, this::goToGenerate);
                    return;
                }
                showProgressDialog(true);
                // Nếu chỉ có 1 item thì goToGenerate trực tiếp
                VideoGenerateNewActivity.startWithNewClips(this, 6, selectedItems, false);
                break;
            case 1:
                // Images-only mode accepts at most one item and returns it under the key "result".
                if (selectedItems.size() > 1) {
                    Snackbar.make(viewPager.getRootView(), R.string.txt_error_only_image, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                showProgressDialog(true);
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("result", selectedItems);
                setResult(RESULT_OK, intent);
                break;
            case 2:
                // For example, with 95 existing clips and 6 selected, 101 is over the limit and
                // the message reports 95 and an allowance of 5. With 94 existing clips, the same 6
                // are accepted and returned under "image path list".
                if (currentClipCount + selectedItems.size() > 100) {
                    int allowNum = 100 - currentClipCount;
                    Snackbar.make(viewPager.getRootView(), getString(R.string.txt_error_current_item, currentClipCount, allowNum), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                showProgressDialog(true);
                Intent intent2 = new Intent();
                intent2.putParcelableArrayListExtra("image path list", selectedItems);
                setResult(RESULT_OK, intent2);
                break;
            default:
                return;
        }
        finish();
    }

    /**
     * Pages are added in the order image, video, all to match the tab indices. Because the adapter
     * is attached to the pager before the fragments are added, notifyDataSetChanged is needed for
     * the pager to see them.
     */
    public void setupTabs() {
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        if (type == 1) {
            adapter.addFragment(imageFragment);
        } else {
            adapter.addFragment(imageFragment);
            adapter.addFragment(videoFragment);
            adapter.addFragment(allFragment);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 123 returns an edited item. Only the first element is used, and it goes to the
        // view model so the change shows up through selectedItems.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            ArrayList<DataVideoObj> result = data.getParcelableArrayListExtra("result");
            if (result != null) {
                if (!result.isEmpty()) {
                    Logger.debug("ttt", "onActivityResult: size " + result.size());
                    Logger.debug("ttt", "onActivityResult: data " + result.get(0));
                    viewModel.replaceItem((result.get(0)));
                }
            }
        }
    }


    /**
     * Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.ln_tab_image:
                selectImageTab();
                break;
            case R.id.ivNext:
                confirmSelection();
                break;
            case R.id.ln_tab_all:
                selectAllTab();
                break;
            case R.id.ln_tab_video:
                selectVideoTab();
                break;
        }
    }
}
