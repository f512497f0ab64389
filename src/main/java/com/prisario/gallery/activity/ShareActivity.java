/*
 * The caller's item list and its ticked subset are passed through StateStorage under a unique key,
 * and only that key travels as an intent extra. initData fetches them into items and chosen, and
 * after recreation it restores the choice from saved indices. The grid adapter and each Holder
 * read chosen to draw the checks and to toggle membership, and the title shows how many are
 * ticked. share turns chosen into content URIs and launches a chooser with a MIME type that
 * matches the mix of images and videos.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.album.SelectionManager;
import app.common.MediaFileUtils;
import loader.ImageLoader;
import media.album.photo.gallery.R;
import util.ToastUtils;
import utils.StateStorage;

/**
 * Shares gallery items with other apps: the items the caller had on screen, the chosen ones
 * ticked; the user may change the choice, then the share button hands the chosen ones to the
 * system's share sheet.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Serves as the intent extra name, as the prefix of the StateStorage key and as the
     * saved-state key for the ticked indices.
     */
    private static final String KEY = "share_items";
    /**
     * Grid columns; each cell is made square by setting its height to the list width divided by
     * this.
     */
    private static final int COLUMNS = 3;
    private List<ImageEntity> items;
    /**
     * The ticked items, always drawn from items; membership is tested with contains, remove and
     * indexOf, so it goes by the entities' equals.
     */
    private final List<ImageEntity> chosen = new ArrayList<>();
    private TextView titleView;
    private RecyclerView.Adapter<Holder> adapter;

    /** Opens the screen with items, the ones selection holds ticked. */
    public static void start(Activity activity, List items, SelectionManager selection) {
        open(activity, items, selection, null);
    }

    /** As start; without a selection only current is ticked (the item the viewer shows). */
    public static void open(Activity activity, List items, SelectionManager selection, ImageEntity current) {
        // A selection wins over current; with neither, nothing starts ticked.
        List<ImageEntity> ticked = new ArrayList<>();
        if (selection != null) {
            ticked.addAll(selection.getSelected());
        } else if (current != null) {
            ticked.add(current);
        }
        // nanoTime gives each opening its own key, so two share screens do not overwrite each
        // other's data.
        String key = KEY + System.nanoTime();
        // items is copied into a new ArrayList so later changes to the caller's list do not change
        // this screen; slot 0 holds the list and slot 1 the ticked items.
        StateStorage.put(key, new Object[]{new ArrayList<ImageEntity>(items), ticked});
        activity.startActivity(new Intent(activity, ShareActivity.class).putExtra(KEY, key));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Reads back the two-slot array that open stored under the key carried by the intent.
        Object[] data = (Object[]) StateStorage.get(getIntent().getStringExtra(KEY), false);
        if (data == null) {
            // the process was restarted and the hand-off is gone
            finish();
            return true;
        }
        items = (List<ImageEntity>) data[0];
        // After recreation the saved ticks take precedence over the caller's original choice.
        ArrayList<Integer> saved = savedInstanceState == null ? null : savedInstanceState.getIntegerArrayList(KEY);
        if (saved != null) {
            for (int index : saved) {
                chosen.add(items.get(index));
            }
        } else {
            // Only ticked items that are also in items are kept, so a selection made over another
            // list cannot tick anything that is not shown.
            for (ImageEntity item : (List<ImageEntity>) data[1]) {
                if (items.contains(item)) {
                    chosen.add(item);
                }
            }
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The choice is saved as positions in items; for example, ticks on the first and fourth
        // items save [0, 3].
        ArrayList<Integer> ticked = new ArrayList<>();
        for (ImageEntity item : chosen) {
            ticked.add(items.indexOf(item));
        }
        outState.putIntegerArrayList(KEY, ticked);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        titleView = findViewById(R.id.shareTitle);
        findViewById(R.id.shareBack).setOnClickListener(this);
        findViewById(R.id.shareSelectAll).setOnClickListener(this);
        findViewById(R.id.shareButton).setOnClickListener(this);
        RecyclerView list = findViewById(R.id.shareList);
        list.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        list.setAdapter(adapter = new RecyclerView.Adapter<Holder>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
                // Square cells: with a list 1080 px wide, each cell is 360 px high.
                view.getLayoutParams().height = parent.getWidth() / COLUMNS;
                return new Holder(view);
            }

            @Override
            public void onBindViewHolder(Holder holder, int position) {
                holder.bind(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        updateTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stored data is dropped only when the screen is really closing, so a recreation can
        // still read it in initData.
        if (isFinishing()) {
            StateStorage.remove(getIntent().getStringExtra(KEY));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shareBack) {
            finish();
        } else if (id == R.id.shareSelectAll) {
            // If every item is ticked the tap clears them all, otherwise it ticks them all; for
            // example, 3 of 5 ticked becomes 5 of 5, and 5 of 5 becomes 0.
            boolean all = chosen.size() == items.size();
            chosen.clear();
            if (!all) {
                chosen.addAll(items);
            }
            // Every cell rebinds so each check box reflects the new chosen.
            adapter.notifyDataSetChanged();
            updateTitle();
        } else if (id == R.id.shareButton) {
            share();
        }
    }

    private void updateTitle() {
        titleView.setText(getString(R.string.j2_share_selected, chosen.size()));
    }

    private void share() {
        if (chosen.isEmpty()) {
            ToastUtils.show(this, R.string.j2_share_none);
            return;
        }
        ArrayList<Uri> uris = MediaFileUtils.getMediaUris(this, chosen);
        // images stays true only if every chosen item is an image, and videos only if every one is
        // a video.
        boolean images = true;
        boolean videos = true;
        for (ImageEntity item : chosen) {
            images &= item.isImage();
            videos &= item.isVideo();
        }
        Intent intent;
        // One URI goes out with ACTION_SEND and a single stream; more go out with
        // ACTION_SEND_MULTIPLE and a list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(images ? "image/*" : videos ? "video/*" : "*/*");
        // Lets the receiving app read the content URIs without holding its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * A grid cell with a thumbnail and a check box; tapping anywhere on the cell toggles its item.
     */
    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumb;
        private final CheckBox check;
        private ImageEntity item;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.shareThumb);
            check = view.findViewById(R.id.shareCheck);
            view.setOnClickListener(this);
        }

        void bind(ImageEntity entity) {
            item = entity;
            ImageLoader.loadImage(ShareActivity.this, entity, thumb);
            check.setChecked(chosen.contains(entity));
        }

        @Override
        public void onClick(View v) {
            // remove returns false when the item was not ticked, and then it is added, so one tap
            // flips the state.
            if (!chosen.remove(item)) {
                chosen.add(item);
            }
            // Only this cell's box is updated, without notifying the adapter; the title follows
            // the new count.
            check.setChecked(chosen.contains(item));
            updateTitle();
        }
    }
}
