/*
 * Shows the hidden-video albums as a grid and lets the user select whole albums to delete, remove,
 * share or inspect. The constructor inflates the title, content and bottom-toolbar views and then
 * builds the grid around one AlbumSelection, which the adapter shares and which calls back here on
 * mode and count changes. Album data comes from getDefaultResult and lands in onResultSet, while
 * event-bus subscriptions, live only between attach and detach, trigger reloads or redraws.
 * Toolbar actions query the database on a background executor and switch back to the UI thread
 * before touching views or the activity.
 */
package app.gallery.page;

import app.dialog.GroupInfoDialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import util.DensityUtils;
import util.ToastUtils;

import app.menu.CommonMenuItems;
import app.menu.MenuItem2;
import app.menu.MenuItemFactory;
import app.menu.MenuPopupBase;

import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.album.SelectionManager;
import app.album.ViewConfig;

import app.common.AppConfig;
import app.common.ImageActions;
import app.common.ViewUtils;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import app.data.HideDBManager;

import app.event.AlbumDataChangeEvent;
import app.event.ColumnsChangeEvent;
import app.event.DataUpdateEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.SdLogoChangeEvent;
import app.event.SortTypeChangeEvent;

import app.ids.DrawableIds;
import res.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringRes;

import gallery.adapter.AlbumAdapter3;

public class AlbumGridPage extends BaseGalleryPresenter implements AlbumSelection.MenuClickListener, MenuPopupBase.MenuItemListener {

    /**
     * Adapter over the album list; it reads the same AlbumSelection as this page, so every change
     * to the selection is followed by refreshChecked to redraw check marks.
     */
    private AlbumAdapter3 groupAdapter;
    private GridLayoutManager gridLayoutManager;
    private AlbumSelection selector;
    private GalleryRecyclerView recyclerView;
    private AutoRefreshLayout refreshLayout;
    private View headerView;

    public AlbumGridPage(BaseGalleryActivity activity) {
        super(activity);
        // initViews must run first, because setupRecyclerView uses the recyclerView it assigns and
        // would throw a NullPointerException otherwise.
        initViews();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        selector = new AlbumSelection();
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 8.0F)));
        // The span count is the configured view mode, so one album fills one span and the view
        // mode sets how many albums share a row.
        gridLayoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getViewMode());
        recyclerView.setLayoutManager(gridLayoutManager);
        groupAdapter = new AlbumAdapter3(activity, recyclerView, selector);
        groupAdapter.setHasStableIds(false);
        recyclerView.setAdapter(groupAdapter);
        // The listener is attached last, so select-mode and count callbacks reach this page only
        // once the adapter exists.
        selector.setListener(this);
    }

    @Override
    public List getMenuItems() {
        // Builds seven entries in display order, with a divider between the view options and the
        // slideshow and settings entries.
        List items = new ArrayList();
        items.add(MenuItemFactory.create(DrawableIds.iconSelect, DrawableIds.iconSelectAlt, StringRes.menuSelect));
        items.add(MenuItemFactory.create(DrawableIds.iconSort, DrawableIds.iconSortAlt, StringRes.menuSort));
        items.add(MenuItemFactory.create(DrawableIds.iconColumns, DrawableIds.iconColumnsAlt, StringRes.menuColumns));
        items.add(MenuItemFactory.create(DrawableIds.iconViewAs, DrawableIds.iconViewAsAlt, StringRes.menuViewAs));
        items.add(CommonMenuItems.divider());
        items.add(MenuItemFactory.create(DrawableIds.iconSlideshow, DrawableIds.iconSlideshowAlt, StringRes.menuSlideshow));
        items.add(MenuItemFactory.create(DrawableIds.iconSettings, DrawableIds.iconSettingsAlt, StringRes.menuSettings));
        return items;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        // Only the select and slideshow entries are handled here; clicks on any other entry do
        // nothing in this method.
        if (item.getId() == StringRes.menuSelect) {
            if (groupAdapter.getData().isEmpty()) {
                ToastUtils.show(activity, StringRes.noDataTip);
            } else {
                enterSelectMode();
            }
        } else if (item.getId() == StringRes.menuSlideshow) {
            // The video list is read off the UI thread, and both the empty-list toast and the
            // preview run back on it through runOnUiThread.
            BackgroundExecutor.getInstance().execute(() -> {
                List videos = HideDBManager.getInstance().getVideos();
                activity.runOnUiThread(() -> {
                    if (videos.isEmpty()) {
                        ToastUtils.show(activity, StringRes.noDataTip);
                    } else {
                        ((BasePreviewActivity) activity).showPreviewGroup(videos, null);
                    }
                });
            });
        }
    }

    public void toggleSelectAll(boolean selectAll) {
        // Select mode is switched on first, so the header select-all control works even before the
        // user has entered select mode.
        if (!selector.isSelectMode()) {
            selector.setSelectMode(true);
        }
        if (!selectAll) {
            selector.clearSelected();
        } else {
            // Selecting all replaces the selection with every album currently held by the adapter,
            // rather than adding to what is already selected.
            selector.replaceSelected(groupAdapter.getData());
        }
        groupAdapter.refreshChecked();
    }

    @Override
    public void onSelectModeChanged(boolean isEditing) {
        // Pull-to-refresh is locked while editing, so a reload cannot replace the adapter data
        // under an active selection.
        refreshLayout.setRefreshLocked(isEditing);
        ((VideoAlbumActivity) activity).switchPreviewMode(isEditing);
        resetTitle();
        groupAdapter.refreshChecked();
    }

    private void resetTitle() {
        // Shows a count of zero and clears the select-all state, so entering or leaving select
        // mode always starts from an empty title.
        countText.setText(activity.getString(StringRes.selectedCountFormat, 0));
        selectAllIcon.setSelected(false);
    }

    private void enterSelectMode() {
        selector.setSelectMode(true);
        groupAdapter.refreshChecked();
    }

    public void exitSelectMode() {
        selector.setSelectMode(false);
        groupAdapter.refreshChecked();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.selectTitleLayout, null);
        cancelIcon = contentView.findViewById(ResourceIds.selectCancel);
        // The cancel and select-all icons and the four toolbar actions all share this page as
        // click listener and are told apart by view id in onClick.
        cancelIcon.setOnClickListener(this);
        selectAllIcon = contentView.findViewById(ResourceIds.selectAll);
        countText = contentView.findViewById(ResourceIds.selectCount);
        selectAllIcon.setOnClickListener(this);
        rootView = activity.getLayoutInflater().inflate(LayoutIds.albumContentLayout, null);
        refreshLayout = rootView.findViewById(ResourceIds.refreshLayout);
        recyclerView = rootView.findViewById(ResourceIds.recyclerView);
        refreshLayout.setTargetView(recyclerView);
        headerView = rootView.findViewById(ResourceIds.emptyView);
        toolbarView = activity.getLayoutInflater().inflate(LayoutIds.selectBottomLayout, null);
        toolbarView.findViewById(ResourceIds.actionDelete).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.actionRemove).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.actionShare).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.actionInfo).setOnClickListener(this);
        // Two toolbar actions from the shared bottom layout are hidden, because this page offers
        // only delete, remove, share and info.
        toolbarView.findViewById(ResourceIds.actionFirstHidden).setVisibility(View.GONE);
        toolbarView.findViewById(ResourceIds.actionSecondHidden).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps caught by the double-click check are dropped, so an action is not started
        // twice.
        if (ViewUtils.isDoubleClick()) return;
        if (v.getId() == ResourceIds.selectCancel) {
            if (selector.isSelectMode()) {
                exitSelectMode();
            }
        } else if (v.getId() == ResourceIds.selectAll) {
            // The icon's selected state means everything is selected, so tapping it when selected
            // passes false and clears the selection.
            toggleSelectAll(!v.isSelected());
        } else {
            handleToolbarClick(v);
        }
    }

    private void handleToolbarClick(View view) {
        // The selected albums are captured once here and used by the background lambdas below, not
        // re-read when they run.
        List groups = selector.getSelected();
        if (groups.isEmpty()) {
            ToastUtils.show(activity, StringRes.selectEmptyTip);
            return;
        }
        if (view.getId() == ResourceIds.actionDelete) {
            BackgroundExecutor.getInstance().execute(() -> {
                // Loads every image belonging to the selected albums for the current query type;
                // the activity deletes them and leaves select mode in its completion callback.
                List images = HideDBManager.getInstance().getGroupedImages(groups, AppConfig.queryType);
                activity.runOnUiThread(() -> activity.deleteImagesWithTitles(groups, images, () -> exitSelectMode()));
            });
        } else if (view.getId() == ResourceIds.actionRemove) {
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getGroupedImages(groups, AppConfig.queryType);
                activity.runOnUiThread(() -> {
                    // Select mode is left only when the result is true; on false the selection
                    // stays so the user can retry.
                    ImageActions.deleteSelected(activity, images, result -> {
                        if (result) {
                            exitSelectMode();
                        }
                    });
                });
            });
        } else if (view.getId() == ResourceIds.actionShare) {
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getGroupedImages(groups, AppConfig.queryType);
                SelectionManager selectionManager = new SelectionManager();
                // A fresh SelectionManager is filled with all the images, so the share screen
                // opens with each of them already selected.
                selectionManager.retainSelected(images);
                selectionManager.replaceSelected(images);
                activity.runOnUiThread(() -> ShareActivity.start(activity, images, selectionManager));
            });
        } else if (view.getId() == ResourceIds.actionInfo) {
            // Info shows only the first selected group; onCountChanged disables this button
            // when more than one group is selected.
            GroupEntity group = (GroupEntity) groups.get(0);
            GroupInfoDialog.newInstance(group, true).show(activity.getSupportFragmentManager(), getClass().toString());
        }
    }

    @Override
    public void onCountChanged(int count) {
        countText.setText(activity.getString(StringRes.selectedCountFormat, count));
        // The select-all icon lights only when the count equals the adapter's normal item count,
        // for example 5 of 5 albums.
        selectAllIcon.setSelected(count == groupAdapter.getNormalCount());
        // With two or more albums selected the info action is dimmed to alpha 0.3 and stops taking
        // clicks; at 0 or 1 it is fully active again.
        if (count > 1) {
            toolbarView.findViewById(ResourceIds.actionInfo).setClickable(false);
            toolbarView.findViewById(ResourceIds.actionInfo).setAlpha(0.3f);
        } else {
            toolbarView.findViewById(ResourceIds.actionInfo).setClickable(true);
            toolbarView.findViewById(ResourceIds.actionInfo).setAlpha(1f);
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Events may arrive before the grid exists, so the null check skips the update in that
        // case.
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ViewConfig.getInstance().getViewMode());
            groupAdapter.refreshChecked();
        }
    }

    @Subscribe
    public void onDataChange(DataUpdateEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        refreshData();
    }

    @Subscribe
    public void onSDLogoChange(SdLogoChangeEvent event) {
        if (groupAdapter != null) {
            groupAdapter.refreshChecked();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeChangeEvent event) {
        refreshData();
    }

    @Override
    protected Object getDefaultResult() {
        // Loads only video albums, filtered through the helper; the result is a list of
        // GroupEntity that onResultSet consumes.
        return AlbumHelper.getFilteredAlbums(activity, AppConfig.dataTypeVideo);
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode and reports the press as consumed; outside select mode it
        // returns false so the caller can handle it.
        if (selector.isSelectMode()) {
            exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    protected void onResultSet(Object result) {
        List albums = (List) result;
        groupAdapter.setData(albums);
        // The empty view is set after the data, so the grid shows the empty layout when the album
        // list is empty.
        recyclerView.setEmptyView(headerView);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // Totals the items across albums for the activity title, for example albums of 4 and 6
        // items give 10, and an empty list gives 0.
        int count = 0;
        for (GroupEntity album : (List<GroupEntity>) albums) {
            count += album.getCount();
        }
        ((VideoAlbumActivity) activity).updateTitle(count);
    }

    @Override
    public void attach(ViewGroup parent) {
        // Registers for events before the base attach runs, and detach unregisters first, so no
        // event handler runs on a detached page.
        MainThreadEventBus.getInstance().register(this);
        super.attach(parent);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }
}
