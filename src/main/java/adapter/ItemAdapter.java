package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.view.ColorButton;

import java.util.List;

import gradient.ColorInfo;
import media.album.photo.gallery.R;
import util.DensityUtils;

/**
 * A row of colour swatches (ColorInfo). Positions given to and read from the listener are 1-based,
 * 0 meaning none is selected.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {
    private final AppCompatActivity activity;
    private final ItemListener listener;
    private List items;

    public interface ItemListener {
        int getSelectedIndex();

        void onItemClick(int category, int position);
    }

    public ItemAdapter(AppCompatActivity activity, List items, ItemListener listener) {
        this.activity = activity;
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
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.e2b_item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.button.setColor(((ColorInfo) items.get(position)).getColor(), position + 1 == listener.getSelectedIndex());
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
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(((ColorInfo) items.get(getAdapterPosition())).getGradientType(), getAdapterPosition() + 1);
            }
        }
    }
}
