/*
 * Binds colours to ColorButton swatches and sends taps to the listener with the index and the
 * colour. The selection is compared by colour value, not by position, so two equal colours in the
 * list both show as selected. Subclasses can override onSwatchClick to handle taps their own way.
 */
package palette;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.ColorButton;

import java.util.List;

import media.album.photo.gallery.R;
import util.DensityUtils;

/**
 * A row of plain colour swatches. The listener holds the selection: the swatch whose colour equals
 * getSelectedColor() shows as selected.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {
    protected final AppCompatActivity activity;
    protected final List<Integer> colors;
    private final ColorListener listener;
    private final boolean rounded;

    public ColorAdapter(AppCompatActivity activity, List<Integer> colors, ColorListener listener) {
        this(activity, colors, listener, true);
    }

    /** For subclasses, which may bind and handle taps their own way; rounded gives the swatches 4dp corners. */
    protected ColorAdapter(AppCompatActivity activity, List<Integer> colors, ColorListener listener, boolean rounded) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
        this.rounded = rounded;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void refreshSelection() {
        // The non-empty "check" payload lets RecyclerView rebind the existing holders in place
        // instead of swapping them with a change animation. The binding itself is the same full
        // bind.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.e2b_item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int color = colors.get(position);
        // The listener is asked on every bind, so call refreshSelection after the selected colour
        // changes.
        holder.button.setColor(color, color == listener.getSelectedColor());
    }

    /** A tap on the swatch at position. */
    protected void onSwatchClick(int position) {
        listener.onColorSelect(position, colors.get(position));
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ColorButton button;

        Holder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.colorButton);
            if (rounded) {
                button.setCornerRadius(DensityUtils.dp2px(activity, 4f));
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The position is NO_POSITION while the item is being removed or the adapter is
            // updating. Such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                onSwatchClick(position);
            }
        }
    }

    /**
     * getSelectedColor is read for each bound swatch.
     */
    public interface ColorListener {
        void onColorSelect(int index, int color);

        int getSelectedColor();
    }
}
