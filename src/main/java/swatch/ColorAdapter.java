package swatch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import palette.ColorProvider;

/**
 * Colour swatches with a "none" entry first (position 0, colour 0). The callback holds the
 * selection: none while isNone, else the swatch of getColor.
 */
public class ColorAdapter extends palette.ColorAdapter {
    private final Callback callback;

    public ColorAdapter(AppCompatActivity activity, Callback callback) {
        super(activity, new ArrayList<>(), null);
        this.callback = callback;
        colors.add(0);
        colors.addAll(ColorProvider.getInstance(activity).getColors());
    }

    /** Shows the callback's selection again. */
    public void notifySelectionChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int color = colors.get(position);
        boolean selected = position == 0 ? callback.isNone() : !callback.isNone() && color == callback.getColor();
        holder.button.setColor(position == 0 ? 0xFFE0E0E0 : color, selected);
    }

    @Override
    protected void onSwatchClick(int position) {
        callback.onSelect(position, colors.get(position));
    }

    public interface Callback {
        void onSelect(int position, int selectColor);

        int getColor();

        boolean isNone();
    }
}
