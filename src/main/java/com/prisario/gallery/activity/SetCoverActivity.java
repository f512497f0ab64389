/*
 * Lets the user choose a cover image for an album group passed as a Parcelable extra. The activity
 * is its own Runnable: initView queues it on BackgroundExecutor, run loads the album's images from
 * HideDBManager, and showImages displays them on the UI thread. setCover saves the chosen path on
 * a background thread, then posts AlbumDataChangeEvent and closes the screen on the UI thread.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.ViewConfig;
import app.common.AppConfig;
import app.data.HideDBManager;
import app.event.AlbumDataChangeEvent;
import app.event.MainThreadEventBus;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import executor.BackgroundExecutor;

import gallery.adapter.CoverSelectAdapter;

import java.util.List;

public class SetCoverActivity extends BaseActivity implements Runnable {

    private GroupEntity group;
    private CoverSelectAdapter adapter;
    private GalleryRecyclerView recyclerView;

    /**
     * The scroll is posted so that it runs after the adapter's new data is applied: to the last
     * item in reverse order, otherwise to the first.
     */
    private void showImages(final List<ImageEntity> all) {
        adapter.setData(all);
        recyclerView.post(() -> {
            if (AppConfig.reverseOrder) {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            } else {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    public static void start(BaseActivity activity, GroupEntity group) {
        Intent intent = new Intent(activity, SetCoverActivity.class);
        intent.putExtra("group_entity", group);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        // group must be read before run is queued, because run and setCover both use it.
        group = intent.getParcelableExtra("group_entity");

        CustomToolbarLayout customToolbarLayout = findViewById(ResourceIds.toolbarLayout);
        customToolbarLayout.setup(this, StringRes.setCover);
        recyclerView = findViewById(ResourceIds.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CoverSelectAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.addItemDecoration(new GroupHeaderDecoration(this, adapter, adapter));
        // Image loading starts only after the adapter exists, because run's result goes straight
        // into showImages.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activitySetCover;
    }

    @Override
    public void run() {
        List<ImageEntity> all = HideDBManager.getInstance().getAlbumImagesSmart(group);
        runOnUiThread(() -> showImages(all));
    }

    /**
     * The database write happens off the UI thread. The change event is posted before finish, so
     * listeners learn that the album changed.
     */
    public void setCover(ImageEntity item) {
        BackgroundExecutor.getInstance().execute(() -> {
            HideDBManager.getInstance().insertAlbumCover(group, item.getPath());
            runOnUiThread(() -> {
                MainThreadEventBus.getInstance().post(new AlbumDataChangeEvent());
                finish();
            });
        });
    }
}
