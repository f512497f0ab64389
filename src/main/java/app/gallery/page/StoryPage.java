/*
 * Two-level page on one recycler view for a story: first a grid of albums through
 * AlbumPickerAdapter, then, after setGroup, the chosen album's images grouped under headers
 * through StoryImageAdapter. The expanded flag records which level is shown. showGroupedList swaps
 * the layout manager, adapter and decorations to the image level, and onBackPressed swaps them
 * back. The album level loads through getDefaultResult and onResultSet. The image level is loaded
 * by loadTask on BackgroundExecutor and delivered with runOnUiThread. After each switch, the
 * caller's SelectionManager is told to announce its count again.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import app.util.ListUtil;
import util.DensityUtils;

import app.album.SelectionManager;
import app.album.AlbumHelper;
import app.album.ViewConfig;

import app.common.AppConfig;

import app.data.HideDBManager;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import gallery.adapter.StoryImageAdapter;
import gallery.adapter.AlbumPickerAdapter;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

// 照片集合
public class StoryPage extends BasePage {
    private final SelectionManager listener;
    private GridLayoutManager layoutManager;
    /**
     * Layout manager for the image level; its span lookup lets header rows fill the row.
     */
    private GridLayoutManager groupLayoutManager;
    /**
     * Header decoration for the image level, added only while expanded.
     */
    private GroupHeaderDecoration memberDecoration;
    /**
     * gridDecoration spaces the album grid; headerDecoration spaces the image level and is added
     * only while expanded.
     */
    private SpacingItemDecoration headerDecoration, gridDecoration;
    private GalleryRecyclerView recyclerView;
    private StoryImageAdapter storyAdapter;
    private AlbumPickerAdapter albumAdapter;
    private LottieAnimationView loadingView;
    /**
     * True while the image level is shown; onBackPressed checks it to decide whether back is
     * consumed.
     */
    private boolean expanded;
    private View emptyView;
    private SlidingSelectLayout selectLayout;

    /**
     * Album chosen through setGroup and read by loadTask, so it must be set before the task runs.
     */
    private GroupEntity group;
    private Story story;

    public StoryPage(BaseActivity baseActivity, SelectionManager listener, Story story) {
        super(baseActivity);
        this.listener = listener;
        this.story = story;
        initViews();
        setupList();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.idOnep5, null);
        selectLayout = rootView.findViewById(ResourceIds.resIdLowHi);
        loadingView = rootView.findViewById(ResourceIds.resIdLowBb);
        recyclerView = rootView.findViewById(ResourceIds.resIdMe);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.resIdLowH5);
    }

    private void setupList() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        albumAdapter = new AlbumPickerAdapter(activity, AppConfig.defaultType);
        // The album grid takes its span count from getViewMode, and the image level from
        // getColumnCount.
        layoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getViewMode());
        // Converted from 4 dp to pixels, whereas headerDecoration gets a raw 2.
        gridDecoration = new SpacingItemDecoration(DensityUtils.dp2px(activity, 4));
        headerDecoration = new SpacingItemDecoration(2);
        recyclerView.setLayoutManager(this.layoutManager);
        // Sliding selection stays off on the album level and is turned on only in showGroupedList.
        recyclerView.setSelectionEnabled(false);
        recyclerView.setAdapter(albumAdapter);
        recyclerView.addItemDecoration(gridDecoration);
        storyAdapter = new StoryImageAdapter(activity, listener, this.story);
        storyAdapter.attachLayout(selectLayout, recyclerView);
        selectLayout.setSelectEnabled(true);
        memberDecoration = new GroupHeaderDecoration(activity, storyAdapter, storyAdapter);
        groupLayoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getColumnCount());
        // headers take the whole row
        groupLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return storyAdapter.isTitleItem(i) ? groupLayoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Must run on the UI thread; loadTask calls it through runOnUiThread.
     */
    private void showGroupedList(List list, int count) {
        expanded = true;
        recyclerView.setSelectionEnabled(true);
        // Hidden during the swap; the posted step shows it again after the scroll.
        recyclerView.setVisibility(View.GONE);
        storyAdapter.setItems(list, count);
        // All three decorations are removed before two are added back, so a repeated call leaves
        // each attached once.
        recyclerView.removeItemDecoration(gridDecoration);
        recyclerView.removeItemDecoration(headerDecoration);
        recyclerView.removeItemDecoration(memberDecoration);
        recyclerView.addItemDecoration(headerDecoration);
        recyclerView.addItemDecoration(memberDecoration);
        recyclerView.setLayoutManager(groupLayoutManager);
        recyclerView.setAdapter(storyAdapter);
        // Posted so the scroll runs after layout; with reverseOrder and 40 items it targets
        // position 39, otherwise 0.
        recyclerView.post(() -> {
            recyclerView.scrollToPosition(AppConfig.reverseOrder ? storyAdapter.getItemCount() - 1 : 0);
            recyclerView.setVisibility(View.VISIBLE);
        });
        listener.notifySelectionCount();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void refresh() {
        storyAdapter.refreshAll();
    }

    public void setGroup(GroupEntity group) {
        this.group = group;
        // The group is stored before the task is queued, because the task reads the field when it
        // runs.
        BackgroundExecutor.getInstance().execute(loadTask);
    }

    @Override
    protected Object getDefaultResult() {
        StoryData data = new StoryData();
        List albums = AlbumHelper.getAllAlbums(activity, AppConfig.defaultType);
        // Removes albums with id 3 or 2 from the list in place; the second list passed to the
        // adapter starts empty.
        ListUtil.removeIf(albums, entity -> {
            GroupEntity album = (GroupEntity) entity;
            return album.getAlbumId() == 3 || album.getAlbumId() == 2;
        });
        data.images = albums;
        data.albums = new ArrayList<>();
        return data;
    }

    @Override
    public boolean onBackPressed() {
        // Back undoes showGroupedList: selection off, image-level decorations replaced by
        // gridDecoration, and the album layout and adapter restored. On the album level back is
        // not consumed.
        if (expanded) {
            expanded = false;
            recyclerView.setSelectionEnabled(false);
            recyclerView.removeItemDecoration(memberDecoration);
            recyclerView.removeItemDecoration(headerDecoration);
            recyclerView.addItemDecoration(gridDecoration);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(albumAdapter);
            listener.notifySelectionCount();
            return true;
        }
        return false;
    }

    @Override
    protected void onResultSet(Object o) {
        StoryData data = (StoryData) o;
        albumAdapter.setGroups(data.images, data.albums);
        // The album level is revealed at once, without the posted step used for the image level.
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setEmptyView(emptyView);
        listener.notifySelectionCount();
    }

    static class StoryData {
        List albums;
        List images;
    }

    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Both queries run on the executor thread; only the finished list and count cross to
            // the UI thread, where the views are changed.
            int count = HideDBManager.getInstance().getStoryImages(story.getId()).size();
            List list = HideDBManager.getInstance().getAlbumImagesWithStoryFlags(group, story.getId());
            activity.runOnUiThread(() -> showGroupedList(list, count));
        }
    };
}
