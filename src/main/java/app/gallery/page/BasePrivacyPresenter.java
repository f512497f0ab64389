/*
 * Shared controller for the privacy page. It builds the page and its selection bar, and turns
 * clicks and menu picks into dialogs, activities and background jobs. It keeps the selection bar
 * in step with two selection models, one for albums and one for images. The constructor inflates
 * the views in initViews and then calls the subclass's initContent, which wires adapterListener
 * and selectionListener into its adapter. Work that gathers selected items runs on
 * BackgroundExecutor and comes back with runOnUiThread before it touches views or starts
 * activities.
 */
package app.gallery.page;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.album.SelectionManager;

import app.callback.AlbumNameInputCallback;

import app.common.AppConfig;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.ViewUtils;

import app.database.AlbumDataManager;


import app.dialog.BooleanChoiceDialog;
import app.dialog.ConfirmDialog2;
import app.dialog.DialogHelper;
import app.dialog.SortDialog;
import app.dialog.TextInputDialog;
import app.dialog.ToggleCallback;
import app.dialog.ViewStyleDialog;

import app.event.MainThreadEventBus;
import app.event.PrivacyChangeEvent;
import app.event.PrivacyViewAsChangeEvent;

import executor.BackgroundExecutor;

import tip.TipManager;

import app.ids.DimenRes;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.menu.CommonMenuItems;
import app.menu.DetailMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuItemFactory;
import app.menu.MenuPopupBase;

import option.SelectOptions;

import util.DensityUtils;
import util.KeyboardUtils;
import util.ToastUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.PrivacyActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePrivacyPresenter extends BaseGalleryPresenter {
    protected SlidingSelectLayout selectLayout;
    protected GalleryRecyclerView recyclerView;
    protected LottieAnimationView animationView;
    protected List items;
    protected int itemCount;
    protected SpacingItemDecoration spacingDecoration;
    protected TipManager emptyHint;
    protected View headerView;
    protected AutoRefreshLayout refreshLayout;
    protected GridLayoutManager layoutManager;
    protected View securityBanner;
    protected View bottomBar;
    protected MenuPopupBase groupMenu;
    protected MenuPopupBase privacyMenu;

    public BasePrivacyPresenter(BaseGalleryActivity appCompatActivity) {
        super(appCompatActivity);
        // initViews must run first, because a subclass's initContent uses selectLayout and
        // recyclerView, which are set there. This class's field initializers, including
        // adapterListener and selectionListener, have already run at this point, since they
        // execute right after super returns.
        initViews();
        initContent();
    }

    /**
     * The count adds selected albums and selected images, so 2 albums and 3 images show 5.
     * Select-all is lit only when every album and every image is selected. The privacy button is
     * enabled when more than one album or at least one image is selected, so a single album on its
     * own leaves it disabled.
     */
    private void updateSelectionUi() {
        List<GroupEntity> albums = getSelector().getSelected();
        int itemSelected = albums.size() + getItemSelector().getSelected().size();
        countText.setText(activity.getString(StringRes.selectedCount, itemSelected));
        selectAllIcon.setSelected(albums.size() == getPrivateGroups().size() && getPrivateImages().size() == getItemSelector().getSelected().size());
        ((PrivacyActivity) activity).setPrivacyButtonEnabled(albums.size() > 1 || !getItemSelector().getSelected().isEmpty());
    }

    /**
     * Builds two views: the selection bar, kept in contentView, and the page, kept in rootView.
     * The grid starts hidden with its empty view disabled while the loading animation plays, and
     * the subclass's onResultSet reverses this once data arrives.
     */
    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.privacySelectBar, null);
        cancelIcon = contentView.findViewById(ResourceIds.selectCancel);
        cancelIcon.setOnClickListener(this);
        selectAllIcon = contentView.findViewById(ResourceIds.selectAll);
        selectAllIcon.setOnClickListener(this);
        countText = contentView.findViewById(ResourceIds.selectCount);

        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.privacyPage, null);
        selectLayout = rootView.findViewById(ResourceIds.slidingSelectLayout);
        refreshLayout = rootView.findViewById(ResourceIds.refreshLayout);
        // recyclerView is assigned inside the call, so the refresh layout and every later line use
        // the same view.
        refreshLayout.setTargetView(recyclerView = rootView.findViewById(ResourceIds.recyclerView));
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) activity.getResources().getDimension(DimenRes.itemSpacing), 2));
        // spacingDecoration is only built here, and the subclass adds or removes it depending on
        // what the loaded data holds.
        spacingDecoration = new SpacingItemDecoration(DensityUtils.dp2px(activity, 8), DensityUtils.dp2px(activity, 10));
        recyclerView.setVisibility(View.GONE);
        recyclerView.setEmptyViewEnabled(false);
        animationView = rootView.findViewById(ResourceIds.loadingView);
        animationView.setVisibility(View.VISIBLE);
        animationView.playAnimation();

        headerView = rootView.findViewById(ResourceIds.emptyView);
        headerView.findViewById(ResourceIds.emptyAdd).setOnClickListener(this);
        // The empty view is bound as a group header for a new GroupEntity titled with the privacy
        // group name.
        ViewUtils.bindGroupHeader(headerView, new GroupEntity(12, activity.getString(StringRes.privacyGroupName)));

        rootView.findViewById(ResourceIds.tipClose).setOnClickListener(this);
        securityBanner = rootView.findViewById(ResourceIds.securityTip);
        // The banner starts visible only while AppConfig.showSecurityTip is true, and closing the
        // tip clears that flag.
        securityBanner.setVisibility(AppConfig.showSecurityTip ? View.VISIBLE : View.GONE);
        securityBanner.setOnClickListener(this);
        bottomBar = rootView.findViewById(ResourceIds.addButton);
        bottomBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that ViewUtils.isDoubleClick reports as repeated are dropped, so a quick second tap
        // does not run an action twice.
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == ResourceIds.tipClose) {
            // hide the security tip and remember how often it was closed
            AppConfig.showSecurityTip = false;
            GallerySettings.getInstance().setCloseTip(GallerySettings.getInstance().getCloseTip() + 1);
            securityBanner.setVisibility(View.GONE);
        } else if (id == ResourceIds.securityTip) {
            SetPasswordActivity.startSecurity(activity);
        } else if (id == ResourceIds.addButton || id == ResourceIds.emptyAdd) {
            // itemCount comes from the subclass's data load. When it is zero, adding is refused
            // with a no-data toast and AddPrivacyActivity is not opened.
            if (itemCount < 1) {
                ToastUtils.show(activity, StringRes.noData);
                return;
            }
            AddPrivacyActivity.start(activity, "");
        } else if (id == ResourceIds.selectCancel) {
            exitSelectMode();
        } else if (id == ResourceIds.selectAll) {
            // The icon's selected state is passed to setSelectAll inverted, so tapping a lit icon
            // passes false.
            setSelectAll(!v.isSelected());
        } else {
            // Every other id, such as the bottom action bar items, falls through to handleClick.
            handleClick(v);
        }
    }

    /**
     * Holder that the subclass's getDefaultResult fills and onResultSet unpacks. It carries all
     * images, the albums, and the images that belong to no private album.
     */
    static class LoadResult {
        List groups;
        List images;
        List ungroupedImages;
        List placeholderList;
    }

    /**
     * Sort is listed only when getPrivateImages() is non-empty, and view style only with at least
     * 3 albums. The other entries are always listed, in this order.
     */
    @Override
    public List getMenuItems() {
        List list = new ArrayList();
        list.add(MenuItemFactory.create(DrawableIds.menuSelect, DrawableIds.menuSelectPressed, StringRes.select));
        if (!getPrivateImages().isEmpty()) {
            list.add(MenuItemFactory.create(DrawableIds.menuSort, DrawableIds.menuSortPressed, StringRes.sortBy));
        }
        list.add(MenuItemFactory.create(DrawableIds.menuColumns, DrawableIds.menuColumnsPressed, StringRes.columns));
        list.add(MenuItemFactory.create(DrawableIds.menuViewAs, DrawableIds.menuViewAsPressed, StringRes.viewAs));
        if (getPrivateGroups().size() >= 3) {
            list.add(MenuItemFactory.create(DrawableIds.menuViewStyle, DrawableIds.menuViewStylePressed, StringRes.viewStyle));
        }
        // The divider separates the view options above it from the slideshow and security entries
        // below it.
        list.add(CommonMenuItems.divider());
        list.add(MenuItemFactory.create(DrawableIds.menuSlideshow, DrawableIds.menuSlideshowPressed, StringRes.slideshow));
        list.add(MenuItemFactory.create(DrawableIds.menuPassword, DrawableIds.menuPasswordPressed, StringRes.changePassword));
        list.add(MenuItemFactory.create(DrawableIds.menuSecurity, DrawableIds.menuSecurityPressed, StringRes.securitySettings));
        return list;
    }

    /**
     * Dispatches on the item's title string id, and titles with no branch are ignored.
     */
    @Override
    public void onMenuItemClick(MenuItem2 menuItem2, View view) {
        if (menuItem2.getTitleId() == StringRes.addPrivacy) {
            if (itemCount < 1) {
                ToastUtils.show(activity, StringRes.noData);
                return;
            }
            activity.showAddPrivacyDialog();
        } else if (menuItem2.getTitleId() == StringRes.select) {
            // Select mode needs at least one image or album; otherwise a toast is shown and select
            // mode is not entered.
            if (getPrivateImages().isEmpty() && getPrivateGroups().isEmpty()) {
                ToastUtils.show(activity, StringRes.noData);
                return;
            }
            onExtraAction();
        } else if (menuItem2.getTitleId() == StringRes.viewAs) {
            // In this dialog, checked means grid view. The preference is written and
            // PrivacyViewAsChangeEvent is posted only when the chosen value differs from the
            // stored one, so picking the current mode again does nothing.
            new BooleanChoiceDialog(activity, 1, new ToggleCallback() {
                @Override
                public boolean isChecked() {
                    return GallerySettings.getInstance().getPrivacyViewAs() == AppConfig.viewAsGrid;
                }

                @Override
                public void onChanged(boolean z5) {
                    if (z5 && GallerySettings.getInstance().getPrivacyViewAs() != AppConfig.viewAsGrid) {
                        GallerySettings.getInstance().setPrivacyViewAs(AppConfig.viewAsGrid);
                        MainThreadEventBus.getInstance().post(new PrivacyViewAsChangeEvent());
                    }
                    if (!z5 && GallerySettings.getInstance().getPrivacyViewAs() != AppConfig.viewAsAlbum) {
                        GallerySettings.getInstance().setPrivacyViewAs(AppConfig.viewAsAlbum);
                        MainThreadEventBus.getInstance().post(new PrivacyViewAsChangeEvent());
                    }
                }
            }).show();
        } else if (menuItem2.getTitleId() == StringRes.sortBy) {
            // Sort type 0 is passed when this page is a PhotoGridPage, and 1 for any other page.
            int type = !(this instanceof PhotoGridPage) ? 1 : 0;
            new SortDialog(activity, type).show();
        } else if (menuItem2.getTitleId() == StringRes.viewStyle) {
            new ViewStyleDialog(activity).show();
        } else if (menuItem2.getTitleId() == StringRes.columns) {
            DialogHelper.showCountDialog(activity, 1, new SelectOptions(false));
        } else if (menuItem2.getTitleId() == StringRes.slideshow) {
            // The slideshow runs over items, the full image list from the last load, and needs
            // that list to be non-empty.
            if (items == null || items.isEmpty()) {
                ToastUtils.show(activity, StringRes.noData);
                return;
            }
            ((BasePreviewActivity) activity).showPreviewGroup(items, null);
        } else if (menuItem2.getTitleId() == StringRes.setAs) {
            // Only the first selected image is used. buildActionItems leaves this entry enabled
            // only when at most one image and no album is selected.
            List list = getSelectedImages();
            ImageActions.setAsWallpaper(activity, (ImageEntity) list.get(0));
        } else if (menuItem2.getTitleId() == StringRes.share) {
            // Collecting the selected items can load album contents, so it runs on the background
            // executor. The list is wrapped in a new SelectionManager, and ShareActivity starts
            // back on the UI thread.
            BackgroundExecutor.getInstance().execute(() -> {
                List<ImageEntity> imageEntityList = getSelectedItems();
                SelectionManager itemSelector = new SelectionManager();
                itemSelector.retainSelected(imageEntityList);
                itemSelector.replaceSelected(this.getSelectedImages());
                activity.runOnUiThread(() -> {
                    ShareActivity.start(activity, this.items, itemSelector);
                });
            });
        } else if (menuItem2.getTitleId() == StringRes.moveTo) {
            // The selection, album contents included, is gathered off the UI thread and then
            // handed to MoveToPrivacyAlbumActivity on it.
            BackgroundExecutor.getInstance().execute(() -> {
                List selected = this.getSelectedItems();
                activity.runOnUiThread(() -> {
                    MoveToPrivacyAlbumActivity.startForMoveList(this.activity, selected);
                });
            });
        }
    }

    @Override
    public void detach() {
        super.detach();
        // Each popup is dismissed if it was created, so none stays open after the page detaches.
        if (groupMenu != null) {
            groupMenu.onDismiss();
        }
        if (privacyMenu != null) {
            privacyMenu.onDismiss();
        }
    }

    /**
     * Returns move, share and set-as, in that order. Set-as is disabled when more than one image
     * is selected, when any album is selected, or when AlbumHelper.hasVisibleImage returns true
     * for the selected images. For example, one image and no album keeps it enabled unless that
     * last check holds.
     */
    @Override
    public List buildActionItems() {
        List<ImageEntity> album = getSelectedImages();
        List list2 = new ArrayList();
        list2.add(MenuItem2.create(StringRes.moveTo));
        list2.add(MenuItem2.create(StringRes.share));
        MenuItem2 menuItem2 = MenuItem2.create(StringRes.setAs);
        if (album.size() > 1 || !getSelector().getSelected().isEmpty() || AlbumHelper.hasVisibleImage(album)) {
            menuItem2.setEnabled(false);
        }
        list2.add(menuItem2);
        return list2;
    }

    /**
     * Opens a text dialog prefilled with the album's bucket name. After the checks pass, the
     * rename runs in the background: the bucket's images are renamed first, and only if that
     * succeeds is the group renamed. Then select mode ends and PrivacyChangeEvent triggers a
     * reload. If renaming the images fails, nothing further happens and no message is shown.
     */
    public void showRenameDialog(GroupEntity groupEntity) {
        TextInputDialog rename = new TextInputDialog(activity, 1, new AlbumNameInputCallback() {
            @Override
            public void onBindEditText(EditText editText) {
                editText.setText(groupEntity.getBucketName());
                editText.setSelectAllOnFocus(true);
                editText.setHint(StringRes.inputAlbumName);
                KeyboardUtils.showKeyboard(editText, activity);
            }

            @Override
            public void onConfirm(Dialog dialog, String str) {
                // The trimmed name must be non-empty and must not already be a bucket name in
                // getPrivateGroups().
                String name = str.trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(activity, StringRes.inputAlbumName);
                    return;
                }
                if (AlbumHelper.containsBucketNameIn(name, getPrivateGroups())) {
                    ToastUtils.show(activity, StringRes.albumNameExists);
                    return;
                }
                // The dialog is dismissed only after both checks pass, so an invalid name leaves
                // it open for another try.
                dialog.dismiss();
                BackgroundExecutor.getInstance().execute(() -> {
                    List<ImageEntity> images = AlbumDataManager.getInstance().getBucketImages(groupEntity.getBucketName());
                    if (AlbumDataManager.getInstance().renameImages(images, name)) {
                        AlbumDataManager.getInstance().renameGroup(groupEntity, name);
                        activity.runOnUiThread(() -> {
                            exitSelectMode();
                            MainThreadEventBus.getInstance().post(new PrivacyChangeEvent());
                        });
                    }
                });
            }
        });
        try {
            rename.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets the bar to a zero count and an unlit select-all icon whenever the image selection
     * mode changes.
     */
    protected void resetSelectionUi() {
        countText.setText(activity.getString(StringRes.selectedCount, 0));
        selectAllIcon.setSelected(false);
    }

    protected abstract void setSelectAll(boolean z);

    /**
     * Albums of the page. Their count is compared with the album selection to decide whether
     * select-all is lit.
     */
    protected abstract List getPrivateGroups();

    /**
     * Images of the page. When this list is empty the sort entry is left out of the menu, and if
     * there are no albums either, select mode is refused.
     */
    protected abstract List getPrivateImages();

    protected abstract AlbumSelection getSelector();

    protected abstract SelectionManager getItemSelector();

    /**
     * Selected images without album contents. getSelectedItems also takes in the images of
     * selected albums, and the callers in this class run it on the background executor.
     */
    protected abstract List getSelectedImages();

    protected abstract List getSelectedItems();

    /**
     * Called from the constructor after initViews and before the subclass's own field initializers
     * run. It is where the subclass attaches adapterListener and selectionListener to its
     * selection models, without which the bar never updates.
     */
    protected abstract void initContent();

    protected abstract void refreshAdapter();

    protected abstract void onExtraAction();

    protected abstract void exitSelectMode();

    /**
     * Listener for the image selection model. A count change redraws the bar and a data change
     * refreshes the adapter. A mode change locks pull-to-refresh, switches the activity's page and
     * resets the bar.
     */
    protected SelectionManager.SelectionListener adapterListener = new SelectionManager.SelectionListener() {
        @Override
        public void onCountChanged(int i8) {
            updateSelectionUi();
        }

        @Override
        public void onDataChanged() {
            refreshAdapter();
        }

        @Override
        public void onSelectModeChanged(boolean z5) {
            refreshLayout.setRefreshLocked(z5);
            ((PrivacyActivity) activity).switchPage(z5);
            resetSelectionUi();
            // Entering select mode hides the banner and bottom bar at once. Leaving it restores
            // them after 350 ms, checking again at that moment that the tip is still enabled and
            // that the page has any album or image.
            if (z5) {
                securityBanner.setVisibility(View.GONE);
                securityBanner.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
            } else {
                refreshLayout.postDelayed(() -> {
                    if (AppConfig.showSecurityTip) {
                        securityBanner.setVisibility(View.VISIBLE);
                    }
                    if (!getPrivateGroups().isEmpty() || !getPrivateImages().isEmpty()) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }, 350L);
            }
        }
    };

    /**
     * Listener for the album selection model. It updates the bar and the refresh lock only, and
     * does not switch the activity's page.
     */
    protected AlbumSelection.MenuClickListener selectionListener = new AlbumSelection.MenuClickListener() {
        @Override
        public void onCountChanged(int i8) {
            updateSelectionUi();
        }

        @Override
        public void onSelectModeChanged(boolean z5) {
            refreshLayout.setRefreshLocked(z5);
        }
    };

    /**
     * Handles the bottom action bar. Recycle and delete gather the selection, album contents
     * included, in the background and then, on the UI thread, show a toast if it is empty. Select
     * mode ends only when the action reports success.
     */
    private void handleClick(View view) {
        final int id = view.getId();
        if (id == ResourceIds.bottomShownItem) {
            BackgroundExecutor.getInstance().execute(() -> {
                final List selectedImages = getSelectedItems();
                activity.runOnUiThread(() -> {
                    if (selectedImages.isEmpty()) {
                        ToastUtils.show(activity, StringRes.selectNothing);
                        return;
                    }
                    // Recycling waits for the confirm dialog, while the delete branch below calls
                    // ImageActions directly.
                    new ConfirmDialog2(activity, i -> ImageActions.recycleImages(activity, selectedImages, ok -> {
                        if (ok) {
                            exitSelectMode();
                        }
                    })).show();
                });
            });
            return;
        }

        if (id == ResourceIds.bottomClickItem) {
            BackgroundExecutor.getInstance().execute(() -> {
                final List selectedImages = this.getSelectedItems();
                activity.runOnUiThread(() -> {
                    if (selectedImages.isEmpty()) {
                        ToastUtils.show(activity, StringRes.selectNothing);
                        return;
                    }
                    ImageActions.deleteSelected(activity, selectedImages, ok -> {
                        if (ok) {
                            exitSelectMode();
                        }
                    });
                });
            });
            return;
        }

        if (id == ResourceIds.bottomToggleItem) {
            // Rename uses only the first selected album, and with none selected a toast is shown.
            final List albums = getSelector().getSelected();
            if (albums.isEmpty()) {
                ToastUtils.show(activity, StringRes.selectNothing);
            } else {
                try {
                    this.showRenameDialog((GroupEntity) albums.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        if (id == ResourceIds.bottomSecondClickItem) {
            // A new popup is built on each tap and kept in privacyMenu so that detach can dismiss
            // it.
            privacyMenu = new DetailMenuPopup(activity, (PrivacyActivity) activity);
            privacyMenu.show(view);
        }
    }
}
