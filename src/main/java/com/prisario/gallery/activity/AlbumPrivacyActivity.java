/*
 * Shows one hidden album, passed in the intent as a GroupEntity, and lets the user act on its
 * images. initView reads the album, wires the toolbar's more button to a picker built by
 * buildActionMenuItems, and calls refreshPresenter. refreshPresenter picks an image page or a
 * group page from the privacy view-as setting and attaches it to contentContainer. Menu choices in
 * onMenuItemClick and handleMenuAction act on the page's items directly, open dialogs or other
 * screens, or run database work on the background executor before returning to the UI thread. Most
 * subscribed events make the page reload, a view-as change rebuilds the page, and lock cancel or
 * an empty album closes the screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.album.AdManager;
import app.album.AlbumHelper;
import app.common.AppConfig;
import app.common.CountFormatter;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.ViewUtils;
import app.data.HideDBManager;
import app.database.AlbumDataManager;
import app.dialog.BooleanChoiceDialog;
import app.dialog.DialogHelper;
import app.dialog.OptionPickerDialog;
import app.dialog.SortDialog;
import app.dialog.TextInputDialog;
import app.dialog.ToggleCallback;
import app.event.AlbumEmptyEvent;
import app.event.CancelLockEvent;
import app.event.ColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.DataRefreshEvent;
import app.event.DateViewChangeEvent;
import app.event.ImageIndexEvent;
import app.event.LockPrivateEventBus;
import app.event.MainThreadEventBus;
import app.event.PrivacyChangeEvent;
import app.event.PrivacySortChangeEvent;
import app.event.PrivacyViewAsChangeEvent;
import app.menu.CommonMenuItems;
import app.menu.MenuItemFactory;
import app.menu.MenuItem2;
import option.SelectOptions;
import app.gallery.page.BaseGroupPage;
import app.gallery.page.PrivacyGroupPage;
import app.gallery.page.PrivacyImagePage;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;
import executor.BackgroundExecutor;
import util.ToastUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

public class AlbumPrivacyActivity extends BasePrivacyActivity {
    /**
     * Album shown here, read from the "group_entity" extra in initView; RenameAlbumListener
     * updates its bucket name after a successful rename.
     */
    private GroupEntity groupEntity;
    protected ViewGroup contentContainer;
    /**
     * Current page that nearly every handler reads, so refreshPresenter in initView must run
     * before menus or events touch it; it is replaced on each view-as change.
     */
    private BaseGroupPage listPresenter;
    private TextView infoView;
    private TextView albumTitleView;

    /**
     * Package-level accessors that let RenameAlbumListener reach the album and title view after a
     * rename finishes on the background thread.
     */
    static GroupEntity getGroupEntity(AlbumPrivacyActivity activity) {
        return activity.groupEntity;
    }

    static TextView getAlbumTitleView(AlbumPrivacyActivity activity) {
        return activity.albumTitleView;
    }

    /**
     * The activity is started only inside the callback given to AdManager, so the launch waits
     * until the interstitial step calls back.
     */
    public static void startAlbumPrivacy(final BaseActivity activity, final GroupEntity groupEntity) {
        AdManager.showInterstitialFeatures(activity, () -> {
            Intent intent = new Intent(activity, AlbumPrivacyActivity.class);
            intent.putExtra("group_entity", groupEntity);
            activity.startActivity(intent);
        });
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activityAlbumPrivacy;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // The key must match the one startAlbumPrivacy writes, or groupEntity is null and the
        // title and page setup below fail.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        albumTitleView = findViewById(Ids.albumTitle);
        infoView = findViewById(Ids.albumInfo);
        // The title and menu are set up only when the base class has provided a toolbar.
        if (toolbar != null) {
            albumTitleView.setText(groupEntity.getBucketName());
            toolbar.inflateMenu(Menus.albumPrivacyToolbar);
            MenuItem moreItem = toolbar.getMenu().findItem(Ids.menuMore);
            if (moreItem != null) {
                View moreView = moreItem.getActionView();
                if (moreView != null) {
                    moreView.setOnClickListener(v -> {
                        // Rapid second taps are dropped so only one picker dialog opens.
                        if (ViewUtils.isDoubleClick()) {
                            return;
                        }
                        OptionPickerDialog.newInstance(this, this, buildActionMenuItems()).show();
                    });
                }
            }
        }
        contentContainer = findViewById(Ids.contentContainer);
        refreshPresenter();
    }

    /**
     * Items show in the order they are added, and the two dividers split them into three groups.
     * onMenuItemClick matches items by comparing getId() with these same Strings constants.
     */
    public List buildActionMenuItems() {
        List items = new ArrayList();
        items.add(MenuItemFactory.create(Drawables.menuRestoreIcon, Drawables.menuRestoreIconSelected, Strings.restoreAction));
        items.add(MenuItemFactory.create(Drawables.menuSortIcon, Drawables.menuSortIconSelected, Strings.sortAction));
        items.add(MenuItemFactory.create(Drawables.menuCountIcon, Drawables.menuCountIconSelected, Strings.countAction));
        items.add(MenuItemFactory.create(Drawables.menuToggleIcon, Drawables.menuToggleIconSelected, Strings.hideToggleAction));
        items.add(CommonMenuItems.divider());
        items.add(MenuItemFactory.create(Drawables.menuAddIcon, Drawables.menuAddIconSelected, Strings.addImagesAction));
        items.add(MenuItemFactory.create(Drawables.menuRenameIcon, Drawables.menuRenameIconSelected, Strings.renameAlbumAction));
        items.add(CommonMenuItems.divider());
        items.add(MenuItemFactory.create(Drawables.menuPreviewIcon, Drawables.menuPreviewIconSelected, Strings.previewAction));
        items.add(MenuItemFactory.create(Drawables.menuRecycleIcon, Drawables.menuRecycleIconSelected, Strings.recycleAction));
        return items;
    }

    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View view) {
        if (menuItem.getId() == Strings.addImagesAction) {
            // The image count is a database query, so it runs on the background executor, and the
            // toast or the launch is posted back to the UI thread.
            BackgroundExecutor.getInstance().execute(() -> {
                boolean isEmpty = HideDBManager.getInstance().countImages() < 1;
                runOnUiThread(() -> {
                    if (isEmpty) {
                        ToastUtils.show(AlbumPrivacyActivity.this, Strings.noImagesHint);
                    } else {
                        AddPrivacyActivity.startAdd(AlbumPrivacyActivity.this, groupEntity.getBucketName());
                    }
                });
            });
        } else if (menuItem.getId() == Strings.restoreAction) {
            // Restore only selects every item on the page, and an empty page shows a hint instead.
            if (listPresenter.getItems().isEmpty()) {
                ToastUtils.show(this, Strings.noImagesHint);
                return;
            }
            listPresenter.selectAll();
        } else if (menuItem.getId() == Strings.hideToggleAction) {
            // Checked means group view. Each branch writes the setting and posts
            // PrivacyViewAsChangeEvent only when the value actually changes, and that event makes
            // onPrivacyViewAsChange rebuild the page.
            BooleanChoiceDialog dialog = new BooleanChoiceDialog(this, 1, new ToggleCallback() {
                @Override
                public void onChanged(boolean isChecked) {
                    if (isChecked && GallerySettings.getInstance().getPrivacyViewAs() != AppConfig.PRIVACY_VIEW_GROUP) {
                        GallerySettings.getInstance().setPrivacyViewAs(AppConfig.PRIVACY_VIEW_GROUP);
                        MainThreadEventBus.getInstance().post(new PrivacyViewAsChangeEvent());
                    }
                    if (!isChecked && GallerySettings.getInstance().getPrivacyViewAs() != AppConfig.PRIVACY_VIEW_IMAGE) {
                        GallerySettings.getInstance().setPrivacyViewAs(AppConfig.PRIVACY_VIEW_IMAGE);
                        MainThreadEventBus.getInstance().post(new PrivacyViewAsChangeEvent());
                    }
                }

                @Override
                public boolean isChecked() {
                    return GallerySettings.getInstance().getPrivacyViewAs() == AppConfig.PRIVACY_VIEW_GROUP;
                }
            });
            dialog.show();
        } else if (menuItem.getId() == Strings.sortAction) {
            // Type is 0 when a group page is showing and 1 for any other page.
            int type = !(listPresenter instanceof PrivacyGroupPage) ? 1 : 0;
            SortDialog dialog = new SortDialog(this, groupEntity, type);
            dialog.show();
        } else if (menuItem.getId() == Strings.countAction) {
            DialogHelper.showCountDialog(this, 1, new SelectOptions(false));
        } else if (menuItem.getId() == Strings.previewAction) {
            if (listPresenter.getItems().isEmpty()) {
                ToastUtils.show(this, Strings.noImagesHint);
                return;
            }
            showPreviewGroup(listPresenter.getItems(), null);
        } else if (menuItem.getId() == Strings.recycleAction) {
            // Recycle acts on every item the page holds, and on confirmation refreshAfterChange
            // leaves selection mode.
            List items = listPresenter.getItems();
            if (items.isEmpty()) {
                ToastUtils.show(this, Strings.noSelectionHint);
                return;
            }
            ImageActions.recycleImages(this, items, isYes -> {
                if (isYes) {
                    refreshAfterChange();
                }
            });
        } else if (menuItem.getId() == Strings.securityAction) {
            AndroidUtil.start(this, SecuritySettingActivity.class);
        } else if (menuItem.getId() == Strings.settingsAction) {
            SettingActivity.start(this);
        } else if (menuItem.getId() == Strings.renameAlbumAction) {
            showRenameDialog(groupEntity);
        } else {
            // Ids not matched above, such as the wallpaper, move and unhide entries from
            // getImageEntities, go to handleMenuAction.
            handleMenuAction(menuItem);
        }
    }

    public void showRenameDialog(GroupEntity groupEntity) {
        TextInputDialog dialog = new TextInputDialog(this, 1, new RenameAlbumListener(this, groupEntity));
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Back first closes an open preview, then leaves selection mode, and only then closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        PreviewLayout previewLayout = this.previewLayout;
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        if (listPresenter.getSelectionHelper().isSelectMode()) {
            listPresenter.exitSelect();
            return;
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        super.onClick(v);
    }

    /**
     * Builds the extra options for the current selection; wallpaper is disabled when more than one
     * image is selected or AlbumHelper.hasVisibleImage reports one, so selecting 3 images disables
     * it.
     */
    @Override
    public List getImageEntities() {
        List selectList = listPresenter.getDisplayItems();
        List result = new ArrayList();
        MenuItem2 item = MenuItem2.create(Strings.wallpaperAction);
        if (selectList.size() > 1 || AlbumHelper.hasVisibleImage(selectList)) {
            item.setEnabled(false);
        }
        result.add(item);

        result.add(MenuItem2.create(Strings.moveToAlbumAction));
        result.add(MenuItem2.create(Strings.unhideAction));
        return result;
    }

    @Override
    protected List getImages() {
        return listPresenter.getDisplayItems();
    }

    /**
     * The select-all button shows selected only when every item is selected, for example 5 of 5
     * but not 4 of 5.
     */
    public void updateSelectedCount(int count) {
        titleView.setText(getString(Strings.selectedCountFormat, count));
        favoriteButton.setSelected(count == listPresenter.getItems().size());
    }

    /**
     * Joins an image part and a group part with a comma. For example, 3 images and 2 groups use
     * both plural formats; 1 image and 0 groups give only the single-image text; 0 and 0 fall to
     * the branch below.
     */
    public void updateInfoText(int imageSize, int groupSize) {
        // 张照片，1个分组
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        if (imageSize > 1){
            tmp = getString(Strings.imagesCountFormat, CountFormatter.format(imageSize));
        }else if (imageSize == 1){
            tmp = getString(Strings.imageCountFormat, CountFormatter.format(imageSize));
        }

        if (!TextUtils.isEmpty(tmp)) {
            sb.append(tmp);
        }

        tmp = "";
        if (groupSize > 1){
            tmp = getString(Strings.groupsCountFormat, CountFormatter.format(groupSize));
        }else if (groupSize == 1){
            tmp = getString(Strings.groupCountFormat, CountFormatter.format(groupSize));
        }else{
            // Only when both counts are zero does the text show the image format with 0, so an
            // empty album still gets a line instead of a blank.
            if (groupSize == 0 && imageSize == 0){
                tmp = getString(Strings.imageCountFormat, CountFormatter.format(imageSize));
            }
        }

        if (!TextUtils.isEmpty(tmp)) {
            if (sb.length() > 0){
                sb.append(", ").append(tmp);
            }else{
                sb.append(tmp);
            }
        }

        if (this.infoView != null){
            infoView.setText(sb.toString());
        }
    }

    /**
     * Storage and delete are hidden on this screen; the other bar buttons go through onClick,
     * which drops double taps before the base class handles them.
     */
    @Override
    protected void onInitViews() {
        secondaryBar.findViewById(Ids.actionStorage).setVisibility(View.GONE);
        secondaryBar.findViewById(Ids.actionDelete).setVisibility(View.GONE);
        secondaryBar.findViewById(Ids.actionEdit).setOnClickListener(this);
        secondaryBar.findViewById(Ids.actionRecycle).setOnClickListener(this);
        secondaryBar.findViewById(Ids.actionMoveToPublic).setOnClickListener(this);
        secondaryBar.findViewById(Ids.actionMore).setOnClickListener(this);
    }

    @Override
    protected void onEditAction() {
        ShareActivity.start(this, listPresenter.getItems(), listPresenter.getSelectionHelper());
    }

    /**
     * Acts on the items the page currently displays, which is the selection these options were
     * built for.
     */
    public void handleMenuAction(MenuItem2 menuItem) {
        List selectList = listPresenter.getDisplayItems();
        if (menuItem.getId() == Strings.wallpaperAction) { // 背景
            // Uses the first selected item; getImageEntities disables this entry unless exactly
            // one image is selected.
            ImageActions.setAsWallpaper(this, (ImageEntity) selectList.get(0));
        } else if (menuItem.getId() == Strings.unhideAction) { // 移除
            BackgroundExecutor.getInstance().execute(() -> {
                // An empty album name is passed as the target. On success it toasts the plural or
                // singular text, leaves selection mode and posts both events; on failure nothing
                // is shown.
                if (AlbumDataManager.getInstance().moveImagesToAlbum(selectList, "")) {
                    runOnUiThread(() -> {
                        ToastUtils.show(AlbumPrivacyActivity.this,
                                getString(selectList.size() > 1 ? Strings.imagesRemovedFormat : Strings.imageRemovedFormat, selectList.size()));
                        listPresenter.exitSelect();
                        // These events also reach this screen's own subscribers, so its page
                        // reloads along with other screens.
                        MainThreadEventBus.getInstance().post(new DataChangeEvent());
                        MainThreadEventBus.getInstance().post(new PrivacyChangeEvent());
                    });
                }
            });
        } else if (menuItem.getId() == Strings.moveToAlbumAction) { // 移动到相册
            MoveToPrivacyAlbumActivity.startForMoveList(this, selectList);
        }
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEventBus event) {
        openLockIfPrivate();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        listPresenter.refreshData();
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        listPresenter.refreshData();
    }

    @Subscribe
    public void onPrivacySortChange(PrivacySortChangeEvent event) {
        listPresenter.refreshData();
    }

    @Subscribe
    public void onDataChange(DataRefreshEvent event) {
        listPresenter.refreshData();
    }

    @Subscribe
    public void onAlbumChange(PrivacyChangeEvent event) {
        listPresenter.refreshData();
    }

    @Subscribe
    public void onExitAlbum(AlbumEmptyEvent event) {
        finish();
    }

    @Override
    public void onImageEntityChanged(ImageEntity imageEntity) {
        // Stores the page position of the given image in the base class's state field.
        state = listPresenter.findPosition(imageEntity);
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onPrivacyViewAsChange(PrivacyViewAsChangeEvent event) {
        refreshPresenter();
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (listPresenter != null) {
            listPresenter.onColumnsChanged();
        }
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent event) {
        listPresenter.refreshData();
    }

    /**
     * The old page is detached first so only one page is attached to the container.
     * PRIVACY_VIEW_IMAGE gives an image page, and any other value gives a group page.
     */
    public void refreshPresenter() {
        if (listPresenter != null) {
            listPresenter.detach();
        }
        if (AppConfig.PRIVACY_VIEW_IMAGE == GallerySettings.getInstance().getPrivacyViewAs()) {
            listPresenter = new PrivacyImagePage(this, groupEntity);
        } else {
            listPresenter = new PrivacyGroupPage(this, groupEntity);
        }
        listPresenter.attach(contentContainer);
    }

    /**
     * Child 1 of the flipper is the edit bar and child 0 the normal bar. Any running bar animation
     * is cleared before the next one starts, and the selected count resets to 0 either way.
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            viewFlipper.setDisplayedChild(1);
            secondaryBar.clearAnimation();
            secondaryBar.setVisibility(View.VISIBLE);
            secondaryBar.startAnimation(showBarAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            secondaryBar.clearAnimation();
            secondaryBar.startAnimation(hideBarAnimation);
        }
        resetSelectionText();
    }

    private void resetSelectionText() {
        titleView.setText(getString(Strings.selectedCountFormat, 0));
        favoriteButton.setSelected(false);
    }

    /**
     * The base class's select-all toggle maps directly onto the page's selectable state.
     */
    @Override
    protected void onFavoriteToggled(boolean isSelectAll) {
        listPresenter.setSelectable(isSelectAll);
    }

    @Override
    protected void refreshAfterChange() {
        if (listPresenter.getSelectionHelper().isSelectMode()) {
            listPresenter.exitSelect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either of these two request codes returning RESULT_OK leaves selection mode.
        if ((requestCode == 6 || requestCode == 8) && resultCode == RESULT_OK) {
            listPresenter.exitSelect();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is detached before the base class tears down the activity.
        if (listPresenter != null) {
            listPresenter.detach();
        }
        super.onDestroy();
    }

}
