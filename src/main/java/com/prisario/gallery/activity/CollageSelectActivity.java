/*
 * Lets the user pick the photos for one of several collage-style editors, then opens that editor
 * with the chosen photos. Two ViewPager tabs show every photo in a grid and a list of albums.
 * Picking an album fills a second grid in a panel that covers the tabs. Both grids and the
 * horizontal strip of chosen photos share one CollageSelection, whose listener callback refreshes
 * the count, the done button and all three lists. Albums, and the full photo list when none was
 * handed in, load on a BackgroundExecutor task that hands results back through runOnUiThread; a
 * static flag set by the editor's save listener decides whether this screen closes when the editor
 * returns.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.album.AlbumHelper;
import app.album.CollageSelection;
import app.common.AlbumNameHelper;
import app.common.AppConfig;
import app.common.ImageActions;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import theme.ThemeManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.DragCallback;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.viewpager.ImagePreview;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.manager.params.StitchParams;

import app.compat.DrawableLoader;

import util.DensityUtils;
import app.util.DisplayUtils;
import utils.StateStorage;
import util.ToastUtils;

import executor.BackgroundExecutor;

import gallery.adapter.CollageAnimAdapter;
import gallery.adapter.CollageImageAdapter;
import gallery.adapter.CollageSelectAdapter;
import gallery.adapter.ViewListPagerAdapter;

import theme.ThemeConfig;

import editor.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import helper.NavigationBinder;

public class CollageSelectActivity extends BaseActivity implements View.OnClickListener, CollageSelection.Listener {
    private TextView doneButton;
    private GalleryRecyclerView pageGrid;
    private CollageImageAdapter pageGridAdapter;
    private View albumPanel;
    private GalleryRecyclerView albumGrid;
    private CollageImageAdapter albumGridAdapter;
    private RecyclerView selectedStrip;
    private CollageAnimAdapter selectedStripAdapter;
    private TextView countText;
    private AppCompatImageView backButton;
    private TextView titleText;
    private CollageSelectAdapter albumAdapter;
    private ImagePreview bucketPopup;
    private CollageSelection selectionManager;
    /**
     * Mode read from the "type" extra: 1 opens the collage editor, 2 freestyle, 3 stitch, 4
     * multi-fit, and 5 edits one tapped image. Only mode 1 allows 18 photos; every other mode
     * allows 9.
     */
    private int collageType;
    /**
     * Left package-private because LoadCollageDataTask reads it on a background thread to decide
     * whether to query all photos.
     */
    List allImages;
    private List selectedImages;
    /**
     * Static because a CollageListener rebuilt from a parcel has no link to this activity
     * instance, so setting this flag is the only way its save callback can reach the screen.
     */
    private static boolean finishOnResult;
    /**
     * Set by selectGroup before LoadGroupImagesTask runs; that task and showGroupImages both read
     * it.
     */
    GroupEntity currentGroup;

    /**
     * Each task is built once per activity and re-submitted whenever a load is needed.
     */
    private final Runnable collageDataTask = new LoadCollageDataTask(this);
    private final Runnable groupImagesTask = new LoadGroupImagesTask(this);

    /**
     * The chosen list goes through StateStorage under "selected_images_data", the key initData
     * reads back. Request code 2 is the one onActivityResult checks together with finishOnResult.
     */
    public static void startFreestyle(Activity activity, List data) {
        StateStorage.put("selected_images_data", data);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 2);
        activity.startActivityForResult(intent, 2);
    }

    public static void startCollage(Activity activity, List data) {
        StateStorage.put("selected_images_data", data);
        Intent intent = new Intent(activity, CollageSelectActivity.class);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected boolean initData(Bundle bundle) {
        // A missing "type" extra falls back to collage mode (limit 18).
        collageType = getIntent().getIntExtra("type", 1);
        allImages = (List) StateStorage.get("all_images_data", false);
        selectedImages = (List) StateStorage.get("selected_images_data", false);
        return super.initData(bundle);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIdsGroupOne.activityCollageSelect;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // Reset on every setup so a save flagged for an earlier screen does not close this one
        // when an editor returns.
        finishOnResult = false;
        
        selectionManager = new CollageSelection();
        selectionManager.setListener(this);
        
        CustomToolbarLayout toolbar = findViewById(ResourceIds.toolbarLayout);
        toolbar.setup(this, "");
        
        View titleView = getLayoutInflater().inflate(ResourceIdsGroupOne.collageTitleView, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        toolbar.addCustomView(titleView, params);
        
        titleText = titleView.findViewById(ResourceIds.titleText);
        titleText.setText(StringRes.selectPhotos);
        backButton = titleView.findViewById(ResourceIds.titleAction);
        backButton.setOnClickListener(this);
        
        // Type 5 edits a single image, so the selection bar is not needed
        if (collageType == 5) {
            backButton.setImageResource(DrawableIds.editIcon);
            findViewById(ResourceIds.selectionBar).setVisibility(View.GONE);
        }
        
        int spanCount = DisplayUtils.isLandscape(this) ? 6 : 4;
        
        pageGrid = new GalleryRecyclerView(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        pageGrid.setLayoutManager(gridLayoutManager);
        pageGrid.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 1.0F)));
        // The page grid and the album grid share selectionManager, so a photo checked in one grid
        // also shows as checked in the other.
        pageGridAdapter = new CollageImageAdapter(this, selectionManager);
        pageGrid.setAdapter(pageGridAdapter);
        
        GalleryRecyclerView albumPageGrid = new GalleryRecyclerView(this);
        albumPageGrid.setFastScrollEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        albumPageGrid.setLayoutManager(linearLayoutManager);
        albumAdapter = new CollageSelectAdapter(this);
        albumPageGrid.setAdapter(albumAdapter);
        
        ViewPager viewPager = findViewById(ResourceIds.viewPager);
        List views = new ArrayList();
        views.add(pageGrid);
        views.add(albumPageGrid);
        List titles = new ArrayList();
        titles.add(getString(StringRes.tabPhotos));
        titles.add(getString(StringRes.tabAlbums));
        viewPager.setAdapter(new ViewListPagerAdapter(views, titles));
        
        PagerSlidingTabStrip tabs = findViewById(ResourceIds.tabStrip);
        ThemeConfig theme = (ThemeConfig) ThemeManager.getInstance().getTheme();
        tabs.setTextColors(theme.getAccentColor(), theme.getTextColor());
        tabs.setIndicatorColor(theme.getAccentColor());
        tabs.setViewPager(viewPager);
        
        albumPanel = findViewById(ResourceIds.albumPanel);
        albumGrid = findViewById(ResourceIds.albumRecyclerView);
        GridLayoutManager albumLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        albumGrid.setLayoutManager(albumLayoutManager);
        albumGrid.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this, 1.0F)));
        albumGridAdapter = new CollageImageAdapter(this, selectionManager);
        albumGrid.setAdapter(albumGridAdapter);
        
        selectedStrip = findViewById(ResourceIds.selectedRecyclerView);
        selectedStrip.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedStripAdapter = new CollageAnimAdapter(this, selectionManager);
        selectedStrip.setAdapter(selectedStripAdapter);
        // Dragging items in the strip reorders the selection
        new ItemTouchHelper(new DragCallback((from, to) -> selectionManager.move(from, to))).attachToRecyclerView(selectedStrip);
        
        countText = findViewById(ResourceIds.countText);
        // The counter starts at 0 out of the mode's limit, for example "0/18" in collage mode;
        // onSelectionChanged rewrites it after each change.
        countText.setText(String.format(getString(StringRes.selectedCount), 0, collageType == 1 ? 18 : 9));
        
        doneButton = findViewById(ResourceIds.doneButton);
        doneButton.setOnClickListener(this);
        findViewById(ResourceIds.clearButton).setOnClickListener(this);
        
        bucketPopup = new ImagePreview(this);
        // Called last because it needs selectionManager and pageGridAdapter, which are created
        // above.
        preselectImages();
    }

    /**
     * Adds the handed-in photos to the selection in order. A restricted path only shows a toast
     * and the loop moves on. Reaching the limit shows a toast and stops. For example, 12
     * selectable photos in freestyle mode give 9 selected, then the limit toast. Photos that
     * NavigationBinder rejects are skipped and do not count toward the limit.
     */
    public void preselectImages() {
        int maxCount = collageType == 1 ? 18 : 9;
        if (selectedImages != null) {
            for (ImageEntity image : (List<ImageEntity>) selectedImages) {
                if (AlbumNameHelper.isRestricted(image.getPath())) {
                    ToastUtils.show(this, StringRes.cannotSelect);
                } else if (selectionManager.getSelected().size() >= maxCount) {
                    ToastUtils.show(this, String.format(getString(StringRes.selectLimit), maxCount));
                    break;
                } else if (NavigationBinder.canSelect(this, image)) {
                    selectionManager.add(image);
                }
            }
        }
        // A handed-in full list is shown at once. The background task still runs, because the
        // album list always comes from there.
        if (allImages != null) {
            pageGridAdapter.setImages(allImages);
        }
        BackgroundExecutor.getInstance().execute(collageDataTask);
    }

    /**
     * Runs on the UI thread, posted by LoadCollageDataTask.
     */
    void onCollageDataLoaded(CollageData data) {
        if (data == null) {
            return;
        }
        albumAdapter.setData(data.groups);
        // data.images is filled only when no photo list was handed in, and it replaces the list
        // only if allImages is still empty.
        if (data.images != null && (allImages == null || allImages.isEmpty())) {
            allImages = data.images;
            pageGridAdapter.setImages(allImages);
            // Posted so the scroll runs after the grid has laid out the new items.
            pageGrid.post(new Runnable() {
                @Override
                public void run() {
                    // With reverseOrder the grid starts at its last item (index 119 of 120, for
                    // example); otherwise it starts at the top.
                    CollageSelectActivity.this.pageGrid.scrollToPosition(AppConfig.reverseOrder ? CollageSelectActivity.this.pageGridAdapter.getItemCount() - 1 : 0);
                    CollageSelectActivity.this.pageGrid.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Runs on the UI thread with the images of currentGroup. It shows the album panel and titles
     * the screen with that album's name.
     */
    void showGroupImages(List images) {
        albumGridAdapter.setImages(images);
        if (albumPanel.getVisibility() != View.VISIBLE) {
            albumPanel.setVisibility(View.VISIBLE);
        }
        albumGrid.post(new Runnable() {
            @Override
            public void run() {
                CollageSelectActivity.this.albumGrid.scrollToPosition(AppConfig.reverseOrder ? CollageSelectActivity.this.albumGridAdapter.getItemCount() - 1 : 0);
            }
        });
        setTitleText(currentGroup.getBucketName());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.clearButton) {
            // Skipping an empty clear avoids a needless listener round trip.
            if (selectionManager.getSelected().size() > 0) {
                selectionManager.clear();
            }
        } else if (id == ResourceIds.doneButton) {
            if (selectionManager.getSelected().size() > 0) {
                // Only entries whose isImage is true and that AlbumNameHelper.isSupported accepts
                // go to the editor. Other selected items are dropped, so the list can end up empty
                // even when the selection is not.
                ArrayList<ImageEntity> candidates = new ArrayList<>();
                for (ImageEntity image : (List<ImageEntity>) selectionManager.getSelected()) {
                    if (image.isImage() && AlbumNameHelper.isSupported(image)) {
                        candidates.add(image);
                    }
                }
                // All four editors get request code 2, the collages output folder and a fresh
                // CollageListener. Mode 5 starts nothing here, because its images open the editor
                // directly from toggleImage.
                if (collageType == 1) {
                    ActivityNavigator.openCollage(this, 2, new CollageParams().setPhotos(candidates).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (collageType == 2) {
                    ActivityNavigator.openFreestyle(this, 2, new FreestyleParams().setPhotos(candidates).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (collageType == 3) {
                    ActivityNavigator.openStitch(this, 2, new StitchParams().setPhotos(candidates).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                } else if (collageType == 4) {
                    ActivityNavigator.openMultiFit(this, 2, new MultiFitParams().setPhotos(candidates).setOutputDir(AlbumHelper.collagesPath).setPhotoSaveListener(new CollageListener()));
                }
            }
        } else if (id == ResourceIds.titleAction) {
            // The title action toggles the photo shown in the preview popup. Once the limit is
            // reached it only shows the limit toast, even for a photo that is already chosen.
            int limit = collageType == 1 ? 18 : 9;
            if (selectionManager.getSelected().size() >= limit) {
                ToastUtils.show(this, String.format(getString(StringRes.selectLimit), limit));
            } else {
                ImageEntity image = bucketPopup.getCurrentImage();
                toggleImage(image);
            }
        }
    }

    /**
     * Handles a tap on a photo. Mode 5 opens the image editor and never changes the selection.
     * Restricted paths only get a toast. In multi-fit mode, tapping a chosen photo removes it. In
     * every other case the photo is added, provided the count is below the mode's limit.
     */
    public void toggleImage(ImageEntity image) {
        // The starting value 9 is only for the limit toast; it is raised to 18 for collage mode,
        // where the comparison below uses 18.
        int maxCount = 9;
        if (collageType == 5) {
            ImageActions.editImage(this, image);
            return;
        }
        if (AlbumNameHelper.isRestricted(image.getPath())) {
            ToastUtils.show(this, StringRes.cannotSelect);
            return;
        }
        if (NavigationBinder.canSelect(this, image)) {
            // Multi-fit lets a selected image be tapped again to deselect it
            if (collageType == 4 && selectionManager.contains(image)) {
                selectionManager.removeAt(selectionManager.getSelected().indexOf(image));
            } else {
                if (selectionManager.getSelected().size() >= (collageType == 1 ? 18 : 9)) {
                    if (collageType == 1) {
                        maxCount = 18;
                    }
                    ToastUtils.show(this, String.format(getString(StringRes.selectLimit), maxCount));
                    return;
                }
                selectionManager.add(image);
            }
            // Scrolls the chosen strip toward its end so the latest change is in view.
            selectedStrip.smoothScrollToPosition(selectedStripAdapter.getItemCount());
        }
    }

    /**
     * Shows the back button along with the popup; onBackPressed hides it again when it dismisses
     * the popup.
     */
    public void showBucketPopup(List buckets, int selectedIndex) {
        bucketPopup.show(buckets, selectedIndex);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds before ||. The screen closes after an editor (request 2) if a save was flagged,
        // whatever the result code, or when request 3 returns RESULT_OK.
        if (finishOnResult && requestCode == 2 || requestCode == 3 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the preview popup and restores the title, either the album name or the
        // default, depending on whether the album panel is open. Next it closes the album panel.
        // Only then does it leave the screen.
        if (bucketPopup.isShowing()) {
            bucketPopup.dismiss();
            backButton.setVisibility(View.INVISIBLE);
            if (albumPanel.isShown()) {
                setTitleText(currentGroup.getBucketName());
            } else {
                setTitleText(getString(StringRes.selectPhotos));
            }
        } else if (albumPanel.isShown()) {
            albumPanel.setVisibility(View.GONE);
            setTitleText(getString(StringRes.selectPhotos));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        // Ignores count and reads the size from selectionManager, so the label always matches the
        // current list.
        countText.setText(String.format(getString(StringRes.selectedCount), Integer.valueOf(selectionManager.getSelected().size()),
                Integer.valueOf(collageType == 1 ? 18 : 9)));
        if (selectionManager.getSelected().size() == 0) {
            Drawable drawable = DrawableLoader.getDrawable(this, DrawableIds.doneDisabled);
            doneButton.setBackground(drawable);
        } else {
            Drawable drawable = DrawableLoader.getDrawable(this, DrawableIds.doneEnabled);
            // LightingColorFilter multiplies each pixel by the theme's primary color, which tints
            // the enabled done background.
            drawable.setColorFilter(new LightingColorFilter(ThemeManager.getInstance().getTheme().getPrimaryColor(), 1));
            doneButton.setBackground(drawable);
        }
        // All three lists redraw, so check marks and the strip follow changes made from any grid,
        // the popup or a drag.
        pageGridAdapter.refreshChecked();
        albumGridAdapter.refreshChecked();
        selectedStripAdapter.notifyDataSetChanged();
    }

    public void setTitleText(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * A null album is ignored. currentGroup must be set before the task is queued, because the
     * task reads it.
     */
    public void selectGroup(GroupEntity group) {
        if (group == null) {
            return;
        }
        currentGroup = group;
        BackgroundExecutor.getInstance().execute(groupImagesTask);
    }

    /**
     * Carries no fields: writeToParcel writes nothing and the parcel constructor reads nothing, so
     * any copy behaves the same.
     */
    public static class CollageListener implements IPhotoSaveListener {
        public static final Parcelable.Creator<CollageListener> CREATOR = new Parcelable.Creator() {
            @Override
            public CollageListener createFromParcel(Parcel parcel) {
                return new CollageListener(parcel);
            }

            @Override
            public CollageListener[] newArray(int size) {
                return new CollageListener[size];
            }
        };

        @Override
        public void onPhotosSaved(List results) {
            // Marks that the editor saved its output, so onActivityResult closes this screen when
            // request 2 returns.
            CollageSelectActivity.finishOnResult = true;
        }

        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
        }

        public CollageListener() {
        }

        protected CollageListener(Parcel parcel) {
        }
    }

    /**
     * Result of LoadCollageDataTask: groups is always filled, while images stays null when a photo
     * list was already handed in.
     */
    static class CollageData {
        List<GroupEntity> groups;
        List<ImageEntity> images;

        CollageData() {
        }
    }
}
