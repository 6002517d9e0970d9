/*
 * Shows a modal prompt with cancel and confirm buttons and reports the choice once through
 * ConfirmListener. The constructor is private, so showDialog is the only entry point; it builds,
 * shows and returns the dialog.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lorvevex.videoeditor.videomaker.R;

public class TransitionAutoConfirmDialog extends Dialog implements View.OnClickListener {

    private final ConfirmListener listener;

    private TransitionAutoConfirmDialog(Context context, ConfirmListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth);
        this.listener = listener;
        setContentView(R.layout.dialog_transition_auto_confirm);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    public static TransitionAutoConfirmDialog showDialog(Context c, ConfirmListener listener) {
        final TransitionAutoConfirmDialog dialog = new TransitionAutoConfirmDialog(c, listener);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Both buttons route here: confirm yields true and cancel yields false. The listener must
        // be non-null, and the dialog closes right after reporting.
        listener.onResult(v.getId() == R.id.btn_confirm);
        dismiss();
    }

    public interface ConfirmListener {
        void onResult(boolean result);
    }
}
