/*
 * Lists trashed images in a selectable grid, restores or acts on a selection from the bottom bar,
 * and offers bulk select, restore and delete through a toolbar menu. getExtraData builds the list
 * from the trash entries whose file still exists. onExtraDataChanged takes that list, hands it to
 * the adapter, sets the first-load scroll and empty view, and rewrites the keep-days summary.
 * Selection state lives in the adapter's selection object. Its listener callbacks on this activity
 * update the selected-count title, the select-all indicator and the bottom bar. Event-bus handlers
 * and a keep-days check in onResume call refreshData so the grid follows changes made elsewhere.
 */
package com.prisario.gallery.activity;

import app.dialog.DialogHelper;
import app.dialog.OptionPickerDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseImageActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.lb.library.AndroidUtil;

import app.album.AdManager;
import app.album.SelectionManager;
import app.album.ViewConfig;

import app.common.AppConfig;
import app.common.ImageActions;
import app.common.ViewUtils;

import app.database.AlbumDataManager;

import app.event.DataRefreshEvent;
import app.event.ImageIndexEvent;
import app.event.TrashChangeEvent;

import helper.ToolHelper;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.ResourceIdsGroupTwo;
import app.ids.StringRes;

import app.util.FileUtils;
import util.ToastUtils;

import app.menu.MenuItem2;
import app.menu.MenuItemFactory;

import gallery.adapter.TrashPhotoAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import decoration.GridItemDecoration;
import org.greenrobot.eventbus.Subscribe;

public class TrashActivity extends BaseImageActivity implements SelectionManager.SelectionListener {
    private TextView summaryText;
    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private TrashPhotoAdapter adapter;
    private boolean firstLoad;
    private int lastCount;
    private View emptyView;
    private ToolHelper toolHelper;

    private void initRecyclerView() {
        // The column count is read from ViewConfig on every call, so each call applies a fresh
        // layout manager. The adapter is built only on the first call; later calls reuse it and
        // just reload.
        GridLayoutManager layoutManager = new GridLayoutManager(this, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);

        if (adapter == null) {
            adapter = new TrashPhotoAdapter(this);
            adapter.setup(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            // Registering this activity as the selection listener routes count, data and mode
            // changes into onCountChanged, onDataChanged and onSelectModeChanged.
            adapter.getSelection().setListener(this);
        }
        refreshData();
    }

    /* ===================== 启动 ===================== */

    public static void start(BaseActivity activity) {
        // The trash screen opens only from the callback passed to the interstitial step, so the
        // launch waits for that ad flow to call back.
        AdManager.showInterstitialFeatures(activity, () ->
                activity.startActivity(new Intent(activity, TrashActivity.class))
        );
    }

    /* ===================== UI ===================== */

    private void setSelectAllChecked(boolean checked) {
        // Here favoriteButton acts as the select-all indicator, and onFavoriteToggled turns its
        // toggle into the adapter's select mode.
        favoriteButton.setSelected(checked);
    }

    private void resetSelectionText() {
        // This runs on every select-mode change, so the header restarts at zero selected and the
        // indicator clears.
        titleView.setText(getString(StringRes.selectedCount, 0));
        favoriteButton.setSelected(false);
    }

    @Override
    protected void onFavoriteToggled(boolean selected) {
        adapter.setSelectMode(selected);
    }

    @Override
    protected List getImages() {
        // Returns a new list, so callers hold a snapshot that later changes to the selection do
        // not alter.
        return new ArrayList<>(adapter.getSelection().getSelected());
    }

    @Override
    protected void onInitViews() {
        bottomBar.findViewById(ResourceIds.trashButton).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.restoreButton).setOnClickListener(this);
    }

    /* ===================== 数据 ===================== */

    @Override
    protected Object getExtraData() {
        // An entry is kept only if its trash path is non-empty and the file exists on disk. When
        // reverseOrder is set the order is flipped, so the last entry comes first.
        List<ImageEntity> result = new ArrayList<>();
        // The unchecked cast assumes every trash entry is an ImageEntity; any other element type
        // would throw ClassCastException inside the loop.
        for (ImageEntity image : (List<ImageEntity>) AlbumDataManager.getInstance().getTrashImages()) {
            // Only entries whose trashed file still exists are listed
            if (!TextUtils.isEmpty(image.getTrashPath()) && FileUtils.exists(image.getTrashPath())) {
                result.add(image);
            }
        }
        if (AppConfig.reverseOrder) {
            Collections.reverse(result);
        }
        return result;
    }

    @Override
    protected void onExtraDataChanged(Object data) {
        List<ImageEntity> entities = (List<ImageEntity>) data;
        adapter.setItems(entities);

        // On the first load the scroll is posted so it runs after the new items are laid out. With
        // reverseOrder set it targets the last item, for example position 9 of 10; otherwise it
        // targets position 0. The empty view is attached only after that first scroll, and right
        // away on later loads.
        if (firstLoad) {
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(
                        AppConfig.reverseOrder ? adapter.getItemCount() - 1 : 0
                );
                firstLoad = false;
                recyclerView.setEmptyView(emptyView);
            });
        } else {
            recyclerView.setEmptyView(emptyView);
        }

        summaryText.setText(getString(StringRes.trashKeepDaysFormat, AppConfig.trashKeepDays));

        // The ToolHelper is created lazily on the first data delivery and reused after that, being
        // refreshed on each change.
        if (toolHelper == null) {
            toolHelper = new ToolHelper(this);
        }
        toolHelper.refresh();
    }

    @Override
    protected void refreshAfterChange() {
        // After a change, select mode is left only if it is active; otherwise the selection is
        // untouched.
        if (adapter.getSelection().isSelectMode()) {
            adapter.deselectAll();
        }
    }

    /* ===================== 生命周期 ===================== */

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        firstLoad = true;
        // lastCount records the keep-days setting at creation so onResume can tell when it has
        // changed and reload.
        lastCount = AppConfig.trashKeepDays;

        if (toolbar != null) {
            toolbar.setTitle(getString(StringRes.trash));
            toolbar.inflateMenu(ResourceIdsGroupTwo.toolbarMenu);

            MenuItem item = toolbar.getMenu().findItem(ResourceIds.menuMore);
            if (item != null) {
                View menuButton = item.getActionView();
                if (menuButton != null) {
                    menuButton.setOnClickListener(view -> {
                        // The early return drops a tap that ViewUtils reports as a repeat, so the
                        // option dialog does not open twice.
                        if (ViewUtils.isDoubleClick()) return;
                        OptionPickerDialog.newInstance(
                                TrashActivity.this,
                                TrashActivity.this,
                                createMenuItems()
                        ).show();
                    });
                }
            }
        }

        summaryText = findViewById(ResourceIds.trashSummary);
        selectLayout = findViewById(ResourceIds.slidingSelectLayout);
        recyclerView = findViewById(ResourceIds.recyclerView);

        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.addItemDecoration(new GridItemDecoration());
        recyclerView.setVisibility(View.GONE);

        emptyView = findViewById(ResourceIds.emptyView);
        ViewUtils.bindGroupHeader(
                emptyView,
                new GroupEntity(13, getString(StringRes.trash))
        );

        initRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityTrash;
    }

    /* ===================== 菜单 ===================== */

    public List createMenuItems() {
        // Builds four entries. onMenuItemClick dispatches on each entry's title string id, so the
        // ids used here must match the ones compared there.
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItemFactory.create(
                DrawableIds.iconSelect,
                DrawableIds.iconSelectSecondary,
                StringRes.select
        ));
        items.add(MenuItemFactory.create(
                DrawableIds.iconRestore,
                DrawableIds.iconRestoreSecondary,
                StringRes.restoreAll
        ));
        items.add(MenuItemFactory.create(
                DrawableIds.iconDelete,
                DrawableIds.iconDeleteSecondary,
                StringRes.deleteAll
        ));
        items.add(MenuItemFactory.create(
                DrawableIds.iconSettings,
                DrawableIds.iconSettingsSecondary,
                StringRes.settings
        ));
        return items;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getTitleId() == StringRes.select) {
            // Each bulk action first checks the adapter's list and shows a no-items toast instead
            // of acting when it is empty.
            if (adapter.getItemList().isEmpty()) {
                ToastUtils.show(this, StringRes.noItems);
                return;
            }
            adapter.selectAll();
        } else if (item.getTitleId() == StringRes.restoreAll) {
            // Restore-all copies the current list before the emptiness check and passes that copy
            // on, so later changes to the adapter list do not affect it.
            ArrayList<ImageEntity> items =
                    new ArrayList<>(adapter.getItemList());
            if (adapter.getItemList().isEmpty()) {
                ToastUtils.show(this, StringRes.noItems);
                return;
            }
            ImageActions.restoreFromPrivacy(this, items, null);
        } else if (item.getTitleId() == StringRes.deleteAll) {
            List<ImageEntity> images = adapter.getItemList();
            if (images.isEmpty()) {
                ToastUtils.show(this, StringRes.noItems);
                return;
            }
            // Deletion runs only inside the callback given to the selection dialog. It receives
            // the adapter's own list and then reloads through refreshData.
            DialogHelper.showSelectionDialog(
                    this,
                    images,
                    null,
                    null,
                    v -> {
                        ImageActions.deleteImages(this, images, null, null);
                        refreshData();
                    }
            );
        } else if (item.getTitleId() == StringRes.settings) {
            SettingActivity.start(this);
        }
    }

    /* ===================== 选择回调 ===================== */

    @Override
    public void onCountChanged(int count) {
        titleView.setText(getString(StringRes.selectedCount, count));
        // The select-all indicator is on only when every item is selected: 5 of 5 sets it, 4 of 5
        // clears it.
        setSelectAllChecked(count == adapter.getItemCount());
    }

    @Override
    public void onDataChanged() {
        adapter.refreshCheckState();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        if (selectMode) {
            // Entering select mode shows flipper child 1 and slides the bottom bar in;
            // clearAnimation first stops any bar animation still running. On leaving, the bar only
            // gets the hide animation, and its visibility is not changed in this method.
            viewFlipper.setDisplayedChild(1);
            bottomBar.clearAnimation();
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(showBarAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            bottomBar.clearAnimation();
            bottomBar.startAnimation(hideBarAnimation);
        }
        resetSelectionText();
    }

    /* ===================== 返回 ===================== */

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, and the activity ends only when no selection mode is
        // active.
        if (adapter.getSelection().isSelectMode()) {
            adapter.deselectAll();
        } else {
            AndroidUtil.end(this);
        }
    }

    /* ===================== 点击事件 ===================== */

    @Override
    public void onClick(View view) {
        // A repeated tap is dropped before the base class or the branches below see the click.
        if (ViewUtils.isDoubleClick()) return;

        super.onClick(view);
        int id = view.getId();

        if (id == ResourceIds.trashButton) {
            List images = getImages();
            if (images.isEmpty()) {
                ToastUtils.show(this, StringRes.noSelection);
                return;
            }
            // The selection is cleared and the list reloaded only on success; on failure the
            // selection stays in place.
            ImageActions.trashImages(this, images, success -> {
                if (success) {
                    adapter.deselectAll();
                    refreshData();
                }
            });
        } else if (id == ResourceIds.restoreButton) {
            List images = getImages();
            if (images.isEmpty()) {
                ToastUtils.show(this, StringRes.noSelection);
                return;
            }
            // A successful restore clears the selection but does not call refreshData in this
            // callback.
            ImageActions.restoreFromPrivacy(this, images, success -> {
                if (success) {
                    adapter.deselectAll();
                }
            });
        }
    }

    /* ===================== 事件监听 ===================== */

    @Subscribe
    public void onDataChange(TrashChangeEvent event) {
        // Each of the three subscribed handlers reacts to its event by reloading the whole list
        // through refreshData.
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list reloads only when the keep-days setting differs from the value last seen, and
        // only once the adapter exists.
        if (adapter != null && lastCount != AppConfig.trashKeepDays) {
            lastCount = AppConfig.trashKeepDays;
            refreshData();
        }

        summaryText.setText(getString(StringRes.trashKeepDaysFormat, AppConfig.trashKeepDays));
        // A keep-days value of -1 hides the summary line; any other value shows it.
        summaryText.setVisibility(
                AppConfig.trashKeepDays == -1 ? View.GONE : View.VISIBLE
        );
    }

    @Subscribe
    public void onDataChange(DataRefreshEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        refreshData();
    }
}
