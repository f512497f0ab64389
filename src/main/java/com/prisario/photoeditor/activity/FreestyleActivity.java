/*
 * Shows a collage screen built on one FreeStyleView. The params' photos are decoded off the main
 * thread, and any that fail are skipped; the rest are handed to the view, and the loaded flag then
 * enables the tool buttons. Each tool button swaps a panel, built on first use, into the single
 * menu container in place of the tool bar, and showMainMenu reverses that swap. Frames and the
 * colour picker appear over the collage instead, through the fragment container and the picker
 * view. Back unwinds one layer at a time, and results from the photo picker and the shop reach the
 * background panel through onActivityResult.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import app.crop.rotate.FrameFragment;
import app.event.BackgroundUpdateEvent;
import app.freestyle.FreestyleBackgroundPanel;
import app.freestyle.FreestyleFilterPanel;
import app.freestyle.FreestyleOpacityPanel;
import app.freestyle.FreestyleRatioPanel;
import app.freestyle.FreestyleTemplatePanel;
import app.freestyle.FreestyleTexturePanel;
import app.freestyle.ResourceController;
import helper.RatioProvider;
import media.album.photo.gallery.R;

/**
 * The freestyle collage editor. The photos of its FreestyleParams (intent extra
 * FreestyleParams.TAG) lie on a FreeStyleView, where the user moves, scales and turns them; Layout
 * lays them out anew in a template, Ratio opens the ratio menu, Background the background menu
 * (FreestyleBackgroundPanel: colours, a blurred or picked photo, downloaded groups), Texture the
 * textures over the photos, Frame the frames (FrameFragment). Save draws the canvas OUTPUT_WIDTH
 * pixels wide into a new file in the params' output folder, tells the save listener and finishes
 * with RESULT_OK and the file's path under PhotoEditorActivity.KEY_CROP_PATH.
 */
public class FreestyleActivity extends BaseEditorActivity implements View.OnClickListener {
    /**
     * Width in pixels of the saved collage, handed to FreeStyleView.createBitmap in save.
     */
    public static final int OUTPUT_WIDTH = 1080;
    /** The background menu's photo pick (its "photo" entry) and shop requests. */
    private static final int REQUEST_BACKGROUND_PHOTO = 0x34;
    /**
     * Request codes of the shop screens; either one makes onActivityResult reload the background
     * groups, whatever the result code.
     */
    private static final int REQUEST_SHOP = 34;
    private static final int REQUEST_SHOP_GROUP = 39;
    /**
     * Long-side limit each collage photo is decoded to in loadInBackground: a 4000 x 3000 photo is
     * sampled to 2000 x 1500, then scaled by 1024 / 2000 to 1024 x 768.
     */
    private static final int PHOTO_SIZE = 1024;

    /**
     * Read once in initData; when setup goes on past that point it is non-null and its photo list
     * is non-empty.
     */
    private FreestyleParams params;
    private FreeStyleView freeStyleView;
    private View toolBar;
    private FrameLayout menuContainer;
    /**
     * Ratio last given to setRatio; the view receives its width and height in the same call.
     */
    private RatioEntity ratio;
    /**
     * The menu panels are each built on their first tool click and reused after that; they stay
     * null until then, which the picker listener, showMainMenu and onActivityResult check.
     */
    private FreestyleRatioPanel ratioPanel;
    private FreestyleTemplatePanel templatePanel;
    private FreestyleFilterPanel filterPanel;
    private FreestyleOpacityPanel opacityPanel;
    private FreestyleBackgroundPanel backgroundPanel;
    private FreestyleTexturePanel texturePanel;
    /**
     * Set once the decoded photos reach the view; until then onClick ignores every button except
     * Back, and onBackPressed passes it to leaveEditor.
     */
    private boolean loaded;
    /**
     * One picker view is shared by the frame, border and background tools; its listener decides
     * which of them a picked colour goes to.
     */
    private ColorPickerView colorPicker;
    /** The editing surface; FrameFragment locks it while the frames cover the screen. */
    public FreeStyleView editPanel;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(FreestyleParams.TAG);
        // A missing parcel, or one with no photos, closes the screen at once; finishIf's result
        // becomes initData's, so true stops the setup.
        return finishIf(params == null || params.getPhotos() == null || params.getPhotos().isEmpty(), 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_freestyle;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        freeStyleView = findViewById(R.id.freestyleView);
        toolBar = findViewById(R.id.freestyleTools);
        menuContainer = findViewById(R.id.freestyleMenu);
        // Every button uses this activity as its listener, and onClick tells them apart by id.
        for (int id : new int[]{R.id.freestyleBack, R.id.freestyleSave, R.id.freestyleToolRatio, R.id.freestyleToolTemplate, R.id.freestyleToolBackground, R.id.freestyleToolFilter, R.id.freestyleToolTexture, R.id.freestyleToolBorder, R.id.freestyleToolFrame}) {
            findViewById(id).setOnClickListener(this);
        }
        // editPanel and freeStyleView refer to the same view.
        editPanel = freeStyleView;
        colorPicker = findViewById(R.id.freestylePicker);
        colorPicker.setOnColorPickListener(new ColorPickerView.OnColorPickListener() {
            @Override
            public void onColorPicked(int color) {
                // A colour is routed by what is showing: a FrameFragment on top of the fragment
                // container takes it first, then a visible border (opacity) panel, then a visible
                // background panel. With none of these showing, the colour is dropped.
                Fragment top = getSupportFragmentManager().findFragmentById(R.id.freestyleFragmentContainer);
                if (top instanceof FrameFragment) {
                    ((FrameFragment) top).applyColor(color);
                } else if (opacityPanel != null && opacityPanel.getRootView().isShown()) {
                    opacityPanel.setOpacity(color);
                } else if (backgroundPanel != null && backgroundPanel.getRootView().isShown()) {
                    backgroundPanel.scrollParentTo(color);
                }
            }

            @Override
            public void hideColorPicker() {
                colorPicker.setVisibility(View.GONE);
            }
        });
        unlockWhenToolsClose(editPanel, colorPicker);
        // The second entry of the provider's ratio list is the starting ratio, set on the view
        // before any photo arrives.
        setRatio((RatioEntity) RatioProvider.getRatioList(this).get(1));
        // Loading stays on screen until onDataLoaded hides it, whether or not any photo could be
        // read.
        showLoading(true);
        loadData(params.getPhotos());
    }

    @Override
    protected Object loadInBackground(Object photos) {
        // images and bitmaps grow in step, so index i of one always matches index i of the other;
        // a photo that decodes to null is left out of both.
        List<ImageEntity> images = new ArrayList<>();
        List<Bitmap> bitmaps = new ArrayList<>();
        for (ImageEntity image : (List<ImageEntity>) photos) {
            Bitmap bitmap = PhotoEditorActivity.decode(image.getPath(), PHOTO_SIZE);
            if (bitmap != null) {
                images.add(image);
                bitmaps.add(bitmap);
            }
        }
        // Both lists travel back in one array: element 0 holds the entries and element 1 the
        // bitmaps, in the same order.
        return new Object[]{images, bitmaps};
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        showLoading(false);
        Object[] loadedPhotos = (Object[]) result;
        // If no photo is readable, the screen closes with the unsupported message; checking the
        // bitmap list is enough, since both lists have the same length.
        if (finishIf(((List) loadedPhotos[1]).isEmpty(), R.string.edit_unsupported)) {
            return;
        }
        freeStyleView.setPhotos((List<ImageEntity>) loadedPhotos[0], (List<Bitmap>) loadedPhotos[1]);
        // The tools open only from here on, so they never act on a view that holds no photos.
        loaded = true;
        restoreDraft();
    }

    public FreeStyleView getFreeStyleView() {
        return freeStyleView;
    }

    public int getPhotoCount() {
        return freeStyleView.getPhotoCount();
    }

    public RatioEntity getRatio() {
        return ratio;
    }

    public void setRatio(RatioEntity ratio) {
        this.ratio = ratio;
        freeStyleView.setRatio(ratio.getWidth(), ratio.getHeight());
    }

    private void showMenu(View panel) {
        showMenu(panel, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showMenu(View panel, int height) {
        // Only one menu shows at a time: the container is cleared, and the panel is detached from
        // any earlier parent, because Android refuses to add a view that already has one.
        menuContainer.removeAllViews();
        if (panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        // The panel fills the width; its height is WRAP_CONTENT by default, or the background
        // panel's own height.
        menuContainer.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        toolBar.setVisibility(View.GONE);
        menuContainer.setVisibility(View.VISIBLE);
    }

    /** Closes the open menu; the main tool bar shows again. */
    public void showMainMenu() {
        // Both seek bar rows are hidden too, so a filter or texture slider does not stay on screen
        // after its menu closes.
        findViewById(R.id.filter_seek_bar_layout).setVisibility(View.GONE);
        findViewById(R.id.texture_seek_bar_layout).setVisibility(View.GONE);
        if (backgroundPanel != null) {
            backgroundPanel.hidePanel();
        }
        menuContainer.removeAllViews();
        menuContainer.setVisibility(View.GONE);
        toolBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back is handled before the loaded check, so the screen can be left while photos are
        // still loading.
        if (id == R.id.freestyleBack) {
            onBackPressed();
        } else if (!loaded) {
            return;
        } else if (id == R.id.freestyleSave) {
            save();
        } else if (id == R.id.freestyleToolRatio) {
            if (ratioPanel == null) {
                ratioPanel = new FreestyleRatioPanel(this);
            }
            showMenu(ratioPanel.getRootView());
        } else if (id == R.id.freestyleToolFrame) {
            // Frames go to the fragment container over the collage, not to the menu container, so
            // the tool bar stays as it is.
            showFrames(R.id.freestyleFragmentContainer);
        } else if (id == R.id.freestyleToolTemplate) {
            if (templatePanel == null) {
                templatePanel = new FreestyleTemplatePanel(this, freeStyleView);
            }
            showMenu(templatePanel.getRootView());
        } else if (id == R.id.freestyleToolFilter) {
            if (filterPanel == null) {
                filterPanel = new FreestyleFilterPanel(this, freeStyleView);
                // The close button is wired only when the panel is built; later openings call
                // refresh and reuse the same content view.
                filterPanel.getContentView().findViewById(R.id.e1cFreestyleFilterClose).setOnClickListener(v -> showMainMenu());
            } else {
                filterPanel.refresh();
            }
            showMenu(filterPanel.getContentView());
            filterPanel.updateVisibility(true);
        } else if (id == R.id.freestyleToolBorder) {
            if (opacityPanel == null) {
                opacityPanel = new FreestyleOpacityPanel(this, freeStyleView);
            }
            showMenu(opacityPanel.getRootView());
            opacityPanel.refreshState();
        } else if (id == R.id.freestyleToolBackground) {
            if (backgroundPanel == null) {
                backgroundPanel = new FreestyleBackgroundPanel(this, freeStyleView);
            }
            // The background panel sets its own height instead of wrapping its content.
            showMenu(backgroundPanel.getRootView(), backgroundPanel.getPanelHeight());
        } else if (id == R.id.freestyleToolTexture) {
            if (texturePanel == null) {
                texturePanel = new FreestyleTexturePanel(this, freeStyleView);
                texturePanel.getContentView().findViewById(R.id.k4FreestyleTextureClose).setOnClickListener(v -> showMainMenu());
            } else {
                texturePanel.refresh();
            }
            showMenu(texturePanel.getContentView());
            texturePanel.updateVisibility(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result handled here is for the background panel, so nothing happens if that panel
        // was never opened.
        if (backgroundPanel == null) {
            return;
        }
        // Shop results reload the groups whatever the result code; key_use_group, when present,
        // names the group to select after the reload.
        if (requestCode == REQUEST_SHOP || requestCode == REQUEST_SHOP_GROUP) {
            backgroundPanel.loadData();
            if (data != null && data.getStringExtra("key_use_group") != null) {
                backgroundPanel.selectGroupByName(data.getStringExtra("key_use_group"));
            }
        } else if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("key_selected_photo") != null) {
            String path = ((ImageEntity) data.getParcelableExtra("key_selected_photo")).getPath();
            if (requestCode == REQUEST_BACKGROUND_PHOTO) {
                backgroundPanel.loadImage(path);
            } else if (requestCode == ResourceController.REQUEST_PHOTO) {
                backgroundPanel.updateImage(path);
            }
        }
    }

    /** A new list of background groups arrived: the background menu shows it. */
    @Subscribe
    public void onBackgroundUpdate(BackgroundUpdateEvent event) {
        // Ignored until the background menu has been built.
        if (backgroundPanel != null) {
            backgroundPanel.loadData();
        }
    }

    public FrameBean.Frame getFrame() {
        return freeStyleView.getFrame();
    }

    public void setFrame(FrameBean.Frame frame) {
        freeStyleView.setFrame(frame);
    }

    /** Shows the colour picker over the collage: a touch picks the frame colour from it. */
    public void startColorPicker() {
        showPickerOver(colorPicker, freeStyleView);
    }

    /** The border menu's picker: a touch on the collage picks the border colour. */
    public void showColorPicker() {
        startColorPicker();
    }

    public void hideColorPicker() {
        colorPicker.setVisibility(View.GONE);
    }

    public void closeCurrentMenu() {
        showMainMenu();
    }

    /** Closes the menus and the colour picker over the collage. */
    public void hideAllPanels() {
        showMainMenu();
        colorPicker.setVisibility(View.GONE);
    }

    /** Writes the collage as a new file; the editor closes when it is written. */
    private void save() {
        // The selection is cleared first, so the bitmap is drawn with no photo selected.
        freeStyleView.clearSelection();
        saveAsNewFile(freeStyleView.createBitmap(OUTPUT_WIDTH), params.getOutputDir(), params.getPhotoSaveListener(),
                params.getGoShareDelegate());
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer at a time: a fragment in the container first, then an open menu,
        // and only then leaveEditor, with loaded as its first argument.
        if (backToFragment(R.id.freestyleFragmentContainer)) {
            return;
        } else if (menuContainer.getVisibility() == View.VISIBLE) {
            showMainMenu();
        } else {
            leaveEditor(loaded, true);
        }
    }
}
