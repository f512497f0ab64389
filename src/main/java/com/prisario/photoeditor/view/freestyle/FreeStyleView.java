package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import filter.Filter;
import item.EditHistory;
import item.ItemSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * A freestyle collage: the photos lie on a background (FreestyleParentView), each where the user puts it. They
 * start one per cell of a template (TemplateHelper's last, the near-square grid, until the user
 * picks another), fitted into 85% of the cell and tilted a little, left and right in turn. A touch picks the topmost photo under the finger and brings it to the front;
 * one finger moves it, two fingers scale and turn it; a touch on the background drops the
 * selection. Positions and sizes are kept as fractions of the canvas width and height, so
 * createBitmap draws the same collage at any size. The view keeps the width:height ratio inside
 * the space it is given.
 */
public class FreeStyleView extends FreestyleParentView {
    private final List<Item> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Item selected;
    private Template template;
    private Filter filter;
    private int filterPosition = -1;
    private Filter texture;
    /** The border of every photo (the selected one keeps its own): colour (0: none), picked or not, width 0..100. */
    private final EditHistory style = new EditHistory();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public FreeStyleView(Context context) {
        this(context, null);
    }

    public FreeStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        selectionPaint.setColor(0xFFFF6A3D);
    }

    /** One photo on the canvas: centre (fractions of width, height), width (fraction of the canvas width), angle. */
    public static class Item extends ItemSelection {
        final Bitmap bitmap;
        float centerX;
        float centerY;
        float width;

        Item(ImageEntity image, Bitmap bitmap, int index) {
            super(image, bitmap, index);
            this.bitmap = bitmap;
        }

        public ImageEntity getImage() {
            return image;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        /** Where the photo lies on a canvas w x h: bitmap pixels to canvas pixels. */
        Matrix matrix(int w, int h) {
            float scale = width * w / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postScale(flippedHorizontally ? -scale : scale, flippedVertically ? -scale : scale);
            matrix.postRotate(rotation);
            matrix.postTranslate(centerX * w, centerY * h);
            return matrix;
        }
    }

    /** Takes the photos (parallel lists) and lays them out in the default template. */
    public void setPhotos(List<ImageEntity> images, List<Bitmap> bitmaps) {
        items.clear();
        for (int i = 0; i < bitmaps.size(); i++) {
            items.add(new Item(images.get(i), bitmaps.get(i), i));
        }
        List<Template> templates = TemplateHelper.get().getTemplates(items.size());
        setTemplate(templates.get(templates.size() - 1));
    }

    public Template getTemplate() {
        return template;
    }

    /** Lays the photos out anew, the i-th in the template's cell i (the order they lie in now). */
    public void setTemplate(Template template) {
        this.template = template;
        List<RectF> cells = template.getCells();
        float height = ratioHeight / ratioWidth;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            RectF cell = cells.get(i);
            Bitmap bitmap = item.bitmap;
            item.width = 0.85f * Math.min(cell.width() / bitmap.getWidth(), cell.height() * height / bitmap.getHeight()) * bitmap.getWidth();
            item.centerX = cell.centerX();
            item.centerY = cell.centerY();
            item.rotation = i % 2 == 0 ? -5 : 5;
        }
        selected = null;
        invalidate();
    }

    public List<Item> getItems() {
        return items;
    }

    public int getPhotoCount() {
        return items.size();
    }

    @Override
    public void setBackgroundColor(int color) {
        applyBackgroundColor(color, false);
    }

    public Item getSelectedItem() {
        return selected;
    }

    /** The selected photo, or null when the tools act on the whole collage. */
    public ItemSelection getSelection() {
        return selected;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    /** Sets the filter (position: its place in the filter list, -1 none) on the selected photo, or on all. */
    public void setFilter(Filter filter, int position) {
        if (selected != null) {
            selected.setFilter(filter, position);
        } else {
            this.filter = filter;
            this.filterPosition = position;
            for (Item item : items) {
                item.setFilter(null, -1);
            }
        }
        invalidate();
    }

    public Filter getTexture() {
        return texture;
    }

    /** Sets the texture (an effect drawn over the filter) on the selected photo, or on all. */
    public void setTexture(Filter texture) {
        if (selected != null) {
            selected.setTexture(texture);
        } else {
            this.texture = texture;
            for (Item item : items) {
                item.setTexture(null);
            }
        }
        invalidate();
    }

    /** The selected photo's changes, or null when none is selected. */
    public EditHistory getEditHistory() {
        return selected;
    }

    public EditHistory getCurrentStyle() {
        return selected;
    }

    public int getStyleColor() {
        return style.getStyleColor();
    }

    public boolean isStyleColorCustom() {
        return style.isStyleColorCustom();
    }

    public int getStyleProgress() {
        return style.getStyleProgress();
    }

    /** The border colour of the selected photo, or of all (custom: picked from the photo). */
    public void setStyleColor(int color, boolean custom) {
        for (EditHistory target : styleTargets()) {
            target.setStyleColor(color, custom);
        }
        invalidate();
    }

    public void setStyleProgress(int progress) {
        for (EditHistory target : styleTargets()) {
            target.setStyleProgress(progress);
        }
        invalidate();
    }

    private List<EditHistory> styleTargets() {
        List<EditHistory> targets = new ArrayList<>();
        if (selected != null) {
            targets.add(selected);
        } else {
            targets.add(style);
            targets.addAll(items);
        }
        return targets;
    }

    public void clearSelection() {
        selected = null;
        invalidate();
    }

    @Override
    protected void drawCollage(Canvas canvas, int w, int h, boolean showSelection) {
        drawBackground(canvas, w, h);
        for (Item item : items) {
            Matrix matrix = item.matrix(w, h);
            canvas.drawBitmap(item.getBitmap(filter, texture), matrix, paint);
            if (item.getStyleColor() != 0 && item.getStyleProgress() > 0) {
                // the border lies inside the photo's edge, up to a tenth of its shorter side wide
                float bw = item.bitmap.getWidth();
                float bh = item.bitmap.getHeight();
                float stroke = Math.min(bw, bh) * item.getStyleProgress() / 1000f;
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(stroke);
                borderPaint.setColor(item.getStyleColor());
                canvas.save();
                canvas.concat(matrix);
                canvas.drawRect(stroke / 2, stroke / 2, bw - stroke / 2, bh - stroke / 2, borderPaint);
                canvas.restore();
            }
            if (showSelection && item == selected) {
                float bw = item.bitmap.getWidth();
                float bh = item.bitmap.getHeight();
                float[] corners = {0, 0, bw, 0, bw, 0, bw, bh, bw, bh, 0, bh, 0, bh, 0, 0};
                matrix.mapPoints(corners);
                canvas.drawLines(corners, selectionPaint);
            }
        }
    }

    /** The topmost photo under (x, y), or null. */
    private Item itemAt(float x, float y) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            Matrix inverse = new Matrix();
            item.matrix(getWidth(), getHeight()).invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0 && point[0] <= item.bitmap.getWidth() && point[1] <= item.bitmap.getHeight()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = itemAt(event.getX(), event.getY());
                if (selected != null) {
                    items.remove(selected);
                    items.add(selected);
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return true;
                }
                if (event.getPointerCount() >= 2 && lastDistance > 0) {
                    float distance = distance(event);
                    float angle = angle(event);
                    selected.width *= distance / lastDistance;
                    selected.rotation += angle - lastAngle;
                    lastDistance = distance;
                    lastAngle = angle;
                } else if (event.getPointerCount() == 1) {
                    selected.centerX += (event.getX() - lastX) / w;
                    selected.centerY += (event.getY() - lastY) / h;
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                lastDistance = 0;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
