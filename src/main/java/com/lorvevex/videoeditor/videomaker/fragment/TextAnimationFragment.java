/*
 * Shows a picker of text animations in two horizontal lists, twelve one-shot basic effects and ten
 * looping effects, and reports each pick to up to three receivers: an AnimationEvent on the
 * session event bus, the AnimationListener and the FilterListener. bindViews reads the arguments
 * and builds both adapters, then initData fills the item lists, attaches the adapters and
 * highlights the type passed in, so initData depends on bindViews having run first. Picking in one
 * list clears the highlight in the other, so at most one item across both lists stays selected.
 * Without a non-empty KEY_CLASS string the fragment shows its own cancel and apply bar.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.EditorManager;
import com.brirolio.imageeditor.animation.AnimationType;
import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.event.AnimationEvent;
import com.lorvevex.videoeditor.videomaker.adapter.AnimationAdapter;
import com.lorvevex.videoeditor.videomaker.helper.EditorSessionProvider;
import com.lorvevex.videoeditor.videomaker.listener.FilterListener;

import java.util.ArrayList;
import java.util.List;

public class TextAnimationFragment extends BaseOptionFragment {

    /**
     * Sent only to the listener on cancel to undo a preview; it is not posted to the event bus or
     * the callback.
     */
    private final AnimationType defaultAnimation = AnimationType.NONE;

    RecyclerView basicRecyclerView;
    RecyclerView loopRecyclerView;

    AnimationAdapter basicAdapter, loopAdapter;
    List<EffectItem> basicItems = new ArrayList<>();
    List<EffectItem> loopItems = new ArrayList<>();

    private AnimationListener listener;
    private FilterListener callback;
    /**
     * Stays -1 unless the arguments hold KEY_TYPE; selectAnimationType compares it with
     * AnimationType.getValue(), so a value that no item has leaves both lists unselected.
     */
    private int animationType = -1;

    public static TextAnimationFragment newInstance(int animationType) {
        TextAnimationFragment fragment = new TextAnimationFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_TYPE", animationType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any non-empty text here hides the cancel and apply bar in bindViews; an empty string behaves
     * like the one-argument overload.
     */
    public static TextAnimationFragment newInstance(int animationType, String text) {
        TextAnimationFragment fragment = new TextAnimationFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_TYPE", animationType);
        args.putString("KEY_CLASS", text);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_sticker_text_animation_layout;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void initData(Bundle arguments) {
        // Each item's position in its list is the adapter position that the selection handlers
        // receive and that selectAnimationType selects, so reordering these lines changes which
        // row a type highlights.
        basicItems.add(new EffectItem(R.drawable.ic_basic_no, AnimationType.NONE));
        basicItems.add(new EffectItem(R.drawable.ic_basic_convert, AnimationType.FADE));
        basicItems.add(new EffectItem(R.drawable.ic_basic_extend, AnimationType.ZOOM_IN));
        basicItems.add(new EffectItem(R.drawable.ic_basic_arrow, AnimationType.ZOOM_OUT));
        basicItems.add(new EffectItem(R.drawable.ic_basic_next, AnimationType.SLIDE_RIGHT));
        basicItems.add(new EffectItem(R.drawable.ic_basic_back, AnimationType.SLIDE_LEFT));
        basicItems.add(new EffectItem(R.drawable.ic_basic_down2, AnimationType.SLIDE_DOWN));
        basicItems.add(new EffectItem(R.drawable.ic_basic_up_2, AnimationType.SLIDE_UP));
        basicItems.add(new EffectItem(R.drawable.ic_basic_continued, AnimationType.FADED_RIGHT));
        basicItems.add(new EffectItem(R.drawable.ic_basic_come_back, AnimationType.FADED_LEFT));
        basicItems.add(new EffectItem(R.drawable.ic_basic_up, AnimationType.FADED_DOWN));
        basicItems.add(new EffectItem(R.drawable.ic_basic_down, AnimationType.FADED_UP));

        basicAdapter.setItems(basicItems);

        basicRecyclerView.setAdapter(basicAdapter);

        loopItems.add(new EffectItem(R.drawable.ic_loop_len_xuong, AnimationType.BOUNCE));
        loopItems.add(new EffectItem(R.drawable.ic_loop_bap_benh, AnimationType.SHAKE));
        loopItems.add(new EffectItem(R.drawable.ic_loop_rung, AnimationType.RANDOMIZE));
        loopItems.add(new EffectItem(R.drawable.ic_loop_rotate_2, AnimationType.ROTATE_RIGHT));
        loopItems.add(new EffectItem(R.drawable.ic_loop_rotate, AnimationType.ROTATE_LEFT));
        loopItems.add(new EffectItem(R.drawable.ic_horizontal_fade, AnimationType.FLIP_HORIZONTAL));
        loopItems.add(new EffectItem(R.drawable.ic_vectical_fade, AnimationType.FLIP_VERTICAL));
        loopItems.add(new EffectItem(R.drawable.ic_loop_health, AnimationType.HEART_BEAT));
        loopItems.add(new EffectItem(R.drawable.ic_loop_binhbong, AnimationType.PENDULUM_SWING));
        loopItems.add(new EffectItem(R.drawable.ic_loop_light_bulb, AnimationType.FLICKER));

        loopAdapter.setItems(loopItems);

        loopRecyclerView.setAdapter(loopAdapter);

        // Runs only after both adapters hold their items, because selectItem works on positions in
        // those lists.
        selectAnimationType(animationType);
    }

    @Override
    protected void bindViews(View view) {
        basicRecyclerView = view.findViewById(R.id.basic_animation_rv);
        loopRecyclerView = view.findViewById(R.id.recycle_animation_rv);
        // Without arguments animationType stays -1, and the button bar keeps its layout visibility
        // with no click handlers attached.
        if (getArguments() != null) {
            animationType = getArguments().getInt("KEY_TYPE", -1);
            // A missing KEY_CLASS reads as "", so the bar is shown both for the one-argument
            // newInstance and for empty text.
            if (getArguments().getString("KEY_CLASS", "").isEmpty()) {
                view.findViewById(R.id.clButton).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ivCancel).setOnClickListener(this::onCancelClicked);
                view.findViewById(R.id.ivApply).setOnClickListener(this::onApplyClicked);
            } else {
                view.findViewById(R.id.clButton).setVisibility(View.GONE);
            }
            Logger.debug(logTag, "initViews: KEY_TYPE = " + animationType);
        }

        // The adapters are created here, before initData uses them; each one routes taps to its
        // own handler so that the other list can be cleared.
        basicAdapter = new AnimationAdapter(getHostActivity(), this::onBasicAnimationSelected);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false);
        basicRecyclerView.setLayoutManager(layoutManager);
        basicRecyclerView.setHasFixedSize(true);

        loopAdapter = new AnimationAdapter(getHostActivity(), this::onLoopAnimationSelected);
        LinearLayoutManager loopLayoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false);
        loopRecyclerView.setLayoutManager(loopLayoutManager);
        loopRecyclerView.setHasFixedSize(true);
    }

    /**
     * Notifies only the listener with NONE, then leaves the screen and asks the editor for a fresh
     * preview so the reverted state is drawn.
     */
    private void onCancelClicked(View view) {
        if (listener != null) {
            listener.onAnimationSelected(defaultAnimation);
        }

        requireActivity().onBackPressed();
        EditorManager.getInstance().refreshPreview();
    }

    /**
     * Keeps whatever was picked last, since each choice was already sent when it was tapped.
     */
    private void onApplyClicked(View view) {
        requireActivity().onBackPressed();
        EditorManager.getInstance().refreshPreview();
    }

    /**
     * Sends the picked basic type to the bus, the listener and the callback in that order, then
     * clears the loop list so only the basic row stays highlighted.
     */
    private void onBasicAnimationSelected(int position, AnimationType anim) {
        AnimationEvent animationEvent = new AnimationEvent();
        animationEvent.setAnimation(anim);
        EditorSessionProvider.getEventBus().post(animationEvent);

        if (listener != null) {
            listener.onAnimationSelected(anim);
        }

        if (callback != null) {
            callback.onTextAnimationSelected(anim);
        }

        if (loopAdapter != null) {
            loopAdapter.clearSelection();
        }
    }

    /**
     * Mirrors the basic handler for the loop list, but clears the basic list instead.
     */
    private void onLoopAnimationSelected(int position, AnimationType anim) {
        AnimationEvent animationEvent = new AnimationEvent();
        animationEvent.setAnimation(anim);
        EditorSessionProvider.getEventBus().post(animationEvent);

        if (listener != null) {
            listener.onAnimationSelected(anim);
        }

        if (callback != null) {
            callback.onTextAnimationSelected(anim);
        }

        if (basicAdapter != null) {
            basicAdapter.clearSelection();
        }
    }

    // Highlights the item of the given type in whichever list holds it and clears the other list
    public void selectAnimationType(int type) {
        // Basic items are scanned first, so a type that is in both lists selects the basic one;
        // both adapters must already exist, which holds only after bindViews.
        for (EffectItem animationItem : basicItems) {
            if (animationItem.getEffect().getValue() == type) {
                loopAdapter.clearSelection();
                basicAdapter.selectItem(basicItems.indexOf(animationItem));
                return;
            }
        }

        // Here the loop row is selected before the basic list is cleared, the reverse of the order
        // above; if no loop item matches either, nothing changes.
        for (EffectItem loopAnimationItem : loopItems) {
            if (loopAnimationItem.getEffect().getValue() == type) {
                loopAdapter.selectItem(loopItems.indexOf(loopAnimationItem));
                basicAdapter.clearSelection();
                return;
            }
        }
    }

    /**
     * May stay null; the selection handlers check for null and skip it.
     */
    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public void setCallback(FilterListener callback) {
        this.callback = callback;
    }

    public interface AnimationListener {
        void onAnimationSelected(AnimationType anim);
    }
}
