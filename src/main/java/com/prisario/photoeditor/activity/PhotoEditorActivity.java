/*
 * Runs the single-photo editor and provides the decode helper that the other editors call. A
 * loaded bitmap becomes currentBitmap, the full editing copy, plus a smaller previewSource. The
 * filter, adjust and beauty panels change only filter and adjustFilters, which requestRender
 * applies to previewSource on a single background thread; closePanel applies the same chain to
 * currentBitmap on confirm. Every confirmed panel or tool result goes through updateBitmap, which
 * pushes the old bitmap onto a bounded undo stack and clears redo. Save applies an open panel
 * first, and Back closes a fragment or panel before leaving.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lfj.common.view.navigation.NavigationLayout;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.lfj.crop.CropConfig;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.editor.curve.CurveView;
import com.prisario.photoeditor.view.editor.frame.FrameView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adapter.GlitchAdapter;
import adjust.AdjustFilter;
import adjust.ChannelCurveFilter;
import adjust.CurveFilter;
import adjust.RgbCurveFilter;
import app.crop.rotate.BlurEditorFragment;
import app.crop.rotate.CanvasToolFragment;
import app.crop.rotate.CropFragment;
import app.crop.rotate.EditorHost;
import app.crop.rotate.FrameToolFragment;
import app.crop.rotate.MosaicFragment;
import app.crop.rotate.PosterEditFragment;
import app.crop.rotate.StickerEditFragment;
import app.panel.ColorAdjustPanel;
import app.panel.FilterPanel;
import app.save.FileSaver;
import app.save.ImageSaveTask;
import app.save.SaveTaskExecutor;
import beauty.Beauty1Filter;
import beauty.BeautyMultiFilter;
import beauty.BeautyTwoThreeFilter;
import editor.ActivityNavigator;
import editor.EditorConfig;
import filter.Filter;
import helper.NavigationBinder;
import listener.SeekBarListener;
import media.ImageFormats;
import media.album.photo.gallery.R;
import navigation.NavigationListener;
import panel.BasePanel2;
import util.ToastUtils;
import values.FilterValues;

/**
 * The single-photo editor. It loads the photo of its EditorParams (intent extra EditorParams.TAG),
 * at most MAX_SIZE pixels on its longer side and turned upright, and offers the tools of
 * EditorConfig.getEditorTools(): the filter, adjust and beauty panels preview on a smaller copy and
 * apply on confirm; the other tools are fragments that hand back a new bitmap (updateBitmap). Every
 * applied edit can be undone. Save writes the result (with its frame) as a new file into the
 * params' output folder, tells the save listener, and finishes with RESULT_OK and the file's path
 * under KEY_CROP_PATH.
 */
public class PhotoEditorActivity extends BaseEditorActivity implements EditorHost, NavigationListener, View.OnClickListener {
    /**
     * Extra keys shared with the crop screens: the result path and crop config go back under the
     * first two, and a picked photo arrives under KEY_SELECTED_PHOTO.
     */
    public static final String KEY_CROP_PATH = "key_crop_path";
    public static final String KEY_CROP_CONFIG = "key_crop_config";
    public static final String KEY_SELECTED_PHOTO = "key_selected_photo";
    private static final int REQUEST_ADD_PHOTO = 60;
    /**
     * Long-side limit for the editing copy: a 4000 x 3000 photo is held at 2048 x 1536.
     */
    private static final int MAX_SIZE = 2048;
    /**
     * Long-side limit for previewSource, the copy that panels render on while open: 2048 x 1536
     * becomes 1080 x 810.
     */
    private static final int PREVIEW_SIZE = 1080;
    /**
     * At most ten earlier photos are kept for undo; when an eleventh is pushed, the oldest is
     * dropped.
     */
    private static final int MAX_HISTORY = 10;

    protected EditorParams params;
    protected String imagePath;
    /**
     * The full editing bitmap with every applied edit; null until loading ends, which the tool and
     * save handlers check.
     */
    private Bitmap currentBitmap;
    /**
     * A scaled copy of currentBitmap, or the same object when that is already within PREVIEW_SIZE;
     * rebuilt in showBitmap whenever currentBitmap changes.
     */
    private Bitmap previewSource;
    /**
     * Kept apart from the bitmaps and drawn over them in showPreview and save.
     */
    private FrameBean.Frame frame;
    /**
     * The last non-null crop config given to updateBitmap; it goes back with the saved path.
     */
    private CropConfig cropConfig;
    /**
     * push and pop work at the head, so the newest bitmap is first and removeLast drops the
     * oldest.
     */
    private final ArrayDeque<Bitmap> undoStack = new ArrayDeque<>();
    private final ArrayDeque<Bitmap> redoStack = new ArrayDeque<>();
    private final ExecutorService renderExecutor = Executors.newSingleThreadExecutor();
    private volatile int renderGeneration;
    private ImageView imageView;
    private View undoButton;
    private View redoButton;
    private NavigationLayout toolBar;
    private FrameLayout panelContainer;
    private View panelBar;
    /**
     * The panel open in the container, or null while the tool bar shows; tools are refused while
     * it is set.
     */
    private BasePanel2 panel;
    /**
     * Kept across openings, unlike the filter and beauty panels, which are built new each time.
     */
    private ColorAdjustPanel adjustPanel;
    private final Filter noFilter = new Filter();
    /**
     * filter is never null: applyFilter and resetPanelState set noFilter when there is no filter,
     * and isNone makes render skip it.
     */
    private Filter filter = noFilter;
    private List adjustFilters;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        params = getIntent().getParcelableExtra(EditorParams.TAG);
        ImageEntity entity = params == null ? null : params.getImageEntity();
        imagePath = entity == null ? null : entity.getPath();
        // A missing params, entity or path closes the screen before any view is set up.
        return finishIf(imagePath == null, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_editor;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        imageView = findViewById(R.id.editorImage);
        undoButton = findViewById(R.id.editorUndo);
        redoButton = findViewById(R.id.editorRedo);
        toolBar = findViewById(R.id.editorTools);
        panelContainer = findViewById(R.id.editorPanelContainer);
        panelBar = findViewById(R.id.editorPanelBar);
        findViewById(R.id.editorBack).setOnClickListener(this);
        findViewById(R.id.editorSave).setOnClickListener(this);
        findViewById(R.id.editorPanelCancel).setOnClickListener(this);
        findViewById(R.id.editorPanelConfirm).setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // The tool bar gets the configured editor tools; onNavigationSelected reads each entry's
        // tool id from its tag.
        NavigationBinder.bind(this, toolBar, ActivityNavigator.getConfig().getEditorTools());
        toolBar.setNavigationListener(this);
        // render applies the adjust filters in this order, and resetPanelState relies on the curve
        // filter being at index 0.
        adjustFilters = new ArrayList(Arrays.asList(new CurveFilter(0), new AdjustFilter(AdjustFilter.BRIGHTNESS),
                new AdjustFilter(AdjustFilter.CONTRAST), new AdjustFilter(AdjustFilter.SATURATION),
                new RgbCurveFilter(), new ChannelCurveFilter(), new AdjustFilter(AdjustFilter.SHARPEN),
                new AdjustFilter(AdjustFilter.VIGNETTE)));
        // Both history buttons start disabled and dimmed, since the stacks start empty.
        updateHistoryButtons();
        showLoading(true);
        loadData(imagePath);
    }

    @Override
    protected Object loadInBackground(Object path) {
        return decode((String) path, MAX_SIZE);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        showLoading(false);
        // A photo that cannot be decoded closes the screen with the unsupported message.
        if (!finishIf(result == null, R.string.edit_unsupported)) {
            showBitmap((Bitmap) result);
        }
    }

    /** The photo at path, upright, scaled down so its longer side is at most maxSize; null if unreadable. */
    public static Bitmap decode(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the size; a zero or negative size, as left by a failed read,
        // means the file cannot be decoded.
        decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the sampled long side would still reach maxSize: 8000 x
        // 6000 at maxSize 2048 stops at 2, since 8000 / 4 = 2000 is below 2048, so the decode
        // gives about 4000 x 3000.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The matrix does the exact scaling: 4000 x 3000 gets 2048 / 4000 = 0.512, giving 2048 x
        // 1536, while a bitmap already within maxSize keeps scale 1.
        float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        try {
            // The EXIF orientation turns the image upright; any value other than the three plain
            // rotations, mirrored ones included, gets no turn.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
        } catch (Exception ignored) {
            // no readable EXIF: keep the stored orientation
        }
        // An identity matrix (scale 1 and no turn) keeps the decoded bitmap without a copy.
        Bitmap upright = matrix.isIdentity() ? bitmap
                : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The result is always a mutable ARGB_8888 bitmap, copied only when the one in hand is
        // not.
        return upright.isMutable() && upright.getConfig() == Bitmap.Config.ARGB_8888 ? upright
                : upright.copy(Bitmap.Config.ARGB_8888, true);
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        // A missing or unreadable file gives null through the IOException path, and decode then
        // treats the file as unreadable.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private void showBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        float scale = Math.min(1f, PREVIEW_SIZE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        previewSource = scale >= 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // With a panel open, the new photo is shown through the panel's filters; otherwise it is
        // shown plain.
        if (panel != null) {
            requestRender();
        } else {
            showPreview(previewSource);
        }
    }

    private void showPreview(Bitmap bitmap) {
        // The frame is drawn over what is shown each time, so changing the frame needs no new
        // render.
        imageView.setImageBitmap(frame == null ? bitmap : FrameView.drawFrame(bitmap, frame));
    }

    public String getImagePath() {
        return imagePath;
    }

    /** The photo with every applied edit, at full editing size. */
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /** A tool's result replaces the photo; the previous one goes to the undo history. */
    public void updateBitmap(Bitmap bitmap) {
        updateBitmap(bitmap, false, true, null);
    }

    /**
     * Replaces the photo: clearFrame also drops the frame, record keeps the previous photo for
     * undo, and a crop's config (how it was cut from the photo) is kept for the result.
     */
    public void updateBitmap(Bitmap bitmap, boolean clearFrame, boolean record, CropConfig cropConfig) {
        // A null bitmap is ignored, so a tool that returns nothing leaves the photo and the
        // history untouched.
        if (bitmap == null) {
            return;
        }
        // record pushes the old photo and clears redo, since a new edit ends the redo path; with
        // record false, the old photo is simply replaced.
        if (record && currentBitmap != null) {
            undoStack.push(currentBitmap);
            while (undoStack.size() > MAX_HISTORY) {
                undoStack.removeLast();
            }
            redoStack.clear();
        }
        if (clearFrame) {
            frame = null;
        }
        if (cropConfig != null) {
            this.cropConfig = cropConfig;
        }
        showBitmap(bitmap);
        updateHistoryButtons();
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    /** The frame drawn around the photo (null: none); it is part of the saved image. */
    public void applyFrame(FrameBean.Frame frame) {
        this.frame = frame;
        showPreview(previewSource);
    }

    /** Shows a tool over the editor; Back or the tool's close takes it off again. */
    public void showFragment(Fragment fragment) {
        // Tools stack on the back stack, so backToFragment in onBackPressed pops them before Back
        // reaches panels or the editor.
        getSupportFragmentManager().beginTransaction().add(R.id.editorFragmentContainer, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    private void updateHistoryButtons() {
        undoButton.setEnabled(!undoStack.isEmpty());
        undoButton.setAlpha(undoStack.isEmpty() ? 0.4f : 1f);
        redoButton.setEnabled(!redoStack.isEmpty());
        redoButton.setAlpha(redoStack.isEmpty() ? 0.4f : 1f);
    }

    // ---- panels (EditorHost) ----

    @Override
    public View getRootLayout() {
        return contentView;
    }

    @Override
    public void applyFilter(Filter filter) {
        this.filter = filter == null ? noFilter : filter;
        requestRender();
    }

    @Override
    public void requestRender() {
        // The generation is bumped before the null check, so even a call with nothing to draw
        // drops any render still queued.
        final int generation = ++renderGeneration;
        final Bitmap source = previewSource;
        if (source == null) {
            return;
        }
        renderExecutor.execute(() -> {
            // Checked again before showing, so a render that finishes after a newer request, or
            // after resetPanelState, is not shown.
            if (generation != renderGeneration) {
                return;
            }
            final Bitmap result = render(source);
            runOnUiThread(() -> {
                if (generation == renderGeneration && !isDestroyed()) {
                    // If a filter failed, the plain preview source is shown.
                    showPreview(result == null ? source : result);
                }
            });
        });
    }

    @Override
    public List getAdjustFilters() {
        return adjustFilters;
    }

    /** source through the chosen filter, then every adjust filter moved from its default; null if a filter fails. */
    private Bitmap render(Bitmap source) {
        Bitmap result = source;
        try {
            if (!filter.isNone()) {
                result = filter.apply(result);
            }
            for (Object item : adjustFilters) {
                // Adjust filters left at their default are skipped, so an untouched panel costs no
                // work.
                if (!FilterValues.isDefault((Filter) item)) {
                    result = ((Filter) item).apply(result);
                }
            }
        } catch (Throwable e) {
            // shader filters need a GL device
            runOnUiThread(() -> ToastUtils.show(this, R.string.e1_filter_failed));
            // A null result makes requestRender show the unfiltered source and makes closePanel
            // keep the panel open.
            return null;
        }
        return result;
    }

    private void openPanel(BasePanel2 newPanel) {
        panel = newPanel;
        panelContainer.removeAllViews();
        panel.attachTo(panelContainer);
        toolBar.setVisibility(View.GONE);
        panelBar.setVisibility(View.VISIBLE);
    }

    /** Closes the open panel, applying its look to the photo or dropping it. */
    private void closePanel(boolean apply, final Runnable then) {
        // Only a chosen filter or a moved adjust value counts as a change; confirming with neither
        // just closes the panel.
        final boolean changed = !filter.isNone() || !allAdjustDefault();
        if (apply && changed) {
            showLoading(true);
            // The full editing bitmap is rendered here, not the preview, so the applied look has
            // MAX_SIZE resolution.
            final Bitmap source = currentBitmap;
            renderExecutor.execute(() -> {
                final Bitmap result = render(source);
                runOnUiThread(() -> {
                    showLoading(false);
                    // On failure the loading ends, the panel stays open and then is not run, so a
                    // save waiting on it does not start.
                    if (result == null) {
                        return;
                    }
                    // The reset comes before updateBitmap so that showBitmap sees no panel and
                    // shows the result plainly; updateBitmap then records the old photo for undo.
                    resetPanelState();
                    updateBitmap(result);
                    if (then != null) {
                        then.run();
                    }
                });
            });
            return;
        }
        resetPanelState();
        showPreview(previewSource);
        if (then != null) {
            then.run();
        }
    }

    private boolean allAdjustDefault() {
        for (Object item : adjustFilters) {
            if (!FilterValues.isDefault((Filter) item)) {
                return false;
            }
        }
        return true;
    }

    private void resetPanelState() {
        // Bumping the generation drops any preview render still queued for the panel being closed.
        renderGeneration++;
        filter = noFilter;
        CurveFilter curve = (CurveFilter) adjustFilters.get(0);
        for (float[] points : new float[][]{curve.getRgbPoints(), curve.getRedPoints(), curve.getGreenPoints(), curve.getBluePoints()}) {
            for (int i = 0; i < points.length; i++) {
                // Each curve returns to evenly spaced values from 0 to 1: five points become 0,
                // 0.25, 0.5, 0.75 and 1.
                points[i] = i / (float) (points.length - 1);
            }
        }
        curve.updateCurves();
        View curveView = findViewById(R.id.curveView);
        if (curveView instanceof CurveView) {
            ((CurveView) curveView).reset();
        }
        for (Object item : adjustFilters) {
            FilterValues.setValue((Filter) item, FilterValues.getDefaultValue((Filter) item));
        }
        // The adjust panel is kept between openings, so its open sub-tool is backed out and its
        // list is redrawn with the reset values.
        if (panel == adjustPanel && adjustPanel != null) {
            adjustPanel.onBackPressedInPanel();
            adjustPanel.setToolsVisible(false);
            RecyclerView list = adjustPanel.getContentView().findViewById(R.id.adjustRecycler);
            list.getAdapter().notifyDataSetChanged();
        }
        findViewById(R.id.filterSeekBarLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.adjustSeekBarLayout).setVisibility(View.INVISIBLE);
        panelContainer.removeAllViews();
        panel = null;
        toolBar.setVisibility(View.VISIBLE);
        panelBar.setVisibility(View.GONE);
    }

    // ---- tools ----

    @Override
    public void onNavigationSelected(int index) {
        // Tools are refused until a photo is loaded and while a panel is open.
        if (currentBitmap == null || panel != null) {
            return;
        }
        // Each tool bar child carries its tool id as an Integer tag.
        int tool = (Integer) toolBar.getChildAt(index).getTag();
        if (tool == EditorConfig.TOOL_FILTER) {
            openPanel(new FilterPanel(this, this));
        } else if (tool == EditorConfig.TOOL_ADJUST) {
            if (adjustPanel == null) {
                adjustPanel = new ColorAdjustPanel(this, this);
            }
            openPanel(adjustPanel);
        } else if (tool == EditorConfig.TOOL_BEAUTY) {
            openPanel(new BeautyPanel());
        } else if (tool == EditorConfig.TOOL_CROP) {
            showFragment(CropFragment.newInstance(null));
        } else if (tool == EditorConfig.TOOL_MOSAIC) {
            showFragment(new MosaicFragment());
        } else if (tool == EditorConfig.TOOL_BLUR) {
            showFragment(new BlurEditorFragment());
        } else if (tool == EditorConfig.TOOL_FRAME) {
            showFragment(new FrameToolFragment());
        } else if (tool == EditorConfig.TOOL_CANVAS) {
            showFragment(new CanvasToolFragment());
        } else if (tool == EditorConfig.TOOL_POSTER) {
            showFragment(new PosterEditFragment());
        } else if (tool == EditorConfig.TOOL_ADD_PHOTO) {
            // One photo is picked; onActivityResult opens it as a sticker.
            PhotoSelectActivity.open(this, REQUEST_ADD_PHOTO, new PhotoSelectCallback(),
                    new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            ImageEntity photo = data.getParcelableExtra(KEY_SELECTED_PHOTO);
            if (photo != null) {
                showFragment(StickerEditFragment.newInstance(photo));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editorBack) {
            onBackPressed();
        } else if (id == R.id.editorUndo && !undoStack.isEmpty()) {
            // Undo moves the current photo onto redo and shows the most recent one from undo; redo
            // does the reverse.
            redoStack.push(currentBitmap);
            showBitmap(undoStack.pop());
            updateHistoryButtons();
        } else if (id == R.id.editorRedo && !redoStack.isEmpty()) {
            undoStack.push(currentBitmap);
            showBitmap(redoStack.pop());
            updateHistoryButtons();
        } else if (id == R.id.editorPanelCancel) {
            closePanel(false, null);
        } else if (id == R.id.editorPanelConfirm) {
            closePanel(true, null);
        } else if (id == R.id.editorSave && currentBitmap != null) {
            // With a panel open, its look is applied first, and save runs only after that render
            // succeeds.
            if (panel != null) {
                closePanel(true, this::save);
            } else {
                save();
            }
        }
    }

    /** Writes the edited photo, framed, as a new file; the editor closes when it is written. */
    protected void save() {
        // The frame is drawn on the full editing bitmap here, before the task is built.
        final Bitmap result = frame == null ? currentBitmap : FrameView.drawFrame(currentBitmap, frame);
        // A .png source uses ImageFormats.formats[2]; every other path uses formats[0].
        String extension = imagePath.toLowerCase().endsWith(".png") ? ImageFormats.formats[2] : ImageFormats.formats[0];
        // The task receives the finished bitmap through a lambda that returns it unchanged.
        final ImageSaveTask task = new ImageSaveTask(() -> result, params.getOutputDir(), extension,
                params.getImageEntity(), FileSaver.MODE_NEW_FILE);
        task.setSaveListener(params.getPhotoSaveListener());
        // When the task finishes, the loading ends and onSaved receives the task's results.
        task.setFinishAction(this, params.getGoShareDelegate(), () -> {
            showLoading(false);
            onSaved(task.getResults());
        });
        showLoading(true);
        SaveTaskExecutor.getInstance().execute(task);
    }

    /** The file is written (paths holds it; empty when the save failed). */
    protected void onSaved(List paths) {
        // A missing or empty list means nothing was written, so the screen stays open.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // Only the first path is returned; cropConfig is null if no updateBitmap call has passed
        // one.
        setResult(RESULT_OK, new Intent().putExtra(KEY_CROP_PATH, (String) paths.get(0)).putExtra(KEY_CROP_CONFIG, cropConfig));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (backToFragment(R.id.editorFragmentContainer)) {
            return;
        } else if (panel != null) {
            // If the panel's own back handling returns true, the panel stays open; otherwise it
            // closes without applying.
            if (!panel.onBackPressedInPanel()) {
                closePanel(false, null);
            }
        } else {
            // Leaving passes whether the undo stack holds anything as the first argument, so
            // undoing every edit passes false.
            leaveEditor(!undoStack.isEmpty(), true);
        }
    }

    @Override
    protected void onDestroy() {
        renderExecutor.shutdownNow();
        super.onDestroy();
    }

    /** The beauty looks (shader filters: they render on a GL device) with their strength slider. */
    private class BeautyPanel extends BasePanel2 {
        /**
         * The beauty filter picked in the list; it starts at noFilter and receives the slider's
         * value.
         */
        private Filter selected;

        BeautyPanel() {
            super(PhotoEditorActivity.this);
            // noFilter heads the list, so the first entry clears the look.
            final List<Filter> filters = new ArrayList<>(Arrays.asList(noFilter,
                    new Beauty1Filter(activity, R.drawable.beauty1),
                    new BeautyTwoThreeFilter(activity, 2, R.drawable.beauty2),
                    new BeautyTwoThreeFilter(activity, 3, R.drawable.beauty3)));
            int[] types = {R.drawable.beauty4, R.drawable.beauty5, R.drawable.beauty6, R.drawable.beauty7,
                    R.drawable.beauty8, R.drawable.beauty9, R.drawable.beauty10, R.drawable.beauty11, R.drawable.beauty12};
            // Each of the nine looks derives its values from i: i = 0 gives 0.3, 0, -0.1 and 0.1,
            // and i = 8 gives 0.86, 0.1, -0.1 and 0.26; the two middle values cycle with i % 3 and
            // i % 4.
            for (int i = 0; i < types.length; i++) {
                // smoothing, brightening, saturation change, detail softness: stronger down the list
                filters.add(new BeautyMultiFilter(activity, 0.3f + 0.07f * i, 0.05f * (i % 3), (i % 4 - 1) * 0.1f,
                        0.1f + 0.02f * i, types[i]));
            }
            selected = noFilter;
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            final LinearLayout seekBarRow = findViewById(R.id.filterSeekBarLayout);
            // The shared filter seek bar row is read by position, the bar first and the value text
            // second.
            final FilterSeekBar seekBar = (FilterSeekBar) seekBarRow.getChildAt(0);
            final TextView valueText = (TextView) seekBarRow.getChildAt(1);
            list.setAdapter(new GlitchAdapter(activity, filters, new GlitchAdapter.GlitchListener() {
                @Override
                public Filter getSelected() {
                    return selected;
                }

                @Override
                public void onSelect(int position, Filter item) {
                    selected = item;
                    // Picking an entry resets it to full strength; otherwise the filter object
                    // would keep its last intensity.
                    item.setIntensity(100);
                    seekBarRow.setVisibility(item.isNone() ? View.INVISIBLE : View.VISIBLE);
                    seekBar.setProgress(100);
                    applyFilter(item);
                }
            }));
            seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    valueText.setText(String.valueOf(progress));
                    // Only moves by the user change the intensity; the text follows every change,
                    // including setProgress(100) on selection.
                    if (fromUser) {
                        selected.setIntensity(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    // The preview re-renders once, when the finger lifts, not at every step.
                    requestRender();
                }
            });
            list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The list is the panel's whole view.
            view = list;
        }
    }
}
