package com.prisario.gallery.activity;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import decoration.SpaceItemDecoration;
import com.prisario.gallery.view.search.SearchView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import adapter.SearchKeyAdapter;
import adapter.SearchResultAdapter;
import adapter.SuggestAdapter;
import app.data.HideDBManager;
import decoration.GridSpaceDecoration;
import dialog.AlbumSelectDialog;
import dialog.ConfirmDialog;
import dialog.CreateAlbumDialog;
import dialog.DetailsDialog;
import app.event.AlbumDataChangeEvent;
import app.event.MainThreadEventBus;
import app.event.ColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.GroupDataChangeEvent;
import app.event.ImageDataChangeEvent;
import app.event.MergePermissionEvent;
import app.event.ItemListEvent;
import app.event.SearchTextSaveEvent;
import executor.AppExecutor;
import helper.ColumnConfig;
import helper.GalleryHelper;
import helper.GroupSelector;
import helper.ImageSelector;
import helper.SearchWorker;
import com.prisario.gallery.activity.AlbumNameCallback;
import menu.ItemPopup;
import app.menu.MenuItem2;
import operation.AlbumPathHelper;
import operation.MediaOperation;
import operation.OperationType;
import operation.UiHelper;
import media.album.photo.gallery.R;
import theme.ThemeManager;
import app.util.ListUtil;
import utils.StateStorage;
import util.DensityUtils;
import util.KeyboardUtils;
import util.ToastUtils;

/**
 * 搜索页面
 */
public class SearchActivity extends BasePreviewActivity implements SearchKeyAdapter.OnKeyClickListener, SearchView.SearchListener, SearchWorker.Callback {

    private View mHomeLayout;
    private View mResultLayout;
    private SearchView mSearchView;
    private View mEmptyView;
    private View mLoadingLayout;
    private ProgressBar mProgressBar;
    private Group mFirstSuggestGroup;
    private Group mSecondSuggestGroup;
    private Group mThirdSuggestGroup;
    private Group mHistoryGroup;
    private SlidingSelectLayout mSlidingSelectLayout;
    private GalleryRecyclerView mFirstSuggestList;
    private GalleryRecyclerView mSecondSuggestList;
    private GalleryRecyclerView mKeyList;
    private GalleryRecyclerView mResultList;
    private GalleryRecyclerView mThirdSuggestList;
    private SuggestAdapter mFirstSuggestAdapter;
    private SuggestAdapter mSecondSuggestAdapter;
    private SuggestAdapter mThirdSuggestAdapter;
    private SearchKeyAdapter mKeyAdapter;
    private SearchResultAdapter mResultAdapter;
    private AlbumSelectDialog mAlbumSelectDialog;
    private SearchWorker mSearchWorker;
    private FlexboxLayout mHistoryFlexbox;
    private ViewGroup mImageMenuLayout;
    private ViewGroup mGroupMenuLayout;

    /**
     * In group selection mode the move action is always disabled, whatever the count.
     */
    private final GroupSelector.Listener mGroupSelectListener = new GroupSelector.Listener() {
        @Override
        public void onSelectCountChanged(int count) {
            if (mResultAdapter.getGroupSelector().isSelectMode()) {
                mSelectCountView.setText(getString(R.string.selected_count, Integer.valueOf(count)));
                // Select-all appears checked only when something is selected and every item is, so
                // an empty result never shows as fully selected.
                mSelectAllView.setSelected(count > 0 && count == mResultAdapter.getGroupCount());
                mGroupMenuLayout.findViewById(R.id.group_menu_move).setEnabled(false);
                mGroupMenuLayout.findViewById(R.id.group_menu_move).setAlpha(0.3F);
            }
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            updateSelectMode(selectMode);
        }
    };

    private final GroupSelector.Listener mAlbumSelectListener = new GroupSelector.Listener() {
        @Override
        public void onSelectCountChanged(int count) {
            if (mResultAdapter.getAlbumSelector().isSelectMode()) {
                mSelectCountView.setText(getString(R.string.selected_count, Integer.valueOf(count)));
                mSelectAllView.setSelected(count > 0 && count == mResultAdapter.getAlbumCount());
                // Moving needs at least two selected albums
                if (count <= 1) {
                    mGroupMenuLayout.findViewById(R.id.group_menu_move).setEnabled(false);
                    mGroupMenuLayout.findViewById(R.id.group_menu_move).setAlpha(0.3F);
                    return;
                }
                mGroupMenuLayout.findViewById(R.id.group_menu_move).setEnabled(true);
                mGroupMenuLayout.findViewById(R.id.group_menu_move).setAlpha(1.0F);
            }
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            updateSelectMode(selectMode);
        }
    };

    private final ImageSelector.Listener mImageSelectListener = new ImageSelector.Listener() {
        @Override
        public void onSelectCountChanged(int count) {
            mSelectCountView.setText(getString(R.string.selected_count, Integer.valueOf(count)));
            mSelectAllView.setSelected(count > 0 && count == mResultAdapter.getImageCount());
            // Keeps the base class selection field in step with the adapter's selector on every
            // count change.
            mSelectedItems = mResultAdapter.getImageSelector().getSelectedItems();
            // One unsupported image among the selection disables the first image action for the
            // whole selection.
            if (GalleryHelper.containsUnsupported(getSelectedImages())) {
                mMenuLayout.findViewById(R.id.image_menu_first).setAlpha(0.3F);
                mMenuLayout.findViewById(R.id.image_menu_first).setEnabled(false);
                return;
            }
            mMenuLayout.findViewById(R.id.image_menu_first).setAlpha(1.0F);
            mMenuLayout.findViewById(R.id.image_menu_first).setEnabled(true);
        }

        @Override
        public void onRefresh() {
            mResultAdapter.refresh();
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            updateSelectMode(selectMode);
        }
    };

    private boolean mHasSuggestions = true;

    /**
     * While selecting, the search key chips ignore clicks and the toolbar flipper switches
     * children. The bottom menu shows the image menu or the group menu depending on which selector
     * is active.
     */
    private void updateSelectMode(boolean selectMode) {
        if (mKeyAdapter != null) {
            mKeyAdapter.setClickEnabled(!selectMode);
        }
        if (selectMode) {
            mViewFlipper.setDisplayedChild(1);
            // Clearing any running animation first keeps a show and a hide from overlapping.
            mMenuLayout.clearAnimation();
            if (mResultAdapter.getImageSelector().isSelectMode()) {
                mImageMenuLayout.setVisibility(View.VISIBLE);
                mGroupMenuLayout.setVisibility(View.GONE);
            } else {
                mGroupMenuLayout.setVisibility(View.VISIBLE);
                mImageMenuLayout.setVisibility(View.GONE);
            }
            mMenuLayout.setVisibility(View.VISIBLE);
            mMenuLayout.startAnimation(mMenuShowAnimation);
        } else {
            mViewFlipper.setDisplayedChild(0);
            mMenuLayout.clearAnimation();
            mMenuLayout.startAnimation(mMenuHideAnimation);
        }
        resetSelectCount();
        // Entering selection hides the keyboard; leaving it does not.
        if (selectMode) {
            UiHelper.hideInput(this);
        }
    }

    /**
     * Posts only the images the result adapter does not hold yet. Membership uses ImageEntity
     * equality, and an empty list is still posted.
     */
    private void appendPreviewImages(List images) {
        List newImages = new ArrayList<>();
        List currentImages = mResultAdapter.getImages();
        for (ImageEntity entity : (List<ImageEntity>) images) {
            if (!currentImages.contains(entity)) {
                newImages.add(entity);
            }
        }
        MainThreadEventBus.getInstance().post(ItemListEvent.create(newImages));
    }

    /**
     * The result adapter must exist and have its selectors' listeners set before
     * updateLayoutManagers, which reads it in the span lookup and refreshes it.
     */
    private void initAdapters() {
        mSearchView.setSearchListener(this);
        loadData();
        mFirstSuggestAdapter = new SuggestAdapter(this);
        mFirstSuggestList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2.0F)));
        mFirstSuggestList.setAdapter(mFirstSuggestAdapter);
        mSecondSuggestAdapter = new SuggestAdapter(this);
        mSecondSuggestList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2.0F)));
        mSecondSuggestList.setAdapter(mSecondSuggestAdapter);
        mThirdSuggestAdapter = new SuggestAdapter(this);
        mThirdSuggestList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2.0F)));
        mThirdSuggestList.setAdapter(mThirdSuggestAdapter);
        mKeyAdapter = new SearchKeyAdapter(this, this);
        mKeyList.setAdapter(mKeyAdapter);
        mResultAdapter = new SearchResultAdapter(this, new GroupEntity(9, null));
        mResultAdapter.attachSlidingSelect(mSlidingSelectLayout, mResultList);
        mResultList.setAdapter(mResultAdapter);
        mResultAdapter.getImageSelector().setListener(mImageSelectListener);
        mResultAdapter.getAlbumSelector().setListener(mAlbumSelectListener);
        mResultAdapter.getGroupSelector().setListener(mGroupSelectListener);
        updateLayoutManagers();
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds. The edges are exclusive,
     * so a touch exactly on the border counts as outside.
     */
    private boolean isTouchInView(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int width = view.getWidth();
        int height = view.getHeight();
        return x > left && x < left + width && y > top && y < top + height;
    }

    /**
     * Also receives clicks that are not group menu items; ids it does not know are ignored.
     */
    private void handleGroupMenuClick(View view) {
        int id = view.getId();
        if (id == R.id.group_menu_action) {
            List groups = mResultAdapter.getSelectedGroups();
            if (groups.isEmpty()) {
                ToastUtils.show(this, R.string.select_empty_tip);
                return;
            }
            // The selected groups are captured on the UI thread. Their images are loaded on the
            // executor, and the action continues on the UI thread.
            AppExecutor.get().execute(() -> {
                List images = HideDBManager.getInstance().getImagesOfGroups(groups);
                runOnUiThread(() -> performGroupAction(groups, images, this::exitSelectMode));
            });
            return;
        }
        if (id == R.id.group_menu_delete) {
            List groups = mResultAdapter.getSelectedGroups();
            if (groups.isEmpty()) {
                ToastUtils.show(this, R.string.select_empty_tip);
                return;
            }
            AppExecutor.get().execute(() -> {
                List images = HideDBManager.getInstance().getImagesOfGroups(groups);
                // Selection is left as it is when deletion fails, so the user can retry.
                runOnUiThread(() -> MediaOperation.deleteImages(this, images, success -> {
                    if (success) {
                        exitSelectMode();
                    }
                }));
            });
            return;
        }
        if (id == R.id.group_menu_share) {
            List groups = mResultAdapter.getSelectedGroups();
            if (groups.isEmpty()) {
                ToastUtils.show(this, R.string.select_empty_tip);
                return;
            }
            AppExecutor.get().execute(() -> {
                List images = HideDBManager.getInstance().getImagesOfGroups(groups);
                runOnUiThread(() -> {
                    // A separate selector with every image already selected, so the share screen
                    // starts with all of them chosen.
                    ImageSelector selector = new ImageSelector();
                    selector.setImages(images);
                    selector.selectImages(images);
                    ShareActivity.openShare(this, images, selector);
                });
            });
            return;
        }
        if (id == R.id.group_menu_move) {
            // Move reads only the album selector, which matches the move button being enabled only
            // in album selection.
            List groups = mResultAdapter.getAlbumSelector().getSelectedGroups();
            if (groups.isEmpty()) {
                ToastUtils.show(this, R.string.select_empty_tip);
                return;
            }
            AppExecutor.get().execute(() -> {
                List images = HideDBManager.getInstance().getImagesOfGroups(groups);
                runOnUiThread(() -> {
                    mAlbumSelectDialog = new AlbumSelectDialog(this, groups, new AlbumSelectDialog.Callback() {
                        @Override
                        public void onCreateAlbum() {
                            // Passing the images makes the create-album dialog move them into the
                            // new album instead of opening the picker.
                            showCreateAlbumDialog(images);
                        }

                        @Override
                        public void onAlbumSelected(GroupEntity album) {
                            AppExecutor.get().execute(() -> {
                                List albumImages = HideDBManager.getInstance().getImagesOfGroups(java.util.Collections.singletonList(album));
                                runOnUiThread(() -> {
                                    // Images already in the target album are not moved
                                    images.removeAll(albumImages);
                                    String title = getResources().getString(R.string.move_to_album);
                                    String message = getResources().getString(R.string.move_to_album_message);
                                    new ConfirmDialog(SearchActivity.this, title, message,
                                            v -> MediaOperation.moveImages(SearchActivity.this, images, album, success -> {
                                                if (success) {
                                                    exitSelectMode();
                                                }
                                            })).show();
                                });
                            });
                        }
                    });
                    mAlbumSelectDialog.show();
                });
            });
            return;
        }
        if (id == R.id.group_menu_more) {
            if (mResultAdapter.getSelectedGroups().isEmpty()) {
                ToastUtils.show(this, R.string.select_empty_tip);
                return;
            }
            new ItemPopup(this, this).show(view);
        }
    }

    /**
     * Results that arrive after the result layout was hidden are dropped, so a search finishing
     * after the user cleared it cannot overwrite the home layout.
     */
    private void showResults(List images, List albums, List groups, List keys) {
        if (mResultLayout.getVisibility() == View.VISIBLE) {
            mKeyAdapter.setData(keys);
            mResultAdapter.setResults(images, albums, groups);
            mLoadingLayout.setVisibility(View.GONE);
            // With no matches at all, the list is made invisible rather than gone, and the key
            // chips are hidden. The loading indicator is hidden in both cases.
            if (images.isEmpty() && albums.isEmpty() && groups.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
                mResultList.setVisibility(View.INVISIBLE);
                mKeyList.setVisibility(View.GONE);
                return;
            }
            mKeyList.setVisibility(View.VISIBLE);
            mKeyAdapter.setData(keys);
            mEmptyView.setVisibility(View.GONE);
            mResultList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds every chip from scratch. Each click listener keeps its own copy of the text.
     */
    private void showHistory(List history) {
        mHistoryFlexbox.removeAllViews();
        for (int i = 0; i < history.size(); i++) {
            String text = (String) history.get(i);
            // Inflated without a parent, so layout attributes on the item's root are not applied;
            // the flexbox gives it default params.
            View itemView = getLayoutInflater().inflate(R.layout.item_search_history, null);
            TextView textView = (TextView) itemView.findViewById(R.id.history_item_text);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.START);
            textView.setText(text);
            itemView.setOnClickListener(new HistoryClickListener((String) history.get(i)));
            mHistoryFlexbox.addView(itemView);
        }
    }

    private void resetSelectCount() {
        mSelectCountView.setText(getString(R.string.selected_count, Integer.valueOf(0)));
        mSelectAllView.setSelected(false);
    }

    private void updateLayoutManagers() {
        mFirstSuggestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSecondSuggestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mThirdSuggestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mKeyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The span count is the product of the two column settings so both divide it evenly. With
        // 4 image columns and 3 album columns the grid has 12 spans: an image cell takes 3, an
        // album or group cell takes 4, and a header takes all 12.
        GridLayoutManager layoutManager = new GridLayoutManager(this,
                ColumnConfig.getInstance().getImageColumns() * ColumnConfig.getInstance().getAlbumColumns());
        mResultList.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Section headers always fill a whole row.
                if (mResultAdapter.isHeader(position)) {
                    return layoutManager.getSpanCount();
                }
                // Any position that is neither a header, an album nor a group is sized as an image
                // cell.
                if (!mResultAdapter.isAlbumItem(position) && !mResultAdapter.isGroupItem(position)) {
                    return layoutManager.getSpanCount() / ColumnConfig.getInstance().getImageColumns();
                }
                return layoutManager.getSpanCount() / ColumnConfig.getInstance().getAlbumColumns();
            }
        });
        // Refresh the results so they are laid out again with the new span count.
        mResultAdapter.refresh();
    }

    private void showCreateAlbumDialog(List images) {
        CreateAlbumDialog createDialog = new CreateAlbumDialog(this, new AlbumNameCallback() {
            @Override
            public void onInit(EditText editText) {
                AppExecutor.get().execute(() -> {
                    String name = AlbumPathHelper.generateAlbumName(SearchActivity.this);
                    runOnUiThread(() -> {
                        editText.setText(name);
                        editText.setSelectAllOnFocus(true);
                        KeyboardUtils.showKeyboard(editText, SearchActivity.this);
                    });
                });
            }

            @Override
            public void onConfirm(Dialog dialog, String path) {
                dialog.dismiss();
                GroupEntity album = new GroupEntity();
                album.setAlbumPath(path);
                album.setBucketName(AlbumPathHelper.getNameFromPath(path));
                // With no images the new album is opened in the picker to add photos. Otherwise
                // the images are moved, with no completion callback, and selection ends at once.
                if (images == null) {
                    AddSelectPictureActivity.open(SearchActivity.this, album, OperationType.CREATE_ALBUM);
                    return;
                }
                MediaOperation.moveImages(SearchActivity.this, images, album, null);
                exitSelectMode();
            }
        });
        // Any failure to show the dialog is swallowed.
        try {
            createDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Matches by text only, so two keys with the same text but different types count as
     * duplicates.
     */
    private static boolean containsKey(List keys, SearchKeyEntity entity) {
        for (SearchKeyEntity key : (List<SearchKeyEntity>) keys) {
            if (key.getText().equals(entity.getText())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onKeyClick(SearchKeyEntity entity) {
        UiHelper.hideInput(this);
        if (mSearchView.getKeys().contains(entity)) {
            return;
        }
        saveSearchText(mSearchView.getInputText());
        mSearchView.addKey(entity);
    }

    @Override
    protected void onSelectAll(boolean selectAll) {
        mResultAdapter.selectAll(selectAll);
    }

    /**
     * Returns a copy, so callers can change it without touching the selector.
     */
    @Override
    protected List getSelectedImages() {
        return new ArrayList<>(mResultAdapter.getImageSelector().getSelectedImages());
    }

    @Override
    protected void initMenuLayout() {
        mImageMenuLayout = (ViewGroup) findViewById(R.id.image_menu_layout);
        mImageMenuLayout.findViewById(R.id.image_menu_first).setOnClickListener(this);
        mImageMenuLayout.findViewById(R.id.image_menu_second).setOnClickListener(this);
        mImageMenuLayout.findViewById(R.id.image_menu_third).setVisibility(View.GONE);
        mImageMenuLayout.findViewById(R.id.image_menu_fourth).setOnClickListener(this);
        mImageMenuLayout.findViewById(R.id.image_menu_fifth).setOnClickListener(this);
        mImageMenuLayout.findViewById(R.id.image_menu_sixth).setOnClickListener(this);
        mGroupMenuLayout = (ViewGroup) findViewById(R.id.group_menu_layout);
        mGroupMenuLayout.findViewById(R.id.group_menu_action).setOnClickListener(this);
        mGroupMenuLayout.findViewById(R.id.group_menu_delete).setOnClickListener(this);
        mGroupMenuLayout.findViewById(R.id.group_menu_share).setOnClickListener(this);
        mGroupMenuLayout.findViewById(R.id.group_menu_move).setOnClickListener(this);
        mGroupMenuLayout.findViewById(R.id.group_menu_more).setOnClickListener(this);
        mGroupMenuLayout.findViewById(R.id.group_menu_extra).setVisibility(View.GONE);
    }

    /**
     * Runs off the UI thread. Every list in the result must be non-null, because onLoadFinished
     * calls isEmpty on each.
     */
    @Override
    protected Object loadInBackground(Object param) {
        LoadResult result = new LoadResult();
        result.firstSuggestions = HideDBManager.getInstance().getRecentImages(this);
        result.secondSuggestions = HideDBManager.getInstance().getFavoriteImages();
        result.thirdSuggestions = HideDBManager.getInstance().getSharedImages();
        result.history = GalleryHelper.getInstance().getSearchHistory();
        return result;
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        LoadResult result = (LoadResult) data;
        // Only the first two suggestion lists count. Third suggestions and history alone never
        // bring back the home layout, and back then finishes the activity instead of returning to
        // it.
        mHasSuggestions = !result.firstSuggestions.isEmpty() || !result.secondSuggestions.isEmpty();
        if (result.firstSuggestions.isEmpty()) {
            mFirstSuggestGroup.setVisibility(View.GONE);
        } else {
            mFirstSuggestGroup.setVisibility(View.VISIBLE);
            mFirstSuggestAdapter.setData(result.firstSuggestions);
        }
        if (result.secondSuggestions.isEmpty()) {
            mSecondSuggestGroup.setVisibility(View.GONE);
        } else {
            mSecondSuggestGroup.setVisibility(View.VISIBLE);
            mSecondSuggestAdapter.setData(result.secondSuggestions);
        }
        if (result.thirdSuggestions.isEmpty()) {
            mThirdSuggestGroup.setVisibility(View.GONE);
        } else {
            mThirdSuggestGroup.setVisibility(View.VISIBLE);
            mThirdSuggestAdapter.setData(result.thirdSuggestions);
        }
        if (result.history.isEmpty()) {
            mHistoryGroup.setVisibility(View.GONE);
        } else {
            mHistoryGroup.setVisibility(View.VISIBLE);
            showHistory(result.history);
        }
        // The home layout shows only while there are suggestions and no search keys. Otherwise the
        // result layout stays visible, even with no keys.
        if (mHasSuggestions && mSearchView.getKeys().isEmpty()) {
            mHomeLayout.setVisibility(View.VISIBLE);
            mResultLayout.setVisibility(View.GONE);
            return;
        }
        mHomeLayout.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void shareSelectedImages() {
        ShareActivity.openShare(this, mResultAdapter.getImages(), mResultAdapter.getImageSelector());
    }

    /**
     * In image selection mode the base class menu is used. Rename and details need exactly one
     * selected album or group.
     */
    @Override
    public List getImageEntities() {
        if (!mResultAdapter.getAlbumSelector().isSelectMode() && !mResultAdapter.getGroupSelector().isSelectMode()) {
            return super.getImageEntities();
        }
        List groups = mResultAdapter.getSelectedGroups();
        List items = new ArrayList<>();
        MenuItem2 renameItem = MenuItem2.create(R.string.rename);
        MenuItem2 detailsItem = MenuItem2.create(R.string.details);
        if (groups.size() != 1) {
            renameItem.setEnabled(false);
            detailsItem.setEnabled(false);
        }
        // Taking the first group relies on the "more" button refusing to open this popup with an
        // empty selection. Rename stays off for fixed groups and for anything picked in group
        // selection mode.
        if (GalleryHelper.isFixedGroup((GroupEntity) groups.get(0)) || mResultAdapter.getGroupSelector().isSelectMode()) {
            renameItem.setEnabled(false);
        }
        items.add(renameItem);
        items.add(detailsItem);
        return items;
    }

    @Override
    protected void exitSelectMode() {
        if (mResultAdapter.getImageSelector().isSelectMode()) {
            mResultAdapter.exitImageSelect();
        }
        if (mResultAdapter.getAlbumSelector().isSelectMode()) {
            mResultAdapter.exitAlbumSelect();
        }
        if (mResultAdapter.getGroupSelector().isSelectMode()) {
            mResultAdapter.exitGroupSelect();
        }
    }

    /**
     * Runs as the search worker's job, off the UI thread. Only the final view update is posted
     * back to the UI thread.
     */
    @Override
    public void performSearch() {
        List keys = mSearchView.getKeys();
        List images = HideDBManager.getInstance().searchImages(keys);
        List albums = HideDBManager.getInstance().searchAlbums(keys);
        // Albums are sorted before display; images and groups keep the order the data source
        // returns.
        GalleryHelper.sortGroups(albums);
        List groups = HideDBManager.getInstance().searchTags(keys);
        List suggestKeys = GalleryHelper.extractSearchKeys(images);
        // Drop suggested keys that are already part of the search
        ListUtil.removeIf(suggestKeys, key -> containsKey(keys, (SearchKeyEntity) key));
        // While a preview is open, newly matched images are appended to it.
        if (mPreviewLayout != null && mPreviewLayout.getVisibility() == View.VISIBLE) {
            appendPreviewImages(images);
        }
        // The worker is told it finished only after the results have been applied on the UI
        // thread.
        runOnUiThread(() -> {
            showResults(images, albums, groups, suggestKeys);
            mSearchWorker.finish();
        });
    }

    /**
     * The flipper is looked up here because the selection-mode code switches it.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mHomeLayout = mContentView.findViewById(R.id.search_home_layout);
        mResultLayout = mContentView.findViewById(R.id.search_result_layout);
        mFirstSuggestGroup = (Group) mContentView.findViewById(R.id.first_suggest_group);
        mSecondSuggestGroup = (Group) mContentView.findViewById(R.id.second_suggest_group);
        mThirdSuggestGroup = (Group) mContentView.findViewById(R.id.third_suggest_group);
        mHistoryGroup = (Group) mContentView.findViewById(R.id.search_history_group);
        mContentView.findViewById(R.id.search_history_clear).setOnClickListener(this);
        mFirstSuggestList = (GalleryRecyclerView) mContentView.findViewById(R.id.first_suggest_list);
        mSecondSuggestList = (GalleryRecyclerView) mContentView.findViewById(R.id.second_suggest_list);
        mThirdSuggestList = (GalleryRecyclerView) mContentView.findViewById(R.id.third_suggest_list);
        mHistoryFlexbox = (FlexboxLayout) mContentView.findViewById(R.id.search_history_flexbox);
        mKeyList = (GalleryRecyclerView) mContentView.findViewById(R.id.search_key_list);
        mSlidingSelectLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);
        mResultList = (GalleryRecyclerView) mContentView.findViewById(R.id.search_result_list);
        mLoadingLayout = mContentView.findViewById(R.id.search_loading_layout);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.search_progress);
        mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getThemeColor()));
        mEmptyView = mContentView.findViewById(R.id.search_empty_view);
        UiHelper.setupEmptyView(mEmptyView, new GroupEntity(9, getString(R.string.search_no_result)));
        mResultList.setEmptyView(mEmptyView);
        mResultList.setFastScrollEnabled(false);
        mResultList.addItemDecoration(new GridSpaceDecoration(2, DensityUtils.dp2px(this, 4.0F)));
        initAdapters();
        // Keys survive recreation through DataHolder rather than the bundle. Setting them is
        // posted so it runs after this setup has finished.
        if (savedInstanceState != null) {
            List keys = (List) StateStorage.get("search_key_list", true);
            if (keys != null && !keys.isEmpty()) {
                mSearchView.post(() -> mSearchView.setKeys(keys));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * Clearing the search ends any selection and returns to the home layout.
     */
    @Override
    public void onSearchCleared() {
        exitSelectMode();
        mResultAdapter.clear();
        mHomeLayout.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean hasCustomMenu() {
        return true;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        if (!mResultAdapter.getAlbumSelector().isSelectMode() && !mResultAdapter.getGroupSelector().isSelectMode()) {
            super.onMenuItemClick(item, view);
            return;
        }
        List groups = mResultAdapter.getSelectedGroups();
        if (item.getTitleId() == R.string.rename) {
            renameGroup((GroupEntity) groups.get(0), name -> exitSelectMode());
            return;
        }
        if (item.getTitleId() == R.string.details) {
            DetailsDialog.newInstance((GroupEntity) groups.get(0), true).show(getSupportFragmentManager(), getClass().toString());
        }
    }

    /**
     * A touch that starts outside the focused text field hides the keyboard and drops focus. The
     * event is still dispatched, so the tap also reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (currentFocus instanceof EditText && !isTouchInView(event.getRawX(), event.getRawY(), currentFocus)) {
                KeyboardUtils.hideKeyboard(mSearchView, this);
                currentFocus.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Empty or null text is ignored. New text goes to the front of the history, and the list is
     * written back before the chips are redrawn.
     */
    @Override
    public void saveSearchText(String text) {
        if (!TextUtils.isEmpty(text)) {
            List history = GalleryHelper.getInstance().getSearchHistory();
            if (!history.contains(text)) {
                mHistoryGroup.setVisibility(View.VISIBLE);
                history.add(0, text);
                GalleryHelper.getInstance().setSearchHistory(history);
                showHistory(history);
                return;
            }
            // Move an existing entry to the front
            history.remove(text);
            history.add(0, text);
            GalleryHelper.getInstance().setSearchHistory(history);
            showHistory(history);
        }
    }

    /**
     * A negative position is still stored as the preview position, but nothing is scrolled.
     */
    @Override
    public void onPreviewChanged(ImageEntity entity) {
        int position = mResultAdapter.getImagePosition(entity);
        mPreviewPosition = position;
        if (position >= 0) {
            mResultList.scrollToPosition(position);
        }
    }

    /**
     * Back unwinds one layer at a time: preview, then image, album or group selection, then
     * results back to home (only when suggestions exist), then the activity.
     */
    @Override
    public void onBackPressed() {
        if (mPreviewLayout != null && mPreviewLayout.onBackPressed()) {
            return;
        }
        if (mResultAdapter.getImageSelector().isSelectMode()) {
            mResultAdapter.exitImageSelect();
            return;
        }
        if (mResultAdapter.getAlbumSelector().isSelectMode()) {
            mResultAdapter.exitAlbumSelect();
            return;
        }
        if (mResultAdapter.getGroupSelector().isSelectMode()) {
            mResultAdapter.exitGroupSelect();
            return;
        }
        if (mHasSuggestions && mHomeLayout.getVisibility() != View.VISIBLE) {
            // Only the typed text is cleared here; the key list itself is not touched.
            mSearchView.setInputText("");
            mResultAdapter.clear();
            mHomeLayout.setVisibility(View.VISIBLE);
            mResultLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat clicks are dropped for every button, including those the base class
        // handles.
        if (UiHelper.isFastClick()) {
            return;
        }
        // The base class handles the image menu; group menu ids fall through to
        // handleGroupMenuClick.
        super.onClick(view);
        if (view.getId() == R.id.search_history_clear) {
            new ConfirmDialog(this, getString(R.string.clear_history), getString(R.string.clear_history_message), v -> {
                ArrayList history = new ArrayList<>();
                GalleryHelper.getInstance().setSearchHistory(history);
                showHistory(history);
                mHistoryGroup.setVisibility(View.GONE);
            }).show();
            return;
        }
        handleGroupMenuClick(view);
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        updateLayoutManagers();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The null checks cover a configuration change arriving before the views were looked up.
        if (mFirstSuggestList != null) {
            mFirstSuggestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        if (mSecondSuggestList != null) {
            mSecondSuggestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        if (mThirdSuggestList != null) {
            mThirdSuggestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * With keys present, the search is re-run while the current results stay visible. Otherwise
     * the home data is reloaded.
     */
    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        if (!mSearchView.getKeys().isEmpty()) {
            onSearch(true);
            return;
        }
        loadData();
    }

    @Subscribe
    public void onMergePermissionChange(MergePermissionEvent event) {
        if (mAlbumSelectDialog != null) {
            mAlbumSelectDialog.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Assumes the search view returns an ArrayList; any other list type fails the cast.
        StateStorage.put("search_key_list", (ArrayList) mSearchView.getKeys());
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onSaveSearchText(SearchTextSaveEvent event) {
        // The event can arrive before the views are set up.
        if (mSearchView == null) {
            return;
        }
        saveSearchText(mSearchView.getInputText());
    }

    @Override
    public void onSearch(boolean keepResults) {
        // The worker is created on first use and reused for every later search.
        if (mSearchWorker == null) {
            mSearchWorker = new SearchWorker(this);
        }
        // A fresh search clears old results and shows only the loading indicator. A refresh keeps
        // the current results visible until new ones replace them.
        if (!keepResults) {
            mHomeLayout.setVisibility(View.GONE);
            mResultLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mKeyList.setVisibility(View.GONE);
            mResultAdapter.clear();
            mResultList.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
        mSearchWorker.start();
    }

    @Subscribe
    public void onDataChange(ImageDataChangeEvent event) {
        if (!mSearchView.getKeys().isEmpty()) {
            onSearch(true);
            return;
        }
        loadData();
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        if (!mSearchView.getKeys().isEmpty()) {
            onSearch(true);
            return;
        }
        loadData();
    }

    @Subscribe
    public void onDataChange(GroupDataChangeEvent event) {
        if (!mSearchView.getKeys().isEmpty()) {
            onSearch(true);
            return;
        }
        loadData();
    }

    /**
     * Carries the home page data from the background load to the UI thread.
     */
    static class LoadResult {
        List firstSuggestions;
        List secondSuggestions;
        List thirdSuggestions;
        List history;
    }

    /**
     * A history chip adds its text as a search key and moves that text to the front of the
     * history.
     */
    class HistoryClickListener implements View.OnClickListener {
        String mText;

        HistoryClickListener(String text) {
            mText = text;
        }

        @Override
        public void onClick(View view) {
            mSearchView.addKey(new SearchKeyEntity(0, mText));
            saveSearchText(mText);
        }
    }
}
