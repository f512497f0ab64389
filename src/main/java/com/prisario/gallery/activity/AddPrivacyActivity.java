/*
 * Lets the user pick items from the images returned by AlbumDataManager.getAllImages(true) and
 * file them under the private album named albumName. run() groups the images on a background
 * thread, and showImages puts them on screen on the UI thread with everything already selected.
 * From then on the adapter's SelectionManager reports back through onCountChanged,
 * onSelectModeChanged and onImageEntityChanged to keep the toolbar and scroll position in step.
 * The done button hands the selection to createAlbum on a background thread. On success it opens
 * AlbumPrivacyActivity for that album, posts a PrivacyChangeEvent and finishes.
 */
package com.prisario.gallery.activity;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.ViewUtils;
import app.database.AlbumDataManager;
import app.event.CancelLockEvent;
import app.event.LockPrivateEventBus;
import app.event.MainThreadEventBus;
import app.event.PrivacyChangeEvent;
import org.greenrobot.eventbus.Subscribe;
import res.Layouts;
import app.ids.StringRes;
import res.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import theme.Theme;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import util.ColorStateUtils;
import util.ToastUtils;

import executor.BackgroundExecutor;

import gallery.adapter.ImageGroupAdapter2;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeConfig;

public class AddPrivacyActivity extends BasePrivacyActivity implements SelectionManager.SelectionListener, Runnable, View.OnClickListener {
    private SlidingSelectLayout slidingLayout;
    private GalleryRecyclerView recyclerView;
    private ImageGroupAdapter2 adapter;
    private ImageView selectButton;
    private ImageView doneButton;
    private TextView titleView3;
    private View emptyView;
    /**
     * Read from the "key_new" extra in setupList; it is true when the screen was opened through
     * start and false through startAdd.
     */
    private boolean isNewAlbum;
    /**
     * Serves both as the target album for createAlbum and as the argument of the title shown while
     * nothing is selected.
     */
    private String albumName;

    /** Picks private items for the new private album albumName ("" puts them back among the loose ones). */
    public static void start(BaseActivity activity, String albumName) {
        open(activity, albumName, true);
    }

    /** Picks private items to add to the existing private album albumName. */
    public static void startAdd(BaseActivity activity, String albumName) {
        open(activity, albumName, false);
    }

    /**
     * Shared by both starters; the extra keys written here must match the ones setupList reads
     * back.
     */
    private static void open(BaseActivity activity, String albumName, boolean isNew) {
        Intent intent = new Intent(activity, AddPrivacyActivity.class);
        intent.putExtra("key_album", albumName);
        intent.putExtra("key_new", isNew);
        activity.startActivity(intent);
    }

    /** An album chosen in an album picker: its items in this list are selected. */
    public void openGroup(GroupEntity group) {
        List<ImageEntity> items = new ArrayList<>();
        // The adapter's group list can hold more than ImageEntity objects, so the instanceof check
        // skips anything else before bucket ids are compared.
        for (Object item : adapter.getGroups()) {
            if (item instanceof ImageEntity && ((ImageEntity) item).getBucketId() == group.getBucketId()) {
                items.add((ImageEntity) item);
            }
        }
        // Passing true selects every collected item; refreshAll then redraws the grid so the
        // checks appear.
        adapter.getSelectManager().setSelectedAll(items, true);
        adapter.refreshAll();
    }

    /** An album picker was closed: the toolbar follows the selection again. */
    public void onSelectionClosed() {
        // Rebuilds the toolbar from the current selection size, the same way a normal selection
        // change would.
        onCountChanged(adapter.getSelectManager().getSelected().size());
    }

    @Override
    protected int getLayoutId() {
        return Layouts.activityAddSelectPrivacy;
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Inflated without a parent, so the layout params are supplied explicitly when the view is
        // added to the toolbar.
        View toolbarView = getLayoutInflater().inflate(Layouts.selectToolbar, null);
        toolbar.addView(toolbarView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView3 = toolbarView.findViewById(ViewIds.toolbarTitle);
        selectButton = toolbarView.findViewById(ViewIds.toolbarSelectAll);
        doneButton = toolbarView.findViewById(ViewIds.toolbarDone);
        selectButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        slidingLayout = findViewById(ViewIds.slidingLayout);
        recyclerView = findViewById(ViewIds.recyclerView);
        applyBottomInset(recyclerView);
        emptyView = findViewById(ViewIds.emptyView);
        ViewUtils.bindGroupHeader(emptyView, new GroupEntity());
        // Must run after the views above are looked up, because setupList wires the adapter to
        // slidingLayout and recyclerView.
        setupList();
    }

    private void setupList() {
        albumName = getIntent().getStringExtra("key_album");
        isNewAlbum = getIntent().getBooleanExtra("key_new", false);
        GridLayoutManager lm = new GridLayoutManager(this, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        // The adapter is built only once; registering this as the selection listener is what
        // drives onCountChanged and the other callbacks.
        if (adapter == null) {
            adapter = new ImageGroupAdapter2(this, null);
            adapter.bindLayout(slidingLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectManager().setListener(this);
        }
        GroupHeaderDecoration decoration = new GroupHeaderDecoration(this, null, null, adapter, adapter);
        recyclerView.addItemDecoration(decoration);
        // Queues run() on the background executor; run() posts its result back to the UI thread.
        BackgroundExecutor.getInstance().execute(this);
    }

    private void showImages(final List groups) {
        recyclerView.setEmptyView(emptyView);
        adapter.setGroups(groups);
        // Every loaded item starts out selected, so the done button is available as soon as the
        // list appears.
        adapter.selectAll();
        invalidateOptionsMenu();
    }

    @Override
    public void onImageEntityChanged(ImageEntity selectedImage) {
        // The index goes into the inherited state field; a negative index means the image is not
        // in the list, so no scrolling happens.
        state = adapter.indexOfImage(selectedImage);
        if (state >= 0) {
            recyclerView.scrollToPosition(state);
        }
    }

    @Override
    public void onCountChanged(int selectedCount) {
        // With 5 non-trash items and 5 selected, select-all shows as selected; with 4 of 5 it does
        // not.
        int imageCount = adapter.countNonTrashItems();
        if (selectedCount == 0) {
            titleView3.setText(getString(StringRes.titleFormat, albumName));
            selectButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
        } else {
            titleView3.setText(getString(StringRes.selectedCountFormat, selectedCount));
            selectButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        }
        // This check runs in both branches, so with no items and no selection the hidden button is
        // still marked selected.
        selectButton.setSelected(selectedCount == imageCount);
    }

    @Override
    public void onDataChanged() {
        adapter.refreshAll();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        titleView3.setText(getString(StringRes.titleFormat, albumName));
        selectButton.setSelected(false);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeConfig themeConfig = (ThemeConfig) theme;
        doneButton.setColorFilter(themeConfig.getTintColor());
        ImageViewCompat.setImageTintList(selectButton, ColorStateUtils.createTintList(themeConfig.getPrimaryColor(), themeConfig.getTintColor()));
    }

    @Override
    public void refreshAfterChange() {
        // Also called from onDestroy, so the selection is cleared whenever the screen goes away.
        adapter.clearSelection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open preview gets the first chance to consume back; the activity only closes when it
        // declines.
        if (!(previewLayout != null && previewLayout.handleBack())) {
            super.onBackPressed();
        }
    }

    // Loads the grouped images in the background and shows them on the UI thread
    @Override
    public void run() {
        // Held in a final local so the lambda can pass it to showImages on the UI thread.
        final List Groups = AlbumHelper.groupImages(AlbumDataManager.getInstance().getAllImages(true));
        runOnUiThread(() -> showImages(Groups));
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEventBus event) {
        openLockIfPrivate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ViewIds.toolbarSelectAll) {
            // The button is marked selected only when every item is selected, so clicking it then
            // unchecks all, and otherwise checks all.
            adapter.setAllChecked(!v.isSelected());
        } else {
            if (v.getId() == ViewIds.toolbarDone) {
                if (adapter.getSelectManager().getSelected().isEmpty()) {
                    ToastUtils.show(this, getString(StringRes.selectAtLeastOne));
                    return;
                }
                BackgroundExecutor.getInstance().execute(() -> {
                    // Runs off the UI thread and reads the selection as it stands when the task
                    // executes.
                    boolean e = AlbumDataManager.getInstance().createAlbum(adapter.getSelectManager().getSelected(), albumName);
                    if (e) {
                        if (isNewAlbum) {
                            AlbumDataManager.getInstance().removeAlbum(albumName);
                        }
                        runOnUiThread(() -> {
                            // One selected item gives addedSingle; two or more give addedMultiple,
                            // and both are formatted with the count.
                            ToastUtils.show(AddPrivacyActivity.this, getString(adapter.getSelectManager().getSelected().size() > 1 ? StringRes.addedMultiple : StringRes.addedSingle, adapter.getSelectManager().getSelected().size()));
                            GroupEntity group = new GroupEntity();
                            group.setBucketName(albumName);
                            // The album screen is opened and the change is broadcast before this
                            // screen finishes.
                            AlbumPrivacyActivity.startAlbumPrivacy(AddPrivacyActivity.this, group);
                            MainThreadEventBus.getInstance().post(new PrivacyChangeEvent());
                            finish();
                        });

                    } else {
                        // On failure only a toast is shown and the screen stays open with its
                        // selection intact.
                        runOnUiThread(() -> ToastUtils.show(AddPrivacyActivity.this, StringRes.operationFailed));
                    }
                });

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the selection before the base class tears the activity down.
        refreshAfterChange();
        super.onDestroy();
    }
}
