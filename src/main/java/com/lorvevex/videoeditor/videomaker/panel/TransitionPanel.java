/*
 * Lets the user pick a transition for the clip at `position` from six groups, set its length with
 * a seek bar, and apply it to that clip or to every clip. The constructor inflates the layout,
 * wires the buttons and seek bar, and builds the group list and adapter. Tapping a transition
 * marks its group, sizes the seek bar to the current clip's length, and applies the transition
 * with a preview. Releasing the seek bar re-applies it with the new length. The apply buttons
 * commit the choice, notify the listener and close the panel. `selectedTransition`, `progress` and
 * `duration` carry the state between these steps.
 */
package com.lorvevex.videoeditor.videomaker.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolio.imageeditor.ops.EditItem;
import com.brirolio.imageeditor.m1.a0;
import com.brirolio.imageeditor.m1.a1;
import com.brirolio.imageeditor.m1.b0;
import com.brirolio.imageeditor.m1.b1;
import com.brirolio.imageeditor.m1.b_2;
import com.brirolio.imageeditor.m1.c0;
import com.brirolio.imageeditor.m1.d0;
import com.brirolio.imageeditor.m1.d1;
import com.brirolio.imageeditor.m1.d_2;
import com.brirolio.imageeditor.m1.e0;
import com.brirolio.imageeditor.m1.e1;
import com.brirolio.imageeditor.m1.f0;
import com.brirolio.imageeditor.m1.f1;
import com.brirolio.imageeditor.m1.f_2;
import com.brirolio.imageeditor.m1.g0;
import com.brirolio.imageeditor.m1.g_2;
import com.brirolio.imageeditor.m1.h0;
import com.brirolio.imageeditor.m1.h_2;
import com.brirolio.imageeditor.m1.i0;
import com.brirolio.imageeditor.m1.i_2;
import com.brirolio.imageeditor.m1.j0;
import com.brirolio.imageeditor.m1.j_2;
import com.brirolio.imageeditor.m1.k0;
import com.brirolio.imageeditor.m1.k_2;
import com.brirolio.imageeditor.m1.l0;
import com.brirolio.imageeditor.m1.l_2;
import com.brirolio.imageeditor.m1.m0;
import com.brirolio.imageeditor.m1.m_2;
import com.brirolio.imageeditor.m1.n0;
import com.brirolio.imageeditor.m1.o0;
import com.brirolio.imageeditor.m1.p;
import com.brirolio.imageeditor.m1.p0;
import com.brirolio.imageeditor.m1.q;
import com.brirolio.imageeditor.m1.q0;
import com.brirolio.imageeditor.m1.r;
import com.brirolio.imageeditor.m1.r0;
import com.brirolio.imageeditor.m1.s;
import com.brirolio.imageeditor.m1.s0;
import com.brirolio.imageeditor.m1.t;
import com.brirolio.imageeditor.m1.t0;
import com.brirolio.imageeditor.m1.u;
import com.brirolio.imageeditor.m1.u0;
import com.brirolio.imageeditor.m1.v;
import com.brirolio.imageeditor.m1.w0;
import com.brirolio.imageeditor.m1.x;
import com.brirolio.imageeditor.m1.x0;
import com.brirolio.imageeditor.m1.y;
import com.brirolio.imageeditor.m1.y0;
import com.brirolio.imageeditor.m1.z;
import com.brirolio.imageeditor.m1.z0;
import com.brirolio.imageeditor.utils.Logger;
import com.brirolio.imageeditor.EditorManager;
import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.adapter.TransitionGroupAdapter;
import com.lorvevex.videoeditor.videomaker.helper.TimeUtils;
import com.lorvevex.videoeditor.videomaker.listener.TransitionListener;
import com.lorvevex.videoeditor.videomaker.model.TransitionGroupObj;
import com.lorvevex.videoeditor.videomaker.model.TransitionObj;

import java.util.ArrayList;
import java.util.List;

public class TransitionPanel extends BasePanel implements View.OnClickListener {
    private View rootView;
    private ConstraintLayout seekBarContainer;
    private TextView timeStartText;
    private TextView timeEndText;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private RecyclerView recyclerView;
    private TransitionGroupAdapter adapter;
    private List<TransitionGroupObj> groups;
    private TransitionObj selectedTransition;
    /**
     * Id of the highlighted transition, or -1 when the current clip has none. It is handed to the
     * adapter so the matching row is drawn as selected.
     */
    private int selectedIndex;
    private TransitionListener transitionListener;
    /**
     * Transition length in milliseconds. It starts at 200, the smallest length the seek bar can
     * produce, and is read by the apply buttons and by previewTransition.
     */
    private long progress = 200;
    /**
     * Length in milliseconds of the current clip, set when a transition is picked. It is the upper
     * bound used by progressFor.
     */
    private long duration;
    private EditorManager editor = EditorManager.getInstance();
    private EditItem pendingEffect;
    /**
     * Index of the clip whose transition this panel edits. applyTransition and previewTransition
     * both use it.
     */
    private int position = 0;

    public TransitionPanel(Context context, PanelListener listener, int position) {
        super(context, listener, 11);
        this.position = position;
        // The view is inflated without attaching it to the container; attachToContainer adds it
        // later.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.panel_transition, containerView, false);
        rootView.findViewById(R.id.ivApplyToAll).setOnClickListener(this);
        rootView.findViewById(R.id.ivApply).setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.rvTransition);
        seekBarContainer = rootView.findViewById(R.id.clSeekBar);
        timeStartText = rootView.findViewById(R.id.tvTimeStart);
        timeEndText = rootView.findViewById(R.id.tvTimeEnd);
        currentTimeText = rootView.findViewById(R.id.tvCurrentTime);
        seekBar = rootView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Dragging only updates the stored length and the label. The editor is not
                // reconfigured until the finger lifts.
                progress = progressFor(value, seekBar.getMax());
                Logger.error("TransitionPanel", "onProgressChanged d: " + progress);
                currentTimeText.setText(TimeUtils.formatSecondsDecimal(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the selected transition is applied again with the final length and a
                // preview.
                applyTransition(selectedTransition, progress, true);
            }
        });
        setupRecyclerView();
    }

    @Override
    public void clearContainer(boolean hasOperate) {
        // Closing the panel resets the editor's preview start and duration to -1. A pending effect
        // is committed as operation 0 only when hasOperate is true; onClick always passes false.
        super.clearContainer(hasOperate);
        editor.setPreviewStart(-1L);
        editor.setPreviewDuration(-1L);
        if (hasOperate && pendingEffect != null) {
            EditorManager.getInstance().addOperation(0, pendingEffect, true);
            pendingEffect = null;
        }
    }

    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    public void attachToContainer(ViewGroup container, int width, int height) {
        super.attachToContainer(container, width, height);
        // Clearing the container first leaves this panel's root as its only child.
        containerView.removeAllViews();
        containerView.addView(rootView);
    }

    private void initGroups() {
        // Builds six groups with indices 0 to 5, matching the values getGroupIndex returns. Only
        // the first group starts selected, and none shows a transition name.
        groups = new ArrayList<>();
        groups.add(new TransitionGroupObj(context.getString(R.string.txt_transition_group_basic), 0, true, ""));
        groups.add(new TransitionGroupObj(context.getString(R.string.txt_transition_group_filter), 1, false, ""));
        groups.add(new TransitionGroupObj(context.getString(R.string.txt_transition_group_freestyle), 2, false, ""));
        groups.add(new TransitionGroupObj(context.getString(R.string.txt_transition_group_illusion), 3, false, ""));
        groups.add(new TransitionGroupObj(context.getString(R.string.txt_transition_group_shape), 4, false, ""));
        groups.add(new TransitionGroupObj(context.getString(R.string.txt_transition_group_thrilling), 5, false, ""));

        com.brirolio.imageeditor.transitions.TransitionEffect effect = editor.getCurrentClip().getTransition();
        // The starting highlight comes from the transition already on the current clip, or -1 if
        // it has none.
        selectedIndex = effect == null ? -1 : effect.getId();
    }

    private void setupRecyclerView() {
        // initGroups must run before the adapter is created, because setGroups and setSelectedId
        // read `groups` and `selectedIndex`.
        initGroups();
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        // On a tap, the group row is updated first, then the seek bar is sized to the clip's
        // length. setupSeekBar already applies the transition without a preview. The final call
        // applies it again with a preview.
        adapter = new TransitionGroupAdapter(context, (position, obj) -> {
            updateGroupSelection(obj);
            Logger.debug("TransitionPanel", "Transition Magic selected: " + obj);
            selectedTransition = obj;
            // The clip length is read from the editor's current clip index, converted to
            // milliseconds, and becomes the seek bar's range.
            duration = TimeUtils.asMillis(editor.getClipDuration(editor.getCurrentClipIndex()));
            setupSeekBar(duration);
            selectedIndex = selectedTransition.getId();
            adapter.setSelectedId(selectedIndex);
            adapter.notifyDataSetChanged();
            applyTransition(obj, progress, true);
        });
        recyclerView.setAdapter(adapter);
        adapter.setGroups(groups);
        adapter.setSelectedId(selectedIndex);
    }

    // Maps a seek bar position to a transition duration between 200 ms and the clip duration.
    private long progressFor(int p, int max) {
        // The value is linear in the position. With duration 5000 and max 48, p = 24 gives 0.5 ×
        // 4800 + 200 = 2600. When max is 0 the factor is 1, so the result equals duration.
        return (long) ((max == 0 ? 1 : p * 1.0f / max) * (duration - 200) + 200);
    }

    // Returns the index of the group that holds the transition with the given id.
    private int getGroupIndex(int tId) {
        // Ids 0–12 are group 0, 13–22 group 1, 23–34 group 2, 35–45 group 3, 46–56 group 4 and
        // 57–64 group 5. Any other id, including -1 for no transition, falls through to group 0.
        if (0 <= tId && tId < 13) {
            return 0;
        } else if (13 <= tId && tId < 23) {
            return 1;
        } else if (23 <= tId && tId < 35) {
            return 2;
        } else if (35 <= tId && tId < 46) {
            return 3;
        } else if (46 <= tId && tId < 57) {
            return 4;
        } else if (57 <= tId && tId < 65) {
            return 5;
        }
        return 0;
    }

    private void updateGroupSelection(TransitionObj data) {
        // Every group is cleared before one is marked, so at most one group shows as selected and
        // carries a transition name.
        for (TransitionGroupObj group : groups) {
            group.setSelected(false);
            group.setSelectedTransitionName("");
        }
        int index = getGroupIndex(data.getId());
        groups.get(index).setSelected(true);
        groups.get(index).setSelectedTransitionName(data.getName());
        adapter.notifyDataSetChanged();
    }

    private void setupSeekBar(long max) {
        seekBarContainer.setVisibility(View.VISIBLE);
        timeStartText.setText(TimeUtils.formatSecondsDecimal(200));
        timeEndText.setText(TimeUtils.formatSecondsDecimal(max));
        // Each tick stands for 100 ms above the 200 ms minimum. A 5000 ms clip gives (5000 − 200)
        // / 100 = 48 ticks.
        int maxSeekBar = (int) (max - 200) / 100;
        seekBar.setMax(maxSeekBar);
        // The bar starts at its end, so a new selection gets the longest length. progressFor then
        // yields progress == max.
        seekBar.setProgress(maxSeekBar);
        progress = progressFor(maxSeekBar, maxSeekBar);
        currentTimeText.setText(TimeUtils.formatSecondsDecimal(progress));
        // A new selection is applied straight away at the longest length, without a preview.
        applyTransition(selectedTransition, progress, false);
    }

    private void applyTransition(TransitionObj transition, long duration, boolean preview) {
        // Id -1 stands for no transition, so the clip's existing transition is removed instead of
        // replaced.
        if (transition.getId() == -1) {
            editor.removeTransition(position, true);
        } else {
            editor.setTransition(position, createTransition(transition.getId(), transition.getName()), duration, false);
        }
        // A preview is posted only when the caller asks for it and a listener has been set.
        if (transitionListener != null && preview) {
            previewTransition();
        }
    }

    private void applyToAll(TransitionObj transition, long duration, boolean preview) {
        // The loop stops one short of editor.getClips().size(), so the last index never gets a
        // transition. Every other index gets the same length.
        for (int index = 0; index < editor.getClips().size() - 1; index++) {
            if (transition.getId() == -1) {
                editor.removeTransition(index, true);
            } else {
                // Each index receives its own effect built by createTransition, not one shared
                // instance.
                editor.setTransition(index, createTransition(transition.getId(), transition.getName()), duration, false);
            }
        }
    }

    private com.brirolio.imageeditor.transitions.TransitionEffect createTransition(int id, String name) {
        com.brirolio.imageeditor.transitions.TransitionEffect effect;
        // Maps ids 0 to 63 to effect classes, each built with the given name and id. Any other id
        // returns null.
        switch (id) {
            case 0:
                effect = new com.brirolio.imageeditor.m1.c_2(name, id);
                break;

            case 1:
                effect = new d_2(name, id);
                break;

            case 2:
                effect = new com.brirolio.imageeditor.m1.e_2(name, id);
                break;

            case 3:
                effect = new k_2(name, id);
                break;

            case 4:
                effect = new i_2(name, id);
                break;

            case 5:
                effect = new com.brirolio.imageeditor.m1.o(name, id);
                break;

            case 6:
                effect = new f0(name, id);
                break;

            case 7:
                effect = new com.brirolio.imageeditor.m1.j1(name, id);
                break;

            case 8:
                effect = new com.brirolio.imageeditor.m1.m1(name, id);
                break;

            case 9:
                effect = new com.brirolio.imageeditor.m1.k1(name, id);
                break;

            case 10:
                effect = new com.brirolio.imageeditor.m1.l1(name, id);
                break;

            case 11:
                effect = new j_2(name, id);
                break;

            case 12:
                effect = new f_2(name, id);
                break;

            case 13:
                effect = new m_2(name, id);
                break;

            case 14:
                effect = new y(name, id);
                break;

            case 15:
                effect = new z(name, id);
                break;

            case 16:
                effect = new a0(name, id);
                break;

            case 17:
                effect = new d0(name, id);
                break;

            case 18:
                effect = new b0(name, id);
                break;

            case 19:
                effect = new k0(name, id);
                break;

            case 20:
                effect = new m0(name, id);
                break;

            case 21:
                effect = new o0(name, id);
                break;

            case 22:
                effect = new i0(name, id);
                break;

            case 23:
                effect = new r(name, id);
                break;

            case 24:
                effect = new s(name, id);
                break;

            case 25:
                effect = new n0(name, id);
                break;

            case 26:
                effect = new com.brirolio.imageeditor.m1.v0(name, id);
                break;

            case 27:
                effect = new x0(name, id);
                break;

            case 28:
                effect = new y0(name, id);
                break;

            case 29:
                effect = new z0(name, id);
                break;

            case 30:
                effect = new com.brirolio.imageeditor.m1.c1(name, id);
                break;

            case 31:
                effect = new u0(name, id);
                break;

            case 32:
                effect = new com.brirolio.imageeditor.m1.g1(name, id);
                break;

            case 33:
                effect = new com.brirolio.imageeditor.m1.h1(name, id);
                break;

            case 34:
                effect = new g_2(name, id);
                break;

            case 35:
                effect = new l_2(name, id);
                break;

            case 36:
                effect = new p(name, id);
                break;

            case 37:
                effect = new q(name, id);
                break;

            case 38:
                effect = new t(name, id);
                break;

            case 39:
                effect = new u(name, id);
                break;

            case 40:
                effect = new v(name, id);
                break;

            case 41:
                effect = new x(name, id);
                break;

            case 42:
                effect = new c0(name, id);
                break;

            case 43:
                effect = new w0(name, id);
                break;

            case 44:
                effect = new com.brirolio.imageeditor.m1.n_2(name, id);
                break;

            case 45:
                effect = new b_2(name, id);
                break;

            case 46:
                effect = new com.brirolio.imageeditor.m1.i1(name, id);
                break;

            case 47:
                effect = new h_2(name, id);
                break;

            case 48:
                effect = new com.brirolio.imageeditor.m1.w(name, id);
                break;

            case 49:
                effect = new g0(name, id);
                break;

            case 50:
                effect = new l0(name, id);
                break;

            case 51:
                effect = new p0(name, id);
                break;

            case 52:
                effect = new q0(name, id);
                break;

            case 53:
                effect = new s0(name, id);
                break;

            case 54:
                effect = new b1(name, id);
                break;

            case 55:
                effect = new e1(name, id);
                break;

            case 56:
                effect = new e0(name, id);
                break;

            case 57:
                effect = new h0(name, id);
                break;

            case 58:
                effect = new j0(name, id);
                break;

            case 59:
                effect = new r0(name, id);
                break;

            case 60:
                effect = new d1(name, id);
                break;

            case 61:
                effect = new f1(name, id);
                break;

            case 62:
                effect = new t0(name, id);
                break;

            case 63:
                effect = new a1(name, id);
                break;

            default:
                effect = null;
                break;
        }
        return effect;
    }

    public void previewTransition() {
        // The preview window runs from 200 ms before the transition's span up to 200 ms after the clip end.
        // It is clamped to the timeline. For example, clip end 5000 and progress 1700 give a window of
        // 3100 to 5200.
        long start = Math.max(editor.getClip(position).getEndTime() - progress - 200, 0);
        // The end is capped at the editor's total duration.
        long end = Math.min(editor.getClip(position).getEndTime() + 200, EditorManager.getInstance().getTotalDuration());
        // Uses the field `progress`, so the preview reflects the last seek bar value, not any
        // length passed to applyTransition. The window is posted with the preview status tag.
        postEvent(start, end, end, "STATUS_PREVIEW_TRANSITION");
    }

    public void setTransitionListener(TransitionListener listener) {
        // The listener enables previews and is told when the user commits a choice.
        this.transitionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both buttons do nothing without a selection, but still close the panel through
        // clearContainer(false). Unknown ids return before the panel is closed. The listener's
        // second argument tells whether the choice went to all clips.
        switch (v.getId()) {
            case R.id.ivApplyToAll:
                if (selectedTransition != null) {
                    applyToAll(selectedTransition, progress, false);
                    if (transitionListener != null) {
                        transitionListener.onTransitionChanged(selectedTransition, true);
                    }
                }
                break;
            case R.id.ivApply:
                if (selectedTransition != null) {
                    applyTransition(selectedTransition, progress, false);
                    if (transitionListener != null) {
                        transitionListener.onTransitionChanged(selectedTransition, false);
                    }
                }
                break;
            default:
                return;
        }
        clearContainer(false);
    }
}
