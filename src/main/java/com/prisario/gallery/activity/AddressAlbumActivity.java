/*
 * Lists albums grouped by address in a grid. Users can select groups to delete their images or to
 * see one group's details, and the toolbar menu previews every address image. initView finds the
 * views and calls initAdapter, which sets the grid layout, creates the adapter once and calls
 * loadData. onExtraDataChanged copies a delivered list into the shared items list and hands it to
 * the adapter. Data-update, image-index and sort events all reload through loadData, and the
 * adapter's selection manager reports back through onCountChanged and onSelectModeChanged.
 */
package com.prisario.gallery.activity;

import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.album.AdManager;
import app.album.ViewConfig;
import app.common.AppConfig;
import app.common.ViewUtils;
import app.data.HideDBManager;
import app.dialog.GroupInfoDialog;
import app.dialog.OptionPickerDialog;
import app.dialog.ThumbnailStyleDialog;
import app.event.DataUpdateEvent;
import app.event.ImageIndexEvent;
import app.event.SortTypeChangeEvent;
import executor.BackgroundExecutor;
import app.menu.CommonMenuItems;
import app.menu.MenuItem2;
import app.menu.MenuItemFactory;
import media.album.photo.gallery.R;
import app.util.AppHolder;
import util.ToastUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;
import com.lb.library.AndroidUtil;

import gallery.adapter.AlbumAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

/**
 * initAdapter registers the class with the adapter's selection manager, so selection count and
 * mode changes arrive here. It is also passed to OptionPickerDialog as the menu's receiver.
 */
public class AddressAlbumActivity extends BasePreviewActivity implements AlbumSelection.MenuClickListener {

    private AutoRefreshLayout refreshLayout;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private AlbumAdapter albumAdapter;
    /**
     * onExtraDataChanged clears and refills this one instance instead of replacing it, so every
     * setAlbums call receives the same list object.
     */
    private final List items = new ArrayList();

    @Override
    public void onBackPressed() {
        // Back first closes an open preview, then leaves select mode, and only after both fall
        // through does the activity close.
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        if (albumAdapter.getSelectionManager().isSelectMode()) {
            albumAdapter.exitSelectMode();
            return;
        }
        // Last activity in the stack: bring up the launcher screen before closing
        if (AppHolder.getInstance().getActivityCount() <= 1) {
            // A failure to start the launch intent is only printed, and the activity still closes
            // through super.
            try {
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        // Taps judged by ViewUtils to be double clicks are dropped before the base class handles
        // the view.
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.bottom_album_delete) {
            // The selected entries are groups, not images, so their images are looked up by
            // address on a background thread. Deletion then runs on the UI thread, with
            // exitSelectMode passed as its callback.
            List entities = albumAdapter.getSelectionManager().getSelected();
            if (entities.isEmpty()) {
                ToastUtils.show(this, R.string.none_selected);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getImagesByAddresses(entities);
                runOnUiThread(() -> deleteImages(entities, images, () -> albumAdapter.exitSelectMode()));
            });
        } else if (viewId == R.id.bottom_album_more) {
            if (albumAdapter.getSelectionManager().getSelected().isEmpty()) {
                ToastUtils.show(this, R.string.none_selected);
                return;
            }
            // Only the first selected group is shown. onCountChanged disables this button when
            // more than one group is selected, so a click normally arrives with exactly one
            // selected.
            GroupEntity entity = (GroupEntity) albumAdapter.getSelectionManager().getSelected().get(0);
            GroupInfoDialog.newInstance(entity, false).show(getSupportFragmentManager(), getClass().toString());
        }
    }


    /**
     * Every data update reloads the whole album list. The overload below does the same for
     * image-index events.
     */
    @Subscribe
    public void onDataChange(DataUpdateEvent event) {
        loadData();
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        loadData();
    }


    /**
     * The layout manager is rebuilt on every call. The adapter is created, attached and given the
     * selection listener only when it is still null, and both paths end by reloading data.
     */
    private void initAdapter() {
        initLayoutManager();
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(this);
            albumAdapter.setHasStableIds(true);
            recyclerView.setAdapter(albumAdapter);
            albumAdapter.getSelectionManager().setListener(this);
        }
        loadData();
    }

    @Subscribe
    public void onSortTypeChange(SortTypeChangeEvent event) {
        loadData();
    }

    /**
     * The activity is opened from AdManager's interstitial callback instead of directly.
     */
    public static void start(BaseActivity activity) {
        AdManager.showInterstitialFeatures(activity, () -> AndroidUtil.start(activity, AddressAlbumActivity.class));
    }

    private void initLayoutManager() {
        // The column count is read from ViewConfig each time this runs.
        recyclerView.setLayoutManager(new GridLayoutManager(this, ViewConfig.getInstance().getColumnCount()));
    }

    @Override
    protected void onFavoriteToggled(boolean isEditMode) {
        // The select-all button's edit flag goes straight to the adapter's select mode.
        albumAdapter.setSelectMode(isEditMode);
    }

    @Override
    protected void onInitViews() {
        // Address groups offer only delete and group details, so the play, move, copy and share
        // buttons are hidden.
        secondaryBar.findViewById(R.id.bottom_album_delete).setOnClickListener(this);
        secondaryBar.findViewById(R.id.bottom_album_video_play).setVisibility(View.GONE);
        secondaryBar.findViewById(R.id.bottom_album_move).setVisibility(View.GONE);
        secondaryBar.findViewById(R.id.bottom_album_copy).setVisibility(View.GONE);
        secondaryBar.findViewById(R.id.bottom_album_share).setVisibility(View.GONE);
        secondaryBar.findViewById(R.id.bottom_album_more).setOnClickListener(this);
    }

    @Override
    protected Object getExtraData() {
        // Supplies AlbumHelper's album list as this screen's extra data.
        return AlbumHelper.getAlbumList();
    }

    @Override
    protected void onExtraDataChanged(Object data) {
        List entities = (List) data;
        items.clear();
        items.addAll(entities);
        albumAdapter.setAlbums(items);
        // The empty view is attached once data has arrived. The refresh spinner is stopped only if
        // the refresh layout exists.
        recyclerView.setEmptyView(emptyView);
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    protected void refreshAfterChange() {
        // After a change, select mode is left only if it is active, so a normal refresh leaves the
        // screen as it is.
        if (albumAdapter.getSelectionManager().isSelectMode()) {
            albumAdapter.exitSelectMode();
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.addressAlbum));
            toolbar.inflateMenu(R.menu.menu_image_list);
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_menu);
            if (menuItem != null && menuItem.getActionView() != null) {
                menuItem.getActionView().setOnClickListener(v -> {
                    if (ViewUtils.isDoubleClick()) {
                        return;
                    }
                    OptionPickerDialog popupWindow = OptionPickerDialog.newInstance(this, this, createMenuItems());
                    popupWindow.show();
                });
            }
        }
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout.setTargetView(recyclerView);
        recyclerView.setHasFixedSize(true);
        // Grid gaps come from the grid_spacing dimension, truncated to whole pixels.
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.grid_spacing)));
        // The header bar is used as the recycler view's empty view and is bound to a group entity
        // carrying this screen's title.
        emptyView = findViewById(R.id.header_bar);
        GroupEntity entity = new GroupEntity(6, getString(R.string.addressAlbum));
        ViewUtils.bindGroupHeader(emptyView, entity);
        initAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_album_layout;
    }


    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchorView) {
        // Items are matched by their title string id. createMenuItems here never builds
        // permissionRequest, but the branch still handles it.
        if (item.getId() == R.string.permissionRequest) {
            requestStoragePermission();
        } else if (item.getId() == R.string.select) {
            // Select mode is refused when the adapter has no visible albums.
            if (albumAdapter.getVisibleAlbums().isEmpty()) {
                ToastUtils.show(this, R.string.noImages);
                return;
            }
            albumAdapter.enterSelectMode();
        } else if (item.getId() == R.string.viewOption) {
            new ThumbnailStyleDialog(this).show();
        } else if (item.getId() == R.string.preview) {
            BackgroundExecutor.getInstance().execute(() -> {
                // Address images load off the UI thread. The list is reversed in place when
                // reverseOrder is set, then previewed with no group attached.
                List images = HideDBManager.getInstance().getAddressImages();
                runOnUiThread(() -> {
                    if (images.isEmpty()) {
                        ToastUtils.show(this, R.string.noImages);
                        return;
                    }
                    if (AppConfig.reverseOrder) {
                        Collections.reverse(images);
                    }
                    showPreviewGroup(images, null);
                });
            });
        } else if (item.getId() == R.string.settings) {
            SettingActivity.start(this);
        }
    }

    @Override
    public void onCountChanged(int count) {
        titleView.setText(getString(R.string.selectedCount, count));
        // The select-all button shows as selected only when the count equals the visible album
        // count, for example 4 of 4.
        boolean allSelected = count == albumAdapter.getVisibleAlbums().size();
        favoriteButton.setSelected(allSelected);
        // Group details can only be shown for a single selection
        if (count > 1) {
            // Dimmed to 0.3 alpha while disabled, so it is clear that group details need a single
            // selection.
            secondaryBar.findViewById(R.id.bottom_album_more).setEnabled(false);
            secondaryBar.findViewById(R.id.bottom_album_more).setAlpha(0.3f);
        } else {
            secondaryBar.findViewById(R.id.bottom_album_more).setEnabled(true);
            secondaryBar.findViewById(R.id.bottom_album_more).setAlpha(1f);
        }
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Pull-to-refresh stays locked for as long as selection is active.
        refreshLayout.setRefreshLocked(selectMode);
        if (selectMode) {
            viewFlipper.setDisplayedChild(1);
            secondaryBar.clearAnimation();
            secondaryBar.setVisibility(View.VISIBLE);
            secondaryBar.startAnimation(showBarAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            secondaryBar.clearAnimation();
            secondaryBar.startAnimation(hideBarAnimation);
        }
        // Both directions start from zero selected, so the count, the select-all state and the
        // more button are reset.
        titleView.setText(getString(R.string.selectedCount, 0));
        favoriteButton.setSelected(false);
        secondaryBar.findViewById(R.id.bottom_album_more).setEnabled(true);
        secondaryBar.findViewById(R.id.bottom_album_more).setAlpha(1f);
    }

    public List createMenuItems() {
        // The order is select, view option, divider, preview and settings. Each id is the string
        // resource that onMenuItemClick matches.
        List menuItems = new ArrayList();
        menuItems.add(MenuItemFactory.create(R.drawable.popup_select_icon, R.drawable.popup_select_icon_selected, R.string.select));
        menuItems.add(MenuItemFactory.create(R.drawable.popup_new_icon, R.drawable.popup_new_icon_selected, R.string.viewOption));
        menuItems.add(CommonMenuItems.divider());
        menuItems.add(MenuItemFactory.create(R.drawable.popup_preview_icon, R.drawable.popup_preview_icon_selected, R.string.preview));
        menuItems.add(MenuItemFactory.create(R.drawable.popup_settings_icon, R.drawable.popup_settings_icon_selected, R.string.settings));
        return menuItems;
    }

}
