/*
 * Page showing the main albums in a grid through GroupPickAdapter, inside a pull-to-refresh
 * layout. getDefaultResult loads the albums with AlbumHelper.getMainAlbums, and onResultSet hands
 * them to the adapter and stops the refresh spinner. Between attach and detach the page is
 * registered on the main-thread event bus, and each of its two data-change events reloads it
 * through refreshData.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import util.DensityUtils;

import app.album.AlbumHelper;
import app.album.ViewConfig;

import app.event.EmptyEventO;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;

import gallery.adapter.GroupPickAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ImageListPage extends BasePage {
    private GalleryRecyclerView recyclerView;
    private GroupPickAdapter adapter;
    private AutoRefreshLayout refreshLayout;

    public ImageListPage(BaseActivity baseActivity) {
        super(baseActivity);
        initViews();
        setupList();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResourceIdsGroupOne.idOnel5, null);
        refreshLayout = rootView.findViewById(ResourceIds.resIdLowEk);
        recyclerView = rootView.findViewById(ResourceIds.resIdMe);
        refreshLayout.setTargetView(recyclerView);
        View view = rootView.findViewById(ResourceIds.resIdLowH5);
        // The empty view is wired at once here, not after the first result as on the other pages.
        recyclerView.setEmptyView(view);
    }


    private void setupList() {
        recyclerView.setHasFixedSize(false);
        // 2 dp converted to pixels and used as padding on every side; at a density of 3.0 this
        // gives 6 px.
        int margin = DensityUtils.dp2px(activity, 2);
        recyclerView.setPadding(margin, margin, margin, margin);
        recyclerView.addItemDecoration(new SpacingItemDecoration(4));
        // The span count comes from getViewMode, not from getColumnCount as on the album pages.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, ViewConfig.getInstance().getViewMode()));
        adapter = new GroupPickAdapter(activity);
        adapter.setHasStableIds(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        // Registered before super.attach, so events can arrive from the start of attaching.
        MainThreadEventBus.getInstance().register(this);
        super.attach(viewGroup);
    }

    @Override
    public void detach() {
        MainThreadEventBus.getInstance().unregister(this);
        super.detach();
    }
    @Subscribe
    public void onDataChange(EmptyEventO event) {
        refreshData();
    }

    @Override
    protected Object getDefaultResult() {
        return AlbumHelper.getMainAlbums(activity);
    }

    @Override
    protected void onResultSet(Object o) {
        adapter.setGroups((List) o);
        // The spinner is stopped only when the refresh layout was found in the inflated view.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }
    @Subscribe
    public void onDataChange(ImageIndexEvent event) {
        refreshData();
    }
}
