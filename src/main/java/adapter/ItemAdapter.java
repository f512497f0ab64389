/*
 * Reuses ColorAdapter's swatch holders over its own list of ColorInfo, which setItems can replace.
 * A swatch is marked when its 1-based index equals the listener's getSelectedIndex. A click
 * reports the item's gradient type together with its 1-based position.
 */
package adapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import gradient.ColorInfo;

/**
 * A row of colour swatches (ColorInfo). Positions given to and read from the listener are 1-based,
 * 0 meaning none is selected.
 */
public class ItemAdapter extends palette.ColorAdapter {
    private final ItemListener listener;
    private List items;

    public interface ItemListener {
        int getSelectedIndex();

        void onItemClick(int category, int position);
    }

    public ItemAdapter(AppCompatActivity activity, List items, ItemListener listener) {
        // Null colours and listener are passed to the superclass because this class supplies its
        // own item count, binding and click handling.
        super(activity, null, null);
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.button.setColor(((ColorInfo) items.get(position)).getColor(), position + 1 == listener.getSelectedIndex());
    }

    @Override
    protected void onSwatchClick(int position) {
        listener.onItemClick(((ColorInfo) items.get(position)).getGradientType(), position + 1);
    }
}
