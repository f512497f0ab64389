/*
 * Shows the images of one album through a swappable page object, either a plain album page or a
 * timeline page, chosen by a saved setting. initData reads the album and data type from the launch
 * extras or from a shortcut's JSON extra, sending some albums to other screens. initView builds
 * the toolbar menu and calls createAdapter, which detaches any previous page and attaches a new
 * one to the content container. onNewIntent repeats the shortcut handling for an already open
 * screen, and onDestroy detaches the page. Public methods update the selection title, select-all
 * state, summary line and whether selection is allowed.
 */
package com.prisario.gallery.activity;

import app.album.AlbumHelper;
import app.album.AdManager;
import app.ids.ResourceIds;
import app.common.AppConfig;
import app.common.CountFormatter;
import app.common.GallerySettings;
import app.common.MediaFileUtils;
import app.common.TipHelper;
import app.common.ViewUtils;
import app.dialog.BooleanChoiceDialog;
import app.dialog.DialogHelper;
import app.dialog.ImageSortDialog;
import app.dialog.OptionPickerDialog;
import app.dialog.ToggleCallback;
import app.gallery.page.AbstractGroupPage;
import app.gallery.page.AlbumImageFragment;
import app.gallery.page.AlbumPage;
import app.menu.CommonMenuItems;
import app.menu.MenuItem2;
import app.menu.MenuItemFactory;
import option.SelectOptions;
import media.album.photo.gallery.R;
import app.shortcut.ShortcutUtil;
import app.util.AppHolder;
import util.ToastUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

public class AlbumImageActivity extends BasePreviewActivity {
    private ViewGroup contentContainer;
    /**
     * True only when opened through a shortcut, in which case checkFinish keeps the screen open.
     */
    private boolean fromExternal;
    private TextView titleText;
    private TextView summaryText;
    private GroupEntity groupEntity;
    /**
     * Only createAdapter replaces this page. Every old page is detached before it is dropped, and
     * onDestroy detaches the last one.
     */
    private AbstractGroupPage page;
    /**
     * Comes from the launch extras, or AppConfig.defaultDataType if absent. It is passed to every
     * page and to AddSelectPictureActivity.
     */
    private int dataType;
    /**
     * Starts false. Until setEditable(true) is called, the select-all button only shows a
     * notSupported tip.
     */
    private boolean editable;

    public static void start(BaseActivity activity, GroupEntity groupEntity) {
        startWithType(activity, groupEntity, AppConfig.defaultDataType);
    }

    public static void startWithType(BaseActivity activity, GroupEntity groupEntity, int dataType) {
        // The extras are written under the same keys that initData reads back, and the activity
        // starts only from the interstitial callback.
        AdManager.showInterstitialFeatures(activity, () -> {
            Intent intent = new Intent(activity, AlbumImageActivity.class);
            intent.putExtra("group_entity", groupEntity);
            intent.putExtra("data_type", dataType);
            activity.startActivity(intent);
        });
    }

    private void setSelectedState(boolean isSelected) {
        favoriteButton.setSelected(isSelected);
    }

    private void resetSelection() {
        titleView.setText(getString(R.string.selectedCount, 0));
        setSelectedState(false);
    }

    @Override
    protected void onFavoriteToggled(boolean isEditMode) {
        if (!editable) {
            TipHelper.showTopTip(this, R.string.notSupported);
            return;
        }
        page.setSelectMode(isEditMode);
    }

    @Override
    protected List getImages() {
        // Returns a new ArrayList, so callers can reorder or trim it without touching the page's
        // own list.
        return new ArrayList(page.getImages());
    }

    @Override
    protected void onInitViews() {
        // The recycle action is hidden. The other bottom-bar buttons route to onClick, which drops
        // double clicks before passing them to the base class.
        secondaryBar.findViewById(ResourceIds.actionEdit).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.actionDelete).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.actionRecycle).setVisibility(View.GONE);
        secondaryBar.findViewById(ResourceIds.actionStorage).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.actionMoveToPublic).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.actionMore).setOnClickListener(this);
    }

    @Override
    protected void onEditAction() {
        ShareActivity.start(this, page.getItems(), page.getAdapterSource());
    }

    @Override
    protected boolean canMoveToAlbum() {
        // Moving to an album is refused when there is no group or its album id is 17.
        return groupEntity != null && groupEntity.getAlbumId() != 17;
    }

    @Override
    protected boolean isSelectionEnabled() {
        // Selection is enabled only when the page's image list and its item list differ in size.
        return getImages().size() != page.getItems().size();
    }

    @Override
    protected void refreshAfterChange() {
        page.exitSelect();
    }


    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        titleText = findViewById(R.id.action_bar_title);
        summaryText = findViewById(R.id.tv_summary);
        if (toolbar != null) {
            if (groupEntity != null) {
                titleText.setText(groupEntity.getBucketName());
            }
            toolbar.inflateMenu(R.menu.menu_image_list);
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_menu);
            if (menuItem != null && menuItem.getActionView() != null) {
                menuItem.getActionView().setOnClickListener(v -> {
                    OptionPickerDialog popupWindow = OptionPickerDialog.newInstance(this, this, createMenuItems());
                    popupWindow.show();
                });
            }
        }
        contentContainer = findViewById(R.id.content_container);
        // The first page's kind follows the saved timeline setting.
        createAdapter(GallerySettings.getInstance().isAlbumImageTimeline());
        showStatusBar();
        showNavigationBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_image_layout;
    }


    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Plain extras are read first. A shortcut intent then overrides the group with one parsed
        // from its JSON extra. Each redirect or failure below finishes the screen and returns true
        // without calling super.initData.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        dataType = getIntent().getIntExtra("data_type", AppConfig.defaultDataType);
        if (ShortcutUtil.isShortcutIntent(getIntent())) {
            String jsonData = getIntent().getStringExtra("extra_data");
            groupEntity = ShortcutUtil.entityFromJson(jsonData);
            if (previewLayout != null) {
                previewLayout.handleBack();
            }
            // Shortcuts to the video and address albums open their own screens
            if (TextUtils.isEmpty(groupEntity.getBucketName())) {
                ToastUtils.show(this, R.string.albumNotFound);
                finish();
                return true;
            } else if (groupEntity.getAlbumId() == 3) {
                VideoAlbumActivity.start(this);
                finish();
                return true;
            } else if (groupEntity.getAlbumId() == 6) {
                AddressAlbumActivity.start(this);
                finish();
                return true;
            } else {
                fromExternal = true;
            }
        }

        // Covers a plain launch that carried no group extra.
        if (groupEntity == null) {
            finish();
            return true;
        }

        return super.initData(savedInstanceState);
    }

    @Override
    public boolean isBackgroundCapable() {
        return true;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchorView) {
        // Items are matched by their title string id, and anything unmatched goes to the base
        // class.
        if (item.getId() == R.string.addPicture) {
            AddSelectPictureActivity.start(this, groupEntity, dataType);
        } else if (item.getId() == R.string.select) {
            if (page.getItems().isEmpty()) {
                ToastUtils.show(this, R.string.noImages);
                return;
            }
            page.selectAll();
        } else if (item.getId() == R.string.hideAction) {
            DialogHelper.showCountDialog(this, 1, new SelectOptions(false));
        } else if (item.getId() == R.string.toggleOption) {
            // The dialog reads and writes the timeline setting, and a change rebuilds the page at
            // once.
            new BooleanChoiceDialog(this, 0,
                    new ToggleCallback() {
                        @Override
                        public void onChanged(boolean isEnable) {
                            GallerySettings.getInstance().setAlbumImageTimeline(isEnable);
                            createAdapter(isEnable);
                        }

                        @Override
                        public boolean isChecked() {
                            return GallerySettings.getInstance().isAlbumImageTimeline();
                        }
                    })
                    .show();
        } else if (item.getId() == R.string.viewOption) {
            new ImageSortDialog(this, groupEntity).show();
        } else if (item.getId() == R.string.emptyAction) {
            DialogHelper.showEmptyDialog(this, new SelectOptions(false));
        } else if (!page.getAdapterSource().isSelectMode() && item.getId() == R.string.renameAlbum) {
            showGroupEditDialogSimple(groupEntity, newName -> {
                groupEntity.setBucketName(newName);
                titleText.setText(newName);
            });
        } else if (item.getId() == R.string.processAction) {
            List<ImageEntity> entities = page.getItems();
            if (entities.isEmpty()) {
                ToastUtils.show(this, R.string.noImages);
                return;
            }
            // The status bar is turned off before all page items are processed under the album's
            // name, with refreshAfterChange as the completion callback.
            setStatusBarEnabled(false);
            processGroupSelection(groupEntity.getBucketName(), entities, true, this::refreshAfterChange);
        } else if (item.getId() == R.string.preview) {
            if (page.getItems().isEmpty()) {
                ToastUtils.show(this, R.string.noImages);
                return;
            }
            showPreviewGroup(page.getItems(), groupEntity);
        } else {
            super.onMenuItemClick(item, anchorView);
        }
    }

    public void onCountChanged(int count) {
        titleView.setText(getString(R.string.selectedCount, count));
        // Select-all shows as selected when the count equals the page's item count, for example 5
        // of 5. The edit action is hidden when AlbumHelper reports that none of the page's images
        // is private.
        setSelectedState(count == page.getItems().size());
        isFromPrivate = page.getAdapterSource().allSelectable();
        if (AlbumHelper.allNotPrivate(getImages())) {
            secondaryBar.findViewById(ResourceIds.actionEdit).setVisibility(View.GONE);
        } else {
            secondaryBar.findViewById(ResourceIds.actionEdit).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        super.onClick(view);
    }

    public void checkFinish() {
        // A screen opened from a shortcut stays open, and any other screen finishes.
        if (!fromExternal) {
            finish();
        }
    }

    public void onSelectModeChanged(boolean selectMode) {
        // Select mode switches the flipper to child 1 and animates the bottom bar in. Leaving
        // select mode switches back to child 0 and animates the bar out, and both reset the count
        // to zero.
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
        resetSelection();
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Applies the same redirect rules as initData. An accepted shortcut reuses this instance,
        // retitling it and rebuilding the page for the new group, while any non-shortcut intent
        // clears fromExternal.
        if (ShortcutUtil.isShortcutIntent(intent)) {
            String jsonData = intent.getStringExtra("extra_data");
            groupEntity = ShortcutUtil.entityFromJson(jsonData);
            if (previewLayout != null) {
                previewLayout.handleBack();
            }
            if (TextUtils.isEmpty(groupEntity.getBucketName())) {
                ToastUtils.show(this, R.string.albumNotFound);
                finish();
            } else if (groupEntity.getAlbumId() == 3) {
                VideoAlbumActivity.start(this);
                finish();
            } else if (groupEntity.getAlbumId() == 6) {
                AddressAlbumActivity.start(this);
                finish();
            } else {
                titleText.setText(groupEntity.getBucketName());
                fromExternal = true;
                createAdapter(GallerySettings.getInstance().isAlbumImageTimeline());
            }
        } else {
            fromExternal = false;
        }
    }

    public List createMenuItems() {
        List menuItems = new ArrayList();
        menuItems.add(MenuItemFactory.create(R.drawable.popup_select_icon, R.drawable.popup_select_icon_selected, R.string.select));
        // The view option appears only for AlbumPage and the empty action only for
        // AlbumImageFragment. The toggle is left out for album id 15, which createAdapter always
        // shows as AlbumPage.
        if (page != null && page instanceof AlbumPage) {
            menuItems.add(MenuItemFactory.create(R.drawable.popup_new_icon, R.drawable.popup_new_icon_selected, R.string.viewOption));
        }
        if (page != null && page instanceof AlbumImageFragment) {
            menuItems.add(MenuItemFactory.create(R.drawable.popup_copy_icon, R.drawable.popup_copy_icon_selected, R.string.emptyAction));
        }
        menuItems.add(MenuItemFactory.create(R.drawable.popup_hide_icon, R.drawable.popup_hide_icon_selected, R.string.hideAction));
        if (groupEntity.getAlbumId() != 15) {
            menuItems.add(MenuItemFactory.create(R.drawable.popup_toggle_icon, R.drawable.popup_toggle_icon_selected, R.string.toggleOption));
        }
        menuItems.add(CommonMenuItems.divider());
        // Non-system albums always get rename. They get addPicture only when checkPathAccess
        // returns false for the album path.
        if (!AlbumHelper.isSystemAlbum(groupEntity)) {
            if (!MediaFileUtils.checkPathAccess(this, groupEntity.getAlbumPath(), false)) {
                menuItems.add(MenuItemFactory.create(R.drawable.popup_add_folder_icon, R.drawable.popup_add_folder_icon_selected, R.string.addPicture));
            }
            menuItems.add(MenuItemFactory.create(R.drawable.popup_rename_icon, R.drawable.popup_rename_icon_selected, R.string.renameAlbum));
            menuItems.add(CommonMenuItems.divider());
        }
        menuItems.add(MenuItemFactory.create(R.drawable.popup_preview_icon, R.drawable.popup_preview_icon_selected, R.string.preview));
        menuItems.add(MenuItemFactory.create(R.drawable.popup_sort_icon, R.drawable.popup_sort_icon_selected, R.string.processAction));
        return menuItems;
    }

    public void createAdapter(boolean timeline) {
        // The old page is detached before the replacement is attached to the same container.
        if (page != null) {
            page.detach();
        }
        // Album 15 never uses the timeline page
        if (!timeline || groupEntity.getAlbumId() == 15) {
            page = new AlbumPage(this, groupEntity, dataType);
        } else {
            page = new AlbumImageFragment(this, groupEntity, dataType);
        }
        page.attach(contentContainer);
        // A fresh page starts outside selection, so the flipper returns to child 0 and the bottom
        // bar is hidden without animation.
        if (viewFlipper != null) {
            viewFlipper.setDisplayedChild(0);
            secondaryBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageEntityChanged(ImageEntity entity) {
        // Stores the page's position for the changed entity in the inherited state field.
        state = page.findPosition(entity);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Joins an image part and a video part with ", ", and each part uses the single or plural
     * string by count. For example, 3 images and 1 video give the plural image string, then the
     * single video string. 0 images and 2 videos give only the video part. When both counts are 0,
     * the single-image string formatted with 0 is used, so the summary is never empty.
     */
    public void updateSummary(int imageCount, int videoCount) {
        StringBuilder contentBuilder = new StringBuilder();
        String imageString = "";
        if (imageCount > 1) {
            imageString = getString(R.string.imageCountMany, CountFormatter.format(imageCount));
        } else if (imageCount == 1) {
            imageString = getString(R.string.imageCountSingle, CountFormatter.format(imageCount));
        }
        if (!TextUtils.isEmpty(imageString)) {
            contentBuilder.append(imageString);
        }
        String videoString = "";
        if (videoCount > 1) {
            videoString = getString(R.string.videoCountMany, CountFormatter.format(videoCount));
        } else if (videoCount == 1) {
            videoString = getString(R.string.videoCountSingle, CountFormatter.format(videoCount));
        } else if (videoCount == 0 && imageCount == 0) {
            videoString = getString(R.string.imageCountSingle, CountFormatter.format(imageCount));
        }
        if (!TextUtils.isEmpty(videoString)) {
            if (contentBuilder.length() > 0) {
                contentBuilder.append(", ");
                contentBuilder.append(videoString);
            } else {
                contentBuilder.append(videoString);
            }
        }
        if (summaryText != null) {
            summaryText.setText(contentBuilder.toString());
        }
    }

    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        // Back first closes an open preview, then lets the page consume it, and only then closes
        // the activity.
        if (page.onBackPressed()) {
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
}
