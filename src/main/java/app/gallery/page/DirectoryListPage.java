/*
 * Vertical list page over a directory's sub-albums that passes the caller's mode through to the
 * base page and to the adapter. It adds no spacing decoration and does not listen for column
 * changes, because a linear list has no span count. While attached, it reloads on media, sort,
 * index and album events and only redraws on SD logo changes.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.AlbumDataChangeEvent;
import app.event.SdLogoChangeEvent;
import app.event.MediaDataChangeEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.SortTypeChangeEvent;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;

import gallery.adapter.GroupListAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 目录列表页，使用垂直列表展示子目录。
 * <p>
 * 支持批量选择与滚动位置恢复。
 */
public class DirectoryListPage extends BaseDirectoryPage {

    private LinearLayoutManager linearManager;
    private GroupListAdapter listAdapter;

    /**
     * Mode 1 opens directly in select mode. Mode 0 shows the operation button and prunes the
     * selection on each reload.
     */
    public DirectoryListPage(BaseActivity activity, GroupDirectory directory, int mode, int option) {
        super(activity, directory, mode, option);
    }

    @Override
    protected boolean isItemSelected(int adapterPosition) {
        return listAdapter.isItemSelected(adapterPosition);
    }

    @Override
    public List getItems() {
        return listAdapter.getItems();
    }

    @Override
    protected void initAdapter() {
        // Built from the base constructor after touchHelper and selector exist. Rows are laid out
        // top to bottom and not reversed.
        listAdapter = new GroupListAdapter(activity, touchHelper, recyclerView, selector, mode);
        listAdapter.setHasStableIds(false);
        linearManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearManager);
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    protected void notifyAdapter() {
        listAdapter.refreshAll();
    }

    @Override
    protected void setItems(List folders) {
        listAdapter.setItems(folders);
    }

    @Override
    public void restoreScroll() {
        linearManager.scrollToPositionWithOffset(directory.getScrollPosition(), directory.getScrollOffset());
    }

    @Override
    public void saveScroll() {
        // Stores the adapter position and pixel top of the first laid-out row, or 0 and 0 when
        // none is laid out. For example, row 8 at top -22 stores 8 and -22 for restoreScroll.
        View firstView = linearManager.getChildAt(0);
        int offset = 0;
        int position = 0;
        if (firstView != null) {
            position = linearManager.getPosition(firstView);
            offset = firstView.getTop();
        }
        directory.setScrollPosition(position);
        directory.setScrollOffset(offset);
    }

    @Override
    public void attach(ViewGroup container) {
        // The page receives bus events only between attach and detach.
        MainThreadEventBus.getInstance().register(this);
        super.attach(container);
    }

    @Override
    protected void updateAdapterItems(List items) {
        listAdapter.replaceItems(items);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    /**
     * Left empty: list rows get no spacing decoration.
     */
    @Override
    protected void initDecoration() {
    }

    @Subscribe
    public void onDataChange(MediaDataChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onSDLogoChange(SdLogoChangeEvent event) {
        // Only redraws the rows; the list is not reloaded.
        if (listAdapter != null) {
            listAdapter.refreshAll();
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
