/*
 * Drives the gallery home and search page. It shows horizontal category strips, search-history
 * chips, a grid of search results, and a selection mode that has its own header and action bars.
 * Category data is gathered into a HomeState by getDefaultResult and rendered by onResultSet.
 * Search results flow from loadData through the DelayedRunner into onTaskReady, which queries
 * HideDBManager and posts renderSuggestions to the UI thread. The AlbumGroupAdapter held in
 * selectionManager backs the result grid and owns three selectors; their listeners switch the page
 * in and out of selection mode through applySearchMode. The constructor must run setupUI before
 * initRecyclerViews, because the latter uses the views the former finds.
 */
package app.gallery.page;

import app.dialog.AlbumPickDialog;
import app.dialog.GroupInfoDialog;
import app.dialog.ImageInfoDialog;
import app.dialog.MessageDialog4;
import app.dialog.NewFileDialog;
import app.dialog.OptionPickerDialog;
import app.album.AdController;
import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.album.DelayedRunner;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AlbumNameHelper;
import app.common.AppConfig;
import app.common.GallerySettings;
import app.common.ImageActions;
import app.common.ViewUtils;
import app.data.HideDBManager;
import app.event.ColumnsChangeEvent;
import app.event.ColumnsChangeEvent2;
import app.event.AlbumDataChangeEvent;
import app.event.ConfigChangeEvent;
import app.event.DataChangeEvent;
import app.event.GroupChangeEvent;
import app.event.ImageChangeEvent;
import app.event.MainThreadEventBus;
import app.event.SearchTextSaveEvent;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.ResourceIdsGroupTwo;
import app.ids.StringRes;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import theme.Theme;
import theme.ThemeManager;

import app.callback.AlbumNameInputCallback;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.behavior.HeaderLayoutBehavior;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.search.SearchView;

import app.billing.BillingChangeEvent;

import util.DensityUtils;
import util.KeyboardUtils;
import app.util.ListUtil;
import util.ToastUtils;

import app.menu.CommonMenuItems;
import app.menu.DefaultMenuItems;
import app.menu.DetailMenuPopup;
import app.menu.ImageMenuPopup;
import app.menu.MenuItem2;
import app.menu.MenuItemFactory;
import app.menu.MenuPopupBase;

import executor.BackgroundExecutor;

import gallery.adapter.AlbumGroupAdapter;
import gallery.adapter.AlbumPreviewAdapter;
import gallery.adapter.ImageGridAdapter2;
import gallery.adapter.SearchSuggestionAdapter;

import theme.ThemeSource;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

/**
 * The page is its own listener for suggestion taps, search-key events, DelayedRunner completion
 * and popup-menu clicks, so those callbacks arrive as the overridden methods further down.
 * Inherited fields such as activity, contentView, rootView, toolbarView, tipView, cancelIcon,
 * selectAllIcon and countText are filled in by setupUI.
 */
public class HomePage extends BaseGalleryPresenter implements SearchSuggestionAdapter.SuggestionListener, SearchView.SearchKeyListener, DelayedRunner.Callback, MenuPopupBase.MenuItemListener {
    /**
     * Result bundle built by getDefaultResult and cast back in onResultSet. onResultSet calls
     * isEmpty on every list, so none may be null. searchHistory holds Strings, which
     * renderHistoryTags casts each entry to.
     */
    private static class HomeState {
        List recentItems;
        List favoriteItems;
        List sharedItems;
        List groupItems;
        List peopleItems;
        List tagItems;
        List searchHistory;
    }
    private ViewGroup mainContainer;
    private ViewGroup searchContainer;
    private View searchEntryView;
    private Group sharedGroupView;
    private Group historyGroup;
    private FlexboxLayout historyTagsLayout;
    private Group favoriteGroupView;
    private Group recentGroupView;
    private Group peopleGroupView;
    private Group albumsGroupA;
    private Group albumsGroupB;
    private View loadingView;
    private View emptyView;
    private View contentView2;
    /**
     * Despite its name, this is the result-grid adapter. Its first selector drives the image
     * action bar (topBar). Its second selector holds the groups used by the move button. Its third
     * selector is listened to by imageSelectListener. getSelectedItems returns the selected groups
     * that the group buttons act on.
     */
    private AlbumGroupAdapter selectionManager;
    private View topBar;
    private View bottomBar;
    private View emptyHintView;
    /**
     * Child 0 is the normal content and child 1 is shown while any selector is in select mode;
     * applySearchMode is the only place here that switches it.
     */
    protected ViewFlipper contentFlipper;
    private SlidingSelectLayout slidingSelectLayout;
    private Toolbar toolbar;
    private SearchView searchView;
    private ImageGridAdapter2 sharedAdapter;
    private AlbumPreviewAdapter groupsAdapter;
    private AlbumPreviewAdapter peopleAdapter;
    private ImageGridAdapter2 favoriteAdapter;
    private AlbumPreviewAdapter tagsAdapter;
    private ImageGridAdapter2 recentAdapter;
    private ProgressBar progressBar;
    private GroupEntity recentGroup;
    private GroupEntity favoriteGroup;
    private GroupEntity tagGroup;
    private DelayedRunner dataLoader;
    private TransitionSet searchTransition;
    /**
     * Mirrors the last value passed to setHeaderExpanded; onRefreshed re-animates the header only
     * while this is true.
     */
    private boolean headerExpanded = true;
    protected MenuPopupBase popupMenu;
    protected View clearHistoryButton;
    private GalleryRecyclerView sharedView;
    private GalleryRecyclerView recentView;
    private GalleryRecyclerView favoriteView;
    private SearchSuggestionAdapter historyAdapter;
    private GalleryRecyclerView groupsView;
    private GalleryRecyclerView peopleView;
    private GalleryRecyclerView tagsView;
    private GalleryRecyclerView historyView;
    private GalleryRecyclerView mainGridView;
    private HeaderLayoutBehavior headerBehavior;
    /**
     * Listener for the third selector. Count updates are ignored unless that selector is in select
     * mode. Select-all lights up only when every item is chosen and there is at least one: 3 of 3
     * lights it, 0 of 0 does not.
     */
    private final AlbumSelection.MenuClickListener imageSelectListener = new AlbumSelection.MenuClickListener() {
        @Override
        public void onCountChanged(int count) {
            if (!selectionManager.getThirdSelector().isSelectMode()) {
                return;
            }
            countText.setText(activity.getString(StringRes.selectedCountFormat, count));
            boolean selected = count > 0 && count == selectionManager.getThirdCount();
            selectAllIcon.setSelected(selected);
            updateSelectionColor();

            // Whatever the count, the move button stays disabled and dimmed to 0.3 alpha while
            // this selector is active.
            bottomBar.findViewById(ResourceIds.groupMoveButton).setEnabled(false);
            bottomBar.findViewById(ResourceIds.groupMoveButton).setAlpha(0.3f);
        }
        @Override
        public void onSelectModeChanged(boolean isSelectMode) {
            applySearchMode(isSelectMode);
        }
    };
    /**
     * Listener for the second selector. It updates the same shared header views as the other two
     * listeners and additionally toggles the move button.
     */
    private final AlbumSelection.MenuClickListener groupSelectListener = new AlbumSelection.MenuClickListener() {
        @Override
        public void onCountChanged(int count) {
            if (!selectionManager.getSecondSelector().isSelectMode()) {
                return;
            }
            countText.setText(activity.getString(StringRes.selectedCountFormat, count));
            boolean selected = count > 0 && count == selectionManager.getSecondCount();
            selectAllIcon.setSelected(selected);
            updateSelectionColor();

            // Moving needs at least two selected groups. A count of 1 leaves the button disabled
            // at 0.3 alpha, and a count of 2 enables it at full alpha.
            if (count <= 1) {
                bottomBar.findViewById(ResourceIds.groupMoveButton).setEnabled(false);
                bottomBar.findViewById(ResourceIds.groupMoveButton).setAlpha(0.3f);
            } else {
                bottomBar.findViewById(ResourceIds.groupMoveButton).setEnabled(true);
                bottomBar.findViewById(ResourceIds.groupMoveButton).setAlpha(1.0f);
            }
        }
        @Override
        public void onSelectModeChanged(boolean isSelectMode) {
            applySearchMode(isSelectMode);
        }
    };
    /**
     * Listener for the first selector. Unlike the other two, it applies count updates without
     * checking select mode, and it compares against getFirstCount for the select-all state.
     */
    private final SelectionManager.SelectionListener historySelectListener = new SelectionManager.SelectionListener() {
        @Override
        public void onCountChanged(int count) {
            countText.setText(activity.getString(StringRes.selectedCountFormat, count));
            selectAllIcon.setSelected(count > 0 && count == selectionManager.getFirstCount());
            updateSelectionColor();
        }
        @Override
        public void onDataChanged() {
            // A data change in the first selector is pushed back to the adapter so the check marks
            // rebind.
            selectionManager.notifyChecksChanged();
        }
        @Override
        public void onSelectModeChanged(boolean isSelectMode) {
            applySearchMode(isSelectMode);
        }
    };
    /**
     * Starts true so that onBackPressed can clear the search before the first result arrives.
     * onResultSet recomputes it from the six category lists.
     */
    private boolean hasGroups = true;
    /**
     * Order matters here. setupUI finds every view, initRecyclerViews then wires adapters to those
     * views and starts the first load, and the theme is applied last so the icons and progress bar
     * found by setupUI get tinted.
     */
    public HomePage(BaseGalleryActivity activity) {
        super(activity);
    setupUI();
            initRecyclerViews();
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }
    /**
     * The grid span count is columnCount times viewMode, so each section can divide a row evenly.
     * Example: 4 columns and viewMode 3 give 12 spans. A header takes all 12, an item in the
     * second or third section takes 12/3 = 4 (three per row), and any other item takes 12/4 = 3
     * (four per row). The division is integer, so the span count must be a multiple of both
     * values, which the product guarantees.
     */
    private void setupColumns() {
        historyView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getColumnCount() * ViewConfig.getInstance().getViewMode());
        mainGridView.setLayoutManager(gridLayoutManager);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (selectionManager.isHeader(position)) {
                    // Headers take the whole row
                    return gridLayoutManager.getSpanCount();
                } else if (selectionManager.isSecondSection(position) || selectionManager.isThirdSection(position)) {
                    return gridLayoutManager.getSpanCount() / ViewConfig.getInstance().getViewMode();
                } else {
                    return gridLayoutManager.getSpanCount() / ViewConfig.getInstance().getColumnCount();
                }
            }
        });

        // A new layout manager makes the grid rebind, and this re-notification keeps check marks
        // consistent with the selectors afterwards.
        selectionManager.notifyChecksChanged();
    }

    /**
     * Asks for a new album name. A null tags list opens the picture picker for the new album; a
     * non-null list moves those items into it and leaves selection mode.
     */
    private void showTagDialog(final List tags) {
        NewFileDialog newFileDialog = new NewFileDialog(activity, new AlbumNameInputCallback() {
            @Override
            public void onBindEditText(final EditText editText) {
                // The default name is computed on the background executor. Only the view updates
                // and the keyboard call go back to the UI thread.
                BackgroundExecutor.getInstance().execute(() -> {
                    final String defaultName = AlbumNameHelper.newAlbumName(activity);
                    activity.runOnUiThread(() -> {
                        editText.setText(defaultName);
                        editText.setSelectAllOnFocus(true);
                        KeyboardUtils.showKeyboard(editText, activity);
                    });
                });
            }
            @Override
            public void onConfirm(Dialog dialog, String name) {
                dialog.dismiss();
                GroupEntity entity = new GroupEntity();
                entity.setAlbumPath(name);
                // The album path is the typed name itself, and the bucket name is derived from it
                // by AlbumNameHelper.
                entity.setBucketName(AlbumNameHelper.getNameFromPath(name));

                if (tags == null) {
                    AddSelectPictureActivity.start(activity, entity, AppConfig.SORT_DEFAULT);
                } else {
                    ImageActions.moveToAlbum(activity, tags, entity, null);
                    exitSelection();
                }
            }
        });
        // Any exception thrown by show is caught and dropped, so the dialog may simply not appear.
        try {
            newFileDialog.show();
        } catch (Exception e) {}
    }

    /**
     * Called by all three selector listeners whenever select mode turns on or off. It flips
     * contentFlipper, hides the search strip and suggestion search while selecting, and swaps the
     * selection header into searchContainer in place of mainContainer.
     */
    private void applySearchMode(boolean isSelectMode) {
        contentFlipper.setDisplayedChild(isSelectMode ? 1 : 0);

        // Show/hide search strip for search mode
        if (searchView != null) {
            searchView.setSearchVisible(!isSelectMode);
        }
        if (historyAdapter != null) {
            historyAdapter.setSearchEnabled(!isSelectMode);
        }

        // Swap between the selection header and the main content
        if (isSelectMode) {
            // removeAllViews comes first because contentView may still be attached from an earlier
            // entry into select mode, and adding a view that already has a parent throws.
            searchContainer.removeAllViews();
            searchContainer.addView(contentView);
            searchContainer.setVisibility(View.VISIBLE);
            mainContainer.setVisibility(View.GONE);
            // The image action bar (topBar) is shown only for the first selector. Group and
            // third-selector selections get the group bar (bottomBar) instead.
            if (selectionManager.getFirstSelector().isSelectMode()) {
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.GONE);
            }
        } else {
            searchContainer.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);
        }

        ((MainActivity) activity).setShowSecondary(isSelectMode);

        // Every mode change, both on and off, resets the header count to 0 and clears the
        // select-all state.
        resetSelectedCount();

        if (isSelectMode) {
            ViewUtils.hideKeyboard(activity);
        }
    }

    /**
     * Expand or collapse the search header
     */
    private void setHeaderExpanded(boolean expand) {
        // When expand is true, the search view takes the full row width with weight 0, the entry
        // view dims to 0.2 and the search view collapses. When expand is false, the search view
        // shares the row by weight 1 and the entry view is fully opaque. The header behavior is
        // enabled only while expanded, which onBackPressed relies on to detect the collapsed
        // state.
        headerExpanded = expand;

        // The 300 ms transition set is built, and begun on mainContainer, only on the first call,
        // while searchTransition is still null.
        if (searchTransition == null) {
            searchTransition = new TransitionSet();
            searchTransition.addTransition(new ChangeBounds());
            searchTransition.addTransition(new Fade(Fade.IN).addTarget(searchEntryView));
            searchTransition.setDuration(300L);
            TransitionManager.beginDelayedTransition(mainContainer, searchTransition);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchView.getLayoutParams();
        if (expand) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.weight = 0;
            searchEntryView.setAlpha(0.2f);
            searchView.collapse();
        } else {
            params.width = 0;
            params.weight = 1;
            searchEntryView.setAlpha(1f);
        }

        headerBehavior.setEnabled(expand);
        searchView.setLayoutParams(params);

        // For the two hide-toolbar modes, scrollability is switched after 300 ms, matching the
        // transition duration. Header expansion itself is requested below in every mode.
        int toolbarMode = GallerySettings.getInstance().getHideToolbar();
        if (toolbarMode == BasePreviewActivity.MODE_SINGLE || toolbarMode == BasePreviewActivity.MODE_MULTIPLE) {
            headerBehavior.setExpanded(expand, true);
            searchView.postDelayed(() -> headerBehavior.setScrollable(expand), 300L);
        }
        headerBehavior.setExpanded(expand, true);
    }
    /**
     * Requires the views from setupUI. The three category groups are created first because the
     * preview adapters and getDefaultResult both use them.
     */
    private void initRecyclerViews() {
        // Initialize group models
        recentGroup = new GroupEntity(2, activity.getString(StringRes.recentTitle));
        favoriteGroup = new GroupEntity(5, activity.getString(StringRes.favoriteTitle), "Favorites");
        tagGroup = new GroupEntity(18, activity.getString(StringRes.tagTitle));

        searchView.setHistoryEnabled(false);
        searchView.setSearchKeyListener(this);

        // Recent categories
        recentAdapter = new ImageGridAdapter2(activity);
        recentView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recentView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 2.0f)));
        // Nested scrolling is turned off on each horizontal strip, so swiping a strip does not
        // dispatch nested scroll events to the coordinator layout and its header behavior.
        recentView.setNestedScrollingEnabled(false);
        recentView.setAdapter(recentAdapter);

        // Favorites categories
        favoriteAdapter = new ImageGridAdapter2(activity);
        favoriteView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        favoriteView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 2.0f)));
        favoriteView.setNestedScrollingEnabled(false);
        favoriteView.setAdapter(favoriteAdapter);

        // Shared categories
        sharedAdapter = new ImageGridAdapter2(activity);
        sharedView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        sharedView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 2.0f)));
        sharedView.setNestedScrollingEnabled(false);
        sharedView.setAdapter(sharedAdapter);

        // Regular categories
        groupsAdapter = new AlbumPreviewAdapter(activity, recentGroup);
        groupsView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        groupsView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 2.0f)));
        groupsView.setNestedScrollingEnabled(false);
        groupsView.setAdapter(groupsAdapter);

        // People categories
        peopleAdapter = new AlbumPreviewAdapter(activity, favoriteGroup);
        peopleView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        peopleView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 2.0f)));
        peopleView.setNestedScrollingEnabled(false);
        peopleView.setAdapter(peopleAdapter);

        // Tag categories
        tagsAdapter = new AlbumPreviewAdapter(activity, tagGroup);
        tagsView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        tagsView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(activity, 2.0f)));
        tagsView.setNestedScrollingEnabled(false);
        tagsView.setAdapter(tagsAdapter);

        // Search suggestions
        historyAdapter = new SearchSuggestionAdapter((BaseGalleryActivity) activity, this);
        historyView.setAdapter(historyAdapter);

        // Full photo grid for search results
        selectionManager = new AlbumGroupAdapter((BaseGalleryActivity) activity, new GroupEntity(9, null));
        // The adapter is attached to the sliding-select layout and the grid before it becomes the
        // grid's adapter. The three listeners are wired in before any data arrives.
        selectionManager.attachViews(slidingSelectLayout, mainGridView);
        mainGridView.setAdapter(selectionManager);
        selectionManager.getFirstSelector().setListener(historySelectListener);
        selectionManager.getSecondSelector().setListener(groupSelectListener);
        selectionManager.getThirdSelector().setListener(imageSelectListener);

        // setupColumns must come after the adapter exists, because its span lookup queries
        // selectionManager. refreshData runs last so that every adapter is ready when the results
        // come in.
        setupColumns();
        refreshData();
    }
    /**
     * Inflates three detached layouts: the selection header (contentView), the page itself
     * (rootView) and the selection action bars (toolbarView). Every click target is routed to
     * onClick.
     */
    private void setupUI() {
        contentView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.selectionHeaderLayout, null);
        cancelIcon = contentView.findViewById(ResourceIds.selectCancel);
        cancelIcon.setOnClickListener(this);
        selectAllIcon = contentView.findViewById(ResourceIds.selectAll);
        selectAllIcon.setOnClickListener(this);
        countText = contentView.findViewById(ResourceIds.selectCount);
        // updateIconColors needs cancelIcon, selectAllIcon and countText, so it must follow these
        // three lookups.
        updateIconColors();
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.searchPageLayout, null);
        contentFlipper = rootView.findViewById(ResourceIds.searchFlipper);
        toolbar = rootView.findViewById(ResourceIds.toolbar);
        // The menu is cleared before setToolbarMenu inflates the search menu, so no earlier items
        // remain.
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(activity::onOptionsItemSelected);
            toolbar.setTitle("");
            Menu menu = toolbar.getMenu();
            menu.clear();
            setToolbarMenu(ResourceIdsGroupTwo.searchMenu);
        }
        ((MainActivity) activity).tintToolbar(toolbar);

        tipView = rootView.findViewById(ResourceIds.tipLayout);
        updateTipVisibility();
        // The cast assumes the header view sits in a CoordinatorLayout and carries a
        // HeaderLayoutBehavior. setHeaderExpanded, onRefreshed and onBackPressed all use the
        // behavior stored here.
        headerBehavior = (HeaderLayoutBehavior) ((CoordinatorLayout.LayoutParams) rootView.findViewById(ResourceIds.headerLayout).getLayoutParams()).getBehavior();
        mainContainer = rootView.findViewById(ResourceIds.mainContainer);
        searchView = rootView.findViewById(ResourceIds.searchView);
        searchView.setAutoFocus(false);
        searchView.setOnSearchClickListener(() -> setHeaderExpanded(false));
        searchEntryView = rootView.findViewById(ResourceIds.searchEntry);
        searchEntryView.setOnClickListener(v -> setHeaderExpanded(true));
        searchContainer = rootView.findViewById(ResourceIds.selectionContainer);
        historyGroup = rootView.findViewById(ResourceIds.historyGroup);
        contentView2 = rootView.findViewById(ResourceIds.resultLayout);
        emptyView = rootView.findViewById(ResourceIds.categoryLayout);
        loadingView = rootView.findViewById(ResourceIds.loadingLayout);
        progressBar = rootView.findViewById(ResourceIds.progressBar);
        recentGroupView = rootView.findViewById(ResourceIds.recentGroup);
        favoriteGroupView = rootView.findViewById(ResourceIds.favoriteGroup);
        sharedGroupView = rootView.findViewById(ResourceIds.sharedGroup);
        peopleGroupView = rootView.findViewById(ResourceIds.peopleGroup);
        albumsGroupA = rootView.findViewById(ResourceIds.albumsGroupA);
        albumsGroupB = rootView.findViewById(ResourceIds.albumsGroupB);
        recentView = rootView.findViewById(ResourceIds.recentList);
        favoriteView = rootView.findViewById(ResourceIds.favoriteList);
        sharedView = rootView.findViewById(ResourceIds.sharedList);
        groupsView = rootView.findViewById(ResourceIds.groupsList);
        peopleView = rootView.findViewById(ResourceIds.peopleList);
        tagsView = rootView.findViewById(ResourceIds.tagsList);
        slidingSelectLayout = rootView.findViewById(ResourceIds.slidingSelectLayout);
        historyView = rootView.findViewById(ResourceIds.historyList);
        mainGridView = rootView.findViewById(ResourceIds.resultGrid);
        historyTagsLayout = rootView.findViewById(ResourceIds.historyTagsLayout);
        progressBar = rootView.findViewById(ResourceIds.progressBar);
        clearHistoryButton = rootView.findViewById(ResourceIds.clearHistoryButton);
        // The clear-history button starts disabled at 0.3 alpha. It is enabled by onResultSet or
        // addSearchText once history exists.
        clearHistoryButton.setEnabled(false);
        clearHistoryButton.setAlpha(0.3f);
        clearHistoryButton.setOnClickListener(this);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ThemeManager.getInstance().getTheme().getAccentColor()));
        emptyHintView = rootView.findViewById(ResourceIds.emptyHint);
        // The hint view is bound to an all-photos group header and registered as the grid's empty
        // view.
        GroupEntity group = new GroupEntity(9, activity.getString(StringRes.allPhotosTitle));
        ViewUtils.bindGroupHeader(emptyHintView, group);
        mainGridView.setEmptyView(emptyHintView);
        mainGridView.setFastScrollEnabled(false);
        mainGridView.addItemDecoration(new SpacingItemDecoration(2));
        // Both action bars come from the same selection-bar layout. The recycle button and the
        // extra group button are hidden, and every other button reports to onClick, which passes
        // it on to onActionClick.
        toolbarView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.selectionBarLayout, null);
        topBar = toolbarView.findViewById(ResourceIds.imageActionBar);
        topBar.findViewById(ResourceIds.imageCollageButton).setOnClickListener(this);
        topBar.findViewById(ResourceIds.imageStorageButton).setOnClickListener(this);
        topBar.findViewById(ResourceIds.imageRecycleButton).setVisibility(View.GONE);
        topBar.findViewById(ResourceIds.imageDeleteButton).setOnClickListener(this);
        topBar.findViewById(ResourceIds.imageShareButton).setOnClickListener(this);
        topBar.findViewById(ResourceIds.imageMoreButton).setOnClickListener(this);
        bottomBar = toolbarView.findViewById(ResourceIds.groupActionBar);
        bottomBar.findViewById(ResourceIds.groupDeleteButton).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.groupRemoveButton).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.groupShareButton).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.groupMoveButton).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.groupMoreButton).setOnClickListener(this);
        bottomBar.findViewById(ResourceIds.groupExtraButton).setVisibility(View.GONE);
    }
    /**
     * Dispatches action-bar buttons by view id. Group buttons act on
     * selectionManager.getSelectedItems, except move, which reads the second selector. Image
     * buttons act on the first selector's selection. An empty selection shows a toast and stops.
     * Group actions first load the images of the selected groups on the background executor, then
     * continue on the UI thread where dialogs and activities are started.
     */
    private void onActionClick(View v) {
        // Read once up front. Only the image buttons use this list.
        List selectedItems = selectionManager.getFirstSelector().getSelected();
        int id = v.getId();
        if (id == ResourceIds.groupDeleteButton) {
            List selectedPaths = selectionManager.getSelectedItems();
            if (selectedPaths.isEmpty()) {
                ToastUtils.show(activity, StringRes.noSelectionToast);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List items = HideDBManager.getInstance().getImagesOfGroups(selectedPaths);
                activity.runOnUiThread(() -> {
                    // Deletion receives both the selected groups and their images; exitSelection
                    // is passed as the completion callback.
                    activity.deleteImagesWithTitles(selectedPaths, items, HomePage.this::exitSelection);
                });
            });
        } else if (id == ResourceIds.groupRemoveButton) {
            List selectedPaths = selectionManager.getSelectedItems();
            if (selectedPaths.isEmpty()) {
                ToastUtils.show(activity, StringRes.noSelectionToast);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List items = HideDBManager.getInstance().getImagesOfGroups(selectedPaths);
                activity.runOnUiThread(() -> {
                    ImageActions.deleteSelected(activity, items, success -> {
                        if (success) {
                            exitSelection();
                        }
                    });
                });
            });
        } else if (id == ResourceIds.groupShareButton) {
            List selectedPaths = selectionManager.getSelectedItems();
            if (selectedPaths.isEmpty()) {
                ToastUtils.show(activity, StringRes.noSelectionToast);
                return;
            }
            BackgroundExecutor.getInstance().execute(() -> {
                List items = HideDBManager.getInstance().getImagesOfGroups(selectedPaths);
                activity.runOnUiThread(() -> {
                    // A fresh SelectionManager is filled with the loaded images so the share
                    // screen gets a selection that matches the list it is given.
                    SelectionManager manager = new SelectionManager();
                    manager.retainSelected(items);
                    manager.replaceSelected(items);
                    ShareActivity.start(activity, items, manager);
                });
            });
        } else if (id == ResourceIds.groupMoveButton) {
            // Move uses the second selector's own selection. groupSelectListener only enables this
            // button when two or more groups are chosen.
            List albumPaths = selectionManager.getSecondSelector().getSelected();
            if (albumPaths.isEmpty()) {
                ToastUtils.show(activity, StringRes.noSelectionToast);
            } else {
                BackgroundExecutor.getInstance().execute(() -> {
                    final List items = HideDBManager.getInstance().getImagesOfGroups(albumPaths);
                    activity.runOnUiThread(() -> {
                        new AlbumPickDialog(activity, albumPaths, new AlbumPickDialog.AlbumPickListener() {
                            @Override
                            public void onAddAlbum() {
                                // Creating a new album goes through showTagDialog with the loaded
                                // images, which takes its non-null branch and moves them.
                                showTagDialog(items);
                            }
                            @Override
                            public void onAlbumSelected(final GroupEntity entity) {
                                // Images already in the chosen album are dropped before moving.
                                // For example, if the target album has bucket id 7, every image
                                // whose bucket id is 7 is removed from the list.
                                ListUtil.removeIf(items, given -> {
                                        ImageEntity item = (ImageEntity) given;
                                        return item.getBucketId() == entity.getBucketId();
                                    });

                                String title = activity.getResources().getString(StringRes.moveConfirmTitle);
                                String content = activity.getResources().getString(StringRes.moveConfirmMessage);
                                // The move happens only after the user confirms, and selection
                                // ends only when the move reports success.
                                new MessageDialog4(activity, title, content, given -> {
                                        ImageActions.moveToAlbum(activity, items, entity, success -> {
                                            if (success) {
                                                exitSelection();
                                            }
                                        });
                                    }).show();
                            }
                        }).show();
                    });
                });
            }
        } else if (id == ResourceIds.groupMoreButton) {

            List selectedPaths = selectionManager.getSelectedItems();
            if (selectedPaths.isEmpty()) {
                ToastUtils.show(activity, StringRes.noSelectionToast);
                return;
            }

            // Clicks from this popup come back to onMenuItemClick, which reads the current
            // selections at that moment.
            new DetailMenuPopup(activity, this).show(v);
        } else if (id == ResourceIds.imageCollageButton) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(activity, StringRes.noItemsToast);
                return;
            }
            ImageActions.showCollageMenu(activity, selectedItems);
        } else if (id == ResourceIds.imageStorageButton) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(activity, StringRes.noItemsToast);
                return;
            }
            // The status bar is enabled before storage access is requested, and selection ends
            // through the completion callback.
            activity.setStatusBarEnabled(true);
            activity.requestStorageAccess(selectedItems, this::exitSelection);
        } else if (id == ResourceIds.imageRecycleButton) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(activity, StringRes.noItemsToast);
                return;
            }
            ImageActions.recycleImages(activity, selectedItems, success -> {
                if (success) {
                    exitSelection();
                }
            });
        } else if (id == ResourceIds.imageShareButton) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(activity, StringRes.noItemsToast);
                return;
            }
            // Share receives every item of the first selector together with the selector itself,
            // rather than only the selected subset.
            ShareActivity.start(activity, selectionManager.getFirstAllItems(), selectionManager.getFirstSelector());
        } else if (id == ResourceIds.imageDeleteButton) {
            if (selectedItems.isEmpty()) {
                ToastUtils.show(activity, StringRes.noItemsToast);
                return;
            }
            ImageActions.deleteSelected(activity, selectedItems, success -> {
                if (success) {
                    exitSelection();
                }
            });
        } else if (id == ResourceIds.imageMoreButton) {

            if (selectedItems.isEmpty()) {
                ToastUtils.show(activity, StringRes.noItemsToast);
                return;
            }

            new DetailMenuPopup(activity, this).show(v);
        }
    }
    /**
     * Renders search output only while the results layout is visible. If a cancel has already
     * switched back to categories, the late results are discarded. The images, albums and tags
     * lists must be non-null, since each is checked with isEmpty. The hint's final visibility is
     * decided by the grid data, after the suggestion check.
     */
    private void renderSuggestions(List images, List albums, List tags, List searchKeys) {

        if (contentView2.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            if (searchKeys == null || searchKeys.isEmpty()) {
                emptyHintView.setVisibility(View.VISIBLE);
                historyView.setVisibility(View.GONE);
            } else {
                historyView.setVisibility(View.VISIBLE);
                historyAdapter.setSuggestions(searchKeys);
                emptyHintView.setVisibility(View.GONE);
            }
            selectionManager.setData(images, albums, tags);
            // The hint shows and the grid becomes INVISIBLE only when all three result lists are
            // empty. A single image, album or tag is enough to show the grid.
            if (images.isEmpty() && albums.isEmpty() && tags.isEmpty()) {
                emptyHintView.setVisibility(View.VISIBLE);
                mainGridView.setVisibility(View.INVISIBLE);
            } else {
                emptyHintView.setVisibility(View.GONE);
                mainGridView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Rebuilds every history chip from scratch, so the layout always matches the given list. An
     * empty list leaves no chips. Each chip is one line, ellipsized at the end, and searches for
     * its own keyword when tapped.
     */
    private void renderHistoryTags(List tags) {
        historyTagsLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            String tag = (String) tags.get(i);
            View tagView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.historyTagItemLayout, null);
            TextView tagText = tagView.findViewById(ResourceIds.tagText);
            tagText.setMaxLines(1);
            tagText.setEllipsize(TextUtils.TruncateAt.END);
            tagText.setGravity(Gravity.START);
            tagText.setText(tag);
            tagView.setOnClickListener(new SearchKeyClickListener((String) tags.get(i)));
            historyTagsLayout.addView(tagView);
        }
    }
    private void resetSelectedCount() {
        countText.setText(activity.getString(StringRes.selectedCountFormat, 0));
        selectAllIcon.setSelected(false);
    }
    @Override
    public void onSearchKeySelected(SearchKeyEntity entity) {
        ViewUtils.hideKeyboard(activity);
        if (searchView.getSearchKeys().contains(entity)) return;
        addSearchText(searchView.getInputText());
        searchView.addSearchKey(entity);
    }
    /**
     * The select-all icon takes the light theme's accent color only when it is selected and the
     * theme is light. In every other case it uses the same fixed color that updateIconColors
     * applies: white on dark themes and a constant on light ones.
     */
    public void updateSelectionColor() {
        boolean isDark = ThemeManager.getInstance().getTheme().isDark();
        ThemeSource themeMeta = (ThemeSource) ThemeManager.getInstance().getThemeSource();
        int normalColor = isDark ? Color.WHITE : 0xff131416;
        if (selectAllIcon.isSelected() && !isDark) {
            selectAllIcon.setColorFilter(themeMeta.getLightTheme().getAccentColor());
        } else {
            selectAllIcon.setColorFilter(normalColor);
        }
    }
    /**
     * Tints the cancel icon, select-all icon and count text with one color: white on dark themes,
     * a fixed constant otherwise. It runs at setup and on every theme change.
     */
    public void updateIconColors() {
        int iconColor = ThemeManager.getInstance().getTheme().isDark() ? Color.WHITE : 0xff131416;
        cancelIcon.setColorFilter(iconColor);
        selectAllIcon.setColorFilter(iconColor);
        countText.setTextColor(iconColor);
    }
    @Override
    public List getMenuItems() {
        List items = new ArrayList();
        items.add(MenuItemFactory.create(DrawableIds.menuIconOne, DrawableIds.menuIconOneActive, StringRes.menuTitleOne));
        if (AdController.enabled) {
            items.add(MenuItemFactory.create(DrawableIds.menuIconTwo, DrawableIds.menuIconTwoActive, StringRes.menuTitleTwo));
        }
        items.add(CommonMenuItems.divider());
        items.add(MenuItemFactory.create(DrawableIds.menuIconThree, DrawableIds.menuIconThreeActive, StringRes.menuTitleThree));
        items.add(MenuItemFactory.create(DrawableIds.menuIconFour, DrawableIds.menuIconFourActive, StringRes.menuTitleFour));
        return items;
    }
    /**
     * Cancels each selector that is currently in select mode. Several can be cancelled in one
     * call, unlike onBackPressed, which cancels one per press.
     */
    protected void exitSelection() {
        if (selectionManager.getFirstSelector().isSelectMode()) {
            selectionManager.cancelFirstSelect();
        }
        if (selectionManager.getSecondSelector().isSelectMode()) {
            selectionManager.cancelSecondSelect();
        }
        if (selectionManager.getThirdSelector().isSelectMode()) {
            selectionManager.cancelThirdSelect();
        }
    }
    @Override
    public void onRefreshed() {
        // The header is re-animated only if it was last left expanded, and only once the behavior
        // has been found.
        if (headerBehavior != null && headerExpanded) {
            headerBehavior.animateHeader(true, false);
        }
    }
    @Override
    public void onTaskReady() {
        List keys = searchView.getSearchKeys();
        List images = HideDBManager.getInstance().searchImages(keys);
        List albums = HideDBManager.getInstance().searchAlbums(keys);
        AlbumHelper.sortAlbums(albums, GallerySettings.getInstance().getAlbumSortType());
        List tags = HideDBManager.getInstance().searchTags(keys);
        List history = AlbumHelper.getSearchKeys(images);
        // Drop suggestions that are already among the search keys
        ListUtil.removeIf(history, given -> {
                SearchKeyEntity entity = (SearchKeyEntity) given;
                for (SearchKeyEntity key : (List<SearchKeyEntity>) keys) {
                    if (key.getKeyword().equals(entity.getKeyword())) {
                        return true;
                    }
                }
                return false;
            });

        activity.runOnUiThread(() -> {
            renderSuggestions(images, albums, tags, history);
            dataLoader.consumePending();
        });
    }
    @Override
    public void onSearchCancelled() {
        exitSelection();
        selectionManager.clearAllItems();
        emptyView.setVisibility(View.VISIBLE);
        contentView2.setVisibility(View.GONE);
    }
    @Override
    public void onMenuItemClick(final MenuItem2 item, View anchorView) {
        List selectedItems = new ArrayList(selectionManager.getFirstSelector().getSelected());
        // The favorite action sets the opposite of this value: true leads to setFavorite(false),
        // false to setFavorite(true). Selection ends only when setFavorite returns true.
        boolean allFavorited = selectionManager.getFirstSelector().allSelectable();

        if (item.getTitleId() == StringRes.actionMoveToAlbum) {
            MoveToAlbumActivity.start(activity, selectedItems, false);
        } else if (item.getTitleId() == StringRes.actionCopyToAlbum) {
            MoveToAlbumActivity.start(activity, selectedItems, true);
        } else if (item.getTitleId() == StringRes.actionAddToAlbum) {
            // An empty group selection means an image selection, so the first image is renamed.
            // Otherwise the first selected group is edited. The same rule decides which info
            // dialog opens below.
            if (selectionManager.getSelectedItems().isEmpty()) {
                activity.showRenameImageDialogSimple((ImageEntity) selectedItems.get(0), result -> {
                        selectionManager.cancelFirstSelect();
                    });
            } else {
                activity.showGroupEditDialogSimple((GroupEntity) selectionManager.getSelectedItems().get(0), result -> {
                        exitSelection();
                    });
            }
        } else if (item.getTitleId() == StringRes.menuTitleOne) {
            ImageActions.showCollageMenu(activity, selectedItems);
        } else if (item.getTitleId() == StringRes.actionSetAsWallpaper) {
            ImageActions.setAsWallpaper(activity, (ImageEntity) selectedItems.get(0));
        } else if (item.getTitleId() == StringRes.actionHide || item.getTitleId() == StringRes.actionUnhide) {
            activity.showConfirmDialog(selectedItems, item.getTitleId() == StringRes.actionHide, result -> {
                    selectionManager.cancelFirstSelect();
                });
        } else if (item.getTitleId() == StringRes.actionInfo) {
            if (selectionManager.getSelectedItems().isEmpty()) {
                ImageInfoDialog.newInstance(activity, selectedItems).show(activity.getSupportFragmentManager(), activity.getClass().toString());
            } else {
                GroupInfoDialog.newInstance((GroupEntity) selectionManager.getSelectedItems().get(0), true).show(activity.getSupportFragmentManager(), getClass().toString());
            }
        } else if (item.getTitleId() == StringRes.actionFavorite || item.getTitleId() == StringRes.actionUnfavorite) {
            if (ImageActions.setFavorite(activity, selectedItems, !allFavorited)) {
                exitSelection();
            }
        } else if (item.getTitleId() == StringRes.actionMore) {
            popupMenu = new ImageMenuPopup(activity, this);
            popupMenu.show(anchorView);
        } else if (item.getTitleId() == StringRes.actionRotateLeft) {
            ImageActions.rotateImage((ImageEntity) selectedItems.get(0), 270);
        } else if (item.getTitleId() == StringRes.actionRotateRight) {
            ImageActions.rotateImage((ImageEntity) selectedItems.get(0), 90);
        } else if (item.getTitleId() == StringRes.actionRotate180) {
            ImageActions.rotateImage((ImageEntity) selectedItems.get(0), 180);
        } else if (item.getTitleId() == StringRes.actionEdit) {
            ImageActions.editImage(activity, (ImageEntity) selectedItems.get(0));
        }
    }
    @Override
    public void attach(ViewGroup container) {
        super.attach(container);
        MainThreadEventBus.getInstance().register(this);
    }
    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }
    @Override
    public List buildActionItems() {
        List selectedItems = selectionManager.getFirstSelector().getSelected();
        if (selectionManager.getSecondSelector().isSelectMode() || selectionManager.getThirdSelector().isSelectMode()) {
            List albumPaths = selectionManager.getSelectedItems();
            List items = new ArrayList();
            MenuItem2 addToAlbumItem = MenuItem2.create(StringRes.actionAddToAlbum);
            MenuItem2 infoItem = MenuItem2.create(StringRes.actionInfo);
            if (albumPaths.size() != 1) {
                addToAlbumItem.setEnabled(false);
                infoItem.setEnabled(false);
            }
            if (AlbumHelper.isSystemAlbum((GroupEntity) albumPaths.get(0)) || selectionManager.getThirdSelector().isSelectMode()) {
                addToAlbumItem.setEnabled(false);
            }
            items.add(addToAlbumItem);
            items.add(infoItem);
            return items;
        }
        List items = new ArrayList();
        items.add(MenuItem2.create(selectionManager.getFirstSelector().allSelectable() ? StringRes.actionUnfavorite : StringRes.actionFavorite));
        if (selectedItems.size() == 1) {
            AlbumHelper.allNotPrivate(selectedItems);
        }
        items.add(MenuItem2.create(StringRes.actionMoveToAlbum));
        items.add(MenuItem2.create(StringRes.actionCopyToAlbum));
        if (selectedItems.size() == 1) {
            if (AlbumHelper.allNotPrivate(selectedItems)) {
                items.add(MenuItem2.create(StringRes.actionSetAsWallpaper));
            }
            items.add(MenuItem2.create(StringRes.actionAddToAlbum));
        }
        if (!AlbumHelper.hasUnnamedImage(selectedItems)) {
            items.add(MenuItem2.create(StringRes.actionHide));
        } else {
            items.add(MenuItem2.create(StringRes.actionUnhide));
        }
        items.add(MenuItem2.create(StringRes.actionInfo));
        return items;
    }
    @Override
    public List buildOverflowItems() {
        return DefaultMenuItems.create();
    }
    @Override
    public void addSearchText(String text) {
        if (!TextUtils.isEmpty(text)) {
            setHeaderExpanded(false);
            List tags = AlbumHelper.getInstance().getSearchPaths();
            if (!tags.contains(text)) {
                historyGroup.setVisibility(View.VISIBLE);
                clearHistoryButton.setEnabled(true);
                clearHistoryButton.setAlpha(1f);
                tags.add(0, text);
                AlbumHelper.getInstance().saveSearchPaths(tags);
                renderHistoryTags(tags);
            } else {
                tags.remove(text);
                tags.add(0, text);
                AlbumHelper.getInstance().saveSearchPaths(tags);
                renderHistoryTags(tags);
            }
        }
    }
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        updateIconColors();
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ThemeManager.getInstance().getTheme().getAccentColor()));
    }
    @Subscribe
    public void onBillingChange(BillingChangeEvent event) {
        updateTipVisibility();
    }
    @Override
    public void onClick(View v) {
        if (ViewUtils.isDoubleClick()) {
            return;
        }
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceIds.clearHistoryButton) {
            new MessageDialog4(activity, activity.getString(StringRes.clearHistoryTitle), activity.getString(StringRes.clearHistoryMessage), given -> {
                    ArrayList emptyList = new ArrayList();
                    AlbumHelper.getInstance().saveSearchPaths(emptyList);
                    renderHistoryTags(emptyList);
                    historyGroup.setVisibility(View.GONE);
                }).show();
        } else if (id == ResourceIds.selectAll) {
            selectionManager.setAllSelected(!v.isSelected());
        } else if (id == ResourceIds.selectCancel) {
            onBackPressed();
        } else {
            onActionClick(v);
        }
    }
    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        if (recentView != null) {
            recentView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        if (favoriteView != null) {
            favoriteView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        if (sharedView != null) {
            sharedView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        if (groupsView != null) {
            groupsView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        if (peopleView != null) {
            peopleView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        if (tagsView != null) {
            tagsView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
    }
    @Subscribe
    public void onConfigChange(ConfigChangeEvent event) {
        if (recentView != null) {
            recentView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        if (favoriteView != null) {
            favoriteView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        if (sharedView != null) {
            sharedView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        if (groupsView != null) {
            groupsView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        if (peopleView != null) {
            peopleView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
        if (tagsView != null) {
            tagsView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
    }
    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        refreshData();
        if (!searchView.getSearchKeys().isEmpty()) {
            loadData(true);
        }
    }
    @Subscribe
    public void onSaveSearchText(SearchTextSaveEvent event) {
        KeyboardUtils.hideKeyboard(searchView, activity);
        if (searchView.getSearchKeys().isEmpty()) {
            return;
        }
        addSearchText(searchView.getInputText());
    }
    @Override
    protected Object getDefaultResult() {
        HomeState state = new HomeState();
        state.recentItems = HideDBManager.getInstance().getRecentImages(activity);
        state.favoriteItems = HideDBManager.getInstance().getFavoriteImages();
        state.sharedItems = HideDBManager.getInstance().getSharedImages();
        state.groupItems = HideDBManager.getInstance().getGroupImages(recentGroup, AppConfig.SORT_DEFAULT);
        state.peopleItems = HideDBManager.getInstance().getGroupImages(favoriteGroup, AppConfig.SORT_DEFAULT);
        state.tagItems = HideDBManager.getInstance().getGroupImages(tagGroup, AppConfig.SORT_TIMELINE);
        state.searchHistory = AlbumHelper.getInstance().getSearchPaths();
        return state;
    }
    @Override
    public void loadData(boolean s) {
        if (dataLoader == null) {
            dataLoader = new DelayedRunner(this);
        }
        if (!s) {
            emptyView.setVisibility(View.GONE);
            contentView2.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            historyView.setVisibility(View.GONE);
            selectionManager.clearAllItems();
            mainGridView.setVisibility(View.INVISIBLE);
            emptyHintView.setVisibility(View.GONE);
        }
        dataLoader.schedulePending();
    }
    /**
     * The menu is cleared before inflating so repeated calls do not duplicate items. Listeners
     * attach only when the more or permission item exists and has an action view. The more button
     * ignores rapid repeat clicks and builds a fresh picker from getMenuItems on each click.
     */
    public void setToolbarMenu(int menuRes) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        MenuItem optionsItem = toolbar.getMenu().findItem(ResourceIds.menuMore);
        MenuItem authItem = toolbar.getMenu().findItem(ResourceIds.menuPermission);
        if (optionsItem != null) {
            View view = optionsItem.getActionView();
            if (view != null) {
                view.setOnClickListener(v -> {
                        if (ViewUtils.isDoubleClick()) {
                            return;
                        }
                        OptionPickerDialog.newInstance(activity, (MainActivity) activity, getMenuItems()).show();
                    });
            }
        }
        if (authItem != null) {
            View view = authItem.getActionView();
            if (view != null) {
                view.setOnClickListener(v -> {
                        activity.requestStoragePermission();
                    });
            }
        }
    }
    @Override
    public boolean onBackPressed() {
        if (selectionManager.getFirstSelector().isSelectMode()) {
            selectionManager.cancelFirstSelect();
            return true;
        }
        if (selectionManager.getSecondSelector().isSelectMode()) {
            selectionManager.cancelSecondSelect();
            return true;
        }
        if (selectionManager.getThirdSelector().isSelectMode()) {
            selectionManager.cancelThirdSelect();
            return true;
        }

        if (hasGroups && emptyView.getVisibility() != View.VISIBLE) {
            searchView.setInputText("");
            return true;
        }

        if (headerBehavior != null && !headerBehavior.isEnabled()) {
            setHeaderExpanded(true);
            return true;
        }
        return false;
    }
    @Override
    protected void onResultSet(Object result) {
        HomeState state = (HomeState) result;
        // hasGroups is true if any of the six category lists has items.
        hasGroups = !state.recentItems.isEmpty() || !state.favoriteItems.isEmpty() ||
            !state.sharedItems.isEmpty() || !state.groupItems.isEmpty() ||
            !state.peopleItems.isEmpty() || !state.tagItems.isEmpty();

        // Render each category section
        if (state.recentItems.isEmpty()) {
            recentGroupView.setVisibility(View.GONE);
        } else {
            recentGroupView.setVisibility(View.VISIBLE);
            recentAdapter.setImages(state.recentItems);
        }
        if (state.favoriteItems.isEmpty()) {
            favoriteGroupView.setVisibility(View.GONE);
        } else {
            favoriteGroupView.setVisibility(View.VISIBLE);
            favoriteAdapter.setImages(state.favoriteItems);
        }
        if (state.sharedItems.isEmpty()) {
            sharedGroupView.setVisibility(View.GONE);
        } else {
            sharedGroupView.setVisibility(View.VISIBLE);
            sharedAdapter.setImages(state.sharedItems);
        }
        // groupItems feed groupsAdapter inside peopleGroupView. peopleItems feed peopleAdapter in
        // albumsGroupA, and tagItems feed tagsAdapter in albumsGroupB. A hidden section keeps
        // whatever its adapter held before.
        if (state.groupItems.isEmpty()) {
            peopleGroupView.setVisibility(View.GONE);
        } else {
            peopleGroupView.setVisibility(View.VISIBLE);
            groupsAdapter.setImages(state.groupItems);
        }
        if (state.peopleItems.isEmpty()) {
            albumsGroupA.setVisibility(View.GONE);
        } else {
            albumsGroupA.setVisibility(View.VISIBLE);
            peopleAdapter.setImages(state.peopleItems);
        }
        if (state.tagItems.isEmpty()) {
            albumsGroupB.setVisibility(View.GONE);
        } else {
            albumsGroupB.setVisibility(View.VISIBLE);
            tagsAdapter.setImages(state.tagItems);
        }

        // Render search history tags
        if (state.searchHistory.isEmpty()) {
            historyGroup.setVisibility(View.GONE);
        } else {
            historyGroup.setVisibility(View.VISIBLE);
            clearHistoryButton.setEnabled(true);
            clearHistoryButton.setAlpha(1f);
            renderHistoryTags(state.searchHistory);
        }

        // Show/hide categories vs search results
        if (hasGroups && searchView.getSearchKeys().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            contentView2.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView2.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public int findPosition(final ImageEntity entity) {
        int pos = groupsAdapter.getImages().indexOf(entity);
        if (pos > 0) {
            groupsView.scrollToPosition(pos);
        }
        int peoplePos = peopleAdapter.getImages().indexOf(entity);
        if (peoplePos > 0) {
            peopleView.scrollToPosition(peoplePos);
        }
        int tagPos = tagsAdapter.getImages().indexOf(entity);
        if (tagPos > 0) {
            tagsView.scrollToPosition(tagPos);
        }
        return pos;
    }
    /**
     * Click handler for one history chip, holding the keyword it was built with.
     */
    class SearchKeyClickListener implements View.OnClickListener {
        String keyword;
        SearchKeyClickListener(String keyword) {
            this.keyword = keyword;
        }
        @Override
        public void onClick(View v) {
            // The key is added with id 0, and the keyword moves to the front of history. The
            // collapse is posted so it runs on a later turn of the main loop, after this click has
            // been handled.
            searchView.addSearchKey(new SearchKeyEntity(0, keyword));
            addSearchText(keyword);
            searchView.post(() -> getHomePage().setHeaderExpanded(false));
        }
        private HomePage getHomePage() {
            return HomePage.this;
        }
    }
    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        refreshData();
        if (!searchView.getSearchKeys().isEmpty()) {
            loadData(true);
        }
    }
    @Subscribe
    public void onDataChange(ImageChangeEvent event) {
        refreshData();
        if (!searchView.getSearchKeys().isEmpty()) {
            loadData(true);
        }
    }
    @Subscribe
    public void onDataChange(GroupChangeEvent event) {
        refreshData();
        if (!searchView.getSearchKeys().isEmpty()) {
            loadData(true);
        }
    }
    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 event) {
        setupColumns();
    }
}
