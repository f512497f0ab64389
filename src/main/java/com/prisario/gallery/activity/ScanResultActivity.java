/*
 * Shows scan results as a grid of image groups, with every item selected at the start. The caller
 * hands over a flat list through StateStorage under "group_entity", where each group entry is
 * followed by its images. initData copies that list, initView builds the views, and setupRecycler
 * loads the list through onExtraDataChanged. getExtraData prunes the list by re-checking files on
 * disk, drops groups left empty, renumbers titles and stores the result again. Selection callbacks
 * keep the title count, the select-all button and the move-to-public action in step with the
 * adapter's SelectionManager.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AppConfig;
import app.common.ViewUtils;
import app.dialog.MessageDialog4;
import app.event.ImageIndexEvent;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import app.util.FileUtils;
import utils.StateStorage;

import gallery.adapter.CollageSelectAdapter2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ScanResultActivity extends BasePreviewActivity implements SelectionManager.SelectionListener {

    private SlidingSelectLayout selectLayout;
    private GalleryRecyclerView recyclerView;
    private CollageSelectAdapter2 adapter;
    /**
     * Flat list of BaseImageEntity items: a group entry is followed by the image entries that
     * belong to it, and getExtraData relies on that order.
     */
    private List groups;
    /**
     * Passed in the "data_type" extra, defaulting to 0; the values 1 and 2 change the title, the
     * back-press message and whether move-to-public is shown.
     */
    private int dataType;
    private LottieAnimationView loadingView;
    private View headerView;
    /**
     * Set only by setupRecycler, so only the first onExtraDataChanged call does the delayed
     * scroll.
     */
    private boolean pendingScrollToEnd;

    /**
     * The list goes through StateStorage rather than the Intent, so it is not parcelled; initData
     * reads it back with the same key.
     */
    public static void start(Context context, List groups, int dataType) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("data_type", dataType);
        StateStorage.put("group_entity", groups);
        context.startActivity(intent);
    }


    /**
     * The favorite button in the bar acts as the select-all toggle on this screen.
     */
    private void setSelectAllChecked(boolean checked) {
        favoriteButton.setSelected(checked);
    }

    @Override
    protected void onFavoriteToggled(boolean checked) {
        adapter.setAllSelected(checked);
    }

    /**
     * Returns a new list of the current selection, so callers can iterate it while the selection
     * changes.
     */
    @Override
    protected List getImages() {
        return new ArrayList<>(adapter.getSelectionManager().getSelected());
    }


    @Override
    protected void onInitViews() {
        secondaryBar.findViewById(ResourceIds.actionMoveToPublic).setOnClickListener(this);
        // When dataType is 1, move-to-public is hidden; the storage action is hidden for every
        // type.
        if (dataType == 1) {
            secondaryBar.findViewById(ResourceIds.actionMoveToPublic).setVisibility(View.GONE);
        }
        secondaryBar.findViewById(ResourceIds.actionEdit).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.actionStorage).setVisibility(View.GONE);
        secondaryBar.findViewById(ResourceIds.actionRecycle).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.actionMore).setOnClickListener(this);
        secondaryBar.findViewById(ResourceIds.actionDelete).setOnClickListener(this);
    }


    /**
     * Re-checks every image. Images whose storage root is empty or whose file no longer exists are
     * removed. Each group's image list is replaced by its surviving images, and groups with none
     * left are removed. For [G1, a, b, G2, c] with b and c missing, the result is [G1, a], with G1
     * holding [a] and G2 gone.
     */
    @Override
    protected Object getExtraData() {
        try {
            List blurImageEntities = new ArrayList<>();
            List deleteList = new ArrayList<>();
            ImageGroupEntity blurGroupEntity = null;
            // An image is credited to the nearest group entry before it; images ahead of the first
            // group stay in the list but belong to no group.
            for (Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
                BaseImageEntity baseImageEntity = (BaseImageEntity) iterator.next();
                if (baseImageEntity.isGroup()) {
                    // The previous group is settled only when the next group entry appears; the
                    // block after the loop settles the last one.
                    if (blurGroupEntity != null) {
                        if (blurImageEntities.isEmpty()) {
                            deleteList.add(blurGroupEntity);
                        } else {
                            blurGroupEntity.getImages().clear();
                            blurGroupEntity.getImages().addAll(blurImageEntities);
                        }
                    }
                    blurGroupEntity = (ImageGroupEntity) baseImageEntity;
                    // addAll copied the survivors into the group, so clearing this buffer does not
                    // empty the group's list.
                    blurImageEntities.clear();
                } else {
                    ImageEntity entity = (ImageEntity) baseImageEntity;
                    // An image survives only if its path has a storage root and the file still
                    // exists.
                    if (!TextUtils.isEmpty(FileUtils.getStorageRoot(entity.getPath(), true))
                            && new File(entity.getPath()).exists()) {
                        blurImageEntities.add(entity);
                    } else {
                        deleteList.add(entity);
                    }
                }


            }
            if (blurGroupEntity != null) {
                if (blurImageEntities.isEmpty()) {
                    deleteList.add(blurGroupEntity);
                } else {
                    blurGroupEntity.getImages().clear();
                    blurGroupEntity.getImages().addAll(blurImageEntities);
                }
            }
            // Removal happens after the scan so the iterator is not disturbed while the list is
            // walked.
            groups.removeAll(deleteList);
            String groupName = "";
            int groupIndex = 0;
            // Groups are numbered from 1 in list order, and every entry takes the title of its
            // latest group. Images before the first group get the empty title.
            for (Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
                BaseImageEntity baseImageEntity = (BaseImageEntity) iterator.next();
                if (baseImageEntity.isGroup()) {
                    groupIndex++;
                    groupName = getString(StringRes.groupNumberTitle, groupIndex);
                }
                baseImageEntity.setTitle(groupName);
            }
        } catch (Exception e) {
        }
        // The pruned list is stored again so the next reader of "group_entity" sees the same
        // entries.
        StateStorage.put("group_entity", groups);
        return groups;
    }

    @Override
    protected void onExtraDataChanged(Object extra) {
        List<BaseImageEntity> images = (List<BaseImageEntity>) extra;
        adapter.setImages(images);
        // Select mode follows the list: it is entered when there is anything to show and left when
        // the list becomes empty.
        if (images.isEmpty() && adapter.getSelectionManager().isSelectMode()) {
            adapter.exitSelectMode();
        } else if (!images.isEmpty() && !adapter.getSelectionManager().isSelectMode()) {
            adapter.enterSelectMode();
        }
        // On the first load the scroll is delayed 300 ms: to the last item in reverse order,
        // otherwise to the top. The empty view is attached only after the scroll.
        if (pendingScrollToEnd) {
            pendingScrollToEnd = false;
            recyclerView.postDelayed(() -> {
                if (AppConfig.reverseOrder) {
                    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                } else {
                    recyclerView.scrollToPosition(0);
                }
                recyclerView.setEmptyView(headerView);
            }, 300);
        } else {
            recyclerView.setEmptyView(headerView);
        }
        // The title always shows the selected count, so it is refreshed after the adapter's data
        // changes.
        titleView.setText(getString(StringRes.selectedCountFormat, adapter.getSelectionManager().getSelected().size()));
        loadingView.cancelAnimation();
        loadingView.setVisibility(View.GONE);
    }


    @Override
    protected void onEditAction() {
        // Hands ShareActivity the non-trash items together with the live SelectionManager, not a
        // copy of the selection.
        ShareActivity.start(this, adapter.getNonTrashItems(), adapter.getSelectionManager());
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        TextView smartClean = findViewById(ResourceIds.titleText);
        // The title is set only when a toolbar exists.
        if (toolbar != null) {
            if (dataType == 1) {
                smartClean.setText(StringRes.scanTitleTypeOne);
            } else {
                smartClean.setText(StringRes.scanTitle);
            }

        }
        selectLayout = findViewById(ResourceIds.slidingSelectLayout);
        recyclerView = findViewById(ResourceIds.recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        // The grid stays hidden and the loading animation plays until onExtraDataChanged stops it.
        recyclerView.setVisibility(View.GONE);
        loadingView = findViewById(ResourceIds.loadingAnimation);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
        headerView = findViewById(ResourceIds.emptyView);
        // The empty view is bound as a group header with a blank GroupEntity.
        ViewUtils.bindGroupHeader(headerView, new GroupEntity());

        TextView emptyText = headerView.findViewById(ResourceIds.emptyText);
        // Only dataType 0 replaces the empty-view text; other types keep the layout's text.
        if (dataType == 0) {
            emptyText.setText(getString(StringRes.scanEmptyMessage));
        }
        headerView.findViewById(ResourceIds.emptyExtraView).setVisibility(View.GONE);
        // This must run last, because it calls onExtraDataChanged, which uses headerView and
        // loadingView assigned above.
        setupRecycler();
    }


    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityScanResult;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        dataType = intent.getIntExtra("data_type", 0);
        // This runs before super.initData, so dataType and groups are ready before the views are
        // built. A missing list gives an empty one.
        List data = (List) StateStorage.get("group_entity", false);
        if (data != null) {
            // A new list, so removals here don't touch the stored list; the entities themselves
            // are shared.
            groups = new ArrayList(data);
        } else {
            groups = new ArrayList();
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onCountChanged(int count) {
        titleView.setText(getString(StringRes.selectedCountFormat, count));
        // The select-all button is checked only when the count equals the number of non-trash
        // items. For example, 5 of 5 is checked and 4 of 5 is not.
        setSelectAllChecked(count == adapter.countNonTrashItems());
        isFromPrivate = adapter.getSelectionManager().allSelectable();
        // Move-to-public is dimmed to 0.3 alpha and disabled when AlbumHelper.allNotPrivate holds
        // for the current selection.
        if (AlbumHelper.allNotPrivate(getImages())) {
            secondaryBar.findViewById(ResourceIds.actionMoveToPublic).setAlpha(0.3f);
            secondaryBar.findViewById(ResourceIds.actionMoveToPublic).setEnabled(false);
        } else {
            secondaryBar.findViewById(ResourceIds.actionMoveToPublic).setAlpha(1f);
            secondaryBar.findViewById(ResourceIds.actionMoveToPublic).setEnabled(true);
        }
    }

    @Override
    public void onDataChanged() {
        adapter.refreshAll();
    }

    /**
     * Entering or leaving select mode resets the title to 0 selected and unchecks select-all.
     */
    @Override
    public void onSelectModeChanged(boolean selectMode) {
        titleView.setText(getString(StringRes.selectedCountFormat, 0));
        favoriteButton.setSelected(false);
        if (selectMode) {
            viewFlipper.setDisplayedChild(1);
            // clearAnimation stops any running bar animation before the next one starts.
            secondaryBar.clearAnimation();
            secondaryBar.setVisibility(View.VISIBLE);
            secondaryBar.startAnimation(showBarAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            secondaryBar.clearAnimation();
            secondaryBar.startAnimation(hideBarAnimation);
        }
    }

    @Override
    public void onBackPressed() {
        // An open preview gets the back press first. Otherwise a confirmation dialog is shown, and
        // the screen closes only when it is confirmed.
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        String content;
        if (dataType == 1) {
            content = getString(StringRes.exitScanMessageTypeOne);
        } else if (dataType == 2) {
            content = getString(StringRes.exitScanMessageTypeTwo);
        } else {
            content = getString(StringRes.exitScanMessage);
        }
        new MessageDialog4(this, getString(StringRes.exitScanTitle),
                content, v -> finish()).show();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps are dropped before the click reaches the base handling.
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        super.onClick(v);
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        // Guards against an event arriving before setupRecycler has created the adapter.
        if (adapter != null && adapter.getSelectionManager() != null) {
            isFromPrivate = adapter.getSelectionManager().allSelectable();
        }
        refreshData();
    }

    /**
     * Builds the grid with the configured column count and loads the current list into it.
     */
    private void setupRecycler() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created and wired to the sliding selection layout and the listener only
        // once.
        if (adapter == null) {
            adapter = new CollageSelectAdapter2(this);
            adapter.attach(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        // A new GroupHeaderDecoration is added on every call, on top of the spacing decoration
        // from initView.
        recyclerView.addItemDecoration(new GroupHeaderDecoration(this, null, null, adapter, adapter));
        // In reverse order each entry is retitled counting down from the list size, group or image
        // alike. With 3 entries the titles use 3, 2 and 1.
        if (AppConfig.reverseOrder) {
            int groupName = groups.size();
            for (Object group : groups) {
                ((BaseImageEntity) group).setTitle(getString(StringRes.groupNumberTitle, groupName));
                groupName--;
            }
        }
        // Set before loading so that this first onExtraDataChanged call performs the delayed
        // scroll.
        pendingScrollToEnd = true;
        onExtraDataChanged(groups);
        // Everything starts selected when there is anything to show.
        if (groups != null && !groups.isEmpty()) {
            adapter.setAllSelected(true);
        }
    }
}
