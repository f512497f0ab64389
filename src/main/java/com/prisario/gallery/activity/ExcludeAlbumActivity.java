/*
 * Lists albums and gives each row a toggle that marks the album hidden or shown. Loading goes
 * through this Runnable: run() fetches AlbumHelper.getAlbumsForHome on BackgroundExecutor and
 * hands the result to showGroups on the UI thread. It runs once at view setup and again on every
 * DataChangeEvent. The shared groups list is replaced only on the UI thread, and the adapter reads
 * it by position. A toggle click flips the row's GroupEntity hide flag in memory, persists it
 * through HideDBManager in the background, and sets changed so that onPause posts an
 * ImageIndexEvent.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import app.album.AlbumHelper;
import app.common.AppConfig;
import app.common.CountFormatter;
import app.common.ViewUtils;
import app.data.HideDBManager;
import app.event.DataChangeEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import executor.BackgroundExecutor;
import gallery.adapter.HeaderAdapter;
import loader.ImageLoader;
import org.greenrobot.eventbus.Subscribe;
import theme.ThemeManager;
import util.DensityUtils;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ExcludeAlbumActivity extends BaseActivity implements Runnable {

    /**
     * Backing list for the adapter; it is only mutated in showGroups on the UI thread, so binds
     * never see a half-filled list.
     */
    private final List<GroupEntity> groups = new ArrayList<>();
    private GalleryRecyclerView recyclerView;
    private ExcludeAlbumAdapter adapter;
    private View emptyView;
    private LottieAnimationView loadingView;
    /**
     * Set by any toggle click and never reset, so every pause after the first toggle posts the
     * event again.
     */
    private boolean changed = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ExcludeAlbumActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activity_exclude_album;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // Each event schedules a full reload with this same Runnable, and each finished load
        // replaces the list.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(ResourceIds.toolbar_layout);
        toolbarLayout.setup(this, StringRes.exclude_album_title);

        loadingView = contentView.findViewById(ResourceIds.loading_view);
        // The animation stays visible until the first load reaches showGroups.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();

        recyclerView = findViewById(ResourceIds.recycler_view);
        recyclerView.setFastScrollEnabled(false);
        emptyView = findViewById(ResourceIds.empty_view);
        ViewUtils.bindGroupHeader(emptyView, new GroupEntity());
        recyclerView.setHasFixedSize(false);
        // Equal 2dp padding on all four sides of the list.
        int padding = DensityUtils.dp2px(this, 2f);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ExcludeAlbumAdapter();
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
        // First load, done off the main thread.
        BackgroundExecutor.getInstance().execute(this);

        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected void onPause() {
        // Tell other screens to reload once an album's hidden state was toggled here
        if (changed) {
            MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
        }
        super.onPause();
    }

    @Override
    public void run() {
        // Runs on the background thread; the result stays local until the UI-thread hand-off.
        List<GroupEntity> groups = AlbumHelper.getAlbumsForHome(this);
        runOnUiThread(() -> showGroups(groups));
    }

    private void showGroups(final List<GroupEntity> groups) {
        // Copies the elements into the field's own list instead of keeping the returned list
        // object.
        this.groups.clear();
        this.groups.addAll(groups);
        adapter.notifyDataSetChanged();
        // The empty view is attached only once a result has arrived, not at setup.
        recyclerView.setEmptyView(emptyView);
        loadingView.setVisibility(View.GONE);
    }

    class ExcludeAlbumAdapter extends HeaderAdapter {

        @Override
        protected int getDataCount() {
            return groups.size();
        }

        @Override
        public void bindHolder(HeaderViewHolder holder, int position, List<Object> payloads) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            // With no payload the row is fully bound. With any non-empty payload, whatever it
            // holds, only the button is refreshed from the group already held.
            if (payloads == null || payloads.isEmpty()) {
                groupViewHolder.bind(groups.get(position));
            } else {
                groupViewHolder.updateHideState();
            }
        }

        @Override
        public HeaderViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(getLayoutInflater().inflate(ResourceIdsGroupOne.item_exclude_album, parent, false));
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Assumes every holder this adapter creates is a HeaderViewHolder.
            recycleHolder((HeaderViewHolder) holder);
        }

        public void recycleHolder(HeaderViewHolder holder) {
            if (holder instanceof GroupViewHolder) {
                GroupViewHolder viewHolder = (GroupViewHolder) holder;
                // Cover images are released through ImageLoader.clear when a row is recycled;
                // other holder types are left alone.
                ImageLoader.clear(ExcludeAlbumActivity.this, viewHolder.coverView);
            }
        }
    }

    class GroupViewHolder extends HeaderAdapter.HeaderViewHolder implements View.OnClickListener {

        ImageView coverView;
        ImageView hiddenIcon;
        TextView nameView;
        TextView countView;
        ColorImageView hideButton;
        /**
         * The album this row last bound. onClick and updateHideState read it, so bind must have
         * run first.
         */
        GroupEntity group;

        GroupViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(ResourceIds.album_cover);
            hiddenIcon = itemView.findViewById(ResourceIds.album_hidden_icon);
            nameView = itemView.findViewById(ResourceIds.album_name);
            countView = itemView.findViewById(ResourceIds.album_count);
            hideButton = itemView.findViewById(ResourceIds.hide_button);
            hideButton.setOnClickListener(this);
        }

        public void bind(GroupEntity group) {
            ImageLoader.loadAlbumCover(ExcludeAlbumActivity.this, group, coverView);

            // The icon shows only when AppConfig.showSdLogo is on, the album is not a system
            // album, and its path is on an SD card. For example, a non-system SD album with the
            // flag off shows no icon.
            boolean lock = AppConfig.showSdLogo && !AlbumHelper.isSystemAlbum(group) && FileUtils.isSdCardPath(group.getPath());
            hiddenIcon.setVisibility(lock ? View.VISIBLE : View.GONE);

            int countImage = group.getImageCount();
            int countVideo = group.getVideoCount();
            StringBuilder builder = new StringBuilder();
            String textImage = "";
            // A count above 1 uses the plural string and exactly 1 uses the singular; 0 or less
            // adds no text.
            if (countImage > 1) {
                textImage = getString(StringRes.images_count, CountFormatter.format(countImage));
            } else if (countImage == 1) {
                textImage = getString(StringRes.image_count, CountFormatter.format(countImage));
            }
            if (!TextUtils.isEmpty(textImage)) {
                builder.append(textImage);
            }
            String textVideo = "";
            if (countVideo > 1) {
                textVideo = getString(StringRes.videos_count, CountFormatter.format(countVideo));
            } else if (countVideo == 1) {
                textVideo = getString(StringRes.video_count, CountFormatter.format(countVideo));
            }
            // The ", " separator is added only when image text exists. For example, 3 images and 1
            // video give the images_count text, ", ", then the video_count text, while 0 images
            // and 2 videos give only the videos text.
            if (!TextUtils.isEmpty(textVideo)) {
                if (builder.length() > 0) {
                    builder.append(", ").append(textVideo);
                } else {
                    builder.append(textVideo);
                }
            }
            countView.setText(builder.toString());
            nameView.setText(group.getBucketName());
            // Stored before updateHideState, which reads group.isHide().
            this.group = group;
            updateHideState();
        }

        @Override
        public void onClick(View v) {
            // Only hideButton has this listener, so v is that button and the new state is the
            // opposite of its current selection.
            boolean hide = !v.isSelected();
            hideButton.setSelected(hide);
            hideButton.updateTint(hide);
            // Kept in a local so the background write targets this album even if the holder is
            // rebound before the task runs.
            final GroupEntity target = group;
            // The shared GroupEntity is changed in memory, so a later rebind shows the new state
            // without waiting for the write.
            target.setHide(hide);
            changed = true;
            // The database write runs off the main thread and its outcome is not checked here.
            BackgroundExecutor.getInstance().execute(() -> HideDBManager.getInstance().updateHideState(target));
        }

        void updateHideState() {
            hideButton.setSelected(group.isHide());
            // The tint follows the selection state just set from the group.
            hideButton.updateTint(hideButton.isSelected());
        }
    }
}
