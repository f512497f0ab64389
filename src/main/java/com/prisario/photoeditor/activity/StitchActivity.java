/*
 * Hosts the photo stitching editor: it reads StitchParams from the launching intent, fills a
 * StitchView with one StitchPhoto per chosen image, and routes navigation taps either to
 * orientation changes or to tool panels that are built on first use and shown through an
 * OperationManager. The OperationManager callback slides the photo container in and out by
 * animating its top margin. Results from the add, crop, edit and mosaic screens update the view's
 * photos. Saving renders the view into a bitmap, queues it on SaveTaskExecutor and opens the share
 * screen straight away. Leaving returns the current photo list as the activity result.
 */
package com.prisario.photoeditor.activity;

import navigation.NavigationListener;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.dialog2.ExportOptionCallback;
import media.album.photo.gallery.R;
import app.save.ImageSaveTask;
import app.save.SaveTask;
import app.save.SaveTaskExecutor;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.IGoShareDelegate;
import com.prisario.photoeditor.manager.params.ShareParams;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.view.stitch.OnStitchViewOperateListener;
import com.prisario.photoeditor.view.stitch.StitchPreview;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lfj.common.view.navigation.NavigationLayout;
import com.lfj.crop.CropConfig;

import util.DeviceUtils2;
import util.ToastUtils;

import download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

import menu.BaseMenuPanel;
import operation.OperationCallback;
import operation.OperationManager;

import editor.ActivityNavigator;
import editor.BitmapSource;

import executor.BackgroundExecutor;

import media.ImageFormats;
import tool.ToolListenerRegistry;


import panel.AddPhotoPanel;
import stitch.panel.BorderPanel;
import stitch.panel.FilterTabsPanel;
import stitch.panel.ToolbarPanel;

import util.CollectionUtils;
import app.system.StorageUtil;

import helper.NavigationBinder;

public class StitchActivity extends BaseEditorActivity implements View.OnTouchListener, View.OnClickListener, NavigationListener, ValueAnimator.AnimatorUpdateListener {
    /**
     * KEY_CROP_URL and KEY_CROP_CONFIGS read the path and crop settings that the edit and mosaic
     * screens return. KEY_SELECTED_PHOTOS carries one ImageEntity in incoming results and the full
     * list in this activity's own result.
     */
    private static final String KEY_CROP_URL = "key_crop_path";
    private static final String KEY_CROP_CONFIGS = "key_crop_config";
    /**
     * onActivityResult picks its branch from these four request codes, and acts only when the
     * result is RESULT_OK.
     */
    private static final int REQUEST_ADD_PHOTO = 49;
    private static final String KEY_SELECTED_PHOTOS = "key_selected_photo";
    private static final int REQUEST_CROP_PHOTO = 50;
    private static final String KEY_STITCH_PARAMS = StitchParams.TAG;
    private static final int REQUEST_EDIT_PHOTO = 65;
    private static final int REQUEST_MOSAIC = 66;

    private NavigationLayout navigationLayout;
    private StitchParams stitchParams;
    private StitchView stitchView;
    private StitchPreview stitchPreview;
    private ImageView previewToggle;

    /**
     * Each panel is created the first time it is needed and then reused. sizeTool holds a
     * BorderPanel, while borderTool holds a FilterTabsPanel.
     */
    private BorderPanel sizeTool;
    private AddPhotoPanel addPhotoTool;
    private FilterTabsPanel borderTool;
    private ToolbarPanel selectTool;
    private OperationManager operationManager;

    private FrameLayout photoContainer;
    /**
     * Kept as one object so that onAnimationUpdate can change topMargin and reapply the same
     * params on every frame.
     */
    private ConstraintLayout.LayoutParams containerParams;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private View bottomDivider;

    /**
     * Passes the params as an extra and turns off the transition animation; the caller gets the
     * result under requestCode.
     */
    public static void start(Activity activity, int requestCode, StitchParams stitchParams) {
        Intent intent = new Intent(activity, StitchActivity.class);
        intent.putExtra(KEY_STITCH_PARAMS, stitchParams);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    private void setResultPhotos() {
        ArrayList<ImageEntity> photos = getSelectedPhotos();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(KEY_SELECTED_PHOTOS, photos);
        setResult(RESULT_OK, intent);
    }

    /**
     * Builds a new list of the ImageEntity behind each StitchPhoto, in the order StitchView
     * returns them.
     */
    public ArrayList<ImageEntity> getSelectedPhotos() {
        ArrayList<ImageEntity> photos = new ArrayList<>();
        for (StitchPhoto photo : stitchView.getPhotos()) {
            photos.add(photo.getPhoto());
        }
        return photos;
    }

    public void dismissOperation() {
        operationManager.dismiss();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Finishes at once when the intent has no params or an empty photo list, so the code below
        // can count on at least one photo.
        stitchParams = getIntent().getParcelableExtra(KEY_STITCH_PARAMS);
        if (stitchParams == null || CollectionUtils.isEmpty(stitchParams.getPhotos())) {
            finish();
            return;
        }
        final List<ImageEntity> photos = stitchParams.getPhotos();
        rootView.setOnTouchListener(this);
        photoContainer = (FrameLayout) findViewById(R.id.fl_photo_container);
        containerParams = (ConstraintLayout.LayoutParams) photoContainer.getLayoutParams();
        // Both animators start with an empty 0-to-0 range. showPanel and hidePanel set the real
        // range from the container's current height each time they run.
        showAnimator = ValueAnimator.ofInt(0, 0);
        hideAnimator = ValueAnimator.ofInt(0, 0);
        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);

        bottomDivider = findViewById(R.id.divider_tool);
        navigationLayout = (NavigationLayout) findViewById(R.id.nav_layout);
        navigationLayout.setNavigationListener(this);
        NavigationBinder.bind(this, navigationLayout, ActivityNavigator.getInstance().getStitchConfig().getNavigationItems());
        stitchView = (StitchView) findViewById(R.id.stitch_view);
        stitchPreview = (StitchPreview) findViewById(R.id.stitch_preview);
        previewToggle = (ImageView) findViewById(R.id.iv_show);
        previewToggle.setOnClickListener(this);
        // Posted to the view's message queue so the photos are set after initView returns.
        // Orientation 1 is set before the photos are added.
        stitchView.post(new Runnable() {
            @Override
            public void run() {
                stitchView.setOrientation(1);
                List<StitchPhoto> addPhotos = new ArrayList<StitchPhoto>();
                for (ImageEntity p : photos) {
                    addPhotos.add(new StitchPhoto(StitchActivity.this, p));
                }
                stitchView.setPhotos(addPhotos);
            }
        });
        stitchView.setOperateListener(new OnStitchViewOperateListener() {
            @Override
            public void onSelect(StitchPhoto photo) {
                // A null selection closes the active panel. Otherwise the FilterTabsPanel stays in
                // front if it is already showing, and in every other case the selection toolbar is
                // shown.
                if (photo == null) {
                    dismissOperation();
                } else {
                    if (selectTool == null) {
                        selectTool = new ToolbarPanel(StitchActivity.this, stitchView);
                    }
                    if (operationManager.isShowing(borderTool)) {
                        operationManager.show(borderTool);
                    } else {
                        operationManager.show(selectTool);
                    }
                }
            }
        });
        operationManager = new OperationManager(this, new OperationCallback() {
            @Override
            public void onOperationStart(BaseMenuPanel menuPanel) {
                // Bottom panels bring the photo container in when they start, and every start
                // clears the current photo selection.
                if (menuPanel.isBottomPanel()) {
                    showPanel();
                }
                stitchView.setCurrentPhotoNull();
            }

            @Override
            public void onOperationEnd(BaseMenuPanel menuPanel) {
                // Ending a bottom panel slides the container out; ending any other panel brings it
                // back.
                if (menuPanel.isBottomPanel()) {
                    hidePanel();
                } else {
                    showPanel();
                }
            }
        });
        ToolListenerRegistry.getInstance().register(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_stitch;
    }

    @Override
    public void onNavigationSelected(int pageIndex) {
        // Taps that arrive too soon after the previous one are dropped.
        if (!DeviceUtils2.isClickAllowed())
            return;
        // Each navigation child stores its tool id as its tag. Id 0 flips orientation between 1
        // and 0, ids 1 to 3 open panels or a store page, and ids 100 to 105 open the border tabs
        // in that mode; any other id does nothing.
        final int toolId = (int) navigationLayout.getChildAt(pageIndex).getTag();
        if (toolId == 0) {
            if (stitchView.getOrientation() == 1) {
                stitchView.setOrientation(0);
            } else {
                stitchView.setOrientation(1);
            }
        } else if (toolId == 1) {
            if (sizeTool == null) {
                sizeTool = new BorderPanel(this, stitchView);
            }
            operationManager.show(sizeTool);
        } else if (toolId == 2) {
            if (addPhotoTool == null) {
                addPhotoTool = new AddPhotoPanel(this, stitchView);
            }
            operationManager.show(addPhotoTool);
        } else if (toolId == 3) {
            NavigationBinder.openStore(this, "tool.photo.collage.maker.photoeditor");
        } else if (toolId >= 100 && toolId <= 105) {
            applyBorderMode(toolId);
        }
    }

    /**
     * Reuses one FilterTabsPanel and rebuilds its tabs for the given mode before showing it, so
     * moving between ids 100 and 105 keeps the same panel instance.
     */
    public void applyBorderMode(int mode) {
        if (borderTool == null) {
            borderTool = new FilterTabsPanel(this, stitchView);
        }
        borderTool.setupTabs(mode);
        operationManager.show(borderTool);
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the activity is destroyed are dropped before any view is
        // touched.
        if (isDestroyed())
            return;
        if (requestCode == REQUEST_ADD_PHOTO && resultCode == RESULT_OK) {
            if (data != null) {
                // Adds the returned photo, then refreshes the add-photo panel. That panel exists
                // only after tool 2 has been chosen.
                StitchPhoto stitchPhoto = new StitchPhoto(this, (ImageEntity) data.getParcelableExtra(KEY_SELECTED_PHOTOS));
                stitchView.addPhoto(stitchPhoto);
                addPhotoTool.refresh();
            }
        } else if (requestCode == REQUEST_CROP_PHOTO && resultCode == RESULT_OK) {
            if (data != null) {
                StitchPhoto stitchPhoto = new StitchPhoto(this, (ImageEntity) data.getParcelableExtra(KEY_SELECTED_PHOTOS));
                // Crop results replace a photo inside StitchView rather than adding one.
                stitchView.replacePhoto(stitchPhoto);
            }
        } else if (requestCode == REQUEST_EDIT_PHOTO && RESULT_OK == resultCode) {
            if (data != null) {
                // Edit and mosaic results both apply to the photo currently selected in
                // StitchView. Edit also replaces its crop settings, while mosaic keeps them and
                // reloads with both flags set to false.
                String path = data.getStringExtra(KEY_CROP_URL);
                CropConfig cropConfig = data.getParcelableExtra(KEY_CROP_CONFIGS);
                StitchPhoto currentPhoto = stitchView.getCurrentPhoto();
                currentPhoto.setRealPath(path);
                currentPhoto.setCropConfig(cropConfig);
                stitchView.loadPhoto(currentPhoto, true, true);
            }
        } else if (requestCode == REQUEST_MOSAIC && RESULT_OK == resultCode) {
            if (data != null) {
                String mosaicPath = data.getStringExtra(KEY_CROP_URL);
                StitchPhoto currentPhoto = stitchView.getCurrentPhoto();
                currentPhoto.setRealPath(mosaicPath);
                stitchView.loadPhoto(currentPhoto, false, false);
            }
        }
    }

    /**
     * Makes the container visible, then slides it in by animating topMargin from minus its height
     * up to 0. For example, a 300 px container animates from -300 to 0. Nothing is animated if the
     * margin is already 0.
     */
    public void showPanel() {
        photoContainer.setVisibility(View.VISIBLE);
        if (containerParams.topMargin != 0) {
            showAnimator.setIntValues(-photoContainer.getHeight(), 0);
            showAnimator.start();
        }
    }

    /**
     * Slides the container up until its top margin equals minus its height. Once it is at that
     * margin, further calls start nothing, and the view stays VISIBLE.
     */
    public void hidePanel() {
        if (containerParams.topMargin != -photoContainer.getHeight()) {
            hideAnimator.setIntValues(0, -photoContainer.getHeight());
            hideAnimator.start();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for a down event while a panel operation is active makes the root view
        // claim that gesture.
        return event.getAction() == MotionEvent.ACTION_DOWN && operationManager.isOperating();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Shared by both animators: each frame writes the animated value into topMargin and
        // reapplies the params.
        containerParams.topMargin = (Integer) animation.getAnimatedValue();
        photoContainer.setLayoutParams(containerParams);
    }

    @Override
    public void onClick(View v) {
        if (!DeviceUtils2.isClickAllowed())
            return;
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.ok_text) {
            saveStitchedImage();
        } else if (v.getId() == R.id.iv_show) {
            // Toggles the preview. The selected state of the toggle icon mirrors whether the
            // preview is visible.
            if (stitchPreview.getVisibility() == View.VISIBLE) {
                stitchPreview.setVisibility(View.GONE);
                previewToggle.setSelected(false);
            } else {
                stitchPreview.setVisibility(View.VISIBLE);
                previewToggle.setSelected(true);
                // The preview is rebuilt from the view's current photos, orientation, border color
                // and border width every time it opens.
                stitchPreview.show(stitchView.getPhotos(), stitchView.getOrientation(), stitchView.getBorderColor(), stitchView.getBorderWidth());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the preview. It is then ignored while a panel operation runs, and only
        // after that does it ask for confirmation before finishing.
        if (stitchPreview.getVisibility() == View.VISIBLE) {
            stitchPreview.setVisibility(View.GONE);
            previewToggle.setSelected(false);
            return;
        }
        if (operationManager.isOperating()) return;
        confirmExit(false, new ExportOptionCallback() {
            @Override
            public void onPrimaryClick() {
                setResultPhotos(); // 拼图返回时返回选中图片
                StitchActivity.super.onBackPressed();
            }
        });
    }

    public void saveStitchedImage() {
        // Require more than 50 MB of free storage before saving
        if (StorageUtil.getAvailableSpace() <= 50 * 1000 * 1000) {
            ToastUtils.show(this, R.string.storage_not_enough_tips);
            return;
        }
        // Clears the selection before the view is drawn into the bitmap.
        stitchView.setCurrentPhotoNull();
        BitmapSource bitmapSource = new BitmapSource() {
            @Override
            public Bitmap getBitmap() {
                // Scale the stitched content so its cross axis is 720 px
                final int size = 720;
                int width, height;
                float scale;
                // Example: with orientation 1 and a 1080 px wide view holding 3000 px of photos,
                // scale is 720/1080 ≈ 0.667 and the bitmap is 720 × 2000. In the other
                // orientation, the height is the fixed side.
                if (stitchView.getOrientation() == 1) {
                    scale = (float) size / stitchView.getWidth();
                    width = size;
                    height = (int) (stitchView.getAllPhotoHeight() * scale);
                } else {
                    scale = (float) size / stitchView.getHeight();
                    width = (int) (stitchView.getAllPhotoWidth() * scale);
                    height = size;
                }
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                // White fills any area the view does not paint. Scaling the canvas lets
                // stitchView.draw paint at view size into a bitmap of a different size.
                canvas.drawColor(Color.WHITE);
                canvas.scale(scale, scale);
                stitchView.draw(canvas);
                return bitmap;
            }
        };

        // 保存拼图
        SaveTask imageSaveTask = new ImageSaveTask(bitmapSource, stitchParams.getOutputDir(), ImageFormats.formats[0]);
        imageSaveTask.setSaveListener(stitchParams.getPhotoSaveListener());
        SaveTaskExecutor.getInstance().execute(imageSaveTask);

        IGoShareDelegate goShareDelegate = stitchParams.getGoShareDelegate();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ShareActivity.start(StitchActivity.this, new ShareParams().setGoHomeDelegate(stitchParams.getGoHomeDelegate()));
            }
        };
        // When a goShareDelegate is present it decides when to run the share launch; without one,
        // the launch runs right away.
        if (goShareDelegate != null) {
            goShareDelegate.goShare(this, task);
        } else {
            task.run();
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters from the tool registry, cancels all downloads, and releases NavigationBinder
        // on BackgroundExecutor before the base class teardown.
        ToolListenerRegistry.getInstance().unregister(this);
        DownloadManager.cancelAll();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NavigationBinder.release();
            }
        });
        super.onDestroy();
    }
}
