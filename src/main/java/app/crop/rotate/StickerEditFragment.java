/*
 * Overlays one picked image, passed in as an ImageEntity argument, as a sticker layer on the
 * editor's current bitmap, with crop, opacity and erase tools. After layout, initView sizes the
 * sticker view to the bitmap's ratio, shows the bitmap as a preview, and loads the picked image
 * through Glide into a DoodleLayer. The opacity and erase panels are created on first use and
 * switch the toolbars between them. Back and Close unwind an open panel before the fragment
 * closes. Crop goes out through an activity result with request code 97, and Save renders the
 * stickers at the source bitmap's full size.
 */
package app.crop.rotate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.lfj.crop.CropConfig;

import app.ids.ResourceIds;
import app.ids.ResourceIdsGroupOne;
import base.BaseFragment;
import editor.panel.AlphaPanel;
import editor.panel.PanelController;
import editor.view.DoodleLayer;
import editor.view.EditListener;
import executor.BackgroundExecutor;
import helper.ImageActions;
import listener.SeekBarListener;
import tb.BaseLayer;
import util.CollectionUtils;

public class StickerEditFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener, SeekBarListener {

  private Bitmap sourceBitmap;
  private PhotoEditorActivity activity;
  private View mainToolbar;
  private View subToolbar;
  private CustomSeekBar opacitySeekBar;
  private TextView valueLabel;
  private AlphaPanel alphaTool;
  private PanelController eraseTool;
  private StickerView stickerView;
  private ImageView previewImage;

  /**
   * The entity is stored under "photo", the same key initView reads it back from.
   */
  public static StickerEditFragment newInstance(ImageEntity entity) {

    StickerEditFragment stickerFragment = new StickerEditFragment();
    Bundle args = new Bundle();
    args.putParcelable("photo", entity);
    stickerFragment.setArguments(args);
    return stickerFragment;
  }

  /**
   * True applies the current layer's pending edit and false cancels it. With no current sticker
   * nothing happens and nothing is redrawn.
   */
  private void flipSticker(boolean enable) {
    DoodleLayer layer = stickerView.getCurrentSticker();
    if (layer != null) {
      if (enable) {
        layer.applyEdit();
      } else {
        layer.cancelEdit();
      }
      stickerView.invalidate();
    }
  }

  /**
   * The panel is built on the first call even when that call hides it. Showing it turns on sticker
   * edit mode and hides the sub toolbar.
   */
  private void showAlphaPanel(boolean show) {
    stickerView.setEditMode(show);
    if (show) {
      subToolbar.setVisibility(View.GONE);
    } else {
      subToolbar.setVisibility(View.VISIBLE);
    }
    if (alphaTool == null) {
      alphaTool = new AlphaPanel(activity, getRootLayout(), stickerView);
    }
    alphaTool.setShowing(show);
  }

  /**
   * Erase hides both toolbars, unlike the opacity panel. The mode is set only when the panel is
   * shown.
   */
  private void showErasePanel(boolean show) {
    if (show) {
      mainToolbar.setVisibility(View.GONE);
      subToolbar.setVisibility(View.GONE);
    } else {
      mainToolbar.setVisibility(View.VISIBLE);
      subToolbar.setVisibility(View.VISIBLE);
    }
    if (eraseTool == null) {
      eraseTool = new PanelController(activity, getRootLayout(), stickerView);
    }
    if (show) {
      eraseTool.setMode(101);
    }
    eraseTool.setPanelVisible(show);
  }

  @Override
  public void close() {
    if (onBackPressed()) {
      return;
    }
    super.close();
  }

  @Override
  protected int getLayoutId() {
    return ResourceIdsGroupOne.fragment_sticker_edit;
  }

  @Override
  protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    rootView.setOnTouchListener(this);
    sourceBitmap = activity.getCurrentBitmap();
    final ImageEntity entity = getArguments().getParcelable("photo");
    // A missing bitmap or argument closes at once and skips the rest of the setup.
    if (null == sourceBitmap || null == entity) {
      close();
      return;
    }
    mainToolbar = rootView.findViewById(ResourceIds.main_toolbar);
    rootView.findViewById(ResourceIds.btn_close).setOnClickListener(this);
    rootView.findViewById(ResourceIds.btn_save).setOnClickListener(this);
    stickerView = rootView.findViewById(ResourceIds.sticker_view);
    previewImage = rootView.findViewById(ResourceIds.image_view);
    final FrameLayout frameLayout = rootView.findViewById(ResourceIds.content_layout);
    // Posting waits for the container to be measured, and loadImage starts only after the sticker
    // view has its final size.
    stickerView.post(new Runnable() {
      @Override
      public void run() {
        // Fit the sticker view into the container keeping the bitmap's aspect ratio
        float frameRatio = (float) frameLayout.getWidth() / frameLayout.getHeight();
        float imageRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
        // For example, a 1080×1400 container (0.771) and a 3000×4000 bitmap (0.75) take the first
        // branch: height 1400, width (int) (1400 × 0.75) = 1050.
        if (frameRatio > imageRatio) {
          params.height = frameLayout.getHeight();
          params.width = (int) (frameLayout.getHeight() * imageRatio);
        } else {
          params.width = frameLayout.getWidth();
          params.height = (int) (frameLayout.getWidth() / imageRatio);
        }
        stickerView.setLayoutParams(params);
        previewImage.setImageBitmap(sourceBitmap);
        loadImage(entity);
      }
    });
    stickerView.setEditListener(new EditListener() {
      @Override
      public void onLayerCreated(BaseLayer layer) {
        // Panels are hidden first so that close() is not absorbed by onBackPressed and reaches
        // super.close().
        if (null != alphaTool && alphaTool.isShowing()) {
          showAlphaPanel(false);
        }
        if (null != eraseTool && eraseTool.isPanelShown()) {
          showErasePanel(false);
        }
        close();
      }
    });
    subToolbar = rootView.findViewById(ResourceIds.sub_toolbar);
    opacitySeekBar = rootView.findViewById(ResourceIds.opacity_seek_bar);
    opacitySeekBar.setOnSeekBarChangeListener(this);
    valueLabel = rootView.findViewById(ResourceIds.opacity_value);
    rootView.findViewById(ResourceIds.btn_crop).setOnClickListener(this);
    rootView.findViewById(ResourceIds.btn_alpha).setOnClickListener(this);
    rootView.findViewById(ResourceIds.btn_erase).setOnClickListener(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = (PhotoEditorActivity) context;
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // With no stickers, progress changes are ignored and the label is not updated either.
    if (CollectionUtils.isEmpty(stickerView.getStickers())) {
      return;
    }
    valueLabel.setText(progress + "");
    // Only the first sticker gets the alpha. For example, progress 50 gives (int) (50 × 255 /
    // 100f) = 127.
    BaseLayer layer = (BaseLayer) stickerView.getStickers().get(0);
    // Progress is a percentage, alpha ranges from 0 to 255
    layer.setAlpha((int) (progress * 255 / 100f));
    stickerView.invalidate();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return true;
  }

  @Override
  public boolean onBackPressed() {
    // In opacity mode Back keeps the edit, as Save does. Returning false tells the caller nothing
    // was consumed.
    if (alphaTool != null && alphaTool.isShowing()) {
      flipSticker(true);
      showAlphaPanel(false);
      return true;
    }
    if (eraseTool != null && eraseTool.isPanelShown()) {
      // Back hides the erase panel.
      showErasePanel(false);
      return true;
    }
    return false;
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == ResourceIds.btn_close) {
      // In opacity mode Close discards the pending edit instead of leaving the fragment.
      if (alphaTool != null && alphaTool.isShowing()) {
        flipSticker(false);
        showAlphaPanel(false);
      } else {
        close();
      }
    } else if (viewId == ResourceIds.btn_save) {
      if (alphaTool != null && alphaTool.isShowing()) {
        flipSticker(true);
        showAlphaPanel(false);
      } else {
        stickerView.setSelectedSticker(null);
        activity.showLoading(true);
        BackgroundExecutor.getInstance().execute(new Runnable() {
          @Override
          public void run() {
            // The output has exactly the source bitmap's size. For example, a 3000-pixel-wide
            // source over a 1050-pixel view gives scale ≈ 2.857.
            float scale = (float) sourceBitmap.getWidth() / stickerView.getWidth();
            final Bitmap result = stickerView.createBitmap(scale, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                activity.showLoading(false);
                activity.updateBitmap(result);
                close();
              }
            });
          }
        });
      }
    } else if (viewId == ResourceIds.btn_crop) {
      // Crop works on the first sticker. It passes that layer's original path and its current crop
      // config, under request code 97.
      DoodleLayer layer = CollectionUtils.isEmpty(stickerView.getStickers()) ? null : (DoodleLayer) stickerView.getStickers().get(0);
      if (layer != null) {
        ImageActions.openCrop(this, 97, layer.getOriginalPath(), layer.getCropConfig());
      }
    } else if (viewId == ResourceIds.btn_alpha) {
      showAlphaPanel(true);
    } else if (viewId == ResourceIds.btn_erase) {
      showErasePanel(true);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result is applied only for code 97 with RESULT_OK, non-null data and a current sticker.
    // The layer's path and config are replaced before it is reloaded.
    if (97 == requestCode) {
      if (Activity.RESULT_OK == resultCode) {
        if (null != data) {
          if (null != stickerView.getCurrentSticker()) {
            String path = data.getStringExtra("key_crop_path");
            CropConfig config = data.getParcelableExtra("key_crop_config");
            DoodleLayer layer = stickerView.getCurrentSticker();
            layer.setFilePath(path);
            layer.setCropConfig(config);
            stickerView.reloadSticker(activity, layer);
          }
        }
      }
    }
  }

  private void loadImage(final ImageEntity entity) {
    activity.showLoading(true);
    // The image is decoded at a 640×640 override size with no disk caching. The loading indicator
    // stays up until the layer is added, or until a failure closes the fragment.
    com.bumptech.glide.Glide
      .with(this)
      .asBitmap()
      .load(entity.getPath())
      .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
      .override(640, 640)
      .into(new com.bumptech.glide.request.target.CustomTarget() {
        @Override
        public void onLoadFailed(Drawable error) {
          activity.showLoading(false);
          close();
        }

        @Override
        public void onLoadCleared(Drawable drawable) {

        }

        @Override
        public void onResourceReady(Object o, com.bumptech.glide.request.transition.Transition loadRequest) {
          onBitmapReady((Bitmap) o, loadRequest);
        }

        public void onBitmapReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition loadRequest) {
          DoodleLayer layer = new DoodleLayer(activity, bitmap, entity.getPath(), 0);
          stickerView.addSticker(layer);
          activity.showLoading(false);
        }
      });
  }
}
