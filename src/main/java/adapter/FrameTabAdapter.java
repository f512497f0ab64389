/*
 * Draws COLORS as round swatches and inserts one colour-picker item at pickerPosition, so the list
 * holds one more item than there are colours. Clicks go to the listener with the item's position
 * and its colour, which is 0 for the picker item. Binding reads the listener's selected colour and
 * picker flag to decide which item looks selected. refreshSelection rebinds every item after that
 * state changes.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import media.album.photo.gallery.R;

/**
 * A row of colour swatches for plain frames; the item at pickerPosition opens the colour picker
 * instead. The listener holds the chosen colour.
 */
public class FrameTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFF8BC34A, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};
    private final Context context;
    private final int pickerPosition;
    private final FrameTabListener listener;

    public FrameTabAdapter(Context context, int pickerPosition, FrameTabListener listener) {
        this.context = context;
        this.pickerPosition = pickerPosition;
        this.listener = listener;
    }

    /**
     * Maps an item position to a COLORS index by skipping the picker slot. With pickerPosition 3,
     * position 2 reads COLORS[2] and position 4 reads COLORS[3]. Callers test for the picker item
     * first, because at pickerPosition this would just read COLORS[pickerPosition].
     */
    private int colorAt(int position) {
        return COLORS[position > pickerPosition ? position - 1 : position];
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_color_swatch, parent, false);
        view.setOnClickListener(v -> {
            // The position comes from the tag set in onBindViewHolder, so a recycled view reports
            // the item it was last bound to.
            int position = (Integer) v.getTag();
            listener.onItemClick(position, position == pickerPosition ? 0 : colorAt(position));
        });
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setTag(position);
        // The picker item is selected whenever the listener says the colour came from the picker.
        // A plain swatch is selected only when it did not and the colours match, so a picked
        // colour equal to a swatch never marks both.
        if (position == pickerPosition) {
            view.setImageResource(R.drawable.e1_ph_icon);
            view.setSelected(listener.isPickerColor());
        } else {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(colorAt(position));
            // Outlines each swatch with a 1-pixel, mostly transparent black stroke.
            swatch.setStroke(1, 0x33000000);
            view.setImageDrawable(swatch);
            view.setSelected(!listener.isPickerColor() && listener.getSelectedColor() == colorAt(position));
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the picker slot.
        return COLORS.length + 1;
    }

    public interface FrameTabListener {
        void onItemClick(int position, int color);

        int getSelectedColor();

        boolean isPickerColor();
    }
}
