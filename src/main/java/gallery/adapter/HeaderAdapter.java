package gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import scroll.ScrollLabelProvider;

/**
 * Base of the list adapters whose rows, section headers included, are all HeaderViewHolders: a
 * subclass gives the row count, makes holders per view type and binds them; a bind from
 * notifyItemChanged(position, payload) gets the payloads, a full bind an empty list. Rows have no
 * fast-scroll label unless a subclass names them.
 */
public abstract class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ScrollLabelProvider {

    protected abstract int getDataCount();

    public abstract HeaderViewHolder createItemHolder(ViewGroup parent, int viewType);

    public abstract void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads);

    @Override
    public String getScrollLabel(int position) {
        return "";
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    /** Data rows are type 1; type 0 is left to header rows of the subclasses that have them. */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HeaderViewHolder) holder, position, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindHolder((HeaderViewHolder) holder, position, payloads);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
