/*
 * Drives RenameDialog's confirm button with a blank name and then a padded name. The confirmed
 * field records what reaches the callback and stays null until the callback runs.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lorvevex.videoeditor.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenameDialogTest {

    private String confirmed;

    @Test
    public void blankNameIsRejectedAndNameIsTrimmed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RenameDialog dialog = RenameDialog.show(activity, "old", name -> confirmed = name);
        EditText field = dialog.findViewById(R.id.edt_text);
        field.requestFocus();

        field.setText("   ");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Idling first runs any posted work, so a null confirmed and a still-showing dialog mean
        // the blank name was rejected rather than delayed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(confirmed);
        assertTrue(dialog.isShowing());

        field.setText("  Summer trip ");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Checked without idling, so the trimming, the callback and the dismiss all take effect
        // within the click.
        assertEquals("Summer trip", confirmed);
        assertFalse(dialog.isShowing());
    }
}
