/*
 * Shows a modal confirm prompt with an optional message. The static show builds and displays it,
 * and either button closes it; only the confirm button calls the listener, which runs first.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvevex.videoeditor.videomaker.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private OnConfirmListener listener;
    private TextView messageView;

    /**
     * Private so callers go through show. A null message leaves whatever text the layout gives the
     * message view.
     */
    private ConfirmDialog(Context context, String message, OnConfirmListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth);
        this.listener = listener;
        setContentView(R.layout.dialog_delete_confirm);
        messageView = findViewById(R.id.textView2);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        if (message != null) {
            messageView.setText(message);
        }
    }

    public static ConfirmDialog show(Context context, String message, OnConfirmListener
            listener) {
        ConfirmDialog dialog = new ConfirmDialog(context, message, listener);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Cancel has no case here, so it falls through to dismiss. Confirm calls the optional
        // listener before the dialog closes.
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (null != listener) {
                    listener.onConfirm();
                }
                break;
        }
        dismiss();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
