/*
 * Shows story cards in a grid under a collapsing header with its own toolbar, and rebuilds the
 * stories in the background while the page is attached. The constructor finds the views first and
 * then configures the recycler view that uses them. Bus events call the inherited refreshData. Its
 * result from AlbumHelper.getStories arrives in onResultSet and goes to StoryAdapter, which puts a
 * placeholder header at position 0 that the span lookup stretches across the row. The shared
 * refreshTask runs StoryBuilder's refresh on BackgroundExecutor on attach, on data changes and
 * from refreshStories.
 */
package app.gallery.page;

import app.dialog.OptionPickerDialog;

import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MemoryPreviewActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.module.behavior.HeaderLayoutBehavior;
import com.prisario.gallery.module.story.entity.Story;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingItemDecoration;

import app.album.AdController;
import app.album.AlbumHelper;
import app.common.GallerySettings;
import app.common.ViewUtils;
import app.event.ConfigChangeEvent;
import app.event.DataChangeEvent;
import app.event.DataRefreshEvent;
import app.event.StoryChangeEvent;
import app.event.StoryUpdateEvent;
import app.event.FlagEvent;
import app.event.ImageIndexEvent;
import app.event.MainThreadEventBus;
import app.event.RangeEvent;
import app.format.StoryBuilder;
import app.ids.DrawableIds;
import app.ids.ResourceIds;
import res.LayoutIds;
import res.MenuIds;
import app.ids.StringRes;
import app.prefs.StorySp;
import app.story.StoryMusic;

import app.billing.BillingChangeEvent;

import util.DensityUtils;
import app.util.DisplayUtils;

import app.menu.CommonMenuItems;
import app.menu.MenuItemFactory;

import executor.BackgroundExecutor;

import gallery.adapter.HeaderAdapter;
import gallery.adapter.ItemSpacingDecoration;

import org.greenrobot.eventbus.Subscribe;

import loader.ImageLoader;

import behavior.HeaderOffsetListener;

import app.widget.RoundCornerHelper;

import app.grid.ItemSizeProvider;


import java.util.ArrayList;
import java.util.List;

public class StoryFragment
extends BaseGalleryPresenter {
   private View emptyView;
   private GridLayoutManager layoutManager;
   private StoryAdapter adapter;
   private GalleryRecyclerView recyclerView;
   /**
    * Read from the header layout's CoordinatorLayout params and may be null, so each use checks it
    * first.
    */
   private HeaderLayoutBehavior headerBehavior;
   private Toolbar toolbar;
   /**
    * Corner size in pixels for story thumbnails. It is set from 16dp in setupRecyclerView before
    * the adapter exists.
    */
   private int itemSize;
   /**
    * A single Runnable reused for every background rebuild, so each queued run calls the same
    * StoryBuilder refresh.
    */
   private final Runnable refreshTask = () -> StoryBuilder.getInstance().refreshStories();

   public StoryFragment(BaseGalleryActivity baseGalleryActivity) {
      super(baseGalleryActivity);
      this.initViews();
      this.setupRecyclerView();
   }

   /**
    * These package-level accessors let the anonymous span lookup, the header listener and the
    * inner holders read private fields.
    */
   static GridLayoutManager getLayoutManager(StoryFragment storyFragment) {
      return storyFragment.layoutManager;
   }

   static StoryAdapter getAdapter(StoryFragment storyFragment) {
      return storyFragment.adapter;
   }

   static GalleryRecyclerView getRecyclerView(StoryFragment storyFragment) {
      return storyFragment.recyclerView;
   }

   static int getItemSize(StoryFragment storyFragment) {
      return storyFragment.itemSize;
   }

   /**
    * bl means landscape. The span counts are: landscape tablet 3, landscape phone 2, portrait
    * tablet 2, portrait phone 1.
    */
   private int getSpanCount(boolean bl) {
      if (bl) {
         if (DisplayUtils.isTablet(this.activity)) {
            return 3;
         }
         return 2;
      }
      if (DisplayUtils.isTablet(this.activity)) {
         return 2;
      }
      return 1;
   }

   private void setupRecyclerView() {
      // itemSize has to be set before the adapter is created, because each StoryHolder reads it in
      // its constructor.
      this.itemSize = DensityUtils.dp2px(this.activity, 16.0f);
      // Two spacing decorations are stacked: 8dp through SpacingItemDecoration, and 12dp with 16dp
      // through ItemSpacingDecoration, each converted to pixels by DensityUtils.
      this.recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(this.activity, 8.0f), 0));
      this.recyclerView.addItemDecoration(new ItemSpacingDecoration(DensityUtils.dp2px(this.activity, 12.0f), DensityUtils.dp2px(this.activity, 16.0f)));
      // The first span count follows the current orientation; onConfigChange changes it later.
      this.layoutManager = new GridLayoutManager(this.activity, this.getSpanCount(DisplayUtils.isLandscape(this.activity)));
      this.recyclerView.setLayoutManager(this.layoutManager);
      if (this.adapter == null) {
         this.adapter = new StoryAdapter();
         this.recyclerView.setAdapter(this.adapter);
      }
      // The header takes the whole row and each story one cell. With 3 spans, the header covers 3
      // cells and the stories fill 3 per row below it.
      this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){

         @Override
         public int getSpanSize(int position) {
            if (StoryFragment.getAdapter(StoryFragment.this).isHeaderPosition(position)) {
               return StoryFragment.getLayoutManager(StoryFragment.this).getSpanCount();
            }
            return 1;
         }
      });
      // Music is loaded once, when the page sets up its list.
      StoryMusic.loadMusic();
   }

   private void initViews() {
      this.rootView = this.activity.getLayoutInflater().inflate(LayoutIds.storyPage, null);
      this.toolbar = (Toolbar)this.rootView.findViewById(ResourceIds.toolbar);
      if (this.toolbar != null) {
         // Toolbar item clicks are forwarded to the activity's onOptionsItemSelected.
         this.toolbar.setOnMenuItemClickListener(this.activity::onOptionsItemSelected);
         this.toolbar.setTitle("");
         this.toolbar.getMenu().clear();
         this.inflateToolbarMenu(MenuIds.storyMenu);
      }
      ((BaseGalleryActivity)this.activity).tintToolbar(this.toolbar);
      // The tip view's visibility is set here and again on every billing change.
      this.tipView = this.rootView.findViewById(ResourceIds.tipLayout);
      this.updateTipVisibility();
      View headerContent = this.rootView.findViewById(ResourceIds.headerContent);
      View headerLayout = this.rootView.findViewById(ResourceIds.headerLayout);
      this.headerBehavior = (HeaderLayoutBehavior)((CoordinatorLayout.LayoutParams)headerLayout.getLayoutParams()).getBehavior();
      this.emptyView = this.rootView.findViewById(ResourceIds.emptyView);
      this.recyclerView = (GalleryRecyclerView)this.rootView.findViewById(ResourceIds.recyclerView);
      if (this.headerBehavior != null) {
         this.headerBehavior.setOffsetListener(new HeaderOffsetListener(){

            @Override
            public void onScroll(float offset) {
               // Hidden height is the absolute shift of the header content plus the shift of the
               // header layout. A height of 300, content at -100 and layout at 0 give 100 hidden
               // and 200 reported visible.
               int hiddenHeight = (int)((float)Math.abs(headerContent.getTranslationY()) + headerLayout.getTranslationY());
               StoryFragment.getRecyclerView(StoryFragment.this).setHeaderVisibleHeight(headerContent.getHeight() - hiddenHeight);
            }

            @Override
            public void onOffsetChanged(float offset) {
               // The offset is truncated to int and used both as the list's bottom padding and as
               // its bottom offset.
               StoryFragment.getRecyclerView(StoryFragment.this).setPadding(0, 0, 0, (int)offset);
               StoryFragment.getRecyclerView(StoryFragment.this).setBottomOffset((int)offset);
            }
         });
      }
   }

   private void refreshStories() {
      // The stored scan time for this key is reset to 0 before the rebuild is queued, so the
      // rebuild always starts after the reset.
      StorySp.getInstance().setScanStoryTime("_story_address", 0L);
      BackgroundExecutor.getInstance().execute(this.refreshTask);
   }

   @Override
   public List getMenuItems() {
      // Holds the main option, the ad option only when AdController.enabled, a divider, then the
      // extra and last options: four or five entries.
      ArrayList menuItems = new ArrayList();
      menuItems.add(MenuItemFactory.create(DrawableIds.mainOptionIcon, DrawableIds.mainOptionIconSelected, StringRes.mainOption));
      if (AdController.enabled) {
         menuItems.add(MenuItemFactory.create(DrawableIds.adOptionIcon, DrawableIds.adOptionIconSelected, StringRes.adOption));
      }
      menuItems.add(CommonMenuItems.divider());
      menuItems.add(MenuItemFactory.create(DrawableIds.extraOptionIcon, DrawableIds.extraOptionIconSelected, StringRes.extraOption));
      menuItems.add(MenuItemFactory.create(DrawableIds.lastOptionIcon, DrawableIds.lastOptionIconSelected, StringRes.lastOption));
      return menuItems;
   }

   @Override
   public void onRefreshed() {
      // After a refresh, calls animateHeader(true, false) and has the list recompute its
      // decorations; each step is skipped when its view is missing.
      if (this.headerBehavior != null) {
         this.headerBehavior.animateHeader(true, false);
      }
      if (this.recyclerView != null) {
         this.recyclerView.invalidateItemDecorations();
      }
   }

   public void inflateToolbarMenu(int menuRes) {
      // Clearing first keeps menu items from piling up when this is called more than once.
      this.toolbar.getMenu().clear();
      this.toolbar.inflateMenu(menuRes);
      MenuItem moreItem = this.toolbar.getMenu().findItem(ResourceIds.menuMore);
      MenuItem permissionItem = this.toolbar.getMenu().findItem(ResourceIds.menuPermission);
      if (moreItem != null) {
         View view = moreItem.getActionView();
         if (view != null) {
            view.setOnClickListener(view2 -> {
               // When ViewUtils.isDoubleClick reports a double click the tap does nothing;
               // otherwise a picker opens with the items from getMenuItems.
               if (ViewUtils.isDoubleClick()) {
                  return;
               }
               // The activity has to implement MenuPopupBase.MenuItemListener, or this cast throws
               // ClassCastException.
               OptionPickerDialog.newInstance(this.activity, (app.menu.MenuPopupBase.MenuItemListener)this.activity, this.getMenuItems()).show();
            });
         }
      }
      if (permissionItem != null) {
         View view = permissionItem.getActionView();
         if (view != null) {
            // The permission item asks the activity to request storage permission.
            view.setOnClickListener(view2 -> this.activity.requestStoragePermission());
         }
      }
   }

   @Override
   public void attach(ViewGroup viewGroup) {
      super.attach(viewGroup);
      MainThreadEventBus.getInstance().register(this);
      // Until the address request is finished, attach also resets the scan time through
      // refreshStories; after that it only queues the rebuild.
      if (!GallerySettings.getInstance().isRequestAddressFinish()) {
         this.refreshStories();
      } else {
         BackgroundExecutor.getInstance().execute(this.refreshTask);
      }
   }

   @Override
   public void detach() {
      MainThreadEventBus.getInstance().unregister(this);
      super.detach();
   }

   @Subscribe
   public void onAddressResult(FlagEvent flagEvent) {
      // Any address result turns on address story parsing.
      if (!GallerySettings.getInstance().isCanParseAddressStory()) {
         GallerySettings.getInstance().setCanParseAddressStory(true);
      }
      // A true flag refreshes once and marks the address request finished, so later true flags do
      // nothing. A false flag refreshes every time and leaves the request unfinished.
      if (flagEvent.isFlag()) {
         if (!GallerySettings.getInstance().isRequestAddressFinish()) {
            this.refreshStories();
            GallerySettings.getInstance().setRequestAddressFinish(true);
         }
      } else {
         this.refreshStories();
      }
   }

   @Subscribe
   public void onBillingChange(BillingChangeEvent billingChangeEvent) {
      this.updateTipVisibility();
   }

   @Subscribe
   public void onConfigChange(ConfigChangeEvent configChangeEvent) {
      // The adapter is notified so rows are laid out again with the new span count.
      boolean bl = configChangeEvent.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
      this.layoutManager.setSpanCount(this.getSpanCount(bl));
      this.adapter.notifyDataSetChanged();
   }

   @Subscribe
   public void onDataChange(DataChangeEvent dataChangeEvent) {
      this.refreshData();
      // Reloads the list and also queues a background rebuild, unlike the story, index, refresh
      // and range events, which only reload.
      BackgroundExecutor.getInstance().execute(this.refreshTask);
   }

   @Subscribe
   public void onStoryChange(StoryChangeEvent storyChangeEvent) {
      this.refreshData();
   }

   @Subscribe
   public void onStoryChange(StoryUpdateEvent storyUpdateEvent) {
      this.refreshData();
   }

   /** Stories rebuilt, renamed or deleted (StoryBuilder, RenameInputListener, MemoryPreviewActivity). */
   @Subscribe
   public void onStoryChange(app.event.EmptyEventT event) {
      this.refreshData();
   }

   @Subscribe
   public void onDataChange(ImageIndexEvent imageIndexEvent) {
      this.refreshData();
   }

   @Subscribe
   public void onDataChange(DataRefreshEvent dataRefreshEvent) {
      this.refreshData();
   }

   @Subscribe
   public void onDataChange(RangeEvent rangeEvent) {
      this.refreshData();
   }

   @Override
   protected Object getDefaultResult() {
      return AlbumHelper.getStories();
   }

   @Override
   public boolean onBackPressed() {
      // This page never consumes back.
      return false;
   }

   @Override
   protected void onResultSet(Object object) {
      // The result is cast to a List.
      List list = (List)object;
      // An empty list gets no header row, so the grid shows nothing and the empty view is shown.
      this.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
      this.adapter.setStories(list);
   }

   /**
    * Holds its own copy of the stories, with a placeholder at position 0 when the list is not
    * empty. View type 1 is the header and 2 a story card. It also reports row heights as an
    * ItemSizeProvider.
    */
   class StoryAdapter
   extends RecyclerView.Adapter
   implements ItemSizeProvider {
      List stories;
      final int headerType = 1;
      final int storyType = 2;

      StoryAdapter() {
         this.stories = new ArrayList();
      }

      private class HeaderHolder
      extends HeaderAdapter.HeaderViewHolder {
         public HeaderHolder(View view) {
            super(view);
         }
      }

      private class StoryHolder
      extends RecyclerView.ViewHolder
      implements View.OnClickListener {
         TextView titleView;
         ImageView thumbnail;
         /**
          * The story last bound to this holder; the click opens it.
          */
         Story story;
         TextView timeView;
         View container;

         StoryHolder(View view) {
            super(view);
            this.container = view.findViewById(ResourceIds.storyContainer);
            this.thumbnail = view.findViewById(ResourceIds.storyThumbnail);
            this.titleView = view.findViewById(ResourceIds.storyTitle);
            this.timeView = view.findViewById(ResourceIds.storyTime);
            this.itemView.setOnClickListener(this);
            // Corners rounded by itemSize (16dp), fixed when the holder is created.
            RoundCornerHelper.setCorner(this.thumbnail, StoryFragment.getItemSize(StoryFragment.this));
         }

         @Override
         public void onClick(View view) {
            // Opens the preview for the story this holder was last bound to.
            MemoryPreviewActivity.start(StoryFragment.this.activity, this.story);
         }

         public void bind(Story story) {
            this.story = story;
            // Loads the thumbnail through ImageLoader and shows the bucket name as the title and
            // the story time below it.
            ImageLoader.load(StoryFragment.this.activity, story, this.thumbnail);
            this.titleView.setText(this.story.getBucketName());
            this.timeView.setText(this.story.getStoryTime());
         }
      }

      public boolean isHeaderPosition(int position) {
         // A position is a header when its view type is 1, that is, when the story there has album
         // id 10.
         return this.getItemViewType(position) == 1;
      }

      @Override
      public int getItemCount() {
         // The header placeholder is counted too: three stories give four items.
         return this.stories.size();
      }

      @Override
      public int getItemViewType(int position) {
         // Any story with album id 10 gets type 1; every other story gets type 2.
         if (((Story)this.stories.get(position)).getAlbumId() == 10) {
            return 1;
         }
         return 2;
      }

      public void setStories(List list) {
         // The adapter copies the stories into its own list, so later changes to the caller's list
         // do not reach it.
         this.stories.clear();
         this.stories.addAll(list);
         // No header is added to an empty list, so getItemCount stays 0.
         if (!this.stories.isEmpty()) {
            // A placeholder story with album id 10 stands for the header row
            Story story = new Story();
            story.setAlbumId(10);
            this.stories.add(0, story);
         }
         this.notifyDataSetChanged();
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // Header holders need no binding; only story holders receive their story.
         if (holder instanceof StoryHolder) {
            ((StoryHolder)holder).bind((Story)this.stories.get(position));
         }
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
         // Type 1 inflates the header layout, and any other type inflates a story card, neither
         // attached to the parent yet.
         if (viewType == 1) {
            return new HeaderHolder(StoryFragment.this.activity.getLayoutInflater().inflate(LayoutIds.storyHeader, viewGroup, false));
         }
         return new StoryHolder(StoryFragment.this.activity.getLayoutInflater().inflate(LayoutIds.storyItem, viewGroup, false));
      }

      @Override
      public int getItemSize(RecyclerView recyclerView, int viewType) {
         // Unspecified width and height specs let the view measure to the size it asks for.
         int n2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
         int n3 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
         // The header height is always measured from a newly inflated header view.
         if (viewType == 1) {
            View view2 = StoryFragment.this.activity.getLayoutInflater().inflate(LayoutIds.storyHeader, null);
            view2.measure(n2, n3);
            return view2.getMeasuredHeight();
         }
         // Reuse the height of a laid-out row when there is one
         for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (recyclerView.getChildViewHolder(child) instanceof StoryHolder) {
               return child.getHeight();
            }
         }
         // When no story row is laid out, a new story view is inflated and measured instead.
         View view3 = StoryFragment.this.activity.getLayoutInflater().inflate(LayoutIds.storyItem, null);
         view3.measure(n2, n3);
         return view3.getMeasuredHeight();
      }
   }
}
