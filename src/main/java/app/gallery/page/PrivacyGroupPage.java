/*
 * Privacy album page that loads the images of one group's bucket, groups them with
 * AlbumHelper.groupImages, and shows the groups in a column grid with group headers. Loading
 * starts from initAdapter inside the base constructor. onResultSet closes the activity on an empty
 * result, scrolls once to the first or last item, and reports trashed and normal counts to the
 * AlbumPrivacyActivity. Selection goes through the adapter's SelectionManager, which reports back
 * to the base page.
 */
package app.gallery.page;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.database.AlbumDataManager;

import app.common.AppConfig;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;

import gallery.adapter.ImageGroupAdapter2;

import java.util.List;

/**
 * 隐私相册的分组浏览页，以分组形式展示图片。
 * <p>
 * 管理选择状态、列数切换与下拉刷新状态。
 */
public class PrivacyGroupPage extends BaseGroupPage {

    private ImageGroupAdapter2 adapter;
    private GridLayoutManager layoutManager;

    public PrivacyGroupPage(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    @Override
    public void setSelectable(boolean selectable) {
        // Does nothing until the adapter exists.
        if (adapter != null) {
            adapter.setAllChecked(selectable);
        }
    }

    @Override
    public List getItems() {
        return adapter.getNonTrashItems();
    }

    @Override
    public SelectionManager getSelectionHelper() {
        return adapter.getSelectManager();
    }

    @Override
    public List getDisplayItems() {
        return adapter.getSelectManager().getSelected();
    }

    @Override
    protected void initAdapter() {
        applyWindowInsets(recyclerView);
        layoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(layoutManager);
        // initAdapter runs from the base constructor, and the adapter is created only when none
        // exists. The page becomes the listener of the adapter's selection manager.
        if (adapter == null) {
            adapter = new ImageGroupAdapter2(activity, null);
            adapter.bindLayout(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectManager().setListener(this);
        }
        recyclerView.addItemDecoration(new GroupHeaderDecoration(activity, null, null, adapter, adapter));
        // Loading starts as soon as the adapter and decoration are in place.
        refreshData();
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshAll();
        }
    }

    @Override
    public void onColumnsChanged() {
        if (layoutManager != null) {
            layoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount());
            adapter.refreshAll();
        }
    }

    @Override
    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
    }

    @Override
    public void exitSelect() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Override
    protected Object getDefaultResult() {
        // Fetches the bucket's images and returns them grouped, and onResultSet casts that grouped
        // list back to List.
        List pictures = AlbumDataManager.getInstance().getBucketImages(group.getBucketName());
        return AlbumHelper.groupImages(pictures);
    }

    @Override
    protected void onResultSet(Object result) {
        List groups = (List) result;
        // An empty result closes the activity, so nothing after this runs for it.
        if (groups.isEmpty()) {
            activity.finish();
            return;
        }
        adapter.setGroups(groups);
        recyclerView.setEmptyView(emptyView);
        if (scrollPending && !groups.isEmpty()) {
            // Posted to the view's queue so it runs after this call returns. It scrolls to the
            // last item when reverseOrder is set and otherwise to the first, and only while
            // scrollPending is true. For example, with 30 items and reverseOrder it goes to
            // position 29, and later reloads leave the scroll alone.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(AppConfig.reverseOrder ? adapter.getItemCount() - 1 : 0);
                scrollPending = false;
            });
        }
        ((AlbumPrivacyActivity) activity).updateInfoText(adapter.countTrashedItems(), adapter.countNormalItems());
        // Ends a pull-to-refresh indicator that may have started this reload.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 查找指定图片在当前列表中的位置，找到时滚动到该处。
     *
     * @param image 目标图片实体
     */
    @Override
    public int findPosition(ImageEntity image) {
        // A negative index means the image was not found. In that case there is no scroll, and the
        // index is returned unchanged.
        int pos = adapter.indexOfImage(image);
        if (pos >= 0) {
            recyclerView.scrollToPosition(pos);
        }
        return pos;
    }
}
