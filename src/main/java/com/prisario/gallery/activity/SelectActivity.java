/*
 * Lets the user pick photos and add them to the album whose path arrives in the "key_path" intent
 * extra. The screen has two pages: a flat picture grid and a grid of albums, where an album can be
 * opened to show its photos in the same list. Both picture adapters share one SelectionManager, so
 * picks on either page count toward one selected set, and its callbacks update the header text and
 * buttons. onCreate builds the views and starts run() on the background executor. run() builds a
 * LoadResult and hands it back to the UI thread; pressing complete passes the selection to
 * FileMover.addToAlbum with albumPath as the destination.
 */
package com.prisario.gallery.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.adapter.AlbumAdapter;
import com.prisario.gallery.adapter.PictureAdapter;
import com.prisario.gallery.adapter.TabPagerAdapter;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.data.local.GalleryDataManager;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.manager.GroupSorter;
import com.prisario.gallery.manager.SelectionListener;
import com.prisario.gallery.manager.SelectionManager;
import com.prisario.gallery.manager.SkinManager;
import com.prisario.gallery.util.ColumnUtil;
import com.prisario.gallery.util.FileMover;
import com.prisario.gallery.util.Preferences;
import com.prisario.gallery.util.thread.BackgroundExecutor;
import com.prisario.gallery.view.MyViewPager;
import com.prisario.gallery.view.PagerSlidingTabStrip;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SectionDecoration;
import com.lb.library.FileUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import media.album.photo.gallery.R;

public class SelectActivity extends BaseActivity implements View.OnClickListener, SelectionListener, Runnable {

    private ImageView backButton;
    private ImageView selectAllButton;
    private ImageView completeButton;
    private TextView selectedText;

    /**
     * Destination album path from the intent. It is used for the header text, as the key for
     * loading pictures, to filter the album list, and as the target of addToAlbum.
     */
    private String albumPath;

    /**
     * Page views in tab order: pictureList first, albumList second. The titles list built in
     * onCreate follows the same order.
     */
    private List pages;
    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    GalleryRecyclerView pictureList;
    GalleryRecyclerView albumList;
    AlbumAdapter albumAdapter;
    //当前在相册里
    GroupEntity selectedGroup;
    /**
     * True while albumList shows an opened group's photos instead of the group grid;
     * showGroupPhotos sets it and onBackPressed clears it.
     */
    boolean inAlbum;
    /**
     * Takes the same SelectionManager as pictureAdapter, so a photo checked here also counts on
     * the picture page.
     */
    PictureAdapter albumPhotoAdapter;
    //选中管理器
    SelectionManager selection;
    PictureAdapter pictureAdapter;
    private GridLayoutManager albumLayoutManager;
    private LinearLayoutManager listLayoutManager;
    SectionDecoration photoDecoration;
    GridLayoutManager photoLayoutManager;
    /**
     * One task object, built once and reused by every openGroup call.
     */
    private Runnable loadRunnable = new SelectLoadTask(this);

    void onDataLoaded(LoadResult result) {
        pictureAdapter.setData(result.pictures);
        albumAdapter.setData(result.groups);
        // Posted to the list's message queue, so it runs after the adapter changes above have been
        // handed to the view.
        pictureList.post(new PictureListUpdateRunnable(this));
    }

    // Shows the photos of the opened album in the album page
    void showGroupPhotos(List list) {
        inAlbum = true;
        albumPhotoAdapter.setData(list);
        // Removing the decoration first keeps it from being attached twice when a group is opened
        // a second time.
        albumList.removeItemDecoration(photoDecoration);
        albumList.addItemDecoration(photoDecoration);
        albumList.setFastScrollVisibility(true);
        // Swaps the album grid layout for the photo grid; onBackPressed swaps albumLayoutManager
        // back in.
        albumList.setLayoutManager(photoLayoutManager);
        albumList.setAdapter(albumPhotoAdapter);
        // Recomputes the header and select-all state for the list that is now visible.
        if (selection != null)
            onSelectedCountChanged(selection.getSelected().size());
    }

    /**
     * Records the group and starts loadRunnable on the background executor; nothing is loaded on
     * the calling thread.
     */
    public final void openGroup(GroupEntity item) {
        selectedGroup = item;
        BackgroundExecutor.getExecutor().execute(loadRunnable);
    }

    @Override
    public final void onSelectionReset(boolean inContainer) {
        // The inContainer flag is ignored here; the header always goes back to the target album's
        // file name.
        selectedText.setText(getString(R.string.add_photos_to, FileUtil.getFileName(albumPath)));
        selectAllButton.setSelected(false);
    }

    @Override
    public final void onSelectedCountChanged(int selectCount) {
        // With zero selected, the header names the target album and both action buttons are
        // hidden; any other count shows the count and both buttons.
        if (selectCount == 0) {
            selectedText.setText(getString(R.string.add_photos_to, FileUtil.getFileName(albumPath)));
            selectAllButton.setVisibility(View.GONE);
            completeButton.setVisibility(View.GONE);
        } else {
            selectedText.setText(getString(R.string.selected_count, selectCount));
            selectAllButton.setVisibility(View.VISIBLE);
            completeButton.setVisibility(View.VISIBLE);
        }
        // The set checked for select-all depends on the visible list: the opened group's photos,
        // all images of the album grid, or the picture page. Which one is chosen depends on
        // inAlbum and on whether viewPager.b() returns 1.
        boolean isAllSelect = false;
        if (inAlbum && viewPager.b() == 1) {
            // The count comparison runs before the full isAllSelected scan: 5 selected against 12
            // photos gives false without the scan.
            isAllSelect = selectCount >= albumPhotoAdapter.getDataCount() && selection.isAllSelected(albumPhotoAdapter.getAllImages());
        } else if (viewPager.b() == 1) {
            isAllSelect = selectCount >= albumAdapter.getAllImages().size() && selection.isAllSelected(albumAdapter.getAllImages());
        } else {
            isAllSelect = selectCount >= pictureAdapter.getDataCount() && selection.isAllSelected(pictureAdapter.getAllImages());
        }
        setSelectAllChecked(isAllSelect);
        // Both adapters are refreshed so the check marks stay in step on both pages.
        pictureAdapter.refresh();
        albumPhotoAdapter.refresh();
    }

    @Override
    public final void onSelectionRefresh() {
        pictureAdapter.refresh();
        albumPhotoAdapter.refresh();
    }

    private void setSelectAllChecked(boolean checked) {
        selectAllButton.setSelected(checked);
    }

    @Override
    public void onBackPressed() {
        // While a group is open on that page, back returns to the group grid instead of leaving,
        // undoing each step of showGroupPhotos.
        if (inAlbum && viewPager.b() == 1) {
            inAlbum = false;
            albumList.removeItemDecoration(photoDecoration);
            albumList.setFastScrollVisibility(false);
            albumList.setLayoutManager(albumLayoutManager);
            albumList.setAdapter(albumAdapter);
            if (selection != null)
                onSelectedCountChanged(selection.getSelected().size());
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                onBackPressed();
                break;
            }
            case R.id.image_to_select_all: {
                if (inAlbum && viewPager.b() == 1) {
                    // Passes the negation of isAllSelected: a fully selected group is cleared, and
                    // any other state selects the whole group.
                    selection.setSelected(albumPhotoAdapter.getAllImages(), !selection.isAllSelected(albumPhotoAdapter.getAllImages()));
                    albumPhotoAdapter.refresh();
                } else {
                    // Outside an opened group, a full match clears the whole selection through
                    // clearSelection, including picks made on the other page.
                    if (viewPager.b() == 1 && selection.isAllSelected(albumAdapter.getAllImages())) {
                        selection.clearSelection();
                    } else if (viewPager.b() == 1 && !selection.isAllSelected(albumAdapter.getAllImages())) {
                        selection.select(albumAdapter.getAllImages());
                    } else if (selection.isAllSelected(pictureAdapter.getAllImages())) {
                        selection.clearSelection();
                    } else {
                        selection.select(pictureAdapter.getAllImages());
                    }
                    pictureAdapter.refresh();
                }
                break;
            }
            case R.id.image_to_complete: {
                // Completing with nothing selected only shows a toast and returns.
                if (selection.getSelected().isEmpty()) {
                    ToastUtil.show(this, getString(R.string.selected_picture));
                    return;
                }
                // Passes the whole shared selection, from both pages, with albumPath as the
                // destination and null as the third argument.
                FileMover.addToAlbum(this, selection.getSelected(), null, albumPath);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        backButton = (ImageView) findViewById(R.id.back);
        selectAllButton = (ImageView) findViewById(R.id.image_to_select_all);
        completeButton = (ImageView) findViewById(R.id.image_to_complete);
        selectedText = (TextView) findViewById(R.id.image_to_selected_text);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tab_title);
        tabStrip.setSelectedTextColor(SkinManager.getInstance().getThemeColor());
        tabStrip.setIndicatorColor(SkinManager.getInstance().getThemeColor());
        viewPager = (MyViewPager) findViewById(R.id.main_viewpager);
        // The header is set only for a non-empty path; onSelectedCountChanged later rewrites it
        // from the same path.
        albumPath = this.getIntent().getStringExtra("key_path");
        if (!TextUtils.isEmpty(albumPath)) {
            selectedText.setText(getString(R.string.add_photos_to, FileUtil.getFileName(albumPath)));
        }

        pictureList = new GalleryRecyclerView(this);
        albumList = new GalleryRecyclerView(this);
        // Page order here must match the titles list below, since TabPagerAdapter receives both
        // lists.
        pages = new ArrayList<>(2);
        pages.add(pictureList);
        pages.add(albumList);
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.picture));
        titles.add(getString(R.string.album));
        TabPagerAdapter adapter = new TabPagerAdapter(pages, titles);
        viewPager.a(adapter);
        tabStrip.setViewPager(viewPager);
        viewPager.b(new PageChangeListener(this));

        // Selection is created before both PictureAdapters, which take it in their constructors;
        // registering this as the listener routes count changes to onSelectedCountChanged.
        selection = new SelectionManager();
        selection.setSelectionListener(this);
        pictureAdapter = new PictureAdapter(this, selection);
        // The column count comes from the saved column level and is computed again for
        // photoLayoutManager.
        int columnCount = ColumnUtil.getColumnCount(this, Preferences.getInstance().getColumnLevel());
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);
        layoutManager.a(new PictureSpanLookup(this, layoutManager));
        pictureList.setLayoutManager(layoutManager);
        pictureList.setAdapter(pictureAdapter);
        pictureList.addItemDecoration(new SectionDecoration(this, pictureAdapter));

        albumAdapter = new AlbumAdapter(this);
        // The album grid uses 4 columns in landscape and 3 otherwise, fixed when the activity is
        // created.
        int albumCellCount = ScreenUtil.isLandscape(this) ? 4 : 3;
        albumLayoutManager = new GridLayoutManager(this, albumCellCount);
        listLayoutManager = new LinearLayoutManager(this, 1, false);
        albumList.setLayoutManager(albumLayoutManager);
        albumList.setAdapter(albumAdapter);
        albumList.setFastScrollVisibility(false);
        albumPhotoAdapter = new PictureAdapter(this, selection);
        // Bound to albumPhotoAdapter and attached only while a group is open.
        photoDecoration = new SectionDecoration(this, albumPhotoAdapter);
        columnCount = ColumnUtil.getColumnCount(this, Preferences.getInstance().getColumnLevel());
        photoLayoutManager = new GridLayoutManager(this, columnCount);
        photoLayoutManager.a(new AlbumSpanLookup(this));
        // Loads the page data through run() off the UI thread.
        BackgroundExecutor.getExecutor().execute(this);
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        applyTheme();
    }

    @Override
    public void run() {
        LoadResult result = new LoadResult(this);
        // Pictures are looked up by the hash of the lower-cased album path, so two spellings
        // differing only in case map to the same key.
        result.pictures = GalleryDataManager.getInstance().getBucketImages(albumPath.toLowerCase().hashCode());
        result.groups = GroupSorter.getGroups(this, true);

        // the target album itself is not offered as a source
        int index = -1;
        // Only the first group whose path equals albumPath is removed: [A, target, B] gives index
        // 1, leaving [A, B].
        for (int i = 0; i < result.groups.size(); i++) {
            if (((GroupEntity) result.groups.get(i)).getPath().equals(albumPath)) {
                index = i;
                break;
            }
        }
        if (index != -1)
            result.groups.remove(index);

        // Adapters and views are touched only on the UI thread, so the result is handed over
        // through runOnUiThread.
        runOnUiThread(new ApplyResultRunnable(this, result));
    }

}
