/*
 * Shows the images of the GroupEntity passed in the intent as a grid, started for result with
 * request code 5. Loading runs on BackgroundExecutor through run, which queries HideDBManager off
 * the UI thread and hands the list to showImages on it. DataReloadEvent and ImageIndexEvent both
 * re-run that load, while ColumnsChangeEvent2 only changes the grid's span count. The firstLoad
 * flag decides whether a delivered list also scrolls the grid to its start or end.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import gallery.adapter.CoverSelectAdapter;

import app.common.AppConfig;
import app.common.ViewUtils;

import app.album.ViewConfig;

import app.data.HideDBManager;

import app.event.ColumnsChangeEvent2;
import app.event.DataReloadEvent;
import app.event.ImageIndexEvent;

import media.album.photo.gallery.R;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import executor.BackgroundExecutor;

import java.util.List;
import org.greenrobot.eventbus.Subscribe;

public class PickImageActivity extends BaseActivity implements Runnable {

    private CoverSelectAdapter imageAdapter;
    private GroupEntity groupEntity;
    private AutoRefreshLayout swipeRefresh;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private GridLayoutManager gridLayoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.i_activity_pick_image;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        groupEntity = (GroupEntity) getIntent().getParcelableExtra("group_entity");
        ((CustomToolbarLayout) findViewById(R.id.toolbar_view)).setup(this, groupEntity.getBucketName());
        swipeRefresh = contentView.findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefresh.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        ViewUtils.bindGroupHeader(emptyView, new GroupEntity());
        gridLayoutManager = new GridLayoutManager(this, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is created once and serves as both arguments to the header decoration.
        if (imageAdapter == null) {
            imageAdapter = new CoverSelectAdapter(this);
            recyclerView.setAdapter(imageAdapter);
        }
        recyclerView.addItemDecoration(new GroupHeaderDecoration(this, imageAdapter, imageAdapter));
        // First load; the grid stays hidden until the empty view is attached after data arrives.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 event) {
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount());
        }
    }

    private boolean firstLoad = true;

    @Subscribe
    public void onDataChange(DataReloadEvent ignored) {
        // Set again so the next delivered list scrolls the grid as on first open.
        firstLoad = true;
        BackgroundExecutor.getInstance().execute(this);
    }

    public static void start(BaseActivity activity, GroupEntity entity) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("group_entity", entity);
        // Request code 5 is the one PickPhotoActivity's onActivityResult checks for.
        activity.startActivityForResult(intent, 5);
    }

    @Override
    public void run() {
        // Runs on the executor thread; only the posted showImages touches views.
        List list = HideDBManager.getInstance().getPhotoAlbumImages(groupEntity);
        runOnUiThread(() -> showImages(list));
    }

    private void showImages(List list) {
        // An empty result closes the screen only for album id 0 or 6; other groups show the empty
        // view.
        if (list.size() == 0 && (groupEntity.getAlbumId() == 0 || groupEntity.getAlbumId() == 6)) {
            finish();
            return;
        }
        imageAdapter.setData(list);
        if (firstLoad) {
            // Posted so the scroll runs after the new data is laid out; reverseOrder scrolls to
            // the last item, and the empty view is attached only after that first scroll.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(AppConfig.reverseOrder ? imageAdapter.getItemCount() - 1 : 0);
                firstLoad = false;
                recyclerView.setEmptyView(emptyView);
            });
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        // Unlike the preview screen, any ImageIndexEvent here triggers a reload, whatever its
        // index.
        BackgroundExecutor.getInstance().execute(this);
    }
}
