/*
 * Shows a grouped list of entries handed over through StateStorage under "group_entity", together
 * with a data type from the intent, and lets the user select and delete entries. The main screen
 * opens it for types 1 and 3. refreshList echoes the type in a CleanResultEvent after storing the
 * list back, so the matching row there updates. initData copies the shared list and reads the
 * type, and initView builds the selection toolbar; setupRecycler then creates the adapter once and
 * fills it. An ImageIndexEvent runs run() on a background executor to drop entries whose files are
 * gone and groups left empty, before refreshList runs on the UI thread.
 */
package com.prisario.gallery.activity;

import gallery.adapter.ImageGroupAdapter2;

import app.album.SelectionManager;
import app.album.ViewConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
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

import utils.StateStorage;
import util.ColorStateUtils;
import util.ToastUtils;

public class CleanSmallImageActivity extends BasePreviewActivity implements View.OnClickListener, Runnable, SelectionManager.SelectionListener {
    private ImageGroupAdapter2 adapter;

    /**
     * Replaced by run() on a background thread and read from the UI thread.
     */
    public List<BaseImageEntity> fileList;

    private LottieAnimationView loadingAnimation;

    private View emptyView;

    private GalleryRecyclerView recyclerView;

    private GridLayoutManager gridLayoutManager;

    private ImageView selectAllView;

    private TextView selectCountText;

    public TextView deleteButtonText;

    /**
     * The type this screen reports in every CleanResultEvent it posts.
     */
    private int dataType;

    private SlidingSelectLayout slidingSelectLayout;

    private void setupRecycler() {
        applyBottomInset(recyclerView);
        gridLayoutManager = new GridLayoutManager(this, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter and its selection listener are set up only once.
        if (adapter == null) {
            adapter = new ImageGroupAdapter2(this, null);
            adapter.bindLayout(slidingSelectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectManager().setListener(this);
        }
        recyclerView.addItemDecoration(new GroupHeaderDecoration(this, null, null, adapter, adapter));
        refreshList(fileList);
        // Opens with every entry selected when the list is not empty.
        if (!fileList.isEmpty()) {
            adapter.setAllChecked(true);
        }
    }

    public static void start(Context context, int i, List list) {
        Intent intent = new Intent(context, CleanSmallImageActivity.class);
        // initData reads this back, defaulting to 2 when it is absent; the list itself travels
        // through StateStorage instead of the intent.
        intent.putExtra("data_type", i);
        StateStorage.put("group_entity", list);
        context.startActivity(intent);
    }

    private void setSelectAllState(boolean allSelected) {
        selectAllView.setSelected(allSelected);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        View inflate = getLayoutInflater().inflate(ResourceIdsGroupOne.layoutSelectToolbar, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar.addView(inflate, layoutParams);
        selectCountText = (TextView) inflate.findViewById(ResourceIds.selectCountText);
        selectAllView = (ImageView) inflate.findViewById(ResourceIds.selectAllButton);
        selectAllView.setOnClickListener(this);
        slidingSelectLayout = (SlidingSelectLayout) findViewById(ResourceIds.slidingSelectLayout);
        recyclerView = (GalleryRecyclerView) view.findViewById(ResourceIds.recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        loadingAnimation = (LottieAnimationView) findViewById(ResourceIds.loadingAnimation);
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
        emptyView = view.findViewById(ResourceIds.emptyView);
        emptyView.findViewById(ResourceIds.emptyAction).setVisibility(View.GONE);
        deleteButtonText = (TextView) findViewById(ResourceIds.deleteButton);
        deleteButtonText.setOnClickListener(this);
        // Starting label; onCountChanged later replaces it with the delete text and the selected
        // size.
        deleteButtonText.setText(getTitleText());
        setupRecycler();
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityCleanList;
    }

    @Override
    protected boolean initData(Bundle bundle) {
        List list = (List) StateStorage.get("group_entity", false);
        if (list != null) {
            // Copies the shared list so changes to this screen's list do not alter the caller's
            // list.
            fileList = new ArrayList(list);
        } else {
            fileList = new ArrayList();
        }
        dataType = getIntent().getIntExtra("data_type", 2);
        return super.initData(bundle);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onCountChanged(int i) {
        selectCountText.setText(getString(StringRes.selectedCount, Integer.valueOf(i)));
        List selected = adapter.getSelectManager().getSelected();
        // Select-all lights only when the count equals the adapter's non-trash items, e.g. 3
        // selected of 3.
        setSelectAllState(i == adapter.countNonTrashItems());
        long totalSize = 0;
        // Every selected entry is cast to ImageEntity; when the sizes total 0, the label is the
        // delete text alone.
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

    /**
     * Overridable label for the delete button's initial text.
     */
    protected String getTitleText() {
        return getString(StringRes.delete);
    }

    @Override
    public void onSelectModeChanged(boolean z) {
        selectCountText.setText(getString(StringRes.selectedCount, Integer.valueOf(0)));
        selectAllView.setSelected(false);
        // The delete button shows only while select mode is on.
        deleteButtonText.setVisibility(!z ? View.GONE : View.VISIBLE);
    }

    /**
     * Public entry to the confirm-then-delete flow; the selection is cleared only when deletion
     * reports success, and an exception from showing the dialog is ignored.
     */
    public void confirmDelete(List list) {
        BaseDialog confirmCountDialog = new ConfirmCountDialog(this, list, view -> ImageActions.deleteImages(CleanSmallImageActivity.this, list, success -> {
            if (success) {
                adapter.getSelectManager().clearSelected();
            }
        }, null));
        try {
            confirmCountDialog.show();
        } catch (Exception ignored) {
        }
    }

    protected void refreshList(List list) {
        adapter.setGroups(list);
        selectAllView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        // Unlike the similar-image screen, the count is shown even when the list is empty.
        selectCountText.setText(getString(StringRes.selectedCount, Integer.valueOf(adapter.getSelectManager().getSelected().size())));
        recyclerView.setEmptyView(emptyView);
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
        // Stores the field, not the argument; run() assigns fileList before posting, so both match
        // when called from there.
        StateStorage.put("group_entity", fileList);
        // The type from the intent tells the main screen which row to update; this also fires on
        // first display.
        MainThreadEventBus.getInstance().post(new CleanResultEvent(dataType));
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
            adapter.setAllChecked(!view.isSelected());
        } else if (id == ResourceIds.deleteButton) {
            // Copied so the dialog and the delete work on a fixed list.
            List<ImageEntity> selected = new ArrayList(adapter.getSelectManager().getSelected());
            if (selected.isEmpty()) {
                ToastUtils.show(this, StringRes.noItemSelected);
                return;
            }
            confirmDelete(selected);
        }
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent imageIndexEvent) {
        // run() is synchronized, so events arriving close together are filtered one at a time.
        BackgroundExecutor.getInstance().execute(this);
    }

    // Drops missing files and groups left empty.
    @Override
    public synchronized void run() {
        // Works on a copy so the list the screen holds is never changed off the UI thread.
        List<BaseImageEntity> list = new ArrayList(fileList);
        try {
            List survivors = new ArrayList();
            List removed = new ArrayList();
            Iterator it = list.iterator();
            // Entries follow their header, so a group is settled at the next header or the end,
            // e.g. [G1, a missing, G2, b] removes a and G1 and keeps G2 with b.
            ImageGroupEntity imageGroupEntity = null;
            while (it.hasNext()) {
                BaseImageEntity baseImageEntity = (BaseImageEntity) it.next();
                if (baseImageEntity.isGroup()) {
                    if (imageGroupEntity != null) {
                        if (survivors.isEmpty()) {
                            removed.add(imageGroupEntity);
                        } else {
                            imageGroupEntity.getChildren().clear();
                            imageGroupEntity.getChildren().addAll(survivors);
                        }
                    }
                    imageGroupEntity = (ImageGroupEntity) baseImageEntity;
                    survivors.clear();
                } else {
                    ImageEntity imageEntity = (ImageEntity) baseImageEntity;
                    // Only the file's existence is checked here, and titles are not renumbered
                    // afterwards.
                    if (!new File(imageEntity.getPath()).exists()) {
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
        } catch (Exception e) {
            // The failure is logged, and the list, possibly only partly filtered, is still
            // published.
            Log.e("CleanSmallImage", "Filtering images failed", e);
        }
        // Assigned before the UI refresh so refreshList stores the new list.
        fileList = list;
        runOnUiThread(() -> refreshList(list));
    }
}
