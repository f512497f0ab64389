/*
 * A square grid thumbnail: each setter stores its flag or text and calls invalidate, so the next
 * onDraw paints the overlays over the picture drawn by the parent class, in the order veil, info
 * text and badge, label, check circle. Touches go both to a GestureDetector, which reports taps
 * and long presses to the listener with the result of inCheckArea, and to the parent class's own
 * touch handling. onMeasure copies the width spec into the height, so the cell's height always
 * follows its width.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prisario.gallery.view.ClickAnimImageView;

import theme.ThemeManager;

/**
 * A square thumbnail cell of the image grids. Over the picture it draws a label (top left), an
 * info text such as a video's duration (bottom right) and a favourite badge (bottom left), all
 * three only while info is visible; a check circle (top right) while checks are visible, filled
 * when the cell is selected; a veil over selected cells and over items already in the story.
 * Taps and long presses go to the listener with true when they land in the top-right check area.
 */
public class ImageCellView extends ClickAnimImageView {

    /**
     * inCheckArea is worked out from the touch's own coordinates, so the listener can tell a tap
     * on the check circle from a tap on the picture.
     */
    public interface ImageCellListener {
        void onItemClick(boolean inCheckArea);

        void onLongPress(boolean inCheckArea);
    }

    /**
     * One paint serves every element of onDraw, and each step sets the colour, style, size or
     * shadow it needs before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on each draw of the tick; it is reset before new points are added.
     */
    private final Path checkPath = new Path();
    private final RectF rect = new RectF();
    /**
     * Pixels per dp, used to scale every size and offset drawn here and the minimum check area.
     */
    private final float density;
    private final GestureDetector detector;
    private ImageCellListener listener;
    /**
     * Texts hold "" instead of null, since the setters turn null into "", so onDraw only needs an
     * isEmpty check.
     */
    private String infoText = "";
    private String label = "";
    private boolean infoVisible = true;
    private boolean badgeVisible;
    private boolean checkVisible;
    private boolean inStory;

    public ImageCellView(Context context) {
        this(context, null);
    }

    public ImageCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.CENTER_CROP);
        setClickable(true);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onItemClick(inCheckArea(e));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress(inCheckArea(e));
                }
            }
        });
    }

    public void setListener(ImageCellListener listener) {
        this.listener = listener;
    }

    public void setInfoText(String text) {
        infoText = text == null ? "" : text;
        invalidate();
    }

    /** Shows or hides the info text, label and badge (hidden in small cells). */
    public void setInfoVisible(boolean visible) {
        infoVisible = visible;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setBadgeVisible(boolean visible) {
        badgeVisible = visible;
        invalidate();
    }

    public void setCheckVisible(boolean visible) {
        checkVisible = visible;
        invalidate();
    }

    /** Marks an item that already belongs to the story being edited. */
    public void setInStory(boolean inStory) {
        this.inStory = inStory;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection changes both the veil and the filled check, so the cell must redraw.
        invalidate();
    }

    /** The top-right square, 40% of the side (at least 40dp), holding the check circle. */
    private boolean inCheckArea(MotionEvent e) {
        // Example: a 200px cell at density 3 gives max(80, 120) = 120, so touches with x >= 80 and
        // y <= 120 count as in the check area.
        float size = Math.max(getWidth() * 0.4f, 40 * density);
        return e.getX() >= getWidth() - size && e.getY() <= size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // The detector sees the event first; returning true keeps the rest of the gesture coming
        // even if the parent class would not take it.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both sides, then the measured width is used twice, so the
        // cell is always square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float pad = 6 * density;
        // The check branch leaves the paint in STROKE style, so each draw starts again from FILL.
        paint.setStyle(Paint.Style.FILL);
        if (inStory || isSelected()) {
            paint.setColor(0x66000000);
            canvas.drawRect(0, 0, w, h, paint);
        }
        if (infoVisible) {
            paint.setTextSize(12 * density);
            paint.setShadowLayer(2 * density, 0, 0, 0x99000000);
            paint.setColor(Color.WHITE);
            if (!TextUtils.isEmpty(infoText)) {
                // Right-aligned: x = w - pad - text width puts the text's end pad from the right
                // edge, with its baseline pad above the bottom.
                canvas.drawText(infoText, w - pad - paint.measureText(infoText), h - pad, paint);
            }
            if (badgeVisible) {
                canvas.drawText("\u2665", pad, h - pad, paint);
            }
            // The shadow only helps the white texts on the picture; it is cleared so the label box
            // and check circle draw without it.
            paint.clearShadowLayer();
            if (!TextUtils.isEmpty(label)) {
                paint.setTextSize(10 * density);
                Paint.FontMetrics fm = paint.getFontMetrics();
                // The box is the label's width plus 4dp on each side and one text line plus 2dp
                // high; the text baseline at top + 1dp - ascent (ascent is negative) leaves 1dp
                // above the glyphs.
                rect.set(pad, pad, pad + paint.measureText(label) + 8 * density, pad + fm.descent - fm.ascent + 2 * density);
                paint.setColor(0x88000000);
                canvas.drawRoundRect(rect, 3 * density, 3 * density, paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(label, rect.left + 4 * density, rect.top + density - fm.ascent, paint);
            }
        }
        if (checkVisible) {
            // At density 3, r = 30 and pad = 18, so the circle's centre sits 48px in from the
            // right and the top edge.
            float r = 10 * density;
            float cx = w - pad - r;
            float cy = pad + r;
            if (isSelected()) {
                paint.setColor(ThemeManager.getInstance().getTheme().getAccentColor());
                canvas.drawCircle(cx, cy, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                paint.setColor(Color.WHITE);
                checkPath.reset();
                // The tick's three points are fractions of r around the centre, so it scales with
                // the circle.
                checkPath.moveTo(cx - r * 0.45f, cy);
                checkPath.lineTo(cx - r * 0.1f, cy + r * 0.35f);
                checkPath.lineTo(cx + r * 0.5f, cy - r * 0.35f);
                canvas.drawPath(checkPath, paint);
            } else {
                // An unselected check is a faint dark disc with a white 1.5dp ring drawn over it.
                paint.setColor(0x33000000);
                canvas.drawCircle(cx, cy, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1.5f * density);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, r, paint);
            }
        }
    }
}
