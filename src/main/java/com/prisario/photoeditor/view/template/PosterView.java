package com.prisario.photoeditor.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A poster: the photo filling the view (centre-cropped) under the template's poster image, whose
 * open parts show the photo. Without a poster image only the photo shows.
 */
public class PosterView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap photo;
    private Bitmap poster;

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmaps(Bitmap photo, Bitmap poster) {
        this.photo = photo;
        this.poster = poster;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPoster(canvas, getWidth(), getHeight());
    }

    private void drawPoster(Canvas canvas, int width, int height) {
        if (photo != null) {
            Matrix matrix = new Matrix();
            float scale = Math.max(width / (float) photo.getWidth(), height / (float) photo.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - photo.getWidth() * scale) / 2f, (height - photo.getHeight() * scale) / 2f);
            canvas.drawBitmap(photo, matrix, paint);
        }
        if (poster != null) {
            canvas.drawBitmap(poster, null, new RectF(0, 0, width, height), paint);
        }
    }

    /** The poster at scale times the view's size, into a width x height bitmap. */
    public Bitmap createBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        drawPoster(canvas, getWidth(), getHeight());
        return result;
    }
}
