/*
 * Loads the template's frame in initData before any view exists, and ends the screen there if the
 * frame cannot be decoded. The frame's aspect ratio becomes the starting ratio. A layout listener
 * on the canvas refits the poster whenever the canvas size changes, and setRatio refits it for a
 * new ratio. A photo pick is a two-step flow: reselectPhoto records the target place in pickPlace,
 * and onActivityResult fills that place. editMenu records which edit tab is open (-1 for none). It
 * decides how back, hideMenu and place selection behave.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lfj.crop.CropConfig;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.album.AlbumHelper;
import app.photoeditor.template.FilterPanel;
import app.photoeditor.template.GlitchPanel;
import app.photoeditor.template.TemplateAdjustPanel;
import app.photoeditor.template.TemplateMenuPanel;
import media.album.photo.gallery.R;
import panel.BasePanel2;
import util.ToastUtils;

/**
 * The poster template editor: the template (intent extra KEY_TEMPLATE, unpacked: its picture
 * "frame" in getUnzipPath) with a photo in each of its places (optional KEY_PHOTOS fill them in
 * order). Tapping an empty place, or "replace" in the menu, picks its photo. The menu edits the
 * selected photo; its filter item opens the edit menu (adjust / filter / glitch tabs). Save needs a
 * photo in every place; it writes one image OUTPUT_WIDTH wide into the creations folder and ends
 * with RESULT_OK and its path (PhotoEditorActivity.KEY_CROP_PATH).
 */
public class TemplateActivity extends BaseEditorActivity implements View.OnClickListener, TemplateViewGroup.Listener {
    public static final String KEY_TEMPLATE = "key_template";
    public static final String KEY_PHOTOS = "key_photos";
    public static final int OUTPUT_WIDTH = 1080;
    private static final int REQUEST_PHOTO = 64;
    private static final int REQUEST_CROP = 65;
    private static final int REQUEST_EDIT = 66;

    private TemplateBean.Template template;
    private Bitmap frame;
    private float ratio;
    private FrameLayout canvas;
    private TemplateViewGroup templateView;
    private FrameLayout menuContainer;
    private FrameLayout editContainer;
    private View editTabs;
    private TemplateMenuPanel menuPanel;
    private TemplateAdjustPanel adjustPanel;
    private FilterPanel filterPanel;
    private GlitchPanel glitchPanel;
    /**
     * -1 while the main menu shows; otherwise the open edit tab (0, 1 or 2).
     */
    private int editMenu = -1;
    /**
     * Place awaiting a picked photo, -1 when no pick is pending; kept across the trip to the photo
     * picker.
     */
    private int pickPlace = -1;

    public static void start(Activity activity, TemplateBean.Template template, ArrayList<ImageEntity> photos) {
        activity.startActivity(new Intent(activity, TemplateActivity.class).putExtra(KEY_TEMPLATE, template)
                .putParcelableArrayListExtra(KEY_PHOTOS, photos));
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        template = getIntent().getParcelableExtra(KEY_TEMPLATE);
        // A missing template and an undecodable frame both leave frame null and end up in the same
        // finish path.
        frame = template == null ? null : BitmapFactory.decodeFile(template.getUnzipPath() + File.separator + "frame");
        if (finishIf(frame == null, R.string.e3c_template_missing)) {
            // True tells the caller that the screen is already finishing.
            return true;
        }
        // Starting ratio is the frame's own, e.g. a 1080x1350 frame gives 0.8.
        ratio = (float) frame.getWidth() / frame.getHeight();
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e3c_activity_template;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        canvas = findViewById(R.id.e3cTemplateCanvas);
        templateView = findViewById(R.id.e3cTemplateView);
        menuContainer = findViewById(R.id.e3cTemplateMenu);
        editContainer = findViewById(R.id.e3cTemplateEdit);
        editTabs = findViewById(R.id.e3cTemplateTabs);
        findViewById(R.id.e3cTemplateBack).setOnClickListener(this);
        findViewById(R.id.e3cTemplateSave).setOnClickListener(this);
        findViewById(R.id.e3cTemplateTabAdjust).setOnClickListener(this);
        findViewById(R.id.e3cTemplateTabFilter).setOnClickListener(this);
        findViewById(R.id.e3cTemplateTabGlitch).setOnClickListener(this);
        templateView.setTemplate(frame, template.getLocation());
        templateView.setListener(this);
        List<ImageEntity> photos = getIntent().getParcelableArrayListExtra(KEY_PHOTOS);
        // Photos fill places in order; with more photos than places, the extra ones are ignored,
        // and with fewer, the remaining places stay empty.
        for (int i = 0; photos != null && i < photos.size() && i < templateView.getPlaceCount(); i++) {
            templateView.setPhoto(i, new TemplatePhoto(photos.get(i)));
        }
        menuPanel = new TemplateMenuPanel(this, templateView);
        menuContainer.addView(menuPanel.getRootView());
        canvas.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // Refits only on a real size change, and posts the refit so the layout params change
            // after the current layout pass.
            if (r - l != or - ol || b - t != ob - ot) {
                v.post(this::layoutPoster);
            }
        });
    }

    /** The poster as large as the canvas allows at the ratio in force. */
    private void layoutPoster() {
        int width = canvas.getWidth(), height = canvas.getHeight();
        // Before the first layout the canvas has no size, so there is nothing to fit yet.
        if (width == 0 || height == 0) {
            return;
        }
        ViewGroup.LayoutParams params = templateView.getLayoutParams();
        // A canvas wider than the poster fixes the height, else the width: a 1000x800 canvas at
        // ratio 0.8 gives 640x800, and at ratio 1 a 1000x1200 canvas gives 1000x1000.
        if ((float) width / height > ratio) {
            params.height = height;
            params.width = Math.round(height * ratio);
        } else {
            params.width = width;
            params.height = Math.round(width / ratio);
        }
        templateView.setLayoutParams(params);
    }

    /** Ratio codes of the menu: 100 the template's own, then 1:1, 4:5, 3:4, 9:16, 16:9. */
    public void setRatio(int code) {
        float[] ratios = {(float) frame.getWidth() / frame.getHeight(), 1f, 4f / 5, 3f / 4, 9f / 16, 16f / 9};
        // The code is an offset from 100, e.g. 103 selects 3f / 4 (0.75); 100 recomputes the
        // frame's own ratio.
        ratio = ratios[code - 100];
        layoutPoster();
    }

    /** Picks the photo of the selected place, or else of the first empty one. */
    public void reselectPhoto() {
        pickPlace = templateView.getSelectedIndex();
        // The loop runs only while nothing is selected and stops at the first empty place, because
        // pickPlace is then no longer negative.
        for (int i = 0; pickPlace < 0 && i < templateView.getPlaceCount(); i++) {
            if (templateView.getPhotos().get(i) == null) {
                pickPlace = i;
            }
        }
        // Nothing selected and no empty place: no picker opens.
        if (pickPlace < 0) {
            return;
        }
        // One photo only; its result arrives in onActivityResult as REQUEST_PHOTO, where pickPlace
        // tells which place receives it.
        PhotoSelectActivity.open(this, REQUEST_PHOTO, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
    }

    @Override
    public void onPlaceSelected(int index, TemplatePhoto photo) {
        // A tap on an empty place goes straight to the picker; a tap on a filled place only
        // refreshes an open filter or glitch tab for the new selection.
        if (index >= 0 && photo == null) {
            reselectPhoto();
        } else if (editMenu >= 0) {
            refreshEditMenu();
        }
    }

    /** Shows the edit menu on its tab: 0 adjust (rotation), 1 filter, 2 glitch. */
    public void openEditMenu(int tab) {
        // The adjust panel is told it is leaving even when tab 0 is reopened, so it then gets a
        // fresh onShow.
        if (editMenu == 0) {
            adjustPanel.onHide();
        }
        editContainer.removeAllViews();
        // Both seek bars are hidden on every tab switch, so a bar left from the previous tab never
        // shows under the new one.
        findViewById(R.id.filterSeekBarLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.glitchSeekBarLayout).setVisibility(View.INVISIBLE);
        if (tab == 0) {
            if (adjustPanel == null) {
                adjustPanel = new TemplateAdjustPanel(this, templateView);
            }
            editContainer.addView(adjustPanel.getRootView());
            adjustPanel.onShow();
        } else {
            BasePanel2 panel = tab == 1 ? filterPanel : glitchPanel;
            if (panel == null) {
                // Panels are created on first use and then reused, so each one keeps its state
                // between openings.
                panel = tab == 1 ? (filterPanel = new FilterPanel(this, templateView)) : (glitchPanel = new GlitchPanel(this, templateView));
            }
            panel.attachTo(editContainer);
            panel.refreshSelection();
        }
        editMenu = tab;
        editTabs.setVisibility(View.VISIBLE);
        editContainer.setVisibility(View.VISIBLE);
        menuContainer.setVisibility(View.GONE);
    }

    private void refreshEditMenu() {
        // The adjust tab (0) has nothing to refresh on a new selection.
        if (editMenu == 1) {
            filterPanel.refreshSelection();
        } else if (editMenu == 2) {
            glitchPanel.refreshSelection();
        }
    }

    /** Back from the edit menu to the main menu; from the main menu, the photo is deselected. */
    public void hideMenu() {
        if (editMenu >= 0) {
            if (editMenu == 0) {
                adjustPanel.onHide();
            }
            // Resetting editMenu here is what makes the next back leave the screen instead of
            // closing the menu again.
            editMenu = -1;
            editContainer.removeAllViews();
            editContainer.setVisibility(View.GONE);
            editTabs.setVisibility(View.GONE);
            findViewById(R.id.filterSeekBarLayout).setVisibility(View.INVISIBLE);
            findViewById(R.id.glitchSeekBarLayout).setVisibility(View.INVISIBLE);
            menuContainer.setVisibility(View.VISIBLE);
        } else {
            templateView.setSelectedIndex(-1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.e3cTemplateBack) {
            onBackPressed();
        } else if (id == R.id.e3cTemplateSave) {
            save();
        } else if (id == R.id.e3cTemplateTabAdjust) {
            openEditMenu(0);
        } else if (id == R.id.e3cTemplateTabFilter) {
            openEditMenu(1);
        } else if (id == R.id.e3cTemplateTabGlitch) {
            openEditMenu(2);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the main menu leaves the screen; it does not deselect the way hideMenu does.
        if (editMenu >= 0) {
            hideMenu();
        } else {
            super.onBackPressed();
        }
    }

    /** Writes the poster as a new file; every place needs its photo first. */
    private void save() {
        // An empty place is held as a null entry in the photo list, so one null blocks saving.
        if (templateView.getPhotos().contains(null)) {
            ToastUtils.show(this, R.string.e3c_template_fill_all);
            return;
        }
        // The selection is cleared before the poster is rendered.
        templateView.setSelectedIndex(-1);
        // Height follows the ratio in force: at 0.8 it is 1080 / 0.8 = 1350 px.
        saveAsNewFile(templateView.createBitmap(OUTPUT_WIDTH, Math.round(OUTPUT_WIDTH / ratio)), AlbumHelper.collagesPath, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a result without data, or a result reaching an already destroyed
        // screen changes nothing.
        if (resultCode != RESULT_OK || data == null || isDestroyed()) {
            return;
        }
        if (requestCode == REQUEST_PHOTO && pickPlace >= 0) {
            ImageEntity photo = data.getParcelableExtra("key_selected_photo");
            if (photo != null) {
                TemplatePhoto current = templateView.getPhotos().get(pickPlace);
                // An empty place gets a new TemplatePhoto; a filled one keeps its object and only
                // swaps the image, so the view is invalidated by hand to redraw.
                if (current == null) {
                    templateView.setPhoto(pickPlace, new TemplatePhoto(photo));
                } else {
                    current.setPhoto(photo);
                    templateView.invalidate();
                }
            }
            // Cleared even when no photo came back, so a later result cannot land in a stale
            // place.
            pickPlace = -1;
        } else if ((requestCode == REQUEST_CROP || requestCode == REQUEST_EDIT) && templateView.getSelectedPhoto() != null) {
            TemplatePhoto photo = templateView.getSelectedPhoto();
            // Crop and edit results apply to whichever place is selected when the result arrives;
            // the crop config is replaced only when one is returned.
            photo.setRealPath(data.getStringExtra(PhotoEditorActivity.KEY_CROP_PATH));
            CropConfig config = data.getParcelableExtra("key_crop_config");
            if (config != null) {
                photo.setCropConfig(config);
            }
            templateView.invalidate();
        }
    }
}
