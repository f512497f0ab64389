package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import com.prisario.photoeditor.entity.CollagePhoto;

import java.util.ArrayList;
import java.util.List;

import adjust.AdjustFilter;
import blur.BlurUtils;
import filter.Filter;

/**
 * A grid collage. The photos fill the cells of a layout in order, each scaled to cover its cell
 * and centred in it; cells are separated (and framed) by a border of the background colour (or,
 * with a blur level, of the first photo blurred), their corners rounded by the corner level. The
 * layouts are TemplateHelper's templates for the number of photos; the last (the near-square grid)
 * is the first shown. The view
 * keeps the chosen width:height ratio inside the space it is given. A tap selects the photo under
 * it (the tool panels then act on that photo only), a second tap deselects it. createBitmap draws
 * the collage at any width for saving.
 */
public class CollageView extends FramedCollageView {
    private final List<CollagePhoto> photos = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int layout;
    /** Border width as a fraction of the collage's shorter side. */
    private float borderFraction = 0.02f;
    private int backgroundColor = Color.WHITE;
    /** Background blur 0..100: above 0 the first photo, blurred, fills the background instead of the colour. */
    private int blur;
    private Bitmap blurred;
    /** Cell corner rounding 0..100: the share of half the cell's shorter side used as corner radius. */
    private int corner;
    private Filter filter;
    private int filterSetPosition = -1;
    private Filter glitchFilter;
    /** The adjustments (brightness ... vignette) of every photo, in AdjustFilter's kind order. */
    private final List<Filter> effects = new ArrayList<>();
    private CollagePhoto selectedPhoto;
    private boolean panelHidden = true;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        selectionPaint.setColor(0xFFFF6A3D);
        for (int kind = AdjustFilter.BRIGHTNESS; kind <= AdjustFilter.VIGNETTE; kind++) {
            effects.add(new AdjustFilter(kind));
        }
    }

    public List<Filter> getEffects() {
        return effects;
    }

    /** An adjustment's level changed: every photo is drawn through it anew. */
    public void refreshEffects() {
        for (CollagePhoto photo : photos) {
            photo.refreshLook();
        }
        blurred = null;
        invalidate();
    }

    public void setPhotos(List<CollagePhoto> list) {
        photos.clear();
        photos.addAll(list);
        List<Template> templates = TemplateHelper.get().getTemplates(photos.size());
        layout = templates.size() - 1;
        selectedPhoto = null;
        blurred = null;
        invalidate();
    }

    public List<CollagePhoto> getPhotos() {
        return photos;
    }

    public int getLayout() {
        return layout;
    }

    /** Shows the layout at index (taken round) of the templates for the photo count. */
    public void setLayout(int layout) {
        this.layout = layout % TemplateHelper.get().getTemplates(photos.size()).size();
        invalidate();
    }

    public float getBorderFraction() {
        return borderFraction;
    }

    public void setBorderFraction(float fraction) {
        borderFraction = fraction;
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
        blurred = null;
        invalidate();
    }

    public int getCorner() {
        return corner;
    }

    public void setCorner(int corner) {
        this.corner = corner;
        invalidate();
    }

    /** The first photo shrunk to at most 64 pixels a side and blurred by the blur level (cached). */
    private Bitmap blurredBackground() {
        if (blurred == null) {
            Bitmap photo = photos.get(0).getBitmap(filter, effects, glitchFilter);
            if (photo == null) {
                return null;
            }
            float scale = Math.min(1f, 64f / Math.max(photo.getWidth(), photo.getHeight()));
            Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
                    Math.max(1, Math.round(photo.getHeight() * scale)), true);
            blurred = BlurUtils.blur(small, Math.max(1, blur * 8 / 100));
        }
        return blurred;
    }

    /** The selected photo, or null when the tools act on the whole collage. */
    public CollagePhoto getSelectedPhoto() {
        return selectedPhoto;
    }

    public void clearSelection() {
        selectedPhoto = null;
        invalidate();
    }

    /** While a tool panel is hidden the selection is not outlined. */
    public void setPanelHidden(boolean hidden) {
        panelHidden = hidden;
        invalidate();
    }

    @Override
    protected boolean showsSelection() {
        return !panelHidden;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    /** Sets the filter (position: its place in the filter list, -1 none) on the selected photo, or on all. */
    public void setFilter(Filter filter, int position) {
        if (selectedPhoto != null) {
            selectedPhoto.setFilter(filter, position);
        } else {
            this.filter = filter;
            this.filterSetPosition = position;
            for (CollagePhoto photo : photos) {
                photo.setFilter(null, -1);
            }
        }
        blurred = null;
        invalidate();
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    /** Sets the glitch look on the selected photo, or on all. */
    public void setGlitchFilter(Filter glitch) {
        if (selectedPhoto != null) {
            selectedPhoto.setGlitchFilter(glitch);
        } else {
            glitchFilter = glitch;
            for (CollagePhoto photo : photos) {
                photo.setGlitchFilter(null);
            }
        }
        blurred = null;
        invalidate();
    }

    /** The cell rectangles, in pixels, of a collage width x height, borders left out. */
    private List<RectF> cellRects(int width, int height) {
        float border = borderFraction * Math.min(width, height);
        List<RectF> rects = new ArrayList<>();
        if (photos.isEmpty()) {
            return rects;
        }
        for (RectF cell : TemplateHelper.get().getTemplates(photos.size()).get(layout).getCells()) {
            rects.add(new RectF(cell.left * width + (cell.left == 0 ? border : border / 2),
                    cell.top * height + (cell.top == 0 ? border : border / 2),
                    cell.right * width - (cell.right == 1 ? border : border / 2),
                    cell.bottom * height - (cell.bottom == 1 ? border : border / 2)));
        }
        return rects;
    }

    @Override
    protected void drawCollage(Canvas canvas, int width, int height, boolean showSelection) {
        canvas.drawColor(backgroundColor);
        Matrix matrix = new Matrix();
        if (blur > 0 && !photos.isEmpty()) {
            Bitmap background = blurredBackground();
            if (background != null) {
                coverMatrix(matrix, background, new RectF(0, 0, width, height));
                canvas.drawBitmap(background, matrix, paint);
            }
        }
        List<RectF> rects = cellRects(width, height);
        for (int i = 0; i < rects.size(); i++) {
            RectF rect = rects.get(i);
            Bitmap bitmap = photos.get(i).getBitmap(filter, effects, glitchFilter);
            if (rect.width() <= 0 || rect.height() <= 0 || bitmap == null) {
                continue;
            }
            coverMatrix(matrix, bitmap, rect);
            float radius = corner / 100f * Math.min(rect.width(), rect.height()) / 2;
            Path clip = new Path();
            clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
            if (showSelection && photos.get(i) == selectedPhoto) {
                canvas.drawRoundRect(rect, radius, radius, selectionPaint);
            }
        }
    }

    /** Scales bitmap to cover rect, centred in it. */
    private static void coverMatrix(Matrix matrix, Bitmap bitmap, RectF rect) {
        float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2, rect.centerY() - bitmap.getHeight() * scale / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            List<RectF> rects = cellRects(getWidth(), getHeight());
            for (int i = 0; i < rects.size(); i++) {
                if (rects.get(i).contains(event.getX(), event.getY())) {
                    selectedPhoto = selectedPhoto == photos.get(i) ? null : photos.get(i);
                    invalidate();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
