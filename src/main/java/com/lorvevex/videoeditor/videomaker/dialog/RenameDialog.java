/*
 * A plain Dialog for editing a name. The static show builds it with the current name in the text
 * field, shows it and returns it. Confirm trims the text and passes it to the listener, or shows a
 * Snackbar when nothing is left after trimming. Cancel just closes. Back presses and outside taps
 * do not dismiss it.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.lorvevex.videoeditor.videomaker.R;

public class RenameDialog extends Dialog {

    private EditText nameField;

    private RenameDialog(@NonNull Context context, String name, RenameListener listener) {
        // A minimum-width Material light dialog theme with no action bar.
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth);
        setCancelable(false);
        setContentView(R.layout.dialog_rename);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            onConfirm(listener, v);
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            onCancel(v);
        });

        nameField = findViewById(R.id.edt_text);
        nameField.setText(name);
    }

    private void onConfirm(RenameListener listener, View view) {
        // Whitespace-only input counts as empty. For example, "  " keeps the dialog open with the
        // error, while " clip " is confirmed as "clip".
        if (nameField.getText().toString().trim().isEmpty()) {
            // The Snackbar attaches to the root view of whichever view in this dialog currently
            // has focus.
            Snackbar.make(getCurrentFocus().getRootView(), R.string.error_name, Snackbar.LENGTH_SHORT).show();
            return;
        }
        listener.onNameConfirmed(nameField.getText().toString().trim());
        dismiss();
    }

    private void onCancel(View v) {
        dismiss();
    }

    /**
     * The dialog is already showing when it is returned to the caller.
     */
    public static RenameDialog show(@NonNull Context context, String name, RenameListener listener) {
        RenameDialog renameDialog = new RenameDialog(context, name, listener);
        renameDialog.show();
        return renameDialog;
    }

    public interface RenameListener {
        void onNameConfirmed(String name);
    }

}
