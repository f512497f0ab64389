/*
 * A screen for painting mosaic over an image that arrives as bytes under
 * PhotoEditorActivity.EXTRA_BITMAP. onCreate decodes the image, passes it to DrawMosaicView and
 * starts with a mosaic layer built from it. The icon buttons switch the layer source between
 * images built from the source and tiled drawable resources. The mode buttons choose draw or erase
 * and show the matching size bar. Save flattens the result and returns it as bytes with result
 * code 2. sourceBitmap is the same object the view holds, so it is recycled only when the activity
 * leaves.
 */
package com.prisario.photoeditor.photoeditor.mosaic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.EditorColorRes;
import com.prisario.photoeditor.EditorDrawableRes;
import com.prisario.photoeditor.EditorIdRes;
import com.prisario.photoeditor.EditorLayoutRes;
import com.prisario.photoeditor.photoeditor.action.ScaleListener;
import com.prisario.photoeditor.photoeditor.action.ScaleSeekBar;
import com.prisario.photoeditor.ui.PhotoEditorActivity;
import com.prisario.photoeditor.util.BitmapUtil;
import com.prisario.photoeditor.util.MosaicMode;
import com.prisario.photoeditor.view.RoundImageView;
import com.lb.library.MemoryUtil;

public class MosaicActivity extends Activity implements View.OnClickListener, ScaleListener {
    private DrawMosaicView mosaicView;
    private ScaleSeekBar sizeBar;
    private ScaleSeekBar strengthBar;
    private Bitmap sourceBitmap = null;
    View undoView;
    View redoView;

    private void recycleSourceBitmap() {
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }
    /**
     * The decoded resource is tiled as a pattern rather than copied, so the view's paint keeps
     * holding it.
     */
    private void applyMaterial(View view, int resId) {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
        mosaicView.setMosaic(bm, true);
        setIconSelect(view);
    }

    /**
     * Disabled views are also dimmed to half opacity.
     */
    public static void setViewsEnabled(boolean enable, View... views) {
        for (View v : views) {
            v.setEnabled(enable);
            v.setAlpha(enable ? 1.0f : 0.5f);
        }
    }

    @Override
    public final void onProgressChanged(float progress, boolean fromUser) {
        if (fromUser) {
            mosaicView.setBrushSize(((int) (20.0f * progress)) + 5);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == EditorIdRes.cancel) {
            recycleSourceBitmap();
            onBackPressed();
        } else if (id == EditorIdRes.save) {
            // Read before the source is recycled, because getResultBitmap draws from the source
            // bitmap.
            Bitmap bitmap = mosaicView.getResultBitmap();
            Intent intent = new Intent();
            intent.putExtra(PhotoEditorActivity.EXTRA_BITMAP, BitmapUtil.toBytes(bitmap));
            // Result code 2, with the flattened image as bytes.
            setResult(2, intent);
            onBackPressed();
            recycleSourceBitmap();
            finish();
            MemoryUtil.release();
        } else if (id == EditorIdRes.modeMosaic) {
            // Switches to draw mode without touching either size bar.
            mosaicView.setMosaicType(MosaicMode.DRAW);
            setSelect(v);
        } else if (id == EditorIdRes.modeBrush) {
            // Re-attaching makes this activity the bar's listener again; the draw and erase bars
            // share one brush size.
            sizeBar.setScaleListener(null);
            sizeBar.setScaleListener(this);
            // Converts px to dp and back, then positions the bar: 15 dp gives (15 - 5) / 20 = 0.5,
            // which is progress 50.
            int brushSize = mosaicView.getBrushSize();
            mosaicView.setBrushSize(brushSize);
            sizeBar.setFraction(((float) (brushSize - 5)) / 20.0f);
            mosaicView.setMosaicType(MosaicMode.DRAW);
            setSelect(v);
        } else if (id == EditorIdRes.modeEraser) {
            strengthBar.setScaleListener(null);
            strengthBar.setScaleListener(this);
            int brushSize = mosaicView.getBrushSize();
            mosaicView.setBrushSize(brushSize);
            strengthBar.setFraction(((float) (brushSize - 5)) / 20.0f);
            mosaicView.setMosaicType(MosaicMode.ERASE);
            setSelect(v);
        } else if (id == EditorIdRes.undo) {
            mosaicView.undo();
        } else if (id == EditorIdRes.redo) {
            mosaicView.redo();
        } else if (id == EditorIdRes.iconMosaic) {
            // The generated layer is copied into the view's own background; setMosaic with false
            // also puts the view back in draw mode.
            Bitmap b = BitmapUtil.createMosaic(sourceBitmap);
            mosaicView.setMosaic(b, false);
            setIconSelect(v);
        } else if (id == EditorIdRes.iconMosaicVariant) {
            Bitmap c = BitmapUtil.createMosaicVariant(sourceBitmap);
            mosaicView.setMosaic(c, false);
            setIconSelect(v);
        } else if (id == EditorIdRes.iconMaterial1) {
            applyMaterial(v, EditorDrawableRes.material1);
        } else if (id == EditorIdRes.iconMaterial2) {
            applyMaterial(v, EditorDrawableRes.material2);
        } else if (id == EditorIdRes.iconMaterial3) {
            applyMaterial(v, EditorDrawableRes.material3);
        } else if (id == EditorIdRes.iconMaterial4) {
            applyMaterial(v, EditorDrawableRes.material4);
        } else if (id == EditorIdRes.iconMaterial5) {
            applyMaterial(v, EditorDrawableRes.material5);
        } else if (id == EditorIdRes.iconMaterial6) {
            applyMaterial(v, EditorDrawableRes.material6);
        } else if (id == EditorIdRes.iconMaterial7) {
            applyMaterial(v, EditorDrawableRes.material7);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(EditorLayoutRes.activityMosaic);
        mosaicView = (DrawMosaicView) findViewById(EditorIdRes.mosaicView);
        findViewById(EditorIdRes.cancel).setOnClickListener(this);
        findViewById(EditorIdRes.save).setOnClickListener(this);
        findViewById(EditorIdRes.iconMosaic).setOnClickListener(this);
        findViewById(EditorIdRes.iconMosaicVariant).setOnClickListener(this);
        findViewById(EditorIdRes.iconMaterial1).setOnClickListener(this);
        findViewById(EditorIdRes.iconMaterial2).setOnClickListener(this);
        findViewById(EditorIdRes.iconMaterial3).setOnClickListener(this);
        findViewById(EditorIdRes.iconMaterial4).setOnClickListener(this);
        findViewById(EditorIdRes.iconMaterial5).setOnClickListener(this);
        findViewById(EditorIdRes.iconMaterial6).setOnClickListener(this);
        findViewById(EditorIdRes.iconMaterial7).setOnClickListener(this);

        View miDefault = findViewById(EditorIdRes.modeMosaic);
        miDefault.setOnClickListener(this);

        findViewById(EditorIdRes.modeBrush).setOnClickListener(this);
        findViewById(EditorIdRes.modeEraser).setOnClickListener(this);

        undoView = findViewById(EditorIdRes.undo);
        undoView.setOnClickListener(this);
        redoView = findViewById(EditorIdRes.redo);
        redoView.setOnClickListener(this);
        setViewsEnabled(false, undoView, redoView);
        mosaicView.setListener(new UndoRedoStateListener(this));
        sizeBar = (ScaleSeekBar) findViewById(EditorIdRes.brushSizeBar);
        strengthBar = (ScaleSeekBar) findViewById(EditorIdRes.eraserSizeBar);
        setSelect(miDefault);
        setIconSelect(findViewById(EditorIdRes.iconMosaic));
        // The extra is required: if the array is missing, the call fails at p.length.
        byte[] p = getIntent().getByteArrayExtra(PhotoEditorActivity.EXTRA_BITMAP);
        sourceBitmap = BitmapFactory.decodeByteArray(p, 0, p.length);
        // setBitmap must come before setMosaic, whose copy is sized from the bitmap set here.
        mosaicView.setBitmap(sourceBitmap);
        Bitmap b = BitmapUtil.createMosaic(sourceBitmap);
        mosaicView.setMosaic(b, false);
        // The first brush is 15 dp, the middle of the 5–25 range the bars map to.
        mosaicView.setBrushSize(15);
    }
    /**
     * Gives the selected icon in iconLayout a border and sets the border colour of the others to
     * 0; every child there must be a RoundImageView. The chosen view's labelFor value is shown as
     * a drawable resource in selectedIcon, only on API 17 and later, where getLabelFor exists.
     */
    public void setIconSelect(View view) {
        LinearLayout layoutIcons = (LinearLayout) findViewById(EditorIdRes.iconLayout);
        for (int i = 0; i < layoutIcons.getChildCount(); i++) {
            RoundImageView textView = (RoundImageView) layoutIcons.getChildAt(i);
            textView.setBorderColor(textView == view ? getResources().getColor(EditorColorRes.iconSelected) : 0);
        }
        ImageView ivIcon = (ImageView) findViewById(EditorIdRes.selectedIcon);
        if (Build.VERSION.SDK_INT >= 17) {
            ivIcon.setImageResource(view.getLabelFor());
        }
    }

    /**
     * Each child of modeLayout must be a LinearLayout with at least two children, both marked
     * selected for the chosen mode. barLayout children match modeLayout children by index and only
     * the chosen one's bar is shown, so both layouts need the same order.
     */
    public void setSelect(View view) {
        LinearLayout linearLayout = (LinearLayout) findViewById(EditorIdRes.modeLayout);
        LinearLayout barLayout = (LinearLayout) findViewById(EditorIdRes.barLayout);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View textView = linearLayout.getChildAt(i);
            boolean select = view == textView;
            LinearLayout subLayout = (LinearLayout) textView;
            subLayout.getChildAt(0).setSelected(select);
            subLayout.getChildAt(1).setSelected(select);
            barLayout.getChildAt(i).setVisibility(select ? View.VISIBLE : View.GONE);
        }
    }
}
