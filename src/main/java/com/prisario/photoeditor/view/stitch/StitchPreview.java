/*
 * Keeps the non-null bitmaps that show receives, lays them out along a virtual strip whose cross
 * side is 1000 units, then scales that strip to fit the view and centres it. Orientation 1 stacks
 * the photos top to bottom; any other value sets them side by side. Nothing is drawn until show
 * has supplied at least one bitmap and the view has a size.
 */
package com.prisario.photoeditor.view.stitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.StitchPhoto;

import java.util.ArrayList;
import java.util.List;

/** The whole strip at once, scaled down to fit the view and centred, as it will be saved. */
public class StitchPreview extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private int orientation;
    private int borderColor;
    private int borderWidth;

    public StitchPreview(Context context) {
        super(context);
    }

    public StitchPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(List<StitchPhoto> photos, int orientation, int borderColor, int borderWidth) {
        bitmaps.clear();
        for (StitchPhoto photo : photos) {
            if (photo.getBitmap() != null) {
                bitmaps.add(photo.getBitmap());
            }
        }
        this.orientation = orientation;
        this.borderColor = borderColor;
        // With no border colour, the border also takes no space, so the photos touch each other
        // and the strip's edges.
        this.borderWidth = borderColor == 0 ? 0 : borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmaps.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // the strip at a cross side of 1000 units, then scaled to fit; the preview has the stitch
        // view's size (activity_stitch.xml), so the border keeps its share of the cross side
        float cross = 1000f, border = borderWidth * cross / Math.max(1, orientation == 1 ? getWidth() : getHeight());
        // The length along the strip starts after the leading border.
        float length = border;
        List<RectF> frames = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            float size = cross - 2 * border;
            // The photo keeps its aspect ratio: with a cross size of 960, a 400 x 600 bitmap
            // stacked vertically gets 1440 units along the strip.
            float along = orientation == 1 ? size * bitmap.getHeight() / bitmap.getWidth() : size * bitmap.getWidth() / bitmap.getHeight();
            frames.add(orientation == 1 ? new RectF(border, length, border + size, length + along)
                    : new RectF(length, border, length + along, border + size));
            // A border follows each photo, so after the last one the length already includes the
            // trailing border.
            length += along + border;
        }
        float width = orientation == 1 ? cross : length, height = orientation == 1 ? length : cross;
        // The smaller of the two fits keeps the whole strip visible; for example, a 1000 x 3000
        // strip in a 500 x 1000 view gets min(0.5, 0.333) = 0.333.
        float scale = Math.min(getWidth() / width, getHeight() / height);
        canvas.save();
        canvas.translate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        canvas.scale(scale, scale);
        // The border colour fills the whole strip behind the photos, so it shows through the gaps
        // between the frames.
        if (borderColor != 0) {
            paint.setColor(borderColor);
            canvas.drawRect(0, 0, width, height, paint);
        }
        for (int i = 0; i < bitmaps.size(); i++) {
            canvas.drawBitmap(bitmaps.get(i), null, frames.get(i), paint);
        }
        canvas.restore();
    }
}
