/*
 * Lists Filter entries, each with a thumbnail and a name. An entry is marked selected when it
 * equals the listener's getSelected. A click passes the position and filter to onSelect and then
 * calls refreshAll. refreshAll rebinds every row with a "check" payload, which the payload
 * overload turns into an update of the selected state only, leaving thumbnails and names as they
 * are.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import filter.Filter;
import media.album.photo.gallery.R;

/** A row of effects (thumbnail and name); the listener holds the selection. */
public class GlitchAdapter extends RecyclerView.Adapter<GlitchAdapter.Holder> {
    private final AppCompatActivity activity;
    /**
     * Untyped list; each entry is cast to Filter when it is bound or clicked.
     */
    private final List items;
    private final GlitchListener listener;

    public GlitchAdapter(AppCompatActivity activity, List items, GlitchListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /** Redraws the selection marks. */
    public void refreshAll() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_glitch, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Filter filter = (Filter) items.get(position);
        // A thumbnail resource of 0 means the filter has none, so the placeholder drawable is
        // shown.
        if (filter.getThumbnail() != 0) {
            holder.thumbnail.setImageResource(filter.getThumbnail());
        } else {
            holder.thumbnail.setImageResource(R.drawable.e1_ph_thumb);
        }
        // Only the first row gets the localized "none" label, and only if its filter reports
        // isNone; such a filter at any other position keeps its own name.
        holder.name.setText(position == 0 && filter.isNone() ? activity.getString(R.string.e1_none) : filter.getName());
        holder.itemView.setSelected(filter.equals(listener.getSelected()));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position, List<Object> payloads) {
        // No payload means a full bind. Any payload, here only refreshAll's "check", updates just
        // the selected flag.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.itemView.setSelected(items.get(position).equals(listener.getSelected()));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumbnail;
        final TextView name;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            name = view.findViewById(R.id.nameLabel);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative while the holder has no current position, for example
            // during a removal; clicks at that moment are ignored.
            int position = getAdapterPosition();
            if (position >= 0) {
                listener.onSelect(position, (Filter) items.get(position));
                // Rebinds after onSelect so the marks follow whatever selection the listener now
                // holds.
                refreshAll();
            }
        }
    }

    public interface GlitchListener {
        Filter getSelected();

        void onSelect(int position, Filter item);
    }
}
