/*
 * Shows a modal information dialog about permissions with a single confirm button. The static show
 * creates and displays it, and a click calls the listener, if any, before dismissing.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lorvevex.videoeditor.videomaker.R;

public class PermissionInfoDialog extends Dialog implements View.OnClickListener {

    private OnPermissionConfirmListener listener;

    private PermissionInfoDialog(Context context, OnPermissionConfirmListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth);
        this.listener = listener;
        setContentView(R.layout.dialog_info_permission);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    public static PermissionInfoDialog show(Context context, OnPermissionConfirmListener
            listener) {
        PermissionInfoDialog dialog = new PermissionInfoDialog(context, listener);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is wired, so each click here calls the optional listener and
        // then closes the dialog.
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (null != listener) {
                    listener.onConfirm();
                }
                break;
        }
        dismiss();
    }

    public interface OnPermissionConfirmListener {
        void onConfirm();
    }
}
