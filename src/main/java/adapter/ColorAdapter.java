/*
 * Lists gradient swatches from a caller-owned list of ColorInfo and marks the row whose item
 * equals listener.getSelected() with an indicator. A click reports the position and ColorInfo to
 * the listener, then refreshes every row with the "check" payload so only the indicator is
 * redrawn.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import gradient.ColorInfo;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.prisario.photoeditor.view.ColorGradientButton;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter {
    private ColorSelectListener listener;
    /**
     * Holds the caller's list by reference; changes the caller makes show only after a notify
     * call.
     */
    private List      items;
    private AppCompatActivity activity;

    public ColorAdapter(AppCompatActivity activity, List colorsArrayID, ColorSelectListener listener) {
        this.activity = activity;
        this.items = colorsArrayID;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // the "check" payload rebinds only the selection state
    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ColorViewHolder) holder).bind(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Without a payload the base call routes to the two-argument overload, which does a full
        // bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ((ColorViewHolder) holder).updateSelection(position);
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.itemColorGradient, parent, false));
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ColorGradientButton colorButton;
        /**
         * The ColorInfo bound to this row, compared with equals against listener.getSelected().
         */
        private ColorInfo selected;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(ResourceIds.colorGradientButton);
            // Set once per holder, since every row uses the same square corners.
            colorButton.setCornerRadius(0);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            selected = (ColorInfo) items.get(position);
            colorButton.setGradientType(selected.getGradientType());
            colorButton.setOrientation(selected.getOrientation());
            colorButton.setColors(selected.getColors());
            updateSelection(position);
        }

        public void updateSelection(int position) {
            FrameLayout v = (FrameLayout) itemView;
            if (selected.equals(listener.getSelected())) {
                v.setForeground(ContextCompat.getDrawable(activity, DrawableIds.selectedIndicator));
            } else {
                v.setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Read at click time rather than stored at bind, so it follows later moves in the
            // adapter.
            int position = getAdapterPosition();
            listener.onSelect(position, selected);
            // Runs after the listener has stored the new choice, so both the old and the new row
            // redraw their indicator.
            refreshSelection();
        }
    }

    public interface ColorSelectListener {
        void onSelect(int position, ColorInfo selected);

        ColorInfo getSelected();
    }
}
