/*
 * Shows one item's image full screen, with a close button. The item given to the constructor
 * supplies the image source, and ImageLoader draws it into the layout's image view once
 * onCreateView inflates the layout. The close button dismisses the dialog. When the framework
 * recreates the dialog through the no-argument constructor, the item is null and onCreate
 * dismisses it at once.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.ImageLoader;
import com.lorvevex.videoeditor.videomaker.model.DataVideoObj;

public class FullImageDialog extends DialogFragment {
    /**
     * A plain field rather than a fragment argument, so it is null in any instance built by the
     * no-argument constructor.
     */
    private final DataVideoObj videoObj;

    public FullImageDialog(DataVideoObj videoObj) {
        this.videoObj = videoObj;
    }

    /**
     * Used when the framework recreates the dialog; having no item, it closes itself in onCreate.
     */
    public FullImageDialog() {
        this(null);
    }

    private void loadImage(View view) {
        ImageView imageView = view.findViewById(R.id.ivFull);
        // The item's icon resource value is the source handed to ImageLoader for the ivFull view.
        ImageLoader.loadImage(requireContext(), videoObj.getIconResource(), imageView);
        view.findViewById(R.id.ivCancel).setOnClickListener(v -> {
            onCloseClick(v);
        });

    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog itself is created, which is why it sits in
        // onCreate and not in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Full_Screen_Dialog);
        if (videoObj == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_full_image, container, false);
        loadImage(view);
        return view;
    }
}
