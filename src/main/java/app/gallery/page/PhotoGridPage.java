/*
 * Shows the private photo grid, with group headers followed by image cells, and plugs
 * adapter-specific behaviour into the hooks of its base presenter. initContent builds the adapter
 * once and then sets up touch handling, the grid layout and header decoration. getDefaultResult
 * gathers all images, splits out the ungrouped ones into placeholder entries and fetches the group
 * list, and onResultSet pushes that into the adapter and updates the bottom bar, spacing and tips.
 * Selection is spread over two managers from the adapter, one for single images and one for whole
 * groups, and several event-bus subscriptions reload or redraw the grid while the page is
 * attached.
 */
package app.gallery.page;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.ItemTouchCallback;

import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.album.SelectionManager;
import app.album.ViewConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import app.data.HideDBManager;

import app.event.ColumnsChangeEvent;
import app.event.ColumnsChangeEvent2;
import app.event.DataChangeEvent;
import app.event.DataUpdateEvent;
import app.event.DateViewChangeEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.PrivacyChangeEvent;
import app.event.PrivacySortChangeEvent;
import app.event.SecuritySetFinishEvent;

import app.database.AlbumDataManager;

import tip.TipManager;

import gallery.adapter.ImageGridAdapter;

public class PhotoGridPage extends BasePrivacyPresenter {

    private ImageGridAdapter adapter;

    public PhotoGridPage(BaseGalleryActivity activity) {
        super(activity);
    }

    @Override
    protected void setSelectAll(boolean selected) {
        // The flag is passed straight to the adapter's select mode, so true enters selection and
        // false leaves it.
        adapter.setSelectMode(selected);
    }

    @Subscribe
    public void onAlbumChange(PrivacyChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onAlbumColumnsChange(ColumnsChangeEvent event) {
        if (layoutManager != null) {
            // Same span formula as initContent, so a column or view-mode change keeps header and
            // cell span sizes consistent with the lookup.
            layoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount() * ViewConfig.getInstance().getViewMode());
            adapter.refreshAll();
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 event) {
        if (layoutManager != null) {
            // Reacts to the second columns event exactly as onAlbumColumnsChange does.
            layoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount() * ViewConfig.getInstance().getViewMode());
            adapter.refreshAll();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(DataUpdateEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onPrivacySortChange(PrivacySortChangeEvent event) {
        refreshData();
    }

    @Override
    protected void initContent() {
        // The adapter and its listeners are created only on the first call; the touch helper,
        // layout manager, span lookup and decoration below are set up on every call.
        if (adapter == null) {
            adapter = new ImageGridAdapter(activity);
            adapter.bindSelectLayout(selectLayout);
            recyclerView.setAdapter(adapter);
            applyWindowInsets(recyclerView);
            adapter.getSelectModeManager().setListener(adapterListener);
            adapter.getSelectManager().setListener(selectionListener);
        }
        ItemTouchCallback callback = new ItemTouchCallback(viewType -> adapter.isItemView(viewType));
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Drag is turned off after attaching, so the helper is present but items cannot be
        // dragged.
        callback.setDragEnabled(false);
        adapter.attachTouchHelper(recyclerView, itemTouchHelper);
        // Total spans are the column count times the view mode, for example 3 columns and view
        // mode 2 give 6 spans.
        layoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getColumnCount() * ViewConfig.getInstance().getViewMode());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Group headers span the whole row; other cells share it by view mode or column count
                if (adapter.isGroupHeader(position)) {
                    // With 6 spans, a header takes all 6, an item view takes 6 / 2 = 3 so two
                    // share a row, and any other cell takes 6 / 3 = 2 so three share a row.
                    return layoutManager.getSpanCount();
                } else if (adapter.isItemView(position)) {
                    return layoutManager.getSpanCount() / ViewConfig.getInstance().getViewMode();
                } else {
                    return layoutManager.getSpanCount() / ViewConfig.getInstance().getColumnCount();
                }
            }
        });
        // The adapter is passed twice, filling both roles the decoration needs for drawing group
        // headers.
        recyclerView.addItemDecoration(new GroupHeaderDecoration(activity, null, null, adapter, adapter));
    }

    @Override
    protected Object getDefaultResult() {
        LoadResult data = new LoadResult();
        data.images = AlbumDataManager.getInstance().getImages(false);
        data.ungroupedImages = new ArrayList<>();
        for (ImageEntity image : (List<ImageEntity>) data.images) {
            // TextUtils.isEmpty treats both null and "" as no group, so those images become
            // ungrouped placeholders.
            if (TextUtils.isEmpty(image.getGroupName())) {
                data.ungroupedImages.add(image);
            }
        }
        data.placeholderList = AlbumHelper.groupImages(data.ungroupedImages);
        data.groups = AlbumHelper.getSearchGroupList();
        // The group list is also written to a shared static field on AlbumHelper, so other code
        // reading that field sees the latest load.
        AlbumHelper.albumList = data.groups;
        // itemCount is a field of the page, set as a side effect of loading rather than carried in
        // the result object.
        itemCount = HideDBManager.getInstance().countImages();
        return data;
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
    public int findPosition(ImageEntity entity) {
        int index = adapter.indexOfImage(entity);
        // Scrolls only when the image was found; a negative index is returned unchanged so callers
        // can detect a miss.
        if (index >= 0) recyclerView.scrollToPosition(index);
        return index;
    }

    @Override
    protected void exitSelectMode() {
        adapter.cancelSelectAll();
    }

    @Override
    public boolean onBackPressed() {
        if (adapter.getSelectModeManager().isSelectMode()) {
            adapter.cancelSelectAll();
            return true;
        }
        return false;
    }

    @Override
    protected List getSelectedImages() {
        // Returns a copy, so callers can change the list without touching the selection manager.
        return new ArrayList(adapter.getSelectModeManager().getSelected());
    }

    @Override
    protected List getSelectedItems() {
        // Combines individually selected images with all images of any selected groups, so group
        // selection expands to its member images.
        List items = new ArrayList(adapter.getSelectModeManager().getSelected());
        if (!getSelector().getSelected().isEmpty()) {
            items.addAll(AlbumDataManager.getInstance().getImagesForGroups(getSelector().getSelected()));
        }
        return items;
    }

    @Override
    protected void refreshAdapter() {
        adapter.refreshAll();
    }

    @Subscribe
    public void onSecuritySetFinish(SecuritySetFinishEvent event) {
        if (securityBanner != null) {
            securityBanner.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResultSet(Object result) {
        LoadResult data = (LoadResult) result;
        items = data.images;
        adapter.setData(data.groups, data.placeholderList);
        animationView.cancelAnimation();
        animationView.setVisibility(View.GONE);
        recyclerView.setEmptyView(headerView);
        // The bottom bar shows when there are groups or placeholders and the page is not
        // selecting; it hides only when both lists are empty.
        if (!data.groups.isEmpty() || !data.placeholderList.isEmpty()) {
            if (!adapter.getSelectModeManager().isSelectMode()) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        // The decoration is removed first, so repeated loads never stack the same spacing twice.
        recyclerView.removeItemDecoration(spacingDecoration);
        // Spacing is only added when there are groups but no placeholder entries
        if (data.placeholderList.isEmpty() && !data.groups.isEmpty()) {
            recyclerView.addItemDecoration(spacingDecoration);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The tip manager is created once and reused, while show is called after every load.
        if (emptyHint == null) {
            emptyHint = new TipManager(activity);
        }
        emptyHint.show();
    }

    @Override
    protected void onExtraAction() {
        // The extra action selects every item in the adapter.
        adapter.selectAll();
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
        // Unlike the album page, registration happens after the base attach, while detach still
        // unregisters before the base detach.
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }
}
