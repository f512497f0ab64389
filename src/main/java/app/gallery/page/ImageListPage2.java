/*
 * Shows the gallery's grid of grouped images with a collapsible header, a selection mode and a
 * bottom action bar. The constructor inflates the selection title bar, the page layout and the
 * action bar, then creates the grid and the adapter once. `refreshData` queues a load whose
 * payload is `AppConfig.accessGranted`. `doInBackground` reads two pages from `HideDBManager`
 * around an offset, joins a date group split between them, and returns a `LoadResult`.
 * `onPostExecute` applies it unless a newer partial publish already happened. Event-bus
 * subscriptions exist only between `attach` and `detach`. Most events end in another
 * `refreshData`.
 */
package app.gallery.page;

import app.dialog.ConfirmDialogProvider;
import app.dialog.DialogHelper;
import app.dialog.ImageInfoDialog;
import app.dialog.OptionPickerDialog;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.behavior.HeaderLayoutBehavior;
import com.prisario.gallery.view.expandview.ExpandLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import app.album.AdController;
import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;

import behavior.HeaderOffsetListener;

import app.billing.BillingChangeEvent;

import app.common.AppConfig;
import app.common.ImageActions;
import app.common.TipHelper;
import app.common.ViewUtils;

import app.data.HideDBManager;

import app.event.ColumnsChangeEvent2;
import app.event.ConfigChangeEvent;
import app.event.DataResetEvent;
import app.event.DataUpdateEvent;
import app.event.DateViewChangeEvent;
import app.event.DisplayOptionsEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.PositionEvent;
import app.event.SlideModeChangeEvent;
import app.event.ViewRefreshEvent;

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

import util.PermissionUtils;

import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import gallery.adapter.ImageGroupAdapter2;

import java.util.ArrayList;
import java.util.List;

public class ImageListPage2 extends BaseGalleryPresenter implements SelectionManager.SelectionListener {

    private ImageGroupAdapter2 adapter;
    private GalleryRecyclerView recyclerView;
    private SlidingSelectLayout slidingSelectLayout;
    private LottieAnimationView loadingAnimation;
    private View emptyView, permissionView;
    private Toolbar toolbar;
    private ExpandLayout expandLayout;
    private ViewFlipper viewFlipper;
    private View bottomView, headerView;
    private HeaderLayoutBehavior headerBehavior;
    private ViewGroup container;
    private GridLayoutManager layoutManager;
    /**
     * Set from `allSelectable()` on each count change. It picks the unfavorite label in
     * `buildActionItems` and is passed negated to `setFavorite`.
     */
    private boolean canToggleAll;
    // 是否需要滚动到默认位置
    private boolean needsScroll = true;
    /**
     * Position taken from the last `PositionEvent`. Any value from 1 to 199 makes the next load
     * use a nonzero offset and publish a partial merge first. The merge on the UI thread resets it
     * to 0.
     */
    private int mediaCount = 0;
    /**
     * Timestamp of the last partial publish from `mergeLoadedItems`. `onPostExecute` drops any
     * result whose load started earlier. The load that made the partial publish carries the same
     * timestamp, so its full result still applies.
     */
    private long lastLoadTime = 0;

    /**
     * Carries one load from the background thread to `onPostExecute`: the joined item list, the
     * album list and the load's start time.
     */
    static class LoadResult {
        List items;
        List options;
        long timestamp;
    }

    // Publishes the loaded page joined with the current groups before the rest has loaded
    private void mergeLoadedItems(List groups, List loaded, long timestamp) {
        // Normal order example: with `groups` [A,B,C,D,E] and `loaded` ending in C, the index is 2
        // and the result is `loaded` followed by [D,E]. Reverse order example: with `groups`
        // [A,B,C,D] and `loaded` [X,C,D'], the index of C is 2 and the result is [A,B,C,D']. If
        // the element is not found, nothing is published. In normal order `loaded` must be
        // non-empty, which the caller ensures.
        int boundaryIndex;
        if (AppConfig.reverseOrder) {
            boundaryIndex = loaded.size() > 1 ? groups.indexOf(loaded.get(1)) : -1;
        } else {
            boundaryIndex = groups.indexOf(loaded.get(loaded.size() - 1));
        }
        if (boundaryIndex != -1) {
            List merged = new ArrayList();
            if (AppConfig.reverseOrder) {
                merged.addAll(groups.subList(0, boundaryIndex));
                merged.addAll(loaded.subList(1, loaded.size()));
            } else {
                merged.addAll(loaded);
                merged.addAll(groups.subList(boundaryIndex + 1, groups.size()));
            }
            // Runs on the UI thread and applies only while `mediaCount` is still nonzero. It then
            // records the timestamp and clears the count, so at most one partial publish happens
            // per position event.
            activity.runOnUiThread(() -> {
                if (mediaCount != 0) {
                    adapter.setGroups(merged);
                    lastLoadTime = timestamp;
                    mediaCount = 0;
                }
            });
        }
    }


    private void setupRecyclerView() {
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        // The span count comes from `ViewConfig` at build time. `onColumnsChange` changes it
        // later.
        layoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter and its selection listener are created only once. The group header
        // decoration is added on every call.
        if (adapter == null) {
            adapter = new ImageGroupAdapter2(activity, null);
            adapter.bindLayout(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectManager().setListener(this);
        }
        // The loading animation started above keeps playing until `onPostExecute` sees items, edit
        // rights or storage access.
        recyclerView.addItemDecoration(new GroupHeaderDecoration(activity, bottomView, headerView, adapter, adapter));
    }

    private void initViews() {
        // `contentView`, `cancelIcon`, `selectAllIcon`, `countText`, `tipView`, `toolbarView` and
        // `editable` are inherited fields. Setting `rootView` here means `BasePage.attach` never
        // needs `createView`.
        contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.selectTitleBar, null);
        cancelIcon = contentView.findViewById(ResourceIds.selectCancel);
        cancelIcon.setOnClickListener(this);
        selectAllIcon = contentView.findViewById(ResourceIds.selectAll);
        selectAllIcon.setOnClickListener(this);
        countText = contentView.findViewById(ResourceIds.selectCount);
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.imageListPage, null);
        toolbar = rootView.findViewById(ResourceIds.toolbar);
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(activity::onOptionsItemSelected);
            toolbar.setTitle("");
            toolbar.getMenu().clear();
            setToolbarMenu(ResourceIdsGroupTwo.mainMenu);
        }
        ((MainActivity) activity).tintToolbar(toolbar);
        tipView = rootView.findViewById(ResourceIds.tipLayout);

        updateTipVisibility();
        // The header's `CoordinatorLayout` behavior drives collapsing, offsets and the expand
        // state below. It may be null, in which case no listeners are set.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) (headerView = rootView.findViewById(ResourceIds.headerLayout)).getLayoutParams();
        headerBehavior = (HeaderLayoutBehavior) layoutParams.getBehavior();
        container = (viewFlipper = rootView.findViewById(ResourceIds.toolbarFlipper)).findViewById(ResourceIds.selectContainer);
        bottomView = rootView.findViewById(ResourceIds.bottomLayout);
        slidingSelectLayout = rootView.findViewById(ResourceIds.slidingSelectLayout);
        loadingAnimation = rootView.findViewById(ResourceIds.loadingView);
        recyclerView = rootView.findViewById(ResourceIds.recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.emptyView);
        permissionView = rootView.findViewById(ResourceIds.permissionLayout);
        rootView.findViewById(ResourceIds.permissionButton).setOnClickListener(this);
        expandLayout = rootView.findViewById(ResourceIds.expandLayout);
        expandLayout.setChildView(recyclerView);
        applyWindowInsets(expandLayout);

        if (headerBehavior != null) {
            // Expanding is allowed only outside selection mode. In normal order the header must be
            // collapsed; in reverse order it must not be.
            headerBehavior.setListener(state -> {
                boolean enabled = false;
                if (!AppConfig.reverseOrder) {
                    if (state == HeaderLayoutBehavior.STATE_COLLAPSED) {
                        enabled = adapter != null && !adapter.getSelectManager().isSelectMode();
                    }
                } else {
                    if (state != HeaderLayoutBehavior.STATE_COLLAPSED) {
                        enabled = adapter != null && !adapter.getSelectManager().isSelectMode();
                    }
                }
                expandLayout.setExpandEnabled(enabled);
            });
            headerBehavior.setOffsetListener(new HeaderOffsetListener() {
                @Override
                public void onOffsetChanged(float offset) {
                    recyclerView.setPadding(0, 0, 0, (int) offset);
                    recyclerView.setBottomOffset((int) offset);
                    slidingSelectLayout.setBottomOffset((int) offset);
                }

                @Override
                public void onScroll(float offset) {
                    // Example: bottom height 300, bottom translation -100 and header translation
                    // 200 give a sum of 300 and a visible height of 0, which marks the header
                    // collapsed. This path sets collapsed to true only, never back to false.
                    float translationSum = Math.abs(bottomView.getTranslationY()) + headerView.getTranslationY();
                    int availableHeight = bottomView.getHeight() - (int) translationSum;
                    if (availableHeight == 0) {
                        recyclerView.setHeaderCollapsed(true);
                    }
                    recyclerView.setHeaderVisibleHeight(availableHeight);
                }
            });
        }
        toolbarView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.bottomActionBar, null);
        toolbarView.findViewById(ResourceIds.bottomCollage).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.bottomAccess).setOnClickListener(this);
        // The optional button is hidden. The other five buttons route through `onClick` to
        // `handleBottomAction`.
        toolbarView.findViewById(ResourceIds.bottomOptional).setVisibility(View.GONE);
        toolbarView.findViewById(ResourceIds.bottomDelete).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.bottomShare).setOnClickListener(this);
        toolbarView.findViewById(ResourceIds.bottomMore).setOnClickListener(this);
    }

    private void handleBottomAction(View view) {
        // The selection is copied before any action runs. An empty selection only shows a toast
        // and returns.
        List selectedItems = new ArrayList<>(adapter.getSelectManager().getSelected());
        if (selectedItems.isEmpty()) {
            ToastUtils.show(activity, StringRes.noSelection);
            return;
        }
        int id = view.getId();
        if (id == ResourceIds.bottomCollage) {
            // The collage check looks at all non-trash items in the adapter, not at the selection.
            if (adapter.getNonTrashItems().isEmpty()) {
                ToastUtils.show(activity, StringRes.noItems);
            } else {
                ImageActions.showCollageMenu(activity, selectedItems);
            }
        } else if (id == ResourceIds.bottomAccess) {
            activity.requestStorageAccess(selectedItems, () -> adapter.clearSelection());
        } else if (id == ResourceIds.bottomShare) {
            ShareActivity.start(activity, adapter.getNonTrashItems(), adapter.getSelectManager());
        } else if (id == ResourceIds.bottomDelete) {
            ImageActions.deleteImagesAdaptive(activity, selectedItems, delete -> {
                if (delete) {
                    adapter.clearSelection();
                }
            }, new SelectOptions(false));
        } else if (id == ResourceIds.bottomMore) {
            new DetailMenuPopup(activity, this).show(view);
        }
    }

    private void handleMenuAction(MenuItem2 menuItem, View view) {
        List selectedImages = new ArrayList<>(adapter.getSelectManager().getSelected());
        // Titles here come from `buildActionItems` and the popups. Favorite and unfavorite both
        // call `setFavorite` with `!canToggleAll`, and the selection is cleared only if that
        // reports success.
        if ((menuItem.getTitleId() == StringRes.favorite) || (menuItem.getTitleId() == StringRes.unfavorite)) {
            boolean successful = ImageActions.setFavorite(activity, selectedImages, !canToggleAll);
            if (successful) {
                adapter.clearSelection();
            }
        } else if (menuItem.getTitleId() == StringRes.more) {
            new ImageMenuPopup(activity, this).show(view);
        } else if (menuItem.getTitleId() == StringRes.rotateLeft) {
            // Rotate, edit, set-as and rename act on the first selected item only, so at least one
            // must be selected. Left rotation is passed as 270 degrees.
            ImageActions.rotateImage((ImageEntity) selectedImages.get(0), 270);
        } else if (menuItem.getTitleId() == StringRes.rotateRight) {
            ImageActions.rotateImage((ImageEntity) selectedImages.get(0), 90);
        } else if (menuItem.getTitleId() == StringRes.rotate180) {
            ImageActions.rotateImage((ImageEntity) selectedImages.get(0), 180);
        } else if (menuItem.getTitleId() == StringRes.edit) {
            ImageActions.editImage(activity, (ImageEntity) selectedImages.get(0));
        } else if (menuItem.getTitleId() == StringRes.copyToAlbum) {
            MoveToAlbumActivity.start(activity, selectedImages, true);
        } else if (menuItem.getTitleId() == StringRes.moveToAlbum) {
            MoveToAlbumActivity.start(activity, selectedImages, false);
        } else if (menuItem.getTitleId() == StringRes.setAs) {
            ImageActions.setAsWallpaper(activity, (ImageEntity) selectedImages.get(0));
        } else if (menuItem.getTitleId() == StringRes.rename) {
            DialogHelper.showRenameDialogQuick(activity, (ImageEntity) selectedImages.get(0), done -> {
                adapter.clearSelection();
            });
        } else if (menuItem.getTitleId() == StringRes.enableOption || menuItem.getTitleId() == StringRes.disableOption) {
            activity.showConfirmDialog(selectedImages, menuItem.getTitleId() == StringRes.enableOption, done -> {
                adapter.clearSelection();
            });
        } else if (menuItem.getTitleId() == StringRes.details) {
            ImageInfoDialog.newInstance(activity, selectedImages).show(activity.getSupportFragmentManager(), activity.getClass().toString());
        }
    }

    private void setSelectButtonState(boolean selected) {
        selectAllIcon.setSelected(selected);
    }

    private void resetCountText() {
        countText.setText(activity.getString(StringRes.selectedCount, 0));
        selectAllIcon.setSelected(false);
    }

    @Override
    public List getMenuItems() {
        List itemList = new ArrayList<>();
        itemList.add(MenuItemFactory.create(DrawableIds.selectAllIcon, DrawableIds.selectAllIconAlt, StringRes.selectAll));
        itemList.add(MenuItemFactory.create(DrawableIds.emptyIcon, DrawableIds.emptyIconAlt, StringRes.emptyOption));
        itemList.add(MenuItemFactory.create(DrawableIds.countIcon, DrawableIds.countIconAlt, StringRes.countOption));
        itemList.add(MenuItemFactory.create(DrawableIds.noticeIcon, DrawableIds.noticeIconAlt, StringRes.noticeOption));
        itemList.add(CommonMenuItems.divider());
        itemList.add(MenuItemFactory.create(DrawableIds.pageIcon, DrawableIds.pageIconAlt, StringRes.pageOption));
        if (AdController.enabled) {
            itemList.add(MenuItemFactory.create(DrawableIds.adIcon, DrawableIds.adIconAlt, StringRes.adOption));
        }
        itemList.add(CommonMenuItems.divider());
        itemList.add(MenuItemFactory.create(DrawableIds.previewIcon, DrawableIds.previewIconAlt, StringRes.previewAll));
        itemList.add(MenuItemFactory.create(DrawableIds.trailingIcon, DrawableIds.trailingIconAlt, StringRes.trailingOption));
        return itemList;
    }

    @Override
    public boolean isEditable() {
        return adapter.getSelectManager().isSelectMode();
    }

    @Override
    public void onRefreshed() {
        if (headerBehavior != null) {
            // The header is treated as collapsed exactly when its translation equals the bottom
            // view's height.
            headerBehavior.animateHeader(true, false);
            recyclerView.setHeaderCollapsed(headerView.getTranslationY() == bottomView.getHeight());
        }
        if (recyclerView != null)
            recyclerView.invalidateItemDecorations();
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        if (item.getTitleId() == StringRes.selectAll) {
            if (adapter.getNonTrashItems().isEmpty()) {
                ToastUtils.show(activity, StringRes.noItems);
            } else {
                adapter.selectAll();
            }
        } else if (item.getTitleId() == StringRes.noticeOption) {
            DialogHelper.showNoticeDialog(activity, new SelectOptions(false));
        } else if (item.getTitleId() == StringRes.countOption) {
            DialogHelper.showCountDialog(activity, 1, new SelectOptions(false));
        } else if (item.getTitleId() == StringRes.emptyOption) {
            DialogHelper.showEmptyDialog(activity, new SelectOptions(false));
        } else if (item.getTitleId() == StringRes.previewAll) {
            if (adapter.getNonTrashItems().isEmpty()) {
                ToastUtils.show(activity, StringRes.noItems);
            } else {
                ((BasePreviewActivity) activity).showPreviewGroup(adapter.getNonTrashItems(), null);
            }
        } else {
            handleMenuAction(item, view);
        }
    }

    @Override
    public void onCountChanged(int count) {
        countText.setText(activity.getString(StringRes.selectedCount, count));
        // The select-all icon shows as selected only when every non-trash item is selected.
        setSelectButtonState(count == adapter.countNonTrashItems());
        canToggleAll = adapter.getSelectManager().allSelectable();
        // Collage is dimmed to 0.3 alpha and disabled when `allNotPrivate` holds for the
        // selection, and restored otherwise.
        if (AlbumHelper.allNotPrivate(adapter.getSelectManager().getSelected())) {
            toolbarView.findViewById(ResourceIds.bottomCollage).setAlpha(0.3f);
            toolbarView.findViewById(ResourceIds.bottomCollage).setEnabled(false);
        } else {
            toolbarView.findViewById(ResourceIds.bottomCollage).setAlpha(1f);
            toolbarView.findViewById(ResourceIds.bottomCollage).setEnabled(true);
        }
    }

    @Override
    public void onDataChanged() {
        adapter.refreshAll();
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
        // Registration happens after `super.attach`, so the first `refreshData` is queued before
        // any event arrives. `detach` unregisters before removing the view.
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    public void setToolbarMenu(int menuId) {
        // The menu is cleared before inflating, so repeated calls do not stack items. Action-view
        // listeners are attached only when the item and its action view exist.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuId);
        MenuItem mainItem = toolbar.getMenu().findItem(ResourceIds.menuMore);
        MenuItem gpItem = toolbar.getMenu().findItem(ResourceIds.menuPermission);
        if (mainItem != null) {
            View mainView = mainItem.getActionView();
            if (mainView != null) {
                mainView.setOnClickListener(v -> {
                    if (!ViewUtils.isDoubleClick()) {
                        OptionPickerDialog.newInstance(activity, (MainActivity) activity, getMenuItems()).show();
                    }
                });
            }
        }
        if (gpItem != null) {
            View gp = gpItem.getActionView();
            if (gp != null) {
                gp.setOnClickListener(v -> {
                    activity.requestStoragePermission();
                });
            }
        }
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        if (selectMode) {
            container.removeAllViews();
            container.addView(contentView);
            // Entering selection mode moves the selection title bar into the flipper's container
            // and shows child 1. Leaving only switches back to child 0.
            viewFlipper.setDisplayedChild(1);
            viewFlipper.setVisibility(View.VISIBLE);
            headerBehavior.animateHeader(true, false);
            recyclerView.setHeaderCollapsed(headerView.getTranslationY() == bottomView.getHeight());
        } else {
            viewFlipper.setDisplayedChild(0);
        }
        ((MainActivity) activity).setShowSecondary(selectMode);
        resetCountText();
        // Expansion is always off during selection mode and turned back on when it ends.
        expandLayout.setExpandEnabled(!selectMode);
    }

    @Override
    public List buildActionItems() {
        List selectedImages = adapter.getSelectManager().getSelected();
        List actionItems = new ArrayList<>();
        // The label flips between favorite and unfavorite according to `canToggleAll` from the
        // last count change.
        actionItems.add(MenuItem2.create(canToggleAll ? StringRes.unfavorite : StringRes.favorite));
        if (selectedImages.size() == 1) {
            AlbumHelper.hasVisibleImage(selectedImages);
        }
        actionItems.add(MenuItem2.create(StringRes.copyToAlbum));
        actionItems.add(MenuItem2.create(StringRes.moveToAlbum));
        // Set-as is offered only for a single selection for which `hasVisibleImage` is false.
        // Rename is offered for any single selection.
        if (selectedImages.size() == 1) {
            if (!AlbumHelper.hasVisibleImage(selectedImages)) {
                actionItems.add(MenuItem2.create(StringRes.setAs));
            }
            actionItems.add(MenuItem2.create(StringRes.rename));
        }
        // Exactly one of the enable and disable options is offered, chosen by `hasUnnamedImage`
        // over the selection.
        if (AlbumHelper.hasUnnamedImage(selectedImages)) {
            actionItems.add(MenuItem2.create(StringRes.enableOption));
        } else {
            actionItems.add(MenuItem2.create(StringRes.disableOption));
        }
        actionItems.add(MenuItem2.create(StringRes.details));
        return actionItems;
    }

    @Override
    public List buildOverflowItems() {
        return DefaultMenuItems.create();
    }

    public ImageListPage2(BaseGalleryActivity activity) {
        super(activity);
        initViews();
        setupRecyclerView();
    }

    // A date group split across the page boundary is joined into the earlier page's group
    public void linkBoundaryGroups(List sourceGroups, List targetGroups) {
        if (sourceGroups.isEmpty() || targetGroups.isEmpty())
            return;
        if (!((BaseImageEntity) sourceGroups.get(sourceGroups.size() - 1)).getGroupKey().equals(((BaseImageEntity) targetGroups.get(0)).getGroupKey()))
            return;
        // Scans backward from the second-to-last source element to the nearest group header and
        // appends the first target group's images to it. Example: with source [G1,x,G2,y], target
        // [G2b,z] and the same key on y and G2b, i=2 finds G2. G2 gains G2b's images and the
        // target becomes [z]. When the keys match, `targetGroups.get(0)` must be an
        // `ImageGroupEntity` because of the cast.
        for (int i = 2; i <= sourceGroups.size(); i++) {
            BaseImageEntity entity = (BaseImageEntity) sourceGroups.get(sourceGroups.size() - i);
            if (entity.isGroup()) {
                ((ImageGroupEntity) sourceGroups.get(sourceGroups.size() - i)).getImages().addAll(((ImageGroupEntity) targetGroups.get(0)).getImages());
                break;
            }
        }
        // The first target group is removed even if no header was found in the source.
        targetGroups.remove(0);
    }

    public List loadMediaPage(boolean reverse, int offset) {
        if (reverse) {
            return HideDBManager.getInstance().getRecentImages(offset);
        }
        return HideDBManager.getInstance().getImagesFromOffset(offset);
    }


    @Override
    public void refreshData() {
        // The payload is the access flag read at queue time. `onPostExecute` casts it to a boolean
        // and stores it in `editable`.
        loadAsync(AppConfig.accessGranted);
    }

    @Subscribe
    public void onBillingChange(BillingChangeEvent billingChangeEvent) {
        updateTipVisibility();
    }

    @Override
    public void onClick(View view) {
        if (!ViewUtils.isDoubleClick()) {
            int id = view.getId();
            if (id == ResourceIds.selectCancel) {
                if (adapter.getSelectManager().isSelectMode()) {
                    adapter.clearSelection();
                }
            } else if (id == ResourceIds.selectAll) {
                // `editable` is whatever the last applied load stored. Until then it holds its
                // inherited initial value.
                if (!editable) {
                    TipHelper.showTopTip(activity, StringRes.notEditableTip);
                } else {
                    // The icon's current selected state decides the toggle: selected means uncheck
                    // all, unselected means check all.
                    adapter.setAllChecked(!view.isSelected());
                }
            } else if (id == ResourceIds.permissionButton) {
                PermissionUtils.requestPermissions(activity, 2000, 3, new ConfirmDialogProvider());
            } else {
                handleBottomAction(view);
            }
        }
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 event) {
        if (layoutManager != null) {
            layoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount());
            adapter.refreshAll();
        }
    }

    @Subscribe
    public void onConfigChange(ConfigChangeEvent configChangeEvent) {
        expandLayout.regainView();
    }

    @Subscribe
    public void onDataChange(PositionEvent dataChangeEvent) {
        // Only records the position. The merge happens in the next load, triggered by some other
        // event.
        mediaCount = dataChangeEvent.getPosition();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent dateViewChangeEvent) {
        // Date view, slide mode and reset changes scroll back to the default end after the reload.
        // Other refresh events keep the current position.
        needsScroll = true;
        refreshData();
    }

    @Subscribe
    public void onPermissionAccess(ViewRefreshEvent viewRefreshEvent) {
        if (permissionView != null) {
            permissionView.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSlideModeChange(SlideModeChangeEvent slideModeChangeEvent) {
        needsScroll = true;
        refreshData();
    }

    @Override
    protected Object doInBackground(Object payload) {
        LoadResult result = new LoadResult();
        result.items = new ArrayList();
        result.timestamp = System.currentTimeMillis();
        // The adapter's groups are copied into a new list, so the merge reads a fixed snapshot
        // while the background work runs.
        List groups = new ArrayList<>(adapter.getGroups());
        // Example: normal order with `mediaCount` 50 gives offset 200. Reverse order with 1000
        // non-trash items and `mediaCount` 50 gives 1000+50-200 = 850. A `mediaCount` of 0 or
        // below, or 200 and above, forces offset 0.
        int offset = AppConfig.reverseOrder && !groups.isEmpty()
                ? adapter.countNonTrashItems() + mediaCount - 200
                : 200;
        if (mediaCount <= 0 || mediaCount >= 200) {
            offset = 0;
        }
        // `prevList` is read with the opposite direction flag from `nextList`. A partial merge is
        // published only with a nonzero offset, existing groups and a non-empty `prevList`.
        List prevList = loadMediaPage(!AppConfig.reverseOrder, offset);
        if (!groups.isEmpty() && !prevList.isEmpty() && offset != 0) {
            mergeLoadedItems(groups, prevList, result.timestamp);
        }
        List nextList = loadMediaPage(AppConfig.reverseOrder, offset);
        // The lists are ordered so the earlier page comes first: in reverse order `nextList` goes
        // before `prevList`, otherwise after it. `linkBoundaryGroups` folds the split group into
        // the earlier list.
        if (AppConfig.reverseOrder) {
            linkBoundaryGroups(nextList, prevList);
            result.items.addAll(nextList);
            result.items.addAll(prevList);
        } else {
            linkBoundaryGroups(prevList, nextList);
            result.items.addAll(prevList);
            result.items.addAll(nextList);
        }
        result.options = AlbumHelper.getAlbumsFromDb();
        return result;
    }

    @Override
    public boolean onBackPressed() {
        if (adapter.getSelectManager().isSelectMode()) {
            adapter.clearSelection();
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Object payload, Object result) {
        LoadResult loadResult = (LoadResult) result;
        List items = loadResult.items;
        List options = loadResult.options;
        // The album list is stored before the staleness check, so even a dropped result refreshes
        // it.
        AlbumHelper.albumList = options;
        // A load that started before the last partial publish is discarded. Equal timestamps pass.
        if (loadResult.timestamp < lastLoadTime)
            return;
        adapter.setGroups(items);
        editable = (boolean) payload;
        // The loading animation stays until the load reports edit rights, returns items, or
        // storage access is granted.
        if (editable || !items.isEmpty() || AppConfig.accessGranted) {
            loadingAnimation.cancelAnimation();
            loadingAnimation.setVisibility(View.GONE);
            recyclerView.setEmptyView(emptyView);
        }
        if (needsScroll) {
            // Posting lets the scroll run after the adapter update, to the last item in reverse
            // order or to position 0 otherwise.
            recyclerView.post(() -> {
                int scrollPosition = AppConfig.reverseOrder ? adapter.getItemCount() - 1 : 0;
                recyclerView.scrollToPosition(scrollPosition);
                needsScroll = false;
            });
        }
        if (editable) {
            expandLayout.setCounts(adapter.countTrashedItems(), adapter.countNormalItems());
            expandLayout.showBottom(AppConfig.reverseOrder);
        }
        ((MainActivity) activity).setSelectedCount(adapter.countNonTrashItems());
        // The permission panel is shown or hidden after every applied load. `ViewRefreshEvent`
        // only ever hides it.
        if (PermissionUtils.isPermissionMissing(activity, 3)) {
            permissionView.setVisibility(View.VISIBLE);
        } else {
            permissionView.setVisibility(View.GONE);
        }
    }

    @Override
    public int findPosition(ImageEntity item) {
        // The grid scrolls only when the item is found. Otherwise the adapter's negative index is
        // returned unchanged.
        int position = adapter.indexOfImage(item);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return position;
    }
    @Subscribe
    public void onDataChange(DataUpdateEvent dataChangeEvent) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent dataChangeEvent) {
        refreshData();
    }

    @Subscribe
    public void onDisplayOptions(DisplayOptionsEvent displayOptionsEvent) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(DataResetEvent dataChangeEvent) {
        needsScroll = true;
        refreshData();
    }
}
