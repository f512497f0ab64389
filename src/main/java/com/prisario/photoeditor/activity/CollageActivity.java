package com.prisario.photoeditor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import android.widget.SeekBar;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.collage.CollageView;

import java.util.ArrayList;
import java.util.List;

import app.crop.rotate.FrameFragment;
import app.dialog2.ExportOptionCallback;
import app.view.ViewCapture;
import base.BaseFragment;
import collage.panel.CollageTabPanel;
import collage.panel.RatioPanel;
import helper.RatioProvider;
import media.album.photo.gallery.R;
import util.ToastUtils;

/**
 * The grid collage editor. It lays the photos of its CollageParams (intent extra
 * CollageParams.TAG) out in a CollageView: the Layout tool switches between its grids, Ratio opens
 * the ratio panel, Border sets the width of the border between the cells, Glitch puts a glitch
 * look on the selected photo (none selected: on all), Frame opens the frames (FrameFragment) for
 * the whole collage. Save draws the collage OUTPUT_WIDTH pixels wide into a new file in the
 * params' output folder, tells the save listener and finishes with RESULT_OK and the file's path
 * under PhotoEditorActivity.KEY_CROP_PATH.
 */
public class CollageActivity extends BaseEditorActivity implements View.OnClickListener {
    public static final int OUTPUT_WIDTH = 1080;
    private static final int PHOTO_SIZE = 1024;

    private CollageParams params;
    private CollageView collageView;
    private View toolBar;
    private View menu;
    private FrameLayout menuContent;
    private RatioEntity ratio;
    private RatioPanel ratioPanel;
    private View borderPanel;
    /** The filter menu: filter, effect and glitch tabs. */
    private CollageTabPanel tabPanel;
    private boolean loaded;
    private ColorPickerView colorPicker;
    /** The editing surface; FrameFragment locks it while the frames cover the screen. */
    public CollageView editPanel;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(CollageParams.TAG);
        if (params == null || params.getPhotos() == null || params.getPhotos().isEmpty()) {
            finish();
            return true;
        }
        return false;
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
                R.id.collageToolBorder, R.id.collageToolGlitch, R.id.collageToolFilter, R.id.collageMenuClose, R.id.collageToolFrame}) {
            findViewById(id).setOnClickListener(this);
        }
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
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                editPanel.setLocked(false);
                colorPicker.setVisibility(View.GONE);
            }
        });
        ratio = (RatioEntity) RatioProvider.getRatioList(this).get(1);
        collageView.setRatio(ratio.getWidth(), ratio.getHeight());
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
        if (photos.isEmpty()) {
            ToastUtils.show(this, R.string.edit_unsupported);
            finish();
            return;
        }
        collageView.setPhotos(photos);
        loaded = true;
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
        } else if (id == R.id.collageToolRatio) {
            if (ratioPanel == null) {
                ratioPanel = new RatioPanel(this);
            }
            showMenuPanel(ratioPanel.getContentView());
        } else if (id == R.id.collageToolBorder) {
            if (borderPanel == null) {
                borderPanel = getLayoutInflater().inflate(R.layout.collage_border_panel, menuContent, false);
                SeekBar seekBar = borderPanel.findViewById(R.id.collageBorderSeekBar);
                seekBar.setProgress(Math.round(collageView.getBorderFraction() * 1000));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        collageView.setBorderFraction(progress / 1000f);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });
            }
            showMenuPanel(borderPanel);
        } else if (id == R.id.collageToolFilter || id == R.id.collageToolGlitch) {
            if (tabPanel == null) {
                tabPanel = new CollageTabPanel(this, collageView);
            }
            tabPanel.setupTabs(id == R.id.collageToolFilter ? 100 : 102);
            showMenuPanel(tabPanel.getRootView());
            tabPanel.getRootView().getLayoutParams().height = tabPanel.getPanelHeight();
            tabPanel.onShow();
        } else if (id == R.id.collageToolFrame) {
            showFrames();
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
        ViewGroup.LayoutParams params = colorPicker.getLayoutParams();
        params.width = collageView.getWidth();
        params.height = collageView.getHeight();
        colorPicker.setLayoutParams(params);
        colorPicker.setVisibility(View.VISIBLE);
        colorPicker.setSourceBitmap(ViewCapture.capture(collageView));
        colorPicker.resetPicker();
    }

    /** Closes the menus and the colour picker over the collage. */
    public void hideAllPanels() {
        hideMenuPanel();
        colorPicker.setVisibility(View.GONE);
    }

    /** Opens the frames over the editor; back or their close takes them off. */
    private void showFrames() {
        FrameFragment fragment = new FrameFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.collageFragmentContainer, fragment).addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
        fragment.lockActivityPanel();
    }

    /** Writes the collage as a new file; the editor closes when it is written. */
    private void save() {
        saveAsNewFile(collageView.createBitmap(OUTPUT_WIDTH), params.getOutputDir(), params.getPhotoSaveListener(),
                params.getGoShareDelegate());
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.collageFragmentContainer);
        if (top != null) {
            if (!(top instanceof BaseFragment) || !((BaseFragment) top).onBackPressed()) {
                super.onBackPressed();
            }
        } else if (menu.getVisibility() == View.VISIBLE) {
            resetEditState();
            hideMenuPanel();
        } else if (loaded) {
            confirmExit(false, new ExportOptionCallback() {
                @Override
                public void onPrimaryClick() {
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
