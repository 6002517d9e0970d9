/*
 * Sticker editing panel that lists sticker categories in a horizontal strip and their stickers in
 * a five-column grid, then places a chosen sticker on the video as an editor layer. Two categories
 * come from bundled asset lists. The others come from the server: first their item lists, which
 * are cached in SettingsStore under the category id once every file is saved, then their image
 * files, which a thread pool fetches and whose tasks report back through handleMessage. Each added
 * sticker is kept in stickerTools, and the newest or touched one becomes currentSticker. The touch
 * handler moves, scales, rotates, deletes or animates currentSticker, and each change goes to both
 * the ItemChangeListener host and EditorManager.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.animation.AnimationType;
import com.brirolio.imageeditor.layer.GifSticker;
import com.brirolio.imageeditor.layer.ImageSticker;
import com.brirolio.imageeditor.utils.BitmapHelper;
import com.brirolio.imageeditor.utils.BitmapUtils;
import com.brirolio.imageeditor.utils.GifUtils;
import com.brirolio.imageeditor.utils.Logger;
import com.google.android.material.snackbar.Snackbar;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.StickerCategoryAdapter;
import com.lorvevex.videoeditor.videomaker.adapter.StickerListAdapter;
import com.lorvevex.videoeditor.videomaker.client.ApiClient;
import com.lorvevex.videoeditor.videomaker.client.ResponseCallback;
import com.lorvevex.videoeditor.videomaker.fragment.TextAnimationFragment;
import com.lorvevex.videoeditor.videomaker.helper.AssetReader;
import com.lorvevex.videoeditor.videomaker.helper.DownloadTask;
import com.lorvevex.videoeditor.videomaker.helper.NetworkUtils;
import com.lorvevex.videoeditor.videomaker.helper.RotationUtils;
import com.lorvevex.videoeditor.videomaker.helper.ScreenUtils;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.listener.ItemChangeListener;
import com.lorvevex.videoeditor.videomaker.model.Category;
import com.lorvevex.videoeditor.videomaker.model.Sticker;
import com.lorvevex.videoeditor.videomaker.model.StickerItem;
import com.lorvevex.videoeditor.videomaker.response.CategoryResponse;
import com.lorvevex.videoeditor.videomaker.response.StickerResponse;
import com.lorvevex.videoeditor.videomaker.ui.activity.BaseActivity;
import com.lorvevex.videoeditor.videomaker.ui.activity.SelectImageVideosActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The panel is its own listener for category taps, sticker taps, animation choice and
 * download-task messages, so all of them act on the same panel state.
 */
public class StickerPanel extends BasePanel implements View.OnClickListener, StickerCategoryAdapter.OnCategorySelectedListener,
        StickerListAdapter.OnStickerSelectedListener, TextAnimationFragment.AnimationListener, Handler.Callback {
    private View panelView;
    /**
     * Holds the sticker grid; it is put back into subContainer after every category tap.
     */
    private View subContainerView;
    private RecyclerView menuRecycler;
    private FrameLayout subContainer;

    private StickerCategoryAdapter categoryAdapter;
    private RecyclerView subRecycler;
    private StickerListAdapter subAdapter;

    /**
     * Position of the next added sticker as a fraction of canvas size. It is recomputed to center
     * the first sticker, then shifted by 0.03 for each later one.
     */
    private float stickerOffsetX = 0.5f;
    private float stickerOffsetY = 0.5f;

    private EditorManager editor = EditorManager.getInstance();

    /**
     * Sticker that gestures and animation choice act on; null until the first sticker is added,
     * and handleTouch ignores events while it is null.
     */
    private ImageSticker currentSticker;

    /**
     * Surface size read from clip 0 before each add and passed to every hitTest and gesture call.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    private FragmentActivity activity;
    private ItemChangeListener editorHost;
    /**
     * Cleared while two fingers scale the sticker and set again 500 ms after the second finger
     * lifts; one-finger body drags are skipped while it is false.
     */
    private boolean dragEnabled = true;

    private Paint paint;

    // gesture related
    private float startPinchDistance;
    /**
     * Pinch state: the pointer positions at the previous frame and at the current frame.
     * startPinchDistance is divided by the sticker scale, and a value of 0 means the pinch began
     * off the sticker body.
     */
    private float pinchDistance;
    private Point firstPointer;
    private Point secondPointer;
    private Point currentFirstPointer;
    private Point currentSecondPointer;

    /**
     * Added stickers in insertion order; hit testing walks it from the end, and after a delete its
     * last entry becomes current.
     */
    private List<ImageSticker> stickerTools = new ArrayList<>();
    /**
     * Bundled emoji list loaded in bindViews as the grid's first content.
     */
    private List<StickerItem> stickerItems;
    private TextView downloadTextView;
    private ProgressDialog loadingDialog;

    private View markView;
    /**
     * Category whose item list was fetched last; handleMessage caches the items and marks the
     * category under this id.
     */
    private long currentCategoryId;
    private Category currentCategory;
    /**
     * Item metadata with local paths for the selected server category. downloadStickers fills it,
     * each category tap clears it, and it is what downloadItems fetches.
     */
    private List<StickerItem> downloadedItems = new ArrayList<>();

    /**
     * Last one-finger position, set on DOWN and after each body drag step, used to compute the
     * drag delta.
     */
    private int lastX;
    private int lastY;

    /**
     * Progress of the current batch of DownloadTasks; downloadItems resets both before starting
     * tasks.
     */
    private int completedCount = 0;
    private int totalCount = 0;
    /**
     * Set when the download button is tapped before the item list arrived, so downloadStickers
     * starts the file download as soon as the list comes back.
     */
    private boolean waitingForDownload;

    /**
     * Views are inflated and bound here, so the panel is complete before attachToContainer adds it
     * and loads categories.
     */
    public StickerPanel(Context context, PanelListener listener, ItemChangeListener itemChangeListener, FragmentActivity activity, int panelType) {
        super(context, listener, panelType);
        this.context = context;
        this.activity = activity;
        editorHost = itemChangeListener;
        panelView = LayoutInflater.from(context).inflate(R.layout.panel_sticker, container, false);
        bindViews(panelView);
    }

    /**
     * Category taps go through here to fetch the category's item list.
     */
    private void requestStickers(long categoryId, String type) {
        downloadStickers(categoryId, type);
    }

    /**
     * Reads the cached category list, flags the first entry with this id as downloaded and writes
     * the whole list back. Does nothing when no list is cached or no id matches.
     */
    private void markCategoryDownloaded(long categoryId) {
        List<Category> categories = SettingsStore.getInstance(context).getList("KEY_CATEGORY", Category.class);
        if (categories != null) {
            for (Category category : categories) {
                if (category.getId() == categoryId) {
                    category.setDownload(true);

                    SettingsStore.getInstance(context).putList("KEY_CATEGORY", categories);

                    break;
                }
            }
        }
    }

    /**
     * Sends a change of currentSticker to the host and updates its layer in the clip now being
     * edited; each gesture step calls this so the preview follows the finger.
     */
    private void refreshEditor() {
        int clipIndex = editor.getCurrentClipIndex();
        editorHost.onItemChanged(currentSticker, true);
        EditorManager.getInstance().updateLayer(clipIndex, currentSticker, true);
    }

    private void addSticker(Sticker sticker) {
        int width = ScreenUtils.getScreenWidth(context);
        Log.e("ttt", "addSticker: " + sticker.mAsset);
        // GIFs are decoded asynchronously and added later in addGifSticker; other images are
        // loaded, resized and added right away.
        if (sticker.mAsset.endsWith(".gif")) {
            // Single-element arrays let the frame callback sum the frame delays into the total
            // duration and keep the size of the last frame it resized, for addGifSticker to read
            // once all frames are ready.
            final int[] duration = {0};
            final int[] bmWidth = {0};
            final int[] bmHeight = {0};
            Log.e("ttt", "addSticker: " + sticker.mAsset);

            // Each frame is resized before it is kept; the finishing callback receives the list of
            // resized frames.
            GifUtils.loadGif(context, sticker.mAsset, sticker.isFromExternal, (inSampleSize, delayTime) -> {

                Bitmap bm = BitmapHelper.resize(inSampleSize);
                duration[0] += delayTime;

                bmWidth[0] = bm.getWidth();
                bmHeight[0] = bm.getHeight();

                Log.e("ttt", "addSticker bm: " + bm.getWidth() + "//" + bm.getHeight());

                return bm;
            }, bitmaps -> addGifSticker(bmWidth, bmHeight, sticker, duration, bitmaps));
        } else {
            Bitmap original = BitmapUtils.loadBitmap(context.getAssets(), sticker.mAsset, sticker.isFromExternal);
            Bitmap bm = BitmapHelper.resize(original);

            // Canvas size comes from clip 0 here, while the GIF path uses the current clip.
            int w = editor.getClip(0).getImageWidth();
            int h = editor.getClip(0).getImageHeight();
            // Worked example on a 1080 px wide screen: a 200 px wide bitmap gives 1080/200 = 5.4,
            // outside 3..5, so scale = 5.4 / 3 = 1.8 and the sticker is drawn 360 px wide, a third
            // of the screen; a 300 px bitmap gives 3.6 and keeps scale 1.
            float scale = 1f;
            float newW = width * 1f;
            if (((newW / bm.getWidth()) > 5f) || ((newW / bm.getWidth()) < 3f))
                scale = newW / bm.getWidth() / 3;
            if (((newW / bm.getHeight()) > 5f) || ((newW / bm.getHeight()) < 3f))
                scale = newW / bm.getWidth() / 3;

            // Only the first sticker is centered: with a 1000 px canvas and the 360 px sticker
            // above, offsetX = (1000 - 360) / 2 / 1000 = 0.32.
            if (stickerTools.isEmpty()) {
                stickerOffsetX = (w - (bm.getWidth() * scale)) / 2f / w;
                stickerOffsetY = (h - (bm.getHeight() * scale)) / 2f / h;
            }

            Logger.debug("StickerPanel", "addSticker: scale = " + scale);

            ImageSticker.Builder builder = new ImageSticker.Builder();
            builder.setBitmap(bm);
            builder.setAsset(sticker.mAsset);
            builder.setFromExternal(sticker.isFromExternal);
            builder.setPosition(stickerOffsetX, stickerOffsetY);
            builder.setScale(scale);
            // The sticker shows from the playhead for the editor's default duration, converted to
            // milliseconds.
            builder.setTimeRange(editor.getCurrentTime(), editor.getCurrentTime() + com.lorvevex.videoeditor.videomaker.helper.TimeUtils.asMillis(editor.getDefaultDuration()));
            builder.setRotation(0f);
            currentSticker = builder.build();
            currentSticker.setCanvasWidth(w);
            currentSticker.setCanvasHeight(h);
            Logger.debug("StickerPanel", "Sticker tool: " + currentSticker.toString());

            // The new sticker becomes current and is appended last in stickerTools, so hit tests
            // check it first.
            editorHost.onItemChanged(currentSticker, true);
            EditorManager.getInstance().addLayer(currentSticker, true);
            stickerTools.add(currentSticker);

            // The next sticker is shifted by +0.03 on x and -0.03 on y so it does not land exactly
            // on this one; the centering above runs only when the list is empty.
            stickerOffsetX += 0.03f;
            stickerOffsetY -= 0.03f;

            original.recycle();
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        handleTouch(event);
    }

    /**
     * Adding the view and loading categories on attach means each attach rereads the category
     * cache or fetches the categories again.
     */
    @Override
    public void attachToContainer(ViewGroup container, int width, int height) {
        super.attachToContainer(container, width, height);
        this.container.addView(panelView);
        loadCategories();
    }

    /**
     * Can be called when no dialog was ever created.
     */
    public void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Order matters: initSubList must inflate subContainerView before it is added to subContainer,
     * and the emoji list must be loaded before it so the grid starts filled.
     */
    protected void bindViews(View view) {
        menuRecycler = view.findViewById(R.id.rvStickerMenu);
        subContainer = view.findViewById(R.id.flStickerSubContainer);
        downloadTextView = view.findViewById(R.id.tvDownload);
        markView = view.findViewById(R.id.markView);
        downloadTextView.setOnClickListener(v -> onDownloadClick(v));

        view.findViewById(R.id.tabImage).setOnClickListener(v -> onTabImageClick(v));
        view.findViewById(R.id.ivApply).setOnClickListener(v -> onApplyClick(v));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        categoryAdapter = new StickerCategoryAdapter(context, this);

        menuRecycler.setLayoutManager(layoutManager);
        menuRecycler.setAdapter(categoryAdapter);

        loadStickerList();
        initSubList();

        initPaint();

        subContainer.removeAllViews();
        subContainer.addView(subContainerView);

        // The preview is reset, and if a sticker is already current it is selected again in the
        // editor.
        editor.resetPreview();
        editor.refreshPreview();
        if (currentSticker != null) {
            editor.selectLayer(currentSticker, true);
            editor.refreshPreview();
        }
    }

    /**
     * With autoHide, the current sticker is deleted before the panel closes, and the last
     * remaining sticker becomes current; apply passes false and keeps every sticker.
     */
    @Override
    public void clearContainer(boolean autoHide) {
        if (autoHide && currentSticker != null && stickerTools.size() > 0) {
            editor.removeLayer(currentSticker, true);
            stickerTools.remove(currentSticker);
            if (!stickerTools.isEmpty()) {
                currentSticker = stickerTools.get(stickerTools.size() - 1);
                editorHost.onItemChanged(currentSticker, true);
            } else {
                editorHost.onItemChanged(null, true);
            }
        }

        super.clearContainer(autoHide);
    }

    @Override
    public void onCategorySelected(Category category) {
        downloadTextView.setVisibility(View.GONE);
        markView.setVisibility(View.GONE);
        subAdapter.setEnabled(true);
        // built-in categories are read from the assets
        if (category.getId() == 1111 || category.getId() == 2222) {
            loadBuiltinStickers(category.getId());
        } else {
            showCategory(category);
        }
        subContainer.removeAllViews();
        subContainer.addView(subContainerView);

        // Drops the metadata of the previous category so a download click acts on this category's
        // list.
        downloadedItems.clear();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs once per DownloadTask message on the main looper, because each task gets a Handler
        // built with this panel as its callback. A failed file leaves the category not downloaded,
        // so its download button stays for another try.
        if ("Thread Failed".equals(msg.obj)) {
            Snackbar.make(panelView, context.getString(R.string.text_error_download_fail), Snackbar.LENGTH_SHORT)
                    .show();
            dismissProgress();
            return true;
        }
        // With 5 items, completions 1 to 4 give progress 0, and the fifth gives 100.
        completedCount++;

        // integer division: reaches 100 only once every item has finished
        float progress = (completedCount / totalCount) * 100;

        if (progress >= 100) {
            Log.e("ttt", "All item download: " + System.currentTimeMillis());

            // Caching the items under the category id lets showCategory list them next time
            // without asking the server.
            SettingsStore.getInstance(context).putList(String.valueOf(currentCategoryId), downloadedItems);

            downloadTextView.setVisibility(View.GONE);
            markView.setVisibility(View.GONE);
            subAdapter.setEnabled(true);

            // The category is marked downloaded in the cached list and selected again in the
            // strip.
            markCategoryDownloaded(currentCategoryId);
            categoryAdapter.selectCategory(currentCategoryId);

            dismissProgress();
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // Only ivApply is handled here; it closes the panel and keeps the current sticker.
        switch (view.getId()) {
            case R.id.ivApply:
                clearContainer(false);
                break;
        }
    }

    /**
     * Surface size is read from clip 0 before adding, since hit tests on the new sticker use it.
     */
    public void addStickerFromPicker(Sticker sticker) {
        surfaceWidth = editor.getClip(0).getSurfaceWidth();
        surfaceHeight = editor.getClip(0).getSurfaceHeight();

        addSticker(sticker);
    }

    /**
     * Returns false when there is no current sticker or a move lands outside it (hitTest -1), and
     * true otherwise. On DOWN the touched sticker becomes current, and its hit result picks an
     * action: 3 turns it by 180 degrees, 1 opens the animation chooser and 0 deletes it. On MOVE
     * two fingers scale it, a one-finger hit of 2 calls moveTo, and a hit of 4 drags it by the
     * finger delta.
     */
    public boolean handleTouch(MotionEvent event) {
        Logger.debug("StickerPanel", "onTouch: " + currentSticker);
        if (currentSticker == null) {
            // no sticker available.
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                // After the second of two fingers lifts, drag stays off for 500 ms so the finger
                // still down does not move the sticker at once.
                if (event.getPointerCount() == 2) {
                    new Handler().postDelayed(() -> enableDrag(), 500);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                // see if touch a sticker.
                Point touchPoint = new Point(lastX, lastY);

                // Selecting by position first makes the action below apply to the topmost sticker
                // under the finger instead of the previously current one.
                selectStickerAt(touchPoint);
                int pointID = currentSticker.hitTest(touchPoint, surfaceWidth, surfaceHeight);
                Logger.debug("StickerPanel", "onTouch: check point " + pointID);
                if (pointID == 3) {
                    currentSticker.setRotation(currentSticker.getRotation() + 180);
                    refreshEditor();
                }
                if (pointID == 1) {
                    editorHost.onItemChanged(currentSticker, false);
                    // The chooser opens with the sticker's current animation id, or -1 when it has
                    // none.
                    int animationId = -1;
                    if (currentSticker.getAnimation() != null) {
                        animationId = currentSticker.getAnimation().getType().getValue();
                    }
                    TextAnimationFragment fragment = TextAnimationFragment.newInstance(animationId);
                    fragment.setListener(this);
                    Logger.debug("StickerPanel", "videoTextAnimation: " + animationId);
                    showFragment(R.id.flEditPanel, fragment, true);
                }
                // An open edit-panel fragment is closed first. Deleting the only sticker also
                // closes the panel through clearContainer(true); otherwise the last remaining
                // sticker becomes current.
                if (pointID == 0) {
                    if (hasLayer(R.id.flEditPanel)) {
                        ((BaseActivity) context).onBackPressed();
                        editor.refreshPreview();
                    }

                    if (stickerTools.size() == 1)
                        clearContainer(true);
                    else
                        removeCurrentSticker();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Point currentTouchPoint = new Point((int) event.getX(), (int) event.getY());
                // see if touch a sticker.
                int tpId = currentSticker.hitTest(currentTouchPoint, surfaceWidth, surfaceHeight);
                // A move off the sticker is not consumed.
                if (tpId == -1) {
                    return false;
                }

                if (event.getPointerCount() == 2) {
                    // A pinch that did not start on the sticker has no start distance and leaves
                    // it as it is.
                    if (startPinchDistance == 0) {
                        return true;
                    }
                    currentFirstPointer = new Point((int) event.getX(0), (int) event.getY(0));
                    currentSecondPointer = new Point((int) event.getX(1), (int) event.getY(1));
                    pinchDistance = RotationUtils.distance(currentFirstPointer, currentSecondPointer);
                    dragEnabled = false;
                    // Scale is measured against the unscaled size: a sticker at scale 2 pinched
                    // from 300 px apart gets startPinchDistance 150, so spreading the fingers to
                    // 450 px gives 3.0, not 1.5.
                    float scale = pinchDistance / startPinchDistance;
                    currentSticker.scaleBy(scale,
                            surfaceWidth, surfaceHeight,
                            firstPointer, secondPointer,
                            currentFirstPointer, currentSecondPointer);

                    refreshEditor();

                    // Each frame moves the baseline pointers to the current ones for the next
                    // scaleBy call.
                    firstPointer.set(currentFirstPointer.x, currentFirstPointer.y);
                    secondPointer.set(currentSecondPointer.x, currentSecondPointer.y);
                } else {
                    int currentPointID = currentSticker.hitTest(currentTouchPoint, surfaceWidth, surfaceHeight);
                    if (currentPointID == 2) {
                        currentSticker.moveTo(currentTouchPoint, surfaceWidth, surfaceHeight);

                        refreshEditor();
                    } else {
                        // Only a one-finger touch on the body (hit 4) drags, and not within 500 ms
                        // after a pinch.
                        if (tpId != 4 || !dragEnabled) {
                            return true;
                        }

                        // Finger movement becomes a fraction of layer 0's size: 50 px on a 1000 px
                        // wide layer adds 0.05 to offsetX. offsetY changes against the screen y
                        // direction.
                        float dx = (event.getX() - lastX) * 1f / (editor.getLayerWidth(0));
                        float dy = (event.getY() - lastY) * 1f / (editor.getLayerHeight(0));

                        currentSticker.setOffsetX(currentSticker.getOffsetX() + dx);
                        currentSticker.setOffsetY(currentSticker.getOffsetY() - dy);
                        refreshEditor();

                        // The last position advances only after a drag step, so each step applies
                        // just the movement since the previous one.
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch counts only if either finger starts on the sticker body (hit 4).
                if (event.getPointerCount() == 2) {
                    firstPointer = new Point((int) event.getX(0), (int) event.getY(0));
                    secondPointer = new Point((int) event.getX(1), (int) event.getY(1));

                    int firstTouchTpId = currentSticker.hitTest(firstPointer, surfaceWidth, surfaceHeight);
                    int secondTouchTpId = currentSticker.hitTest(secondPointer, surfaceWidth, surfaceHeight);
                    if (firstTouchTpId == 4
                            || secondTouchTpId == 4) {
                        startPinchDistance = RotationUtils.distance(firstPointer, secondPointer);
                        // Dividing by the current scale makes each later ratio an absolute scale
                        // instead of a change from this frame.
                        startPinchDistance /= currentSticker.getScale();
                    } else {
                        startPinchDistance = 0;
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Posted 500 ms after a two-finger gesture ends.
     */
    private void enableDrag() {
        dragEnabled = true;
    }

    /**
     * Same removal as clearContainer(true), but the panel stays open.
     */
    private void removeCurrentSticker() {
        editor.removeLayer(currentSticker, true);

        stickerTools.remove(currentSticker);

        if (!stickerTools.isEmpty()) {
            currentSticker = stickerTools.get(stickerTools.size() - 1);
            editorHost.onItemChanged(currentSticker, true);
        } else {
            editorHost.onItemChanged(null, true);
        }
    }

    /**
     * Unknown ids leave the grid as it was.
     */
    private void loadBuiltinStickers(long categoryId) {
        List<StickerItem> items;
        switch ((int) categoryId) {
            case 1111:
                items = AssetReader.readAssetList(context, "stickers/emoji/stickers.json", StickerItem.class);
                break;
            case 2222:
                items = AssetReader.readAssetList(context, "stickers/cute/stickers.json", StickerItem.class);
                break;
            default:
                return;
        }
        subAdapter.setItems(items);
        subAdapter.setEnabled(true);
    }

    /**
     * A cached item list under the category id means its files were all saved earlier. Otherwise
     * the item list is fetched, and the grid is disabled under the download mark until the files
     * arrive.
     */
    private void showCategory(Category category) {
        currentCategory = category;
        List<StickerItem> items = SettingsStore.getInstance(context).getList(String.valueOf(category.getId()), StickerItem.class);

        if (items != null && !items.isEmpty()) {
            showStickerItems(items);
        } else {
            requestStickers(category.getId(), category.getType());
            showDownloadMark(category);
        }
    }

    private void showDownloadMark(Category category) {
        // Shows the download button and mark and disables the grid adapter while files are absent.
        downloadTextView.setVisibility(View.VISIBLE);
        markView.setVisibility(View.VISIBLE);
        subAdapter.setEnabled(false);
    }

    private void showStickerItems(List<StickerItem> items) {
        subAdapter.setItems(items);
    }

    /**
     * Downloads the files of the current category's items; if their list has not arrived yet, it
     * is requested first.
     */
    private void onDownloadClick(View v) {
        downloadItems(downloadedItems);
    }

    private void onTabImageClick(View v) {
        openImagePicker();
    }

    private void onApplyClick(View v) {
        clearContainer(false);
        EditorManager.getInstance().setPreviewStart(-1);
        EditorManager.getInstance().setPreviewDuration(-1);
        EditorManager.getInstance().refreshPreview();
    }

    private void openImagePicker() {
        // The image-only picker starts on the hosting activity with request code 104, so the
        // result goes to that activity.
        SelectImageVideosActivity.startForImagesOnly((Activity) context, 104);
    }

    /**
     * Fetches up to 40 items of the category and gives each a local path; without network it shows
     * an error and empties the grid. Files are downloaded only when the user asks, or at once when
     * a download click came before this reply.
     */
    private void downloadStickers(long categoryId, String type) {
        if (!NetworkUtils.isConnected(context)) {
            dismissProgress();
            Snackbar.make(panelView, context.getString(R.string.text_error_connect_network), Snackbar.LENGTH_SHORT)
                    .show();

            subAdapter.setItems(new ArrayList<>());
            return;
        }

        showProgress();

        String typeImg = type;
        // A null type makes png the file extension.
        if (type == null) {
            typeImg = "png";
        }
        String finalType = typeImg;
        ApiClient.getApi().getStickers(categoryId, 40).enqueue(new ResponseCallback<StickerResponse>() {

            @Override
            public void onError(String error) {
                Snackbar.make(panelView, context.getString(R.string.text_error_download_fail), Snackbar.LENGTH_SHORT)
                        .show();
                dismissProgress();
            }

            @Override
            public void onSuccess(StickerResponse response) {
                dismissProgress();
                if (response != null && response.getResults() != null) {
                    Log.e("ttt", " size : " + response.getResults().size());
                    subAdapter.setItems(response.getResults());

                    // Paths are numbered from 1 in list order: for category 7 and type png, the
                    // first item goes to <external files>/Download/Images/7/1.png with filename
                    // 1.png.
                    int index = 0;

                    for (StickerItem item : response.getResults()) {
                        index++;
                        item.setLocalPath(activity.getExternalFilesDir(null)
                                + File.separator + Environment.DIRECTORY_DOWNLOADS + "/Images/" + categoryId + "/" + index + "." + finalType);
                        item.setFilename(index + "." + finalType);
                    }

                    // Appended rather than replaced; the list is emptied on each category tap.
                    downloadedItems.addAll(response.getResults());

                    // Kept for handleMessage, which caches the items and marks the category under
                    // this id.
                    currentCategoryId = categoryId;

                    if (waitingForDownload) {
                        waitingForDownload = false;
                        downloadItems(downloadedItems);
                    }
                } else {
                    Snackbar.make(panelView,
                            context.getString(R.string.text_error_download_fail), Snackbar.LENGTH_SHORT)
                            .show();
                    dismissProgress();
                }
            }
        });
    }

    /**
     * True only when the item's local file exists.
     */
    private boolean isItemDownloaded(StickerItem item) {
        File file = new File(item.getLocalPath());
        return file.exists();
    }

    /**
     * Walks from the newest sticker so the topmost hit wins. The hit sticker becomes current, and
     * its layer is removed and added again in the editor; a miss leaves currentSticker unchanged.
     */
    private void selectStickerAt(Point p) {
        for (int i = stickerTools.size() - 1; i >= 0; i--) {
            ImageSticker tool = stickerTools.get(i);
            int outPointId = tool.hitTest(p, surfaceWidth, surfaceHeight);
            if (outPointId != -1) {
                currentSticker = tool;
                editorHost.onItemChanged(currentSticker, true);
                EditorManager.getInstance().removeLayer(currentSticker, false);
                EditorManager.getInstance().addLayer(currentSticker, true);
                break;
            }
        }
    }

    /**
     * Without network, nothing starts. An empty list means the item metadata is missing, so it is
     * fetched first and the download resumes in downloadStickers; otherwise each item's file goes
     * to its own DownloadTask.
     */
    private void downloadItems(List<StickerItem> downloadedItems) {
        if (!NetworkUtils.isConnected(context)) {
            Snackbar.make(panelView, context.getString(R.string.text_error_connect_network), Snackbar.LENGTH_SHORT)
                    .show();
            return;
        }

        if (downloadedItems.isEmpty()) {
            waitingForDownload = true;
            downloadStickers(currentCategory.getId(), currentCategory.getType());
        } else {
            showProgress();
            // Must be set before any task reports back, since handleMessage divides by it; the
            // count of finished tasks starts again for each download.
            totalCount = downloadedItems.size();
            completedCount = 0;

            // Fixed pool of twice the core count: 4 cores give 8 threads, and extra tasks wait in
            // the unbounded queue.
            int corePoolSize = Runtime.getRuntime().availableProcessors();
            ThreadPoolExecutor downloadDataThread = new ThreadPoolExecutor(corePoolSize * 2,
                    corePoolSize * 2, 60,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<>()
            );

            Log.e("ttt", "start downloadDataThread: " + System.currentTimeMillis() + ":" + corePoolSize);

            for (int index = 0; index < totalCount; index++) {
                String downloadImageUrl = downloadedItems.get(index).getImageUrl();
                downloadDataThread.execute(new DownloadTask(index,
                        downloadImageUrl,
                        downloadedItems.get(index).getFilename(),
                        downloadedItems.get(index).getLocalPath(),
                        new Handler(this)));
            }
        }
    }

    /**
     * Categories cached under KEY_CATEGORY are shown directly; otherwise up to 30 are fetched. The
     * progress dialog is shown before the network check and dismissed again when offline.
     */
    private void loadCategories() {
        List<Category> categories = SettingsStore.getInstance(context).getList("KEY_CATEGORY", Category.class);
        if (categories != null && !categories.isEmpty()) {
            Log.e("ttt", "check exists file: " + categories.size());
            categoryAdapter.addCategories(categories);
        } else {
            showProgress();

            if (!NetworkUtils.isConnected(context)) {
                dismissProgress();
                Snackbar.make(panelView, context.getString(R.string.text_error_connect_network), Snackbar.LENGTH_SHORT)
                        .show();
                return;
            }

            ApiClient.getApi().getCategories(30).enqueue(new ResponseCallback<CategoryResponse>() {

                @Override
                public void onError(String error) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CategoryResponse categoryResponse) {
                    dismissProgress();
                    Log.e("StickerPanel", "onSuccess: " + categoryResponse);
                    if (categoryResponse.getResults() != null) {
                        Log.e("StickerPanel", "onSuccess: " + categoryResponse.getResults().size());
                        categoryAdapter.addCategories(categoryResponse.getResults());
                    }
                }
            });
        }
    }

    /**
     * Five-column grid, first filled with the bundled emoji list.
     */
    private void initSubList() {
        subContainerView = LayoutInflater.from(context).inflate(R.layout.layout_sticker_sub_container, subContainer, false);
        subRecycler = subContainerView.findViewById(R.id.rvSticker);
        subRecycler.setLayoutManager(new GridLayoutManager(context, 5));
        subAdapter = new StickerListAdapter(context, this);
        subAdapter.setItems(stickerItems);
        subAdapter.setEnabled(true);

        subRecycler.setAdapter(subAdapter);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.YELLOW);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    private void loadStickerList() {
        stickerItems = AssetReader.readAssetList(context, "stickers/emoji/stickers.json", StickerItem.class);
    }


    /**
     * Centers the first sticker using the last frame's unscaled size, since GIF stickers keep
     * scale 1; the sum of frame delays becomes the sticker's duration.
     */
    private void addGifSticker(int[] bmWidth, int[] bmHeight, Sticker sticker, int[] duration, List<Bitmap> bitmapList) {
        int w = editor.getCurrentClip().getImageWidth();
        int h = editor.getCurrentClip().getImageHeight();
        if (stickerTools.isEmpty()) {
            stickerOffsetX = (w - bmWidth[0]) / 2f / w;
            stickerOffsetY = (h - bmHeight[0]) / 2f / h;
        }

        Log.e("ttt", "addSticker add list size bm: " + bitmapList.size());

        GifSticker.Builder builder = new GifSticker.Builder();
        builder.setBitmaps(bitmapList);
        builder.setAsset(sticker.mAsset);
        builder.setFromExternal(sticker.isFromExternal);
        builder.setPosition(stickerOffsetX, stickerOffsetY);
        builder.setWidth(bmWidth[0]);
        builder.setHeight(bmHeight[0]);
        builder.setDuration(duration[0]);
        builder.setScale(1.0f);
        builder.setTimeRange(editor.getCurrentTime(), editor.getCurrentTime() + com.lorvevex.videoeditor.videomaker.helper.TimeUtils.asMillis(editor.getDefaultDuration()));
        builder.setRotation(0f);
        currentSticker = builder.build();
        currentSticker.setCanvasWidth(w);
        currentSticker.setCanvasHeight(h);
        Logger.debug("StickerPanel", "Sticker tool: " + currentSticker.toString());

        editorHost.onItemChanged(currentSticker, true);
        EditorManager.getInstance().addLayer(currentSticker, true);
        stickerTools.add(currentSticker);

        stickerOffsetX += 0.03f;
        stickerOffsetY -= 0.03f;
    }

    @Override
    public void onAnimationSelected(AnimationType type) {
        currentSticker.setAnimationType(type);
        refreshEditor();

        if (type != AnimationType.NONE) {
            long startTime = currentSticker.getStartTime();
            long endTime = currentSticker.getStartTime() + currentSticker.getAnimation().getDuration() * 2L;
            postEventWithExtra(startTime, endTime, startTime, "STATUS_PREVIEW_OPERATOR", currentSticker.getKey());
        }
    }

    @Override
    public void onStickerSelected(StickerItem item) {
        surfaceWidth = editor.getClip(0).getSurfaceWidth();
        surfaceHeight = editor.getClip(0).getSurfaceHeight();

        Sticker sticker = new Sticker();
        if (item.getLocalPath() == null) {
            String fileStickerPath = item.getImageUrl().replace("file:///android_asset/", "");

            sticker.isFromExternal = false;
            sticker.mAsset = fileStickerPath;
        } else {
            Log.e("StickerPanel", "onStickerSelected: " + item.getLocalPath());
            sticker.isFromExternal = true;
            sticker.mAsset = item.getLocalPath();

            if (!isItemDownloaded(item)) return;
        }

        addSticker(sticker);
    }

    /**
     * The dialog is created once, cannot be dismissed by back or an outside touch, and is reused;
     * calling this while it is showing does nothing more.
     */
    public void showProgress() {
        if (loadingDialog == null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                loadingDialog = new ProgressDialog(context, R.style.DialogStyleTransparent);
            } else {
                loadingDialog = new ProgressDialog(context);
            }
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }
}
