/*
 * Shows one tile per drawable in the fixed RatioProvider.BACKGROUNDS array, with the selection
 * indicator on the tile whose position equals listener.getSelected(). A click hands the position
 * and drawable id to the listener, then refreshes all rows with the "check" payload so only the
 * indicator changes.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.DrawableIds;
import app.ids.ResourceIdsGroupOne;

import helper.RatioProvider;

import java.util.List;

public class PatternAdapter extends RecyclerView.Adapter {
    private AppCompatActivity activity;
    private PatternListener listener;

    public PatternAdapter(AppCompatActivity activity, PatternListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The row count is fixed by the array length and never changes at runtime.
        return RatioProvider.BACKGROUNDS.length;
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PatternViewHolder) holder).bind(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Without a payload the base call routes to the two-argument overload, which does a full
        // bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ((PatternViewHolder) holder).updateSelection(position);
        }
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PatternViewHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.itemPattern, parent, false));
    }

    class PatternViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;

        public PatternViewHolder(View itemView) {
            super(itemView);
            // The inflated root view itself is cast, so the item layout has to be an ImageView.
            image = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The pattern is set as the background so the image slot stays free for the indicator
            // drawn over it.
            image.setBackgroundResource(RatioProvider.BACKGROUNDS[position]);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            if (listener.getSelected() == position) {
                image.setImageResource(DrawableIds.selectedIndicator);
            } else {
                image.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Position is read at click time and used directly as the index into BACKGROUNDS.
            listener.onSelect(position, RatioProvider.BACKGROUNDS[position]);
            refreshSelection();
        }
    }

    public interface PatternListener {
        void onSelect(int position, int src);

        int getSelected();
    }
}
