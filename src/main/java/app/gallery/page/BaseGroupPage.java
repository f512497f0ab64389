/*
 * Base presenter for the privacy album pages that show the images of one GroupEntity, with
 * pull-to-refresh and sliding selection. The constructor inflates the layout and then calls the
 * subclass initAdapter, which relies on recyclerView and selectLayout already being found. The
 * host activity must be an AlbumPrivacyActivity, because the selection callbacks cast to it to
 * update the selected count and the edit mode.
 */
package app.gallery.page;

import android.view.View;

import app.album.SelectionManager;
import app.common.ViewUtils;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import java.util.List;

/**
 * 分组页的抽象基页面。
 * <p>
 * 处理选择回调公共逻辑，子类负责实现具体适配器和数据加载。
 */
public abstract class BaseGroupPage extends BaseGalleryPresenter implements SelectionManager.SelectionListener {
    /** 分组实体 */
    protected final GroupEntity group;
    /** 滑动选择容器 */
    protected SlidingSelectLayout selectLayout;
    /** 下拉刷新布局 */
    protected AutoRefreshLayout refreshLayout;
    /** 内容列表 */
    protected GalleryRecyclerView recyclerView;
    /** 空态视图 */
    protected View emptyView;
    /** 是否尚需自动滚动到初始位置 */
    protected boolean scrollPending = true;

    public BaseGroupPage(BaseActivity activity, GroupEntity group) {
        super(activity);
        this.group = group;
        // Order matters: the subclass initAdapter uses the views looked up in initViews.
        initViews();
        initAdapter();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.privacyAlbumPage, null);

        selectLayout = rootView.findViewById(ResourceIds.slidingSelectLayout);

        refreshLayout = rootView.findViewById(ResourceIds.refreshLayout);
        recyclerView = rootView.findViewById(ResourceIds.recyclerView);
        // The refresh layout uses the list as its scroll target.
        refreshLayout.setTargetView(recyclerView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.emptyView);
        // The empty view is bound to a placeholder group whose name comes from a string resource.
        ViewUtils.bindGroupHeader(emptyView, new GroupEntity(12, activity.getString(StringRes.emptyGroupName)));
    }

    @Override
    public void onCountChanged(int count) {
        ((AlbumPrivacyActivity) activity).updateSelectedCount(count);
    }

    @Override
    public void onDataChanged() {
        // Any data change reported by the selection manager just redraws the adapter.
        refreshAdapter();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Pull-to-refresh is locked while in select mode and unlocked when select mode ends.
        refreshLayout.setRefreshLocked(selectMode);
        ((AlbumPrivacyActivity) activity).setEditMode(selectMode);
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode and consumes the press. Outside select mode it returns
        // false.
        if (getSelectionHelper().isSelectMode()) {
            exitSelect();
            return true;
        }
        return false;
    }

    public abstract void setSelectable(boolean selectable);

    public abstract List getItems();

    public abstract SelectionManager getSelectionHelper();

    public abstract List getDisplayItems();

    protected abstract void initAdapter();

    public abstract void refreshAdapter();

    public abstract void onColumnsChanged();

    public abstract void selectAll();

    public abstract void exitSelect();
}
