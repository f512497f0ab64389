/*
 * Lets the user put gallery entries into a group, in one of two modes chosen by operationType. In
 * mode 1 (launchForGroup) the selector lists only the target group groupEntity2, and the confirm
 * icon saves the selected items as its children. In mode 2 (launchForOperation) the entries to
 * move arrive through StateStorage. The user then walks down a stack of GroupDirectory levels held
 * in groupList, and the move button saves the entries under the group of the current level. Both
 * saves run on BackgroundExecutor and, on success, post AlbumDataChangeEvent and finish on the UI
 * thread. The selector, directory stack, current directory, toolbar and bottom bar come from
 * BaseGroupActivity, and initView must build the stack before loadPresenter creates the selector.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;

import utils.StateStorage;
import util.ToastUtils;

import app.data.HideDBManager;

import app.event.AlbumDataChangeEvent;
import app.event.MainThreadEventBus;

import executor.BackgroundExecutor;

import loader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.gallery.page.DirectoryGridPage;
import app.gallery.page.DirectoryListPage;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import app.ids2.DialogResIds;

import app.common.AppConfig;
import app.common.GallerySettings;

public class GroupOperationActivity extends BaseGroupActivity implements View.OnClickListener {
    /**
     * Target group of mode 1, read from the intent; it supplies the title and is the parent when
     * saving.
     */
    private GroupEntity groupEntity2;
    private TextView titleView6;
    private ImageView actionImage;
    private TextView chooseButton;
    /**
     * Entries being moved in mode 2, taken from StateStorage in initView rather than from the
     * intent.
     */
    private List entityList;
    private TextView confirmView;
    /**
     * 1 adds items to groupEntity2 and 2 moves entityList; initView falls back to 2 when the extra
     * is missing.
     */
    private int operationType;

    /**
     * Refreshes the toolbar for the current mode. On the first call from initView groupSelector is
     * still null, because loadPresenter runs afterwards, so mode 1 shows the group name until
     * items are selected.
     */
    private void updateTitle() {
        if (operationType == 1) {
            if (groupSelector == null || groupSelector.getSelectedItems().isEmpty()) {
                titleView6.setText(getString(StringRes.groupOperationTitle, groupEntity2.getBucketName()));
            } else {
                titleView6.setText(getString(StringRes.selectedCountFormat, groupSelector.getSelectedItems().size()));
            }
        } else if (operationType == 2) {
            // The new-group action is offered only while the stack has fewer than five levels.
            // With root plus three nested groups (size 4) it shows; at size 5 it is hidden.
            chooseButton.setVisibility(groupList.size() < 5 ? View.VISIBLE : View.GONE);
            // The parent id of the moved entries is taken from the first one; a null or empty list
            // gives 0.
            int parentId = entityList != null && !entityList.isEmpty() ? ((GroupEntity) entityList.get(0)).getParentId() : 0;
            // If the current level is the group the entries already sit in, moving there is
            // blocked by disabling and dimming the confirm button.
            if (groupDirectory.getGroupEntity().getGroupId() == parentId) {
                titleView6.setText(StringRes.selectTargetGroupTitle);
                confirmView.setEnabled(false);
                confirmView.setAlpha(0.4f);
            } else {
                titleView6.setText(getString(StringRes.moveToGroupFormat, groupDirectory.getGroupEntity().getBucketName()));
                confirmView.setEnabled(true);
                confirmView.setAlpha(1f);
            }
        }
    }

    /**
     * Mode 2 only: shows a header with a cover image and the number of entries being moved. With
     * nothing to move, the activity finishes and the rest of the header is skipped.
     */
    private void updateHeader() {
        if (operationType == 2) {
            findViewById(ResourceIds.operationHeaderLayout).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.headerDoneButton).setOnClickListener(this);
            if (entityList == null || entityList.isEmpty()) {
                finish();
                return;
            }
            ImageView imageView = findViewById(ResourceIds.headerCoverImage);
            // Use the first album, or the first cover album with a path, as the header cover
            GroupEntity groupEntity = null;
            // The first hit wins. For [group A whose cover albums are x without a path and y with
            // one, album B], A is not an album, its cover list yields y, and the scan stops there
            // without reaching B.
            Iterator it = entityList.iterator();
            while (true) {
                if (!it.hasNext()) break;
                GroupEntity g = (GroupEntity) it.next();
                if (g.isAlbum()) {
                    groupEntity = g;
                    break;
                }
                Iterator it2 = g.getCoverAlbumList().iterator();
                while (true) {
                    if (!it2.hasNext()) break;
                    GroupEntity subAlbum = (GroupEntity) it2.next();
                    if (!TextUtils.isEmpty(subAlbum.getPath())) {
                        groupEntity = subAlbum;
                        break;
                    }
                }
                // Ends the outer scan once a cover album with a path has been found inside this
                // entry.
                if (groupEntity != null) break;
            }
            // An album picked directly may still have an empty path, so that case also falls back
            // to the default drawable.
            if (groupEntity == null || TextUtils.isEmpty(groupEntity.getPath())) {
                imageView.setImageResource(DrawableIds.defaultGroupCover);
            } else {
                ImageLoader.loadAlbumCover(this, groupEntity, imageView);
            }
            TextView textView = findViewById(ResourceIds.headerCountText);
            int size = entityList.size();
            // Uses the plural string for more than one entry and the singular one for exactly one.
            // Size is at least 1 here because an empty list finished above.
            textView.setText(getString(size > 1 ? StringRes.selectedGroupsCountPlural : StringRes.selectedGroupsCountSingular, size));
        }
    }

    /**
     * Starts mode 1 without expecting a result; data_type becomes groupIndex in initView.
     */
    public static void launchForGroup(BaseActivity baseActivity, GroupEntity groupEntity, int dataType) {
        Intent intent = new Intent(baseActivity, GroupOperationActivity.class);
        intent.putExtra("group_entity", groupEntity);
        intent.putExtra("data_type", dataType);
        intent.putExtra("operation_type", 1);
        baseActivity.startActivity(intent);
    }

    /**
     * Starts mode 2 for a result with request code 8, which MainActivity acts on only when
     * RESULT_OK comes back. The list is passed through StateStorage under the key operation_type,
     * not through the intent.
     */
    public static void launchForOperation(BaseActivity baseActivity, List entityList) {
        Intent intent = new Intent(baseActivity, GroupOperationActivity.class);
        intent.putExtra("operation_type", 2);
        StateStorage.put("operation_type", entityList);
        baseActivity.startActivityForResult(intent, 8);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        groupEntity2 = getIntent().getParcelableExtra("group_entity");
        // groupIndex falls back to AppConfig.defaultDataType when no data type was passed.
        this.groupIndex = getIntent().getIntExtra("data_type", AppConfig.defaultDataType);
        this.operationType = getIntent().getIntExtra("operation_type", 2);
        this.entityList = (List) StateStorage.get("operation_type", false);
        // On a fresh start the stack holds only a root directory named with
        // StringRes.rootGroupName.
        if (savedInstanceState == null) {
            GroupEntity groupEntity = new GroupEntity(1);
            groupEntity.setBucketName(getString(StringRes.rootGroupName));
            this.groupDirectory = new GroupDirectory(groupEntity);
            this.groupList.clear();
            this.groupList.add(this.groupDirectory);
        } else {
            // Restore the navigation stack after recreation
            this.groupDirectory = savedInstanceState.getParcelable("save_data_current_group");
            // The stack was parked in StateStorage by onSaveInstanceState, not in the bundle. If
            // it is gone the list starts empty, which onBackPressed treats as having no level to
            // pop.
            this.groupList = (ArrayList) StateStorage.get("save_data_group_list", true);
            if (this.groupList == null) {
                this.groupList = new ArrayList();
            }
        }
        // The custom content fills the inherited toolbar. The confirm icon serves mode 1 and the
        // new-group text serves mode 2.
        View toolbarContent = getLayoutInflater().inflate(ResourceIdsGroupOne.toolbarGroupOperation, null);
        toolbar.addView(toolbarContent, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.titleView6 = toolbarContent.findViewById(ResourceIds.toolbarTitle);
        this.actionImage = toolbarContent.findViewById(ResourceIds.toolbarConfirmImage);
        this.actionImage.setOnClickListener(this);
        this.chooseButton = toolbarContent.findViewById(ResourceIds.toolbarNewGroupText);
        this.chooseButton.setOnClickListener(this);
        (confirmView = findViewById(ResourceIds.moveConfirmButton)).setOnClickListener(this);
        // updateHeader may call finish for an empty move list, but the remaining setup below still
        // runs.
        updateHeader();
        updateTitle();
        // Comes last because it reads groupDirectory, operationType and groupIndex, all set above.
        loadPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityGroupOperation;
    }

    /**
     * Called with the selection count. Zero restores the group-name title and hides the confirm
     * icon, so an empty selection cannot be saved; any other count, e.g. 3, shows the count format
     * and the icon.
     */
    public void updateCount(int count) {
        if (count == 0) {
            titleView6.setText(getString(StringRes.groupOperationTitle, groupEntity2.getBucketName()));
            actionImage.setVisibility(View.GONE);
        } else {
            titleView6.setText(getString(StringRes.selectedCountFormat, count));
            actionImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the title to the group name; showEditMenu does not affect the outcome.
     */
    public void refreshTitle(boolean showEditMenu) {
        titleView6.setText(getString(StringRes.groupOperationTitle, groupEntity2.getBucketName()));
    }

    @Override
    public void finish() {
        // Removes the stack stored for recreation, so it does not stay in StateStorage after this
        // screen ends.
        StateStorage.remove("save_data_group_list");
        super.finish();
    }

    /**
     * Pushes a directory for groupEntity unless it equals the current one, so selecting the
     * current level adds no duplicate. The selector's scroll is saved before it is pointed at the
     * new level.
     */
    public void enterGroup(GroupEntity groupEntity) {
        GroupDirectory newGroup = new GroupDirectory(groupEntity);
        if (!groupDirectory.equals(newGroup)) {
            groupSelector.saveScroll();
            this.groupDirectory = newGroup;
            groupList.add(this.groupDirectory);
            groupSelector.setDirectory(this.groupDirectory);
            updateTitle();
        }
    }

    /**
     * Drops the top level and shows the one beneath it. Needs at least two entries, which
     * onBackPressed checks before calling.
     */
    public void popGroup() {
        groupList.remove(groupList.size() - 1);
        groupDirectory = (GroupDirectory) groupList.get(groupList.size() - 1);
        groupSelector.setDirectory(groupDirectory);
        updateTitle();
    }

    /**
     * Builds a new selector, detaching any previous one first; list or grid follows the view
     * setting. Mode 1 feeds it groupEntity2 as a one-item list and mode 2 the entries being moved,
     * then it is attached to the inherited bottom bar.
     */
    public void loadPresenter() {
        if (groupSelector != null) {
            groupSelector.detach();
        }
        if (GallerySettings.getInstance().isViewAsList()) {
            groupSelector = new DirectoryListPage(this, groupDirectory, operationType, groupIndex);
        } else {
            groupSelector = new DirectoryGridPage(this, groupDirectory, operationType, groupIndex);
        }
        if (operationType == 1) {
            List groups = new ArrayList<>();
            groups.add(groupEntity2);
            groupSelector.updateItems(groups);
        } else if (operationType == 2) {
            groupSelector.updateItems(entityList);
        }
        groupSelector.attach(bottomBar);
    }

    @Override
    public void onBackPressed() {
        // Go back to the parent group while inside a nested group
        if (groupList.isEmpty() || groupList.size() <= 1) {
            super.onBackPressed();
        } else {
            popGroup();
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; the id checks below cover this screen's
        // buttons.
        super.onClick(view);
        if (view.getId() == ResourceIds.toolbarConfirmImage) {
            GroupOperationActivity activity = GroupOperationActivity.this;
            // Mode 1 save. Selected items are read and written off the UI thread. A positive count
            // from saveGroupChildren means success: a data-change event is posted and the screen
            // finishes on the UI thread. Otherwise the other toast is shown and the screen stays
            // open.
            BackgroundExecutor.getInstance().execute(() -> {
                List items = activity.groupSelector.getSelectedItems();
                if (HideDBManager.getInstance().saveGroupChildren(items, activity.groupEntity2) > 0) {
                    MainThreadEventBus.getInstance().post(new AlbumDataChangeEvent());
                    ToastUtils.show(activity, DialogResIds.dialogMessageResId);
                    activity.runOnUiThread(activity::finish);
                } else {
                    ToastUtils.show(activity, DialogResIds.dialogTitleResId);
                }
            });
        } else if (view.getId() == ResourceIds.toolbarNewGroupText) {
            // Opens the new-group dialog under the current level; the result goes to
            // setGroupEntity.
            showGroupNameDialog(groupDirectory.getGroupEntity(), null, this::setGroupEntity);
        } else if (view.getId() == ResourceIds.headerDoneButton) {
            // MainActivity needs RESULT_OK to react to request code 8.
            setResult(RESULT_OK);
            finish();
        } else if (view.getId() == ResourceIds.moveConfirmButton && entityList != null) {
            GroupOperationActivity activity = GroupOperationActivity.this;
            BackgroundExecutor.getInstance().execute(() -> {
                if (HideDBManager.getInstance().saveGroupChildren(activity.entityList, activity.groupDirectory.getGroupEntity()) > 0) {
                    ToastUtils.show(activity, DialogResIds.dialogMessageResId);
                    MainThreadEventBus.getInstance().post(new AlbumDataChangeEvent());
                    activity.runOnUiThread(() -> {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    });
                } else {
                    ToastUtils.show(activity, DialogResIds.dialogTitleResId);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs and the selector are released before the base teardown.
        dismissAllDialogs();
        if (groupSelector != null) {
            groupSelector.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The stack goes into StateStorage and only the current directory is parcelled into the
        // bundle. initView reads both back, and finish clears the stored list.
        StateStorage.put("save_data_group_list", groupList);
        outState.putParcelable("save_data_current_group", groupDirectory);
        super.onSaveInstanceState(outState);
    }
}
