/*
 * Asks the user to rate the app in a non-cancelable dialog with three choices. Each choice reports
 * a code to the host's listener and then closes the dialog: 0 for rate, 1 for later, 2 for the
 * thank-you choice. Later also stores the current time in seconds in SettingsStore. The listener
 * is taken from the host context in onAttach and cleared in onDismiss.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.SettingsStore;

public class RatingDialog extends DialogFragment {

    /**
     * Non-null only while the attached context implements RatingListener.
     */
    private RatingListener listener;

    private void onRatingClick(View v) {
        if (listener != null) {
            listener.onRated(0);
        }

        dismiss();
    }

    private void onLaterClick(View v) {
        // Stored in whole seconds: for example, 1,700,000,000,123 ms becomes 1,700,000,000.
        SettingsStore.getInstance(requireContext()).setRateLaterTime(System.currentTimeMillis() / 1000);
        if (listener != null) {
            listener.onRated(1);
        }
        dismiss();
    }

    private void onThankClick(View v) {
        if (listener != null) {
            listener.onRated(2);
        }

        dismiss();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface gets no callback, but the buttons still
        // close the dialog.
        if (context instanceof RatingListener) {
            listener = (RatingListener) context;
        }
    }

    public static RatingDialog newInstance() {
        return new RatingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Full_Screen_Dialog_Not_Anim);
        // Back presses and outside taps do not close it, so the three choices are the only exits.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rating_app, container, false);
        view.findViewById(R.id.tvRating).setOnClickListener(v -> {
            onRatingClick(v);
        });
        view.findViewById(R.id.tvLater).setOnClickListener(v -> {
            onLaterClick(v);
        });
        view.findViewById(R.id.tvThank).setOnClickListener(v -> {
            onThankClick(v);
        });

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropped so the dialog keeps no reference to the host after closing.
        listener = null;
    }

    public interface RatingListener {

        void onRated(int rating);
    }
}
