/*
 * Runs the gallery's search screen. A home layout shows three horizontal image strips and a row of
 * saved search-text chips, filled by loadInBackground and onDataLoaded. Search keys entered in the
 * SearchView start loadData(boolean), which schedules a DelayedRunner; its onTaskReady callback
 * queries HideDBManager for images, albums and tag groups and posts them to the AlbumGroupAdapter
 * through runOnUiThread. The adapter's three selectors report back through the listener fields,
 * and those listeners switch the toolbar and bottom menus and feed the group-menu actions.
 * Event-bus subscriptions rerun the search or the home load when the underlying data changes.
 */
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

import gallery.adapter.SearchSuggestionAdapter;
import gallery.adapter.AlbumGroupAdapter;
import gallery.adapter.ImageGridAdapter2;
import app.data.HideDBManager;
import decoration.GridSpaceDecoration;
import app.dialog.AlbumPickDialog;
import app.dialog.MessageDialog4;
import app.dialog.NewFileDialog;
import app.dialog.GroupInfoDialog;
import app.event.AlbumDataChangeEvent;
import app.event.MainThreadEventBus;
import app.event.ColumnsChangeEvent;
import app.event.DataChangeEvent;
import app.event.GroupDataChangeEvent;
import app.event.ImageDataChangeEvent;
import app.event.MergePermissionEvent;
import app.event.ItemListEvent;
import app.event.SearchTextSaveEvent;
import executor.BackgroundExecutor;
import app.album.ViewConfig;
import app.album.AlbumHelper;
import app.common.GallerySettings;
import app.album.AlbumSelection;
import app.album.SelectionManager;
import app.album.DelayedRunner;
import app.callback.AlbumNameInputCallback;
import app.menu.DetailMenuPopup;
import app.menu.MenuItem2;
import app.common.AlbumNameHelper;
import app.common.ImageActions;
import app.common.AppConfig;
import app.common.ViewUtils;
import app.ids.ResourceIds;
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
public class SearchActivity extends BasePreviewActivity implements SearchSuggestionAdapter.SuggestionListener, SearchView.SearchKeyListener, DelayedRunner.Callback {

    /**
     * Home layout with the strips and history. It is always toggled together with mResultLayout:
     * every method that shows one of them hides the other.
     */
    private View mHomeLayout;
    private View mResultLayout;
    private SearchView mSearchView;
    private View mEmptyView;
    /**
     * Shown by loadData(false) while a search runs, and hidden again by showResults once results
     * arrive.
     */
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
    /**
     * One adapter per home strip. Each is filled in onDataLoaded only when its LoadResult list is
     * non-empty.
     */
    private ImageGridAdapter2 mFirstSuggestAdapter;
    private ImageGridAdapter2 mSecondSuggestAdapter;
    private ImageGridAdapter2 mThirdSuggestAdapter;
    /**
     * Shows extra search keys derived from the found images. updateSelectMode disables it while
     * any section is selecting.
     */
    private SearchSuggestionAdapter mKeyAdapter;
    /**
     * Holds the search results in three sections: images use the first selector, albums the second
     * and tag groups the third. Each selector reports to one of the listener fields below.
     */
    private AlbumGroupAdapter mResultAdapter;
    /**
     * Kept in a field so onMergePermissionChange can refresh the dialog while it is open.
     */
    private AlbumPickDialog mAlbumSelectDialog;
    /**
     * Created lazily in loadData(boolean). schedulePending is called for each search, and
     * consumePending only after results are on screen.
     */
    private DelayedRunner mSearchWorker;
    private FlexboxLayout mHistoryFlexbox;
    private ViewGroup mImageMenuLayout;
    private ViewGroup mGroupMenuLayout;

    /**
     * Handles selection of the tag-group section. Move stays disabled for any count here, because
     * only album selections can be moved.
     */
    private final AlbumSelection.MenuClickListener mGroupSelectListener = new AlbumSelection.MenuClickListener() {
        @Override
        public void onCountChanged(int count) {
            if (mResultAdapter.getThirdSelector().isSelectMode()) {
                titleView.setText(getString(R.string.selected_count, Integer.valueOf(count)));
                // The favorite button doubles as the select-all indicator. It is selected only
                // when every item of the section is checked: 3 of 3 gives true, 2 of 3 false, and
                // 0 of 0 false because of the count > 0 guard.
                favoriteButton.setSelected(count > 0 && count == mResultAdapter.getThirdCount());
                mGroupMenuLayout.findViewById(R.id.group_menu_move).setEnabled(false);
                mGroupMenuLayout.findViewById(R.id.group_menu_move).setAlpha(0.3F);
            }
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            updateSelectMode(selectMode);
        }
    };

    /**
     * Handles selection of the album section. Same title and select-all logic as the group
     * listener, plus enabling move by count.
     */
    private final AlbumSelection.MenuClickListener mAlbumSelectListener = new AlbumSelection.MenuClickListener() {
        @Override
        public void onCountChanged(int count) {
            if (mResultAdapter.getSecondSelector().isSelectMode()) {
                titleView.setText(getString(R.string.selected_count, Integer.valueOf(count)));
                favoriteButton.setSelected(count > 0 && count == mResultAdapter.getSecondCount());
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

    /**
     * Handles selection of the image section. It updates the title, the select-all state and the
     * edit action.
     */
    private final SelectionManager.SelectionListener mImageSelectListener = new SelectionManager.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            titleView.setText(getString(R.string.selected_count, Integer.valueOf(count)));
            favoriteButton.setSelected(count > 0 && count == mResultAdapter.getFirstCount());
            // Edit is dimmed and disabled when AlbumHelper.allNotPrivate reports true for the
            // current selection, which getImages returns as a copy.
            if (AlbumHelper.allNotPrivate(getImages())) {
                secondaryBar.findViewById(ResourceIds.actionEdit).setAlpha(0.3F);
                secondaryBar.findViewById(ResourceIds.actionEdit).setEnabled(false);
                return;
            }
            secondaryBar.findViewById(ResourceIds.actionEdit).setAlpha(1.0F);
            secondaryBar.findViewById(ResourceIds.actionEdit).setEnabled(true);
        }

        @Override
        public void onDataChanged() {
            // Called when the selected set changes without a count event, so the adapter only
            // redraws its check marks.
            mResultAdapter.notifyChecksChanged();
        }

        @Override
        public void onSelectModeChanged(boolean selectMode) {
            updateSelectMode(selectMode);
        }
    };

    /**
     * True when the first or second strip has images; the third strip and the history are not
     * counted. It decides whether onDataLoaded shows the home layout and whether back returns to
     * it. It starts true before the first load.
     */
    private boolean mHasSuggestions = true;

    /**
     * Shared by all three selection listeners. It flips viewFlipper to child 1 while selecting and
     * to child 0 otherwise, and slides the bottom bar in or out. It then resets the title count to
     * zero and hides the keyboard on entry.
     */
    private void updateSelectMode(boolean selectMode) {
        if (mKeyAdapter != null) {
            mKeyAdapter.setSearchEnabled(!selectMode);
        }
        if (selectMode) {
            viewFlipper.setDisplayedChild(1);
            // A running bar animation is cleared first so the new show animation starts from a
            // clean state.
            secondaryBar.clearAnimation();
            // The image menu serves the first section; both the album and the group sections share
            // the group menu.
            if (mResultAdapter.getFirstSelector().isSelectMode()) {
                mImageMenuLayout.setVisibility(View.VISIBLE);
                mGroupMenuLayout.setVisibility(View.GONE);
            } else {
                mGroupMenuLayout.setVisibility(View.VISIBLE);
                mImageMenuLayout.setVisibility(View.GONE);
            }
            secondaryBar.setVisibility(View.VISIBLE);
            secondaryBar.startAnimation(showBarAnimation);
        } else {
            viewFlipper.setDisplayedChild(0);
            secondaryBar.clearAnimation();
            secondaryBar.startAnimation(hideBarAnimation);
        }
        resetSelectCount();
        if (selectMode) {
            ViewUtils.hideKeyboard(this);
        }
    }

    /**
     * Posts only the found images not already among the first-section items, matched with
     * List.contains and so with ImageEntity equality. Example: current [a, b] and search [b, c]
     * post an ItemListEvent with [c].
     */
    private void appendPreviewImages(List images) {
        List newImages = new ArrayList<>();
        List currentImages = mResultAdapter.getFirstAllItems();
        for (ImageEntity entity : (List<ImageEntity>) images) {
            if (!currentImages.contains(entity)) {
                newImages.add(entity);
            }
        }
        MainThreadEventBus.getInstance().post(ItemListEvent.create(newImages));
    }

    /**
     * Must run after initView has looked up the views. It builds the strip and key adapters, then
     * the result adapter, and wires each of its selectors to its listener.
     */
    private void initAdapters() {
        mSearchView.setSearchKeyListener(this);
        loadData();
        mFirstSuggestAdapter = new ImageGridAdapter2(this);
        mFirstSuggestList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2.0F)));
        mFirstSuggestList.setAdapter(mFirstSuggestAdapter);
        mSecondSuggestAdapter = new ImageGridAdapter2(this);
        mSecondSuggestList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2.0F)));
        mSecondSuggestList.setAdapter(mSecondSuggestAdapter);
        mThirdSuggestAdapter = new ImageGridAdapter2(this);
        mThirdSuggestList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 2.0F)));
        mThirdSuggestList.setAdapter(mThirdSuggestAdapter);
        mKeyAdapter = new SearchSuggestionAdapter(this, this);
        mKeyList.setAdapter(mKeyAdapter);
        mResultAdapter = new AlbumGroupAdapter(this, new GroupEntity(9, null));
        mResultAdapter.attachViews(mSlidingSelectLayout, mResultList);
        mResultList.setAdapter(mResultAdapter);
        mResultAdapter.getFirstSelector().setListener(mImageSelectListener);
        mResultAdapter.getSecondSelector().setListener(mAlbumSelectListener);
        mResultAdapter.getThirdSelector().setListener(mGroupSelectListener);
        // Must come after mResultAdapter exists, because the span lookup set up there queries the
        // adapter for every position.
        updateLayoutManagers();
    }

    /**
     * Uses screen coordinates, matching MotionEvent raw values. The bounds are strict, so a view
     * at left 100 with width 50 accepts x only in the open range 100 to 150; edge pixels count as
     * outside.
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
     * Receives every click that onClick does not handle itself and ignores ids that match none of
     * the group-menu buttons. Each action rejects an empty selection with a toast, loads the
     * images of the selected items on BackgroundExecutor, then continues on the UI thread.
     */
    private void handleGroupMenuClick(View view) {
        int id = view.getId();
        // Passes the groups and their images to the inherited deleteImages, with
        // refreshAfterChange to run afterwards.
        if (id == R.id.group_menu_action) {
            List groups = mResultAdapter.getSelectedItems();
            if (groups.isEmpty()) {
                ToastUtils.show(this, R.string.select_empty_tip);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getImagesOfGroups(groups);
                runOnUiThread(() -> deleteImages(groups, images, this::refreshAfterChange));
            });
            return;
        }
        // refreshAfterChange runs only when ImageActions reports success, so a failed delete
        // leaves the selection in place.
        if (id == R.id.group_menu_delete) {
            List groups = mResultAdapter.getSelectedItems();
            if (groups.isEmpty()) {
                ToastUtils.show(this, R.string.select_empty_tip);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getImagesOfGroups(groups);
                runOnUiThread(() -> ImageActions.deleteSelected(this, images, success -> {
                    if (success) {
                        refreshAfterChange();
                    }
                }));
            });
            return;
        }
        if (id == R.id.group_menu_share) {
            List groups = mResultAdapter.getSelectedItems();
            if (groups.isEmpty()) {
                ToastUtils.show(this, R.string.select_empty_tip);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getImagesOfGroups(groups);
                runOnUiThread(() -> {
                    // Builds a fresh SelectionManager from the loaded images through
                    // retainSelected and replaceSelected, so ShareActivity gets the same list and
                    // a matching selector.
                    SelectionManager selector = new SelectionManager();
                    selector.retainSelected(images);
                    selector.replaceSelected(images);
                    ShareActivity.start(this, images, selector);
                });
            });
            return;
        }
        // Reads the album selector directly rather than getSelectedItems. This matches the
        // listeners, where only an album selection of two or more enables this button.
        if (id == R.id.group_menu_move) {
            List groups = mResultAdapter.getSecondSelector().getSelected();
            if (groups.isEmpty()) {
                ToastUtils.show(this, R.string.select_empty_tip);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List images = HideDBManager.getInstance().getImagesOfGroups(groups);
                runOnUiThread(() -> {
                    // Adding a new album moves these images into it through showCreateAlbumDialog.
                    // Picking an existing album filters and confirms first.
                    mAlbumSelectDialog = new AlbumPickDialog(this, groups, new AlbumPickDialog.AlbumPickListener() {
                        @Override
                        public void onAddAlbum() {
                            showCreateAlbumDialog(images);
                        }

                        @Override
                        public void onAlbumSelected(GroupEntity album) {
                            BackgroundExecutor.getInstance().execute(() -> {
                                // The target album's images are loaded off the UI thread before
                                // the move can be confirmed.
                                List albumImages = HideDBManager.getInstance().getImagesOfGroups(java.util.Collections.singletonList(album));
                                runOnUiThread(() -> {
                                    // Images already in the target album are not moved
                                    images.removeAll(albumImages);
                                    String title = getResources().getString(R.string.move_to_album);
                                    String message = getResources().getString(R.string.move_to_album_message);
                                    // The move runs only from the dialog's confirm callback, and
                                    // the selection is cleared only if it succeeds.
                                    new MessageDialog4(SearchActivity.this, title, message,
                                            v -> ImageActions.moveToAlbum(SearchActivity.this, images, album, success -> {
                                                if (success) {
                                                    refreshAfterChange();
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
        // Opens the detail popup anchored to the tapped button, unless nothing is selected.
        if (id == R.id.group_menu_more) {
            if (mResultAdapter.getSelectedItems().isEmpty()) {
                ToastUtils.show(this, R.string.select_empty_tip);
                return;
            }
            new DetailMenuPopup(this, this).show(view);
        }
    }

    /**
     * Does nothing when the result layout is hidden, for example after back or cancel returned to
     * home before the search finished. The empty view appears only when all three lists are empty;
     * the result list then goes INVISIBLE and the key row GONE.
     */
    private void showResults(List images, List albums, List groups, List keys) {
        if (mResultLayout.getVisibility() == View.VISIBLE) {
            mKeyAdapter.setSuggestions(keys);
            mResultAdapter.setData(images, albums, groups);
            mLoadingLayout.setVisibility(View.GONE);
            if (images.isEmpty() && albums.isEmpty() && groups.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
                mResultList.setVisibility(View.INVISIBLE);
                mKeyList.setVisibility(View.GONE);
                return;
            }
            mKeyList.setVisibility(View.VISIBLE);
            mKeyAdapter.setSuggestions(keys);
            mEmptyView.setVisibility(View.GONE);
            mResultList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds every chip from scratch on each call. Each chip is limited to one ellipsized line
     * and gets its own HistoryClickListener holding its text.
     */
    private void showHistory(List history) {
        mHistoryFlexbox.removeAllViews();
        for (int i = 0; i < history.size(); i++) {
            String text = (String) history.get(i);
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

    /**
     * Puts the title back to a count of zero and clears the select-all state. updateSelectMode
     * calls it on every mode change.
     */
    private void resetSelectCount() {
        titleView.setText(getString(R.string.selected_count, Integer.valueOf(0)));
        favoriteButton.setSelected(false);
    }

    /**
     * The grid's span count is columns × view mode, so images and albums can use different widths.
     * Example: 4 columns and view mode 2 give 8 spans. A header takes all 8, an image cell 8/4 = 2
     * (four per row), and an album or group cell 8/2 = 4 (two per row).
     */
    private void updateLayoutManagers() {
        mFirstSuggestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSecondSuggestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mThirdSuggestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mKeyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        GridLayoutManager layoutManager = new GridLayoutManager(this,
                ViewConfig.getInstance().getColumnCount() * ViewConfig.getInstance().getViewMode());
        mResultList.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mResultAdapter.isHeader(position)) {
                    return layoutManager.getSpanCount();
                }
                if (!mResultAdapter.isSecondSection(position) && !mResultAdapter.isThirdSection(position)) {
                    return layoutManager.getSpanCount() / ViewConfig.getInstance().getColumnCount();
                }
                return layoutManager.getSpanCount() / ViewConfig.getInstance().getViewMode();
            }
        });
        // Rebinds the items so they match the new layout.
        mResultAdapter.notifyChecksChanged();
    }

    /**
     * With null images it opens AddSelectPictureActivity so pictures can be chosen for the new
     * album. Otherwise it moves the given images into the new album and refreshes.
     */
    private void showCreateAlbumDialog(List images) {
        NewFileDialog createDialog = new NewFileDialog(this, new AlbumNameInputCallback() {
            @Override
            public void onBindEditText(EditText editText) {
                // The default album name is computed on BackgroundExecutor. The field then selects
                // all on focus, so typing replaces the suggested name.
                BackgroundExecutor.getInstance().execute(() -> {
                    String name = AlbumNameHelper.newAlbumName(SearchActivity.this);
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
                album.setBucketName(AlbumNameHelper.getNameFromPath(path));
                if (images == null) {
                    AddSelectPictureActivity.start(SearchActivity.this, album, AppConfig.mediaScope);
                    return;
                }
                ImageActions.moveToAlbum(SearchActivity.this, images, album, null);
                refreshAfterChange();
            }
        });
        try {
            createDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Compares keys by text only, so two entities with equal text match whatever their other
     * fields. onTaskReady uses it to drop suggested keys already in the search.
     */
    private static boolean containsKey(List keys, SearchKeyEntity entity) {
        for (SearchKeyEntity key : (List<SearchKeyEntity>) keys) {
            if (key.getText().equals(entity.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A key already in the SearchView is ignored, matched with List.contains. Otherwise the
     * current input text is saved to history before the key is added.
     */
    @Override
    public void onSearchKeySelected(SearchKeyEntity entity) {
        ViewUtils.hideKeyboard(this);
        if (mSearchView.getSearchKeys().contains(entity)) {
            return;
        }
        addSearchText(mSearchView.getInputText());
        mSearchView.addSearchKey(entity);
    }

    @Override
    protected void onFavoriteToggled(boolean selectAll) {
        mResultAdapter.setAllSelected(selectAll);
    }

    /**
     * Returns a new list, so callers can change it without touching the image selector's own
     * selection.
     */
    @Override
    protected List getImages() {
        return new ArrayList<>(mResultAdapter.getFirstSelector().getSelected());
    }

    /**
     * Sends the image and group menu buttons to this activity's onClick. The recycle and extra
     * buttons are hidden on this screen.
     */
    @Override
    protected void onInitViews() {
        mImageMenuLayout = (ViewGroup) findViewById(R.id.image_menu_layout);
        mImageMenuLayout.findViewById(ResourceIds.actionEdit).setOnClickListener(this);
        mImageMenuLayout.findViewById(ResourceIds.actionDelete).setOnClickListener(this);
        mImageMenuLayout.findViewById(ResourceIds.actionRecycle).setVisibility(View.GONE);
        mImageMenuLayout.findViewById(ResourceIds.actionStorage).setOnClickListener(this);
        mImageMenuLayout.findViewById(ResourceIds.actionMoveToPublic).setOnClickListener(this);
        mImageMenuLayout.findViewById(ResourceIds.actionMore).setOnClickListener(this);
        mGroupMenuLayout = (ViewGroup) findViewById(R.id.group_menu_layout);
        mGroupMenuLayout.findViewById(R.id.group_menu_action).setOnClickListener(this);
        mGroupMenuLayout.findViewById(R.id.group_menu_delete).setOnClickListener(this);
        mGroupMenuLayout.findViewById(R.id.group_menu_share).setOnClickListener(this);
        mGroupMenuLayout.findViewById(R.id.group_menu_move).setOnClickListener(this);
        mGroupMenuLayout.findViewById(R.id.group_menu_more).setOnClickListener(this);
        mGroupMenuLayout.findViewById(R.id.group_menu_extra).setVisibility(View.GONE);
    }

    /**
     * Gathers the three strip lists from HideDBManager and the saved search texts. The LoadResult
     * returned here is the data cast in onDataLoaded.
     */
    @Override
    protected Object loadInBackground(Object param) {
        LoadResult result = new LoadResult();
        result.firstSuggestions = HideDBManager.getInstance().getRecentImages(this);
        result.secondSuggestions = HideDBManager.getInstance().getFavoriteImages();
        result.thirdSuggestions = HideDBManager.getInstance().getSharedImages();
        result.history = AlbumHelper.getInstance().getSearchPaths();
        return result;
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        LoadResult result = (LoadResult) data;
        mHasSuggestions = !result.firstSuggestions.isEmpty() || !result.secondSuggestions.isEmpty();
        if (result.firstSuggestions.isEmpty()) {
            mFirstSuggestGroup.setVisibility(View.GONE);
        } else {
            mFirstSuggestGroup.setVisibility(View.VISIBLE);
            mFirstSuggestAdapter.setImages(result.firstSuggestions);
        }
        if (result.secondSuggestions.isEmpty()) {
            mSecondSuggestGroup.setVisibility(View.GONE);
        } else {
            mSecondSuggestGroup.setVisibility(View.VISIBLE);
            mSecondSuggestAdapter.setImages(result.secondSuggestions);
        }
        if (result.thirdSuggestions.isEmpty()) {
            mThirdSuggestGroup.setVisibility(View.GONE);
        } else {
            mThirdSuggestGroup.setVisibility(View.VISIBLE);
            mThirdSuggestAdapter.setImages(result.thirdSuggestions);
        }
        if (result.history.isEmpty()) {
            mHistoryGroup.setVisibility(View.GONE);
        } else {
            mHistoryGroup.setVisibility(View.VISIBLE);
            showHistory(result.history);
        }
        if (mHasSuggestions && mSearchView.getSearchKeys().isEmpty()) {
            mHomeLayout.setVisibility(View.VISIBLE);
            mResultLayout.setVisibility(View.GONE);
            return;
        }
        mHomeLayout.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onEditAction() {
        ShareActivity.start(this, mResultAdapter.getFirstAllItems(), mResultAdapter.getFirstSelector());
    }

    /**
     * Outside album or group selection it defers to the base menu. Rename and details are enabled
     * only for exactly one selected item, and rename is also disabled for a system album or any
     * tag-group selection. Example: two albums selected disables both.
     */
    @Override
    public List getImageEntities() {
        if (!mResultAdapter.getSecondSelector().isSelectMode() && !mResultAdapter.getThirdSelector().isSelectMode()) {
            return super.getImageEntities();
        }
        List groups = mResultAdapter.getSelectedItems();
        List items = new ArrayList<>();
        MenuItem2 renameItem = MenuItem2.create(R.string.rename);
        MenuItem2 detailsItem = MenuItem2.create(R.string.details);
        if (groups.size() != 1) {
            renameItem.setEnabled(false);
            detailsItem.setEnabled(false);
        }
        if (AlbumHelper.isSystemAlbum((GroupEntity) groups.get(0)) || mResultAdapter.getThirdSelector().isSelectMode()) {
            renameItem.setEnabled(false);
        }
        items.add(renameItem);
        items.add(detailsItem);
        return items;
    }

    @Override
    protected void refreshAfterChange() {
        if (mResultAdapter.getFirstSelector().isSelectMode()) {
            mResultAdapter.cancelFirstSelect();
        }
        if (mResultAdapter.getSecondSelector().isSelectMode()) {
            mResultAdapter.cancelSecondSelect();
        }
        if (mResultAdapter.getThirdSelector().isSelectMode()) {
            mResultAdapter.cancelThirdSelect();
        }
    }

    @Override
    public void onTaskReady() {
        List keys = mSearchView.getSearchKeys();
        List images = HideDBManager.getInstance().searchImages(keys);
        List albums = HideDBManager.getInstance().searchAlbums(keys);
        AlbumHelper.sortAlbums(albums, GallerySettings.getInstance().getAlbumSortType());
        List groups = HideDBManager.getInstance().searchTags(keys);
        List suggestKeys = AlbumHelper.getSearchKeys(images);
        // Drop suggested keys that are already part of the search
        ListUtil.removeIf(suggestKeys, key -> containsKey(keys, (SearchKeyEntity) key));
        runOnUiThread(() -> {
            // The preview is extended only while it is visible, so new search hits can be paged to
            // there.
            if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
                appendPreviewImages(images);
            }
        });
        runOnUiThread(() -> {
            showResults(images, albums, groups, suggestKeys);
            // consumePending is called only after the results are shown, inside the same UI-thread
            // post.
            mSearchWorker.consumePending();
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mHomeLayout = contentView.findViewById(R.id.search_home_layout);
        mResultLayout = contentView.findViewById(R.id.search_result_layout);
        mFirstSuggestGroup = (Group) contentView.findViewById(R.id.first_suggest_group);
        mSecondSuggestGroup = (Group) contentView.findViewById(R.id.second_suggest_group);
        mThirdSuggestGroup = (Group) contentView.findViewById(R.id.third_suggest_group);
        mHistoryGroup = (Group) contentView.findViewById(R.id.search_history_group);
        contentView.findViewById(R.id.search_history_clear).setOnClickListener(this);
        mFirstSuggestList = (GalleryRecyclerView) contentView.findViewById(R.id.first_suggest_list);
        mSecondSuggestList = (GalleryRecyclerView) contentView.findViewById(R.id.second_suggest_list);
        mThirdSuggestList = (GalleryRecyclerView) contentView.findViewById(R.id.third_suggest_list);
        mHistoryFlexbox = (FlexboxLayout) contentView.findViewById(R.id.search_history_flexbox);
        mKeyList = (GalleryRecyclerView) contentView.findViewById(R.id.search_key_list);
        mSlidingSelectLayout = (SlidingSelectLayout) findViewById(R.id.sliding_select_layout);
        mResultList = (GalleryRecyclerView) contentView.findViewById(R.id.search_result_list);
        mLoadingLayout = contentView.findViewById(R.id.search_loading_layout);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.search_progress);
        mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getThemeColor()));
        mEmptyView = contentView.findViewById(R.id.search_empty_view);
        ViewUtils.bindGroupHeader(mEmptyView, new GroupEntity(9, getString(R.string.search_no_result)));
        mResultList.setEmptyView(mEmptyView);
        mResultList.setFastScrollEnabled(false);
        mResultList.addItemDecoration(new GridSpaceDecoration(2, DensityUtils.dp2px(this, 4.0F)));
        initAdapters();
        if (savedInstanceState != null) {
            List keys = (List) StateStorage.get("search_key_list", true);
            if (keys != null && !keys.isEmpty()) {
                // The restore is deferred with post instead of applied during initView, and only
                // when keys were saved.
                mSearchView.post(() -> mSearchView.setSearchKeys(keys));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * Always returns to the home layout, even when mHasSuggestions is false, after leaving
     * selection and clearing the results.
     */
    @Override
    public void onSearchCancelled() {
        refreshAfterChange();
        mResultAdapter.clearAllItems();
        mHomeLayout.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    /**
     * Only rename and details are handled for album or group selection, always on the first
     * selected item; other cases go to the base class.
     */
    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        if (!mResultAdapter.getSecondSelector().isSelectMode() && !mResultAdapter.getThirdSelector().isSelectMode()) {
            super.onMenuItemClick(item, view);
            return;
        }
        List groups = mResultAdapter.getSelectedItems();
        if (item.getTitleId() == R.string.rename) {
            showGroupEditDialogSimple((GroupEntity) groups.get(0), name -> refreshAfterChange());
            return;
        }
        if (item.getTitleId() == R.string.details) {
            GroupInfoDialog.newInstance((GroupEntity) groups.get(0), true).show(getSupportFragmentManager(), getClass().toString());
        }
    }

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

    @Override
    public void addSearchText(String text) {
        if (!TextUtils.isEmpty(text)) {
            List history = AlbumHelper.getInstance().getSearchPaths();
            if (!history.contains(text)) {
                mHistoryGroup.setVisibility(View.VISIBLE);
                history.add(0, text);
                AlbumHelper.getInstance().saveSearchPaths(history);
                showHistory(history);
                return;
            }
            // Move an existing entry to the front
            history.remove(text);
            history.add(0, text);
            AlbumHelper.getInstance().saveSearchPaths(history);
            showHistory(history);
        }
    }

    @Override
    public void onImageEntityChanged(ImageEntity entity) {
        int position = mResultAdapter.indexOfImage(entity);
        state = position;
        if (position >= 0) {
            mResultList.scrollToPosition(position);
        }
    }

    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBack()) {
            return;
        }
        if (mResultAdapter.getFirstSelector().isSelectMode()) {
            mResultAdapter.cancelFirstSelect();
            return;
        }
        if (mResultAdapter.getSecondSelector().isSelectMode()) {
            mResultAdapter.cancelSecondSelect();
            return;
        }
        if (mResultAdapter.getThirdSelector().isSelectMode()) {
            mResultAdapter.cancelThirdSelect();
            return;
        }
        if (mHasSuggestions && mHomeLayout.getVisibility() != View.VISIBLE) {
            mSearchView.setInputText("");
            mResultAdapter.clearAllItems();
            mHomeLayout.setVisibility(View.VISIBLE);
            mResultLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        super.onClick(view);
        if (view.getId() == R.id.search_history_clear) {
            new MessageDialog4(this, getString(R.string.clear_history), getString(R.string.clear_history_message), v -> {
                ArrayList history = new ArrayList<>();
                AlbumHelper.getInstance().saveSearchPaths(history);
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

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        if (!mSearchView.getSearchKeys().isEmpty()) {
            loadData(true);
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
        StateStorage.put("search_key_list", (ArrayList) mSearchView.getSearchKeys());
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onSaveSearchText(SearchTextSaveEvent event) {
        if (mSearchView == null) {
            return;
        }
        addSearchText(mSearchView.getInputText());
    }

    @Override
    public void loadData(boolean keepResults) {
        if (mSearchWorker == null) {
            mSearchWorker = new DelayedRunner(this);
        }
        if (!keepResults) {
            mHomeLayout.setVisibility(View.GONE);
            mResultLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mKeyList.setVisibility(View.GONE);
            mResultAdapter.clearAllItems();
            mResultList.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
        mSearchWorker.schedulePending();
    }

    @Subscribe
    public void onDataChange(ImageDataChangeEvent event) {
        if (!mSearchView.getSearchKeys().isEmpty()) {
            loadData(true);
            return;
        }
        loadData();
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        if (!mSearchView.getSearchKeys().isEmpty()) {
            loadData(true);
            return;
        }
        loadData();
    }

    @Subscribe
    public void onDataChange(GroupDataChangeEvent event) {
        if (!mSearchView.getSearchKeys().isEmpty()) {
            loadData(true);
            return;
        }
        loadData();
    }

    /**
     * Carries the home data from loadInBackground to onDataLoaded. All four lists must be
     * non-null, since onDataLoaded calls isEmpty on each.
     */
    static class LoadResult {
        List firstSuggestions;
        List secondSuggestions;
        List thirdSuggestions;
        List history;
    }

    /**
     * Tapping a history chip adds its text as a search key and moves the text to the front of the
     * history.
     */
    class HistoryClickListener implements View.OnClickListener {
        String mText;

        HistoryClickListener(String text) {
            mText = text;
        }

        @Override
        public void onClick(View view) {
            mSearchView.addSearchKey(new SearchKeyEntity(0, mText));
            addSearchText(mText);
        }
    }
}
