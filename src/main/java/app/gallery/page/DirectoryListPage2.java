/*
 * Shows a directory's groups as a vertical list by filling in the hooks of BaseDirectoryPage with
 * a GroupListAdapter and a LinearLayoutManager. Scroll state is kept on the directory object as
 * the first visible row and its top offset. While attached, the page listens on the main-thread
 * event bus: data, sort, index and album changes reload it, and SD logo changes only redraw the
 * rows.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.event.AlbumDataChangeEvent;
import app.event.DataChangeEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.SdLogoChangeEvent;
import app.event.SortTypeChangeEvent;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupDirectory;

import gallery.adapter.GroupListAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DirectoryListPage2 extends BaseDirectoryPage {
    private GroupListAdapter adapter;
    private LinearLayoutManager layoutManager;

    public DirectoryListPage2(BaseActivity activity, GroupDirectory group, int mode) {
        super(activity, group, mode);
    }

    @Override
    protected boolean isItemSelected(int index) {
        return adapter.isItemSelected(index);
    }

    @Override
    public List getItems() {
        return adapter.getItems();
    }

    @Override
    protected void initAdapter() {
        // The adapter gets the base page's touch helper, recycler view, selector and mode, and
        // stable ids are turned off.
        adapter = new GroupListAdapter(activity, touchHelper, recyclerView, selector, mode);
        adapter.setHasStableIds(false);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The list adds no item decorations.
     */
    @Override
    protected void initDecoration() {
    }

    @Override
    protected void notifyAdapter() {
        adapter.refreshAll();
    }

    @Override
    protected void setItems(List data) {
        adapter.setItems(data);
    }

    @Override
    protected void updateAdapterItems(List items) {
        adapter.replaceItems(items);
    }

    @Override
    public void restoreScroll() {
        // Restores what saveScroll stored: for position 12 and offset -30, row 12 is placed with
        // its top 30 pixels above the top of the list.
        layoutManager.scrollToPositionWithOffset(directory.getScrollPosition(), directory.getScrollOffset());
    }

    @Override
    public void saveScroll() {
        // With no child laid out, position and offset are both stored as 0, so a restore goes to
        // the top.
        View firstView = layoutManager.getChildAt(0);
        int position = 0;
        int offset = 0;
        if (firstView != null) {
            position = layoutManager.getPosition(firstView);
            offset = firstView.getTop();
        }
        directory.setScrollPosition(position);
        directory.setScrollOffset(offset);
    }

    @Override
    public void attach(ViewGroup container) {
        // Registering comes before the base attach here, and unregistering comes before the base
        // detach.
        MainThreadEventBus.getInstance().register(this);
        super.attach(container);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        refreshData();
    }

    @Subscribe
    public void onSDLogoChange(SdLogoChangeEvent event) {
        // Redraws the rows without reloading data.
        if (adapter != null) {
            adapter.refreshAll();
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
