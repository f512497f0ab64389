/*
 * Abstract base for the freestyle background choices. The constructor inflates the shared sub
 * panel layout, wires back and apply, and sets up a horizontal list with 8dp spacing. A subclass
 * supplies the list's adapter, often built with images, and applies picks to the canvas. show
 * hands rootView to a StylePanel and refreshes the list. load fetches a bitmap, passes it to the
 * subclass, then refreshes so the list marks the new choice.
 */
package app.freestyle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreestyleParentView;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import decoration.GridSpaceDecoration;
import loader.ImageLoader;
import media.album.photo.gallery.R;
import util.DensityUtils;

/**
 * A choice of the freestyle background menu shown in its StylePanel: a title bar (back, apply)
 * over a list. Choices apply to the canvas at once; both buttons take the choice off.
 */
public abstract class BackgroundSelector {
    protected final FreestyleActivity activity;
    protected final FreestyleParentView parentView;
    protected final FreestyleBackgroundPanel panel;
    protected final View rootView;
    protected final RecyclerView list;
    /**
     * Null until show is first called, so dismiss before that does nothing.
     */
    private StylePanel stylePanel;

    @SuppressLint("ClickableViewAccessibility")
    BackgroundSelector(FreestyleActivity activity, FreestyleParentView parentView, FreestyleBackgroundPanel panel, CharSequence title) {
        this.activity = activity;
        this.parentView = parentView;
        this.panel = panel;
        rootView = activity.getLayoutInflater().inflate(R.layout.e2b_multifit_sub_panel, null);
        // Returning true consumes every touch on the panel, so taps on its empty parts never reach
        // the canvas or views beneath it.
        rootView.setOnTouchListener((v, event) -> true);
        ((TextView) rootView.findViewById(R.id.e2bSubTitle)).setText(title);
        rootView.findViewById(R.id.e2bSubBack).setOnClickListener(v -> dismiss());
        // Apply does the same as back: a choice is applied when picked, so back reverts nothing.
        rootView.findViewById(R.id.e2bSubConfirm).setOnClickListener(v -> dismiss());
        list = rootView.findViewById(R.id.e2bSubList);
        int space = DensityUtils.dp2px(activity, 8.0f);
        // The same 8dp value is passed for both spacings between the horizontal items.
        list.addItemDecoration(new GridSpaceDecoration(0, true, false, space, space));
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
    }

    public void show(StylePanel stylePanel) {
        this.stylePanel = stylePanel;
        stylePanel.show(rootView);
        // The choice may have changed while the panel was hidden, so the selection marks are
        // rebuilt on every show.
        refresh();
    }

    public void dismiss() {
        // Hides only when this selector's view is the one shown, so a late dismiss cannot take
        // down another selector's panel.
        if (stylePanel != null && stylePanel.isShowing(rootView)) {
            stylePanel.hide();
        }
    }

    /** A choice was applied: the list shows the new selection. */
    protected void refresh() {
        // Before a subclass sets an adapter there is nothing to redraw.
        if (list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

    /** A list of images (null: an entry to add one) at 56dp; the selected one is marked, a tap hands its path to onPick. */
    public static RecyclerView.Adapter images(final Context context, final List<String> paths, final Predicate<String> selected, final Consumer<String> onPick) {
        final int size = DensityUtils.dp2px(context, 56f);
        return new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return paths.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView view = new ImageView(context);
                view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ImageView view = (ImageView) holder.itemView;
                String path = paths.get(position);
                // A null entry shows the add icon and never gets the selected mark; tapping it
                // passes null to onPick.
                if (path == null) {
                    view.setImageResource(R.drawable.e2b_add);
                } else {
                    ImageLoader.load(context, path, view);
                }
                // A resource id of 0 clears the background, so a recycled view drops a mark left
                // by an earlier item.
                view.setBackgroundResource(path != null && selected.test(path) ? R.drawable.e2b_selected : 0);
                view.setOnClickListener(v -> {
                    // The position is read at click time, not at bind time, so later list changes
                    // are respected. A negative position means the item is no longer in the
                    // adapter, and that tap is ignored.
                    if (holder.getAdapterPosition() >= 0) {
                        onPick.accept(paths.get(holder.getAdapterPosition()));
                    }
                });
            }
        };
    }

    /** Loads the image at path, then hands it to onLoaded on the main thread. */
    protected void load(String path, final Consumer<Bitmap> onLoaded) {
        ImageLoader.loadBitmap(activity, path, new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                onLoaded.accept(bitmap);
                // Runs after onLoaded has applied the bitmap, so the marks reflect the new choice.
                refresh();
            }

            // This target keeps no reference to the bitmap, so there is nothing to release when
            // Glide clears it.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
