/*
 * Base for a page that shows one album's contents in a grid. The constructor stores the album and
 * its type index, inflates the layout, points the refresh layout at the recycler view and only
 * then calls the subclass's setupList, so the views already exist when setupList runs. The page
 * acts as its selection manager's listener: count and select-mode changes go on to the hosting
 * AlbumImageActivity, and data changes call the subclass's refresh. getExtraItems builds the
 * page's extra menu entries.
 */
package app.gallery.page;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.menu.MenuItem2;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;

import app.common.AppConfig;
import app.common.MediaFileUtils;
import app.common.ViewUtils;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import app.ids.StringRes;

import java.util.ArrayList;
import java.util.List;

// 相册展开页
public abstract class AbstractGroupPage extends BaseGalleryPresenter implements SelectionManager.SelectionListener {
    /**
     * Album shown by this page; getExtraItems checks it and the constructor binds it into the
     * empty-view header.
     */
    protected GroupEntity group;
    /**
     * Type index taken from the constructor's tag and compared with AppConfig.defaultType in
     * getExtraItems.
     */
    protected int index;
    protected SlidingSelectLayout selectLayout;
    protected GalleryRecyclerView recyclerView;
    /**
     * Left to subclasses: AlbumPage sets it after construction and clears it once the first load
     * has scrolled.
     */
    protected boolean loaded;
    protected AutoRefreshLayout refreshLayout;
    protected View emptyView;
    protected GridLayoutManager gridLayoutManager;

    /**
     * setupList is called from here, before any subclass field initializers run, so a subclass
     * field given an initializer would overwrite what setupList stored.
     */
    public AbstractGroupPage(BaseGalleryActivity activity, GroupEntity group, int tag) {
        super(activity);
        this.group = group;
        this.index = tag;
        initViews();
        setupList();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.idOneZ3, null);
        refreshLayout = rootView.findViewById(ResourceIds.resIdLowEk);
        selectLayout = rootView.findViewById(ResourceIds.resIdLowHi);
        recyclerView = rootView.findViewById(ResourceIds.resIdMe);
        refreshLayout.setTargetView(recyclerView);
        // The column count is read once here; AlbumPage later updates the span count when the
        // columns change.
        gridLayoutManager = new GridLayoutManager(activity, ViewConfig.getInstance().getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = rootView.findViewById(ResourceIds.resIdLowH5);
        // Fills the album header inside the empty view.
        ViewUtils.bindGroupHeader(emptyView, group);
    }

    public abstract void setSelectMode(boolean selectMode);

    public abstract List getItems();

    public abstract SelectionManager getAdapterSource();

    public abstract List getImages();

    protected abstract void setupList();

    protected abstract void refresh();

    public abstract void selectAll();

    public abstract void exitSelect();

    @Override
    public void onCountChanged(int count) {
        ((AlbumImageActivity) activity).onCountChanged(count);
    }

    @Override
    public void onDataChanged() {
        refresh();
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Pull-to-refresh is locked while select mode is on and unlocked when it turns off.
        refreshLayout.setRefreshLocked(selectMode);
        ((AlbumImageActivity) activity).onSelectModeChanged(selectMode);
    }

    /**
     * The first entry is added only when all four checks pass: not a system album, album id other
     * than 8, index equal to AppConfig.defaultType, and the path access check failing. The list
     * therefore has either 4 or 5 entries.
     */
    @Override
    public List getExtraItems() {
        List items = new ArrayList<>();
        if (!AlbumHelper.isSystemAlbum(group) && group.getAlbumId() != 8 && index == AppConfig.defaultType
                && !MediaFileUtils.checkPathAccess(activity, group.getAlbumPath(), false)) {
            items.add(MenuItem2.create(DrawableIds.W7, StringRes.d));
        }
        items.add(MenuItem2.create(DrawableIds.b8, StringRes.ed));
        items.add(MenuItem2.create(DrawableIds.Y7, StringRes.Q1));
        items.add(MenuItem2.create(DrawableIds.d8, StringRes.Bb));
        items.add(MenuItem2.create(DrawableIds.c8, StringRes.xd));
        return items;
    }

    /**
     * Carries a load result from AlbumPage.doInBackground to onPostExecute.
     */
    static class PageData {
        List items;
        List images;
        List albums;
    }
}
