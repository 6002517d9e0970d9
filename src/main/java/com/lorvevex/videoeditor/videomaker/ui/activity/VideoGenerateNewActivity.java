/*
 * Runs the editing screen for one slideshow or video project. It builds the project either from
 * clips handed over in the start intent or from project JSON kept in SettingsStore. The shared
 * EditorManager singleton holds the clips, and videoObjs mirrors them index for index. The
 * thumbnail timeline and the preview are kept in step both ways: scrolling the timeline turns
 * pixels into a seek, and the editor's progress callback turns time back into a scroll position.
 * Tools from the main menu swap a panel into the edit container, panels report back through the
 * listener methods, and selectedIndex (when not -1) overrides the editor's current clip for every
 * tool. Leaving the screen saves the project, after an interstitial ad when one has loaded.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.IEPreviewView;
import com.brirolio.imageeditor.ImageClip;
import com.brirolio.imageeditor.MediaClip;
import com.brirolio.imageeditor.IEMusic;
import com.brirolio.imageeditor.ProgressListener;
import com.brirolio.imageeditor.UndoRedoListener;
import com.brirolio.imageeditor.VideoClip;
import com.brirolio.imageeditor.ops.EditLayer;
import com.brirolio.imageeditor.layer.Layer;
import com.brirolio.imageeditor.ops.StickerItem;
import com.brirolio.imageeditor.transition.DefaultTransition;
import com.brirolio.imageeditor.transition.Transition1;
import com.brirolio.imageeditor.transition.Transition10;
import com.brirolio.imageeditor.transition.Transition2;
import com.brirolio.imageeditor.transition.Transition3;
import com.brirolio.imageeditor.transition.Transition4;
import com.brirolio.imageeditor.transition.Transition5;
import com.brirolio.imageeditor.transition.Transition6;
import com.brirolio.imageeditor.transition.Transition7;
import com.brirolio.imageeditor.transition.Transition8;
import com.brirolio.imageeditor.transition.Transition9;
import com.brirolio.imageeditor.transitions.TransitionEffect;
import com.brirolio.imageeditor.save.ProjectData;
import com.brirolio.imageeditor.utils.GsonUtils;
import com.brirolio.imageeditor.utils.Logger;
import com.brirolio.imageeditor.utils.TaskRunner;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.event.AnalyticsEvent;
import com.lorvevex.videoeditor.videomaker.event.SelectImageVideosEvent;
import com.lorvevex.videoeditor.videomaker.helper.AdBannerHelper;
import com.lorvevex.videoeditor.videomaker.helper.AssetReader;
import com.lorvevex.videoeditor.videomaker.helper.DensityUtils;
import com.lorvevex.videoeditor.videomaker.helper.EditorSessionProvider;
import com.lorvevex.videoeditor.videomaker.helper.MediaUtils;
import com.lorvevex.videoeditor.videomaker.helper.MusicUtils;
import com.lorvevex.videoeditor.videomaker.helper.ScreenUtils;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;
import com.lorvevex.videoeditor.videomaker.helper.VideoFrameUtils;
import com.lorvevex.videoeditor.videomaker.util.thumbnail.ThumbnailLoader;
import com.lorvevex.videoeditor.videomaker.listener2.ImageEditListener;
import com.lorvevex.videoeditor.videomaker.listener.ItemChangeListener;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;
import com.lorvevex.videoeditor.videomaker.model.MenuLayoutObj;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;
import com.lorvevex.videoeditor.videomaker.model.Sticker;
import com.lorvevex.videoeditor.videomaker.model.TransitionObj;
import com.lorvevex.videoeditor.videomaker.panel.BackgroundPanel;
import com.lorvevex.videoeditor.videomaker.panel.BasePanel;
import com.lorvevex.videoeditor.videomaker.panel.CropPanel;
import com.lorvevex.videoeditor.videomaker.panel.DurationPanel;
import com.lorvevex.videoeditor.videomaker.panel.FilterPanel;
import com.lorvevex.videoeditor.videomaker.panel.MusicMenuPanel;
import com.lorvevex.videoeditor.videomaker.panel.RatioPanel;
import com.lorvevex.videoeditor.videomaker.panel.StickerPanel;
import com.lorvevex.videoeditor.videomaker.panel.StickerTextPanel;
import com.lorvevex.videoeditor.videomaker.panel.TextPanel;
import com.lorvevex.videoeditor.videomaker.panel.TransitionPanel;
import com.lorvevex.videoeditor.videomaker.ui.view.CustomHorizontal;
import com.lorvevex.videoeditor.videomaker.ui.view.HorizontalThumbnailListView;
import com.lorvevex.videoeditor.videomaker.video.view.CustomFrameView;
import com.lorvevex.videoeditor.videomaker.adapter.ToolMenuAdapter;
import com.lorvevex.videoeditor.videomaker.dialog.SelectQualityDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the callback target for its panels, the duration panel, the quality dialog and
 * the editor's progress and layer-change events, so most public methods here are entered from
 * those components rather than from the lifecycle.
 */
public class VideoGenerateNewActivity extends BaseActivity
        implements View.OnClickListener, ImageEditListener, BasePanel.PanelListener,
        DurationPanel.DurationListener, ProgressListener, ItemChangeListener,
        SelectQualityDialog.QualityListener {

    private static final String TAG = "VideoGenerateActivity";
    /**
     * Intent extra key whose value, TYPE_NEW or TYPE_OPEN, decides in onViewsReady whether clips
     * come from the intent or from a saved project.
     */
    private static final String PROJECT_TYPE_KEY = "TYPE_PROJECT";
    private static final String TYPE_NEW = "TYPE_NEW";
    private static final String TYPE_OPEN = "TYPE_OPEN";
    /**
     * Intent extra key for the saved project's id; the id itself is the SettingsStore key under
     * which the project JSON lives.
     */
    private static final String PROJECT_ID_KEY = "PROJECT_ID";

    /**
     * Request codes matched in onActivityResult: the picker result is inserted, the trim result
     * replaces a clip, and the sticker result goes to the open sticker panel.
     */
    private static final int REQ_SELECT_IMAGES = 114;
    static final int REQ_TRIM_VIDEO = 116;
    static final int REQ_SELECT_STICKER = 104;

    /**
     * Static guard shared by all instances: set by both start methods and cleared only in
     * onDestroy, so a start request while an instance is alive is dropped.
     */
    private static boolean activityRunning;
    /**
     * Static map, cleared and refilled each time onViewsReady runs, so all instances share one
     * copy.
     */
    private static Map<Integer, float[]> layoutWeights = new HashMap<>();

    /**
     * Shared editor singleton; onViewsReady calls init and newProject on it, and onDestroy
     * releases it.
     */
    private final EditorManager editor = EditorManager.getInstance();
    public CustomFrameView frameOperator;
    /**
     * Kept parallel to the editor's clip list: every insert or remove on the editor is repeated
     * here at the same index, because crop and trim look up the clip's source through
     * videoObjs.get(index).
     */
    public List<DataVideoObj> videoObjs;
    /**
     * Snapshot of the thumbnail strip taken before the music and sticker panels open; the previous
     * bitmap is recycled before it is replaced.
     */
    public Bitmap thumbnailBitmap;
    private ImageView addImageButton;
    private IEPreviewView previewView;
    private ConstraintLayout mainMenuLayout;
    private ImageView playControl;
    private ImageView undoButton;
    private ImageView redoButton;
    private FrameLayout previewFrame;
    private TextView timeText;
    private View toolBar;
    private FrameLayout editPanel;
    private RecyclerView mainMenuList;
    /**
     * The panel now shown in editPanel, or null while the main menu is visible; touch routing, the
     * play button and the time display check its concrete type.
     */
    private BasePanel currentPanel;
    private HorizontalThumbnailListView thumbnailList;
    private CustomHorizontal scrollView;
    /**
     * Builds and loads thumbnails for thumbnailList; created in onViewsReady before any clip
     * thumbnails are requested.
     */
    private ThumbnailLoader timelineController;
    private FrameLayout adContainer;
    private RelativeLayout lineGroup;
    /**
     * Non-null only between a successful load and the ad being dismissed or failing to show;
     * showAdOrExit relies on this to choose between showing the ad and finishing at once.
     */
    private InterstitialAd interstitialAd;

    private String projectType;
    /**
     * SettingsStore key of the project JSON; a new project gets "PROJECT_" plus a counter, an
     * opened one the id from the intent.
     */
    private String projectId;
    private String projectName;

    private View rootLayout;
    private View previewContainerView;

    /**
     * Kept as a field so every preview view that applyAspectRatio creates gets the same listener.
     */
    private final View.OnTouchListener previewTouchListener = this::onPreviewTouch;
    /**
     * Index of the thumbnail group the user selected, or -1 for none; tools then use the editor's
     * current clip. deleteCurrentClip resets it to -1 because the index no longer fits after
     * removal.
     */
    private int selectedIndex = -1;
    private boolean addTransitionFlag = false;
    /**
     * Last horizontal scroll position in pixels, read from scrollView in onScroll and
     * onFlingStopped.
     */
    private float scrollOffset = 0f;
    /**
     * Set when the user starts dragging so that the next editor progress callback does not move
     * the scroll view under the finger; seekTo(float, boolean) clears it after one callback.
     */
    private boolean skipNextSeek;
    /**
     * While true, scroll and fling positions of the timeline are turned into editor seeks.
     */
    private boolean userScrolling;
    /**
     * Set once the interstitial is on screen; the ad's dismiss or load-failure callback then
     * finishes editing instead of returning to the editor.
     */
    private boolean pendingExit = false;
    /**
     * Bridges thumbnail-strip events: a drag start marks user scrolling, a click on a group opens
     * the transition panel for the gap after that clip, and a selection stores the index that
     * tools then act on.
     */
    private final HorizontalThumbnailListView.ThumbnailGroupListener thumbnailListener =
            new HorizontalThumbnailListView.ThumbnailGroupListener() {
                @Override
                public void onUserScrollStarted() {
                    super.onUserScrollStarted();
                    userScrolling = true;
                    skipNextSeek = true;
                }

                @Override
                public void onGroupClicked(int index) {
                    super.onGroupClicked(index);
                    Logger.debug(TAG, "onImageGroupClicked, index: " + index);
                    showTransitionPanel(index);
                }

                @Override
                public void onGroupSelected(int index) {
                    Logger.debug(TAG, "onImageGroupSelected, index: " + index);
                    selectedIndex = index;
                }
            };
    ToolMenuAdapter menuAdapter;
    protected GestureDetector gestureDetector;

    /**
     * Opens an existing project; the guard drops the call while an instance is alive, and the
     * result returns to the caller under requestCode.
     */
    public static void startWithProjectId(Activity activity, int requestCode, String projectId) {
        if (activityRunning) {
            Logger.debug(TAG, "VideoGenerateActivity started already, no need!");
            return;
        }

        activityRunning = true;
        Intent intent = new Intent(activity, VideoGenerateNewActivity.class);
        intent.putExtra(PROJECT_TYPE_KEY, TYPE_OPEN);
        intent.putExtra(PROJECT_ID_KEY, projectId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts a new project; the clips travel as a parcelable list under the "image path list" key,
     * which parseIntent reads back, and addTransitions later triggers applyRandomTransitions.
     */
    public static void startWithNewClips(Activity activity, int requestCode, ArrayList<DataVideoObj> imageFiles,
                                         boolean addTransitions) {
        if (activityRunning) {
            Logger.debug(TAG, "VideoGenerateActivity started already, no need!");
            return;
        }

        activityRunning = true;
        Intent intent = new Intent(activity, VideoGenerateNewActivity.class);
        intent.putExtra(PROJECT_TYPE_KEY, TYPE_NEW);
        intent.putExtra("EXTRA_ADD_TRANSITION", addTransitions);
        intent.putParcelableArrayListExtra("image path list", imageFiles);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the project type and its data from the start intent. A new project with a null or
     * empty clip list shows a message and finishes, and onViewsReady checks isFinishing right
     * after this call to stop setup.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            projectType = intent.getStringExtra(PROJECT_TYPE_KEY);
            switch (projectType) {
                case TYPE_NEW:
                    videoObjs = intent.getParcelableArrayListExtra("image path list");
                    addTransitionFlag = intent.getBooleanExtra("EXTRA_ADD_TRANSITION", false);
                    if (videoObjs == null || videoObjs.size() == 0) {
                        Logger.error(TAG, "Image path list can not be null or empty!");
                        Snackbar.make(rootLayout, "Start failed!", Snackbar.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case TYPE_OPEN:
                    projectId = intent.getStringExtra(PROJECT_ID_KEY);
                    break;
            }
        }
    }

    /**
     * Panel type 5 reaches onPanelClosed's default branch, which returns to the main menu.
     */
    private void showDurationPanel() {
        commitPendingSeek();
        int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
        hideMainMenu();
        currentPanel = new DurationPanel(this, this, this, 5, index);
        currentPanel.attachToContainer(editPanel, 0, 0);
    }

    /**
     * Adds one editor clip per DataVideoObj at the same index, then sets every image clip to the
     * editor's image clip duration. Video clips keep the trimmed length from addClipWithSource,
     * and the timeline is updated once at the end.
     */
    private void initTimelineClips() {
        for (int i = 0; i < videoObjs.size(); i++) {
            addClip(i, videoObjs.get(i));
        }
        long duration = editor.getImageClipDuration();
        for (int i = 0; i < editor.getClips().size(); i++) {
            if (editor.getClip(i) instanceof ImageClip) {
                editor.setClipDuration(i, duration);
            }
        }
        editor.updateTimeline();
    }

    private void showFilterPanel() {
        commitPendingSeek();
        int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
        hideMainMenu();
        currentPanel = new FilterPanel(this, this, 4, index);
        currentPanel.attachToContainer(editPanel, 0, 0);
    }

    /**
     * Gives each clip a random transition. nextInt(11) + 1 yields 1 to 11: values 1 to 10 map to
     * Transition1 to Transition10, and 11 falls to DefaultTransition. The effect's name is read
     * from the asset list at that same index, so the list needs at least 12 entries. The
     * transition length is the clip duration passed through TimeUtils.snapToStep.
     */
    private void applyRandomTransitions() {
        List<TransitionObj> list = AssetReader.readAssetList(this, "transitions/transition_list_new.json",
                TransitionObj.class);
        for (int i = 0; i < editor.getClips().size(); i++) {
            int rand = new Random().nextInt(11) + 1;
            String name = list.get(rand).getName();
            TransitionEffect effect;
            switch (rand) {
                case 1:
                    effect = new Transition1(name, rand);
                    break;
                case 2:
                    effect = new Transition2(name, rand);
                    break;
                case 3:
                    effect = new Transition3(name, rand);
                    break;
                case 4:
                    effect = new Transition4(name, rand);
                    break;
                case 5:
                    effect = new Transition5(name, rand);
                    break;
                case 6:
                    effect = new Transition6(name, rand);
                    break;
                case 7:
                    effect = new Transition7(name, rand);
                    break;
                case 8:
                    effect = new Transition8(name, rand);
                    break;
                case 9:
                    effect = new Transition9(name, rand);
                    break;
                case 10:
                    effect = new Transition10(name, rand);
                    break;
                default:
                    effect = new DefaultTransition(name, rand);
                    break;
            }
            editor.setTransition(i, effect, TimeUtils.snapToStep(editor.getClip(i).getDuration()), false);
        }
        timelineController.refreshAllItems();
    }

    /**
     * Panel type 1; on close the main menu returns and the timeline markers are redrawn, since
     * music tracks may have changed.
     */
    private void showMusicPanel() {
        hideMainMenu();
        captureThumbnail();
        currentPanel = new MusicMenuPanel(this, this, 1, this);
        currentPanel.attachToContainer(editPanel, 0, 0);
        ((MusicMenuPanel) currentPanel).setTimeText(timeText.getText().toString());
    }

    /**
     * Prepares the strip view, hooks the group listener, loads thumbnails synchronously, refreshes
     * the items, then starts the asynchronous load.
     */
    private void setupThumbnails() {
        timelineController.setupView();
        thumbnailList.setImageGroupListener(thumbnailListener);
        timelineController.loadAllSync();
        timelineController.refreshAllItems();
        timelineController.loadAllAsync();
    }

    /**
     * Panel type 0; picking a ratio calls applyAspectRatio, which rebuilds the preview view.
     */
    private void showRatioPanel() {
        commitPendingSeek();
        hideMainMenu();
        currentPanel = new RatioPanel(this, this, 0);
        ((RatioPanel) currentPanel).setListener(this::applyAspectRatio);
        currentPanel.attachToContainer(editPanel, 0, 0);
    }

    /**
     * Panel type 2; the play button stays hidden until onPanelClosed, and closing this panel
     * returns to the sticker/text panel rather than the main menu.
     */
    private void showAddPanel() {
        hideMainMenu();
        currentPanel = new StickerPanel(this, this, this, this, 2);
        currentPanel.attachToContainer(editPanel, 0, 0);
        playControl.setVisibility(View.GONE);
    }

    private void seekTo(long time) {
        editor.seekTo(time, true);
    }

    /**
     * Panel type 22; playback is paused first, and on close the main menu returns with redrawn
     * markers.
     */
    private void showStickerPanel() {
        hideMainMenu();
        captureThumbnail();
        currentPanel = new StickerTextPanel(this, this, this, 22);
        ((StickerTextPanel) currentPanel).setPanelCallback(this);
        setPlaying(false);
        currentPanel.attachToContainer(editPanel, 0, 0);
    }

    /**
     * A null layer opens the panel for new text; onEditResult passes an existing layer to edit it.
     * Panel type 3 closes back to the sticker/text panel.
     */
    private void showTextPanel(StickerItem layer) {
        hideMainMenu();
        currentPanel = new TextPanel(this, this, this, this, 3, layer);
        currentPanel.attachToContainer(editPanel, 0, 0);
        playControl.setVisibility(View.GONE);
    }

    private void seekToClipStart(int index) {
        editor.seekTo(editor.getClipStartTime(index), true);
    }

    /**
     * Clones the target clip, inserts the copy right after it, and inserts the same DataVideoObj
     * into videoObjs at index + 1 to keep both lists aligned. The seek lands 10 ms into the copy
     * so that it becomes the current clip; the seek runs only after the copy's thumbnail has
     * loaded. For example, a copy starting at 7000 ms gives position 7010.
     */
    private void duplicateClip() {
        commitPendingSeek();
        int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
        MediaClip clip = editor.getClip(index);
        if ("TYPE_IMAGE".equals(clip.getType())) {
            ImageClip copy = ((ImageClip) clip).clone();
            editor.insertImageClip(index + 1, copy);
        } else if ("TYPE_VIDEO".equals(clip.getType())) {
            VideoClip copy = ((VideoClip) clip).clone();
            editor.insertVideoClip(index + 1, copy);
        }
        DataVideoObj data = videoObjs.get(index);
        // Both list entries now refer to one DataVideoObj instance, so a change to its fields
        // shows through both indices.
        videoObjs.add(index + 1, data);
        long position = editor.getClipStartTime(index + 1) + 10;
        scrollToTime(position);
        timelineController.loadThumbnail(index + 1, () -> seekToTime(position));
    }

    private void flipClip() {
        commitPendingSeek();
        int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
        MediaClip clip = editor.getClip(index);
        clip.flip();
        setPlaying(false);
        editor.refreshPreview();
    }

    /**
     * Moves the marker row's left edge; drawClipMarkers uses half the screen width, so marker x
     * positions start at that offset.
     */
    private void setPreviewMargin(int margin) {
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) lineGroup.getLayoutParams();
        params.leftMargin = margin;
        lineGroup.setLayoutParams(params);
    }

    private void onPreviewClick(View view) {
        setPlaying(false);
    }

    /**
     * Click handler for the redo button: editor.redo's boolean result sets the button's enabled
     * state, with a white tint when enabled and light_black otherwise.
     */
    private void updateRedoState() {
        boolean enabled = editor.redo(editor.getCurrentClipIndex(), true);
        redoButton.setEnabled(enabled);
        if (enabled) {
            redoButton.setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(this, R.color.white)));
        } else {
            redoButton.setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(this, R.color.light_black)));
        }
    }

    /**
     * Refresh callback handed to attachPreviewView; it closes the progress dialog that
     * applyAspectRatio opened.
     */
    private void onPreviewRefresh() {
        showProgressDialog(false);
    }

    /**
     * Each call subtracts 90 degrees from the clip's rotation (0, -90, -180, ...); no wrap-around
     * is applied here.
     */
    private void rotateClip() {
        commitPendingSeek();
        int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
        MediaClip clip = editor.getClip(index);
        clip.setRotation(editor.getClip(index).getRotation() - 90, true);
        setPlaying(false);
        editor.refreshPreview();
    }

    /**
     * Moves the timeline so that the given time sits at the scroll position from timeToScrollX.
     */
    private void scrollToTime(long time) {
        int scrollX = timeToScrollX(time);
        scrollView.setScrollX(scrollX);
    }

    /**
     * Pauses playback before any tool runs, then maps the adapter's tool type string to a panel or
     * a direct action; unknown types do nothing.
     */
    private void onMenuItemSelected(MenuLayoutObj item) {
        setPlaying(false);
        switch (item.getType()) {
            case "TOOL_CUT":
                openTrimActivity();
                break;
            case "TOOL_RATIO":
                showRatioPanel();
                break;
            case "TOOL_ROTATION":
                rotateClip();
                break;
            case "TOOL_MUSIC":
                showMusicPanel();
                break;
            case "TOOL_TRANSITION": {
                int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
                showTransitionPanel(index);
                break;
            }
            case "TOOL_STIKER":
                showStickerPanel();
                break;
            case "TOOL_TEXT":
                showTextPanel(null);
                break;
            case "TOOL_FILTER":
                showFilterPanel();
                break;
            case "TOOL_BG":
                showBackgroundPanel();
                break;
            case "TOOL_DUPLICATE":
                duplicateClip();
                break;
            case "TOOL_DURATION":
                showDurationPanel();
                break;
            case "TOOL_FLIP":
                flipClip();
                break;
            case "TOOL_CROP":
                showCropPanel();
                break;
            case "TOOL_DELETE":
                deleteCurrentClip(false);
                break;
            default:
                break;
        }
    }

    /**
     * Click handler for the undo button, working like updateRedoState: the boolean from
     * editor.undo decides the enabled state and the white or light_black tint.
     */
    private void updateUndoState() {
        boolean enabled = editor.undo(editor.getCurrentClipIndex(), true);
        undoButton.setEnabled(enabled);
        if (enabled) {
            undoButton.setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(this, R.color.white)));
        } else {
            undoButton.setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(this, R.color.light_black)));
        }
    }

    /**
     * With a loaded ad, finishing is deferred: onAdShowedFullScreenContent sets pendingExit and
     * the dismiss callback calls finishEditing. Without one, editing finishes now.
     */
    private void showAdOrExit() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            finishEditing();
        }
    }

    /**
     * Feeds the gesture detector so onScroll can seek, and on touch down marks user scrolling and
     * pauses playback. Returning false lets the scroll view still handle the touch and scroll.
     */
    private boolean onTimelineTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            userScrolling = true;
            editor.pause();
        }
        return false;
    }

    /**
     * Also makes the preview container visible again, since the crop panel hides it, and hides the
     * layer frame; clearing currentPanel marks that no panel is open.
     */
    private void showMainMenu() {
        previewContainerView.setVisibility(View.VISIBLE);
        toolBar.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.GONE);
        mainMenuLayout.setVisibility(View.VISIBLE);
        frameOperator.setVisibility(View.GONE);
        currentPanel = null;
    }

    private void hideMainMenu() {
        toolBar.setVisibility(View.GONE);
        mainMenuLayout.setVisibility(View.GONE);
        editPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Passes preview touches only to the sticker, text and sticker/text panels, which place and
     * move layers; the event is consumed in every case.
     */
    private boolean onPreviewTouch(View view, MotionEvent event) {
        if (currentPanel instanceof StickerPanel
                || currentPanel instanceof TextPanel
                || currentPanel instanceof StickerTextPanel) {
            currentPanel.onTouch(event);
        }
        return true;
    }

    /**
     * The chosen quality comes back through onQualitySelected, which starts the export.
     */
    private void showQualityDialog() {
        setPlaying(false);
        SelectQualityDialog dialog = new SelectQualityDialog();
        dialog.show(getSupportFragmentManager(), "Quality");
    }

    /**
     * The last clip has no following clip, so there is no gap for a transition and only a message
     * is shown. The panel's selection goes to applyTransition with the index captured here.
     */
    private void showTransitionPanel(int index) {
        if (index == editor.getClips().size() - 1) {
            Snackbar.make(rootLayout, getString(R.string.txt_error_show_transition_last_clip),
                    Snackbar.LENGTH_SHORT).show();
            return;
        }
        commitPendingSeek();
        hideMainMenu();
        currentPanel = new TransitionPanel(this, this, index);
        ((TransitionPanel) currentPanel).setTransitionListener(
                (obj, all) -> applyTransition(index, obj, all));
        currentPanel.attachToContainer(editPanel, 0, 0);
    }

    /**
     * Seeks to the end of clip index; used after that clip's duration changes and its thumbnail
     * reloads.
     */
    private void seekToClipEnd(int index) {
        editor.seekTo(editor.getClip(index).getEndTime(), true);
    }

    /**
     * Seeks to the end of the editor's current clip.
     */
    private void seekToActiveClipEnd() {
        editor.seekTo(editor.getCurrentClip().getEndTime(), true);
    }

    /**
     * Hands both the on-screen preview size and the chosen output size to the export screen.
     */
    private void startExport(int width, int height) {
        OutputVideoActivity.start(this, previewView.getWidth(), previewView.getHeight(), width, height);
    }

    /**
     * Seeks to the end of the editor's current clip; used after apply-all duration changes.
     */
    private void seekToCurrentClipEnd() {
        editor.seekTo(editor.getCurrentClip().getEndTime(), true);
    }

    /**
     * Seeks to the end of clip index; used after a speed change on that clip.
     */
    private void seekToClipEndAt(int index) {
        editor.seekTo(editor.getClip(index).getEndTime(), true);
    }

    /**
     * Seeks to the end of the editor's current clip; used after an apply-all speed change.
     */
    private void seekToFinalClipEnd() {
        editor.seekTo(editor.getCurrentClip().getEndTime(), true);
    }

    private void showPlayIcon() {
        playControl.setImageResource(R.drawable.icon_small_play);
    }

    /**
     * Shows the time through TimeUtils.formatSecondsDecimal; called on the main thread from
     * seekTo(float, boolean).
     */
    private void updateTimeText(long time) {
        timeText.setText(TimeUtils.formatSecondsDecimal(time));
    }

    private void seekAfterDelete(long time) {
        editor.seekTo(time, true);
    }

    private void seekToTime(long time) {
        editor.seekTo(time, true);
    }

    /**
     * Only updates the transition icons on the thumbnail strip. With applyAll every gap from 0 to
     * size - 2 is marked; for 4 clips these are gaps 0, 1 and 2. A null choice leaves the icons
     * unchanged.
     */
    private void applyTransition(int index, TransitionObj obj, boolean applyAll) {
        if (obj != null) {
            if (applyAll) {
                for (int i = 0; i < editor.getClips().size() - 1; i++) {
                    thumbnailList.setTransitionThumbnail(i, obj.getResourceId(this));
                }
            } else {
                thumbnailList.setTransitionThumbnail(index, obj.getResourceId(this));
            }
        }
    }

    /**
     * Parses the saved JSON, loads it into the editor, then rebuilds videoObjs from the saved
     * clips. Each clip's source file must still exist; one missing file shows a message and
     * finishes without setting up thumbnails. Video entries also carry their source start and end,
     * so trimming again starts from the saved range. Thumbnails and the saved aspect ratio are
     * applied last.
     */
    private void loadSavedProject() {
        String json = SettingsStore.getInstance(this).getString(projectId, "");
        ProjectData data = GsonUtils.getGson().fromJson(json, ProjectData.class);
        projectName = data.getName();
        editor.loadProject(data);
        if (videoObjs != null) {
            videoObjs.clear();
        } else {
            videoObjs = new ArrayList<>();
        }
        videoObjs = new ArrayList<>();
        List<MediaClip> clips = data.getClips();
        for (int i = 0; i < clips.size(); i++) {
            MediaClip clip = clips.get(i);
            if (clip instanceof ImageClip) {
                String path = ((ImageClip) clip).getSourcePath();
                File file = new File(path);
                if (!file.exists()) {
                    Snackbar.make(rootLayout, R.string.text_project_damaged, Snackbar.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                DataVideoObj obj = new DataVideoObj();
                obj.setIconResource(((ImageClip) clip).getSourcePath());
                obj.setType("TYPE_IMAGE");
                obj.setUri(Uri.fromFile(new File(((ImageClip) clip).getSourcePath())));
                videoObjs.add(obj);
            } else if (clip instanceof VideoClip) {
                String path = ((VideoClip) clip).getPath();
                File file = new File(path);
                if (!file.exists()) {
                    Snackbar.make(rootLayout, R.string.text_project_damaged, Snackbar.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                DataVideoObj obj = new DataVideoObj();
                obj.setIconResource(((VideoClip) clip).getPath());
                obj.setType("TYPE_VIDEO");
                // Video duration, start and end are stored so that addClipWithSource and the trim
                // screen can rebuild the same range later.
                obj.setDurationLong((long) ((VideoClip) clip).getVideoDuration());
                obj.setUri(Uri.fromFile(new File(((VideoClip) clip).getPath())));
                obj.setStartTime(((VideoClip) clip).getSourceStartTime());
                obj.setEndTime(((VideoClip) clip).getSourceEndTime());
                videoObjs.add(obj);
            }
        }
        setupThumbnails();
        applyAspectRatio(data.getRatio());
    }

    /**
     * Fills the timeline with the default music by adding one copy of the track every `duration`
     * ms, starting from the model's start time. For a 25000 ms timeline and a 10000 ms track,
     * copies start at offsets 0, 10000 and 20000, so the last copy runs past the end. The track
     * duration must be positive, or the loop never advances.
     */
    private void addMusicTrack() {
        MusicModel musicModel = MusicUtils.getDefaultMusic(this);
        if (musicModel != null) {
            long duration = musicModel.getDuration();
            // Repeat the music track until it covers the whole timeline
            for (int i = 0; i < editor.getTotalDuration(); i += duration) {
                editor.addMusicTrack(UUID.randomUUID().toString(), musicModel.getPath(), musicModel.getName(),
                        musicModel.getStartTime() + i, musicModel.getAudioStartTime(), musicModel.getDuration(),
                        musicModel.getDuration(), musicModel.getVolume(), musicModel.getLocationY());
            }
        }
    }

    /**
     * Loads one interstitial. A load failure clears the field and, if an exit is already pending,
     * finishes editing. A loaded ad gets callbacks that clear the field when it is dismissed or
     * fails to show.
     */
    private void loadInterstitialAd(Context context) {
        String adUnitId = "ca-app-pub-0000000000000000/0000000000";
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        interstitialAd = null;
                        if (pendingExit) {
                            finishEditing();
                        }
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("TAG", "onAdLoaded");
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                if (pendingExit) {
                                    finishEditing();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Hides the window's whole root view while the ad covers the
                                // screen and marks the exit as pending, so dismissal leads
                                // straight to finishEditing.
                                mainMenuLayout.getRootView().setVisibility(View.GONE);
                                Log.d("TAG", "The ad was shown.");
                                pendingExit = true;
                            }
                        });
                    }
                });
    }

    /**
     * Videos go through addClipWithSource with no source clip; images get the editor's image clip
     * duration.
     */
    private void addClip(int index, DataVideoObj data) {
        String path = data.getIconResource();
        if ("TYPE_VIDEO".equals(data.getType())) {
            addClipWithSource(index, data, null);
        } else {
            editor.addImageClip(index, path, editor.getImageClipDuration());
        }
    }

    /**
     * Maps a time to a scroll offset in proportion to the total duration. For example, with a
     * 10000 ms timeline and a thumbnail width of 2000 px, 2500 ms gives 500 px.
     */
    private int timeToScrollX(long time) {
        long duration = editor.getTotalDuration();
        return (int) (time * 1.0f / duration * VideoUtils.calcThumbWidth(this, duration));
    }

    /**
     * Start and end of -1 mean the video is untrimmed, so its whole length from 0 to duration is
     * used. With a VideoClip source, the clone keeps that clip's settings, such as speed, and only
     * gets the new range. Its timeline length is (end - start) / speed: 2000 to 8000 at speed 2
     * gives 3000 ms. Without a source, a fresh clip is built from the video's size read from the
     * file.
     */
    private void addClipWithSource(int index, DataVideoObj data, MediaClip sourceClip) {
        String path = data.getIconResource();
        if ("TYPE_VIDEO".equals(data.getType())) {
            long duration = data.getDurationLong();
            long start = 0L;
            long end = duration;
            if (data.getStartTime() != -1 && data.getEndTime() != -1) {
                start = data.getStartTime();
                end = data.getEndTime();
            }
            int[] size = MediaUtils.getVideoSize(path);
            if (sourceClip instanceof VideoClip) {
                VideoClip source = ((VideoClip) sourceClip).clone();
                source.setSourceStartTime(start);
                source.setSourceEndTime(end);
                source.setVideoDuration(duration);
                source.setDuration((long) ((end - start) / source.getSpeed()));
                editor.insertVideoClip(index, source);
            } else {
                editor.addVideoClip(index, path, size[0], size[1], start, end, duration);
            }
        } else {
            editor.addImageClip(index, path, editor.getImageClipDuration());
        }
    }

    /**
     * Passes the current clip count to the picker; the chosen items come back under
     * REQ_SELECT_IMAGES.
     */
    private void openImagePicker() {
        SelectImageVideosActivity.startForClips(this, REQ_SELECT_IMAGES, editor.getClips().size());
    }

    /**
     * Inserts picked clips before the current clip when the playhead is within 10 ms of its start,
     * and after it otherwise. With the current clip at index 2 starting at 5000 ms, a playhead at
     * 5005 ms puts new clips at 2, 3, ...; at 6000 ms it puts them at 3, 4, .... videoObjs is
     * updated at the same indices.
     */
    private void insertClipsAfterCurrent(List<DataVideoObj> newObjs) {
        int index = editor.getCurrentClipIndex();
        long offset = editor.getCurrentTime() - editor.getClipStartTime(index);
        int add = offset <= 10 ? 0 : 1;
        List<Integer> indices = new ArrayList<>();
        for (int i = 0, size = newObjs.size(); i < size; i++) {
            DataVideoObj obj = newObjs.get(i);
            int targetIndex = index + i + add;
            addClip(targetIndex, obj);
            videoObjs.add(targetIndex, obj);
            indices.add(targetIndex);
        }
        // Either way this is where the first new clip begins: for add == 0 that clip now sits at
        // index, and otherwise it starts where the original clip ends.
        long seekTime = add == 0 ? editor.getClipStartTime(index) : editor.getClipEndTime(index);
        scrollToTime(seekTime);
        timelineController.loadThumbnails(indices, () -> seekTo(seekTime));
    }

    /**
     * Serializes the editor's project, stamps it with this screen's name and id, and stores the
     * JSON under projectId, the key that loadSavedProject reads.
     */
    private void saveProjectState() {
        SettingsStore store = SettingsStore.getInstance(this);
        Gson gson = GsonUtils.getGson();
        ProjectData data = editor.saveProject();
        data.setName(projectName);
        data.setId(projectId);
        String json = gson.toJson(data);
        store.putString(projectId, json);
    }

    /**
     * When a thumbnail group is selected but the playhead sits elsewhere, moves the playhead 2 ms
     * before that clip's end. The selection thus becomes the editor's current clip before a tool
     * runs.
     */
    private void commitPendingSeek() {
        // For example, a selected clip ending at 6000 ms moves the playhead to 5998 ms.
        if (selectedIndex != -1 && selectedIndex != editor.getCurrentClipIndex()) {
            long time = editor.getClip(selectedIndex).getEndTime();
            editor.seekTo(time - 2L, true);
        }
    }

    /**
     * Recycles the previous snapshot before taking a new one, so only one bitmap is held.
     */
    private void captureThumbnail() {
        if (thumbnailBitmap != null) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
        thumbnailBitmap = VideoFrameUtils.captureView(thumbnailList);
    }

    /**
     * Saves, cancels pending thumbnail work, and then calls the superclass back handler to close
     * the screen, skipping this class's own onBackPressed logic.
     */
    private void finishEditing() {
        saveProjectState();
        currentPanel = null;
        timelineController.cancelAll();
        super.onBackPressed();
    }

    /**
     * Panel type 7; the preview container stays hidden until showMainMenu. An image is cropped
     * from its DataVideoObj, and a video from the frame at the clip's current player position.
     */
    private void showCropPanel() {
        commitPendingSeek();
        hideMainMenu();
        previewContainerView.setVisibility(View.GONE);
        int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
        DataVideoObj source;
        if ("TYPE_IMAGE".equals(editor.getClip(index).getType())) {
            source = videoObjs.get(index);
            currentPanel = new CropPanel(this, this, 7, source);
        } else {
            String path = ((VideoClip) editor.getClip(index)).getPath();
            long frameTime = ((VideoClip) editor.getClip(index)).getPlayerPosition();
            Bitmap frame = MediaUtils.getFrameAt(path, frameTime);
            currentPanel = new CropPanel(this, this, 7, frame);
        }
        currentPanel.attachToContainer(editPanel, 0, 0);
    }

    /**
     * Sizes the preview for a "W:H" ratio string. The width starts at the screen width, and the
     * height is capped at 1.2 times the width when ScreenUtils.getScreenRatio exceeds 1.5, or 1.0
     * times otherwise. For a 1080 px screen and 9:16 with a 1.2 cap, the height 1920 is capped to
     * 1296 and the width becomes 729. For 1:1 the result is 1080 by 1080. The old preview view is
     * detached and replaced by a new one, and the progress dialog closes through onPreviewRefresh.
     */
    private void applyAspectRatio(String ratio) {
        showProgressDialog(true);
        int widthRatio = Integer.parseInt(ratio.split(":")[0]);
        int heightRatio = Integer.parseInt(ratio.split(":")[1]);
        int maxWidth = ScreenUtils.getScreenWidth(this);
        float maxRatio = ScreenUtils.getScreenRatio(this) > 1.5f ? 1.2f : 1.0f;
        int targetWidth = maxWidth;
        int targetHeight = (int) (maxWidth * 1.0f / widthRatio * heightRatio);
        // Height over the cap: the height is clamped and the width is recomputed from it, so the
        // ratio is kept.
        if (targetHeight > maxWidth * maxRatio) {
            targetHeight = (int) (maxWidth * maxRatio);
            targetWidth = (int) (targetHeight * 1.0f / heightRatio * widthRatio);
        }
        Logger.debug(TAG, "change Ratio to " + ratio);
        if (previewView != null) {
            editor.detachPreviewView(previewView);
        }
        editor.setRatio(ratio);
        previewFrame.removeAllViews();
        previewView = new IEPreviewView(this);
        previewView.setOnTouchListener(previewTouchListener);
        previewView.setOnClickListener(this::onPreviewClick);
        // Pauses playback while the preview surface is rebuilt.
        setPlaying(false);

        ViewGroup.LayoutParams frameParams = previewFrame.getLayoutParams();
        frameParams.width = targetWidth;
        frameParams.height = targetHeight;
        previewFrame.setLayoutParams(frameParams);
        previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        previewFrame.addView(previewView);
        // The new view is attached at the strip's current group index, and the progress dialog
        // opened above closes in onPreviewRefresh.
        editor.attachPreviewView(previewView, thumbnailList.getCurImageGroupIndex(), this::onPreviewRefresh);

        ViewGroup.LayoutParams operatorParams = frameOperator.getLayoutParams();
        // The frame takes the preview frame's size (the new view is not laid out yet), so the
        // sticker corners it draws match the preview's.
        operatorParams.width = frameParams.width;
        operatorParams.height = frameParams.height;
        frameOperator.setLayoutParams(operatorParams);
        frameOperator.requestLayout();
    }

    /**
     * Only video clips can be trimmed; the trimmed pieces return under REQ_TRIM_VIDEO and replace
     * the clip through replaceCurrentClips.
     */
    private void openTrimActivity() {
        commitPendingSeek();
        int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
        if (editor.getClip(index) instanceof VideoClip) {
            TrimVideoActivity.start(this, REQ_TRIM_VIDEO, videoObjs.get(index));
        } else {
            Snackbar.make(rootLayout, R.string.txt_error_cut_item_select, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Unless forced, the last remaining clip cannot be removed; replaceCurrentClips forces
     * deletion because it inserts replacements right after. The thumbnail group, its pending load
     * tasks, the editor clip and the videoObjs entry are all removed at the same index. The
     * selection is then cleared, and the playhead moves 10 ms into whichever clip is current
     * afterwards.
     */
    private void deleteCurrentClip(boolean force) {
        if (!force && editor.getClips().size() <= 1) {
            Snackbar.make(rootLayout, getString(R.string.txt_notify_cannot_delete_last_clip),
                    Snackbar.LENGTH_SHORT).show();
        } else {
            int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
            thumbnailList.removeImageGroup(index);
            timelineController.clearTasks(Collections.singletonList(index));
            editor.removeClip(index);
            videoObjs.remove(index);
            selectedIndex = -1;
            timelineController.refreshIfChanged();
            long position = editor.getClipStartTime(editor.getCurrentClipIndex()) + 10;
            scrollToTime(position);
            // The seek is posted so that it runs after the thumbnail list has handled the removal.
            thumbnailList.post(() -> seekAfterDelete(position));
        }
    }

    /**
     * Builds the horizontal tool menu; item taps go to onMenuItemSelected.
     */
    private void initMenuList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mainMenuList.setLayoutManager(layoutManager);
        menuAdapter = new ToolMenuAdapter(getBaseContext());
        mainMenuList.setAdapter(menuAdapter);
        menuAdapter.setOnToolClickListener(this::onMenuItemSelected);
    }

    /**
     * onDown returns true so the detector goes on to report scrolls. onScroll turns the scroll
     * offset into a time in proportion to the strip's scrollable range, which is the list width
     * minus the screen width. For example, a 3080 px list on a 1080 px screen gives a 2000 px
     * range, and with a 10000 ms timeline scrollX 500 seeks to 2500 ms.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Logger.error(TAG, "fling: " + velocityX + "  : " + scrollOffset);
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollOffset = scrollView.getScrollX();
                int screenWidth = ScreenUtils.getScreenWidth(VideoGenerateNewActivity.this);
                int contentWidth = thumbnailList.getWidth() - screenWidth;
                if (userScrolling) {
                    long time = (long) (scrollOffset / contentWidth * editor.getTotalDuration());
                    Logger.error(TAG, "initViews onScroll: " + VideoGenerateNewActivity.this.hashCode() + "  : "
                            + scrollOffset + ":" + contentWidth);
                    editor.seekTo(time, userScrolling);
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Redraws a 1 dp marker line for each sticker layer and each music track under the timeline.
     * The x position is start / total × thumbnail width, and the line width is duration / total ×
     * thumbnail width. With a 10000 ms total and a 2000 px width, a layer at 2500 ms lasting 1000
     * ms starts at x 500 and is 200 px wide. Text layers, which have no image path, are yellow at
     * 2 dp, image stickers green at 6 dp, and music red at 10 dp, all within an 11 dp row.
     */
    private void drawClipMarkers() {
        lineGroup.removeAllViews();
        setPreviewMargin(ScreenUtils.getScreenWidth(this) / 2);
        List<StickerItem> list = new ArrayList<>();
        for (EditLayer layer : EditorManager.getInstance().getLayers()) {
            if (layer instanceof StickerItem) {
                list.add((StickerItem) layer);
            }
        }

        int textIndent = DensityUtils.dpToPx(this, 2.0F);
        int stickerIndent = DensityUtils.dpToPx(this, 6.0F);
        int musicIndent = DensityUtils.dpToPx(this, 10.0F);
        lineGroup.getLayoutParams().height = DensityUtils.dpToPx(this, 11.0F);
        long duration = editor.getTotalDuration();
        int timelineWidth = VideoUtils.calcThumbWidth(this, duration);

        for (int i = 0; i < list.size(); i++) {
            StickerItem layer = list.get(i);
            float start = layer.getStartTime() * 1.0f;
            float x = start / duration * timelineWidth;
            float clipWidth = layer.getDuration() * 1.0f / duration * timelineWidth;
            View view = new View(this);
            view.setLayoutParams(new RelativeLayout.LayoutParams((int) clipWidth, DensityUtils.dpToPx(this, 1.0F)));
            lineGroup.addView(view);
            float indent;
            if (layer.getImagePath() == null || layer.getImagePath().isEmpty()) {
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_color_picker));
                indent = textIndent;
            } else {
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.green_200));
                indent = stickerIndent;
            }
            view.setY(indent);
            view.setX(x);
        }

        for (int i = 0; i < editor.getMusicTracks().size(); i++) {
            IEMusic track = editor.getMusicTracks().get(i);
            float start = track.getStartTime() * 1.0f;
            float clipWidth = track.getDuration() * 1.0f / duration * timelineWidth;
            float x = start / duration * timelineWidth;
            View view = new View(this);
            view.setLayoutParams(new RelativeLayout.LayoutParams((int) clipWidth, DensityUtils.dpToPx(this, 1.0F)));
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.font_red));
            lineGroup.addView(view);
            view.setX(x);
            view.setY(musicIndent);
        }
    }

    /**
     * Panel type 8; on close the default branch returns to the main menu.
     */
    private void showBackgroundPanel() {
        commitPendingSeek();
        int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
        hideMainMenu();
        currentPanel = new BackgroundPanel(this, this, 8, index);
        currentPanel.attachToContainer(editPanel, 0, 0);
    }

    /**
     * Shows the layer frame with edit handles when editable is true, and hides the frame when no
     * layer is selected.
     */
    @Override
    public void onItemChanged(Layer layer, boolean editable) {
        if (layer != null) {
            frameOperator.setVisibility(View.VISIBLE);
            frameOperator.setIsShowEdit(editable);
        } else {
            frameOperator.setVisibility(View.GONE);
        }
        frameOperator.setCurOp(layer);
    }

    /**
     * Keeps the play button's icon in step with explicit play and pause requests.
     */
    public void setPlaying(boolean playing) {
        if (!playing) {
            playControl.setImageResource(R.drawable.icon_small_play);
            editor.pause();
        } else {
            playControl.setImageResource(R.drawable.icon_small_pause);
            editor.play();
        }
    }

    /**
     * Switches the button to the pause icon whenever progress is reported.
     */
    @Override
    public void setProgress(float progress) {
        playControl.setImageResource(R.drawable.icon_small_pause);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_generate_1;
    }

    /**
     * Needs initViews to have run, since it uses scrollView and thumbnailList; onDestroy undoes
     * the event bus registration. A fling that stops during a user drag seeks with the same
     * pixel-to-time formula as onScroll.
     */
    @Override
    protected void setupListeners() {
        EditorSessionProvider.getEventBus().register(this);
        scrollView.setOnFlingListener(new CustomHorizontal.FlingListener() {
            @Override
            public void onFlingStarted() {
            }

            @Override
            public void onFlingStopped() {
                if (userScrolling) {
                    scrollOffset = scrollView.getScrollX();
                    int screenWidth = ScreenUtils.getScreenWidth(VideoGenerateNewActivity.this);
                    int contentWidth = thumbnailList.getWidth() - screenWidth;
                    long time = (long) (scrollOffset / contentWidth * editor.getTotalDuration());
                    Logger.error(TAG, "initViews Fling: " + VideoGenerateNewActivity.this.hashCode() + "  : "
                            + scrollOffset + ":" + contentWidth);
                    editor.seekTo(time, userScrolling);
                }
                Logger.error(TAG, "onFlingStopped:" + scrollOffset);
            }
        });

        initGestureDetector();
        scrollView.setOnTouchListener(this::onTimelineTouch);
    }

    /**
     * Builds the session in order: parse the intent, stop if parsing finished the screen, start a
     * fresh editor project with listeners, create the thumbnail loader, then fill the project by
     * type. Markers, the banner and the interstitial come last.
     */
    @Override
    protected void onViewsReady() {
        layoutWeights.clear();
        layoutWeights.put(1, new float[]{1.0F});
        layoutWeights.put(3, new float[]{0.1F, 0.8F, 0.1F});
        layoutWeights.put(4, new float[]{0.1F, 0.1F, 0.7F, 0.1F});

        parseIntent();
        if (isFinishing()) {
            return;
        }

        editor.init(this);
        editor.newProject();
        editor.addProgressListener(this);
        // Only enables the buttons; updateUndoState and updateRedoState disable them again.
        editor.setUndoRedoListener(new UndoRedoListener() {
            @Override
            public void onRedoEnabled() {
                redoButton.setEnabled(true);
                redoButton.setImageTintList(ColorStateList.valueOf(
                        ContextCompat.getColor(VideoGenerateNewActivity.this, R.color.white)));
            }

            @Override
            public void onUndoEnabled() {
                undoButton.setEnabled(true);
                undoButton.setImageTintList(ColorStateList.valueOf(
                        ContextCompat.getColor(VideoGenerateNewActivity.this, R.color.white)));
            }
        });

        timelineController = new ThumbnailLoader(this, thumbnailList);

        switch (projectType) {
            case TYPE_NEW:
                initTimelineClips();
                setupThumbnails();
                applyAspectRatio("1:1");
                addMusicTrack();
                if (addTransitionFlag) {
                    applyRandomTransitions();
                }
                // New project ids come from the stored MAX_ID counter: a stored 4 gives PROJECT_5,
                // and 5 is written back.
                int projectCount = SettingsStore.getInstance(this).getInt("MAX_ID", 0) + 1;
                projectId = "PROJECT_" + projectCount;
                projectName = projectId;
                SettingsStore.getInstance(this).putInt("MAX_ID", projectCount);
                break;
            case TYPE_OPEN:
                // Loads into the project that newProject just created.
                loadSavedProject();
                break;
            default:
                break;
        }

        drawClipMarkers();
        AdBannerHelper.loadBanner(this, adContainer);
        loadInterstitialAd(this);
    }

    /**
     * Keeps the screen on while editing; undo and redo start disabled until the editor reports
     * history.
     */
    @Override
    protected void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        toolBar = findViewById(R.id.toolBar);
        previewFrame = findViewById(R.id.frContainPreview);
        frameOperator = findViewById(R.id.frameViewOperator);
        editPanel = findViewById(R.id.flEditPanel);
        mainMenuLayout = findViewById(R.id.clMainMenu);
        playControl = findViewById(R.id.ivPlayControl);
        playControl.setOnClickListener(this);
        rootLayout = findViewById(R.id.clRoot);
        previewContainerView = findViewById(R.id.cl_preview);
        thumbnailList = findViewById(R.id.htlvThumbnail);
        scrollView = findViewById(R.id.customScrollView);
        timeText = findViewById(R.id.tvTime);
        findViewById(R.id.tvTransition);
        mainMenuList = findViewById(R.id.rvMainMenu);
        addImageButton = findViewById(R.id.ivAddImage);
        undoButton = findViewById(R.id.ivUndo);
        redoButton = findViewById(R.id.ivRedo);
        lineGroup = findViewById(R.id.rlLineGroup);
        adContainer = findViewById(R.id.containerAds);

        addImageButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivSave).setOnClickListener(this);

        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        initMenuList();
    }

    @Override
    public void onPanelOpened(int panelType) {
    }

    /**
     * Opens the text panel on the layer the user chose to edit.
     */
    @Override
    public void onEditResult(StickerItem layer) {
        showTextPanel(layer);
    }

    /**
     * Sets the new duration only on image clips, leaving videos unchanged, then reloads those
     * clips' thumbnails and seeks to the current clip's end.
     */
    @Override
    public void onDurationApplyAll(long duration) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < editor.getClips().size(); i++) {
            MediaClip clip = editor.getClip(i);
            if (clip instanceof ImageClip) {
                clip.setDuration(duration);
                editor.updateTimeline();
                indices.add(i);
            }
        }
        timelineController.loadThumbnailsForView(indices, scrollView, () -> seekToCurrentClipEnd());
    }

    /**
     * Posts to the UI thread because the icon must be changed on the main thread.
     */
    @Override
    public void onProgress(float progress) {
        runOnUiThread(this::showPlayIcon);
    }

    /**
     * Applies the duration to the selected clip, or to the current clip when nothing is selected,
     * and seeks to that clip's end once its thumbnail has reloaded.
     */
    @Override
    public void onDurationChanged(long duration) {
        if (selectedIndex != -1) {
            editor.getClip(selectedIndex).setDuration(duration);
            editor.updateTimeline();
            int index = selectedIndex;
            timelineController.loadThumbnailForView(index, scrollView, () -> seekToClipEnd(index));
        } else {
            editor.getCurrentClip().setDuration(duration);
            editor.updateTimeline();
            timelineController.loadThumbnailForView(editor.getCurrentClipIndex(), scrollView, () -> seekToActiveClipEnd());
        }
    }

    /**
     * Speed applies only to video clips; an image target is ignored.
     */
    @Override
    public void onSpeedChanged(float speed) {
        int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
        if (editor.getClip(index) instanceof VideoClip) {
            ((VideoClip) editor.getClip(index)).setSpeed(speed);
            editor.updateTimeline();
            timelineController.loadThumbnailForView(index, scrollView, () -> seekToClipEndAt(index));
        }
    }

    /**
     * Each branch ignores a null intent or an empty list; the trim and sticker screens return
     * their items under "result", the picker under "image path list".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_TRIM_VIDEO) {
            if (data != null) {
                List<DataVideoObj> list = data.getParcelableArrayListExtra("result");
                if (list != null && list.size() > 0) {
                    replaceCurrentClips(list);
                }
            }
        } else if (requestCode == REQ_SELECT_IMAGES) {
            if (data != null) {
                List<DataVideoObj> list = data.getParcelableArrayListExtra("image path list");
                if (list != null && list.size() > 0) {
                    insertClipsAfterCurrent(list);
                }
            }
        } else if (requestCode == REQ_SELECT_STICKER && data != null) {
            List<DataVideoObj> list = data.getParcelableArrayListExtra("result");
            if (list != null && list.size() > 0) {
                addStickerFromResult(list);
            }
        }
    }

    /**
     * Pauses and resets the preview, then closes the top fragment if the back stack has one. With
     * no fragments, an open panel (main menu hidden) clears its container, and otherwise the
     * screen leaves through the ad or directly.
     */
    @Override
    public void onBackPressed() {
        setPlaying(false);
        editor.resetPreview();
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        frameOperator.setVisibility(View.GONE);
        Logger.debug(TAG, "onBackPressed count = " + backStackEntryCount);
        if (backStackEntryCount == 0) {
            if (mainMenuLayout.getVisibility() == View.GONE) {
                if (currentPanel != null) {
                    currentPanel.clearContainer(true);
                }
            } else {
                showAdOrExit();
            }
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Starting playback also clears the layer frame and any selection in an open sticker/text or
     * music panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAddImage:
                openImagePicker();
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivPlayControl:
                if (editor.isPlaying()) {
                    editor.pause();
                } else {
                    editor.play();
                    frameOperator.setCurOp(null);
                    if (currentPanel instanceof StickerTextPanel) {
                        ((StickerTextPanel) currentPanel).resetSelection();
                    }
                    if (currentPanel instanceof MusicMenuPanel) {
                        ((MusicMenuPanel) currentPanel).clearSelection();
                    }
                }
                break;
            case R.id.ivRedo:
                updateRedoState();
                break;
            case R.id.ivSave:
                showQualityDialog();
                break;
            case R.id.ivUndo:
                updateUndoState();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the static guard so that the screen can be started again, recycles every thumbnail
     * bitmap, detaches the preview and releases the editor.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityRunning = false;
        setPlaying(false);
        EditorSessionProvider.getEventBus().unregister(this);
        Iterator<HorizontalThumbnailListView.ThumbnailGroup> iterator =
                thumbnailList.getImageGroupList().iterator();
        while (iterator.hasNext()) {
            for (HorizontalThumbnailListView.ThumbnailItem item : iterator.next().getThumbnails()) {
                item.recycle();
            }
        }
        if (previewView != null) {
            editor.detachPreviewView(previewView);
        }
        editor.release();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSelectImageVideos(SelectImageVideosEvent event) {
        event.getData();
        throw null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses when the screen leaves the foreground.
        if (editor.isPlaying()) {
            editor.pause();
        }
        // Saves on every stop, so leaving the app also keeps the project. A start that backed out
        // before a project existed has nothing to save.
        if (projectId != null) {
            saveProjectState();
        }
    }

    /**
     * A transition preview seeks to the event's start, sets the preview window start (seek time
     * unless it is -1) and its duration, then plays. An operator preview sets the same window
     * while paused and asks the editor to preview that operator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPreviewControlled(AnalyticsEvent event) {
        switch (event.getStatus()) {
            case "STATUS_PREVIEW_TRANSITION":
                setPlaying(false);
                editor.seekTo(event.getStartTime(), true);
                editor.setPreviewStart(event.getSeekTime() != -1 ? event.getSeekTime() : event.getStartTime());
                editor.setPreviewDuration(event.getDuration());
                setPlaying(true);
                break;
            case "STATUS_PREVIEW_OPERATOR":
                setPlaying(false);
                editor.setPreviewStart(event.getSeekTime() != -1 ? event.getSeekTime() : event.getStartTime());
                editor.setPreviewDuration(event.getDuration());
                editor.previewOperator(event.getStartTime(), event.getOperator());
                break;
            default:
                break;
        }
    }

    /**
     * Picks an output height (720, 1080 or 1440 for qualities 1 to 3, and 480 otherwise) and
     * derives the width from the project ratio. For 16:9 at quality 2 the output is 1920 by 1080;
     * for 9:16 at quality 1 it is 405 by 720.
     */
    @Override
    public void onQualitySelected(int quality) {
        String ratio = editor.getRatio();
        int widthRatio = Integer.parseInt(ratio.split(":")[0]);
        int heightRatio = Integer.parseInt(ratio.split(":")[1]);
        int height;
        switch (quality) {
            case 1:
                height = 720;
                break;
            case 2:
                height = 1080;
                break;
            case 3:
                height = 1440;
                break;
            default:
                height = 480;
                break;
        }
        int width = (int) (height * widthRatio * 1.0f / heightRatio);
        setPlaying(false);
        startExport(width, height);
    }

    /**
     * Progress is a fraction of the total duration. The timeline scroll follows the playhead
     * except right after a user drag has begun, and skipNextSeek covers exactly one callback. The
     * time text is posted to the main thread and mirrored in an open music panel.
     */
    @Override
    public void seekTo(float progress, boolean fromUser) {
        long time = (long) (progress * editor.getTotalDuration());
        if (!skipNextSeek) {
            int scrollX = timeToScrollX(time);
            scrollView.setScrollX(scrollX);
        }
        skipNextSeek = false;
        TaskRunner.postToMainThread(() -> updateTimeText(time));
        if (currentPanel instanceof MusicMenuPanel) {
            ((MusicMenuPanel) currentPanel).setTimeText(TimeUtils.formatSecondsDecimal(time));
        }
    }

    /**
     * Used only while the sticker panel is open; the last returned item becomes the sticker.
     */
    public void addStickerFromResult(List<DataVideoObj> list) {
        if (currentPanel instanceof StickerPanel && (!list.isEmpty())) {
            Sticker sticker = new Sticker();
            sticker.isFromExternal = true;
            sticker.mAsset = list.get(list.size() - 1).getIconResource();
            ((StickerPanel) currentPanel).addStickerFromPicker(sticker);
        }
    }

    /**
     * Item 0 opens the sticker panel and item 1 the text panel; other positions do nothing.
     */
    @Override
    public void onItemClicked(int position) {
        Logger.error(TAG, "onItemClicked listener: " + position);
        switch (position) {
            case 0:
                showAddPanel();
                break;
            case 1:
                showTextPanel(null);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces a video clip with the pieces returned by trimming. The old clip is force-deleted,
     * and each piece is inserted at index, index + 1, ... as a clone of the old clip so that its
     * settings carry over. Once thumbnails load, the playhead goes to the first piece.
     */
    public void replaceCurrentClips(List<DataVideoObj> newObjs) {
        int index = selectedIndex == -1 ? editor.getCurrentClipIndex() : selectedIndex;
        MediaClip clip = editor.getClip(index);
        if (clip instanceof VideoClip) {
            VideoClip source = (VideoClip) clip;
            deleteCurrentClip(true);
            List<Integer> indices = new ArrayList<>();
            for (int i = 0, size = newObjs.size(); i < size; i++) {
                DataVideoObj obj = newObjs.get(i);
                int targetIndex = index + i;
                addClipWithSource(targetIndex, obj, source);
                videoObjs.add(targetIndex, obj);
                indices.add(targetIndex);
            }
            timelineController.loadThumbnails(indices, () -> seekToClipStart(index));
        }
    }

    /**
     * Sticker (2) and text (3) panels return to the sticker/text panel, and music (1) and
     * sticker/text (22) return to the main menu with redrawn markers. Every close then commits the
     * edit, resets and refreshes the preview, and shows the play button again.
     */
    @Override
    public void onPanelClosed(int panelType, boolean fromCancel) {
        switch (panelType) {
            case 2:
            case 3:
                showStickerPanel();
                break;
            case 1:
                showMainMenu();
                drawClipMarkers();
                break;
            case 22:
                showMainMenu();
                drawClipMarkers();
                break;
            default:
                showMainMenu();
                break;
        }
        editor.commitEdit();
        editor.resetPreview();
        editor.refreshPreview();
        playControl.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the speed only on video clips, reloads their thumbnails and seeks to the end of the
     * current clip.
     */
    @Override
    public void onSpeedApplyAll(float speed) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < editor.getClips().size(); i++) {
            MediaClip clip = editor.getClip(i);
            if (clip instanceof VideoClip) {
                ((VideoClip) clip).setSpeed(speed);
                editor.updateTimeline();
                indices.add(i);
            }
        }
        timelineController.loadThumbnailsForView(indices, scrollView, () -> seekToFinalClipEnd());
    }
}
