package com.lorvevex.videoeditor.videomaker.panel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brirolio.imageeditor.layer.Layer;
import com.lorvevex.videoeditor.videomaker.event.AnalyticsEvent;
import com.lorvevex.videoeditor.videomaker.helper.EditorSessionProvider;

/**
 * Base of the editor's tool panels. A panel is built, then attached to the editor's edit container,
 * which tells the listener it opened; clearing the container empties it and tells the listener it
 * closed, with the panel type and the panel's own flag.
 */
public abstract class BasePanel {

    /**
     * onPanelOpened fires from attachToContainer, and onPanelClosed fires from clearContainer or
     * close.
     */
    public interface PanelListener {
        void onPanelOpened(int panelType);

        void onPanelClosed(int panelType, boolean fromCancel);
    }

    /**
     * Tag of the edit fragment that showFragment places over the panel.
     */
    private static final String FR_TAG_EDIT = "FR_TAG_EDIT";

    protected Context context;
    protected ViewGroup container;
    /**
     * Always the same object as container.
     */
    protected ViewGroup containerView;
    protected String panelName;
    protected GestureDetector gestureDetector;
    private final PanelListener listener;
    private final int panelType;

    public BasePanel(Context context, PanelListener listener, int panelType) {
        this.context = context;
        this.listener = listener;
        this.panelType = panelType;
        // The simple name of the runtime subclass, for example "BackgroundPanel".
        this.panelName = getClass().getSimpleName();
    }

    /**
     * The two sizes are given by the editor (always 0); each panel lays itself out in the container.
     */
    public void attachToContainer(ViewGroup container, int width, int height) {
        this.container = container;
        this.containerView = container;
        // With no listener, opening a panel notifies no one.
        if (listener != null) {
            listener.onPanelOpened(panelType);
        }
    }

    public void clearContainer(boolean fromCancel) {
        // Before any attach, container is null and only the listener is told. Each call notifies
        // the listener again.
        if (container != null) {
            container.removeAllViews();
        }
        if (listener != null) {
            listener.onPanelClosed(panelType, fromCancel);
        }
    }

    public void close(boolean fromCancel) {
        clearContainer(fromCancel);
    }

    public abstract void onTouch(MotionEvent event);

    protected boolean hasLayer(int containerId) {
        // context must be a FragmentActivity, or a ClassCastException is thrown.
        return ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(containerId) != null;
    }

    protected void showFragment(int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        // replace removes the fragments already in containerId.
        transaction.replace(containerId, fragment, FR_TAG_EDIT);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commit() is asynchronous, so hasLayer can still return false right after this call.
        transaction.commit();
    }

    /**
     * Asks the editor to preview the range start..end, starting at seek (-1 = from start).
     */
    protected void postEvent(long start, long end, long seek, String status) {
        postEventWithExtra(start, end, seek, status, null);
    }

    protected void postEventWithExtra(long start, long end, long seek, String status, Object extra) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setStatus(status);
        event.setStartTime(start);
        // Example: start 2000 and end 5000 give a duration of 3000. An end before the start gives
        // a negative duration, which is passed on as is.
        event.setDuration(end - start);
        event.setSeekTime(seek);
        event.setOperator(extra);
        EditorSessionProvider.getEventBus().post(event);
    }

    /**
     * Shows the layer now being edited over its own time range; nothing for no layer.
     */
    protected void reportPreview(Layer layer) {
        if (layer == null) {
            return;
        }
        // Seeking to the layer's start plays the preview from there, and the operator carries the
        // layer's key.
        postEventWithExtra(layer.getStartTime(), layer.getEndTime(), layer.getStartTime(),
                "STATUS_PREVIEW_OPERATOR", layer.getKey());
    }
}
