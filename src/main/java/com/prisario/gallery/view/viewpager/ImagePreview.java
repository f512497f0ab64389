/*
 * Copies the caller's images into its own list, which the pager's adapter reads directly. The
 * black overlay and pager are built on the first show and reused; each show attaches the overlay
 * to the content view only if it is detached, refreshes the adapter, and jumps to the clamped
 * index. dismiss only detaches, so a later show reuses the same views.
 */
package com.prisario.gallery.view.viewpager;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.ids.ResourceIds;

/**
 * A swipeable full-size view of a list of images laid over the screen below its toolbar
 * (ResourceIds.toolbarLayout); the screen's toolbar action then acts on getCurrentImage.
 */
public class ImagePreview {
    private final Activity activity;
    private final List<ImageEntity> images = new ArrayList<>();
    private FrameLayout overlay;
    private ViewPager2 pager;

    public ImagePreview(Activity activity) {
        this.activity = activity;
    }

    public void show(List images, int index) {
        this.images.clear();
        for (Object image : images) {
            // Each element is cast, so an element that is not an ImageEntity throws
            // ClassCastException here.
            this.images.add((ImageEntity) image);
        }
        if (overlay == null) {
            overlay = new FrameLayout(activity);
            overlay.setBackgroundColor(Color.BLACK);
            // Clickable so taps on the black background are consumed instead of reaching the views
            // underneath.
            overlay.setClickable(true);
            pager = new ViewPager2(activity);
            pager.setAdapter(new PageAdapter());
            overlay.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A repeated show while attached only refreshes the pages and the position.
        if (overlay.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View toolbar = activity.findViewById(ResourceIds.toolbarLayout);
            if (toolbar != null) {
                int[] location = new int[2];
                toolbar.getLocationInWindow(location);
                int[] contentLocation = new int[2];
                activity.findViewById(android.R.id.content).getLocationInWindow(contentLocation);
                // Places the overlay just below the toolbar: with the toolbar at window y 80, the
                // content at 24 and a toolbar height of 56, the margin is 80 - 24 + 56 = 112 px.
                // It is measured only when attaching.
                params.topMargin = location[1] - contentLocation[1] + toolbar.getHeight();
            }
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay, params);
        }
        // The list was refilled in place, so the adapter must be told to rebind.
        pager.getAdapter().notifyDataSetChanged();
        // Clamps the index: 7 with 5 images gives 4, -2 gives 0, and an empty list gives max(0,
        // -1) = 0.
        pager.setCurrentItem(Math.max(0, Math.min(index, this.images.size() - 1)), false);
    }

    public boolean isShowing() {
        return overlay != null && overlay.getParent() != null;
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    /** The image on screen, or null when the list is empty. */
    public ImageEntity getCurrentImage() {
        if (pager == null || images.isEmpty()) {
            return null;
        }
        // The min guards against a current item beyond the list.
        return images.get(Math.min(pager.getCurrentItem(), images.size() - 1));
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Loads the file path with Glide tied to the activity, fitted whole inside the page.
            Glide.with(activity).load(images.get(position).getPath()).into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
