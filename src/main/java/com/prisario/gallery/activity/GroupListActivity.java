/*
 * Shows the contents of one group and lets the user open nested groups, select items and act on
 * them. groupList works as a stack of open GroupDirectory levels: enterGroup pushes, popGroup and
 * the back key pop, and groupDirectory is always the level shown. The visible page, groupSelector,
 * is a list or grid chosen from GallerySettings and rebuilt by createPresenter. Its selection
 * callbacks drive the title, favorite button and action buttons. Most actions read images from
 * HideDBManager on BackgroundExecutor, then return to the UI thread through runOnUiThread to open
 * dialogs or other screens.
 */
package com.prisario.gallery.activity;

import app.album.AdManager;
import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.common.AppConfig;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.ViewUtils;
import app.data.HideDBManager;
import app.dialog.AlbumPickDialog;
import app.dialog.BooleanChoiceDialog;
import app.dialog.DialogHelper;
import app.dialog.GroupInfoDialog;
import app.dialog.ImageSortDialog;
import app.dialog.NewFileDialog;
import app.dialog.OptionPickerDialog;
import app.dialog.ToggleCallback;
import app.event.AlbumDataChangeEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.MergePermissionEvent;
import app.event.ToggleEvent;
import app.gallery.page.DirectoryFixedGridPage;
import app.gallery.page.DirectoryListPage2;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.ResourceIdsGroupTwo;
import app.ids.StringRes;
import app.shortcut.ShortcutUpdater;
import app.shortcut.ShortcutUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import option.SelectOptions;

import utils.StateStorage;
import util.ToastUtils;

import app.menu.CommonMenuItems;
import app.menu.DefaultMenuItems;
import app.menu.DetailMenuPopup;
import app.menu.ImageMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuItemFactory;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class GroupListActivity extends BaseGroupActivity {
    /**
     * Shows the current group's bucket name; updateTitle writes it, separate from titleView, which
     * shows the selection count.
     */
    private TextView titleView5;
    /**
     * Kept so onMergePermissionChange can refresh the merge dialog while it is open; stays null
     * until the merge button is first used.
     */
    private AlbumPickDialog operationDialog;

    // Get the corresponding menu list according to whether the selected item contains a directory
    @Override
    public List<MenuItem2> getImageEntities() {
        // Menu items that don't apply are usually added disabled rather than left out. For
        // example, if AlbumHelper.hasGroup is true for the selection, cover, info, copy, move,
        // shortcut and preview all come back disabled.
        List<GroupEntity> groupEntities = groupSelector.getSelectedItems();
        boolean hasAlbum = AlbumHelper.hasGroup(groupEntities);
        List<MenuItem2> menuList = new ArrayList<>();

        MenuItem2 renameMenu = MenuItem2.create(StringRes.rename);
        MenuItem2 copyMenu = MenuItem2.create(StringRes.copyToAlbum);
        MenuItem2 moveMenu = MenuItem2.create(StringRes.moveToAlbum);
        MenuItem2 shortcutMenu = MenuItem2.create(StringRes.addShortcut);
        MenuItem2 detailMenu = MenuItem2.createExpandable(StringRes.cover);
        MenuItem2 infoMenu = MenuItem2.create(StringRes.info);
        MenuItem2 contentMenu = MenuItem2.create(StringRes.preview);

        if (hasAlbum) {
            detailMenu.setEnabled(false);

            infoMenu.setEnabled(false);

            copyMenu.setEnabled(false);
            moveMenu.setEnabled(false);
            shortcutMenu.setEnabled(false);

            contentMenu.setEnabled(false);
        }

        // One system album anywhere in the selection is enough to disable rename, so the loop
        // stops at the first match.
        for (GroupEntity groupEntity : groupEntities) {
            if (AlbumHelper.isSystemAlbum(groupEntity)) {
                renameMenu.setEnabled(false);
                break;
            }
        }

        // Rename and info need exactly one target, so both an empty selection and a selection of
        // two or more disable them.
        if (groupEntities.size() != 1) {
            renameMenu.setEnabled(false);

            infoMenu.setEnabled(false);
        }

        // The hide entry flips to unhide only when AlbumHelper.allPinned holds for every selected
        // entity; handleItemClick maps these ids to setHidden(true) and setHidden(false).
        if (AlbumHelper.allPinned(groupEntities)) {
            menuList.add(MenuItem2.create(StringRes.unhide));
        } else {
            menuList.add(MenuItem2.create(StringRes.hide));
        }

        menuList.add(renameMenu);

        menuList.add(copyMenu);

        menuList.add(moveMenu);

        if (AlbumHelper.noAlbums(groupEntities)) {
            menuList.add(MenuItem2.create(StringRes.addImages));
        }

        // New group depends on nesting depth: with root plus four open levels, groupList.size() is
        // 5 and the entry is omitted.
        if (groupList.size() < 5) {
            menuList.add(MenuItem2.create(StringRes.newGroup));
        }

        menuList.add(MenuItem2.create(StringRes.groupOperation));

        // Shortcut when only one folder is selected

        if (groupEntities.size() == 1 && ShortcutUpdater.getInstance().isShortcutSupported()) {
            menuList.add(shortcutMenu);
        }

        // Cover editing works on the first selected group, so it is enabled only for a single
        // selection.
        if (groupEntities.size() != 1) {
            detailMenu.setEnabled(false);
        }
        menuList.add(detailMenu);

        menuList.add(infoMenu);

        menuList.add(contentMenu);
        return menuList;
    }

    /**
     * Static entry point so DuplicateCheckListener, in the same package, can reach the private
     * showGroupNameDialog.
     */
    static void showNewGroupDialog(GroupListActivity groupListActivity, List imageEntities) {
        groupListActivity.showGroupNameDialog(imageEntities);
    }

    // Enables or disables the merge and delete buttons for the current selection
    private void updateActionButtons(int size) {
        // Merge needs at least two selected entities and no group among them, so a size of 1 dims
        // it to alpha 0.3. Delete is disabled whenever a group is selected, whatever the count.
        boolean hasAlbum = AlbumHelper.hasGroup(groupSelector.getSelectedItems());
        if (size > 1 && !hasAlbum) {
            secondaryBar.findViewById(ResourceIds.mergeButton).setEnabled(true);
            secondaryBar.findViewById(ResourceIds.mergeButton).setAlpha(1f);
        } else {
            secondaryBar.findViewById(ResourceIds.mergeButton).setEnabled(false);
            secondaryBar.findViewById(ResourceIds.mergeButton).setAlpha(0.3f);
        }

        if (hasAlbum) {
            secondaryBar.findViewById(ResourceIds.deleteButton).setEnabled(false);
            secondaryBar.findViewById(ResourceIds.deleteButton).setAlpha(0.3f);
        } else {
            secondaryBar.findViewById(ResourceIds.deleteButton).setEnabled(true);
            secondaryBar.findViewById(ResourceIds.deleteButton).setAlpha(1f);
        }
    }

    public static void launchGroupList(BaseActivity sourceActivity, GroupEntity groupEntity, int dataType) {
        // The screen starts only from the callback given to AdManager.showInterstitialFeatures;
        // the extra keys "group_entity" and "data_type" are the ones initView reads back.
        AdManager.showInterstitialFeatures(sourceActivity, () -> {
            Intent intent = new Intent(sourceActivity, GroupListActivity.class);
            intent.putExtra("group_entity", new GroupDirectory(groupEntity));
            intent.putExtra("data_type", dataType);
            sourceActivity.startActivity(intent);
        });
    }

    private void handleItemClick(MenuItem2 menuItem, View view) {
        // A copy of the selection is taken, so the lists handed to the background tasks below
        // don't follow later selection changes.
        List<GroupEntity> groupEntities = new ArrayList<>(groupSelector.getSelectedItems());
        if (menuItem.getId() == StringRes.hide) {
            // Selection mode ends only when setHidden reports true.
            if (ImageActions.setHidden(groupEntities, true)) {
                groupSelector.exitSelect();
            }
        } else if (menuItem.getId() == StringRes.unhide) {
            if (ImageActions.setHidden(groupEntities, false)) {
                groupSelector.exitSelect();
            }
        } else if (menuItem.getId() == StringRes.copyToAlbum) {
            // The image lookup runs off the UI thread; MoveToAlbumActivity then starts on the UI
            // thread, with true for copy here and false for move below.
            BackgroundExecutor.getInstance().execute(() -> {
                List imageEntities = HideDBManager.getInstance().getImagesForGroups(groupEntities);
                runOnUiThread(() -> {
                    MoveToAlbumActivity.start(GroupListActivity.this, imageEntities, true);
                });
            });
        } else if (menuItem.getId() == StringRes.moveToAlbum) {
            BackgroundExecutor.getInstance().execute(() -> {
                List imageEntities2 = HideDBManager.getInstance().getImagesForGroups(groupEntities);
                runOnUiThread(() -> {
                    MoveToAlbumActivity.start(GroupListActivity.this, imageEntities2, false);
                });
            });
        } else if (menuItem.getId() == StringRes.groupOperation) {
            // Passes the whole selection snapshot to GroupOperationActivity.
            GroupOperationActivity.launchForOperation(this, groupEntities);
        } else if (menuItem.getId() == StringRes.addShortcut) {
            // The shortcut item is offered only for a single selection, so index 0 is that one
            // group.
            ShortcutUtil.addShortcut(this, groupEntities.get(0));
        } else if (menuItem.getId() == StringRes.cover) {
            // Opens ImageMenuPopup with this activity passed as both arguments; ids 0 and 1 are
            // handled in the next two branches.
            new ImageMenuPopup(this, this).show(view);
        } else if (menuItem.getId() == 0) {
            // Opens SetCoverActivity for the single selected group and leaves selection mode
            // straight away.
            SetCoverActivity.start(this, groupEntities.get(0));
            groupSelector.exitSelect();
        } else if (menuItem.getId() == 1) {
            BackgroundExecutor.getInstance().execute(() -> {
                // The cover write runs in the background; posting AlbumDataChangeEvent afterwards
                // makes onDataChange reload this screen. Selection mode is exited without waiting
                // for the write.
                HideDBManager.getInstance().insertAlbumCover(groupEntities.get(0), "");
                MainThreadEventBus.getInstance().post(new AlbumDataChangeEvent());
            });
            groupSelector.exitSelect();
        } else if (menuItem.getId() == StringRes.info) {
            // Info is enabled only for a single selection, so the first entity is the target.
            GroupInfoDialog.newInstance(groupEntities.get(0), true).show(getSupportFragmentManager(), getClass().toString());
        } else if (menuItem.getId() == StringRes.preview) {
            BackgroundExecutor.getInstance().execute(() -> {
                List RecentImages;
                // With nothing selected, preview covers all images, reversed when
                // AppConfig.reverseOrder is set. An empty result shows a toast and returns without
                // opening the preview.
                if (groupEntities.isEmpty()) {
                    RecentImages = HideDBManager.getInstance().getAllImages();
                    if (RecentImages.isEmpty()) {
                        ToastUtils.show(this, StringRes.noImages);
                        return;
                    }
                    if (AppConfig.reverseOrder) {
                        Collections.reverse(RecentImages);
                    }
                } else {
                    RecentImages = HideDBManager.getInstance().getImagesForGroups(groupEntities);
                }

                runOnUiThread(() -> {
                    // showPreviewGroup must run on the UI thread, so the list built in the
                    // background is handed over here.
                    showPreviewGroup(RecentImages, null);
                });


            });

        }
    }

    private void showGroupNameDialog(List list) {
        // A null list means the new album is created and images are picked afterwards; a non-null
        // list is moved into the new album (see GroupNameDialogListener.onConfirm).
        NewFileDialog newGroupNameDialog = new NewFileDialog(this, new GroupNameDialogListener(this, list));
        try {
            newGroupNameDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onFavoriteToggled(boolean favorite) {
        // The favorite button doubles as select-all: true selects every item, false clears the
        // selection.
        groupSelector.setAllSelected(favorite);
    }

    @Override
    protected void onInitViews() {
        // All secondary bar buttons route to onClick, which tells them apart by view id; the extra
        // button is hidden on this screen.
        secondaryBar.findViewById(ResourceIds.deleteButton).setOnClickListener(this);

        secondaryBar.findViewById(ResourceIds.moveButton).setOnClickListener(this);

        secondaryBar.findViewById(ResourceIds.shareButton).setOnClickListener(this);

        secondaryBar.findViewById(ResourceIds.mergeButton).setOnClickListener(this);

        secondaryBar.findViewById(ResourceIds.moreButton).setOnClickListener(this);

        secondaryBar.findViewById(ResourceIds.extraButton).setVisibility(View.GONE);
    }

    public void enterGroup(GroupEntity groupEntity) {
        // Entering the group already shown does nothing. Otherwise selection ends before the level
        // is pushed, so the old selection isn't carried into the new directory.
        GroupDirectory groupDirectory = new GroupDirectory(groupEntity);
        if (!this.groupDirectory.equals(groupDirectory)) {
            groupSelector.exitSelect();
            this.groupDirectory = groupDirectory;
            groupList.add(groupDirectory);
            updateTitle();
            groupSelector.setDirectory(this.groupDirectory);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityGroupList;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // groupIndex falls back to AppConfig.defaultDataType when the intent has no "data_type"
        // extra.
        groupIndex = getIntent().getIntExtra("data_type", AppConfig.defaultDataType);
        // On a fresh start the stack holds just the launch group. On restore, the current
        // directory comes from the bundle and the stack from StateStorage, falling back to an
        // empty list if nothing was stored.
        if (savedInstanceState == null) {
            groupDirectory = getIntent().getParcelableExtra("group_entity");
            groupList.clear();
            groupList.add(groupDirectory);
        } else {
            groupDirectory = savedInstanceState.getParcelable("save_data_current_group");
            groupList = (ArrayList) StateStorage.get("save_data_group_list", true);
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
        }

        titleView5 = (TextView) findViewById(ResourceIds.titleText);
        updateTitle();
        if (toolbar != null) {
            toolbar.inflateMenu(ResourceIdsGroupTwo.menuGroupList);

            MenuItem menuItem = toolbar.getMenu().findItem(ResourceIds.menuMore);
            if (menuItem != null) {
                View actionView = menuItem.getActionView();
                if (actionView != null) {
                    // The "more" toolbar action opens OptionPickerDialog over buildMenuItems, with
                    // this activity as listener, so picks arrive in onMenuItemClick.
                    actionView.setOnClickListener(v -> OptionPickerDialog.newInstance(GroupListActivity.this, GroupListActivity.this, buildMenuItems()).show());

                }
            }
        }
        // Called last because the page it builds needs groupDirectory and groupIndex, which are
        // set above.
        createPresenter();
    }

    private void updateTitle() {
        // groupDirectory can be null on restore if the bundle lacks it, so the title is then left
        // unchanged.
        if (groupDirectory != null) {
            titleView5.setText(groupDirectory.getGroupEntity().getBucketName());
        }
    }

    public List buildMenuItems() {
        // Builds the toolbar overflow menu; "display count" is added only when the current page is
        // the fixed grid.
        List<MenuItem2> menus = new ArrayList<>();

        menus.add(MenuItemFactory.create(DrawableIds.iconSelect, DrawableIds.iconSelectAlt, StringRes.select));

        menus.add(MenuItemFactory.create(DrawableIds.iconSort, DrawableIds.iconSortAlt, StringRes.sort));

        if (groupSelector instanceof DirectoryFixedGridPage) {
            menus.add(MenuItemFactory.create(DrawableIds.iconDisplayCount, DrawableIds.iconDisplayCountAlt, StringRes.displayCount));
        }

        menus.add(MenuItemFactory.create(DrawableIds.iconViewAs, DrawableIds.iconViewAsAlt, StringRes.viewAs));

        menus.add(CommonMenuItems.divider());

        menus.add(MenuItemFactory.create(DrawableIds.iconManageGroup, DrawableIds.iconManageGroupAlt, StringRes.manageGroup));

        menus.add(MenuItemFactory.create(DrawableIds.iconNewAlbum, DrawableIds.iconNewAlbumAlt, StringRes.newAlbum));
        // A new group is only offered while fewer than five levels are open

        if (groupList.isEmpty() || groupList.size() < 5) {
            menus.add(MenuItemFactory.create(DrawableIds.iconNewGroup, DrawableIds.iconNewGroupAlt, StringRes.newGroup));
        }

        menus.add(CommonMenuItems.divider());

        menus.add(MenuItemFactory.create(DrawableIds.iconRename, DrawableIds.iconRenameAlt, StringRes.rename));

        menus.add(MenuItemFactory.create(DrawableIds.iconSettings, DrawableIds.iconSettingsAlt, StringRes.settings));

        return menus;
    }


    @Override
    public void onMenuItemClick(MenuItem2 menuItem2, View View) {

        // Overflow ids are matched first; any other id, including those from getImageEntities and
        // ImageMenuPopup, falls through to handleItemClick.
        if (menuItem2.getId() == StringRes.manageGroup) {
            GroupOperationActivity.launchForGroup(GroupListActivity.this, groupDirectory.getGroupEntity(), groupIndex);
        } else if (menuItem2.getId() == StringRes.select) {
            // Selection mode is refused with a toast while the page has no items.
            if (groupSelector.getItems().isEmpty()) {
                ToastUtils.show(this, StringRes.noData);
                return;
            }
            groupSelector.enterSelect();
        } else if (menuItem2.getId() == StringRes.sort) {
            new ImageSortDialog(this, 0).show();
        } else if (menuItem2.getId() == StringRes.newAlbum) {
            showGroupNameDialog(null);
        } else if (menuItem2.getId() == StringRes.newGroup) {
            // When done, the callback passes the new group to setGroupEntity and then
            // refreshAfterChange, which leaves selection mode.
            showGroupNameDialog(groupDirectory.getGroupEntity(), groupSelector.getSelectedItems(),
                    groupEntity -> {
                        setGroupEntity(groupEntity);
                        refreshAfterChange();
                    });
        } else if (menuItem2.getId() == StringRes.addImages) {
            // Selection mode ends once the callback reports the number of images added.
            addImagesToGroup(groupDirectory.getGroupEntity(), groupSelector.getSelectedItems(), selectSize -> groupSelector.exitSelect());
        } else if (menuItem2.getId() == StringRes.displayCount) {
            DialogHelper.showCountDialog(GroupListActivity.this, 0,
                    new SelectOptions(false));

        } else if (menuItem2.getId() == StringRes.viewAs) {
            // The toggle saves the view setting and posts ToggleEvent; onViewAsChange then
            // rebuilds the page as list or grid.
            new BooleanChoiceDialog(this, 1, new ToggleCallback() {
                @Override
                public void onChanged(boolean value) {
                    GallerySettings.getInstance().setViewAsList(value);
                    MainThreadEventBus.getInstance().post(ToggleEvent.create(value));
                }

                @Override
                public boolean isChecked() {
                    return GallerySettings.getInstance().isViewAsList();
                }
            }).show();
        } else if (menuItem2.getId() == StringRes.rename) {
            // With a selection, the first selected group is renamed and selection ends. Otherwise
            // the current group is renamed and its title updated on the spot.
            if (groupSelector.getSelectedItems().size() > 0) {
                showGroupEditDialogSimple((GroupEntity) groupSelector.getSelectedItems().get(0), name -> groupSelector.exitSelect());
            } else {
                showGroupEditDialogSimple(groupDirectory.getGroupEntity(), name -> {
                    groupDirectory.getGroupEntity().setBucketName(name);
                    updateTitle();
                });
            }
        } else if (menuItem2.getId() == StringRes.settings) {
            SettingActivity.start(this);
        } else {
            handleItemClick(menuItem2, View);
        }
    }

    public void popGroup() {
        // Removes the top level and shows the new top. It needs at least two entries, which
        // onBackPressed checks; for example, [root, A, B] becomes [root, A] and A is shown.
        groupList.remove(groupList.size() - 1);
        groupDirectory = (GroupDirectory) groupList.get(groupList.size() - 1);
        updateTitle();
        groupSelector.setDirectory(groupDirectory);
    }

    public void onSelectionCountChanged(int count) {
        titleView.setText(getString(StringRes.selectedCount, count));
        favoriteButton.setVisibility(View.VISIBLE);
        // The favorite button shows as selected only when the count equals the page's item count,
        // for example 3 of 3.
        favoriteButton.setSelected(count == groupSelector.getItems().size());
        updateActionButtons(count);
    }

    public void onSelectionStateChanged(boolean multiple) {
    }

    public void switchEditMode(boolean edit) {
        if (edit) {
            // Edit mode shows flipper child 1 and slides the secondary bar in; clearAnimation
            // stops any running bar animation before the next one starts.
            viewFlipper.setDisplayedChild(1);
            secondaryBar.clearAnimation();
            secondaryBar.setVisibility(View.VISIBLE);
            secondaryBar.startAnimation(showBarAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            secondaryBar.clearAnimation();
            secondaryBar.startAnimation(hideBarAnimation);
        }
        // Update the selection mode view
        titleView.setText(getString(StringRes.selectedCount, 0));
        favoriteButton.setSelected(false);
        favoriteButton.setVisibility(View.VISIBLE);
        updateActionButtons(0);
    }

    public void onDataCountChanged(int count) {
    }

    @Override
    public List getSelectedEntities() {
        return DefaultMenuItems.getItems();
    }

    @Override
    public void finish() {
        // Drops the stack stored by onSaveInstanceState, so a closed screen leaves no entry in
        // StateStorage.
        StateStorage.remove("save_data_group_list");
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: an open preview, then the page itself, then popping one level,
        // and only at the root does the activity close.
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        if (this.groupSelector == null || !this.groupSelector.onBackPressed()) {
            if (!groupList.isEmpty() && groupList.size() > 1) {
                popGroup();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Repeat taps within the double-click window are ignored.
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        super.onClick(v);
        List<GroupEntity> entitys = new ArrayList<>(groupSelector.getSelectedItems());
        int id = v.getId();
        if (id == ResourceIds.moveButton) {
            // Every button except merge and delete needs a non-empty selection; merge and delete
            // are also checked here despite updateActionButtons.
            if (entitys.isEmpty()) {
                ToastUtils.show(this, StringRes.noSelection);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List imageEntities = HideDBManager.getInstance().getImagesForGroups(entitys);
                runOnUiThread(() -> {
                    if (!imageEntities.isEmpty()) {
                        // When the groups hold images, the ImageActions.deleteSelected step must
                        // report true before moveImages runs. Groups without images go straight to
                        // moveImagesWithToast.
                        ImageActions.deleteSelected(this, imageEntities, result -> {
                            if (result) {
                                moveImages(entitys, result1 -> groupSelector.exitSelect());
                            }
                        });
                    } else {
                        moveImagesWithToast(entitys, true, result -> groupSelector.exitSelect());
                    }
                });
            });
        } else if (id == ResourceIds.shareButton) {
            if (entitys.isEmpty()) {

                ToastUtils.show(this, StringRes.noSelection);

                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List imageEntities = HideDBManager.getInstance().getImagesForGroups(entitys);
                runOnUiThread(() -> {
                    if (!imageEntities.isEmpty()) {
                        SelectionManager selectInfo = new SelectionManager();
                        // The SelectionManager is filled with the same images, through
                        // retainSelected then replaceSelected, before both go to ShareActivity.
                        selectInfo.retainSelected(imageEntities);
                        selectInfo.replaceSelected(imageEntities);
                        ShareActivity.start(this, imageEntities, selectInfo);
                    } else {
                        ToastUtils.show(this, StringRes.nothingToShare);
                    }
                });
            });
        } else if (id == ResourceIds.mergeButton) {
            if (entitys.isEmpty()) {
                ToastUtils.show(this, StringRes.noSelection);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List list = HideDBManager.getInstance().getImagesForGroups(entitys);
                runOnUiThread(() -> {
                    // The images are fetched before the dialog opens so DuplicateCheckListener can
                    // filter them against the picked album. The dialog is kept in operationDialog
                    // for onMergePermissionChange.
                    operationDialog = new AlbumPickDialog(this, entitys, new DuplicateCheckListener(GroupListActivity.this, list));
                    operationDialog.show();
                });
            });
        } else if (id == ResourceIds.deleteButton) {
            if (entitys.isEmpty()) {
                ToastUtils.show(this, StringRes.noSelection);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List imageEntities = HideDBManager.getInstance().getImagesForGroups(entitys);
                runOnUiThread(() -> {
                    // deleteImagesWithTitles gets both the groups and their images; selection ends
                    // in its completion callback.
                    deleteImagesWithTitles(entitys, imageEntities, () -> groupSelector.exitSelect());
                });
            });
        } else if (id == ResourceIds.moreButton) {
            if (entitys.isEmpty()) {
                ToastUtils.show(this, StringRes.noSelection);
                return;
            }
            // The detail popup uses this activity as its listener, like ImageMenuPopup.
            DetailMenuPopup detailMenuPopup = new DetailMenuPopup(this, this);
            detailMenuPopup.show(v);
        }
    }


    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        // Index changes and album data changes both trigger a full reload of the current page.
        loadData();
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        loadData();
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    public void createPresenter() {
        if (groupSelector != null) {
            // The old page is detached before its replacement is attached to bottomBar. The list
            // or grid choice is read from GallerySettings on every call, so a ToggleEvent takes
            // effect here.
            groupSelector.detach();
        }
        if (GallerySettings.getInstance().isViewAsList()) {
            groupSelector = new DirectoryListPage2(this, groupDirectory, groupIndex);
        } else {
            groupSelector = new DirectoryFixedGridPage(this, groupDirectory, groupIndex);
        }
        groupSelector.attach(bottomBar);
    }

    @Subscribe
    public void onViewAsChange(ToggleEvent event) {
        createPresenter();
    }


    @Override
    protected void onDestroy() {
        if (groupSelector != null) {
            // Detaches the page before the base teardown runs.
            groupSelector.detach();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onMergePermissionChange(MergePermissionEvent event) {
        if (operationDialog != null) {
            operationDialog.refresh();
        }
    }

    @Override
    protected void refreshAfterChange() {
        // The base class calls this after a change; here it only leaves selection mode, since data
        // reloads arrive through events.
        if (groupSelector != null) {
            groupSelector.exitSelect();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The stack is stored in StateStorage under the key initView reads, while the current
        // directory goes in the bundle.
        StateStorage.put("save_data_group_list", groupList);
        outState.putParcelable("save_data_current_group", groupDirectory);
        super.onSaveInstanceState(outState);
    }
}
