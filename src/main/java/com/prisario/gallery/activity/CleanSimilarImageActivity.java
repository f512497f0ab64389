/*
 * Shows similar-image groups handed over through StateStorage under "group_entity" as a flat list
 * in which each group header is followed by its images, and lets the user select and delete
 * images. initData copies the shared list, and initView builds the selection toolbar and views.
 * setupRecycler then creates the adapter once and fills it through refreshList. refreshList writes
 * the list back to StateStorage and posts CleanResultEvent(0), so the main screen's similar-image
 * row follows every change. An ImageIndexEvent runs run() on a background executor to prune
 * vanished files and emptied groups and renumber titles, then refreshList runs on the UI thread;
 * the adapter's selection callbacks keep the count, select-all icon and delete label current.
 */
package com.prisario.gallery.activity;

import gallery.adapter.CollageSelectAdapter2;

import app.album.SelectionManager;
import app.album.ViewConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import clean.CleanResultEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import app.common.ImageActions;

import app.dialog.ConfirmCountDialog;

import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;

import executor.BackgroundExecutor;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.base.BaseDialog;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import theme.ThemeConfig;

import theme.Theme;

import app.util.FileUtils;
import utils.StateStorage;
import util.ColorStateUtils;
import util.ToastUtils;

public class CleanSimilarImageActivity extends BasePreviewActivity implements View.OnClickListener, Runnable, SelectionManager.SelectionListener {
    private CollageSelectAdapter2 adapter;
    /**
     * Replaced by run() on a background thread and read on the UI thread, hence volatile.
     */
    private volatile List groupList;
    private LottieAnimationView loadingAnimation;
    private View emptyView;
    private GalleryRecyclerView recyclerView;
    private ImageView selectAllView;
    private TextView selectCountText;
    private TextView deleteButtonText;
    private SlidingSelectLayout slidingSelectLayout;

    private void setupRecycler() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter and its selection listener are set up only once.
        if (adapter == null) {
            adapter = new CollageSelectAdapter2(this);
            adapter.attach(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectionManager().setListener(this);
        }
        recyclerView.addItemDecoration(new GroupHeaderDecoration(this, null, null, adapter, adapter));
        refreshList(groupList);
        // Opens with nothing selected when there are groups to show.
        if (!groupList.isEmpty()) {
            adapter.setAllSelected(false);
        }
    }

    private void refreshList(List list) {
        adapter.setImages(list);
        // Select-all is hidden while the adapter is empty.
        selectAllView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        // With an empty adapter the header shows the empty title instead of a count of 0 selected.
        selectCountText.setText(adapter.getItemCount() == 0 ? getString(StringRes.emptyTitle) : getString(StringRes.selectedCount, Integer.valueOf(adapter.getSelectionManager().getSelected().size())));
        recyclerView.setEmptyView(emptyView);
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
        // Stores the field, not the argument; run() assigns groupList before posting, so both are
        // the same list when called from there.
        StateStorage.put("group_entity", groupList);
        // Type 0 makes the main screen's cleanResult route the stored list to its similar-image
        // row; this also fires on first display, since initView reaches here through
        // setupRecycler.
        MainThreadEventBus.getInstance().post(new CleanResultEvent(0));
    }

    public static void start(Context context, List list) {
        Intent intent = new Intent(context, CleanSimilarImageActivity.class);
        // The list goes through StateStorage rather than the intent; initData reads it back under
        // the same key.
        StateStorage.put("group_entity", list);
        context.startActivity(intent);
    }

    private void setSelectAllState(boolean allSelected) {
        // onClick reads this selected state to decide whether the next tap selects all or clears
        // all.
        selectAllView.setSelected(allSelected);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        // The selection toolbar is inflated without a parent and then added so it fills the
        // toolbar.
        View inflate = getLayoutInflater().inflate(ResourceIdsGroupOne.layoutSelectToolbar, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar.addView(inflate, layoutParams);
        selectCountText = (TextView) inflate.findViewById(ResourceIds.selectCountText);
        selectAllView = (ImageView) inflate.findViewById(ResourceIds.selectAllButton);
        selectAllView.setOnClickListener(this);
        slidingSelectLayout = (SlidingSelectLayout) findViewById(ResourceIds.slidingSelectLayout);
        recyclerView = (GalleryRecyclerView) view.findViewById(ResourceIds.recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        // The list starts hidden while the loading animation plays, until refreshList stops the
        // animation.
        recyclerView.setVisibility(View.GONE);
        loadingAnimation = (LottieAnimationView) findViewById(ResourceIds.loadingAnimation);
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        emptyView = view.findViewById(ResourceIds.emptyView);
        ((TextView) emptyView.findViewById(ResourceIds.emptyText)).setText(getString(StringRes.emptyMessage));
        emptyView.findViewById(ResourceIds.emptyAction).setVisibility(View.GONE);
        deleteButtonText = (TextView) findViewById(ResourceIds.deleteButton);
        deleteButtonText.setOnClickListener(this);
        setupRecycler();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityCleanList;
    }

    @Override
    protected boolean initData(Bundle bundle) {
        // Copies the shared list so this screen's changes to the list itself do not alter the
        // caller's list.
        List list = (List) StateStorage.get("group_entity", false);
        if (list != null) {
            groupList = new ArrayList(list);
        } else {
            groupList = new ArrayList();
        }
        return super.initData(bundle);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onCountChanged(int i) {
        selectCountText.setText(getString(StringRes.selectedCount, Integer.valueOf(i)));
        List selected = adapter.getSelectionManager().getSelected();
        // Select-all lights only when every non-trash item is selected, e.g. 5 selected out of 5
        // such items.
        setSelectAllState(i == adapter.countNonTrashItems());
        long totalSize = 0;
        // The loop casts every selected entry to ImageEntity and adds up the sizes; the label
        // becomes the delete text plus a formatted total, or just the delete text when the total
        // is 0.
        for (ImageEntity imageEntity : (List<ImageEntity>) selected) {
            totalSize += imageEntity.getSize();
        }
        String label = getString(StringRes.delete);
        if (totalSize > 0) {
            label = label + getString(StringRes.sizeSuffix, Formatter.formatFileSize(this, totalSize));
        }
        deleteButtonText.setText(label);
    }

    @Override
    public void onDataChanged() {
        adapter.refreshAll();
    }

    @Override
    public void onSelectModeChanged(boolean z) {
        selectCountText.setText(getString(StringRes.selectedCount, Integer.valueOf(0)));
        selectAllView.setSelected(false);
        // The delete button is visible only while select mode is on.
        deleteButtonText.setVisibility(!z ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeConfig themeConfig = (ThemeConfig) theme;
        ImageView imageView = selectAllView;
        if (imageView != null) {
            ImageViewCompat.setImageTintList(imageView, ColorStateUtils.createTintList(themeConfig.getPrimaryColor(), themeConfig.getAccentColor()));
        }
    }

    @Override
    public void onBackPressed() {
        PreviewLayout previewLayout = this.previewLayout;
        // An open preview takes the back press first.
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == ResourceIds.selectAllButton) {
            // Toggles against the icon's own state, which onCountChanged keeps in step with the
            // selection.
            adapter.setAllSelected(!view.isSelected());
        } else if (id == ResourceIds.deleteButton) {
            // Copies the selection so the dialog and the delete work on a fixed list even if the
            // selection changes meanwhile.
            List<ImageEntity> selected = new ArrayList(adapter.getSelectionManager().getSelected());
            if (selected.isEmpty()) {
                ToastUtils.show(this, StringRes.noItemSelected);
                return;
            }
            // Deletion starts only when the dialog is confirmed, and the selection is cleared only
            // when deletion reports success.
            BaseDialog confirmCountDialog = new ConfirmCountDialog(this, selected, view1 -> ImageActions.deleteImages(CleanSimilarImageActivity.this, selected, success -> {
                if (success) {
                    adapter.getSelectionManager().clearSelected();
                }
            }, null));
            // An exception from showing the dialog is ignored.
            try {
                confirmCountDialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent imageIndexEvent) {
        // run() is synchronized, so events arriving close together are filtered one after another
        // rather than at once.
        BackgroundExecutor.getInstance().execute(this);
    }

    // Drops missing files and groups left empty, then renumbers the group titles.
    @Override
    public synchronized void run() {
        // Works on a copy so the list the adapter holds is never changed off the UI thread.
        List list = new ArrayList(groupList);
        try {
            List survivors = new ArrayList();
            List removed = new ArrayList();
            Iterator it = list.iterator();
            // Images follow their header, so a group is settled when the next header or the end is
            // reached, e.g. [G1, a missing, G2, b, c] removes a and G1 and leaves G2 with b and c.
            ImageGroupEntity imageGroupEntity = null;
            while (it.hasNext()) {
                BaseImageEntity baseImageEntity = (BaseImageEntity) it.next();
                if (baseImageEntity.isGroup()) {
                    if (imageGroupEntity != null) {
                        if (survivors.isEmpty()) {
                            removed.add(imageGroupEntity);
                        } else {
                            // A group with survivors keeps only those as its children.
                            imageGroupEntity.getChildren().clear();
                            imageGroupEntity.getChildren().addAll(survivors);
                        }
                    }
                    imageGroupEntity = (ImageGroupEntity) baseImageEntity;
                    survivors.clear();
                } else {
                    ImageEntity imageEntity = (ImageEntity) baseImageEntity;
                    // An image is also dropped when FileUtils finds no storage root for its path.
                    if (TextUtils.isEmpty(FileUtils.getStorageRoot(imageEntity.getPath(), true)) || !new File(imageEntity.getPath()).exists()) {
                        removed.add(imageEntity);
                    } else {
                        survivors.add(imageEntity);
                    }
                }
            }
            // Settles the last group, which no later header closes.
            if (imageGroupEntity != null) {
                if (survivors.isEmpty()) {
                    removed.add(imageGroupEntity);
                } else {
                    imageGroupEntity.getChildren().clear();
                    imageGroupEntity.getChildren().addAll(survivors);
                }
            }
            list.removeAll(removed);
            // Groups are renumbered from 1 in list order, so after G1 is removed the next group
            // takes title number 1.
            int i = 0;
            for (Object item : list) {
                BaseImageEntity entity = (BaseImageEntity) item;
                if (entity.isGroup()) {
                    i++;
                    entity.setTitle(getString(StringRes.groupTitle, Integer.valueOf(i)));
                }
            }
        } catch (Exception ignored) {
        }
        // Published even when an exception cut filtering short, and assigned before the UI refresh
        // so refreshList stores this new list.
        groupList = list;
        runOnUiThread(() -> refreshList(list));
    }
}
