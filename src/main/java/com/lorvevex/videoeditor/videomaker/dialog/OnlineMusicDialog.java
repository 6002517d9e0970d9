/*
 * Shows a full-screen dialog with a horizontal strip of music types, a vertical list of tracks,
 * and two tabs (offer and favourites) marked by underline views. onCreateView inflates the layout,
 * and initViews wires the close button, both tab buttons and both adapters. The type and track
 * adapters get click handlers with empty bodies. The listener passed to newInstance is not kept,
 * so selections produce no result outside the adapters.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.MusicAdapter;
import com.lorvevex.videoeditor.videomaker.adapter.MusicTypeAdapter;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;

public class OnlineMusicDialog extends DialogFragment implements View.OnClickListener {

    private RecyclerView typeRecycler;
    private RecyclerView musicRecycler;
    private MusicTypeAdapter typeAdapter;
    private MusicAdapter musicAdapter;
    private View offerLine, favLine;

    /**
     * The listener argument is accepted but stored in no field.
     */
    private OnlineMusicDialog(OnlineMusicListener musicListener) {
    }

    /**
     * Used when the framework recreates the dialog, which needs no listener.
     */
    public OnlineMusicDialog() {
    }

    private void initViews(View v) {
        typeRecycler = v.findViewById(R.id.rvTypeMusic);
        musicRecycler = v.findViewById(R.id.rvMusic);
        favLine = v.findViewById(R.id.lineFav);
        offerLine = v.findViewById(R.id.lineOffer);


        v.findViewById(R.id.ivCancel).setOnClickListener(v1 -> {
            onCancelClick(v1);
        });
        v.findViewById(R.id.ivOffer).setOnClickListener(v1 -> {
            onOfferClick(v1);
        });
        v.findViewById(R.id.ivFavourite).setOnClickListener(v1 -> {
            onFavouriteClick(v1);
        });

        // A horizontal, non-reversed layout for the strip of music types.
        LinearLayoutManager typeLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        // Type taps run an empty lambda, so nothing here reloads the track list.
        typeAdapter = new MusicTypeAdapter(getContext(), type -> {
        });
        typeRecycler.setLayoutManager(typeLayoutManager);
        typeRecycler.setAdapter(typeAdapter);

        LinearLayoutManager musicLayoutManager = new LinearLayoutManager(getContext());
        // Track taps also run an empty lambda.
        musicAdapter = new MusicAdapter(getContext(), music -> {
        });
        musicRecycler.setLayoutManager(musicLayoutManager);
        musicRecycler.setAdapter(musicAdapter);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onOfferClick(View v) {
        showOfferTab(true);
    }

    private void onFavouriteClick(View v) {
        showOfferTab(false);
    }

    /**
     * Only the underline views change; both lists stay as they are. The hidden underline uses
     * INVISIBLE, which keeps its layout space so the tabs do not shift.
     */
    private void showOfferTab(boolean isOffer) {
        if (isOffer) {
            offerLine.setVisibility(View.VISIBLE);
            favLine.setVisibility(View.INVISIBLE);
        } else {
            offerLine.setVisibility(View.INVISIBLE);
            favLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // No case is handled, so any view using this listener only closes the dialog.
        switch (v.getId()) {

        }

        dismiss();
    }

    /**
     * Goes through the private constructor, which keeps nothing of the listener.
     */
    public static OnlineMusicDialog newInstance(OnlineMusicListener musicListener) {
        return new OnlineMusicDialog(musicListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_music_online, container, false);
        initViews(view);
        return view;
    }

    public interface OnlineMusicListener {
        void onMusicSelected(MusicModel music);
    }
}
