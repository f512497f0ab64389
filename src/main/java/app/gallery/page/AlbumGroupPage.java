/*
 * Presents the album grid of the main screen, together with its header, toolbar menus,
 * multi-select mode and bottom action bar. Loading runs through doInBackground, which assembles
 * the real albums followed by fixed entries, and onPostExecute, which feeds the adapter and
 * restores the scroll position. Selection lives in an AlbumSelection shared with the adapter, and
 * its callbacks drive the title flipper, the counter and the button states. Most actions copy the
 * selection, query image lists on the background executor and return to the UI thread. Event-bus
 * subscriptions, active between attach and detach, trigger reloads.
 */
package app.gallery.page;

import gallery.adapter.AlbumListAdapter;

import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.album.SelectionManager;
import app.album.ViewConfig;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import behavior.HeaderOffsetListener;

import app.billing.BillingChangeEvent;

import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.behavior.HeaderLayoutBehavior;
import com.prisario.gallery.view.recyclerview.AlbumDragCallback;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.common.AppConfig;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.TipHelper;
import app.common.ViewUtils;

import app.data.HideDBManager;

import app.database.AlbumDataManager;

import app.dialog.AlbumPickDialog;
import app.dialog.ConfirmDialogProvider;
import app.dialog.DialogHelper;
import app.dialog.GroupInfoDialog;
import app.dialog.ImageSortDialog;
import app.dialog.NewFileDialog;
import app.dialog.OptionPickerDialog;

import app.event.AlbumDataChangeEvent;
import app.event.ColumnsChangeEvent;
import app.event.ContentChangeEvent;
import app.event.DataChangeEvent;
import app.event.DisplayOptionsEvent;
import app.event.HideLocationEvent;
import app.event.HidePrivacyTabEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.MergePermissionEvent;
import app.event.SdLogoChangeEvent;
import app.event.SortTypeChangeEvent;
import app.event.ViewRefreshEvent;

import org.greenrobot.eventbus.Subscribe;

import app.ids.DimenRes;
import app.ids.DrawableIds;
import res.Ids;
import app.ids.ResourceIdsGroupOne;
import app.ids.ResourceIdsGroupTwo;
import app.ids.StringRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.menu.CommonMenuItems;
import app.menu.DefaultMenuItems;
import app.menu.DetailMenuPopup;
import app.menu.ImageMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuItemFactory;

import option.SelectOptions;

import util.PermissionUtils;

import app.shortcut.ShortcutUpdater;
import app.shortcut.ShortcutUtil;

import executor.BackgroundExecutor;

import tip.TipManager;

import app.util.DisplayUtils;
import util.ToastUtils;

public class AlbumGroupPage extends BaseGalleryPresenter implements AlbumSelection.MenuClickListener {
    protected AutoRefreshLayout refreshLayout;
    private Toolbar toolbar;
    private GalleryRecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private AlbumListAdapter adapter;
    private TipManager tipManager;
    /**
     * Handed to the adapter and given this page as its listener, so selection changes arrive in
     * onCountChanged and onSelectModeChanged.
     */
    private AlbumSelection selectionManager;
    protected ItemTouchHelper itemTouchHelper;
    private View emptyView;
    private ViewFlipper flipper;
    private ViewGroup container;
    /**
     * Kept so that onMergePermissionChange can refresh the merge picker while it is open.
     */
    private AlbumPickDialog dialog;
    /**
     * Album to scroll to after a reload. It is set by the create and add dialogs and by new-group,
     * and cleared only once onPostExecute finds it.
     */
    private GroupEntity pendingEntity;
    private HeaderLayoutBehavior headerBehavior;

    /**
     * initViews must run first because initRecycler uses the recycler view and the touch helper
     * that it creates.
     */
    public AlbumGroupPage(BaseGalleryActivity activity) {
        super(activity);
        initViews();
        initRecycler();
    }

    private void showCreateAlbumDialog() {
        NewFileDialog dialog = new NewFileDialog(activity, new CreateAlbumCallback(this));
        // A failure to show is printed and swallowed, so the page stays usable.
        try { dialog.show(); } catch (Exception e) { e.printStackTrace(); }
    }

    private void showAddToAlbumDialog(List<GroupEntity> selected) {
        NewFileDialog dialog = new NewFileDialog(activity, new AddToAlbumCallback(this, selected));
        try { dialog.show(); } catch (Exception ignored) {}
    }

    // Used by the dialog callbacks of this page.
    static void setPendingEntity(AlbumGroupPage page, GroupEntity entity) {
        page.pendingEntity = entity;
    }

    static void openAddToAlbumDialog(AlbumGroupPage page, List selected) {
        page.showAddToAlbumDialog(selected);
    }

    /**
     * Moves groups out of the main list. They leave the adapter at once; then, on the background
     * executor, each is given album type 0 and saved at the head of the special albums' sort
     * order. Example: special albums A, B with reverse sorting on become B, A, and moving X saves
     * X, B, A.
     */
    private void addGroups(List<GroupEntity> groups) {
        adapter.removeGroups(groups);
        exitSelectMode();
        BackgroundExecutor.getInstance().execute(() -> {
            for (GroupEntity g : groups) g.setAlbumType(0);
            List<GroupEntity> albums = AlbumHelper.getSpecialAlbums(activity, AppConfig.mediaScope);
            if (GallerySettings.getInstance().isOtherAlbumSortReverse()) Collections.reverse(albums);
            albums.addAll(0, groups);
            HideDBManager.getInstance().saveAlbumsSort(albums);
        });
    }

    /**
     * Merge needs at least two selected items and no group among them; delete is off whenever a
     * group is selected. Disabled buttons are drawn at 0.3 alpha. Example: a count of 2 with no
     * group enables both buttons, while a count of 1 disables only merge.
     */
    private void updateBottomButtons(int count) {
        boolean inGroup = AlbumHelper.hasGroup(adapter.getSelectionManager().getSelected());
        if (count > 1 && !inGroup) {
            toolbarView.findViewById(Ids.bottomMerge).setEnabled(true);
            toolbarView.findViewById(Ids.bottomMerge).setAlpha(1.0f);
        } else {
            toolbarView.findViewById(Ids.bottomMerge).setEnabled(false);
            toolbarView.findViewById(Ids.bottomMerge).setAlpha(0.3f);
        }
        if (inGroup) {
            toolbarView.findViewById(Ids.bottomDelete).setEnabled(false);
            toolbarView.findViewById(Ids.bottomDelete).setAlpha(0.3f);
        } else {
            toolbarView.findViewById(Ids.bottomDelete).setEnabled(true);
            toolbarView.findViewById(Ids.bottomDelete).setAlpha(1.0f);
        }
    }

    private void initRecycler() {
        selectionManager = new AlbumSelection();
        recyclerView.addItemDecoration(new SpacingItemDecoration((int)activity.getResources().getDimension(DimenRes.itemSpacing)));
        adapter = new AlbumListAdapter(activity, itemTouchHelper, recyclerView, selectionManager);
        adapter.setHasStableIds(false);
        // The span count comes from the current view mode; onColumnsChange updates it later.
        layoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getViewMode());
        recyclerView.setLayoutManager(layoutManager);
        selectionManager.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        // Title bar used in select mode; onSelectModeChanged places it inside the flipper's
        // container.
        contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.selectTitleLayout, null);
        cancelIcon = contentView.findViewById(Ids.selectCancel);
        cancelIcon.setOnClickListener(this);
        selectAllIcon = contentView.findViewById(Ids.selectAll);
        selectAllIcon.setOnClickListener(this);
        countText = contentView.findViewById(Ids.selectCount);

        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.albumPageLayout, null);
        toolbar = rootView.findViewById(Ids.toolbar);
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(activity::onOptionsItemSelected);
            toolbar.setTitle("");
            toolbar.getMenu().clear();
            inflateToolbarMenu(ResourceIdsGroupTwo.albumToolbarMenu);
        }
        ((MainActivity)activity).tintToolbar(toolbar);

        tipView = rootView.findViewById(Ids.tipLayout);
        updateTipVisibility();

        View headerLayout = rootView.findViewById(Ids.headerLayout);
        // The behavior can be null, which is checked before the offset listener is attached.
        headerBehavior = (HeaderLayoutBehavior)((CoordinatorLayout.LayoutParams)headerLayout.getLayoutParams()).getBehavior();
        View actionButtonLayout = rootView.findViewById(Ids.actionLayout);
        flipper = rootView.findViewById(Ids.titleFlipper);
        container = (ViewGroup)flipper.findViewById(Ids.selectContainer);
        emptyView = rootView.findViewById(Ids.permissionLayout);
        rootView.findViewById(Ids.permissionButton).setOnClickListener(this);
        refreshLayout = rootView.findViewById(Ids.refreshLayout);
        recyclerView = rootView.findViewById(Ids.recyclerView);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.setFastScrollEnabled(false);

        // Dragging is allowed only at positions the adapter reports as neither an album nor
        // pinned, and it starts disabled.
        AlbumDragCallback callback = new AlbumDragCallback(pos -> !adapter.isAlbumAt(pos) && !adapter.isPinnedAt(pos));
        callback.setDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        if (headerBehavior != null) {
            headerBehavior.setOffsetListener(new HeaderOffsetListener() {
                @Override
                public void onOffsetChanged(float offset) {
                    recyclerView.setBottomOffset((int)offset);
                }
                @Override
                public void onScroll(float offset) {
                    float tY = actionButtonLayout.getTranslationY();
                    // Visible header height is the action layout height minus the header
                    // translation and the absolute action translation. Example: height 200, header
                    // translation -50 and action translation -30 give 200 - (-50 + 30) = 220.
                    int height = actionButtonLayout.getHeight() - (int)(headerLayout.getTranslationY() + Math.abs(tY));
                    recyclerView.setHeaderVisibleHeight(height);
                }
            });
        }

        // Bottom bar used in select mode; its clicks fall through onClick to handleBottomAction.
        toolbarView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.groupBottomBar, null);
        toolbarView.findViewById(Ids.bottomDelete).setOnClickListener(this);
        toolbarView.findViewById(Ids.bottomRemove).setOnClickListener(this);
        toolbarView.findViewById(Ids.bottomShare).setOnClickListener(this);
        toolbarView.findViewById(Ids.bottomMerge).setOnClickListener(this);
        toolbarView.findViewById(Ids.bottomMore).setOnClickListener(this);
        toolbarView.findViewById(Ids.bottomExtra).setVisibility(View.GONE);
    }

    private void handleBottomAction(View v) {
        // A copy of the selection, because the background work reads it after exitSelectMode may
        // have changed the live list.
        final List<GroupEntity> selected = new ArrayList<>(selectionManager.getSelected());
        if (selected.isEmpty()) {
            ToastUtils.show(activity, StringRes.noSelection);
            return;
        }
        int id = v.getId();
        if (id == Ids.bottomDelete) {
            BackgroundExecutor.getInstance().execute(() -> {
                // Deleting needs the images inside the groups, which are read off the UI thread
                // before the activity asks for confirmation.
                List images = HideDBManager.getInstance().getImagesForGroups(selected);
                activity.runOnUiThread(() -> activity.deleteImagesWithTitles(selected, images, AlbumGroupPage.this::exitSelectMode));
            });
        } else if (id == Ids.bottomRemove) {
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getImagesForGroups(selected);
                activity.runOnUiThread(() -> {
                    // Groups that hold images are emptied first and moved only if that deletion
                    // succeeds; groups with no images are moved straight away with a toast.
                    if (!images.isEmpty()) {
                        ImageActions.deleteSelected(activity, images, success -> {
                            if (success) activity.moveImages(selected, x -> exitSelectMode());
                        });
                    } else {
                        activity.moveImagesWithToast(selected, true, x -> exitSelectMode());
                    }
                });
            });
        } else if (id == Ids.bottomShare) {
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getImagesForGroups(selected);
                activity.runOnUiThread(() -> {
                    if (images.isEmpty()) {
                        ToastUtils.show(activity, StringRes.noImagesToShare);
                    } else {
                        // Builds a fresh selection that contains every image, so the share screen
                        // starts with all of them chosen.
                        SelectionManager manager = new SelectionManager();
                        manager.retainSelected(images);
                        manager.replaceSelected(images);
                        ShareActivity.start(activity, images, manager);
                    }
                });
            });
        } else if (id == Ids.bottomMerge) {
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getImagesForGroups(selected);
                activity.runOnUiThread(() -> {
                    // The picker receives the groups, while its callback holds their images, which
                    // it trims and moves into the chosen album.
                    dialog = new AlbumPickDialog(activity, selected, new AlbumChoiceCallback(this, images));
                    dialog.show();
                });
            });
        } else if (id == Ids.bottomMore) {
            new DetailMenuPopup(activity, this).show(v);
        }
    }

    /**
     * Dispatches detail-menu picks by title id first, then by item ids 0 and 1, so an item whose
     * title matches an earlier branch is handled there. Rename, shortcut, details and both id
     * branches act on the first selected entry only.
     */
    private void handleMenuAction(MenuItem2 item, View menuView) {
        final List<GroupEntity> selected = new ArrayList<>(adapter.getSelectionManager().getSelected());
        if (item.getTitleId() == StringRes.pin) {
            // Leaves select mode only when setHidden returns true.
            if (ImageActions.setHidden((List) selected, true)) exitSelectMode();
        } else if (item.getTitleId() == StringRes.unpin) {
            if (ImageActions.setHidden((List) selected, false)) exitSelectMode();
        } else if (item.getTitleId() == StringRes.rename) {
            activity.showGroupEditDialogSimple(selected.get(0), x -> exitSelectMode());
        } else if (item.getTitleId() == StringRes.moveTo) {
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getImagesForGroups(selected);
                activity.runOnUiThread(() -> MoveToAlbumActivity.start(activity, images, false));
            });
        } else if (item.getTitleId() == StringRes.copyTo) {
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getImagesForGroups(selected);
                activity.runOnUiThread(() -> MoveToAlbumActivity.start(activity, images, true));
            });
        } else if (item.getTitleId() == StringRes.groupOperation) {
            GroupOperationActivity.launchForOperation(activity, selected);
        } else if (item.getTitleId() == StringRes.addShortcut) {
            ShortcutUtil.addShortcut(activity, selected.get(0));
            ((MainActivity)activity).markNeedsRefresh();
        } else if (item.getTitleId() == StringRes.moveToOther) {
            addGroups(selected);
            ToastUtils.show(activity, StringRes.movedToOther);
        } else if (item.getTitleId() == StringRes.more) {
            new ImageMenuPopup(activity, AlbumGroupPage.this).show(menuView);
        } else if (item.getId() == 0) {
            SetCoverActivity.start(activity, (GroupEntity) selectionManager.getSelected().get(0));
            exitSelectMode();
        } else if (item.getId() == 1) {
            // Writes the cover for the first selected album, then posts AlbumDataChangeEvent,
            // which this page's own subscriber turns into a reload.
            HideDBManager.getInstance().insertAlbumCover((GroupEntity) selectionManager.getSelected().get(0), "");
            MainThreadEventBus.getInstance().post(new AlbumDataChangeEvent());
            exitSelectMode();
        } else if (item.getTitleId() == StringRes.details) {
            GroupInfoDialog.newInstance(selected.get(0), true).show(activity.getSupportFragmentManager(), getClass().toString());
        }
    }

    private void setSelectedState(boolean selected) { selectAllIcon.setSelected(selected); }
    private void resetSelectionUi() {
        countText.setText(activity.getString(StringRes.selectedCount, 0));
        selectAllIcon.setSelected(false);
    }

    public void enterSelectMode() {
        selectionManager.setSelectMode(true);
        adapter.refreshSelection();
    }

    public void exitSelectMode() {
        selectionManager.setSelectMode(false);
        adapter.refreshSelection();
    }

    /**
     * Builds the detail menu for the current selection. A selected group disables most entries,
     * any system album disables rename and move-to-other, and anything other than exactly one item
     * disables rename, details and more. Example: two plain albums keep move and copy enabled but
     * disable rename, details and more. Pin or unpin comes first, with unpin only when all are
     * pinned.
     */
    @Override
    public List buildActionItems() {
        List<GroupEntity> selected = adapter.getSelectionManager().getSelected();
        boolean hasGroupSelected = AlbumHelper.hasGroup(selected);
        List items = new ArrayList();
        MenuItem2 open = MenuItem2.create(StringRes.rename);
        MenuItem2 move = MenuItem2.create(StringRes.moveTo);
        MenuItem2 share = MenuItem2.create(StringRes.copyTo);
        MenuItem2 shortcut = MenuItem2.create(StringRes.addShortcut);
        MenuItem2 delete = MenuItem2.create(StringRes.moveToOther);
        MenuItem2 more = MenuItem2.createExpandable(StringRes.more);
        MenuItem2 info = MenuItem2.create(StringRes.details);
        MenuItem2 preview = MenuItem2.create(StringRes.preview);
        if (hasGroupSelected) {
            delete.setEnabled(false);
            more.setEnabled(false);
            info.setEnabled(false);
            move.setEnabled(false);
            share.setEnabled(false);
            shortcut.setEnabled(false);
            preview.setEnabled(false);
        }
        for (GroupEntity g : selected) {
            if (AlbumHelper.isSystemAlbum(g)) {
                open.setEnabled(false);
                delete.setEnabled(false);
                break;
            }
        }
        if (selected.size() != 1) { open.setEnabled(false); info.setEnabled(false); }
        if (AlbumHelper.allPinned(selected)) items.add(MenuItem2.create(StringRes.unpin));
        else items.add(MenuItem2.create(StringRes.pin));
        items.add(open);
        items.add(move);
        items.add(share);
        if (AlbumHelper.noAlbums(selected)) items.add(MenuItem2.create(StringRes.addToGroup));
        items.add(MenuItem2.create(StringRes.newGroup));
        items.add(MenuItem2.create(StringRes.groupOperation));
        // The shortcut entry appears only for a single item on devices where shortcuts are
        // supported.
        if (selected.size() == 1 && ShortcutUpdater.getInstance().isShortcutSupported()) items.add(shortcut);
        items.add(delete);
        if (selected.size() != 1) more.setEnabled(false);
        items.add(more);
        items.add(info);
        items.add(preview);
        return items;
    }

    @Override
    public List buildOverflowItems() {
        return DefaultMenuItems.getItems();
    }

    /**
     * Showing puts the select title into the flipper's second child and reveals the header; hiding
     * returns to the first child. Pull-to-refresh is locked while selecting, and the counter
     * restarts at zero before the button states are recomputed.
     */
    @Override
    public void onSelectModeChanged(boolean show) {
        if (show) {
            container.removeAllViews();
            container.addView(contentView);
            flipper.setDisplayedChild(1);
            flipper.setVisibility(View.VISIBLE);
            headerBehavior.animateHeader(true, false);
        } else {
            flipper.setDisplayedChild(0);
        }
        refreshLayout.setRefreshLocked(show);
        ((MainActivity)activity).setShowSecondary(show);
        resetSelectionUi();
        adapter.refreshSelection();
        updateBottomButtons(selectionManager.getSelected().size());
    }

    /**
     * Entries for the option picker opened from the toolbar's more button; two dividers split them
     * into three groups.
     */
    @Override
    public List getMenuItems() {
        List list = new ArrayList();
        list.add(MenuItemFactory.create(DrawableIds.selectLight, DrawableIds.selectDark, StringRes.select));
        list.add(MenuItemFactory.create(DrawableIds.sortLight, DrawableIds.sortDark, StringRes.sort));
        list.add(MenuItemFactory.create(DrawableIds.columnsLight, DrawableIds.columnsDark, StringRes.columns));
        list.add(MenuItemFactory.create(DrawableIds.displayLight, DrawableIds.displayDark, StringRes.display));
        list.add(CommonMenuItems.divider());
        list.add(MenuItemFactory.create(DrawableIds.hiddenLight, DrawableIds.hiddenDark, StringRes.hiddenAlbums));
        list.add(MenuItemFactory.create(DrawableIds.newGroupLight, DrawableIds.newGroupDark, StringRes.newGroup));
        list.add(CommonMenuItems.divider());
        list.add(MenuItemFactory.create(DrawableIds.previewLight, DrawableIds.previewDark, StringRes.preview));
        list.add(MenuItemFactory.create(DrawableIds.settingsLight, DrawableIds.settingsDark, StringRes.settings));
        return list;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getTitleId() == StringRes.select) {
            // AlbumHelper.count is set in doInBackground to the number of loaded albums, before
            // the fixed entries are appended.
            if (AlbumHelper.count == 0) ToastUtils.show(activity, StringRes.noContent);
            else enterSelectMode();
        } else if (item.getTitleId() == StringRes.sort) {
            new ImageSortDialog(activity, 0).show();
        } else if (item.getTitleId() == StringRes.columns) {
            DialogHelper.showCountDialog(activity, 0, new SelectOptions(false));
        } else if (item.getTitleId() == StringRes.preview) {
            List<GroupEntity> selected = adapter.getSelectionManager().getSelected();
            BackgroundExecutor.getInstance().execute(() -> {
                final List items;
                // With nothing selected, every image is previewed, reversed when
                // AppConfig.reverseOrder is set; otherwise only the images of the selected groups
                // are shown.
                if (selected.isEmpty()) {
                    items = HideDBManager.getInstance().getAllImages();
                    if (items.isEmpty()) {
                        ToastUtils.show(activity, StringRes.noContent);
                        return;
                    }
                    if (AppConfig.reverseOrder) Collections.reverse(items);
                } else {
                    items = HideDBManager.getInstance().getImagesForGroups(selected);
                }
                activity.runOnUiThread(() -> ((BasePreviewActivity)activity).showPreviewGroup(items, null));
            });
        } else if (item.getTitleId() == StringRes.newGroup) {
            // The created group becomes pendingEntity, so the next reload scrolls to it.
            activity.showGroupNameDialog(null, adapter.getSelectionManager().getSelected(), g -> {
                exitSelectMode();
                pendingEntity = g;
            });
        } else if (item.getTitleId() == StringRes.addToGroup) {
            activity.addImagesToGroup(new GroupEntity(), adapter.getSelectionManager().getSelected(), x -> exitSelectMode());
        } else {
            handleMenuAction(item, anchor);
        }
    }

    @Override
    public void onRefreshed() {
        if (headerBehavior != null) headerBehavior.animateHeader(true, false);
        if (recyclerView != null) recyclerView.invalidateItemDecorations();
    }

    @Override
    public void refreshData() {
        loadAsync(AppConfig.albumEditable);
    }

    @Override
    public boolean isEditable() {
        // Editing means being in select mode; this returns false while the selection manager does
        // not exist yet.
        return selectionManager != null && selectionManager.isSelectMode();
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == Ids.menuAdd) {
            // The activity's count is the image total set in onPostExecute; with at least one
            // image, the add dialog opens with no list, which leads to picture selection.
            if (((MainActivity)activity).getSelectedCount() < 1) {
                ToastUtils.show(activity, StringRes.noContent);
            } else {
                showAddToAlbumDialog(null);
            }
        }
    }

    @Override
    public void onCountChanged(int count) {
        countText.setText(activity.getString(StringRes.selectedCount, count));
        // Select-all is marked only when every normal album is selected, matching setSelectAll,
        // which leaves special albums out.
        setSelectedState(count == adapter.countNormalAlbums());
        updateBottomButtons(count);
    }

    @Override
    public boolean onBackPressed() {
        if (selectionManager.isSelectMode()) {
            exitSelectMode();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are ignored.
        if (ViewUtils.isDoubleClick()) return;
        int id = v.getId();
        if (id == Ids.selectCancel) {
            if (selectionManager.isSelectMode()) {
                selectionManager.setSelectMode(false);
                adapter.refreshSelection();
            }
        } else if (id == Ids.selectAll) {
            // editable is set in onPostExecute from the loader's first argument.
            if (!editable) {
                TipHelper.showTopTip(activity, StringRes.selectUnavailable);
                return;
            }
            setSelectAll(!v.isSelected());
        } else if (id == Ids.permissionButton) {
            PermissionUtils.requestPermissions(activity, 2000, 3, new ConfirmDialogProvider());
        } else {
            handleBottomAction(v);
        }
    }

    /**
     * Builds the full list off the UI thread: loaded albums first, then fixed entries in order —
     * other albums, location if enabled and non-empty, a spacer, all media, favorites, private
     * unless hidden, media types, and others unless hidden. Shortcut buckets and the total image
     * count travel along in LoadResult.
     */
    @Override
    protected Object doInBackground(Object arg) {
        LoadResult result = new LoadResult();
        result.imageCount = HideDBManager.getInstance().countImages();
        result.groups = AlbumHelper.getAlbumsWithChildren(activity, AppConfig.mediaScope);
        List buckets = HideDBManager.getInstance().getBucketsWithHidden(false);
        AlbumHelper.applyAlbumSettings(buckets);
        result.buckets = buckets;
        ShortcutUpdater.getInstance().isShortcutSupported();
        // Recorded before the fixed entries are added, so it counts only real albums; zero blocks
        // entering select mode.
        AlbumHelper.count = result.groups.size();
        GroupEntity all = new GroupEntity(11, activity.getString(StringRes.otherAlbums));
        all.setCount(AlbumHelper.getSpecialAlbums(activity, AppConfig.mediaScope).size());
        result.groups.add(all);
        GroupEntity loc = AlbumHelper.getInstance().getLocationGroup(activity);
        if (GallerySettings.getInstance().isShowLocationAlbum() && loc.getCount() > 0) result.groups.add(loc);
        GroupEntity space = new GroupEntity(10, null);
        result.groups.add(space);
        GroupEntity imagesAll = new GroupEntity(15, activity.getString(StringRes.allMedia));
        imagesAll.setCount(result.imageCount);
        result.groups.add(imagesAll);
        result.groups.add(AlbumHelper.getInstance().getFavoriteGroup(activity, AppConfig.mediaScope));
        if (!AppConfig.hidePrivate) {
            GroupEntity priv = new GroupEntity(12, activity.getString(StringRes.privateAlbum));
            priv.setCount(AlbumDataManager.getInstance().getPrivateCount());
            result.groups.add(priv);
        }
        GroupEntity media = new GroupEntity(97, activity.getString(StringRes.mediaTypes));
        // Sum of three counts: small images, large images and videos.
        media.setCount(HideDBManager.getInstance().countSmallImages() + HideDBManager.getInstance().countLargeImages() + HideDBManager.getInstance().countVideos());
        result.groups.add(media);
        if (!AppConfig.hideOthers) {
            GroupEntity others = new GroupEntity(13, activity.getString(StringRes.others));
            others.setCount(AlbumHelper.getExistingImageCount());
            result.groups.add(others);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object arg0, Object arg1) {
        LoadResult r = (LoadResult) arg1;
        adapter.setGroups(r.groups);
        // arg0 is cast to Boolean and stored; onClick uses it to allow or refuse select-all.
        editable = (Boolean) arg0;
        ((MainActivity)activity).setSelectedCount(r.imageCount);
        if (pendingEntity != null) {
            // Position 0 is skipped as well as not-found, and the entity stays pending until a
            // later load finds it. Example: on a 1080 by 2340 screen, the album lands 1080 / 3 =
            // 360 pixels from the top.
            int pos = r.groups.indexOf(pendingEntity);
            if (pos > 0 && pos < r.groups.size()) {
                layoutManager.scrollToPositionWithOffset(pos, Math.min(DisplayUtils.getScreenWidth(activity), DisplayUtils.getScreenHeight(activity)) / 3);
                pendingEntity = null;
            }
        }
        ShortcutUpdater.getInstance().updateShortcuts(activity, r.buckets);
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        // The permission screen is shown while the permission checked here is missing and hidden
        // otherwise.
        if (PermissionUtils.isPermissionMissing(activity, 3)) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
        if (tipManager == null) tipManager = new TipManager(activity);
        tipManager.show();
    }

    @Override
    public void attach(ViewGroup root) {
        // Subscriptions are active only between this call and detach.
        MainThreadEventBus.getInstance().register(this);
        super.attach(root);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    /**
     * Enters select mode if needed. Selecting all replaces the selection with every adapter group
     * except special albums; deselecting clears it.
     */
    public void setSelectAll(boolean select) {
        if (!selectionManager.isSelectMode()) selectionManager.setSelectMode(true);
        if (!select) {
            selectionManager.clearSelected();
        } else {
            List<GroupEntity> list = new ArrayList<>(adapter.getGroups());
            Iterator<GroupEntity> it = list.iterator();
            while (it.hasNext()) if (adapter.isSpecialAlbum(it.next())) it.remove();
            selectionManager.replaceSelected(list);
        }
        adapter.refreshSelection();
    }

    @Subscribe public void onDataChange(DataChangeEvent event) { refreshData(); }
    @Subscribe public void onDataChange(ContentChangeEvent event) { refreshData(); }
    @Subscribe public void onDataChange(AlbumDataChangeEvent event) { refreshData(); }
    @Subscribe public void onDataChange(ImageIndexEvent event) { refreshData(); }
    /**
     * Only redraws the items; no reload.
     */
    @Subscribe public void onSDLogoChange(SdLogoChangeEvent event) {
        if (adapter != null) adapter.refreshSelection();
    }
    @Subscribe public void onHideLocation(HideLocationEvent event) { refreshData(); }
    @Subscribe public void onDisplayOptions(DisplayOptionsEvent event) { refreshData(); }
    /**
     * Hides the permission screen without reloading.
     */
    @Subscribe public void onPermissionAccess(ViewRefreshEvent event) {
        if (emptyView != null) emptyView.setVisibility(View.GONE);
    }
    @Subscribe public void onColumnsChange(ColumnsChangeEvent event) {
        if (layoutManager != null) {
            // Applies the new column count to the existing layout manager instead of rebuilding
            // it.
            layoutManager.setSpanCount(ViewConfig.getInstance().getViewMode());
            adapter.refreshSelection();
        }
    }
    @Subscribe public void onSortTypeChange(SortTypeChangeEvent event) {
        refreshData();
    }
    @Subscribe public void onHidePrivacyTab(HidePrivacyTabEvent event) {
        refreshData();
    }
    @Subscribe public void onMergePermissionChange(MergePermissionEvent event) {
        if (dialog != null) dialog.refresh();
    }
    @Subscribe public void onBillingChange(BillingChangeEvent event) {
        updateTipVisibility();
    }

    /**
     * Replaces the toolbar menu and wires its action views: more opens the option picker with
     * getMenuItems, and add opens the create-album dialog unless the adapter has no groups. Menu
     * items or action views that are absent are skipped.
     */
    public void inflateToolbarMenu(int menuRes) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        MenuItem moreItem = toolbar.getMenu().findItem(Ids.menuMore);
        MenuItem addItem = toolbar.getMenu().findItem(Ids.menuAdd);
        if (moreItem != null) {
            View v = moreItem.getActionView();
            if (v != null) {
                v.setOnClickListener(x -> {
                    if (!ViewUtils.isDoubleClick()) OptionPickerDialog.newInstance(activity, (MainActivity)activity, getMenuItems()).show();
                });
            }
        }
        if (addItem != null) {
            View v = addItem.getActionView();
            if (v != null) {
                v.setOnClickListener(x -> {
                    if (adapter.getGroups().isEmpty()) ToastUtils.show(activity, StringRes.noContent);
                    else showCreateAlbumDialog();
                });
            }
        }
    }

    /**
     * Carries the loaded data from doInBackground to onPostExecute.
     */
    static class LoadResult {
        List<GroupEntity> groups;
        List buckets;
        int imageCount;
    }
}
