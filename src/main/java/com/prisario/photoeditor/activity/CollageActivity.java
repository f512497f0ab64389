package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.prisario.gallery.entity.ImageEntity;
import com.lfj.crop.CropConfig;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

import app.crop.rotate.FrameFragment;
import collage.panel.CollageEffectPanel;
import collage.panel.CollageTabPanel;
import collage.panel.StickerToolbarController;
import editor.view.DoodleLayer;
import editor.view.EditListener;
import executor.BackgroundExecutor;
import helper.RatioProvider;
import media.album.photo.gallery.R;

/**
 * The grid collage editor. It lays the photos of its CollageParams (intent extra
 * CollageParams.TAG) out in a CollageView: the Layout tool switches between its grids, Ratio and
 * Border open the effect menu (ratio, border, blur and shape tabs) at their tab, Glitch puts a
 * glitch look on the selected photo (none selected: on all), Frame opens the frames
 * (FrameFragment) for the whole collage. Photo adds a picked photo as a layer over the collage
 * (StickerView); a selected layer gets the sticker toolbar (opacity, crop, blend, adjust). Save
 * draws the collage, its layers on top, OUTPUT_WIDTH pixels wide into a new file in the params'
 * output folder, tells the save listener and finishes with RESULT_OK and the file's path under
 * PhotoEditorActivity.KEY_CROP_PATH.
 */
public class CollageActivity extends BaseEditorActivity implements View.OnClickListener {
    public static final int OUTPUT_WIDTH = 1080;
    private static final int PHOTO_SIZE = 1024;
    private static final int REQUEST_PHOTO = 52;
    /** The layer crop's request code in StickerToolbarController. */
    private static final int REQUEST_CROP = 97;

    private CollageParams params;
    private CollageView collageView;
    private View toolBar;
    private View menu;
    private FrameLayout menuContent;
    private RatioEntity ratio;
    /** The ratio, border, blur and shape tabs. */
    private CollageEffectPanel effectPanel;
    private StickerView stickerView;
    private StickerToolbarController stickerToolbar;
    /** The filter menu: filter, effect and glitch tabs. */
    private CollageTabPanel tabPanel;
    private boolean loaded;
    private ColorPickerView colorPicker;
    /** The editing surface; FrameFragment locks it while the frames cover the screen. */
    public CollageView editPanel;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(CollageParams.TAG);
        return finishIf(params == null || params.getPhotos() == null || params.getPhotos().isEmpty(), 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collage;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        collageView = findViewById(R.id.collageView);
        toolBar = findViewById(R.id.collageTools);
        menu = findViewById(R.id.collageMenu);
        menuContent = findViewById(R.id.collageMenuContent);
        for (int id : new int[]{R.id.collageBack, R.id.collageSave, R.id.collageToolLayout, R.id.collageToolRatio,
                R.id.collageToolBorder, R.id.collageToolGlitch, R.id.collageToolFilter, R.id.collageMenuClose, R.id.collageToolFrame,
                R.id.collageToolPhoto}) {
            findViewById(id).setOnClickListener(this);
        }
        stickerView = findViewById(R.id.collageStickerView);
        stickerToolbar = new StickerToolbarController(this, stickerView);
        stickerView.setEditListener(new EditListener() {
            @Override
            public void onLayerCreated(tb.BaseLayer layer) {
            }

            @Override
            public void onLayerSelected(tb.BaseLayer layer) {
                stickerToolbar.setToolbarVisible(true);
            }
        });
        editPanel = collageView;
        colorPicker = findViewById(R.id.collagePicker);
        colorPicker.setOnColorPickListener(new ColorPickerView.OnColorPickListener() {
            @Override
            public void onColorPicked(int color) {
                Fragment top = getSupportFragmentManager().findFragmentById(R.id.collageFragmentContainer);
                if (top instanceof FrameFragment) {
                    ((FrameFragment) top).applyColor(color);
                }
            }

            @Override
            public void hideColorPicker() {
                colorPicker.setVisibility(View.GONE);
            }
        });
        unlockWhenToolsClose(editPanel, colorPicker);
        setRatio((RatioEntity) RatioProvider.getRatioList(this).get(1));
        showLoading(true);
        loadData(params.getPhotos());
    }

    @Override
    protected Object loadInBackground(Object photos) {
        List<CollagePhoto> result = new ArrayList<>();
        for (ImageEntity image : (List<ImageEntity>) photos) {
            Bitmap bitmap = PhotoEditorActivity.decode(image.getPath(), PHOTO_SIZE);
            if (bitmap != null) {
                result.add(new CollagePhoto(image, bitmap));
            }
        }
        return result;
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        showLoading(false);
        List<CollagePhoto> photos = (List<CollagePhoto>) result;
        if (finishIf(photos.isEmpty(), R.string.edit_unsupported)) {
            return;
        }
        collageView.setPhotos(photos);
        loaded = true;
        restoreDraft();
    }

    public CollageView getCollageView() {
        return collageView;
    }

    public RatioEntity getCurrentRatio() {
        return ratio;
    }

    public void setRatio(RatioEntity ratio) {
        this.ratio = ratio;
        collageView.setRatio(ratio.getWidth(), ratio.getHeight());
    }

    /** Drops what the user picked on the collage (the selected photo) before another tool acts. */
    public void resetEditState() {
        collageView.clearSelection();
    }

    private void showMenuPanel(View panel) {
        menuContent.removeAllViews();
        if (panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        menuContent.addView(panel);
        toolBar.setVisibility(View.GONE);
        menu.setVisibility(View.VISIBLE);
        collageView.setPanelHidden(false);
        collageView.invalidate();
    }

    public void hideMenuPanel() {
        if (tabPanel != null && tabPanel.getRootView().getParent() != null) {
            tabPanel.onHide();
        }
        findViewById(R.id.filterSeekBarLayout).setVisibility(View.GONE);
        menuContent.removeAllViews();
        menu.setVisibility(View.GONE);
        toolBar.setVisibility(View.VISIBLE);
        collageView.setPanelHidden(true);
        collageView.invalidate();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.collageBack) {
            onBackPressed();
        } else if (!loaded) {
            return;
        } else if (id == R.id.collageSave) {
            save();
        } else if (id == R.id.collageToolLayout) {
            collageView.setLayout(collageView.getLayout() + 1);
        } else if (id == R.id.collageToolRatio || id == R.id.collageToolBorder) {
            if (effectPanel == null) {
                effectPanel = new CollageEffectPanel(this, collageView, findViewById(R.id.collageParent));
            }
            effectPanel.refreshPanels();
            showMenuPanel(effectPanel.getRootView());
            effectPanel.getRootView().getLayoutParams().height = effectPanel.getPanelHeight();
            effectPanel.selectPage(id == R.id.collageToolRatio ? 0 : 1);
        } else if (id == R.id.collageToolPhoto) {
            PhotoSelectActivity.open(this, REQUEST_PHOTO, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1));
        } else if (id == R.id.collageToolFilter || id == R.id.collageToolGlitch) {
            if (tabPanel == null) {
                tabPanel = new CollageTabPanel(this, collageView);
            }
            tabPanel.setupTabs(id == R.id.collageToolFilter ? 100 : 102);
            showMenuPanel(tabPanel.getRootView());
            tabPanel.getRootView().getLayoutParams().height = tabPanel.getPanelHeight();
            tabPanel.onShow();
        } else if (id == R.id.collageToolFrame) {
            showFrames(R.id.collageFragmentContainer);
        } else if (id == R.id.collageMenuClose) {
            resetEditState();
            hideMenuPanel();
        }
    }

    public FrameBean.Frame getFrame() {
        return collageView.getFrame();
    }

    public void setFrame(FrameBean.Frame frame) {
        collageView.setFrame(frame);
    }

    /** Shows the colour picker over the collage: a touch picks the frame colour from it. */
    public void startColorPicker() {
        showPickerOver(colorPicker, collageView);
    }

    /** Closes the menus and the colour picker over the collage. */
    public void hideAllPanels() {
        hideMenuPanel();
        colorPicker.setVisibility(View.GONE);
    }

    /** Writes the collage, its photo layers drawn over it, as a new file; the editor closes when it is written. */
    private void save() {
        Bitmap bitmap = collageView.createBitmap(OUTPUT_WIDTH);
        if (!stickerView.getStickers().isEmpty()) {
            bitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            float scale = (float) OUTPUT_WIDTH / collageView.getWidth();
            canvas.scale(scale, scale);
            for (Object layer : stickerView.getStickers()) {
                ((tb.BaseLayer) layer).draw(canvas, collageView.getWidth(), collageView.getHeight());
            }
        }
        saveAsNewFile(bitmap, params.getOutputDir(), params.getPhotoSaveListener(), params.getGoShareDelegate());
    }

    /** A picked photo (REQUEST_PHOTO) becomes a layer over the collage; a cropped layer photo (REQUEST_CROP) replaces it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            final ImageEntity image = data.getParcelableExtra("key_selected_photo");
            BackgroundExecutor.getInstance().execute(() -> {
                final Bitmap bitmap = PhotoEditorActivity.decode(image.getPath(), 640);
                if (bitmap != null) {
                    runOnUiThread(() -> stickerView.addSticker(new DoodleLayer(this, bitmap, image.getPath(), 0)));
                }
            });
        } else if (requestCode == REQUEST_CROP && stickerView.getCurrentSticker() != null) {
            DoodleLayer layer = stickerView.getCurrentSticker();
            layer.setFilePath(data.getStringExtra("key_crop_path"));
            layer.setCropConfig((CropConfig) data.getParcelableExtra("key_crop_config"));
            stickerView.reloadSticker(this, layer);
        }
    }

    @Override
    public void onBackPressed() {
        if (backToFragment(R.id.collageFragmentContainer) || stickerToolbar.handleBack()) {
            return;
        } else if (menu.getVisibility() == View.VISIBLE) {
            resetEditState();
            hideMenuPanel();
        } else {
            leaveEditor(loaded, true);
        }
    }
}
