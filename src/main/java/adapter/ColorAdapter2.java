/*
 * Shows a fixed list of eight color names as selectable chips and reports taps to a Listener that
 * owns the current selection. Each holder keeps the ColorOption at its position in items and
 * compares it with listener.getSelected() to set the label's selected flag. A tap passes the
 * option to the listener. refreshSelection then rebinds every row with the "check" payload, so
 * only the selected flags are recomputed and the previously chosen chip loses its highlight
 * without its text being reloaded.
 */
package adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ColorRes;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import util.DensityUtils;
import utils.SelectorUtils;

import model.ColorOption;

import app.toolkit.GradientUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter2 extends RecyclerView.Adapter {
    private Listener listener;
    private List items;
    private AppCompatActivity activity;
    /**
     * String resource ids for the eight color names. Their order decides which ColorOption from
     * items each name is shown beside, because both lists are read at the same index.
     */
    private List colorIds;
    private GradientDrawable strokeDrawable;

    public interface Listener {
        void select(ColorOption color);

        ColorOption getSelected();
    }

    public ColorAdapter2(AppCompatActivity activity, List items, Listener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        colorIds = new ArrayList();
        colorIds.add(StringRes.firstColorName);
        colorIds.add(StringRes.secondColorName);
        colorIds.add(StringRes.thirdColorName);
        colorIds.add(StringRes.fourthColorName);
        colorIds.add(StringRes.fifthColorName);
        colorIds.add(StringRes.sixthColorName);
        colorIds.add(StringRes.seventhColorName);
        colorIds.add(StringRes.eighthColorName);
        // An outline 2dp wide in the accent color with 4dp corners, with both sizes converted to
        // pixels for this activity's screen density.
        strokeDrawable = new GradientDrawable();
        strokeDrawable.setStroke(DensityUtils.dp2px(activity, 2), ContextCompat.getColor(activity, ColorRes.accent));
        strokeDrawable.setCornerRadius(DensityUtils.dp2px(activity, 4));
    }

    @Override
    public int getItemCount() {
        // The count comes from the name list, so it is always eight. items is expected to hold an
        // option for each of those positions, because bind reads it at the same index.
        return colorIds.size();
    }

    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.colorItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ColorHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindItemWithPayloads((ColorHolder) holder, position, payloads);
    }

    public void bindItem(ColorHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * A non-empty payload list, such as the one refreshSelection sends, only updates the selected
     * flag. An empty list goes to the base class, which falls back to the full two-argument bind.
     */
    public void bindItemWithPayloads(ColorHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateState(position);
        }
    }

    public void refreshSelection() {
        notifyItemRangeChanged( 0, getItemCount(), "check");
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;
        private ColorOption selected;

        public ColorHolder(View view) {
            super(view);
            label = view.findViewById(ResourceIds.colorLabel);
            view.setOnClickListener(this);
            // Both background shapes use a 20dp radius. The normal-color shape and the accent
            // shape go to SelectorUtils, and so do the text colors (normal text and white).
            // Toggling the selected flag in updateState is what switches the chip between them.
            int radius = DensityUtils.dp2px(activity, 20);
            int normal = ContextCompat.getColor(activity, ColorRes.normalBackground);
            label.setBackground(SelectorUtils.createDrawable(GradientUtil.createRoundRect(normal, radius),
                    GradientUtil.createRoundRect(ContextCompat.getColor(activity, ColorRes.accent), radius), null));
            label.setTextColor(SelectorUtils.createColorStateList(ContextCompat.getColor(activity, ColorRes.normalText),
                    Color.WHITE));

        }

        public void bind(int position) {
            label.setText((Integer) colorIds.get(position));
            // The option is cached in the holder so that updateState and onClick can use it
            // without reading items again.
            selected = (ColorOption) items.get(position);
            updateState(position);
        }

        public void updateState(int position) {
            // Uses equals, so a listener that returns an equal but distinct ColorOption still
            // marks this chip.
            label.setSelected(selected.equals(listener.getSelected()));
        }

        @Override
        public void onClick(View v) {
            // Refreshing all rows after the listener has stored the new choice is what clears the
            // highlight from the previously selected chip.
            listener.select(selected);
            refreshSelection();
        }
    }

}
