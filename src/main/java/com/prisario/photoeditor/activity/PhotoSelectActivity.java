/*
 * Shows the device's photos in a four-column grid and collects the ones the user taps. The
 * caller's callback and limits arrive as intent extras; both fall back to defaults when missing.
 * loadInBackground builds the photo list and onDataLoaded puts it in the grid. Each tap toggles a
 * photo in the selection, and the callback is called once the limit is reached. The adapter and
 * onClick share the photos and selected lists, linked through each cell's view tag.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;

import java.util.ArrayList;
import java.util.List;

import data.MediaRepository;
import media.album.photo.gallery.R;

/**
 * The editors' photo picker: the library's photos in a grid. Tapped photos are collected until
 * the params' maximum count is reached, then the callback gets them (by default they go back to
 * the caller as the activity result).
 */
public class PhotoSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_CALLBACK = "PhotoSelectCallback";
    /**
     * The grid's contents, filled only by onDataLoaded; adapter positions index straight into it.
     */
    private final List<ImageEntity> photos = new ArrayList<>();
    /**
     * Photos in the order they were tapped; membership uses ImageEntity's equals, both for
     * toggling and for marking rebound cells.
     */
    private final List<ImageEntity> selected = new ArrayList<>();
    private PhotoSelectCallback callback;
    private PhotoSelectParams params;
    private RecyclerView grid;

    /**
     * The callback goes in as an extra, which initData reads back with getParcelableExtra, so it
     * must be Parcelable.
     */
    private static Intent intent(Activity activity, PhotoSelectCallback callback, PhotoSelectParams params) {
        return new Intent(activity, PhotoSelectActivity.class).putExtra(KEY_CALLBACK, callback).putExtra(PhotoSelectParams.TAG, params);
    }

    public static void open(Activity activity, int requestCode, PhotoSelectCallback callback, PhotoSelectParams params) {
        activity.startActivityForResult(intent(activity, callback, params), requestCode);
    }

    /** The result goes to the fragment's onActivityResult. */
    public static void start(Fragment fragment, int requestCode, PhotoSelectCallback callback, PhotoSelectParams params) {
        fragment.startActivityForResult(intent(fragment.requireActivity(), callback, params), requestCode);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        callback = getIntent().getParcelableExtra(KEY_CALLBACK);
        params = getIntent().getParcelableExtra(PhotoSelectParams.TAG);
        // With missing extras the picker still runs, on a default callback and default params.
        if (callback == null) {
            callback = new PhotoSelectCallback();
        }
        if (params == null) {
            params = new PhotoSelectParams();
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_select;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        findViewById(R.id.photoSelectBack).setOnClickListener(this);
        grid = findViewById(R.id.photoSelectGrid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(new PhotoAdapter());
        loadData();
    }

    @Override
    protected Object loadInBackground(Object param) {
        MediaRepository repository = MediaRepository.getInstance();
        // A full sync runs only when the repository holds no images yet, so a later open reuses
        // what is already loaded.
        if (repository.getImages().isEmpty()) {
            repository.sync(this, MediaRepository.MODE_FULL);
        }
        List<ImageEntity> images = new ArrayList<>();
        for (ImageEntity image : repository.getImages()) {
            // Entries whose isImage() is false are left out, so the list holds only what the grid
            // can show as photos.
            if (image.isImage()) {
                images.add(image);
            }
        }
        return images;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        // Clearing first keeps a repeated load from adding the same photos twice.
        photos.clear();
        photos.addAll((List<ImageEntity>) result);
        grid.getAdapter().notifyDataSetChanged();
        // The empty message shows only when filtering left no photos.
        findViewById(R.id.photoSelectEmpty).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.photoSelectBack) {
            onBackPressed();
            return;
        }
        // Every other click comes from a grid cell, whose tag onBindViewHolder set to the photo it
        // shows.
        ImageEntity photo = (ImageEntity) view.getTag();
        if (selected.contains(photo)) {
            selected.remove(photo);
            view.setSelected(false);
            return;
        }
        selected.add(photo);
        view.setSelected(true);
        // With a maximum of 3, the third new tap fires the callback; removing one drops the count
        // to 2 without a call. A maximum of 0 or less fires on the first tap.
        if (selected.size() >= params.getMaxPhotoCount()) {
            // A copy is handed over, so later taps don't change the list the callback got.
            callback.onPhotosSelected(this, new ArrayList<>(selected));
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = (ImageView) getLayoutInflater().inflate(R.layout.item_photo_select, parent, false);
            view.setOnClickListener(PhotoSelectActivity.this);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageEntity photo = photos.get(position);
            holder.itemView.setTag(photo);
            // Cells are recycled, so the selected state is set again on every bind rather than
            // left over from the cell's last photo.
            holder.itemView.setSelected(selected.contains(photo));
            Glide.with(PhotoSelectActivity.this).load(photo.getPath()).centerCrop().into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
