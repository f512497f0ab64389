/*
 * Album page that shows one album's images through an ImageSelectAdapter. refreshData calls
 * loadAsync; doInBackground packs the album's images and the database album list into a PageData.
 * onPostExecute then gives the images to the adapter, publishes the album list and reports
 * editability and a summary to the activity. It also stops the refresh spinner. While attached,
 * the page is registered on the main-thread event bus, so column, data, index and album-empty
 * events relayout it, reload it or close the activity. All selection work goes through the
 * adapter's selection manager.
 */
package app.gallery.page;

import android.view.ViewGroup;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;

import app.common.AppConfig;

import app.event.AlbumDataChangeEvent;
import app.event.AlbumEmptyEvent;
import app.event.ColumnsChangeEvent2;
import app.event.EmptyEventO;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;

import gallery.adapter.ImageSelectAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

// 相册展开页
public class AlbumPage extends AbstractGroupPage {
    private ImageSelectAdapter albumAdapter;

    /**
     * Set after the super constructor returns, so the first onPostExecute takes the scroll branch.
     */
    public AlbumPage(BaseGalleryActivity baseActivity, GroupEntity album, int tag) {
        super(baseActivity, album, tag);
        this.loaded = true;
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        // The select-mode flag is passed straight to setAllChecked.
        albumAdapter.setAllChecked(selectMode);
    }

    @Override
    public List getItems() {
        return albumAdapter.getImages();
    }

    @Override
    public SelectionManager getAdapterSource() {
        return albumAdapter.getSelectManager();
    }

    /**
     * Only the selected entries, unlike getItems, which returns every image in the adapter.
     */
    @Override
    public List getImages() {
        return albumAdapter.getSelectManager().getSelected();
    }

    @Override
    protected void setupList() {
        // The adapter is created once, and this page becomes its selection listener so that count,
        // mode and data callbacks reach AbstractGroupPage's handlers.
        if (albumAdapter == null) {
            albumAdapter = new ImageSelectAdapter(activity, group);
            albumAdapter.getSelectManager().setListener(this);
        }
        albumAdapter.bindLayout(selectLayout, recyclerView);
        recyclerView.setAdapter(albumAdapter);
        applyWindowInsets(recyclerView);
    }

    @Override
    protected void refresh() {
        albumAdapter.refreshChecks();
    }

    @Override
    public void selectAll() {
        albumAdapter.selectAll();
    }

    @Override
    public void exitSelect() {
        albumAdapter.clearSelection();
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
        // Registered only between attach and detach, so events reach the page only while it is
        // attached.
        MainThreadEventBus.getInstance().register(this);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }

    @Override
    public void refreshData() {
        loadAsync(AppConfig.loadParam);
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 event) {
        // Cells are rebound after the span change so they lay out for the new column count.
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount());
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDataChange(EmptyEventO event) {
        refreshData();
    }

    @Subscribe
    public void onExitAlbum(AlbumEmptyEvent event) {
        // An album-empty event closes the whole hosting activity, not just this page.
        activity.finish();
    }

    @Override
    protected Object doInBackground(Object param) {
        PageData data = new PageData();
        data.images = AlbumHelper.getAlbumImages(group, index);
        data.albums = AlbumHelper.getAlbumsFromDb();
        return data;
    }

    @Override
    public boolean onBackPressed() {
        // In select mode, back leaves select mode and is consumed; otherwise false lets the caller
        // handle it.
        if (getAdapterSource().isSelectMode()) {
            exitSelect();
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Object imagesFlag, Object result) {
        PageData data = (PageData) result;
        albumAdapter.setImages(data.images);
        // The first argument must be a Boolean for this cast to succeed.
        editable = (Boolean) imagesFlag;
        ((AlbumImageActivity) activity).setEditable(editable);
        // Shared static state: the album list loaded with this page becomes visible to all
        // AlbumHelper users.
        AlbumHelper.albumList = data.albums;
        // Only on the first load is the scroll posted to run after layout: with reverseOrder and
        // 30 items it targets position 29, otherwise 0. Clearing loaded inside the post keeps the
        // position on later reloads.
        if (loaded) {
            recyclerView.post(() -> {
                recyclerView.scrollToPosition(AppConfig.reverseOrder ? albumAdapter.getItemCount() - 1 : 0);
                loaded = false;
                recyclerView.setEmptyView(emptyView);
            });
        } else {
            recyclerView.setEmptyView(emptyView);
        }
        // An empty result for album id 0 or 6 asks the activity to check whether to finish.
        if (data.images.size() == 0 && (group.getAlbumId() == 0 || group.getAlbumId() == 6)) {
            ((AlbumImageActivity) activity).checkFinish();
        }
        // The summary splits the total into counted images and the rest: 50 entries with 42
        // counted gives updateSummary(42, 8).
        int imageCount = albumAdapter.countImages();
        ((AlbumImageActivity) activity).updateSummary(imageCount, data.images.size() - imageCount);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public int findPosition(ImageEntity entity) {
        // Scrolls only for a non-negative index, but returns the index unchanged either way.
        int position = albumAdapter.indexOfImage(entity);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
        }
        return position;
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
