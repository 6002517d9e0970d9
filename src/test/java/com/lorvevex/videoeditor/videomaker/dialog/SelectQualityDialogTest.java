/*
 * Hosts SelectQualityDialog in an activity that implements its QualityListener, since no listener
 * is passed to the dialog, and checks the index reported on save.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.lorvevex.videoeditor.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectQualityDialogTest {

    public static class Host extends FragmentActivity implements SelectQualityDialog.QualityListener {
        /**
         * -1 marks that onQualitySelected was never called.
         */
        int quality = -1;

        @Override
        public void onQualitySelected(int quality) {
            this.quality = quality;
        }
    }

    @Test
    public void checkedButtonIsReportedAsQualityIndex() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SelectQualityDialog dialog = new SelectQualityDialog();
        dialog.show(host.getSupportFragmentManager(), "Quality");
        shadowOf(Looper.getMainLooper()).idle();

        View view = dialog.requireView();
        ((RadioButton) view.findViewById(R.id.rd1080)).setChecked(true);
        view.findViewById(R.id.tvSave).performClick();
        assertEquals(2, host.quality);
    }
}
