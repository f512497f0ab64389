/*
 * Shows the tool names from a FilterManager as a selectable list, with selection kept by index in
 * the Callback. A tap reports the holder's current adapter position to the callback.
 * refreshSelection then rebinds every row with the "check" payload, so each label's selected flag
 * is recomputed against getSelectedIndex. The list is the same one DownloadAdapter reads its tool
 * colors from.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import manager.FilterManager;

import tool.ToolInfo;

import java.util.List;

public class OptionAdapter2 extends RecyclerView.Adapter {
    private AppCompatActivity activity;
    private final List items;
    private Callback callback;

    public OptionAdapter2(AppCompatActivity activity, FilterManager filterManager, Callback callback) {
        this.activity = activity;
        // The list comes from filterManager.getTools() and is kept by reference, so the rows show
        // that list as it is when bound.
        items = filterManager.getTools();
        this.callback = callback;
    }

    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.toolItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((OptionHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindItemWithPayloads((OptionHolder) holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(OptionHolder holder, int position) {
        holder.bind(position);
    }

    public void bindItemWithPayloads(OptionHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // A "check" payload only updates the selected flag. An empty payload list goes to the
            // base class, which performs the full bind.
            holder.updateState(position);
        }
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;
        private ToolInfo item;

        public OptionHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            label = view.findViewById(ResourceIds.toolLabel);
        }

        public void bind(int position) {
            item = (ToolInfo) items.get(position);
            label.setText(item.getName());
            updateState(position);
        }

        public void updateState(int position) {
            // A row is selected when the callback's index equals the position passed in, so the
            // selection follows list order rather than the ToolInfo objects.
            label.setSelected(callback.getSelectedIndex() == position);
        }

        @Override
        public void onClick(View v) {
            // Reads the position at tap time rather than the position stored at bind. Refreshing
            // all rows afterwards clears the highlight from the previously chosen row.
            callback.onSelect(getAdapterPosition());
            refreshSelection();
        }
    }

    public interface Callback {
        void onSelect(int index);

        int getSelectedIndex();
    }
}
