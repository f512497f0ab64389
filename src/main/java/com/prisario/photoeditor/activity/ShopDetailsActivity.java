/*
 * Builds the group's full item URLs and its download folder once in initView. It then keeps the
 * action button and progress bar in step with the state DownloadHelper reports for the group name,
 * dir and URLs. The screen registers as that group's download listener, so start, progress and
 * finish events repaint the button, the bar and the item grid, and it unregisters in onDestroy.
 * Grid cells and full-screen previews load the local copy of an item once it exists, else the
 * server URL.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.ResourceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.shop.ImagePreviewFragment;
import download.DownloadListener;
import helper.NameFormatter;
import loader.ImageLoader;
import media.album.photo.gallery.R;
import resource.DownloadHelper;
import resource.ResourcePaths;

/**
 * One downloadable group of the shop (backgrounds, stickers or decorations): its preview and
 * items (a tap shows an item full screen), and one button that downloads the whole group into
 * ResourcePaths.downloadDir + its name and, once there, uses it: the group's name goes back as the
 * result under "key_use_group".
 */
public class ShopDetailsActivity extends BaseActivity implements DownloadListener {
    /**
     * Extra keys; the group travels as a Serializable, so it is read back with
     * getSerializableExtra.
     */
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_GROUP = "key_group";
    private ResourceBean.GroupBean group;
    /**
     * Full URLs in the order of the group's data list; a grid position indexes this list, and its
     * size is the item count.
     */
    private final List<String> urls = new ArrayList<>();
    /**
     * The group's local folder, built by plain string concatenation of downloadDir and the group
     * name.
     */
    private String dir;
    private TextView action;
    private ProgressBar progress;

    private static Intent intent(Activity activity, int type, ResourceBean.GroupBean group) {
        return new Intent(activity, ShopDetailsActivity.class).putExtra(KEY_TYPE, type).putExtra(KEY_GROUP, group);
    }

    /** Shows group (of type: 0 background, 1 sticker, 2 decoration); its use comes to requestCode. */
    public static void open(Fragment fragment, int type, ResourceBean.GroupBean group, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireActivity(), type, group), requestCode);
    }

    public static void open(Activity activity, int type, ResourceBean.GroupBean group, int requestCode) {
        activity.startActivityForResult(intent(activity, type, group), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_details;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Must come first: dir, urls, the title, the listener key and every state query depend on
        // group.
        group = (ResourceBean.GroupBean) getIntent().getSerializableExtra(KEY_GROUP);
        dir = ResourcePaths.downloadDir + group.getGroup_name();
        for (ResourceBean.GroupBean.DataListBean item : group.getDataList()) {
            urls.add(ResourcePaths.serverUrl + item.getUrl());
        }
        findViewById(R.id.shopDetailsBack).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.shopDetailsTitle)).setText(NameFormatter.format(this, group.getGroup_name()));
        ImageLoader.load(this, ResourcePaths.serverUrl + group.getPreview_bg_url(), (ImageView) findViewById(R.id.shopDetailsPreview));
        RecyclerView items = findViewById(R.id.shopDetailsItems);
        items.setLayoutManager(new GridLayoutManager(this, 4));
        items.setAdapter(new ItemAdapter());
        progress = findViewById(R.id.shopDetailsProgress);
        action = findViewById(R.id.shopDetailsAction);
        action.setOnClickListener(v -> onAction());
        // Registered before updateState, so the first label already reflects the current state and
        // later events keep it current.
        DownloadHelper.addListener(group.getGroup_name(), this);
        updateState();
    }

    private int getState() {
        return DownloadHelper.getDownloadState(group.getGroup_name(), dir, urls);
    }

    private void updateState() {
        // Each state is queried fresh from DownloadHelper rather than cached here, so the label
        // follows downloads started earlier or elsewhere.
        int state = getState();
        // Any state other than done or none reads as downloading.
        action.setText(state == DownloadHelper.STATE_DONE ? R.string.e4b_use
                : state == DownloadHelper.STATE_NONE ? R.string.e4b_download : R.string.e4b_downloading);
        progress.setVisibility(state == DownloadHelper.STATE_DOWNLOADING ? View.VISIBLE : View.GONE);
    }

    private void onAction() {
        // A tap in any state other than done or none does nothing, so a running download cannot be
        // started twice from here.
        int state = getState();
        if (state == DownloadHelper.STATE_DONE) {
            setResult(RESULT_OK, new Intent().putExtra("key_use_group", group.getGroup_name()));
            finish();
        } else if (state == DownloadHelper.STATE_NONE) {
            // Resets the bar so a new attempt does not show the previous run's value.
            progress.setProgress(0);
            DownloadHelper.downloadGroup(group.getGroup_name(), dir, urls, this);
            // Shows the downloading label and bar at once, without waiting for onDownloadStart.
            updateState();
        }
    }

    @Override
    public void onDownloadStart(String key) {
        updateState();
    }

    @Override
    public void onDownloadProgress(String key, long downloaded, long total) {
        // The product is computed in long before dividing, e.g. 512 of 2048 bytes with max 100
        // gives 25; an unknown or zero total shows 0.
        progress.setProgress(total <= 0 ? 0 : (int) (downloaded * progress.getMax() / total));
    }

    @Override
    public void onDownloadFinished(String key, int status) {
        // Status 2 is the failure case; a message is shown, and updateState then returns the
        // button to whatever state DownloadHelper now reports.
        if (status == 2) {
            DownloadHelper.showDownloadFailed(this);
        }
        // The grid is redrawn as well, so finished items switch from the server URL to their local
        // files through source.
        updateState();
        ((RecyclerView) findViewById(R.id.shopDetailsItems)).getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        DownloadHelper.removeListener(group.getGroup_name(), this);
        super.onDestroy();
    }

    /** Where an item shows from: its downloaded file once there, else the server. */
    private String source(int position) {
        // The local name is the URL's last path segment, e.g. ".../stickers/a1.png" maps to
        // dir/a1.png.
        File file = new File(dir, new File(urls.get(position)).getName());
        return file.exists() ? file.getPath() : urls.get(position);
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(ShopDetailsActivity.this);
            // Cell height is a quarter of the screen width, matching the four grid columns: a 1080
            // px wide screen gives 270 px cells.
            int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageLoader.load(ShopDetailsActivity.this, source(position), (ImageView) holder.itemView);
            // The position is read at click time, not bind time, so a holder that has since moved
            // opens its current item; the back stack lets back close the preview first.
            holder.itemView.setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                    .add(R.id.shopDetailsOverlay, ImagePreviewFragment.newInstance(source(holder.getAdapterPosition())))
                    .addToBackStack(null).commit());
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }
    }
}
