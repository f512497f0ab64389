/*
 * Grid page over a directory's sub-albums that passes the caller's mode through, so mode 1 can
 * open directly in select mode. Its GroupListAdapter and GridLayoutManager are created when the
 * base constructor calls initAdapter. While attached, the page subscribes to the main-thread event
 * bus. Media, sort, index and album events trigger a reload, a column change resets the span
 * count, and an SD logo change only redraws.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.album.ViewConfig;
import app.event.AlbumDataChangeEvent;
import app.event.ColumnsChangeEvent;
import app.event.SdLogoChangeEvent;
import app.event.MediaDataChangeEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.SortTypeChangeEvent;
import app.ids.DimenRes;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import gallery.adapter.GroupListAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 目录网格页，以网格展示子目录。
 * <p>
 * 随列数设置变化刷新并维持滚动位置。
 */
public class DirectoryGridPage extends BaseDirectoryPage {

    private GridLayoutManager gridManager;
    private GroupListAdapter gridAdapter;

    /**
     * Mode 0 keeps the operation button opaque and prunes the selection on reload. Mode 1 starts
     * in select mode.
     */
    public DirectoryGridPage(BaseActivity activity, GroupDirectory directory, int mode, int option) {
        super(activity, directory, mode, option);
    }

    @Override
    protected boolean isItemSelected(int adapterPosition) {
        return gridAdapter.isItemSelected(adapterPosition);
    }

    @Override
    public List getItems() {
        return gridAdapter.getItems();
    }

    @Override
    protected void initAdapter() {
        // Called from the base constructor once touchHelper and selector exist. The adapter also
        // receives the mode, and the grid takes its span count from the view-mode setting.
        gridAdapter = new GroupListAdapter(activity, touchHelper, recyclerView, selector, mode);
        gridAdapter.setHasStableIds(false);
        gridManager = new GridLayoutManager(activity, ViewConfig.getInstance().getViewMode());
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setAdapter(gridAdapter);
    }

    @Override
    protected void notifyAdapter() {
        gridAdapter.refreshAll();
    }

    @Override
    protected void setItems(List folders) {
        gridAdapter.setItems(folders);
    }

    @Override
    public void restoreScroll() {
        // Applies the pair stored by saveScroll. onResultSet calls this only when the directory
        // reports saved scroll state.
        gridManager.scrollToPositionWithOffset(directory.getScrollPosition(), directory.getScrollOffset());
    }

    @Override
    public void saveScroll() {
        // Records the first laid-out child's adapter position and the pixel top of that child, or
        // 0 and 0 when nothing is laid out. For example, position 3 with top -15 stores 3 and -15,
        // and restoreScroll scrolls back to row 3 shifted up by 15 pixels.
        View firstView = gridManager.getChildAt(0);
        int offset = 0;
        int position = 0;
        if (firstView != null) {
            position = gridManager.getPosition(firstView);
            offset = firstView.getTop();
        }
        directory.setScrollPosition(position);
        directory.setScrollOffset(offset);
    }

    @Override
    public void attach(ViewGroup container) {
        // The page is on the event bus only between attach and detach, so events that arrive while
        // detached are not handled here.
        MainThreadEventBus.getInstance().register(this);
        super.attach(container);
    }

    @Override
    protected void updateAdapterItems(List items) {
        gridAdapter.replaceItems(items);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    protected void initDecoration() {
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) activity.getResources().getDimension(DimenRes.itemSpacing)));
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent event) {
        // Resets the span count from the current view mode and redraws all cells.
        if (gridManager != null) {
            gridManager.setSpanCount(ViewConfig.getInstance().getViewMode());
            gridAdapter.refreshAll();
        }
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onSDLogoChange(SdLogoChangeEvent event) {
        // Only redraws rows; no data is reloaded for this event.
        if (gridAdapter != null) {
            gridAdapter.refreshAll();
        }
    }

    @Subscribe
    public void onSortTypeChange(SortTypeChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        refreshData();
    }

    @Subscribe
    public void onDataChange(AlbumDataChangeEvent event) {
        refreshData();
    }
}
