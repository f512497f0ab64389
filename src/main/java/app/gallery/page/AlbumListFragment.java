/*
 * Shows the sorted photo list from HideDBManager as a grid of covers that reloads on bus events
 * while the page is attached. The constructor inflates the page and then builds the adapter. That
 * order is needed because setupAdapter uses the recycler view that initViews finds. Events call
 * the inherited refreshData. onResultSet binds the result, jumps to the start or end when
 * scrollPending is set, and stops the refresh spinner.
 */
package app.gallery.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.album.ViewConfig;

import app.common.AppConfig;

import app.event.DataChangeEvent;
import app.event.DataRefreshEvent;
import app.event.SlideModeChangeEvent;
import app.event.ColumnsChangeEvent2;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;

import app.data.HideDBManager;

import app.ids.ResourceIds;
import res.LayoutIds;

import gallery.adapter.CoverSelectAdapter;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class AlbumListFragment
extends BasePage {
   private CoverSelectAdapter adapter;
   private GalleryRecyclerView recyclerView;
   private AutoRefreshLayout refreshLayout;
   /**
    * True at creation and after data, slide-mode and refresh events, so the next result scrolls to
    * the start or end. ImageIndexEvent leaves it as it is.
    */
   private boolean scrollPending = true;
   private GridLayoutManager layoutManager;
   private View emptyView;

   public AlbumListFragment(BaseActivity baseActivity) {
      super(baseActivity);
      this.initViews();
      this.setupAdapter();
   }

   private void setupAdapter() {
      // The span count is read from ViewConfig at setup; onColumnsChange changes it later without
      // rebuilding the manager.
      this.layoutManager = new GridLayoutManager(this.activity, ViewConfig.getInstance().getColumnCount());
      this.recyclerView.setLayoutManager(this.layoutManager);
      // The adapter is created and set only once, while the header decoration is added on each
      // call.
      if (this.adapter == null) {
         this.adapter = new CoverSelectAdapter(this.activity);
         this.recyclerView.setAdapter(this.adapter);
      }
      this.recyclerView.addItemDecoration(new GroupHeaderDecoration(this.activity, this.adapter, this.adapter));
   }

   private void initViews() {
      this.rootView = this.activity.getLayoutInflater().inflate(LayoutIds.albumListPage, null);
      this.refreshLayout = (AutoRefreshLayout)this.rootView.findViewById(ResourceIds.refreshLayout);
      this.recyclerView = (GalleryRecyclerView)this.rootView.findViewById(ResourceIds.recyclerView);
      // The refresh layout uses the recycler view as its scroll target.
      this.refreshLayout.setTargetView(this.recyclerView);
      // Adds spacing of 2 between grid cells, before the header decoration that setupAdapter adds.
      this.recyclerView.addItemDecoration(new SpacingItemDecoration(2));
      // Starts hidden. Each result attaches the empty view afterwards.
      this.recyclerView.setVisibility(View.GONE);
      this.emptyView = this.rootView.findViewById(ResourceIds.emptyView);
   }

   @Override
   public void attach(ViewGroup viewGroup) {
      super.attach(viewGroup);
      MainThreadEventBus.getInstance().register(this);
   }

   @Override
   public void detach() {
      MainThreadEventBus.getInstance().unregister(this);
      super.detach();
   }

   @Subscribe
   public void onColumnsChange(ColumnsChangeEvent2 columnsChangeEvent2) {
      // Only the span count changes; unlike the data events, no reload is started.
      if (this.layoutManager != null) {
         this.layoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount());
      }
   }

   @Subscribe
   public void onDataChange(DataChangeEvent dataChangeEvent) {
      this.scrollPending = true;
      this.refreshData();
   }

   @Subscribe
   public void onSlideModeChange(SlideModeChangeEvent slideModeChangeEvent) {
      this.scrollPending = true;
      this.refreshData();
   }

   @Subscribe
   public void onDataChange(ImageIndexEvent imageIndexEvent) {
      this.refreshData();
   }

   @Subscribe
   public void onDataChange(DataRefreshEvent dataRefreshEvent) {
      this.scrollPending = true;
      this.refreshData();
   }

   @Override
   protected Object getDefaultResult() {
      // Returns the sorted photo list from HideDBManager as this page's result.
      return HideDBManager.getInstance().getPhotosSorted();
   }

   @Override
   protected void onResultSet(Object object) {
      // The result is cast to a List before it reaches the adapter.
      this.adapter.setData((List)object);
      if (this.scrollPending) {
         // Posting lets layout use the new data first: with reverseOrder and 25 items the list
         // scrolls to 24, otherwise to 0. scrollPending then clears and the empty view is
         // attached.
         this.recyclerView.post(() -> {
            this.recyclerView.scrollToPosition(AppConfig.reverseOrder ? this.adapter.getItemCount() - 1 : 0);
            this.scrollPending = false;
            this.recyclerView.setEmptyView(this.emptyView);
         });
      } else {
         this.recyclerView.setEmptyView(this.emptyView);
      }
      // The spinner stops whether or not a scroll was pending.
      if (this.refreshLayout != null) {
         this.refreshLayout.setRefreshing(false);
      }
   }
}
