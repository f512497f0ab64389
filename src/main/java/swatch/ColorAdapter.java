package swatch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.ColorButton;

import java.util.ArrayList;
import java.util.List;

import media.album.photo.gallery.R;
import palette.ColorProvider;
import util.DensityUtils;

/**
 * Colour swatches with a "none" entry first (position 0, colour 0). The callback holds the
 * selection: none while isNone, else the swatch of getColor.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {
    private final AppCompatActivity activity;
    private final Callback callback;
    private final List<Integer> colors = new ArrayList<>();

    public ColorAdapter(AppCompatActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        colors.add(0);
        colors.addAll(ColorProvider.getInstance(activity).getColors());
    }

    /** Shows the callback's selection again. */
    public void notifySelectionChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.e2b_item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int color = colors.get(position);
        boolean selected = position == 0 ? callback.isNone() : !callback.isNone() && color == callback.getColor();
        holder.button.setColor(position == 0 ? 0xFFE0E0E0 : color, selected);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ColorButton button;

        Holder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.colorButton);
            button.setCornerRadius(DensityUtils.dp2px(activity, 4f));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                callback.onSelect(position, colors.get(position));
            }
        }
    }

    public interface Callback {
        void onSelect(int position, int selectColor);

        int getColor();

        boolean isNone();
    }
}
