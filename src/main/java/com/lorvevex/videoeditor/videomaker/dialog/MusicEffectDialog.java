/*
 * Shows a full-screen list of music effect categories, each leading to an EffectSelectDialog for
 * that category. Tapping a category opens that dialog on the activity's fragment manager. When an
 * effect is chosen there, it is converted to a MusicModel and handed to this dialog's listener,
 * and this dialog closes too, so one choice closes both layers. Cancel only dismisses.
 */
package com.lorvevex.videoeditor.videomaker.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.EffectCategoryAdapter;
import com.lorvevex.videoeditor.videomaker.helper.AdBannerHelper;
import com.lorvevex.videoeditor.videomaker.model.EffectMusicObj;
import com.lorvevex.videoeditor.videomaker.model.MusicModel;

public class MusicEffectDialog extends DialogFragment implements View.OnClickListener {
	private OnMusicSelectedListener listener;
	private RecyclerView effectList;
	private EffectCategoryAdapter adapter;
	private FrameLayout adContainer;

	private MusicEffectDialog(OnMusicSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Used when the framework recreates the dialog; having no listener, it closes itself in onCreate.
	 */
	public MusicEffectDialog() {
	}

	private void initViews(View view) {
		effectList = view.findViewById(R.id.rvEffect);
		view.findViewById(R.id.ivCancel).setOnClickListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		adapter = new EffectCategoryAdapter(getContext(), category -> onEffectItemClick(category));
		effectList.setLayoutManager(layoutManager);
		effectList.setAdapter(adapter);
		adContainer = view.findViewById(R.id.adContainerView);
		AdBannerHelper.loadBanner(requireActivity(), adContainer);
	}

	private void onEffectItemClick(EffectCategoryAdapter.EffectCategory category) {
		// The category name is passed to the child as its title. The child is added to the
		// activity's fragment manager rather than this fragment's child manager, so it shows as a
		// separate full-screen dialog on top.
		EffectSelectDialog dialog = EffectSelectDialog.newInstance(category.category, new EffectSelectDialog.OnEffectSelectedListener() {
			@Override
			public void onEffectSelected(EffectMusicObj effect) {
				onMusicSelected(effect);
			}
		});
		dialog.show(requireActivity().getSupportFragmentManager(), "effect_selected");
	}

	private void onMusicSelected(EffectMusicObj effectMusicObj) {
		// The listener must be set here; onCreate dismisses any instance created without one.
		listener.onMusicSelected(effectMusicObj.toMusicModel());
		dismiss();
	}

	public static MusicEffectDialog newInstance(OnMusicSelectedListener listener) {
		return new MusicEffectDialog(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		if (listener == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_music_effect, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		// ivCancel needs no extra work; every click wired to this listener just dismisses.
		switch (v.getId()) {
			case R.id.ivCancel:
				break;
		}
		dismiss();
	}

	public interface OnMusicSelectedListener {
		void onMusicSelected(MusicModel music);
	}
}
