/*
 * Shows a list of Filter options as icon, title and subtitle rows, and colours the row that the
 * listener reports as selected. Icons and titles come from two resource lists read once at
 * construction and matched to items by position. The selected index lives in the Listener, not
 * here. A click hands the item to the listener first and then rebinds every row with a "check"
 * payload. Each row then rereads the selection and repaints only its colours and subtitle.
 */
package adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import values.FilterValues;

import filter.Filter;

import helper.RatioProvider;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter {
    /**
     * Holds the Filter objects passed to setItems; it stays null until then, which getItemCount
     * treats as an empty list.
     */
    private List items;
    private Listener listener;
    private AppCompatActivity activity;
    private List labels;
    private List icons;
    private int normalColor;
    private int selectedColor;

    public interface Listener {
        void onItemSelected(int position, Filter option);

        int getSelectedPosition();
    }

    public OptionAdapter(AppCompatActivity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;

        // Both lists are indexed by adapter position, so bind expects at least as many icons and
        // labels as there are items.
        icons = RatioProvider.getIcons(false);
        labels = RatioProvider.getLabels(false);
            normalColor = ContextCompat.getColor(activity, ColorRes.colorNormal);
            selectedColor = ContextCompat.getColor(activity, ColorRes.colorSelected);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((OptionHolder) holder).bind(position);
    }

    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.optionItemLayout, parent, false));
    }

    public void setItems(List items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * The non-empty payload routes each bound row to updateState, which leaves icon images and
     * titles untouched.
     */
    private void refreshItems() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload means a full bind; the base class forwards it to the two-argument
        // onBindViewHolder and so to bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ((OptionHolder) holder).updateState(position);
        }
    }

    class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;

        public OptionHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(ResourceIds.optionIcon);
            this.titleView = (TextView) itemView.findViewById(ResourceIds.optionTitle);
            this.subtitleView = (TextView) itemView.findViewById(ResourceIds.optionSubtitle);

            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            iconView.setImageResource((Integer) icons.get(position));
            titleView.setText((Integer) labels.get(position));

            updateState(position);
        }

        public void updateState(int position) {
            // Every call asks the listener afresh, so after a refresh all rows agree on one
            // selected index.
            if (listener.getSelectedPosition() == position) {
                iconView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                titleView.setTextColor(selectedColor);
                subtitleView.setTextColor(selectedColor);
            } else {
                iconView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                titleView.setTextColor(normalColor);
                subtitleView.setTextColor(normalColor);
            }

            Filter item = (Filter) items.get(position);
            boolean hasValue = !FilterValues.isDefault(item);
            // The subtitle is hidden only for an unselected row whose filter is off its default.
            // For example, with row 2 selected, a changed filter at row 4 hides its value, while
            // row 2 and any default row show theirs. INVISIBLE keeps the row height fixed.
            boolean showValue = listener.getSelectedPosition() != position && hasValue;
            subtitleView.setVisibility(showValue ? View.INVISIBLE : View.VISIBLE);
            if (!showValue) {
                int mValue = FilterValues.getValue(item);
                boolean sign = FilterValues.isBidirectional(item);
                subtitleView.setText(FilterValues.formatValue(mValue, sign));
            }
        }

        @Override
        public void onClick(View v) {
            // onItemSelected runs before refreshItems, so the rebind sees whatever selection the
            // listener recorded during that call.
            int index = getAdapterPosition();

            Filter item = (Filter) items.get(index);
            int mValue = FilterValues.getValue(item);
            boolean sign = FilterValues.isBidirectional(item);
            subtitleView.setText(FilterValues.formatValue(mValue, sign));

            listener.onItemSelected(index, item);

            refreshItems();
        }
    }
}
