/*
 * Shows each RatioEntity by its name. The callback decides at bind time which rows look selected
 * and receives clicks. A click does not rebind anything, so the owner calls refresh after changing
 * its selection.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.RatioEntity;

import java.util.List;

import media.album.photo.gallery.R;

/** A row of aspect ratios by name; the callback holds the selection. */
public class RatioListAdapter extends RecyclerView.Adapter<RatioListAdapter.Holder> {
    private final Context context;
    private final List ratios;
    private final RatioCallback callback;

    public RatioListAdapter(Context context, List ratios, RatioCallback callback) {
        this.context = context;
        this.ratios = ratios;
        this.callback = callback;
    }

    public void refresh() {
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_ratio, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RatioEntity ratio = (RatioEntity) ratios.get(position);
        holder.name.setText(ratio.getName());
        // Selection is asked per entity, so any number of rows, or none, can be marked.
        holder.itemView.setSelected(callback.isSelected(ratio));
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.ratioName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A negative position means the holder is not bound to a current item, for example
            // during a removal, so the click is dropped.
            int position = getAdapterPosition();
            if (position >= 0) {
                callback.onRatioClick((RatioEntity) ratios.get(position));
            }
        }
    }

    public interface RatioCallback {
        boolean isSelected(RatioEntity entity);

        void onRatioClick(RatioEntity entity);
    }
}
