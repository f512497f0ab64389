/*
 * Privacy page that shows private albums and the images outside any private album in one grid
 * backed by ImageGroupAdapter. getDefaultResult builds a LoadResult from the stored images and the
 * album list. onResultSet pushes that result into the adapter and adjusts the empty view, bottom
 * bar and spacing. Between attach and detach the page is registered on MainThreadEventBus: data,
 * sort, date-view and privacy events call refreshData, and column events resize the grid.
 * Selection is delegated to the adapter's two managers, one for images and one for albums.
 */
package app.gallery.page;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.album.SelectionManager;
import app.album.ViewConfig;

import app.common.GallerySettings;

import app.data.HideDBManager;

import app.database.AlbumDataManager;

import app.event.ColumnsChangeEvent;
import app.event.ColumnsChangeEvent2;
import app.event.DataChangeEvent;
import app.event.DateViewChangeEvent;
import app.event.ImageIndexEvent;
import app.event.IndexAlbumEvent;
import app.event.MainThreadEventBus;
import app.event.PrivacyChangeEvent;
import app.event.PrivacySortChangeEvent;
import app.event.SecuritySetFinishEvent;

import tip.TipManager;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.ItemDragCallback;

import gallery.adapter.ImageGroupAdapter;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PrivacyImagePresenter extends BasePrivacyPresenter {
    private ImageGroupAdapter adapter;

    public PrivacyImagePresenter(BaseGalleryActivity appCompatActivity) {
        super(appCompatActivity);
    }

    @Override
    public void attach(ViewGroup container) {
        super.attach(container);
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        // Unregistering first means no event handler runs during the parent's detach.
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    protected void setSelectAll(boolean z) {
        adapter.setSelectMode(z);
    }

    @Override
    protected List getPrivateGroups() {
        return adapter.getItems();
    }

    @Override
    protected List getPrivateImages() {
        return adapter.getNonTrashItems();
    }

    @Override
    protected AlbumSelection getSelector() {
        return adapter.getSelectManager();
    }

    @Override
    protected SelectionManager getItemSelector() {
        return adapter.getSelectModeManager();
    }

    @Override
    protected List getSelectedImages() {
        return new ArrayList(adapter.getSelectModeManager().getSelected());
    }

    @Override
    protected List getSelectedItems() {
        // The selected images are copied, then every image of each selected album is appended from
        // AlbumDataManager. That lookup is why the callers run this off the UI thread.
        List list = new ArrayList(adapter.getSelectModeManager().getSelected());
        if (!getSelector().getSelected().isEmpty()) {
            List<ImageEntity> list2 = AlbumDataManager.getInstance().getGroupImages(getSelector().getSelected());
            list.addAll(list2);
        }
        return list;
    }

    @Override
    protected void initContent() {
        // The adapter is built only once. initContent runs from the base constructor, and because
        // adapter has no initializer, the instance set here is kept after construction finishes.
        if (adapter == null) {
            adapter = new ImageGroupAdapter(activity);
            adapter.bindSelectLayout(selectLayout);
            recyclerView.setAdapter(adapter);
            applyWindowInsets(recyclerView);
            adapter.getSelectModeManager().setListener(adapterListener);
            adapter.getSelectManager().setListener(selectionListener);
        }
        // Dragging is allowed only at positions the adapter reports as item views, and it starts
        // disabled.
        ItemDragCallback dragSortAdapter = new ItemDragCallback(i -> {
            return adapter.isItemView(i);
        });
        ItemTouchHelper helper = new ItemTouchHelper(dragSortAdapter);
        helper.attachToRecyclerView(recyclerView);
        dragSortAdapter.setDragEnabled(false);
        adapter.attachTouchHelper(recyclerView, helper);
        // The total span count is the column count times the view mode, so both kinds of cell can
        // divide it evenly.
        layoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getColumnCount() * ViewConfig.getInstance().getViewMode());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Headers take the full width, item views get a share set by the view mode, and
                // other cells get a share set by the column count. With 4 columns and view mode 2,
                // the grid has 8 spans: headers use 8, item views use 4 (two per row) and other
                // cells use 2 (four per row).
                if (adapter.isGroupHeader(i)) {
                    return layoutManager.getSpanCount();
                }
                if (adapter.isItemView(i)) {
                    return layoutManager.getSpanCount() / ViewConfig.getInstance().getViewMode();
                }
                return layoutManager.getSpanCount() / ViewConfig.getInstance().getColumnCount();
            }
        });
        recyclerView.addItemDecoration(new GroupHeaderDecoration(activity, adapter, adapter));
    }

    @Override
    protected void refreshAdapter() {
        adapter.refreshAll();
    }

    @Subscribe
    public void onAlbumChange(PrivacyChangeEvent albumEvent) {
        refreshData();
    }

    @Subscribe
    public void onAlbumColumnsChange(ColumnsChangeEvent columnsChangeEvent) {
        // The span count is recomputed from the current settings, and the adapter is refreshed so
        // that every cell is laid out again.
        if (layoutManager != null) {
            layoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount() * ViewConfig.getInstance().getViewMode());
            adapter.refreshAll();
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 columnsChangeEvent2) {
        // Does the same as onAlbumColumnsChange, for the second column event type.
        if (layoutManager != null) {
            layoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount() * ViewConfig.getInstance().getViewMode());
            adapter.refreshAll();
        }
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent indexEvent) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(IndexAlbumEvent indexAlbumEvent) {
        refreshData();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent dateViewChangeEvent) {
        refreshData();
    }

    @Subscribe
    public void onPrivacySortChange(PrivacySortChangeEvent empty) {
        refreshData();
    }

    @Subscribe
    public void onSecuritySetFinish(SecuritySetFinishEvent empty) {
        if (securityBanner != null)
            securityBanner.setVisibility(View.GONE);
    }

    @Override
    protected void onExtraAction() {
        // The Select menu entry selects everything at once through the adapter.
        adapter.selectAll();
    }

    @Override
    protected Object getDefaultResult() {
        LoadResult result = new LoadResult();
        // Images with an empty private album name become the ungrouped list, which is sorted using
        // the saved grid sort type and reverse flag.
        result.images = AlbumDataManager.getInstance().getImages(false);
        result.ungroupedImages = new ArrayList();
        for (ImageEntity entity : (List<ImageEntity>) result.images) {
            if (TextUtils.isEmpty(entity.getPrivateAlbumName())) {
                result.ungroupedImages.add(entity);
            }
        }
        int itemsId = GallerySettings.getInstance().getPrivateGridSortType();
        boolean z = GallerySettings.getInstance().isPrivacyGridSortReverse();
        AlbumHelper.sortImages(result.ungroupedImages, itemsId, z);
        result.groups = AlbumHelper.getSearchGroupList();
        // The group list is also stored in the static AlbumHelper.albumList.
        AlbumHelper.albumList = result.groups;
        // itemCount is the count from HideDBManager and gates the add actions in the base class.
        itemCount = HideDBManager.getInstance().countImages();
        return result;
    }

    @Override
    protected void exitSelectMode() {
        adapter.cancelSelectAll();
    }

    @Override
    public boolean onBackPressed() {
        // In select mode, back clears the selection and is consumed; otherwise false lets the
        // caller handle it.
        if (adapter.getSelectModeManager().isSelectMode()) {
            adapter.cancelSelectAll();
            return true;
        }
        return false;
    }

    @Override
    protected void onResultSet(Object obj) {
        LoadResult result = (LoadResult) obj;
        // items keeps all loaded images, grouped or not, for the slideshow and share actions.
        items = result.images;
        adapter.setItems(result.groups, result.ungroupedImages);
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
        recyclerView.setEmptyView(headerView);
        // The bottom bar is hidden when there are no albums and no ungrouped images. Otherwise it
        // is shown, unless select mode is on.
        if (result.groups.isEmpty() && result.ungroupedImages.isEmpty()) {
            bottomBar.setVisibility(View.GONE);
        } else {
            if (!adapter.getSelectModeManager().isSelectMode()) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
        // Removing the decoration first keeps repeated loads from stacking it. It is added back
        // only when exactly one of the two lists is non-empty: 3 albums and 0 images adds it,
        // while both lists non-empty or both empty leave it off.
        recyclerView.removeItemDecoration(spacingDecoration);
        if ((!result.ungroupedImages.isEmpty() && result.groups.isEmpty()) || (result.ungroupedImages.isEmpty() && !result.groups.isEmpty())) {
            recyclerView.addItemDecoration(spacingDecoration);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // The hint manager is created on the first load and shown after every load.
        if (emptyHint == null) {
            emptyHint = new TipManager(activity);
        }
        emptyHint.show();
    }

    @Override
    public int findPosition(ImageEntity imageEntity) {
        int indexOf = adapter.indexOfImage(imageEntity);
        // The grid scrolls only when the image is found, and the index is returned either way.
        if (indexOf >= 0) {
            recyclerView.scrollToPosition(indexOf);
        }
        return indexOf;
    }
}
