/*
 * Shows one album's images as a grouped, selectable grid and keeps it current while the page is
 * attached. setupList builds an ImageGroupAdapter2 once and binds it to the recycler view, and the
 * selection calls go to that adapter and its SelectionManager. Bus events call refreshData, which
 * starts loadAsync. doInBackground collects the album's groups and the album list into a PageData.
 * onPostExecute casts that PageData back from its second argument, fills the adapter, updates the
 * hosting AlbumImageActivity and stops the refresh spinner.
 */
package app.gallery.page;

import android.view.ViewGroup;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GroupHeaderDecoration;

import app.album.AlbumHelper;
import app.album.SelectionManager;
import app.album.ViewConfig;
import app.common.AppConfig;
import app.data.HideDBManager;
import app.event.AlbumDataChangeEvent;
import app.event.AlbumEmptyEvent;
import app.event.ColumnsChangeEvent2;
import app.event.DateViewChangeEvent;
import app.event.DataChangeEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;

import gallery.adapter.ImageGroupAdapter2;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class AlbumImageFragment
extends AbstractGroupPage {
   private ImageGroupAdapter2 adapter;

   /**
    * loaded starts true so that the first result scrolls to its starting position once;
    * onPostExecute clears it afterwards.
    */
   public AlbumImageFragment(BaseGalleryActivity baseGalleryActivity, GroupEntity groupEntity, int n) {
      super(baseGalleryActivity, groupEntity, n);
      this.loaded = true;
   }

   @Override
   public void setSelectMode(boolean bl) {
      this.adapter.setAllChecked(bl);
   }

   @Override
   public List getItems() {
      return this.adapter.getNonTrashItems();
   }

   @Override
   public SelectionManager getAdapterSource() {
      return this.adapter.getSelectManager();
   }

   @Override
   public List getImages() {
      return this.adapter.getSelectManager().getSelected();
   }

   @Override
   protected void setupList() {
      if (this.adapter == null) {
         this.adapter = new ImageGroupAdapter2(this.activity, this.group);
         this.adapter.getSelectManager().setListener(this);
      }
      this.adapter.bindLayout(this.selectLayout, this.recyclerView);
      this.recyclerView.setAdapter(this.adapter);
      this.recyclerView.addItemDecoration(new GroupHeaderDecoration(this.activity, null, null, this.adapter, this.adapter));
   }

   @Override
   protected void refresh() {
      this.adapter.refreshAll();
   }

   @Override
   public void selectAll() {
      this.adapter.selectAll();
   }

   @Override
   public void exitSelect() {
      this.adapter.clearSelection();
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

   @Override
   public void refreshData() {
      // Every subscribed data, index, date-view and album event ends up here, reloading with the
      // REFRESH_DATA argument.
      this.loadAsync(AppConfig.REFRESH_DATA);
   }

   @Subscribe
   public void onColumnsChange(ColumnsChangeEvent2 columnsChangeEvent2) {
      if (this.gridLayoutManager != null) {
         this.gridLayoutManager.setSpanCount(ViewConfig.getInstance().getColumnCount());
         this.adapter.refreshAll();
      }
   }

   @Subscribe
   public void onDataChange(DataChangeEvent dataChangeEvent) {
      this.refreshData();
   }

   @Subscribe
   public void onDataChange(ImageIndexEvent imageIndexEvent) {
      this.refreshData();
   }

   @Subscribe
   public void onDateViewChange(DateViewChangeEvent dateViewChangeEvent) {
      this.refreshData();
   }

   @Subscribe
   public void onDataChange(AlbumDataChangeEvent albumDataChangeEvent) {
      this.refreshData();
   }

   @Subscribe
   public void onExitAlbum(AlbumEmptyEvent albumEmptyEvent) {
      // An album-empty event closes the hosting activity outright.
      this.activity.finish();
   }

   @Override
   protected Object doInBackground(Object object) {
      AbstractGroupPage.PageData pageData = new AbstractGroupPage.PageData();
      pageData.items = HideDBManager.getInstance().queryAlbumImages(this.group, this.index);
      pageData.images = AlbumHelper.getAlbumsFromDb();
      return pageData;
   }

   @Override
   public boolean onBackPressed() {
      if (this.getAdapterSource().isSelectMode()) {
         this.exitSelect();
         return true;
      }
      return false;
   }

   @Override
   protected void onPostExecute(Object object, Object object2) {
      AbstractGroupPage.PageData pageData = (AbstractGroupPage.PageData)object2;
      this.adapter.setGroups(pageData.items);
      // The first argument is cast to Boolean and then passed on to the activity as the editable
      // state.
      this.editable = (Boolean)object;
      ((AlbumImageActivity)this.activity).setEditable(this.editable);
      AlbumHelper.albumList = pageData.images;
      // Posting waits for the next layout pass, so the new item count is used: with reverseOrder
      // and 40 items the list scrolls to 39, otherwise to 0. The empty view is attached only after
      // that scroll.
      if (this.loaded) {
         this.recyclerView.post(() -> {
            this.recyclerView.scrollToPosition(AppConfig.reverseOrder ? this.adapter.getItemCount() - 1 : 0);
            this.loaded = false;
            this.recyclerView.setEmptyView(this.emptyView);
         });
      } else {
         this.recyclerView.setEmptyView(this.emptyView);
      }
      // An empty result for album id 0 or 6 asks the activity to check whether it should finish.
      if (pageData.items.isEmpty() && (this.group.getAlbumId() == 0 || this.group.getAlbumId() == 6)) {
         ((AlbumImageActivity)this.activity).checkFinish();
      }
      ((AlbumImageActivity)this.activity).updateSummary(this.adapter.countTrashedItems(), this.adapter.countNormalItems());
      if (this.refreshLayout != null) {
         this.refreshLayout.setRefreshing(false);
      }
   }

   @Override
   public int findPosition(ImageEntity imageEntity) {
      int n = this.adapter.indexOfImage(imageEntity);
      if (n >= 0) {
         this.recyclerView.scrollToPosition(n);
      }
      return n;
   }
}
