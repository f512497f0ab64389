/*
 * Shows the images already chosen for a collage as a reorderable strip, one thumbnail per entry of
 * the CollageSelection's selected list. The list reference is taken once in the constructor, and
 * each bind loads the entry at that position through ImageLoader. Holders react to ItemTouchHolder
 * callbacks by enlarging and dimming the row while it is held, then clearing that look. Tapping a
 * row's action view asks the selection to remove the entry at the holder's current adapter
 * position; this adapter sends no notify call of its own there.
 */
package gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.CollageSelection;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.ItemTouchHolder;

import java.util.List;

import loader.ImageLoader;

public class CollageAnimAdapter extends RecyclerView.Adapter<CollageAnimAdapter.AnimHolder> {

    private final CollageSelectActivity activity;
    private final CollageSelection selection;
    /**
     * Read from selection.getSelected() in the constructor and never reassigned; a null list
     * counts as zero rows.
     */
    private final List items;

    public CollageAnimAdapter(CollageSelectActivity activity, CollageSelection selection) {
        this.activity = activity;
        this.selection = selection;
        this.items = selection.getSelected();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(AnimHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public AnimHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnimHolder(LayoutInflater.from(activity).inflate(ResourceIdsGroupOne.collageSelectedItem, parent, false));
    }

    @Override
    public void onViewRecycled(AnimHolder holder) {
        recycleViewHolder(holder);
    }

    /**
     * Releases the ImageLoader work on this holder's thumbnail when RecyclerView recycles it, so
     * bind can load the next entry into the same view.
     */
    public void recycleViewHolder(AnimHolder holder) {
        ImageLoader.clear(activity, holder.thumb);
    }

    public void bind(AnimHolder holder, int position) {
        // Each element of the selected list must be an ImageEntity, or this cast throws
        // ClassCastException.
        ImageLoader.loadImage(activity, (ImageEntity) items.get(position), holder.thumb);
    }

    class AnimHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHolder {
        private final ImageView thumb;

        public AnimHolder(View view) {
            super(view);
            this.thumb = view.findViewById(ResourceIds.selectedImage);

            // Only the action child gets the click listener, so tapping the thumbnail itself does
            // nothing here.
            view.findViewById(ResourceIds.selectedItemAction).setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            AnimationSet set = new AnimationSet(true);
            // Scales from 1.0 to 1.1 about the centre, while alpha drops to 0.8, over 200 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
            set.addAnimation(scaleAnimation);
            set.addAnimation(alphaAnimation);
            set.setDuration(200);
            // Keeps the enlarged, dimmed look after the animation ends, until onItemClear
            // clears it.
            set.setFillAfter(true);
            this.itemView.startAnimation(set);
        }

        @Override
        public void onItemClear() {
            // clearAnimation also drops the fill-after state set in onItemSelected, so the row
            // returns to full size and opacity.
            this.itemView.clearAnimation();
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            getSelection(CollageAnimAdapter.this).removeAt(getAdapterPosition());
        }
    }

    /**
     * Static accessor that the inner holder uses to reach the adapter's selection.
     */
    static CollageSelection getSelection(CollageAnimAdapter adapter) {
        return adapter.selection;
    }
}
