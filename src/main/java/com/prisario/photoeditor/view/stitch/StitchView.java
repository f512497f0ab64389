package com.prisario.photoeditor.view.stitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.entity.StitchPhoto;

import java.util.ArrayList;
import java.util.List;

import filter.Filter;

/**
 * The photos joined into one strip. Orientation 1 stacks them top to bottom, each as wide as the
 * view; orientation 0 sets them side by side, each as high as the view. A border of borderColor
 * (0: none) runs round and between them, its width borderRatio/10 percent of the view's cross side.
 * The strip is longer than the view: a drag scrolls it, a tap selects the photo under it (again:
 * none). draw paints the whole strip from its start, so a canvas the strip's size captures it all.
 */
public class StitchView extends View {
    private final List<StitchPhoto> photos = new ArrayList<>();
    private final List<RectF> frames = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private int orientation = 1;
    private int borderColor;
    private int borderRatio = 20;
    private float length;
    private StitchPhoto currentPhoto;
    private Filter filter;
    private int filterSetPosition = -1;
    private Filter glitchFilter;
    private OnStitchViewOperateListener operateListener;

    public StitchView(Context context) {
        this(context, null);
    }

    public StitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        selectPaint.setColor(0xFF2196F3);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollStrip(orientation == 1 ? dy : dx);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectAt(e.getX() + getScrollX(), e.getY() + getScrollY());
                return true;
            }
        });
    }

    public void setOperateListener(OnStitchViewOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        scrollTo(0, 0);
        layoutPhotos();
    }

    public List<StitchPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<StitchPhoto> list) {
        photos.clear();
        photos.addAll(list);
        layoutPhotos();
    }

    public void addPhoto(StitchPhoto photo) {
        applyEffects(photo);
        photos.add(photo);
        layoutPhotos();
    }

    /** Puts the photo in the selected photo's place. */
    public void replacePhoto(StitchPhoto photo) {
        int index = photos.indexOf(currentPhoto);
        if (index < 0) {
            return;
        }
        applyEffects(photo);
        photos.set(index, photo);
        currentPhoto = photo;
        layoutPhotos();
    }

    public void deletePhoto(StitchPhoto photo) {
        photos.remove(photo);
        if (currentPhoto == photo) {
            currentPhoto = null;
        }
        layoutPhotos();
    }

    /** Shows the photo's picture again after it changed; reload reads its file again. */
    public void loadPhoto(StitchPhoto photo, boolean relayout, boolean reload) {
        if (reload) {
            photo.reload();
        }
        if (relayout) {
            layoutPhotos();
        } else {
            invalidate();
        }
    }

    private void applyEffects(StitchPhoto photo) {
        if (filter != null) {
            photo.setFilter(filter, filterSetPosition);
        }
        if (glitchFilter != null) {
            photo.setGlitchFilter(glitchFilter);
        }
    }

    public StitchPhoto getCurrentPhoto() {
        return currentPhoto;
    }

    public void setCurrentPhotoNull() {
        currentPhoto = null;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        layoutPhotos();
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public void setBorderRatio(int borderRatio) {
        this.borderRatio = borderRatio;
        layoutPhotos();
    }

    /** Border width in px; 0 without a border colour. */
    public int getBorderWidth() {
        int cross = orientation == 1 ? getWidth() : getHeight();
        return borderColor == 0 ? 0 : Math.round(cross * borderRatio / 1000f);
    }

    /** The strip's length top to bottom in orientation 1 (else the view's height). */
    public int getAllPhotoHeight() {
        return orientation == 1 ? Math.round(length) : getHeight();
    }

    /** The strip's length left to right in orientation 0 (else the view's width). */
    public int getAllPhotoWidth() {
        return orientation == 0 ? Math.round(length) : getWidth();
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    /** The filter for the selected photo, or with none selected, for every photo. */
    public void setFilter(Filter filter, int position) {
        if (currentPhoto != null) {
            currentPhoto.setFilter(filter, position);
        } else {
            this.filter = filter;
            this.filterSetPosition = position;
            for (StitchPhoto photo : photos) {
                photo.setFilter(filter, position);
            }
        }
        invalidate();
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    /** The glitch effect for the selected photo, or with none selected, for every photo. */
    public void setGlitchFilter(Filter glitchFilter) {
        if (currentPhoto != null) {
            currentPhoto.setGlitchFilter(glitchFilter);
        } else {
            this.glitchFilter = glitchFilter;
            for (StitchPhoto photo : photos) {
                photo.setGlitchFilter(glitchFilter);
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPhotos();
    }

    /** Places each photo along the strip at its own aspect ratio. */
    private void layoutPhotos() {
        frames.clear();
        int cross = orientation == 1 ? getWidth() : getHeight();
        float border = getBorderWidth();
        float position = border;
        for (StitchPhoto photo : photos) {
            Bitmap bitmap = photo.getBitmap();
            float size = cross - 2 * border;
            float along = bitmap == null ? size : orientation == 1
                    ? size * bitmap.getHeight() / bitmap.getWidth() : size * bitmap.getWidth() / bitmap.getHeight();
            frames.add(orientation == 1 ? new RectF(border, position, border + size, position + along)
                    : new RectF(position, border, position + along, border + size));
            position += along + border;
        }
        length = photos.isEmpty() ? 0 : position;
        scrollStrip(0);
        invalidate();
    }

    private void scrollStrip(float delta) {
        float max = Math.max(0, length - (orientation == 1 ? getHeight() : getWidth()));
        if (orientation == 1) {
            scrollTo(0, Math.round(Math.max(0, Math.min(max, getScrollY() + delta))));
        } else {
            scrollTo(Math.round(Math.max(0, Math.min(max, getScrollX() + delta))), 0);
        }
    }

    private void selectAt(float x, float y) {
        StitchPhoto hit = null;
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).contains(x, y)) {
                hit = photos.get(i);
            }
        }
        currentPhoto = hit == currentPhoto ? null : hit;
        invalidate();
        if (operateListener != null) {
            operateListener.onSelect(currentPhoto);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (borderColor != 0 && length > 0) {
            canvas.drawColor(borderColor);
        }
        Rect src = new Rect();
        for (int i = 0; i < photos.size() && i < frames.size(); i++) {
            Bitmap bitmap = photos.get(i).getBitmap();
            if (bitmap != null) {
                src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, frames.get(i), paint);
            }
            if (photos.get(i) == currentPhoto) {
                canvas.drawRect(frames.get(i), selectPaint);
            }
        }
    }
}
