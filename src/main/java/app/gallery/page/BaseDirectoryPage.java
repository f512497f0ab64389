/*
 * Base presenter for a page that lists the sub-albums of one GroupDirectory and lets the user
 * select them. The constructor inflates the layout. It then builds the touch helper and the
 * AlbumSelection, and only then asks the subclass for its adapter, so the subclass initDecoration
 * and initAdapter run inside this constructor. Data comes from getDefaultResult and is applied in
 * onResultSet. Selection events from AlbumSelection go to whichever of the two known host activity
 * types is present. Subclasses supply the adapter, the layout manager and scroll save/restore,
 * which read and write the position stored on the directory.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.album.AlbumHelper;
import app.album.AlbumSelection;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.activity.GroupListActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SelectionTouchCallback;

import java.util.List;

/**
 * 目录选择页的抽象基页面。
 * <p>
 * 该类封装目录树浏览时共享的 RecyclerView 初始化、
 * 数据加载与回调逻辑，子类负责具体的列表或网格展示。
 */
public abstract class BaseDirectoryPage extends BaseGalleryPresenter implements AlbumSelection.MenuClickListener {
    /**
     * 以模式 0 构造并初始化注入的根 Activity 与目录数据。
     */
    public BaseDirectoryPage(BaseActivity activity, GroupDirectory directory, int option) {
        // Delegates with mode 0. In mode 0 the operation button is opaque and each reload prunes
        // the selection to folders that still exist.
        this(activity, directory, 0, option);
    }
    /** 目录信息  */
    protected GroupDirectory directory;
    /** 由上层传入，用于加载子相册与打开分组操作页 */
    protected int option;
    /** 页面模式，为 1 时直接进入选择模式 */
    protected int mode;
    /** 管理多选与选择状态 */
    protected AlbumSelection selector;
    /** RecyclerView控件 */
    protected GalleryRecyclerView recyclerView;
    /** 加载中的Lottie动画视图 */
    protected LottieAnimationView emptyAnimation;
    /** 空态提示视图 */
    protected View emptyView;
    /** 列表触摸辅助 */
    protected ItemTouchHelper touchHelper;
    /**
     * 构造并初始化注入的根 Activity 与目录数据。
     */
    public BaseDirectoryPage(BaseActivity activity, GroupDirectory directory, int mode, int option) {
        super(activity);
        this.directory = directory;
        this.mode = mode;
        this.option = option;
        // Views must exist before initTouchHelper, which attaches the helper to recyclerView and
        // passes recyclerView to the subclass adapter.
        initViews();
        initTouchHelper();
    }

    /**
     * 初始化触摸辅助对象、选择管理器与适配器。
     */
    private void initTouchHelper() {
        // The callback asks the subclass, through isItemSelected, about each adapter position.
        // Drag is disabled on the callback before the helper is attached.
        SelectionTouchCallback touchCallback = new SelectionTouchCallback(index -> isItemSelected(index));
        touchHelper = new ItemTouchHelper(touchCallback);
        touchCallback.setDragEnabled(false);
        touchHelper.attachToRecyclerView(recyclerView);
        // The loading animation keeps running until onResultSet cancels and hides it.
        emptyAnimation.setVisibility(View.VISIBLE);
        emptyAnimation.playAnimation();
        // selector must exist before initAdapter, because subclasses pass it into their adapter.
        // Setting this page as listener routes count and select-mode changes back here.
        selector = new AlbumSelection();
        selector.setListener(this);
        initAdapter();
        // Mode 1 opens straight into select mode. enterSelect redraws through the adapter, so it
        // must come after initAdapter.
        if (this.mode == 1) {
            enterSelect();
        }
    }

    /**
     * 构建目录内容视图层级，包括RecyclerView与加载动画。
     */
    private void initViews() {
        // Inflated with no parent, so rootView is not added to any container here.
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.groupDirectoryPage, null);
        emptyAnimation = rootView.findViewById(ResourceIds.loadingAnimation);
        recyclerView = rootView.findViewById(ResourceIds.recyclerView);
        // Subclass hook for item spacing. It runs before the touch helper, selector and adapter
        // exist.
        initDecoration();
        recyclerView.setScrollEnabled(false);
        emptyView = rootView.findViewById(ResourceIds.emptyView);
        View ok = rootView.findViewById(ResourceIds.operationButton);
        ok.setOnClickListener(this);
        // The operation button is fully opaque in mode 0 and fully transparent in any other mode.
        // Its click listener is set in both cases.
        ok.setAlpha(this.mode == 0 ? 1 : 0);
    }

    /**
     * Queried by the touch callback with an adapter position.
     */
    protected abstract boolean isItemSelected(int adapterPosition);

    @Override
    public boolean isEditable() {
        // Null-checked because selector is only created in initTouchHelper, so until then the page
        // reports itself as not editable.
        return selector != null && selector.isSelectMode();
    }

    /**
     * Forces select mode on, then either empties the selection or replaces it with every item the
     * subclass currently holds, and redraws all rows. For example, with 5 folders, true selects
     * all 5, while false leaves 0 selected but stays in select mode.
     */
    public void setAllSelected(boolean allSelected) {
        if (!selector.isSelectMode()) {
            selector.setSelectMode(true);
        }
        if (!allSelected) {
            selector.clearSelected();
        } else {
            selector.replaceSelected(getItems());
        }
        notifyAdapter();
    }

    protected abstract void notifyAdapter();

    /**
     * Swaps the directory and reloads. Any scroll state saved on the new directory is applied
     * later in onResultSet.
     */
    public void setDirectory(GroupDirectory directory) {
        this.directory = directory;
        refreshData();
    }

    public List getSelectedItems() {
        return selector.getSelected();
    }

    @Override
    public void onCountChanged(int count) {
        // Host activities of any other type receive no count update.
        if (activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).onSelectionCountChanged(count);
        } else if (activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) activity).updateCount(count);
        }
    }

    public void updateItems(List items) {
        updateAdapterItems(items);
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        if (activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).switchEditMode(selectMode);
        } else if (activity instanceof GroupOperationActivity) {
            ((GroupOperationActivity) activity).refreshTitle(selectMode);
        }
    }

    /**
     * Unlike exitSelect, this does not check the current mode, so it redraws the adapter every
     * time.
     */
    public void enterSelect() {
        selector.setSelectMode(true);
        notifyAdapter();
    }

    public void exitSelect() {
        if (selector.isSelectMode()) {
            selector.setSelectMode(false);
            notifyAdapter();
        }
    }

    protected abstract void updateAdapterItems(List items);

    public abstract List getItems();

    public abstract void restoreScroll();

    public abstract void saveScroll();

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResourceIds.operationButton) {
            GroupOperationActivity.launchForGroup(activity, directory.getGroupEntity(), option);
        }
    }

    @Override
    protected Object getDefaultResult() {
        // Loads the sub-albums of the directory's group, passing option through. The List returned
        // here is what onResultSet casts and shows.
        return AlbumHelper.getSubAlbums(activity, directory.getGroupEntity(), option);
    }

    @Override
    public boolean onBackPressed() {
        // Back leaves select mode and reports the press as handled. Outside select mode it returns
        // false and leaves the press to the caller.
        if (selector.isSelectMode()) {
            exitSelect();
            return true;
        }
        return false;
    }

    @Override
    protected void onResultSet(Object result) {
        // The result must be a List, as getDefaultResult produces.
        List folders = (List) result;
        // Stops and hides the loading animation before the items are shown.
        emptyAnimation.cancelAnimation();
        emptyAnimation.setVisibility(View.GONE);
        setItems(folders);
        // Only in mode 0 does a reload drop selected folders that are no longer present. If the
        // reload is empty, select mode ends as well.
        if (selector.isSelectMode() && this.mode == 0) {
            selector.retainSelected(folders);
            if (folders.isEmpty()) {
                exitSelect();
            }
        }
        // Tells the list activity whether any folders exist to select, and how many loaded.
        if (activity instanceof GroupListActivity) {
            ((GroupListActivity) activity).onSelectionStateChanged(!folders.isEmpty());
            ((GroupListActivity) activity).onDataCountChanged(folders.size());
        }
        recyclerView.setEmptyView(emptyView);
        // A group requested by the host activity takes priority over saved scroll state, and the
        // activity must be a BaseGroupActivity here. The request is cleared after one use even
        // when the group is not in the list. Saved state is cleared once restored, so each is
        // applied at most once.
        GroupEntity needScroll = ((BaseGroupActivity) activity).getGroupEntity();
        if (needScroll != null) {
            int pos = folders.indexOf(needScroll);
            if (pos > -1) {
                recyclerView.scrollToPosition(pos);
            }
            ((BaseGroupActivity) activity).setGroupEntity(null);
        } else if (directory.hasScrollState()) {
            restoreScroll();
            directory.clearScrollState();
        }
    }

    protected abstract void setItems(final List items);

    protected abstract void initAdapter();

    protected abstract void initDecoration();
}
