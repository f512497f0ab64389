/*
 * Privacy page that loads the images of one group's bucket, sorts them, and shows them in a column
 * grid with sliding selection. Loading starts from initAdapter inside the base constructor.
 * onResultSet closes the activity when nothing loaded, scrolls once to the first or last item, and
 * sends two counts to the AlbumPrivacyActivity. Selection state lives in the adapter's
 * SelectionManager, whose callbacks reach the base page.
 */
package app.gallery.page;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.database.AlbumDataManager;

import app.common.AppConfig;
import app.common.GallerySettings;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import gallery.adapter.ImageSelectAdapter;

import java.util.List;

/**
 * 隐私图片浏览页，通过选择模式支持批量操作。
 * <p>
 * 负责初始化图片列表、刷新选择状态，并在首次加载后滚动到初始位置。
 */
public class PrivacyImagePage extends BaseGroupPage {

    private ImageSelectAdapter adapter;
    private GridLayoutManager layoutManager;

    public PrivacyImagePage(BaseActivity activity, GroupEntity group) {
        super(activity, group);
    }

    @Override
    public void setSelectable(boolean selectable) {
        // Does nothing while the adapter is null.
        if (adapter != null) {
            adapter.setAllChecked(selectable);
        }
    }

    @Override
    public List getItems() {
        return adapter.getImages();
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
        if (adapter == null) {
            adapter = new ImageSelectAdapter(activity, null);
            adapter.bindLayout(selectLayout, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.getSelectManager().setListener(this);
        }
        refreshData();
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            // Only the check marks are refreshed, not the whole data set.
            adapter.refreshChecks();
        }
    }

    @Override
    public void onColumnsChanged() {
        if (layoutManager != null) {
            layoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount());
            // Every cell is bound again under the new span count.
            adapter.notifyDataSetChanged();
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
        // The group's own sort type and direction apply when its sort type is above 0, and
        // otherwise both come from the global privacy-grid settings. For example, a group type of
        // 0 uses the global type and reverse flag, while a group type of 2 uses 2 and the group's
        // own direction.
        List pictures = AlbumDataManager.getInstance().getBucketImages(group.getBucketName(), true);
        int sortType = group.getImageSortType() > 0 ? group.getImageSortType() : GallerySettings.getInstance().getPrivateGridSortType();
        boolean sortDesc = group.getImageSortType() > 0 ? group.isImageSortDesc() : GallerySettings.getInstance().isPrivacyGridSortReverse();
        AlbumHelper.sortImages(pictures, sortType, sortDesc);
        return pictures;
    }

    @Override
    protected void onResultSet(Object result) {
        List images = (List) result;
        // An empty result closes the activity and skips the rest.
        if (images.isEmpty()) {
            activity.finish();
            return;
        }
        adapter.setImages(images);
        recyclerView.setEmptyView(emptyView);
        if (scrollPending && !images.isEmpty()) {
            // Runs after this call returns and only while scrollPending is true. It goes to the
            // last item when reverseOrder is set, for example position 19 of 20, and otherwise to
            // position 0.
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(AppConfig.reverseOrder ? adapter.getItemCount() - 1 : 0);
                scrollPending = false;
            });
        }
        int selectedCount = adapter.countImages();
        // Reports photo and video counts. For example, 10 items with 3 photos gives 3 and 7.
        int total = images.size();
        ((AlbumPrivacyActivity) activity).updateInfoText(selectedCount, total - selectedCount);
        // Stops a pull-to-refresh indicator left running by the reload.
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
        // A negative index means not found. The list does not scroll, and the index is returned as
        // is.
        int pos = adapter.indexOfImage(image);
        if (pos >= 0) {
            recyclerView.scrollToPosition(pos);
        }
        return pos;
    }
}
