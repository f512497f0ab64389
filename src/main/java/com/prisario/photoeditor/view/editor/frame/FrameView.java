package com.prisario.photoeditor.view.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.entity.FrameBean;

import java.io.File;

/** Shows a photo with a frame (null: none) over it; drawFrame renders the same onto a bitmap. */
public class FrameView extends AppCompatImageView {
    private Bitmap bitmap;
    private FrameBean.Frame frame;

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(frame == null || bitmap == null ? bitmap : drawFrame(bitmap, frame));
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        setImageBitmap(bitmap);
    }

    /** The framed photo as shown. */
    public Bitmap getPreviewBitmap() {
        return frame == null || bitmap == null ? bitmap : drawFrame(bitmap, frame);
    }

    /**
     * A copy of source with the frame: a colour border 4% of the shorter side wide, or the
     * downloaded frame image stretched over the whole photo.
     */
    public static Bitmap drawFrame(Bitmap source, FrameBean.Frame frame) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (frame.getDownloadPath() == null) {
            float width = Math.min(result.getWidth(), result.getHeight()) * 0.04f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setColor(frame.getColor());
            canvas.drawRect(width / 2, width / 2, result.getWidth() - width / 2, result.getHeight() - width / 2, paint);
        } else {
            Bitmap image = BitmapFactory.decodeFile(frame.getUnzipPath() + File.separator + "frame");
            if (image != null) {
                canvas.drawBitmap(image, null, new RectF(0, 0, result.getWidth(), result.getHeight()), paint);
            }
        }
        return result;
    }
}
