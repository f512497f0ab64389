/*
 * Holds a poster template's places and the photos put into them as two parallel lists indexed by
 * place, with selected pointing into both. setTemplate rebuilds both lists and clears the
 * selection; a tap on the view changes selected, and every edit method then acts through
 * getSelectedPhoto. One private draw paints the screen and the exported bitmap alike; only the
 * screen adds the selection border. The template-wide filter and glitch are stored as fields so
 * setPhoto can give them to photos added later.
 */
package com.prisario.photoeditor.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.prisario.photoeditor.entity.TemplatePhoto;

import java.util.ArrayList;
import java.util.List;

import filter.Filter;

/**
 * A poster template on screen: the template's picture ("frame") filling the view, with one photo
 * per place (left, top, right, bottom as fractions of the poster) drawn over it, centre-cropped,
 * turned by the photo's free rotation and clipped to its place. An empty place shows grey. A tap
 * selects the place under it (a second tap deselects); the listener hears it. Edits act on the
 * selected photo, or with none selected the filter and glitch go to every photo.
 */
public class TemplateViewGroup extends FrameLayout {
    /**
     * Hears every tap that lands in a place, including one that deselects, which passes index -1
     * and a null photo.
     */
    public interface Listener {
        void onPlaceSelected(int index, TemplatePhoto photo);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap frame;
    /**
     * Fractions of the poster (0 to 1), not pixels; same length and order as photos.
     */
    private final List<RectF> places = new ArrayList<>();
    /**
     * A null entry marks an empty place; the list never shrinks below the place count, so
     * set(index) always has a slot.
     */
    private final List<TemplatePhoto> photos = new ArrayList<>();
    /**
     * -1 means no place is selected; otherwise an index valid for both places and photos.
     */
    private int selected = -1;
    private boolean editMode;
    private Filter filter;
    private int filterSetPosition = -1;
    private Filter glitchFilter;
    /**
     * The photo's angle when startAdjust ran; setRotateDegree adds the bar's value to it.
     */
    private float adjustStart;
    private Listener listener;

    public TemplateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this a FrameLayout skips onDraw, and neither the template nor the photos would
        // show.
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The template: its picture and places ([left, top, right, bottom] fractions); places start empty. */
    public void setTemplate(Bitmap frame, List<List<Float>> location) {
        this.frame = frame;
        places.clear();
        photos.clear();
        for (List<Float> place : location) {
            // Each inner list needs at least four values, read as left, top, right, bottom.
            places.add(new RectF(place.get(0), place.get(1), place.get(2), place.get(3)));
            photos.add(null);
        }
        // The old index may point past the new template's places, so the selection is dropped.
        selected = -1;
        invalidate();
    }

    public Bitmap getFrame() {
        return frame;
    }

    public int getPlaceCount() {
        return places.size();
    }

    public List<TemplatePhoto> getPhotos() {
        return photos;
    }

    /** Puts a photo into a place; the template-wide filter and glitch apply to it. */
    public void setPhoto(int index, TemplatePhoto photo) {
        if (filter != null) {
            photo.setFilter(filter, filterSetPosition);
        }
        if (glitchFilter != null) {
            photo.setGlitchFilter(glitchFilter);
        }
        // index must lie between 0 and getPlaceCount() - 1; any photo already there is replaced.
        photos.set(index, photo);
        invalidate();
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void setSelectedIndex(int index) {
        selected = index;
        invalidate();
    }

    public TemplatePhoto getSelectedPhoto() {
        // Also null when the selected place is still empty.
        return selected < 0 ? null : photos.get(selected);
    }

    /** The state of the photo being adjusted (its rotate degree). */
    public TemplatePhoto getSelectedPhotoState() {
        return getSelectedPhoto();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public void setFilter(Filter filter, int position) {
        // An empty selected place yields null here, so the edit falls through to every photo.
        TemplatePhoto photo = getSelectedPhoto();
        if (photo != null) {
            photo.setFilter(filter, position);
        } else {
            // Kept so a photo set into a place afterwards gets the same filter.
            this.filter = filter;
            this.filterSetPosition = position;
            for (TemplatePhoto each : photos) {
                if (each != null) {
                    each.setFilter(filter, position);
                }
            }
        }
        invalidate();
    }

    public void setGlitchFilter(Filter glitch) {
        TemplatePhoto photo = getSelectedPhoto();
        if (photo != null) {
            photo.setGlitchFilter(glitch);
        } else {
            this.glitchFilter = glitch;
            for (TemplatePhoto each : photos) {
                if (each != null) {
                    each.setGlitchFilter(glitch);
                }
            }
        }
        invalidate();
    }

    /** Free rotation starts: the selected photo's angle (or the first photo's) is the bar's 0. */
    public void startAdjust() {
        if (selected < 0) {
            // The selected < 0 test stops the loop at the first filled place: with photos [null,
            // A, B] it picks 1. With all places empty nothing is selected and the start angle is
            // 0.
            for (int i = 0; i < photos.size() && selected < 0; i++) {
                if (photos.get(i) != null) {
                    selected = i;
                }
            }
        }
        TemplatePhoto photo = getSelectedPhoto();
        adjustStart = photo == null ? 0 : photo.getRotateDegree();
    }

    /** Degrees from the angle the adjustment started at. */
    public void setRotateDegree(float degree) {
        TemplatePhoto photo = getSelectedPhoto();
        if (photo != null) {
            // A photo at 30 degrees when the adjustment started, with the bar at 15, ends at 45.
            photo.setRotateDegree(adjustStart + degree);
            invalidate();
        }
    }

    public void resetRotateDegree() {
        // Zeroing the start first makes the next call set an absolute angle of 0 rather than
        // return to the start angle.
        adjustStart = 0;
        setRotateDegree(0);
    }

    public void rotate90() {
        TemplatePhoto photo = getSelectedPhoto();
        if (photo != null) {
            photo.rotate90();
            invalidate();
        }
    }

    public void flipHorizontal() {
        TemplatePhoto photo = getSelectedPhoto();
        if (photo != null) {
            photo.flipHorizontal();
            invalidate();
        }
    }

    public void flipVertical() {
        TemplatePhoto photo = getSelectedPhoto();
        if (photo != null) {
            photo.flipVertical();
            invalidate();
        }
    }

    /** The menu's "rotate horizontal": the photo turned over left to right. */
    public void rotateHorizontal() {
        flipHorizontal();
    }

    public void rotateVertical() {
        flipVertical();
    }

    public void mirrorLeft() {
        mirror(TemplatePhoto.MIRROR_LEFT);
    }

    public void mirrorRight() {
        mirror(TemplatePhoto.MIRROR_RIGHT);
    }

    public void mirrorHorizontal() {
        mirror(TemplatePhoto.MIRROR_TOP);
    }

    public void mirrorVertical() {
        mirror(TemplatePhoto.MIRROR_BOTTOM);
    }

    private void mirror(int mode) {
        TemplatePhoto photo = getSelectedPhoto();
        if (photo != null) {
            photo.setMirror(mode);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the down event is what lets the matching up event reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        // Converts the touch to poster fractions to compare with places: a tap at (300, 200) in a
        // 600 x 400 view becomes (0.5, 0.5).
        float x = event.getX() / getWidth(), y = event.getY() / getHeight();
        // Searched from the last place, which is drawn last, so where places overlap the one on
        // top wins.
        for (int i = places.size() - 1; i >= 0; i--) {
            if (places.get(i).contains(x, y)) {
                // A second tap on a filled, selected place clears the selection; a tap on an empty
                // place always selects it, even if it was already selected.
                selected = selected == i && photos.get(i) != null ? -1 : i;
                invalidate();
                if (listener != null) {
                    listener.onPlaceSelected(selected, getSelectedPhoto());
                }
                return true;
            }
        }
        // A tap outside every place is still consumed and leaves the selection as it was.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        draw(canvas, getWidth(), getHeight(), true);
    }

    /** The poster drawn into a width x height image (the shape shown on screen). */
    public Bitmap createBitmap(int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Off screen: places scale to the requested size and no selection border is drawn.
        draw(new Canvas(result), width, height, false);
        return result;
    }

    private void draw(Canvas canvas, int width, int height, boolean onScreen) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, new RectF(0, 0, width, height), paint);
        }
        for (int i = 0; i < places.size(); i++) {
            RectF fraction = places.get(i);
            // A place of (0.1, 0.2, 0.6, 0.7) in a 1000 x 800 image covers (100, 160) to (600,
            // 560).
            RectF rect = new RectF(fraction.left * width, fraction.top * height, fraction.right * width, fraction.bottom * height);
            TemplatePhoto photo = photos.get(i);
            Bitmap bitmap = photo == null ? null : photo.getBitmap();
            // The clip keeps the turned and enlarged photo inside its place; restore comes before
            // the border so the stroke is not clipped.
            canvas.save();
            canvas.clipRect(rect);
            if (bitmap == null) {
                canvas.drawColor(Color.LTGRAY);
            } else {
                // The larger factor makes the photo cover the place: a 400 x 300 bitmap in a 500 x
                // 400 place gets max(1.25, 1.33) = 1.33, drawn 533 x 400 with the sides cropped.
                float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
                // Turning about the place's centre before translating and scaling spins the photo
                // in place rather than about its corner.
                canvas.rotate(photo.getRotateDegree(), rect.centerX(), rect.centerY());
                canvas.translate(rect.centerX() - bitmap.getWidth() * scale / 2, rect.centerY() - bitmap.getHeight() * scale / 2);
                canvas.scale(scale, scale);
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
            canvas.restore();
            // An empty selected place gets its border only in edit mode.
            if (onScreen && i == selected && (editMode || photo != null)) {
                canvas.drawRect(rect, borderPaint);
            }
        }
    }
}
