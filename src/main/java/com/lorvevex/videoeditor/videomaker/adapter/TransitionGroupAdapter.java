/*
 * Shows transitions in named groups, where each row holds a title and its own horizontal
 * TransitionAdapter. Each row holder reads the transition list from a JSON asset when it is
 * created. bind then gives that row a fixed slice of the list, chosen by the row's position.
 * selectedId, set from outside, marks the matching transitions in the shown slice. All rows share
 * one listener, which receives taps from every nested list.
 */
package com.lorvevex.videoeditor.videomaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevex.videoeditor.videomaker.R;
import com.lorvevex.videoeditor.videomaker.helper.AssetReader;
import com.lorvevex.videoeditor.videomaker.model.TransitionGroupObj;
import com.lorvevex.videoeditor.videomaker.model.TransitionObj;

import java.util.ArrayList;
import java.util.List;

public class TransitionGroupAdapter extends RecyclerView.Adapter<TransitionGroupAdapter.GroupViewHolder> {
    private final Context context;
    private List<TransitionGroupObj> groups;
    private final TransitionAdapter.OnTransitionSelectedListener listener;

    /**
     * This is 0 until setSelectedId is called. Setting it does not refresh any row, so it only
     * takes effect at the next bind.
     */
    private int selectedId;

    public TransitionGroupAdapter(Context context, TransitionAdapter.OnTransitionSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setGroups(List<TransitionGroupObj> payload) {
        if (groups == null) {
            groups = new ArrayList<>();
        } else {
            groups.clear();
        }

        groups.addAll(payload);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.bind(groups.get(position), position);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.transition_group_item, parent, false);
        // The outer listener is handed to each row's nested list, so taps in any group reach the
        // same callback.
        return new GroupViewHolder(view, listener);
    }

    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public RecyclerView list;
        private TransitionAdapter adapter;
        private List<TransitionObj> transitions;

        public GroupViewHolder(View itemView, TransitionAdapter.OnTransitionSelectedListener listener) {
            super(itemView);
            title = itemView.findViewById(R.id.tvNameGroup);
            list = itemView.findViewById(R.id.rvTransition);

            // The asset is read once for each created holder, not on every bind.
            loadTransitions();
            setupList(listener);
        }

        private void loadTransitions() {
            // The slices taken in bind need at least 65 entries in this list.
            transitions = AssetReader.readAssetList(context, "transitions/transition_list_new.json", TransitionObj.class);
        }

        private void setupList(TransitionAdapter.OnTransitionSelectedListener listener) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // Each group's transitions scroll sideways within their row.
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            list.setLayoutManager(layoutManager);

            adapter = new TransitionAdapter(context, listener);
            list.setAdapter(adapter);
        }

        void bind(TransitionGroupObj transitionGroupObj, int position) {
            title.setText(transitionGroupObj.getName());
            // each group position shows a fixed range of the transition list
            List<TransitionObj> payload;
            if (position == 0) {
                // Slice bounds leave out the end index. Row 0 gets indices 0–11 (12 items), row 1
                // gets 12–21 (10 items), and any position from 5 upward gets 56–64 (9 items). A
                // list shorter than an end index throws IndexOutOfBoundsException.
                payload = transitions.subList(0, 12);
            } else if (position == 1) {
                payload = transitions.subList(12, 22);
            } else if (position == 2) {
                payload = transitions.subList(22, 34);
            } else if (position == 3) {
                payload = transitions.subList(34, 45);
            } else if (position == 4) {
                payload = transitions.subList(45, 56);
            } else {
                payload = transitions.subList(56, 65);
            }

            // The nested adapter holds the same TransitionObj objects as the slice, so the flags
            // set below are read when it binds those icons.
            adapter.setItems(payload);

            // Flags are cleared across the holder's whole list, not just this slice, so a recycled
            // holder carries no highlight from the group it showed before.
            clearTransitionSelection();

            for (TransitionObj item : payload) {
                // Every item whose id equals selectedId is marked, so more than one match marks
                // them all.
                if (item.getId() == selectedId) {
                    item.setSelected(true);
                }
            }
        }

        public void clearTransitionSelection() {
            for (TransitionObj transition : transitions) {
                transition.setSelected(false);
            }
        }
    }
}
