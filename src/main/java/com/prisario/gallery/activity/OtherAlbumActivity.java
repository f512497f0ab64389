/*
 * Shows the albums of the "other" group in a grid and lets the user select them and act on them as
 * a set: hide, rename, copy, move, merge, share, delete, set a cover, add a shortcut, or play them
 * as a slideshow. Most actions copy the current selection, load the matching images from the
 * database on a background executor, and then hand them to a dialog or another screen on the UI
 * thread. Album data comes from getExtraData and arrives in onExtraDataChanged, which fills the
 * albums field and the adapter. Event-bus subscribers and the needsRefresh flag checked in
 * onResume reload the grid or clear the selection after changes made here or on other screens.
 */
package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.album.SelectionManager;
import app.album.ViewConfig;

import app.callback.AlbumNameInputCallback;

import app.common.AlbumNameHelper;
import app.common.AppConfig;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.ViewUtils;

import app.data.HideDBManager;

import decoration.GridItemDecoration;

import app.dialog.AlbumPickDialog;
import app.dialog.DialogHelper;
import app.dialog.GroupInfoDialog;
import app.dialog.ImageSortDialog;
import app.dialog.NewFileDialog;
import app.dialog.OptionPickerDialog;

import app.event.AlbumDataChangeEvent;
import app.event.ColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.MergePermissionEvent;
import app.event.SdLogoChangeEvent;
import app.event.SortTypeChangeEvent;

import executor.BackgroundExecutor;

import app.ids.DimenRes;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.ResourceIdsGroupTwo;
import app.ids.StringRes;

import app.menu.CommonMenuItems;
import app.menu.DefaultMenuItems;
import app.menu.DetailMenuPopup;
import app.menu.ImageMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuItemFactory;

import option.SelectOptions;

import app.shortcut.ShortcutUpdater;
import app.shortcut.ShortcutUtil;

import util.KeyboardUtils;
import util.ToastUtils;

import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.DragCallback;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.AndroidUtil;

import gallery.adapter.AlbumAdapter2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The adapter's selection reports menu clicks, selection counts and select-mode changes back to
 * this class through the listener set in setupRecyclerView.
 */
public class OtherAlbumActivity extends BasePreviewActivity implements AlbumSelection.MenuClickListener {
    private AlbumAdapter2 adapter;
    private GridLayoutManager layoutManager;
    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private View headerView;
    /**
     * Mirrors the list last given to the adapter; removeAlbums edits this list directly before
     * pushing it back.
     */
    private List albums = new ArrayList();
    private ItemTouchHelper itemTouchHelper;
    /**
     * Kept in a field so onMergePermissionChange can refresh the open picker.
     */
    private AlbumPickDialog albumPickDialog;
    /**
     * Set by markRefreshOnResume and consumed once in onResume.
     */
    private boolean needsRefresh;

    /**
     * Updates the grid at once, then rebuilds the saved album order off the main thread. Each
     * removed album gets album type 1, and the removed albums are appended after the full album
     * list, reversed first when the main sort is reversed. The ImageIndexEvent posted at the end
     * reaches onDataChange, which reloads the grid.
     */
    private void removeAlbums(final List<GroupEntity> list) {
        albums.removeAll(list);
        adapter.setAlbums(albums);
        adapter.deselectAll();

        BackgroundExecutor.getInstance().execute(() -> {
            for (GroupEntity entity : list) {
                entity.setAlbumType(1);
            }
            List all = AlbumHelper.getAlbumsWithChildren(OtherAlbumActivity.this, AppConfig.albumFilter);
            if (GallerySettings.getInstance().isMainAlbumSortReverse()) {
                Collections.reverse(all);
            }
            all.addAll(list);
            HideDBManager.getInstance().saveAlbumsSort(all);
            MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
        });
    }

    private void handleMenuItem(MenuItem2 item, View view) {
        // A separate list, so later changes to the adapter's selection, such as deselectAll, do
        // not change what these actions work on.
        final List<GroupEntity> list = new ArrayList<>(adapter.getSelection().getSelected());
        if (item.getId() == StringRes.hide) {
            if (ImageActions.setHidden(list, true)) {
                adapter.deselectAll();
            }
        } else if (item.getId() == StringRes.unhide) {
            if (ImageActions.setHidden(list, false)) {
                adapter.deselectAll();
            }
        } else if (item.getId() == StringRes.rename) {
            // Rename, shortcut, cover and details read only the first album and need a non-empty
            // selection, since get(0) throws on an empty list. getImageEntities disables rename
            // and details unless exactly one album is selected.
            showGroupEditDialogSimple(list.get(0), result -> adapter.deselectAll());
        } else if (item.getId() == StringRes.copyToAlbum) {
            // Looking up images for the groups is a database query, so it runs on the executor.
            // Only the screen launch goes back to the UI thread.
            BackgroundExecutor.getInstance().execute(() -> {
                List imagesForGroups = HideDBManager.getInstance().getImagesForGroups(list);
                runOnUiThread(() -> MoveToAlbumActivity.start(OtherAlbumActivity.this, imagesForGroups, true));
            });
        } else if (item.getId() == StringRes.moveToAlbum) {
            BackgroundExecutor.getInstance().execute(() -> {
                List imagesForGroups = HideDBManager.getInstance().getImagesForGroups(list);
                runOnUiThread(() -> MoveToAlbumActivity.start(OtherAlbumActivity.this, imagesForGroups, false));
            });
        } else if (item.getId() == StringRes.removeFromOther) {
            // The toast is shown right away, while the saved order is still being rewritten in the
            // background.
            removeAlbums(list);
            ToastUtils.show(OtherAlbumActivity.this, StringRes.removedFromOther);
        } else if (item.getId() == StringRes.addShortcut) {
            ShortcutUtil.addShortcut(this, list.get(0));
            // Clears the selection when the user comes back from the system shortcut prompt.
            markRefreshOnResume();
        } else if (item.getId() == StringRes.more) {
            new ImageMenuPopup(this, this).show(view);
        } else if (item.getId() == 0) {
            SetCoverActivity.start(this, list.get(0));
            adapter.deselectAll();
        } else if (item.getId() == 1) {
            // The cover write runs off the main thread; the posted event then triggers refreshData
            // so the grid shows the change.
            BackgroundExecutor.getInstance().execute(() -> {
                HideDBManager.getInstance().insertAlbumCover(list.get(0), "");
                MainThreadEventBus.getInstance().post(ImageIndexEvent.create(0));
            });
            adapter.deselectAll();
        } else if (item.getId() == StringRes.details) {
            GroupInfoDialog.newInstance(list.get(0), true).show(getSupportFragmentManager(), getClass().toString());
        }
    }

    public static void start(Context context) {
        AndroidUtil.start(context, OtherAlbumActivity.class);
    }

    /**
     * A null list means no images are held: confirming then opens AddSelectPictureActivity to pick
     * pictures for the new album. A non-null list is moved into the new album instead.
     */
    private void showNewFileDialog(final List list) {
        NewFileDialog newFileDialog = new NewFileDialog(this, new AlbumNameInputCallback() {
            @Override
            public void onBindEditText(final EditText editText) {
                // The default name is computed on the executor and only written to the field on
                // the UI thread. Selecting all on focus lets the user replace the name by typing.
                BackgroundExecutor.getInstance().execute(() -> {
                    final String defaultName = AlbumNameHelper.newAlbumName(OtherAlbumActivity.this);
                    runOnUiThread(() -> {
                        editText.setText(defaultName);
                        editText.setSelectAllOnFocus(true);
                        KeyboardUtils.showKeyboard(editText, OtherAlbumActivity.this);
                    });
                });
            }

            @Override
            public void onConfirm(Dialog dialog, String str) {
                // The entity takes the typed text as its path and derives its bucket name from
                // that path; no album record is written here.
                dialog.dismiss();
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setAlbumPath(str);
                groupEntity.setBucketName(AlbumNameHelper.getNameFromPath(str));
                if (list == null) {
                    AddSelectPictureActivity.start(OtherAlbumActivity.this, groupEntity, AppConfig.albumFilter);
                    return;
                }
                ImageActions.moveToAlbum(OtherAlbumActivity.this, list, groupEntity, null);
                adapter.deselectAll();
            }
        });
        // Any exception from show is swallowed, so the dialog just does not appear.
        try {
            newFileDialog.show();
        } catch (Exception unused) {
        }
    }

    /**
     * Package-level accessors so AlbumOptionCallback can reach the adapter and the dialog without
     * them being exposed publicly.
     */
    static AlbumAdapter2 getAdapter(OtherAlbumActivity activity) {
        return activity.adapter;
    }

    static void openNewFileDialog(OtherAlbumActivity activity, List list) {
        activity.showNewFileDialog(list);
    }

    /**
     * A new layout manager is built on every call, using the current view mode as the span count.
     * The adapter is created only once, and it needs itemTouchHelper to exist already. Every call
     * ends by reloading the data.
     */
    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(this, ViewConfig.getInstance().getViewMode());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new AlbumAdapter2(this, itemTouchHelper, recyclerView);
            adapter.setHasStableIds(false);
            recyclerView.setAdapter(adapter);
            setPreviewRecyclerView(recyclerView);
            adapter.getSelection().setListener(this);
        }
        refreshData();
    }

    @Override
    public void onPreviewModeChanged(boolean previewMode) {
        adapter.setPreviewMode(previewMode);
    }

    @Override
    protected void onInitViews() {
        // Routes the selection bar buttons to onClick; the extra button has no use on this screen
        // and is hidden.
        secondaryBar.findViewById(ResourceIds.deleteButton).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.removeButton).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.shareButton).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.mergeButton).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.moreButton).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.extraButton).setVisibility(View.GONE);
    }

    public void markRefreshOnResume() {
        needsRefresh = true;
    }

    @Override
    protected Object getExtraData() {
        return AlbumHelper.getSpecialAlbums(this, AppConfig.albumFilter);
    }

    @Override
    protected void onExtraDataChanged(Object data) {
        // The cast assumes the delivered data is a List. Later actions such as removeAlbums work
        // on this field, so it must match what the adapter shows.
        albums = (List) data;
        adapter.setAlbums(albums);
        // The header view doubles as the grid's empty view, so it shows when no albums load.
        recyclerView.setEmptyView(headerView);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public List getSelectedEntities() {
        // Supplies the fixed default menu items for the menu callback, whatever is selected.
        return DefaultMenuItems.getItems();
    }

    @Override
    public List getImageEntities() {
        // Builds the options for the current selection. Example: with two albums selected, rename,
        // details and more are disabled and the shortcut entry is left out. With one album
        // selected, and shortcuts supported, all entries are enabled.
        List groups = adapter.getSelection().getSelected();
        List items = new ArrayList();

        MenuItem2 rename = MenuItem2.create(StringRes.rename);
        MenuItem2 info = MenuItem2.create(StringRes.details);
        MenuItem2 more = MenuItem2.createExpandable(StringRes.more);

        boolean single = groups.size() == 1;
        if (!single) {
            rename.setEnabled(false);
            info.setEnabled(false);
        }

        // When every selected album is pinned, the first entry is unhide; otherwise it is hide.
        boolean allPinned = AlbumHelper.allPinned(groups);
        if (allPinned) {
            items.add(MenuItem2.create(StringRes.unhide));
        } else {
            items.add(MenuItem2.create(StringRes.hide));
        }
        items.add(rename);
        items.add(MenuItem2.create(StringRes.copyToAlbum));
        items.add(MenuItem2.create(StringRes.moveToAlbum));
        items.add(MenuItem2.create(StringRes.removeFromOther));

        if (single && ShortcutUpdater.getInstance().isShortcutSupported()) {
            items.add(MenuItem2.create(StringRes.addShortcut));
        }

        if (!single) {
            more.setEnabled(false);
        }
        items.add(more);
        items.add(info);
        items.add(MenuItem2.create(StringRes.play));
        return items;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // Initialize toolbar with title and menu
        if (toolbar != null) {
            toolbar.setTitle(StringRes.otherAlbums);
            // The overflow action view opens the option picker built from buildMenuItems; the
            // double-click check stops a quick second tap from opening a second picker.
            toolbar.inflateMenu(ResourceIdsGroupTwo.toolbarMenu);
            MenuItem menuItem = toolbar.getMenu().findItem(ResourceIds.menuMore);
            if (menuItem != null) {
                View actionView = menuItem.getActionView();
                if (actionView != null) {
                    actionView.setOnClickListener(v -> {
                        if (ViewUtils.isDoubleClick()) return;
                        OptionPickerDialog dialog = OptionPickerDialog.newInstance(OtherAlbumActivity.this, OtherAlbumActivity.this, buildMenuItems());
                        dialog.show();
                    });
                }
            }
        }

        // Initialize album grid views
        refreshLayout = (AutoRefreshLayout) findViewById(ResourceIds.autoRefreshLayout);
        recyclerView = (GalleryRecyclerView) findViewById(ResourceIds.recyclerView);

        refreshLayout.setTargetView(recyclerView);
        recyclerView.setFastScrollEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(DimenRes.albumSpacing)));
        recyclerView.addItemDecoration(new GridItemDecoration());

        // Only albums up to the album count that are not pinned can be dragged
        DragCallback callback = new DragCallback(position ->
                position <= adapter.getAlbumCount() && !adapter.isPinned(position));
        callback.setDragEnabled(false);
        // Must be created before setupRecyclerView, because the adapter's constructor takes this
        // helper.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        headerView = findViewById(ResourceIds.albumHeader);
        ViewUtils.bindGroupHeader(headerView, new GroupEntity(11, ""));

        // Runs last, after the views, decorations and drag helper it depends on are in place.
        setupRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityOtherAlbum;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        // Handles the screen-level options first; any other id goes to handleMenuItem for
        // selection actions.
        if (item.getId() == StringRes.permission) {
            requestStoragePermission();
        } else if (item.getId() == StringRes.selectAll) {
            if (adapter.getAlbums().isEmpty()) {
                ToastUtils.show(OtherAlbumActivity.this, StringRes.noAlbums);
            } else {
                adapter.selectAll();
            }
        } else if (item.getId() == StringRes.sort) {
            new ImageSortDialog(this, 1).show();
        } else if (item.getId() == StringRes.columns) {
            DialogHelper.showCountDialog(this, 0, new SelectOptions(false));
        } else if (item.getId() == StringRes.play) {
            // With nothing selected, play shows images from every album, in reverse when
            // AppConfig.reverseOrder is set. With albums selected, it shows images from those
            // albums only, in the order the query returns.
            final List selected = adapter.getSelection().getSelected();
            BackgroundExecutor.getInstance().execute(() -> {
                List items;
                if (selected.isEmpty()) {
                    List albums = adapter.getAlbums();
                    if (albums.isEmpty()) {
                        ToastUtils.show(OtherAlbumActivity.this, StringRes.noAlbums);
                        return;
                    } else {
                        List images = HideDBManager.getInstance().getImagesForGroups(albums);
                        if (AppConfig.reverseOrder) {
                            Collections.reverse(images);
                        }
                        items = images;
                    }
                } else {
                    items = HideDBManager.getInstance().getImagesForGroups(selected);
                }
                runOnUiThread(() -> showPreviewGroup(items, null));
            });
        } else if (item.getId() == StringRes.settings) {
            SettingActivity.start(OtherAlbumActivity.this);
        } else {
            handleMenuItem(item, view);
        }
    }

    @Override
    public void onCountChanged(int count) {
        // The select-all toggle turns on only when the count equals the adapter's album count.
        // Example: 5 of 5 selected lights it, 4 of 5 does not.
        titleView.setText(getString(StringRes.selectedCount, count));
        boolean allSelected = count == adapter.getAlbumCount();
        favoriteButton.setSelected(allSelected);
        updateSelectionButtons(count);
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Pull-to-refresh is locked while selecting, so a reload cannot change the list under the
        // selection.
        refreshLayout.setRefreshLocked(selectMode);
        if (selectMode) {
            viewFlipper.setDisplayedChild(1);
            // clearAnimation cancels any bar animation still running before the next one starts,
            // so quick mode toggles do not overlap. When leaving select mode the bar is only
            // animated out; its visibility is not changed here.
            secondaryBar.clearAnimation();
            secondaryBar.setVisibility(View.VISIBLE);
            secondaryBar.startAnimation(showBarAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            secondaryBar.clearAnimation();
            secondaryBar.startAnimation(hideBarAnimation);
        }
        // Each mode change resets the title to zero selected and turns off the select-all toggle.
        titleView.setText(getString(StringRes.selectedCount, 0));
        favoriteButton.setSelected(false);
    }

    // Merging needs at least two selected albums
    private void updateSelectionButtons(int count) {
        if (count > 1) {
            View view = secondaryBar.findViewById(ResourceIds.mergeButton);
            view.setEnabled(true);
            // Example: a count of 1 disables the button and dims it to 0.3 alpha; a count of 2
            // enables it at full alpha.
            secondaryBar.findViewById(ResourceIds.mergeButton).setAlpha(1.0f);
        } else {
            View view = secondaryBar.findViewById(ResourceIds.mergeButton);
            view.setEnabled(false);
            secondaryBar.findViewById(ResourceIds.mergeButton).setAlpha(0.3f);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open preview, then leaves select mode, and only finishes the screen
        // when neither applies.
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        } else if (adapter.getSelection().isSelectMode()) {
            adapter.deselectAll();
        } else {
            AndroidUtil.end(OtherAlbumActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isDoubleClick()) return;
        // The base class handles its own clicks first. Each button below needs at least one
        // selected album and otherwise shows a toast.
        super.onClick(v);
        final List<GroupEntity> selected = adapter.getSelection().getSelected();
        int id = v.getId();
        if (id == ResourceIds.deleteButton) {
            if (selected.isEmpty()) {
                ToastUtils.show(OtherAlbumActivity.this, StringRes.selectFirst);
            } else {
                BackgroundExecutor.getInstance().execute(() -> {
                    List imagesForGroups = HideDBManager.getInstance().getImagesForGroups(selected);
                    // The selected albums and their images go together to the delete dialog, and
                    // the selection clears when it reports completion.
                    runOnUiThread(() -> deleteImagesWithTitles(selected, imagesForGroups, () -> adapter.deselectAll()));
                });
            }
        } else if (id == ResourceIds.removeButton) {
            if (selected.isEmpty()) {
                ToastUtils.show(OtherAlbumActivity.this, StringRes.selectFirst);
            } else {
                BackgroundExecutor.getInstance().execute(() -> {
                    List imagesForGroups = HideDBManager.getInstance().getImagesForGroups(selected);
                    // The selection is cleared only when the action reports success, so a
                    // cancelled action keeps the albums selected.
                    runOnUiThread(() -> ImageActions.deleteSelected(OtherAlbumActivity.this, imagesForGroups, result -> {
                        if (result) {
                            adapter.deselectAll();
                        }
                    }));
                });
            }
        } else if (id == ResourceIds.shareButton) {
            if (selected.isEmpty()) {
                ToastUtils.show(OtherAlbumActivity.this, StringRes.selectFirst);
            } else {
                BackgroundExecutor.getInstance().execute(() -> {
                    List imagesForGroups = HideDBManager.getInstance().getImagesForGroups(selected);
                    runOnUiThread(() -> {
                        // The new SelectionManager is given the same image list twice, first to
                        // retain and then to replace, before it goes to ShareActivity.
                        SelectionManager selectionManager = new SelectionManager();
                        selectionManager.retainSelected(imagesForGroups);
                        selectionManager.replaceSelected(imagesForGroups);
                        ShareActivity.start(OtherAlbumActivity.this, imagesForGroups, selectionManager);
                    });
                });
            }
        } else if (id == ResourceIds.mergeButton) {
            if (selected.isEmpty()) {
                ToastUtils.show(OtherAlbumActivity.this, StringRes.selectFirst);
            } else {
                BackgroundExecutor.getInstance().execute(() -> {
                    final List imagesForGroups = HideDBManager.getInstance().getImagesForGroups(selected);
                    runOnUiThread(() -> {
                        // The callback keeps the loaded image list, and the dialog is stored so a
                        // later permission event can refresh it.
                        albumPickDialog = new AlbumPickDialog(OtherAlbumActivity.this, selected,
                                new AlbumOptionCallback(this, imagesForGroups));
                        albumPickDialog.show();
                    });
                });
            }
        } else if (id == ResourceIds.moreButton) {
            if (selected.isEmpty()) {
                ToastUtils.show(OtherAlbumActivity.this, StringRes.selectFirst);
            } else {
                new DetailMenuPopup(OtherAlbumActivity.this, OtherAlbumActivity.this).show(v);
            }
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Guards against a columns event arriving while the layout manager is still null.
        // refreshChecked redraws the cells for the new span count.
        if (layoutManager != null) {
            layoutManager.setSpanCount(ViewConfig.getInstance().getViewMode());
            adapter.refreshChecked();
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // Data, index, sort and album-change events all lead to a full reload through refreshData.
        refreshData();
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        refreshData();
    }

    @Subscribe
    public void onMergePermissionChange(MergePermissionEvent event) {
        if (albumPickDialog != null) {
            albumPickDialog.refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before the refresh, so one mark causes exactly one refresh on
            // the next resume.
            needsRefresh = false;
            refreshAfterChange();
        }
    }

    @Subscribe
    public void onSDLogoChange(SdLogoChangeEvent event) {
        if (adapter != null) {
            adapter.refreshChecked();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        refreshData();
    }

    @Override
    protected void refreshAfterChange() {
        // Only clears the selection; it does not reload the album data.
        if (adapter.getSelection().isSelectMode()) {
            adapter.deselectAll();
        }
    }

    public List buildMenuItems() {
        // Each entry has two icon ids and a label id, and onMenuItemClick dispatches on the label
        // id. The divider separates the view options from play and settings.
        List items = new ArrayList();
        items.add(MenuItemFactory.create(DrawableIds.selectAll, DrawableIds.selectAllAlt, StringRes.selectAll));
        items.add(MenuItemFactory.create(DrawableIds.sort, DrawableIds.sortAlt, StringRes.sort));
        items.add(MenuItemFactory.create(DrawableIds.columns, DrawableIds.columnsAlt, StringRes.columns));
        items.add(CommonMenuItems.divider());
        items.add(MenuItemFactory.create(DrawableIds.play, DrawableIds.playAlt, StringRes.play));
        items.add(MenuItemFactory.create(DrawableIds.settings, DrawableIds.settingsAlt, StringRes.settings));
        return items;
    }
}
