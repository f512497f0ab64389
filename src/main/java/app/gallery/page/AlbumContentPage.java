/*
 * Shows one fixed video album as a grouped grid with a multi-select mode and a bottom toolbar of
 * bulk actions. The constructor builds the views, then the grid and its ImageGroupAdapter2, whose
 * selection manager reports back through onCountChanged, onSelectModeChanged and onDataChanged.
 * Data comes from HideDBManager in getDefaultResult and reaches the adapter in onResultSet, which
 * also updates the host title. While attached, the page listens on the main-thread event bus:
 * data, index and content events reload it, and column events re-span the grid. Menu and toolbar
 * clicks act on a copy of the current selection.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AppConfig;
import app.common.ImageActions;
import app.common.ViewUtils;
import app.data.HideDBManager;
import app.dialog.DialogHelper;
import app.dialog.ImageInfoDialog;
import app.event.ColumnsChangeEvent2;
import app.event.ContentChangeEvent;
import app.event.DataChangeEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.activity.VideoAlbumActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import util.ToastUtils;

import app.menu.CommonMenuItems;
import app.menu.DetailMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuItemFactory;

import gallery.adapter.ImageGroupAdapter2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class AlbumContentPage extends BaseGalleryPresenter implements SelectionManager.SelectionListener {
    /**
     * Reused across loads: onResultSet clears and refills this list before passing it to the
     * adapter.
     */
    private final List items = new ArrayList<>();
    private AutoRefreshLayout refreshLayout;
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ImageGroupAdapter2 adapter;
    /**
     * Built once in the constructor with album id 3 and the localized album name; getDefaultResult
     * queries by it and the group menu passes its bucket name.
     */
    private final GroupEntity group;
    private View emptyView;
    /**
     * True until the first load's posted scroll has run, so only the first result jumps to the
     * list end chosen by AppConfig.reverseOrder.
     */
    private boolean firstLoad;
    /**
     * Copied from the selection manager's allSelectable() on each count change; it picks the add
     * or remove favorite entry and is inverted to form the flag passed to setFavorite.
     */
    private boolean allSelected;

    public AlbumContentPage(BaseGalleryActivity activity) {
        super(activity);
        group = new GroupEntity(3, activity.getString(StringRes.videoAlbumName));
        firstLoad = true;
        // Views must exist before the grid is set up, since setupRecycler binds the adapter to
        // selectLayout and recyclerView.
        setupViews();
        setupRecycler();
    }

    private void setupRecycler() {
        applyWindowInsets(recyclerView);
        // The span count is read from ViewConfig once here; onColumnsChange later updates it on
        // this same layout manager.
        layoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created at most once, and the page registers itself as the selection
        // listener so count and mode changes flow back here.
        if (adapter == null) {
            adapter = new ImageGroupAdapter2(activity, group);
            adapter.bindLayout(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectManager().setListener(this);
        }
        // The header decoration is given the adapter for two of its parameters, so it can only be
        // added after the adapter exists.
        recyclerView.addItemDecoration(new GroupHeaderDecoration(activity, null, null, adapter, adapter));
    }

    private void setupViews() {
        // Three separate views are inflated: the selection title bar, the album body and the
        // bottom toolbar. The page is the click listener for the title icons and the toolbar
        // buttons.
        contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.selectTitleLayout, null);
        cancelIcon = contentView.findViewById(ResourceIds.selectCancel);
        cancelIcon.setOnClickListener(this);
        selectAllIcon = contentView.findViewById(ResourceIds.selectAll);
        selectAllIcon.setOnClickListener(this);
        countText = contentView.findViewById(ResourceIds.selectCount);

        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.videoAlbumLayout, null);
        refreshLayout = rootView.findViewById(ResourceIds.refreshLayout);
        selectLayout = rootView.findViewById(ResourceIds.slidingSelectLayout);
        recyclerView = rootView.findViewById(ResourceIds.recyclerView);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        // The grid starts hidden; onResultSet later hands emptyView to the recycler view.
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.emptyView);

        toolbarView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.selectBottomLayout, null);
        // Collage and the optional button are hidden; access, share, delete and more are routed
        // through onClick.
        toolbarView.findViewById(ResourceIds.bottomCollage).setVisibility(View.GONE);
        toolbarView.findViewById(ResourceIds.bottomAccess).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.bottomOptional).setVisibility(View.GONE);
        toolbarView.findViewById(ResourceIds.bottomShare).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.bottomDelete).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.bottomMore).setOnClickListener(this);
    }

    private void handleToolbarClick(View view) {
        // Works on a new list copied from the selection, so the list the actions receive does not
        // change when a callback clears the selection.
        List<ImageEntity> selected = new ArrayList<>(adapter.getSelectManager().getSelected());
        // With nothing selected, every toolbar button only shows a toast.
        if (selected.isEmpty()) {
            ToastUtils.show(activity, StringRes.noItemSelected);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.bottomAccess) {
            activity.requestStorageAccess(selected, () -> adapter.clearSelection());
        } else if (id == ResourceIds.bottomShare) {
            // Share passes the non-trash items and the selection manager rather than the copied
            // list.
            ShareActivity.start(activity, adapter.getNonTrashItems(), adapter.getSelectManager());
        } else if (id == ResourceIds.bottomDelete) {
            // The selection is kept unless the callback reports granted as true.
            ImageActions.deleteSelected(activity, selected, granted -> {
                if (granted) {
                    adapter.clearSelection();
                }
            });
        } else if (id == ResourceIds.bottomMore) {
            // More opens a popup built on this page; its entries come back through onMenuItemClick
            // into handleMenuAction.
            new DetailMenuPopup(activity, this).show(view);
        }
    }

    private void handleMenuAction(MenuItem2 item) {
        List<ImageEntity> selected = new ArrayList<>(adapter.getSelectManager().getSelected());
        if (item.getTitleId() == StringRes.copyToAlbum) {
            MoveToAlbumActivity.start(activity, selected, true);
            return;
        }
        if (item.getTitleId() == StringRes.moveToAlbum) {
            MoveToAlbumActivity.start(activity, selected, false);
            return;
        }
        if (item.getTitleId() == StringRes.rename) {
            // buildActionItems offers rename only when exactly one item is selected, so index 0 is
            // the single selected image.
            ImageEntity image = selected.get(0);
            DialogHelper.showRenameDialogQuick(activity, image, renamed -> adapter.clearSelection());
            return;
        }
        if (item.getTitleId() == StringRes.removeFavorite || item.getTitleId() == StringRes.addFavorite) {
            // The flag is the inverse of allSelected: when the entry reads add favorite,
            // allSelected is false and true is passed. The selection is cleared only if
            // setFavorite returns true.
            if (ImageActions.setFavorite(activity, selected, !allSelected)) {
                adapter.clearSelection();
            }
            return;
        }
        if (item.getTitleId() == StringRes.restoreItems || item.getTitleId() == StringRes.hideItems) {
            // Restore and hide share one confirm dialog; the title decides the flag, and any
            // result clears the selection.
            boolean isRestore = item.getTitleId() == StringRes.restoreItems;
            activity.showConfirmDialog(selected, isRestore, result -> adapter.clearSelection());
            return;
        }
        if (item.getTitleId() == StringRes.details) {
            ImageInfoDialog.newInstance(activity, selected).show(activity.getSupportFragmentManager(), activity.getClass().toString());
        }
    }

    private void resetTitle() {
        // Shows the count as zero and unticks the select-all icon whenever select mode turns on or
        // off.
        countText.setText(activity.getString(StringRes.selectedCountFormat, 0));
        selectAllIcon.setSelected(false);
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        // Three items, a divider, then three more; the select, preview and group titles are
        // handled in onMenuItemClick.
        list.add(MenuItemFactory.create(DrawableIds.selectMenuIcon, DrawableIds.selectMenuIconAlt, StringRes.selectMenuTitle));
        list.add(MenuItemFactory.create(DrawableIds.sortMenuIcon, DrawableIds.sortMenuIconAlt, StringRes.sortMenuTitle));
        list.add(MenuItemFactory.create(DrawableIds.columnsMenuIcon, DrawableIds.columnsMenuIconAlt, StringRes.columnsMenuTitle));
        list.add(CommonMenuItems.divider());
        list.add(MenuItemFactory.create(DrawableIds.previewMenuIcon, DrawableIds.previewMenuIconAlt, StringRes.previewMenuTitle));
        list.add(MenuItemFactory.create(DrawableIds.groupMenuIcon, DrawableIds.groupMenuIconAlt, StringRes.groupMenuTitle));
        list.add(MenuItemFactory.create(DrawableIds.settingsMenuIcon, DrawableIds.settingsMenuIconAlt, StringRes.settingsMenuTitle));
        return list;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        // Select, preview and group each show a toast instead when the adapter has no non-trash
        // items. Any other title goes to handleMenuAction, which acts only on the selection action
        // titles, so the sort, columns and settings titles match nothing here.
        if (item.getTitleId() == StringRes.selectMenuTitle) {
            if (adapter.getNonTrashItems().isEmpty()) {
                ToastUtils.show(activity, StringRes.noItems);
            } else {
                adapter.selectAll();
            }
            return;
        }
        if (item.getTitleId() == StringRes.previewMenuTitle) {
            if (adapter.getNonTrashItems().isEmpty()) {
                ToastUtils.show(activity, StringRes.noItems);
            } else {
                ((BasePreviewActivity) activity).showPreviewGroup(adapter.getNonTrashItems(), null);
            }
            return;
        }
        if (item.getTitleId() == StringRes.groupMenuTitle) {
            List items = adapter.getNonTrashItems();
            if (items.isEmpty()) {
                ToastUtils.show(activity, StringRes.noItems);
                return;
            } else {
                // Hands the album's bucket name and the non-trash items to the activity, with a
                // flag of true and an empty completion callback.
                activity.processGroupSelection(group.getBucketName(), items, true, () -> {
                });
                return;
            }
        }
        handleMenuAction(item);
    }

    @Override
    public void onCountChanged(int count) {
        countText.setText(activity.getString(StringRes.selectedCountFormat, count));
        // The select-all icon is ticked only when the count equals the non-trash item count. With
        // 5 such items, a count of 5 ticks it and a count of 4 unticks it.
        selectAllIcon.setSelected(count == adapter.countNonTrashItems());
        allSelected = adapter.getSelectManager().allSelectable();
    }

    @Override
    public void onDataChanged() {
        adapter.refreshAll();
    }

    @Override
    public void attach(ViewGroup container) {
        // Events are received only between attach and detach; registering follows the base attach,
        // and unregistering comes before the base detach.
        super.attach(container);
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public void onSelectModeChanged(boolean selecting) {
        // Pull-to-refresh stays locked while select mode is on, and the host activity switches its
        // preview mode to match.
        refreshLayout.setRefreshLocked(selecting);
        ((VideoAlbumActivity) activity).switchPreviewMode(selecting);
        resetTitle();
    }

    @Override
    public List<MenuItem2> buildActionItems() {
        // Rebuilt from the live selection on each call: copy and move always; rename only for a
        // single item; one favorite entry chosen by allSelected; restore or hide chosen by
        // AlbumHelper.hasUnnamedImage; then details.
        List selected = adapter.getSelectManager().getSelected();
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(StringRes.copyToAlbum));
        list.add(MenuItem2.create(StringRes.moveToAlbum));
        if (selected.size() == 1) {
            list.add(MenuItem2.create(StringRes.rename));
        }
        list.add(MenuItem2.create(allSelected ? StringRes.removeFavorite : StringRes.addFavorite));
        if (AlbumHelper.hasUnnamedImage(selected)) {
            list.add(MenuItem2.create(StringRes.restoreItems));
        } else {
            list.add(MenuItem2.create(StringRes.hideItems));
        }
        list.add(MenuItem2.create(StringRes.details));
        return list;
    }

    @Override
    public void onClick(View v) {
        // A tap that ViewUtils treats as a double click is dropped before any id is checked.
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == ResourceIds.selectCancel) {
            if (adapter.getSelectManager().isSelectMode()) {
                adapter.clearSelection();
            }
        } else if (id == ResourceIds.selectAll) {
            // Toggles against the icon's current state: a ticked icon unchecks all items, and an
            // unticked one checks all.
            adapter.setAllChecked(!v.isSelected());
        } else {
            // Every other id is a toolbar button.
            handleToolbarClick(v);
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 event) {
        // Changes the span count on the existing layout manager and redraws all items.
        if (layoutManager != null) {
            layoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount());
            adapter.refreshAll();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        refreshData();
    }

    @Override
    protected Object getDefaultResult() {
        // The page's data is the image list HideDBManager returns for this page's group;
        // onResultSet casts it to a List.
        return HideDBManager.getInstance().getAlbumImages(group);
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode and consumes the press; it returns false to the host only
        // outside select mode.
        if (adapter.getSelectManager().isSelectMode()) {
            adapter.clearSelection();
            return true;
        }
        return false;
    }

    @Override
    protected void onResultSet(Object data) {
        items.clear();
        items.addAll((List) data);
        adapter.setGroups(items);
        // The first result waits for the posted runnable before binding emptyView; later results
        // bind it at once.
        if (firstLoad) {
            // On the first load jump to the configured end of the list once laid out
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // With reverseOrder set and 40 adapter items, this scrolls to position 39;
                    // otherwise it scrolls to 0.
                    recyclerView.scrollToPosition(AppConfig.reverseOrder ? adapter.getItemCount() - 1 : 0);
                    firstLoad = false;
                    recyclerView.setEmptyView(emptyView);
                }
            });
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        ((VideoAlbumActivity) activity).updateTitle(adapter.countNormalItems());
        // The host title shows the adapter's normal item count, and any refresh spinner stops once
        // data has arrived.
        AutoRefreshLayout refresh = this.refreshLayout;
        if (refresh != null) {
            refresh.setRefreshing(false);
        }
    }

    @Override
    public int findPosition(ImageEntity entity) {
        // Returns the adapter index of the image and scrolls to it only when the index is 0 or
        // more; a negative value is returned without scrolling.
        int index = adapter.indexOfImage(entity);
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
        }
        return index;
    }

    /**
     * Index and content change events reload the page the same way as data change events.
     */
    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(ContentChangeEvent event) {
        refreshData();
    }
}
