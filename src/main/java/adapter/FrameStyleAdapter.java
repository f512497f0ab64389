package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.ColorButton;

import java.util.List;

import media.album.photo.gallery.R;

/** The plain-colour frames: one swatch per colour; the listener holds the selected colour. */
public class FrameStyleAdapter extends RecyclerView.Adapter<FrameStyleAdapter.Holder> {
    private final AppCompatActivity activity;
    private final List<Integer> colors;
    private final Listener listener;

    public FrameStyleAdapter(AppCompatActivity activity, List<Integer> colors, Listener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void notifySelectionChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.e2b_item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int color = colors.get(position);
        holder.button.setColor(color, color == listener.getSelectedColor());
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ColorButton button;

        Holder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.colorButton);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onColorSelected(position, colors.get(position));
            }
        }
    }

    public interface Listener {
        int getSelectedColor();

        void onColorSelected(int position, int color);
    }
}
