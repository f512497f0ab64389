/*
 * Hosts a photo collage editor. It takes the photos from the launching intent and wraps them for
 * the collage layout, choosing the first layout template for that photo count. The collage
 * container starts as a square as wide as the screen. Menu buttons open the collage tool pages or
 * panels, which act on the shared collage layout or sticker view, and touch handler callbacks
 * slide the top bar out and back in by animating the sliding container's top margin. Results from
 * the picker, crop and mosaic screens return through onActivityResult and change the layout.
 * Saving runs SaveTask on the executor with touches blocked until SaveDoneRunnable restores them,
 * and leaving with back returns the current photo paths to the caller.
 */
package com.prisario.photoeditor.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.photo.editor.R;
import com.photo.editor.model.observer.MediaObserver;
import com.photo.editor.ui.base.BasePanel;
import com.photo.editor.ui.panel.BackgroundPanel;
import com.photo.editor.ui.panel.BorderPanel;
import com.photo.editor.ui.panel.CollageTool;
import com.photo.editor.ui.panel.FilterPanel;
import com.photo.editor.ui.panel.PopupHelper;
import com.photo.editor.ui.panel.ShapePanel;
import com.photo.editor.ui.panel.StickerEditPanel;
import com.photo.editor.ui.panel.StickerSettingsPanel;
import com.photo.editor.ui.panel.TouchHandler;
import com.photo.editor.util.ActivityHelper;
import com.photo.editor.util.EditorUtils;
import com.photo.editor.util.IntentUtils;
import com.photo.editor.util.PhotoLoader;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;
import com.prisario.photoeditor.myview.layout.factory.LayoutFactory;
import com.prisario.photoeditor.myview.layout.model.LayoutInfo;
import com.prisario.photoeditor.myview.sticker.CloseHandler;
import com.prisario.photoeditor.myview.sticker.FlipHandler;
import com.prisario.photoeditor.myview.sticker.StickerItem;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.lb.library.DisplayUtils;
import com.lb.library.FileUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridCollageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ValueAnimator.AnimatorUpdateListener {
   /**
    * Package-private so SaveTask can draw it and SaveDoneRunnable can put its foreground back.
    */
   FrameLayout collageContainer;
   private JigsawModelLayout collageLayout;
   private StickerView stickerView;
   /**
    * Set in initView and by most menu clicks, and cleared only by SaveDoneRunnable; while set,
    * back shows the exit dialog instead of leaving at once.
    */
   boolean hasUnsavedChanges;
   private PopupHelper popupHelper;
   /**
    * Read from the intent: 0 opens collage tool page 3 on openGroupName, 1 opens the sticker panel
    * on that group, and -1 opens nothing.
    */
   private int openKey = -1;
   private String openGroupName;
   private PhotoLoader photoLoader;

   /**
    * Null until the first local image pick (request 6) creates it; getSelectedPaths hands out this
    * same list.
    */
   private ArrayList<String> selectedPaths;

   private CollageTool collageTool;

   private BorderPanel borderPanel;
   private BackgroundPanel backgroundPanel;
   private FilterPanel filterPanel;
   private ShapePanel shapePanel;
   private StickerEditPanel stickerEditPanel;
   private StickerSettingsPanel stickerSettingsPanel;
   /**
    * The panel last toggled in onClick or initView; back and touch ask it to handleBack, and
    * slideInPanel waits for its isReady.
    */
   private BasePanel currentPanel;
   private TouchHandler touchHandler;

   /**
    * Layout params of the sliding container: a topMargin of 0 means the bar is fully shown, and a
    * topMargin of minus its height means fully hidden.
    */
   private LinearLayout.LayoutParams containerParams;
   private FrameLayout slidingContainer;
   /**
    * Both animators report to onAnimationUpdate; their start and end values are set just before
    * each run from the container's current height.
    */
   private ValueAnimator slideInAnimator;
   private ValueAnimator slideOutAnimator;
   private CircularProgressDrawable loadingDrawable;

   private MediaObserver contentObserver;

   /**
    * Also starts building the PhotoLoader on the executor thread, so getPhotoLoader may return
    * null until that task has run.
    */
   @Override
   protected int getLayoutId() {
      TaskExecutor.getInstance().execute(new Runnable() {
         @Override
         public void run() {
            photoLoader = new PhotoLoader(GridCollageActivity.this);
         }
      });
      return R.layout.activity_grid_collage;
   }

   /**
    * 处理Activity通信信息
    */
   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request 2 is the add-photo picker started from onClick.
      if (requestCode == 2 && Activity.RESULT_OK == resultCode) // 添加图片
      {
         Photo mPhotoDatum = data.getParcelableExtra("PHOTO_DATUM");
         // The new photo is appended to the layout's own list, and then a layout is built from
         // template 0 for the new count, e.g. the first 4-photo template after adding a fourth
         // photo.
         List<CollagePhoto> photoDatum = collageLayout.getPhotos();
         photoDatum.add(new CollagePhoto(GridCollageActivity.this, mPhotoDatum));
         LayoutInfo layoutInfo = LayoutFactory.createLayout(this, LayoutFactory.getTemplates(photoDatum.size()), 0);
         collageLayout.setLayoutInfo(layoutInfo);
         int newWidth = collageLayout.getWidth();
         int newHeight = collageLayout.getHeight();
         // Before the layout has been measured its size is 0, so the layout is rebuilt as a square
         // as wide as the screen.
         if (newWidth == 0 || newHeight == 0) {
            newWidth = newHeight = ScreenUtils.getScreenWidth(this);
         }
         setCollageSize(newWidth, newHeight, true);
      } else if (requestCode == 3 && Activity.RESULT_OK == resultCode) // 替换图片
      {
         Photo mPhotoDatum = data.getParcelableExtra("PHOTO_DATUM");
         CollagePhoto photoDatum = new CollagePhoto(GridCollageActivity.this, mPhotoDatum);
         collageLayout.replacePhoto(photoDatum);
      } else if (requestCode == 4 && Activity.RESULT_OK == resultCode) // 裁剪图片结果
      {
         String mNewPath = data.getStringExtra("CROP_PATH");
         collageLayout.replacePath(mNewPath);
      } else if (requestCode == 5 && Activity.RESULT_OK == resultCode) // 马赛克图片结果
      {
         String mNewPath = data.getStringExtra("MOSAIC_PATH");
         collageLayout.replacePath(mNewPath);
      } else if (requestCode == 6 && Activity.RESULT_OK == resultCode) // 选择本地图片
      {
         // Turns the returned content Uri into a file path by reading the MediaStore DATA column,
         // and falls back to the Uri's own path when the query gives no cursor or no row.
         if (data == null || data.getData() == null) {
            return;
         }
         Uri uri = data.getData();
         String[] proj = {MediaStore.Images.Media.DATA};
         ContentResolver resolver = getContentResolver();
         Cursor cursor = resolver.query(uri, proj, null, null, null);
         String path;
         if (cursor == null) {
            path = uri.getPath();
         } else {
            if (cursor.moveToFirst()) {
               int index = cursor.getColumnIndex(proj[0]);
               path = cursor.getString(index);
            } else {
               path = uri.getPath();
            }
            cursor.close();
         }
         if (selectedPaths == null) selectedPaths = new ArrayList<>();
         selectedPaths.add(path);
         collageTool.onPathPicked(path);
      } else if (requestCode == 7 && RESULT_OK == resultCode) { // collage tool group result
         if (collageTool != null) {
            if (data.getBooleanExtra("LOCAL_DATA_CHANGE", false)) {
               collageTool.onDataChanged();
            }
            String currentGroup = data.getStringExtra("USE_GROUP");
            if (currentGroup != null) {
               collageTool.setGroup(currentGroup);
            }
         }
      } else if (requestCode == 8 && RESULT_OK == resultCode) { // sticker group result
         if (stickerEditPanel != null) {
            if (data.getBooleanExtra("LOCAL_DATA_CHANGE", false)) {
               stickerEditPanel.reload();
            }
            String currentGroup = data.getStringExtra("USE_GROUP");
            if (currentGroup != null) {
               stickerEditPanel.setGroup(currentGroup);
            }
         }
      } else if (resultCode == 17)
      {
         setResult(17);
         finish();
      }
   }

   @Override
   public void onAnimationUpdate(final ValueAnimator animation) {
      // Both slide animators feed their current integer into the top margin, and setting the
      // params again makes the container lay out at the new offset.
      this.containerParams.topMargin = (Integer) animation.getAnimatedValue();
      this.slidingContainer.setLayoutParams(this.containerParams);
   }

   /**
    * Layers get back in order, touch handler panels first, then a showing popup, then the collage
    * tool, then the current panel. The first that takes it stops the chain, and a showing popup
    * swallows the press here without being closed. Only when none takes it does the exit flow
    * below run.
    */
   @Override
   public void onBackPressed() {
      // panels
      if (touchHandler.hidePanels(true)) return;
      // popup
      if (popupHelper != null && popupHelper.isShowing()) return;
      // collage tool
      if (collageTool.handleBack()) return;
      // current panel
      if (currentPanel != null && currentPanel.handleBack()) return;
      if (hasUnsavedChanges) {
         // The first listener starts saving instead of leaving. The second sets the photos result
         // and finishes through the superclass, because calling this.onBackPressed again would run
         // the chain once more.
         EditorUtils.showExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
               startSaving();
            }
         }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
               returnPhotosResult();
               GridCollageActivity.super.onBackPressed();
            }
         });
      } else {
         returnPhotosResult();
         super.onBackPressed();
      }
   }

   @Override
   public void onClick(final View v) {
      // Branches that fall through reach the final line and mark the collage changed; back,
      // shuffle and unknown ids return before it.
      final int id = v.getId();

      if (id == R.id.back_button) {
         onBackPressed();
         return;
      } else if (id == R.id.save_button) startSaving();
      else if (id == R.id.menu_layout) {
         // Ids 0 to 3 select pages of the collage tool: layout, adjust, ratio and tool background.
         collageTool.open(0);
      } else if (id == R.id.menu_adjust) {
         collageTool.open(1);
      } else if (id == R.id.menu_ratio) {
         collageTool.open(2);
      } else if (id == R.id.menu_tool_background) {
         collageTool.open(3);
      } else if (id == R.id.menu_border) {
         // Each panel is created and shown on its first click; later clicks call setShown(false)
         // on the same instance, and every click makes it the current panel.
         if (borderPanel == null) {
            borderPanel = new BorderPanel(GridCollageActivity.this, collageLayout);
            borderPanel.setShown(true);
         } else {
            borderPanel.setShown(false);
         }
         currentPanel = borderPanel;
      } else if (id == R.id.menu_background) {
         if (backgroundPanel == null) {
            backgroundPanel = new BackgroundPanel(GridCollageActivity.this, collageLayout);
            backgroundPanel.setShown(true);
         } else {
            backgroundPanel.setShown(false);
         }
         currentPanel = backgroundPanel;
      } else if (id == R.id.menu_filter) {
         if (filterPanel == null) {
            filterPanel = new FilterPanel(GridCollageActivity.this);
            filterPanel.setShown(true);
         } else {
            filterPanel.setShown(false);
         }
         currentPanel = filterPanel;
      } else if (id == R.id.menu_shape) {
         if (shapePanel == null) {
            shapePanel = new ShapePanel(GridCollageActivity.this, collageLayout);
            shapePanel.setShown(true);
         } else {
            shapePanel.setShown(false);
         }
         currentPanel = shapePanel;
      } else if (id == R.id.menu_sticker) {
         if (stickerEditPanel == null) {
            stickerEditPanel = new StickerEditPanel(this, popupHelper, stickerView);
            stickerEditPanel.setShown(true);
         } else {
            stickerEditPanel.setShown(false);
         }
         currentPanel = stickerEditPanel;
      } else if (id == R.id.menu_sticker_settings) {
         if (stickerSettingsPanel == null) {
            stickerSettingsPanel = new StickerSettingsPanel(this, stickerView);
            stickerSettingsPanel.setShown(true);
         } else {
            stickerSettingsPanel.setShown(false);
         }
         currentPanel = stickerSettingsPanel;
      } else if (id == R.id.menu_add_photo) {
         // at most 9 photos in a collage
         if (collageLayout.getPhotoCount() < 9) {
            IntentUtils.openPhotoPicker(this, 2);
         } else {
            ToastUtils.showMessage(this, getString(R.string.max_photo_count, 9));
         }
      } else if (id == R.id.shuffle_button) {
         // Shuffle passes -1 as the template index instead of 0. It relayouts the existing views
         // at the current size rather than rebuilding them, then refreshes the tool to match the
         // new layout.
         int count = collageLayout.getPhotoCount();
         LayoutInfo info = LayoutFactory.createLayout(this, LayoutFactory.getTemplates(count), -1);
         collageLayout.setLayoutInfo(info);
         collageLayout.relayoutViews(collageLayout.getWidth(), collageLayout.getHeight());
         hasUnsavedChanges = true;
         collageTool.refresh();
         return;
      } else {
         return;
      }
      hasUnsavedChanges = true;
   }

   @Override
   protected void onDestroy() {
      // The content observer is unregistered from the resolver here, while the MediaObserver's own
      // unregister runs in onPause.
      DownloadManager.release();
      EditorUtils.release();
      if (contentObserver != null) {
         getContentResolver().unregisterContentObserver(contentObserver);
      }
      super.onDestroy();
      if (collageTool != null) {
         collageTool.release();
      }
      // Collage tool and photo loader are released only if they were created; the loader may still
      // be null if its creation task never ran.
      ActivityHelper.release(this);
      if (photoLoader != null) {
         photoLoader.release();
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Stops the observer while paused; onResume asks it whether media changed in the meantime.
      if (contentObserver != null) {
         contentObserver.unregister();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (contentObserver != null) {
         // The change flag is read before refresh; when it is set, photos whose files are gone are
         // removed from the collage.
         boolean changed = contentObserver.hasChanged();
         contentObserver.refresh();
         if (changed) {
            contentObserver.refresh();
            removeMissingPhotos();
         }
      }
   }

   @Override
   public boolean onTouch(final View v, final MotionEvent event) {
      // Only ACTION_DOWN on the root view is handled, using the same dismissal order as back;
      // returning true consumes the touch so nothing underneath gets it.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         if (touchHandler.hidePanels(true)) return true;
         //popup
         if (popupHelper != null && popupHelper.isShowing()) return true;
         // collage tool
         if (collageTool.handleBack()) return true;
         // current panel
         if (currentPanel != null && currentPanel.handleBack()) return true;
      }
      return false;
   }

   @Override
   protected void initView(View view, final Bundle savedInstanceState) {
      Intent intent = getIntent();
      // PHOTO_DATUM is used without a null check; loadPhotos reads its size at once.
      ArrayList<Photo> photoDatum = intent.getParcelableArrayListExtra("PHOTO_DATUM");
      openKey = intent.getIntExtra("OPEN_KEY", -1);
      openGroupName = intent.getStringExtra("OPEN_GROUP_NAME");
      loadingDrawable = EditorUtils.createLoadingDrawable(this);
      findViewById(R.id.loading_view).setBackground(loadingDrawable);
      view.setOnTouchListener(this);
      slidingContainer = findViewById(R.id.sliding_container);
      containerParams = (LinearLayout.LayoutParams) slidingContainer.getLayoutParams();
      // These 0-to-0 ranges are only placeholders; slideInPanel and slideOutPanel set the real
      // range from the container height before each start.
      slideInAnimator = ObjectAnimator.ofInt(0, 0);
      slideOutAnimator = ObjectAnimator.ofInt(0, 0);
      slideInAnimator.addUpdateListener(this);
      slideOutAnimator.addUpdateListener(this);
      collageLayout = findViewById(R.id.jigsaw_layout);
      collageContainer = findViewById(R.id.collage_container);
      // The photos and the layout info must be set before the size is applied, because
      // rebuildViews lays out the views that these define; e.g. a 1080 px wide screen gives a 1080
      // by 1080 collage.
      loadPhotos(photoDatum);
      int size = ScreenUtils.getScreenWidth(this);
      setCollageSize(size, size, true);
      findViewById(R.id.save_button).setOnClickListener(this);
      findViewById(R.id.back_button).setOnClickListener(this);

      stickerView = findViewById(R.id.sticker_view);
      // Border width for the sticker controls is 10 dp converted to pixels, e.g. 30 px at a
      // density of 3.
      int size2 = DisplayUtils.dpToPx(this, 10.0f);
      StickerItem close = new StickerItem(b.q.a.a.i.b(getResources(), R.drawable.sticker_close, null), 0);
      close.setBorderWidth(size2);
      close.setHandler(new CloseHandler());
      StickerItem flip = new StickerItem(b.q.a.a.i.b(getResources(), R.drawable.sticker_flip, null), 3);
      flip.setBorderWidth(size2);
      flip.setHandler(new FlipHandler());
      // The close and flip items are handed to the sticker view together as its control list.
      stickerView.setStickers(Arrays.asList(close, flip));
      stickerView.setShowBorder(false);
      stickerView.setEditable(true);

      LinearLayout itemView = findViewById(R.id.menu_layout);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_layout, R.string.layout);

      itemView = findViewById(R.id.menu_adjust);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_adjust, R.string.adjust);

      itemView = findViewById(R.id.menu_ratio);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_ratio, R.string.ratio);

      itemView = findViewById(R.id.menu_tool_background);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_tool_background, R.string.tool_background);

      itemView = findViewById(R.id.menu_border);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_border, R.string.border);

      itemView = findViewById(R.id.menu_background);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_background, R.string.background);

      itemView = findViewById(R.id.menu_sticker);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_sticker, R.string.sticker);

      itemView = findViewById(R.id.menu_filter);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_filter, R.string.filter);

      itemView = findViewById(R.id.menu_sticker_settings);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_sticker_settings, R.string.sticker_settings);

      itemView = findViewById(R.id.menu_shape);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_shape, R.string.shape);

      itemView = findViewById(R.id.menu_add_photo);
      itemView.setOnClickListener(this);
      EditorUtils.setItem(itemView, R.drawable.ic_menu_add_photo, R.string.add_photo);

      findViewById(R.id.shuffle_button).setOnClickListener(this);

      // The popup helper is created before the collage tool and the sticker panel, since both take
      // it in their constructors.
      popupHelper = new PopupHelper(this);
      collageTool = new CollageTool(this, popupHelper, collageLayout);

      // Closing a touch handler panel slides the top bar back in and ends editing on the selected
      // piece; opening one slides the bar out.
      touchHandler = new TouchHandler(this, collageLayout, new TouchHandler.Listener() {
         @Override
         public void onPanelClosed() {
            slideInPanel();
            JigsawModelView jigsawModelView = collageLayout.getSelectedView();
            if (jigsawModelView != null) {
               jigsawModelView.setEditing(false);
            }
         }

         @Override
         public void onPanelOpened() {
            slideOutPanel();
         }
      });

      // OPEN_KEY 0 opens the tool background page on the given group, and OPEN_KEY 1 opens the
      // sticker panel on it.
      if (openKey == 0) {
         collageTool.open(3);
         collageTool.setGroup(openGroupName);
      }
      if (openKey == 1) {
         if (stickerEditPanel == null) {
            stickerEditPanel = new StickerEditPanel(this, popupHelper, stickerView);
            stickerEditPanel.setShown(true);
         } else {
            stickerEditPanel.setShown(false);
         }
         stickerEditPanel.setGroup(openGroupName);
         currentPanel = stickerEditPanel;
      }
      // The collage starts marked as changed, so back asks before leaving even when nothing was
      // edited.
      hasUnsavedChanges = true;
      contentObserver = new MediaObserver();
      // Watches external images and their descendant Uris, so onResume can notice photos deleted
      // while the editor was away.
      getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
   }

   /**
    * When a touch handler panel is visible, the bar slides in only if it is fully hidden, and a
    * listener is attached that runs once. Otherwise the collage tool must allow sliding, the
    * current panel must be absent or ready, and the bar must be fully hidden. Any failed check
    * returns without starting the animator.
    */
   public void slideInPanel() {
      if (touchHandler.isVisible()) {
         if (containerParams != null) {
            if (containerParams.topMargin == -slidingContainer.getHeight()) {
               slideInAnimator.setIntValues(-slidingContainer.getHeight(), 0);
               slideInAnimator.addListener(new Animator.AnimatorListener() {
                  @Override
                  public void onAnimationStart(final Animator animation) {
                  }

                  @Override
                  public void onAnimationEnd(final Animator animation) {
                     View container = findViewById(R.id.collage_area);
                     // After the bar is back, the collage may no longer fit the area. If the area
                     // is wider than the collage, the collage is scaled to the area's height at
                     // the same ratio. For example, a 1080x900 area (ratio 1.2) with a 1080x1080
                     // collage (ratio 1.0) gives 900x900.
                     float containerRatio = container.getWidth() / (float) container.getHeight();
                     float collageRatio = collageLayout.getWidth() / (float) collageLayout.getHeight();
                     if (containerRatio > collageRatio) {
                        int height = container.getHeight();
                        int width = (int) (container.getHeight() * collageRatio + 0.5f);
                        setCollageSize(width, height, false);
                     }
                     // The listener removes itself so later slide-ins that skip this branch do not
                     // resize.
                     slideInAnimator.removeAllListeners();
                  }

                  @Override
                  public void onAnimationCancel(final Animator animation) {
                  }

                  @Override
                  public void onAnimationRepeat(final Animator animation) {
                  }
               });
            } else {
               return;
            }
         } else {
            return;
         }
      } else {
         if (collageTool.canSlide()) {
            if (currentPanel == null || currentPanel.isReady()) {
               if (containerParams != null && containerParams.topMargin == -slidingContainer.getHeight()) {
                  slideInAnimator.setIntValues(-slidingContainer.getHeight(), 0);
               } else {
                  return;
               }
            } else {
               return;
            }
         } else {
            return;
         }
      }
      slideInAnimator.start();
   }

   public void slideOutPanel() {
      // Slides out only from fully shown (margin 0) to minus the container height; during an
      // animation, or when already hidden, it does nothing.
      if (containerParams == null || containerParams.topMargin != 0) return;
      slideOutAnimator.setIntValues(0, -slidingContainer.getHeight());
      slideOutAnimator.start();
   }

   public void setCurrentView(JigsawModelView modelView) {
      touchHandler.setView(modelView);
   }

   public void hideOverlay() {
      touchHandler.hidePanels(false);
   }

   /**
    * Sizes the container to the given pixels. When rebuild is true the layout recreates its views
    * at that size; otherwise it relayouts the ones it already has.
    */
   public void setCollageSize(int width, int height, boolean rebuild) {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) collageContainer.getLayoutParams();
      layoutParams.width = width;
      layoutParams.height = height;
      collageContainer.setLayoutParams(layoutParams);
      if (rebuild) {
         collageLayout.rebuildViews(width, height);
      } else {
         collageLayout.relayoutViews(width, height);
      }
   }

   /**
    * 加载layout数据
    */
   public void loadPhotos(ArrayList<Photo> photoDatum) {
      // Always starts from template 0 for the photo count, the same choice as adding a photo.
      final int length = photoDatum.size();

      // Get layout info
      LayoutInfo layoutInfo = LayoutFactory.createLayout(this, LayoutFactory.getTemplates(length), 0);

      // Wrap the photos for the collage
      ArrayList<CollagePhoto> collagePhotos = new ArrayList<>();
      for (int i = 0; i < length; i++) {
         collagePhotos.add(new CollagePhoto(this, photoDatum.get(i)));
      }
      collageLayout.setPhotos(collagePhotos);
      collageLayout.setLayoutInfo(layoutInfo);
   }

   private void startSaving() {
      // require more than 50 MB of free space
      if (EditorUtils.getAvailableSpace() <= 50 * 1000000L) {
         ToastUtils.showResource(this, R.string.storage_not_enough);
         return;
      }
      // Touches are blocked from here until SaveDoneRunnable calls setLoading(false).
      setLoading(true);
      // Selections are cleared so highlights and sticker borders are not drawn into the saved
      // image.
      collageLayout.clearSelections(false);
      stickerView.setSelectedSticker(null);
      boolean transparent = true;
      // A foreground is removed so it is not drawn into the output; transparent becomes false so
      // SaveDoneRunnable knows to put it back.
      if (collageContainer.getForeground() != null) {
         transparent = false;
         collageContainer.setForeground(null);
      }
      TaskExecutor.getInstance().execute(new SaveTask(this, transparent));
   }

   private void returnPhotosResult() {
      ArrayList<Photo> photoDatum = new ArrayList<>();
      // Each collage photo is reported by its original path, not the edited one, as a new Photo in
      // layout order.
      for (CollagePhoto photo : collageLayout.getPhotos()) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeFile(photo.getOriginalPath(), options);
         photoDatum.add(new Photo(photo.getOriginalPath()));
      }
      Intent intent = new Intent();
      intent.putParcelableArrayListExtra("PHOTO_DATUM", photoDatum);
      // This only records the result; the caller of this method still has to finish the activity.
      setResult(RESULT_OK, intent);
   }

   public void setLoading(boolean loading) {
      if (loading) {
         loadingDrawable.start();
         // FLAG_NOT_TOUCHABLE makes the whole window ignore input while the spinner runs.
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      } else {
         loadingDrawable.stop();
         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      }
   }

   public ArrayList<String> getSelectedPaths() {
      return selectedPaths;
   }

   private void removeMissingPhotos() {
      List<CollagePhoto> photos = collageLayout.getPhotos();
      List<CollagePhoto> deletes = new ArrayList<>();
      for (CollagePhoto photo : photos) {
         if (!FileUtils.exists(photo.getPath())) {
            deletes.add(photo);
         }
      }
      if (deletes.size() > 0) {
         // If every photo's file is gone, the editor closes; otherwise only the missing ones are
         // removed from the layout.
         if (deletes.size() == photos.size()) {
            finish();
         } else {
            collageLayout.removePhotos(deletes);
         }
      }
   }

   public PhotoLoader getPhotoLoader() {
      return photoLoader;
   }
}
