/*
 * Measures the soft keyboard height by showing a zero-width, full-height popup that resizes with
 * the input method, and reports each change to a RangeListener. Every global layout of the popup's
 * content recomputes the height from the screen size and the popup's visible frame. The last
 * non-zero height is stored for each orientation. showAtAnchor must wait until the activity's
 * content view has a window token, and clearAndDismiss drops the listener before closing.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.listener.RangeListener;

/**
 * Invisible full-height popup used to measure the soft keyboard height.
 */
public class KeyboardHeightPopup extends PopupWindow {

    private View rootView;
    private View anchorView;
    private int portraitKeyboardHeight;
    private int landscapeKeyboardHeight;

    private RangeListener keyboardListener;
    private Activity activity;

    public KeyboardHeightPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.popupwindow, null, false);
        setContentView(rootView);
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED makes the popup window shrink when the
        // keyboard opens, and the visible frame read later reflects that.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);

        anchorView = activity.findViewById(android.R.id.content);

        // Zero width keeps the popup out of sight, while the full height lets its bottom edge
        // follow the keyboard.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onGlobalLayout());
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void updateKeyboardHeight() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int screenSize = size.y;

        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);

        int orientation = getOrientation();
        // The keyboard covers the part of the screen below the visible frame
        int keyboardHeight = screenSize - rect.bottom;

        // For example, a screen 2000 px tall with the frame bottom at 1200 gives 800 for the
        // current orientation. A zero height, meaning the keyboard is closed, is reported without
        // overwriting the stored heights.
        if (keyboardHeight == 0) {
            notifyKeyboardHeight(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitKeyboardHeight = keyboardHeight;
            notifyKeyboardHeight(keyboardHeight, orientation);
        } else {
            landscapeKeyboardHeight = keyboardHeight;
            notifyKeyboardHeight(keyboardHeight, orientation);
        }
    }

    private void onGlobalLayout() {
        if (rootView != null) {
            updateKeyboardHeight();
        }
    }

    private void notifyKeyboardHeight(int keyboardHeight, int orientation) {
        if (keyboardListener != null) {
            keyboardListener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }

    public void clearAndDismiss() {
        keyboardListener = null;
        dismiss();
    }

    public void setKeyboardListener(RangeListener listener) {
        keyboardListener = listener;
    }


    public void showAtAnchor() {
        // Without a window token the popup cannot be attached, so the call returns and must be
        // repeated once the content view is attached. A call while the popup is already showing is
        // ignored.
        if (isShowing() || anchorView.getWindowToken() == null) {
            return;
        }
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
    }
}
