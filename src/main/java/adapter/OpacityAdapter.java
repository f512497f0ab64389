/*
 * Builds every item as a 36dp round TextView whose background is an oval swatch. Position 0 is
 * "none", position 1 is the custom colour, and positions 2 onward are COLORS. Binding compares
 * each position with findPosition of the listener's current colour and draws a thick accent ring
 * on the match. Clicks report the position and the colour it stands for. refreshSelection rebinds
 * everything.
 */
package adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import media.album.photo.gallery.R;
import util.DensityUtils;

/**
 * The swatches of a border colour: item 0 "none" (colour 0), item 1 the colour picked from the
 * photo (the picker opens on it), then fixed colours. The listener holds the current colour; the
 * item it maps to (findPosition) shows a ring.
 */
public class OpacityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFE53935, 0xFFFFB300, 0xFF43A047,
            0xFF1E88E5, 0xFF8E24AA, 0xFFF8BBD0};
    private final AppCompatActivity activity;
    private final OpacityListener listener;

    public interface OpacityListener {
        int getOpacity();

        boolean isAdjustable();

        boolean isZeroOpacity();

        /** position: the item; value: its colour (0 for none). */
        void onItemClick(int position, int value);
    }

    public OpacityAdapter(AppCompatActivity activity, OpacityListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The item of a colour: 0 none, 1 a picked one, else its swatch (-1: not listed). */
    public int findPosition(int color, boolean custom) {
        // Checked before custom, so colour 0 always maps to "none", even for a custom colour.
        if (color == 0) {
            return 0;
        }
        if (custom) {
            return 1;
        }
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                // Offset by the two leading items, so COLORS[0] is item 2 and COLORS[8] is item
                // 10.
                return i + 2;
            }
        }
        return -1;
    }

    public void refreshSelection() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return COLORS.length + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = DensityUtils.dp2px(activity, 36f);
        TextView view = new TextView(activity);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setGravity(android.view.Gravity.CENTER);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        // Item 1 fills with the listener's current colour while it is adjustable, otherwise with
        // light grey.
        int color = position == 0 ? Color.TRANSPARENT : position == 1
                ? (listener.isAdjustable() ? listener.getOpacity() : Color.LTGRAY) : COLORS[position - 2];
        view.setText(position == 0 ? activity.getString(R.string.e1c_none) : position == 1 ? "+" : "");
        // Item 0 can also be selected through isZeroOpacity. A colour not in the list gives -1
        // from findPosition, so no ring matches it except through that flag.
        boolean selected = position == findPosition(listener.getOpacity(), listener.isAdjustable())
                || (position == 0 && listener.isZeroOpacity());
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        // Selected items get a 3dp accent stroke; all others get a 1dp grey one.
        swatch.setStroke(DensityUtils.dp2px(activity, selected ? 3f : 1f), selected ? 0xFFFF6A3D : Color.GRAY);
        view.setBackground(swatch);
        view.setOnClickListener(v -> {
            // The position is read at click time rather than captured, so an item that has moved
            // reports where it is now. Item 1 reports the listener's current colour.
            int at = holder.getAdapterPosition();
            listener.onItemClick(at, at < 2 ? (at == 0 ? 0 : listener.getOpacity()) : COLORS[at - 2]);
        });
    }
}
