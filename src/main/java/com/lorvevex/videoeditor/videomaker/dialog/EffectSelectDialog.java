/*
 * Shows a full-screen list of music effects for one category, where tapping an item previews its
 * sound and the action button hands the effect to the caller. The adapter reports play toggles
 * back to this fragment, which keeps one MediaPlayer and the currently previewed effect in fields.
 * A different effect releases the old player and builds a new one. Choosing an effect calls the
 * listener and dismisses, and dismissing stops and releases the player.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.MusicEffectAdapter;
import com.lorvevex.videoeditor.videomaker.helper.AdBannerHelper;
import com.lorvevex.videoeditor.videomaker.model.EffectMusicObj;

import java.io.IOException;

public class EffectSelectDialog extends DialogFragment implements View.OnClickListener {
	private OnEffectSelectedListener listener;
	private TextView titleView;
	private RecyclerView effectList;
	private MediaPlayer player;
	private EffectMusicObj selectedEffect;
	private final String title;
	private MusicEffectAdapter adapter;
	private FrameLayout adContainer;

	/**
	 * The title is shown in the header and also passed to the adapter. The listener is required,
	 * since onCreate dismisses when it is null.
	 */
	private EffectSelectDialog(String title, OnEffectSelectedListener listener) {
		this.listener = listener;
		this.title = title;
	}

	/**
	 * Used when the framework recreates the dialog; having no listener, it closes itself in onCreate.
	 */
	public EffectSelectDialog() {
		this(null, null);
	}


	private void initViews(View view) {
		effectList = view.findViewById(R.id.rvEffect);
		titleView = view.findViewById(R.id.tvEffectSelect);
		titleView.setText(title);
		view.findViewById(R.id.ivBack).setOnClickListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		adapter = new MusicEffectAdapter(requireContext(), new MusicEffectAdapter.OnMusicEffectActionListener() {
			@Override
			public void onEffectPlayChanged(EffectMusicObj effect, boolean play) {
				// The same effect toggles play/pause; another one restarts the preview
				if (selectedEffect != null && selectedEffect.getPath().equals(effect.getPath())) {
					if (play) {
						resumePreview();
					} else {
						pausePreview();
					}
				} else {
					// selectedEffect is set after the new preview starts, so the next toggle on
					// the same path resumes or pauses this player instead of restarting it.
					startPreview(effect);
					selectedEffect = effect;
				}
			}

			@Override
			public void onEffectActionClick(EffectMusicObj effect) {
				// The listener runs before dismiss, so the caller receives the effect while this
				// dialog is still attached. Dismissing then reaches onDismiss, which releases the
				// player.
				listener.onEffectSelected(effect);
				dismiss();
			}
		}, title);
		effectList.setLayoutManager(layoutManager);
		effectList.setAdapter(adapter);
		adContainer = view.findViewById(R.id.adContainerView);
		AdBannerHelper.loadBanner(requireActivity(), adContainer);
	}

	private void pausePreview() {
		player.pause();
	}


	/**
	 * Stops and releases any earlier player before creating the next, so at most one preview
	 * exists at a time. prepare is synchronous and blocks until the source is ready. An
	 * IOException is only printed, leaving a player that has not started.
	 */
	private void startPreview(EffectMusicObj effect) {
		Uri mediaUri = Uri.parse(effect.getPath());
		if (player != null) {
			player.stop();
			player.release();
		}
		player = new MediaPlayer();
		player.setAudioAttributes(
				new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.setUsage(AudioAttributes.USAGE_MEDIA)
						.build()
		);
		try {
			player.setDataSource(requireContext(), mediaUri);
			player.prepare();
			player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void resumePreview() {
		player.start();
	}

	public static EffectSelectDialog newInstance(String title, OnEffectSelectedListener listener) {
		return new EffectSelectDialog(title, listener);
	}

	/**
	 * commitAllowingStateLoss lets the dialog be added even after the host has saved its state. An
	 * IllegalStateException from the transaction is logged and the dialog is not shown.
	 */
	@Override
	public void show(FragmentManager fragmentManager, String tag) {
		try {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(this, tag);
			transaction.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			Log.d("ttt", "Exception", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run here, before the dialog is created, for the full-screen theme to take
		// effect.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		if (listener == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_music_effect_select, container, false);
		initViews(view);
		return view;
	}

	/**
	 * Pausing rather than releasing keeps the preview resumable when the screen returns.
	 */
	@Override
	public void onStop() {
		try {
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		} catch (Exception e) {
			Log.e("ttt", "exception");
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				break;
		}
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		try {
			if (player != null) {
				player.stop();
				player.release();
			}
		} catch (Exception e) {
			Log.e("ttt", "exception");
		}
	}

	public interface OnEffectSelectedListener {
		void onEffectSelected(EffectMusicObj effect);
	}
}
