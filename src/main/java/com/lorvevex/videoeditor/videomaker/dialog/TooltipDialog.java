package com.lorvevex.videoeditor.videomaker.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lorvevex.videoeditor.videomaker.R;

/**
 * One-time hint for the music lanes: tap an item to select it, drag it to move, drag its edges to
 * trim. A tap anywhere on it, or outside it, closes it.
 */
public class TooltipDialog extends Dialog {

    private TooltipDialog(Context context) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth);
        setContentView(R.layout.dialog_tooltip);
        // A touch outside the dialog closes it; the listener below closes it on a tap inside.
        setCanceledOnTouchOutside(true);
        // The content frame holds the layout set above, so a tap not taken by a clickable child
        // dismisses the dialog.
        findViewById(android.R.id.content).setOnClickListener(v -> dismiss());
    }

    /**
     * Builds the dialog without showing it; the caller calls show().
     */
    public static TooltipDialog newInstance(Context context) {
        return new TooltipDialog(context);
    }
}
