/*
 * Shows every image in a story as a selectable grid where the selected images are the ones to keep
 * visible. Data flows through the base class: loadData runs loadInBackground on the executor and
 * hands its result to onDataLoaded, and four event types trigger a reload. The firstLoad flag
 * picks the selection policy: all visible images on the first load, only newly appeared images on
 * later loads. Confirm writes a hide time for each image in the background, then posts
 * StoryUpdateEvent and finishes; an empty story also finishes the activity.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import gallery.adapter.MemoryAdapter;

import app.album.SelectionManager;
import app.album.ViewConfig;

import org.greenrobot.eventbus.Subscribe;

import app.data.HideDBManager;

import app.event.DataChangeEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.StoryUpdateEvent;
import app.event.RangeEvent;
import app.event.StoryChangeEvent;

import executor.BackgroundExecutor;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import java.util.ArrayList;
import java.util.List;

public class MemoryManagerActivity extends BasePreviewActivity implements View.OnClickListener, SelectionManager.SelectionListener {

    private TextView countText;
    private Story story;
    private MemoryAdapter adapter;
    /**
     * True from initView until the first onDataLoaded, which then clears it.
     */
    private boolean firstLoad;

    public static void start(BaseActivity activity, Story story) {
        Intent intent = new Intent(activity, MemoryManagerActivity.class);
        intent.putExtra("group_entity", story);
        activity.startActivity(intent);
    }

    @Override
    protected void initView(View inflateRoot, Bundle savedInstanceState) {
        super.initView(inflateRoot, savedInstanceState);
        firstLoad = true;
        story = (Story) getIntent().getParcelableExtra("group_entity");
        findViewById(ResourceIds.back).setOnClickListener(this);
        findViewById(ResourceIds.confirm).setOnClickListener(this);
        countText = (TextView) findViewById(ResourceIds.countText);
        SlidingSelectLayout selectLayout = (SlidingSelectLayout) findViewById(ResourceIds.slidingSelectLayout);
        GalleryRecyclerView galleryRecyclerView = (GalleryRecyclerView) findViewById(ResourceIds.recyclerView);
        galleryRecyclerView.setLayoutManager(new GridLayoutManager(this, ViewConfig.getInstance().getColumnCount()));
        galleryRecyclerView.setScrollEnabled(false);
        applyBottomInset(galleryRecyclerView);
        adapter = new MemoryAdapter(this, story);
        // Sends selection count changes here so the count text follows them.
        adapter.getSelectionManagerInstance().setListener(this);
        adapter.attachViews(selectLayout, galleryRecyclerView);
        galleryRecyclerView.addItemDecoration(new SpacingItemDecoration(2));
        galleryRecyclerView.setAdapter(adapter);
        loadData(BackgroundExecutor.getInstance(), null);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityMemoryManager;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        // Opts in to the base class's event registration, which the @Subscribe handlers below rely
        // on.
        return true;
    }

    @Override
    protected Object loadInBackground(Object object) {
        // Runs on the executor passed to loadData and fetches the images by this story's id.
        return HideDBManager.getInstance().getStoryImages(this.story.getId());
    }

    @Override
    protected void onDataLoaded(Object query, Object origin) {
        // origin is the list returned by loadInBackground.
        List<ImageEntity> stories = (List<ImageEntity>) origin;
        List<ImageEntity> selectYes = new ArrayList<>();
        for (ImageEntity engine : stories) {
            // A hide time of 0 marks an image as visible, the same value confirm writes for kept
            // images.
            if (engine.getHideTime() == 0L) {
                selectYes.add(engine);
            }
        }
        // Snapshot taken before setItems replaces the list, so later loads can tell which images
        // are new.
        List<ImageEntity> old = new ArrayList<>(adapter.getItemList());
        adapter.setItems(stories);
        adapter.startSelection();
        if (firstLoad) {
            // First load: select every image that is not hidden
            adapter.getSelectionManagerInstance().setSelectedAll(selectYes, true);
            firstLoad = false;
        } else {
            // Later loads: select newly added images, keeping the selection below 30
            int count = adapter.getSelectionManagerInstance().getSelected().size();
            List<ImageEntity> select = new ArrayList<>();
            for (ImageEntity engine : stories) {
                // Example: with 28 already selected and 5 new images, two are added (0+28 and 1+28
                // are below 30) and the rest are skipped once 2+28 reaches 30.
                if (!old.contains(engine) && select.size() + count < 30) {
                    select.add(engine);
                }
            }
            adapter.getSelectionManagerInstance().setSelectedAll(select, true);
        }
        // The adapter is updated first, then a story with no images closes the screen.
        if (stories.isEmpty()) {
            finish();
        }
    }

    @Override
    public void onCountChanged(int count) {
        // Shows selected over total, for example "4/10".
        String selectText = count + "/" + adapter.getItemList().size();
        countText.setText(selectText);
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
    }

    @Override
    public void onBackPressed() {
        // An open preview consumes back; otherwise the activity finishes without saving.
        if ((this.previewLayout == null || !this.previewLayout.handleBack())) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResourceIds.back) {
            onBackPressed();
        } else if (v.getId() == ResourceIds.confirm) {
            MemoryManagerActivity activity = this;
            BackgroundExecutor.getInstance().execute(() -> {
                List<ImageEntity> engines = activity.adapter.getItemList();
                List<ImageEntity> selected = activity.adapter.getSelectionManagerInstance().getSelected();
                // One timestamp is shared by every image hidden in this batch.
                long deleteTime = System.currentTimeMillis();
                // Selected images stay visible, the rest are hidden from now on
                for (ImageEntity engine : engines) {
                    // Example: with items A, B and C and only B selected, B gets 0 and A and C get
                    // deleteTime.
                    if (selected.contains(engine)) {
                        engine.setHideTime(0L);
                    } else {
                        engine.setHideTime(deleteTime);
                    }
                }
                HideDBManager.getInstance().updateStoryHideTime(engines);
                // Must run on the UI thread because it finishes the activity.
                activity.runOnUiThread(() -> activity.notifyAndFinish());
            });
        }
    }

    @Override
    public void onDataChanged() {
        // Only the check marks are redrawn; the item list is left as is.
        adapter.refreshCheckState();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent info) {
        // Reloads; since firstLoad is already false, only new images get selected.
        loadData(BackgroundExecutor.getInstance(), null);
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent info) {
        loadData(BackgroundExecutor.getInstance(), null);
    }

    @Subscribe
    public void onDataChange(StoryChangeEvent info) {
        loadData(BackgroundExecutor.getInstance(), null);
    }

    @Subscribe
    public void onDataChange(RangeEvent info) {
        int id = info.getStart();
        // start carries the story id, as MemoryAddActivity posts it; on a match, end becomes the
        // story type and the id becomes the subtype before the reload.
        if (id == this.story.getId()) {
            story.setStoryType(info.getEnd());
            story.setSubType(id);
        }
        loadData(BackgroundExecutor.getInstance(), null);
    }

    public void notifyAndFinish() {
        // The event is posted before finish so listeners learn of the changed hide times.
        MainThreadEventBus.getInstance().post(StoryUpdateEvent.create());
        finish();
    }
}
